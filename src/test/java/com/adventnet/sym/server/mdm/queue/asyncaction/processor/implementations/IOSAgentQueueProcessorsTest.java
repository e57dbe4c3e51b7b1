/*
 * Runs two iOS agent queue processors directly on JSON messages and checks the database rows they
 * write. The first test seeds two managed devices, only one of them with an IOSNativeAppStatus
 * row, and expects the agent configuration command to be queued for that device alone. The second
 * test feeds the idle request processor twice for the same resource to show how the Jailbroken
 * value and the contact time are stored.
 */
package com.adventnet.sym.server.mdm.queue.asyncaction.processor.implementations;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class IOSAgentQueueProcessorsTest {

    @Test
    void getCommandsInitQueuesTheAgentConfigurationOnlyForIosDevicesWithTheAgent() throws Exception {
        add("ManagedDevice", "RESOURCE_ID", 6601L, "UDID", "U-6601", "PLATFORM_TYPE", 1, "MANAGED_STATUS", 2, "AGENT_TYPE", 1);
        add("ManagedDevice", "RESOURCE_ID", 6602L, "UDID", "U-6602", "PLATFORM_TYPE", 1, "MANAGED_STATUS", 2, "AGENT_TYPE", 1);
        // Only 6601 has an IOSNativeAppStatus row beforehand; in every other respect the two
        // devices are seeded alike.
        add("IOSNativeAppStatus", "RESOURCE_ID", 6601L, "INSTALLATION_STATUS", 1);
        new IOSAppGetCommandsInitQueueProcessor().processMessage(new JSONObject().put("resourceList", new JSONArray().put(6601L).put(6602L)));

        // The command mappings of both devices are read in one IN query, so a count of 1 also
        // shows that 6602 got none.
        DataObject queued = DataAccess.get("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), new Long[]{6601L, 6602L}, QueryConstants.IN));
        assertEquals(1, queued.size("MdCommandsToDevice"));
        assertEquals(6601L, queued.getFirstValue("MdCommandsToDevice", "RESOURCE_ID"));
        assertEquals("MDMDefaultApplicationConfiguration", DataAccess.get("MdCommands", queued.getFirstValue("MdCommandsToDevice", "COMMAND_ID")).getFirstValue("MdCommands", "COMMAND_UUID"));
        // 6602 still ends up with a status row holding LAST_COMMAND_ADDED_TIME, although it
        // received no command.
        assertNotNull(DataAccess.get("IOSNativeAppStatus", 6602L).getFirstValue("IOSNativeAppStatus", "LAST_COMMAND_ADDED_TIME"));
    }

    @Test
    void idleRequestRecordsTheAgentContactAndOnlyJailbrokenOneMarksTheDevice() throws Exception {
        // Resource 6603 has no seeded rows, so the processor is expected to create the status and
        // security rows itself.
        new IOSNativeAppCommandIdleRequestActionQueueProcessor().processMessage(new JSONObject().put("ResourceId", 6603L).put("LAST_CONTACTED_TIME", 555L).put("Jailbroken", "1"));
        Row status = DataAccess.get("IOSNativeAppStatus", 6603L).getRow("IOSNativeAppStatus");
        assertEquals(1, status.get("INSTALLATION_STATUS"));
        assertEquals(555L, status.get("LAST_CONTACTED_TIME"));
        assertEquals(Boolean.TRUE, DataAccess.get("MdSecurityInfo", 6603L).getFirstValue("MdSecurityInfo", "DEVICE_ROOTED"));

        // The second message has Jailbroken "true" and no LAST_CONTACTED_TIME. Only "1" counts as
        // jailbroken, so DEVICE_ROOTED flips to false, and the stored time becomes a new value
        // above 555.
        new IOSNativeAppCommandIdleRequestActionQueueProcessor().processMessage(new JSONObject().put("ResourceId", 6603L).put("Jailbroken", "true"));
        assertEquals(Boolean.FALSE, DataAccess.get("MdSecurityInfo", 6603L).getFirstValue("MdSecurityInfo", "DEVICE_ROOTED"));
        assertTrue((Long) DataAccess.get("IOSNativeAppStatus", 6603L).getFirstValue("IOSNativeAppStatus", "LAST_CONTACTED_TIME") > 555L);
    }
}
