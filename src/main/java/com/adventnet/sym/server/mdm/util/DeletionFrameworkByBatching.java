/*
 * Builds the row selection for two cleanup jobs and hands each one to
 * BulkDataBatchSelectAndDeleteTask, which deletes the matching rows in rounds. Resource-to-profile
 * history rows are chosen through a left join against the recent-profile table. Asset-scan command
 * history rows are chosen by excluding the IDs that CommandStatusHandler returns as recent. The
 * nested BatchAndTotalDeletecount carries the round size and total cap into each query model, with
 * defaults of 5000 and 100000 and the round size held to at most 10000.
 */
package com.adventnet.sym.server.mdm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.command.CommandStatusHandler;
import com.me.mdm.server.model.QueryDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeletionFrameworkByBatching {

    private static final Logger MDMLOGGER = Logger.getLogger("MDMLogger");

    /**
     * Logs the elapsed milliseconds once the task returns, even if a round failed, because the
     * task catches and logs its own failures.
     */
    public void deleteUnwandedDataOnResourceToProfileHistroy(BatchAndTotalDeletecount batchAndtotalcount) {

        Long currentMills = System.currentTimeMillis();
        Criteria resourceCriteria = new Criteria(new Column("ResourceToProfileHistory", "RESOURCE_ID"), new Column("RecentProfileForResource", "RESOURCE_ID"), QueryConstants.EQUAL);
        Criteria profileCriteria = new Criteria(new Column("ResourceToProfileHistory", "PROFILE_ID"), new Column("RecentProfileForResource", "PROFILE_ID"), QueryConstants.EQUAL);
        // The left join keeps history rows that have no matching recent row and fills their recent
        // columns with null. The null checks in the criteria below depend on that.
        Join resToProfileHisToRecentResToProfile = new Join("ResourceToProfileHistory", "RecentProfileForResource", resourceCriteria.and(profileCriteria), Join.LEFT_JOIN);

        MDMLOGGER.log(Level.INFO, "RESOURCETOPROFILEHISTORY unwanded data delete call started");
        // History rows whose collection differs from the recent one, or that have no recent profile entry
        QueryDataModel.SelectQueryBuilder selectQueryBuilder = new QueryDataModel.SelectQueryBuilder("ResourceToProfileHistory", "RESOURCE_HISTORY_ID")
                .setJoins(new ArrayList<>(Arrays.asList(new Join[]{resToProfileHisToRecentResToProfile})))
                .setCriteria(new Criteria(new Column("ResourceToProfileHistory", "COLLECTION_ID"), new Column("RecentProfileForResource", "COLLECTION_ID"), QueryConstants.NOT_EQUAL)
                        .or(new Criteria(new Column("RecentProfileForResource", "RESOURCE_ID"), null, QueryConstants.EQUAL).and(new Criteria(new Column("RecentProfileForResource", "PROFILE_ID"), null, QueryConstants.EQUAL))))
                .setBatchCount(batchAndtotalcount.batchCount)
                .setTotalDeleteCountPerCustomer(batchAndtotalcount.totalDeleteCountPerCustomer);

        // The task runs all of its rounds before this call returns, so the timing log below covers
        // the whole deletion.
        new BulkDataBatchSelectAndDeleteTask(selectQueryBuilder.build()).start();
        MDMLOGGER.log(Level.INFO, "Time Taken In the end of the Delete process of resource to profile history{0}",
                (System.currentTimeMillis() - currentMills));

    }


    /**
     * Works only on commands whose COMMAND_TYPE is AssetScan. Nothing is deleted when no such
     * commands exist or when no recent history rows come back for them. Any exception is logged at
     * INFO and swallowed.
     */
    public void deleteUnwandedDataOnCommandHistory(BatchAndTotalDeletecount batchAndTotalDeletecount) {
        Long currentMills = System.currentTimeMillis();
        try {
            ArrayList<Long> commandIds = null;
            // If the iterator is null, commandIds stays null and the rest of the method is
            // skipped, including the timing log.
            Iterator<Row> rowsIterator = DBUtil.getRowsFromDB("MdCommands", "COMMAND_TYPE", "AssetScan");
            if (rowsIterator != null) {
                commandIds = new ArrayList<>(DBUtil.getColumnValuesAsList(rowsIterator, "COMMAND_ID"));
            }

            if (commandIds != null) {
                // The CommandHistory rows in this result are the ones to keep; their IDs feed the
                // NOT_IN criteria below.
                DataObject dataObject = new CommandStatusHandler().getRecentResourceToCommandHistroyDO(null, null, commandIds);

                List commandHistoryIds = null;

                if (dataObject != null && !dataObject.isEmpty()) {
                    Iterator<Row> assetScanItr = dataObject.getRows("CommandHistory");
                    if (assetScanItr.hasNext()) {
                        commandHistoryIds = DBUtil.getColumnValuesAsList(assetScanItr, "COMMAND_HISTORY_ID");
                    }
                }
                // When no recent IDs were found, the deletion is skipped entirely instead of
                // removing every history row of these commands.
                if (commandHistoryIds != null) {
                    // Delete asset scan command history except the most recent entries
                    QueryDataModel.SelectQueryBuilder selectQueryBuilder = new QueryDataModel.SelectQueryBuilder("CommandHistory", "COMMAND_HISTORY_ID");
                    selectQueryBuilder.setCriteria(new Criteria(new Column("CommandHistory", "COMMAND_ID"), commandIds.toArray(), QueryConstants.IN)
                                    .and(new Criteria(new Column("CommandHistory", "COMMAND_HISTORY_ID"), commandHistoryIds.toArray(), QueryConstants.NOT_IN)))
                            .setBatchCount(batchAndTotalDeletecount.batchCount)
                            .setTotalDeleteCountPerCustomer(batchAndTotalDeletecount.totalDeleteCountPerCustomer);
                    new BulkDataBatchSelectAndDeleteTask(selectQueryBuilder.build()).start();
                }
                // Also logs the kept IDs, which are null when the deletion was skipped.
                MDMLOGGER.log(Level.INFO, "Time Taken In the end of the Delete process of command History {0} skiped command histroy ids {1}",
                        new Object[]{(System.currentTimeMillis() - currentMills), commandHistoryIds});
            }
        } catch (Exception e) {
            MDMLOGGER.log(Level.INFO, "Execption occures while removeing the command history deleteUnwandedDataOnCommandHistory()", e);
        }
    }

    /**
     * Its private fields are read directly by the enclosing class. Each setter returns this, so
     * calls can be chained.
     */
    public static class BatchAndTotalDeletecount {
        private int batchCount = 5000;
        private Integer totalDeleteCountPerCustomer = 100000;

        public BatchAndTotalDeletecount setBatchCount(int batchCount) {
            // Caps the round size at 10000: 25000 becomes 10000, while 3000 stays 3000. There is
            // no lower bound, so zero or negative values pass through unchanged.
            this.batchCount = batchCount <= 10000 ? batchCount : 10000;
            return this;
        }

        /**
         * Takes an Integer so that null can be stored. The value is passed to the builder as it
         * is.
         */
        public BatchAndTotalDeletecount setTotalDeleteCountPerCustomer(Integer totalDeleteCountPerCustomer) {
            this.totalDeleteCountPerCustomer = totalDeleteCountPerCustomer;
            return this;
        }

    }
}
