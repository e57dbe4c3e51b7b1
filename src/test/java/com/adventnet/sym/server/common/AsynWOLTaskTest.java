/*
 * Checks how the asynchronous WOL task handles a policy update, operation type 8000, for a deploy
 * template. If wake-on-LAN stays on, the collection's task is rescheduled. If it is turned off,
 * the task is removed. The helper links a collection to a template and one computer, schedules a
 * WOL task and marks it completed, so a later SCHEDULED status can only come from the task under
 * test.
 */
package com.adventnet.sym.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.tools.WolTaskExecutor;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class AsynWOLTaskTest {

    /**
     * The template and member rows must be stored before scheduling, since the task is set up for
     * the collection with these links already in the database.
     */
    private static Long wolTaskOfTemplate(long collectionId, long templateId) throws Exception {
        WritableDataObject dataObject = new WritableDataObject();
        Row template = new Row("CollnToDeployTemplate");
        template.set("COLLECTION_ID", collectionId);
        template.set("TEMPLATE_ID", templateId);
        dataObject.addRow(template);
        Row member = new Row("CollnToResources");
        member.set("COLLECTION_ID", collectionId);
        member.set("RESOURCE_ID", 101L);
        dataObject.addRow(member);
        DataAccess.add(dataObject);
        WolTaskExecutor.scheduleWOLConfigTask(collectionId, 1L, "admin");
        Long taskId = WolTaskExecutor.gettaskID(collectionId);
        DataObject taskDO = DataAccess.get("TaskDetails", new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL));
        Row task = taskDO.getFirstRow("TaskDetails");
        // Setting the task to COMPLETED gives the first test a status that differs from the
        // SCHEDULED it expects afterwards.
        task.set("STATUS", "COMPLETED");
        taskDO.updateRow(task);
        DataAccess.update(taskDO);
        return taskId;
    }

    private static Properties policyUpdate(long templateId, int enableWOL) {
        Properties props = new Properties();
        props.put("operationType", 8000);
        props.put("templateId", templateId);
        // The old flag is always 1, and the new flags both take the argument, so the two tests
        // cover on-to-on and on-to-off.
        props.put("oldWolCheck", 1);
        props.put("newWolCheck", enableWOL);
        props.put("enableWOL", enableWOL);
        return props;
    }

    @Test
    void policyWithWakeOnLanReschedulesTheTaskForItsComputers() throws Exception {
        // Collection 31 with template 5, and 32 with template 6, keep the two tests' rows apart in
        // a shared database.
        Long taskId = wolTaskOfTemplate(31L, 5L);

        new AsynWOLTask().executeTask(policyUpdate(5L, 1));

        assertEquals("SCHEDULED", DataAccess.get("TaskDetails", new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL)).getFirstValue("TaskDetails", "STATUS"));
    }

    @Test
    void policyWithoutWakeOnLanDropsTheCollectionsTask() throws Exception {
        wolTaskOfTemplate(32L, 6L);

        new AsynWOLTask().executeTask(policyUpdate(6L, 0));

        // Once the task is dropped, no task id is found for the collection.
        assertNull(WolTaskExecutor.gettaskID(32L));
    }
}
