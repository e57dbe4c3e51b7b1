package com.adventnet.sym.server.mdm.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;

class AndroidCommandRepositoryTest {

    private static void device(Long resourceId, int mgmtType) throws Exception {
        Row row = new Row("ManagedDevice");
        row.set("RESOURCE_ID", resourceId);
        row.set("UDID", "udid-" + resourceId);
        row.set("PLATFORM_TYPE", 2);
        row.set("MANAGED_STATUS", 2);
        row.set("MGMT_TYPE", mgmtType);
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
    }

    /** "resource:repository" of each of this test's devices the command waits for. */
    private static List<String> queued(String commandUUID) throws Exception {
        Object commandId = DataAccess.get("MdCommands", new Criteria(Column.getColumn("MdCommands", "COMMAND_UUID"), commandUUID, QueryConstants.EQUAL)).getFirstValue("MdCommands", "COMMAND_ID");
        List<String> queued = new ArrayList<>();
        Iterator<Row> rows = DataAccess.get("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), new Long[]{8101L, 8102L}, QueryConstants.IN))).getRows("MdCommandsToDevice");
        while (rows.hasNext()) {
            Row row = rows.next();
            queued.add(row.get("RESOURCE_ID") + ":" + row.get("COMMAND_REPOSITORY_TYPE"));
        }
        queued.sort(null);
        return queued;
    }

    @Test
    void commandsGoOnlyToDevicesOfTheMdmAgentInTheRepositoryAsked() throws Exception {
        device(8101L, 10);
        device(8102L, 9);
        List<Long> devices = List.of(8101L, 8102L);

        AndroidCommandRepository repository = new AndroidCommandRepository(new ArrayList<>(devices));
        repository.addDeviceCommands(List.of("SyncPrivacySettings", "SyncAgentSettings"));
        repository.addDeviceCommand("ReregisterNotificationToken", 2);
        new AndroidCommandRepository(new ArrayList<>(devices)).addDeviceCommand("SyncPrivacySettings");

        assertEquals(List.of(8101L), repository.getResourceList());
        assertEquals(List.of("8101:1"), queued("SyncPrivacySettings"));
        assertEquals(List.of("8101:1"), queued("SyncAgentSettings"));
        assertEquals(List.of("8101:2"), queued("ReregisterNotificationToken"));
    }
}
