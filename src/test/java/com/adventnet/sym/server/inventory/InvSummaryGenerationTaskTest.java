package com.adventnet.sym.server.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import java.util.Hashtable;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class InvSummaryGenerationTaskTest {

    @Test
    void scheduledSummaryCountsTheCustomersInventoryAndCompletesItsTask() throws Exception {
        Row resource = add("Resource", new Object[][]{{"NAME", "PC9"}, {"CUSTOMER_ID", 1L}, {"RESOURCE_TYPE", 1}});
        DCQueueData scan = new DCQueueData();
        scan.fileName = "1-PC9-WG-1.txt";
        scan.queueDataType = 6;
        scan.customerID = 1L;
        scan.queueData = "{\"20\":[{\"2001\":\"ThinkPad T14\"}],\"18\":{\"0\":[{\"1801\":\"Inkscape\",\"1802\":\"1.3\"}]}}";
        scan.queueExtnTableData = new Hashtable<String, Object>();
        scan.queueExtnTableData.put("RESOURCE_ID", resource.get("RESOURCE_ID"));
        new InvDataProcessor().processData(scan);

        Long adminUserId = DMUserHandler.getUserID("admin");
        Row schedule = add("SchedulerClasses", new Object[][]{{"SCHEDULER_NAME", "InvSummaryScheduler-admin"}, {"CLASS_NAME", InvSummaryGenerationTask.class.getName()}, {"SCHEDULE_TYPE", "Daily"}, {"USER_ID", adminUserId}});
        Long taskId = (Long) schedule.get("SCHEDULER_CLASS_ID");
        add("TaskDetails", new Object[][]{{"TASK_ID", taskId}, {"STATUS", "SCHEDULED"}});
        add("TaskToUserRel", new Object[][]{{"TASK_ID", taskId}, {"USER_ID", adminUserId}});
        add("TaskToCustomerRel", new Object[][]{{"TASK_ID", taskId}, {"CUSTOMER_ID", 1L}});

        Properties taskProps = new Properties();
        taskProps.put("schedulerClassID", String.valueOf(taskId));
        new InvSummaryGenerationTask().executeTask(taskProps);

        assertEquals("COMPLETED", DataAccess.get("TaskDetails", new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, 0)).getFirstValue("TaskDetails", "STATUS"));
        DataObject summary = DataAccess.get("InvCompleteSummary", new Criteria(Column.getColumn("InvCompleteSummary", "CUSTOMER_ID"), 1L, 0));
        assertTrue((Integer) summary.getFirstValue("InvCompleteSummary", "COMPUTER_COUNT") >= 1);
        assertTrue((Integer) summary.getFirstValue("InvCompleteSummary", "SOFTWARE_COUNT") >= 1);
    }

    private static Row add(String table, Object[][] values) throws Exception {
        Row row = new Row(table);
        for (Object[] value : values) {
            row.set((String) value[0], value[1]);
        }
        WritableDataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
        return row;
    }
}
