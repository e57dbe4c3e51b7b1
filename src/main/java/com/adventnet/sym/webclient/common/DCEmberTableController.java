/*
 * Extends the framework Ember table controller for shared views. It adds meta and filter-config
 * hooks to the JSON model and records a view click count. For GeneratedReports it limits non-admin
 * users to their own reports and adds a default sort on GENERATION_ID. It also applies the
 * role-based query rewrite and supplies PII redaction settings for export.
 */
package com.adventnet.sym.webclient.common;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.me.dc.vulnerability.core.factory.SMPAPIFactoryProvider;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.export.ExportPiiValueHandler;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DCEmberTableController extends com.adventnet.client.components.table.web.DCEmberTableController {

    public static Logger controllerLogger = Logger.getLogger(DCEmberTableController.class.getName());

    /**
     * Builds on the parent model, then adds "meta" and "filterConfig"; subclasses override
     * setMetaData and getFilterConfig to fill them.
     */
    public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
        JSONObject model = super.getModelAsJSON(viewContext);
        JSONObject meta = setMetaData(viewContext);
        model.put("meta", meta);
        // With the default null config, org.json put with a null value removes the key, so the
        // model carries no filterConfig.
        JSONObject filterConfig = getFilterConfig(viewContext);
        model.put("filterConfig", filterConfig);

        String viewName = viewContext.getUniqueId();
        // The vulnerability API is optional; the click count is updated only when a provider is
        // present.
        if (SMPAPIFactoryProvider.getVulnerabilityAPI() != null) {
            SMPAPIFactoryProvider.getVulnerabilityAPI().updateViewClickCount(viewName);
        }
        return model;
    }

    /**
     * Subclass hook; null here means the view has no filter configuration.
     */
    public JSONObject getFilterConfig(ViewContext viewContext) throws JSONException {
        return null;
    }

    /**
     * Subclass hook; the default empty object keeps "meta" present in every model.
     */
    public JSONObject setMetaData(ViewContext viewContext) throws Exception {
        JSONObject meta = new JSONObject();
        return meta;
    }

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        String viewName = viewCtx.getUniqueId();
        try {
            if (viewName.equalsIgnoreCase("GeneratedReports")) {
                Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                boolean isAdmin = DMUserHandler.isUserInAdminRole(loginID);
                Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                Criteria userCriteria = null;
                // Non-admins see only report rows whose USER_ID equals their own user id; admins
                // get no extra criteria here.
                if (!isAdmin) {
                    userCriteria = new Criteria(Column.getColumn("GeneratedReports", "USER_ID"), userID, QueryConstants.EQUAL);
                    selectQuery.setCriteria(userCriteria);
                }
            }
        } catch (Exception ee) {
            // A failure during the user lookup is logged and processing continues to the RBCA step
            // without the user filter.
            Logger.getLogger(DCEmberTableController.class.getName()).log(Level.SEVERE, "Exception occurred : " + ee);
        }

        // The role-based rewrite runs for every view, after the user filter, and receives the
        // query with that criteria already set.
        selectQuery = this.getRBCAQuery(selectQuery, viewCtx);
        super.setCriteria(selectQuery, viewCtx);
    }

    /**
     * Returns null if the RBCA provider throws, and setCriteria passes that result on to the
     * parent as is.
     */
    public SelectQuery getRBCAQuery(SelectQuery selectQuery, ViewContext viewCtx) {
        SelectQuery query = null;
        try {
            query = WebclientAPIFactoryProvider.getRBCAQuery().getQuery(selectQuery, viewCtx.getRequest());
        } catch (Exception e) {
            Logger.getLogger(DCEmberTableController.class.getName()).log(Level.SEVERE, "Exception occurred : " + e);
        }
        return query;
    }

    public Properties getCustomRedactConfiguration(ViewContext vc) {
        try {
            // Any failure while building the mask map yields null instead of an exception.
            return ExportPiiValueHandler.getMaskedValueMap(vc);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void setSortColumn(SelectQuery query, ViewContext viewCtx) throws Exception {
        // The parent sort runs first; the GENERATION_ID sort with ascending flag false is added
        // only when no sort column results, so a sort chosen by the user takes precedence.
        super.setSortColumn(query, viewCtx);
        List sortCols = query.getSortColumns();
        if (sortCols.isEmpty()) {
            String viewName = viewCtx.getUniqueId();
            if (viewName.equals("GeneratedReports")) {
                SortColumn sortCol = new SortColumn(Column.getColumn("GeneratedReports", "GENERATION_ID"), false);
                query.addSortColumn(sortCol);
            }
        }
    }
}
