package com.adventnet.sym.server.mdm.apps;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.JSONUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * App distribution: which groups and devices still wait for the update of an app that their app
 * update policy approved (catalog rows whose approved version is not the published one, with the
 * status of the distribution asked for: 5 anytime, 2 scheduled).
 */
public class MDMAppMgmtHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMAppMgmtLogger");
    private static MDMAppMgmtHandler mdmAppMgmtHandler = null;

    public static MDMAppMgmtHandler getInstance() {
        if (mdmAppMgmtHandler == null) {
            mdmAppMgmtHandler = new MDMAppMgmtHandler();
        }
        return mdmAppMgmtHandler;
    }

    /** Of the groups (a JSON array text), those yet to get the approved update of the app group. */
    public List<Long> getYetToUpdateCG(Long appGroupId, String groupIds, boolean anytime) {
        return getYetToUpdate("MdAppCatalogToGroup", appGroupId, groupIds, anytime);
    }

    /** Of the devices (a JSON array text), those yet to get the approved update of the app group. */
    public List<Long> getYetToUpdateDevices(Long appGroupId, String resourceIds, boolean anytime) {
        return getYetToUpdate("MdAppCatalogToResource", appGroupId, resourceIds, anytime);
    }

    private List<Long> getYetToUpdate(String catalogTable, Long appGroupId, String resourceIds, boolean anytime) {
        List<Long> yetToUpdate = new ArrayList<>();
        try {
            List<Long> resources = JSONUtil.getInstance().convertLongJSONArrayTOList(new JSONArray(resourceIds));
            if (resources.isEmpty()) {
                return yetToUpdate;
            }
            DataObject catalog = DataAccess.get(catalogTable, new Criteria(Column.getColumn(catalogTable, "APP_GROUP_ID"), appGroupId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn(catalogTable, "RESOURCE_ID"), resources.toArray(), QueryConstants.IN))
                    .and(new Criteria(Column.getColumn(catalogTable, "APPROVED_VERSION_STATUS"), anytime ? 5 : 2, QueryConstants.EQUAL)));
            for (Iterator<Row> rows = catalog.getRows(catalogTable); rows.hasNext(); ) {
                Row row = rows.next();
                Object approved = row.get("APPROVED_APP_ID");
                if (approved != null && !approved.equals(row.get("PUBLISHED_APP_ID"))) {
                    yetToUpdate.add((Long) row.get("RESOURCE_ID"));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getting the resources yet to update app group " + appGroupId, ex);
        }
        return yetToUpdate;
    }
}
