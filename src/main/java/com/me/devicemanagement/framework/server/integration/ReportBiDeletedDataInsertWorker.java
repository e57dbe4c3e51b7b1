/*
 * Scheduler task that asks the analytics deletion handler for deletion rows for each deleted
 * primary-key value and persists any it returns. Each value is handled in its own try, so a
 * failure is logged and the remaining values still run.
 */
package com.me.devicemanagement.framework.server.integration;

import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Asynchronous task that records a deletion (tableName, pkColumnName and pkValue, one value or an
 * array of them) in ReportBIDeletedData for each synced table it touches.
 */
public class ReportBiDeletedDataInsertWorker implements SchedulerExecutionInterface {
    private static final Logger LOGGER = Logger.getLogger(ReportBiDeletedDataInsertWorker.class.getName());

    @Override
    public void executeTask(Properties props) {
        String tableName = props.getProperty("tableName");
        String pkColumnName = props.getProperty("pkColumnName");
        Object pkValue = props.get("pkValue");
        // A single value is wrapped so both shapes go through one loop. A missing pkValue becomes
        // one null entry, passed on as the text "null".
        Object[] pkValues = pkValue instanceof Object[] ? (Object[]) pkValue : new Object[]{pkValue};
        for (Object value : pkValues) {
            try {
                DataObject deletedDataDO = ApiFactoryProvider.getAnalyticsPlusDeletionHandlingAPI()
                        .getAnalyticsPlusTableNames(tableName, pkColumnName, String.valueOf(value));
                // Only a non-empty result is persisted, so an empty DataObject adds nothing.
                if (!deletedDataDO.isEmpty()) {
                    SyMUtil.getPersistence().add(deletedDataDO);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while recording the deletion of " + value + " from " + tableName, ex);
            }
        }
    }
}
