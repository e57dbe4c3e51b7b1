/*
 * Deletes rows from one table in repeated rounds. Each round runs the model's select query,
 * collects the primary-column values from the primary-table rows it returned, and deletes those
 * rows with an IN criteria. The same select query is reused every round, so the loop only moves
 * forward because deleted rows drop out of its result. Rounds stop when the select comes back
 * empty or when the running deleted count reaches the per-customer limit held in the model.
 */
package com.adventnet.sym.server.mdm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.mdm.server.model.QueryDataModel;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BulkDataBatchSelectAndDeleteTask {

    private static final Logger MDMLOGGER = Logger.getLogger("MDMLogger");
    /**
     * Supplies everything start reads: the select query, the primary table and column names, and
     * the optional total delete limit.
     */
    public QueryDataModel queryDataModel;

    public BulkDataBatchSelectAndDeleteTask(QueryDataModel queryDataModel) {
        MDMLOGGER.log(Level.INFO, "Starting Query Generation");
        this.queryDataModel = queryDataModel;

    }

    /**
     * Runs every round on the caller's thread. An exception in any round is logged and ends the
     * run, while rows deleted in earlier rounds stay deleted.
     */
    public void start() {
        int batch = 0;
        Integer deletedCount = 0;
        SelectQuery selectQuery = queryDataModel.getSelectQuery();
        MDMLOGGER.log(Level.INFO, "The Batch and delete Starting");
        try {
            // Keep selecting and deleting batches until nothing is left or the delete limit is reached
            while (queryDataModel.getTotalDeleteCountPerCustomer() == null || queryDataModel.getTotalDeleteCountPerCustomer() > deletedCount) {
                DataObject dataObject = DataAccess.get(selectQuery);
                if (dataObject.isEmpty()) {
                    MDMLOGGER.log(Level.INFO, "The Batch and delete Ended after empty dataObject");
                    break;
                }
                batch++;

                // Only rows of the primary table are read, so rows from joined tables in the same
                // result add no IDs.
                List unwantedIdList = MDMDBUtil.getColumnValuesAsList(dataObject.getRows(queryDataModel.getPrimaryTableName()), queryDataModel.getPrimaryColumn());
                DeleteQuery deleteQuery = new DeleteQueryImpl(queryDataModel.getPrimaryTableName());
                Criteria criteria = new Criteria(Column.getColumn(queryDataModel.getPrimaryTableName(), queryDataModel.getPrimaryColumn()), unwantedIdList.toArray(), QueryConstants.IN);
                deleteQuery.setCriteria(criteria);
                DataAccess.delete(deleteQuery);
                // Counts the IDs sent to the delete, which is what the limit check compares
                // against.
                deletedCount += unwantedIdList.size();
                MDMLOGGER.log(Level.FINE, "The batch {0} resource History Ids are {1}", new Object[]{batch, unwantedIdList});
            }

            MDMLOGGER.log(Level.INFO, "Successfully Deleted Unwanted data of Batch {0} ", batch);
        } catch (Exception e) {
            // Logs the round counter together with the exception, so the log shows how far the run
            // got before it stopped.
            MDMLOGGER.log(Level.WARNING, "The ResourceToProfileHistory Delete fails During {0} batch {1}", new Object[]{batch, e});
        }
    }

}
