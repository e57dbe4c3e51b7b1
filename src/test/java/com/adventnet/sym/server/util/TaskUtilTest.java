/*
 * Checks how TaskUtil names tasks. A task created by admin for operationType 5 is named UpdateDB
 * when looked up by its TASK_ID, type 4 is named ScanDevice, and an unknown type such as 424242
 * gives -- rather than an error.
 */
package com.adventnet.sym.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataObject;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class TaskUtilTest {

    @Test
    void taskCreatedForAnOperationIsNamedByTheProduct() throws Exception {
        Properties props = new Properties();
        props.put("operationType", 5);
        props.put("userName", "admin");
        DataObject taskDO = TaskUtil.getInstance().createTaskDetailsDO(props);
        Long taskId = (Long) taskDO.getFirstValue("TaskDetails", "TASK_ID");

        assertEquals("UpdateDB", TaskUtil.getInstance().getTaskNamefromTaskID(taskId));
        assertEquals("ScanDevice", TaskUtil.getInstance().getTaskName(4));
        assertEquals("--", TaskUtil.getInstance().getTaskName(424242));
    }
}
