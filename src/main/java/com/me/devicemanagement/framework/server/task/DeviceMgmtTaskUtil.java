package com.me.devicemanagement.framework.server.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.message.MessageUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Rows of TaskDetails: creating a task, reading and updating its details, counting tasks, and
 * the console messages of the patch-database update task.
 */
public class DeviceMgmtTaskUtil {
    private static DeviceMgmtTaskUtil deviceMgmtTaskUtil = null;
    private static Logger logger = Logger.getLogger(DeviceMgmtTaskUtil.class.getName());

    public static DeviceMgmtTaskUtil getInstance() {
        if (deviceMgmtTaskUtil == null) {
            deviceMgmtTaskUtil = new DeviceMgmtTaskUtil();
        }
        return deviceMgmtTaskUtil;
    }

    /**
     * Name of a task type known to the framework; "--" for any other type, which the product's
     * subclasses name.
     */
    public String getTaskName(int taskType) {
        return "--";
    }

    /**
     * Number of tasks of the given type, or, for type 0, of tasks in the given status.
     */
    public int getTaskDetails(int taskType, String status) {
        try {
            Criteria criteria = taskType == 0 ? new Criteria(Column.getColumn("TaskDetails", "STATUS"), status, QueryConstants.EQUAL)
                    : new Criteria(Column.getColumn("TaskDetails", "TYPE"), taskType, QueryConstants.EQUAL);
            return DataAccess.get("TaskDetails", criteria).size("TaskDetails");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while counting tasks", e);
        }
        return 0;
    }

    /**
     * Adds a SCHEDULED TaskDetails row for the operation in the properties (operationType, an
     * Integer or its text, taskName, userName, customerId) and returns the added row with its generated TASK_ID.
     */
    public DataObject createTaskDetailsDO(Properties props) throws Exception {
        Object type = props.get("operationType");
        Integer operationType = type instanceof String ? Integer.valueOf((String) type) : (Integer) type;
        String taskName = (String) props.get("taskName");
        if (taskName == null && operationType != null) {
            taskName = getTaskName(operationType);
        }
        Row taskRow = new Row("TaskDetails");
        taskRow.set("TASKNAME", taskName);
        taskRow.set("TYPE", operationType);
        taskRow.set("STATUS", "SCHEDULED");
        taskRow.set("OWNER", props.get("userName"));
        taskRow.set("CUSTOMER_ID", props.get("customerId") != null ? props.get("customerId") : CustomerInfoUtil.getInstance().getCustomerId());
        DataObject taskDO = new WritableDataObject();
        taskDO.addRow(taskRow);
        return DataAccess.add(taskDO);
    }

    public DataObject getTaskDetailsDO(Long taskId) throws Exception {
        return DataAccess.get("TaskDetails", new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL));
    }

    /**
     * The task of a schedule: its TaskDetails row with its TaskToUserRel and TaskToCustomerRel rows.
     */
    public DataObject getSchTaskDetailsDO(Long schedulerClassID) throws com.adventnet.persistence.DataAccessException {
        Long taskId = com.me.devicemanagement.framework.server.factory.ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
        com.adventnet.ds.query.SelectQuery query = new com.adventnet.ds.query.SelectQueryImpl(com.adventnet.ds.query.Table.getTable("TaskDetails"));
        query.addJoin(new com.adventnet.ds.query.Join("TaskDetails", "TaskToUserRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, com.adventnet.ds.query.Join.LEFT_JOIN));
        query.addJoin(new com.adventnet.ds.query.Join("TaskDetails", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, com.adventnet.ds.query.Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL));
        return DataAccess.get(query);
    }

    public Long getCustomerIDFromTaskID(Long taskId) {
        Object customerId = getTaskValue(taskId, "CUSTOMER_ID");
        return customerId == null ? null : ((Number) customerId).longValue();
    }

    public String getTaskNamefromTaskID(Long taskId) {
        return (String) getTaskValue(taskId, "TASKNAME");
    }

    /** The user the task belongs to (TaskToUserRel). */
    public Long getUserIDFromTaskID(Long taskId) throws Exception {
        DataObject relDO = DataAccess.get("TaskToUserRel", new Criteria(Column.getColumn("TaskToUserRel", "TASK_ID"), taskId, QueryConstants.EQUAL));
        return relDO.isEmpty() ? null : (Long) relDO.getFirstValue("TaskToUserRel", "USER_ID");
    }

    /** The mail address the task's notices go to (TaskDetails.EMAIL). */
    public void addOrUpdateTaskEmailAddr(Long taskId, String email) throws Exception {
        DataObject taskDO = getTaskDetailsDO(taskId);
        if (!taskDO.isEmpty()) {
            Row row = taskDO.getFirstRow("TaskDetails");
            row.set("EMAIL", email);
            taskDO.updateRow(row);
            DataAccess.update(taskDO);
        }
    }

    private Object getTaskValue(Long taskId, String columnName) {
        if (taskId == null) {
            return null;
        }
        try {
            DataObject taskDO = getTaskDetailsDO(taskId);
            if (!taskDO.isEmpty()) {
                return taskDO.getFirstValue("TaskDetails", columnName);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while reading the task " + taskId, e);
        }
        return null;
    }

    /**
     * Sets each given column (STATUS, STARTTIME, REMARKS, OWNER ...) of the task's row.
     */
    public void updateTaskDetails(Long taskId, Properties taskProps) {
        if (taskId == null || taskProps == null || taskProps.isEmpty()) {
            return;
        }
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("TaskDetails");
            Enumeration keys = taskProps.keys();
            while (keys.hasMoreElements()) {
                String column = (String) keys.nextElement();
                updateQuery.setUpdateColumn(column, taskProps.get(column));
            }
            updateQuery.setCriteria(new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL));
            DataAccess.update(updateQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while updating the task " + taskId, e);
        }
    }

    /**
     * The TaskDetails values that close a patch-database update: its status and remarks, and
     * the user who ran it.
     */
    public Properties getUpdateDetailsProp(boolean isScan, String status, boolean isRemarksUpdate, String remarks, String userName) {
        Properties prop = new Properties();
        prop.put("STATUS", status);
        if (isRemarksUpdate && remarks != null) {
            prop.put("REMARKS", remarks);
        }
        if (userName != null) {
            prop.put("OWNER", userName);
        }
        return prop;
    }

    /**
     * Once the patch database is updated, the console's notice of a failed sync download is
     * taken down; patches waiting to be downloaded directly are fetched by their own tasks.
     */
    public void handleForDirectDownload() {
        MessageProvider.getInstance().hideMessage("PATCH_DB_SYNC_DOWNLOAD_FAILED");
    }

    public void showSyncFailedMsg() {
        MessageProvider.getInstance().unhideMessage("VUL_DB_NOT_UPTODATE");
    }

    public void hideSyncFailedMsg() {
        MessageProvider.getInstance().hideMessage("VUL_DB_NOT_UPTODATE");
    }

    /**
     * Posts a call for the console page of the task to run (e.g. "showScanStatus()").
     */
    public void sendToMessageBoard(Long taskId, String message) {
        new MessageUtil().sendToMessageBoard(taskId, "message", message);
    }
}
