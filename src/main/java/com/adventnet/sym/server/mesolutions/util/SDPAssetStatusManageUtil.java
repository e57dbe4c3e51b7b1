/*
 * Records the help desk's view of integrated computers in IntegratedApplicationComputers and in
 * integration parameters. Asset state settings go to SolutionUtil parameters. Per-computer rows
 * are created or updated one by one, or have their STATUS set in bulk.
 * getRemovableListFromIntgrationsService reads those rows back to decide which computers may be
 * removed. Database failures are logged rather than thrown.
 */
package com.adventnet.sym.server.mesolutions.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The help desk's asset state of the computers posted to it (IntegratedApplicationComputers:
 * SDP_ASSET_STATE, and STATUS 1 posted, 4 unmanaged), and the asset state set for assets of
 * computers no longer managed.
 */
public class SDPAssetStatusManageUtil {
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static SDPAssetStatusManageUtil sdpAssetStatusManageUtil = null;
    private static final String TABLE = "IntegratedApplicationComputers";

    public static SDPAssetStatusManageUtil getInstance() {
        if (sdpAssetStatusManageUtil == null) {
            sdpAssetStatusManageUtil = new SDPAssetStatusManageUtil();
        }
        return sdpAssetStatusManageUtil;
    }

    /**
     * The three fixed settings are written first, then each map entry under its own key. A map key
     * equal to one of the fixed names therefore overrides it.
     */
    public void updateAssetStateInfo(String assetStateId, String assetState, String ownership, Map<String, String> assetInfofromDB) {
        SolutionUtilAPI solutionUtil = SolutionUtil.getInstance();
        solutionUtil.updateIntegrationParameter(SolutionUtil.SDP_ASSETSTATEID_VALUE, assetStateId);
        solutionUtil.updateIntegrationParameter(SolutionUtil.SDP_ASSET_DEL_STATE_VALUE, assetState);
        solutionUtil.updateIntegrationParameter(SolutionUtil.SDP_POST_OWNER, ownership);
        for (Map.Entry<String, String> entry : assetInfofromDB.entrySet()) {
            solutionUtil.updateIntegrationParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Adds or updates a row for each asset (RESOURCE_ID, SDP_ASSET_STATE, STATUS) and returns the
     * resource ids written.
     */
    public HashSet<String> updateIntegrateApplicationComputers(ArrayList<Hashtable> assetToTable) {
        // A failure on one asset is logged and that asset skipped. The returned set lists only the
        // ids actually written, so a caller can compare it with its input.
        HashSet<String> updated = new HashSet<String>();
        for (Hashtable assetInfo : assetToTable) {
            try {
                // The id may arrive as a Long or a String; both parse through String.valueOf, e.g.
                // "101" becomes 101L. A missing id becomes "null", fails parsing, and that asset
                // is skipped.
                Long resourceId = Long.valueOf(String.valueOf(assetInfo.get("RESOURCE_ID")));
                DataObject assetDO = DataAccess.get(TABLE, new Criteria(Column.getColumn(TABLE, "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
                // Reusing the existing row keeps the columns that this asset's entry does not
                // supply.
                Row row = assetDO.isEmpty() ? new Row(TABLE) : assetDO.getFirstRow(TABLE);
                row.set("RESOURCE_ID", resourceId);
                // A null value leaves the stored column unchanged instead of clearing it.
                if (assetInfo.get("SDP_ASSET_STATE") != null) {
                    row.set("SDP_ASSET_STATE", String.valueOf(assetInfo.get("SDP_ASSET_STATE")));
                }
                if (assetInfo.get("STATUS") != null) {
                    row.set("STATUS", Integer.valueOf(String.valueOf(assetInfo.get("STATUS"))));
                }
                // The row is added when none existed for the id, otherwise it is updated in place.
                if (assetDO.isEmpty()) {
                    assetDO.addRow(row);
                    DataAccess.add(assetDO);
                } else {
                    assetDO.updateRow(row);
                    DataAccess.update(assetDO);
                }
                updated.add(String.valueOf(resourceId));
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while updating integrated computer " + assetInfo, e);
            }
        }
        return updated;
    }

    /**
     * A single update query sets STATUS on every listed row. A status that is not an integer
     * throws NumberFormatException, which is caught and logged, and no row is changed.
     */
    public void updateIntegAssetComputer(List<Object> resourceIds, String status) {
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl(TABLE);
            updateQuery.setCriteria(new Criteria(Column.getColumn(TABLE, "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN));
            updateQuery.setUpdateColumn("STATUS", Integer.valueOf(status));
            DataAccess.update(updateQuery);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating status of integrated computers " + resourceIds, e);
        }
    }

    /**
     * The given computers whose asset the help desk no longer holds in use: never posted, or
     * posted as disposed (asset state 5).
     */
    public ArrayList getRemovableListFromIntgrationsService(List removableIDs) {
        // Starts from every given id and drops those whose row shows an asset state other than 5.
        // For example, ids [1,2,3] with rows 1→"5" and 2→"3", and no row for 3, give [1,3].
        ArrayList removable = new ArrayList(removableIDs);
        try {
            DataObject assetDO = DataAccess.get(TABLE, new Criteria(Column.getColumn(TABLE, "RESOURCE_ID"), removableIDs.toArray(), QueryConstants.IN));
            Iterator rows = assetDO.getRows(TABLE);
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                if (!"5".equals(row.get("SDP_ASSET_STATE"))) {
                    // remove(Object) matches by equality, so the given ids must have the same type
                    // as the stored RESOURCE_ID values for the match to drop them.
                    removable.remove(row.get("RESOURCE_ID"));
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking removable computers " + removableIDs, e);
            // On failure the list is emptied, so no computer is treated as removable.
            removable.clear();
        }
        return removable;
    }
}
