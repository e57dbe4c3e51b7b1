/*
 * Small helpers around configuration collections, shared through one lazily created instance.
 * Template lookups all go through templateRow, which reads one CollectionTemplate row and turns
 * failures into null. So getCollectionID, getConfigType, getOperationType and
 * isTemplatePublishedtoSDP each report a missing template and a read error alike. The publish
 * alert state is a per-user marker row: isShowSDPPublishAlert is true while none exists, and
 * hideSDPPublishAlert adds it. getScriptList reads the script rows and pages them in memory.
 */
package com.me.dc.configuration.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;

import java.util.HashMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers of single configurations: deploy actions, default names, the templates saved from
 * collections (CollectionTemplate: TEMPLATE_ID, COLLECTION_ID, CONFIG_TYPE, OPERATION_TYPE,
 * PUBLISHED_TO_SDP), who hid the help desk publish alert (SDPPublishAlertHidden), the script
 * repository (ScriptRepository) and platform names (windows 1, mac 2, linux 3).
 */
public class SingleConfigUtil {

    private static final Logger LOGGER = Logger.getLogger("ConfigurationLogger");
    public static final String DEPLOY = "Deploy";
    public static final String DEPLOY_IMMEDIATELY = "DeployImmediately";
    private static SingleConfigUtil instance = null;

    public static synchronized SingleConfigUtil getInstance() {
        if (instance == null) {
            instance = new SingleConfigUtil();
        }
        return instance;
    }

    /**
     * Null and false both give "Deploy"; only a Boolean true gives "DeployImmediately".
     */
    public String getDeployAction(Boolean isImmediate) {
        return Boolean.TRUE.equals(isImmediate) ? DEPLOY_IMMEDIATELY : DEPLOY;
    }

    /** "Configuration N" (category 2, collections) or "Template N", N one more than the collections so far. */
    public String getNewCollectionName(int configCategory) {
        // Counts every Collection row regardless of category, and a failed count stays 0. With 4
        // existing collections and category 2 the result is "Configuration 5"; a failed count
        // gives "Configuration 1".
        int count = 0;
        try {
            count = DataAccess.get("Collection", (Criteria) null).size("Collection");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while counting collections", e);
        }
        return (configCategory == 2 ? "Configuration " : "Template ") + (count + 1);
    }

    private Row templateRow(Long templateId) {
        try {
            DataObject templateDO = DataAccess.get("CollectionTemplate", new Criteria(Column.getColumn("CollectionTemplate", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL));
            return templateDO.isEmpty() ? null : templateDO.getFirstRow("CollectionTemplate");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading template " + templateId, e);
            return null;
        }
    }

    public Long getCollectionID(Long templateId) {
        Row row = templateRow(templateId);
        // -1 stands for a template that is missing or could not be read.
        return row == null ? -1L : (Long) row.get("COLLECTION_ID");
    }

    /**
     * Keyed by template id, so duplicates in the input yield one entry; each id costs its own
     * query.
     */
    public Map<Long, Long> getCollectionIds(List<Long> templateIds) {
        Map<Long, Long> collectionIds = new HashMap<>();
        for (Long templateId : templateIds) {
            collectionIds.put(templateId, getCollectionID(templateId));
        }
        return collectionIds;
    }

    public String getConfigType(Long templateId) {
        Row row = templateRow(templateId);
        return row == null ? null : (String) row.get("CONFIG_TYPE");
    }

    public Integer getOperationType(Long templateId) {
        Row row = templateRow(templateId);
        return row == null ? null : (Integer) row.get("OPERATION_TYPE");
    }

    public boolean isTemplatePublishedtoSDP(Long templateId) {
        Row row = templateRow(templateId);
        return row != null && Boolean.TRUE.equals(row.get("PUBLISHED_TO_SDP"));
    }

    public void hideSDPPublishAlert(Long userId) {
        try {
            // Adds the marker only when none exists yet; if that lookup fails it returns false, so
            // no row is added either.
            if (isShowSDPPublishAlert(userId)) {
                Row row = new Row("SDPPublishAlertHidden");
                row.set("USER_ID", userId);
                DataObject hiddenDO = DataAccess.constructDataObject();
                hiddenDO.addRow(row);
                DataAccess.add(hiddenDO);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while hiding the publish alert of user " + userId, e);
        }
    }

    public boolean isShowSDPPublishAlert(Long userId) {
        try {
            return DataAccess.get("SDPPublishAlertHidden", new Criteria(Column.getColumn("SDPPublishAlertHidden", "USER_ID"), userId, QueryConstants.EQUAL)).isEmpty();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the publish alert of user " + userId, e);
            // On a read failure the alert is treated as hidden.
            return false;
        }
    }

    /**
     * Case-insensitive match; any other name, including null, gives -1, which getScriptList then
     * uses as the platform id.
     */
    public int getPlatformIdfromStr(String platformName) {
        if ("windows".equalsIgnoreCase(platformName)) {
            return 1;
        }
        if ("mac".equalsIgnoreCase(platformName)) {
            return 2;
        }
        if ("linux".equalsIgnoreCase(platformName)) {
            return 3;
        }
        return -1;
    }

    /** One page of the customer's scripts for the platform, names containing the filter. */
    public List getScriptList(String platformName, Long customerId, Integer offset, Integer limit, String filter) {
        try {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ScriptRepository"));
        query.addSelectColumn(Column.getColumn("ScriptRepository", "*"));
        Criteria crit = new Criteria(Column.getColumn("ScriptRepository", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("ScriptRepository", "PLATFORM_ID"), getPlatformIdfromStr(platformName), QueryConstants.EQUAL));
        if (filter != null && !filter.isEmpty()) {
            // A null or empty filter adds no name condition, listing every script of the customer
            // and platform.
            crit = crit.and(new Criteria(Column.getColumn("ScriptRepository", "SCRIPT_NAME"), filter, QueryConstants.CONTAINS, false));
        }
        query.setCriteria(crit);
        // Sorted by name so that the offset counts rows in a defined order.
        query.addSortColumn(new SortColumn(Column.getColumn("ScriptRepository", "SCRIPT_NAME"), true));
        List scripts = new ArrayList();
        Iterator rows = DataAccess.get(query).getRows("ScriptRepository");
        int index = 0;
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // Skips the first offset rows, null meaning 0, and index counts every row read. With
            // offset 2 and limit 3 over six rows, the rows at 2, 3 and 4 are returned.
            if (index++ < (offset == null ? 0 : offset)) {
                continue;
            }
            // Stops once limit entries are collected; a null limit returns all remaining rows and
            // a limit of 0 returns an empty list.
            if (limit != null && scripts.size() >= limit) {
                break;
            }
            Map script = new HashMap();
            script.put("scriptId", row.get("SCRIPT_ID"));
            script.put("scriptName", row.get("SCRIPT_NAME"));
            scripts.add(script);
        }
        return scripts;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while listing scripts", e);
            // The cause is logged but not attached to the thrown exception.
            throw new DCAPIException(DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }

    public static Map<String, Object> toMap(JSONObject json) {
        // A null input yields a new empty map here, and toList likewise gives a new empty list,
        // instead of null.
        return json == null ? new HashMap<>() : json.toMap();
    }

    public static List<Object> toList(JSONArray array) {
        return array == null ? new ArrayList<>() : array.toList();
    }
}
