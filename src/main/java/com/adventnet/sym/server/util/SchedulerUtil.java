/*
 * Adds a server-wide singleton and two operations to the framework's scheduler helper.
 * addNotificationScheduler builds the property map for a recurring alert and creates the schedule
 * through the scheduler API. It then stores the task id and alert name as inputs of the new
 * schedule's class. addorUpdateScheduleTaskToCollection replaces the collection's TaskToCollection
 * rows with one row for the given schedule task.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.HashMap;

/**
 * The server's SchedulerUtil: the framework's schedule lookups, with the notification schedules of a task, and the schedule that
 * belongs to a collection (TaskToCollection).
 */
public class SchedulerUtil extends com.me.devicemanagement.framework.server.scheduler.SchedulerUtil {
    private static SchedulerUtil schedulerUtil = null;

    /**
     * Created lazily; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized SchedulerUtil getInstance() {
        if (schedulerUtil == null) {
            schedulerUtil = new SchedulerUtil();
        }
        return schedulerUtil;
    }

    /**
     * Creates the schedule that mails the alert of the task every timePeriod (unitType 1 hours,
     * else days) and returns its task id.
     */
    public Long addNotificationScheduler(String alertName, Long taskId, int timePeriod, int unitType, String email, Long customerId, Long userId, String userName) {
        HashMap schedulerProps = new HashMap();
        schedulerProps.put("workEngineId", "DesktopCentral");
        schedulerProps.put("operationType", String.valueOf(105));
        schedulerProps.put("workflowName", "ScheduledAlertTask");
        // Names come from the alert and the task: alert Disk for task 42 gives scheduler
        // Disk_42_AlertScheduler and task Disk_42.
        schedulerProps.put("schedulerName", alertName + "_" + taskId + "_AlertScheduler");
        schedulerProps.put("taskName", alertName + "_" + taskId);
        schedulerProps.put("className", "com.adventnet.sym.server.alerts.ScheduledAlertTask");
        schedulerProps.put("description", "Alert " + alertName + " of task " + taskId + " every " + timePeriod + ".");
        // schType stays Hourly for both units, and the period comes from timePeriod and
        // unitOfTime. unitType 1 means hours and any other value means days, so timePeriod 6 with
        // unitType 2 asks for every 6 days.
        schedulerProps.put("schType", "Hourly");
        schedulerProps.put("timePeriod", String.valueOf(timePeriod));
        schedulerProps.put("unitOfTime", unitType == 1 ? "hours" : "days");
        schedulerProps.put("email", email);
        schedulerProps.put("customerID", customerId);
        schedulerProps.put("owner", userName);
        schedulerProps.put("userID", userId);
        Long schedulerTaskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
        // When creation returns null, no inputs are stored and null is returned to the caller.
        if (schedulerTaskId != null) {
            Long schedulerClassId = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(schedulerTaskId);
            if (schedulerClassId != null) {
                // taskId must be non-null here, since toString is called on it. Both inputs are
                // skipped when no class id is found for the task.
                ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassId, "TASK_ID", taskId.toString());
                ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassId, "ALERT_NAME", alertName);
            }
        }
        return schedulerTaskId;
    }

    /** Links the schedule's task to the collection (one schedule a collection). */
    public void addorUpdateScheduleTaskToCollection(long schedulerTaskId, long collectionId) throws Exception {
        DataObject dataObject = DataAccess.get("TaskToCollection", new Criteria(Column.getColumn("TaskToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        // Existing rows of the collection are deleted before the insert so that it keeps a single
        // link; without this step a second row would be added next to the old one.
        if (!dataObject.isEmpty()) {
            DataAccess.delete(new Criteria(Column.getColumn("TaskToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        }
        Row row = new Row("TaskToCollection");
        row.set("TASK_ID", schedulerTaskId);
        row.set("COLLECTION_ID", collectionId);
        WritableDataObject newDO = new WritableDataObject();
        newDO.addRow(row);
        DataAccess.add(newDO);
    }
}
