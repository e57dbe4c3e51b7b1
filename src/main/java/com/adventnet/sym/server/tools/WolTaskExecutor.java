/*
 * Finds or creates the Wake-on-LAN task of a collection. gettaskID reads the relation row, and the
 * scheduling methods call it first, so a TaskDetails row and its relation are created only when
 * the collection has none yet. Creation inserts the task, reads the TASK_ID the database assigned
 * and then inserts the relation, in that order because the relation needs that id.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wake-on-LAN tasks of deployments: each collection that wakes its computers before deploying has
 * one WOL task (TaskDetails of type 301, AsynWOLTask's operation CONFIG_RES_WOL_INTEG) linked to it
 * through CollnToWOLTaskRel.
 */
public class WolTaskExecutor {
    private static Logger logger = Logger.getLogger("WakeonLanLogger");

    /**
     * Returns null when the collection has no relation row. A lookup failure is rethrown unchecked
     * rather than treated as absent; scheduleWOLConfigTask then logs it and creates nothing,
     * instead of adding a second task.
     */
    public static Long gettaskID(Long collectionId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
            DataObject relDO = DataAccess.get("CollnToWOLTaskRel", criteria);
            if (!relDO.isEmpty()) {
                return (Long) relDO.getFirstValue("CollnToWOLTaskRel", "TASK_ID");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting WOL task of collection " + collectionId, e);
            throw new RuntimeException(e);
        }
        return null;
    }

    public static void scheduleWOLConfigTask(Long collectionId, Long customerId, String userName) {
        try {
            Long taskId = gettaskID(collectionId);
            if (taskId == null) {
                DataObject taskDO = new WritableDataObject();
                Row taskRow = new Row("TaskDetails");
                taskRow.set("TASKNAME", "WakeOnLan_" + collectionId);
                taskRow.set("TYPE", 301);
                taskRow.set("STATUS", "SCHEDULED");
                taskRow.set("OWNER", userName);
                taskRow.set("CUSTOMER_ID", customerId);
                taskDO.addRow(taskRow);
                // The DataObject returned by the add replaces the local one, and its row carries
                // the generated TASK_ID read on the next line.
                taskDO = DataAccess.add(taskDO);
                taskId = (Long) taskDO.getFirstValue("TaskDetails", "TASK_ID");
                DataObject relDO = new WritableDataObject();
                Row relRow = new Row("CollnToWOLTaskRel");
                relRow.set("COLLECTION_ID", collectionId);
                relRow.set("TASK_ID", taskId);
                relDO.addRow(relRow);
                DataAccess.add(relDO);
            }
            // This line is logged whether the task was just created or already existed.
            logger.log(Level.INFO, "WOL task " + taskId + " scheduled for collection " + collectionId + " by " + userName);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while scheduling WOL task of collection " + collectionId, e);
        }
    }

    /**
     * Schedules in the name of the DC-SYSTEM-USER owner. If the customer lookup fails, the task is
     * still created, with a null CUSTOMER_ID.
     */
    public static void scheduleWindowWOLConfigTask(long collectionId) {
        Long customerId = null;
        try {
            customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting customer of collection " + collectionId, e);
        }
        scheduleWOLConfigTask(collectionId, customerId, "DC-SYSTEM-USER");
    }
}
