package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The scheduled inventory summary of a user: a SchedulerClasses row of InvSummaryGenerationTask
 * with the user's USER_ID, whose task (TaskDetails, TaskToUserRel, TaskToCustomerRel) has the
 * schedule's id.
 */
public class InventoryConfigurationUtil {

    private static Logger logger = Logger.getLogger("InventoryLog");
    private static InventoryConfigurationUtil inventoryConfigurationUtil = null;

    public static InventoryConfigurationUtil getInstance() {
        if (inventoryConfigurationUtil == null) {
            inventoryConfigurationUtil = new InventoryConfigurationUtil();
        }
        return inventoryConfigurationUtil;
    }

    /** The task of the user's scheduled summary, or null. */
    public Long getTaskIDForTechnician(Long userId) {
        Criteria criteria = new Criteria(Column.getColumn("SchedulerClasses", "USER_ID"), userId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("SchedulerClasses", "CLASS_NAME"), InvSummaryGenerationTask.class.getName(), QueryConstants.EQUAL));
        return (Long) InvDBUtil.getValue("SchedulerClasses", criteria, "SCHEDULER_CLASS_ID");
    }

    /** Removes the task with its schedule (removeSchedule) or only the task. */
    public void removeScheduleDetails(Long taskId, boolean removeSchedule) {
        if (taskId == null) {
            return;
        }
        for (String table : new String[]{"TaskToUserRel", "TaskToCustomerRel", "TaskDetails"}) {
            InvDBUtil.delete(table, "TASK_ID", taskId);
        }
        if (removeSchedule) {
            InvDBUtil.delete("SchedulerClasses", "SCHEDULER_CLASS_ID", taskId);
        }
        logger.log(Level.INFO, "Inventory summary task {0} removed", taskId);
    }
}
