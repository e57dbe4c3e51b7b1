package com.me.mdm.server.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.mdm.SecretKeysStandIn;

class AndroidAgentKeysTasksTest {

    private SecretKeysStandIn cloud;

    @BeforeEach
    void startCloud() throws Exception {
        cloud = new SecretKeysStandIn();
        System.setProperty("mdm.secretkeys.url", "http://127.0.0.1:" + cloud.start(0) + "/api/v1/mdm/secretkeys");
    }

    @AfterEach
    void stopCloud() {
        cloud.stop();
    }

    private static SchedulerExecutionInterface scheduled(String schedulerName) throws Exception {
        Row schedule = DataAccess.get("SchedulerClasses", new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), schedulerName, QueryConstants.EQUAL)).getFirstRow("SchedulerClasses");
        return (SchedulerExecutionInterface) Class.forName((String) schedule.get("CLASS_NAME")).getDeclaredConstructor().newInstance();
    }

    private static Object storedKeys(String group) throws Exception {
        Row row = DataAccess.get("AndroidAgentSecrets", new Criteria(Column.getColumn("AndroidAgentSecrets", "SECRET_NAME"), group, QueryConstants.EQUAL)).getRow("AndroidAgentSecrets");
        return row == null ? null : row.get("SECRET_VALUE");
    }

    private static int syncCommands(Long resourceId) throws Exception {
        return DataAccess.get("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)).size("MdCommandsToDevice");
    }

    @Test
    void playIntegrityKeysAreStoredAndOnlyChangedKeysSendTheAgentsASync() throws Exception {
        Row device = new Row("ManagedDevice");
        device.set("RESOURCE_ID", 6601L);
        device.set("UDID", "android-6601");
        device.set("PLATFORM_TYPE", 2);
        device.set("MANAGED_STATUS", 2);
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(device);
        DataAccess.add(dataObject);
        SchedulerExecutionInterface task = scheduled("PlayIntegrityKeysUpdateScheduler");

        // The cloud has no keys yet: nothing stored, no command.
        task.executeTask(new Properties());
        assertNull(storedKeys("PLAY_INTEGRITY_KEYS"));
        assertEquals(0, syncCommands(6601L));

        cloud.publish("PLAY_INTEGRITY_KEYS", new JSONObject().put("decryption_key", "d1").put("verification_key", "v1"));
        task.executeTask(new Properties());
        assertEquals("d1", new JSONObject((String) storedKeys("PLAY_INTEGRITY_KEYS")).getString("decryption_key"));
        assertEquals(1, syncCommands(6601L));

        // The same keys again change nothing and add no command.
        DataAccess.delete(new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), 6601L, QueryConstants.EQUAL));
        task.executeTask(new Properties());
        assertEquals(0, syncCommands(6601L));
    }

    @Test
    void elmKeysAreStoredByTheirTask() throws Exception {
        cloud.publish("ELM_KEYS", new JSONObject().put("elm_key", "e1"));
        scheduled("ELMKeysUpdateScheduler").executeTask(new Properties());
        assertEquals("e1", new JSONObject((String) storedKeys("ELM_KEYS")).getString("elm_key"));
    }
}
