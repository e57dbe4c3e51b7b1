/*
 * Tests AppUpdatePolicyEventLogHandler. Queued audit items carry JSON with a policy-to-collection
 * map, a resource list, group and association flags, the user and the customer. The handler turns
 * each into an EventLog row with a remark key and arguments, while addPolicyDeletionLog logs a
 * deletion from a model. Rows are looked up by event type, and the tests use different types
 * (72520, 72521, 72524 and 72522), so each lookup finds the row its own call wrote.
 */
package com.me.mdm.server.apps.appupdatepolicy.eventlogs;

import static com.me.mdm.server.apps.appupdatepolicy.AppUpdatePolicyTestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.mdm.server.audit.AuditLogHandlerInterface;
import com.me.mdm.server.device.api.model.apps.AppUpdatePolicyModel;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AppUpdatePolicyEventLogHandlerTest {

    private static Row event(int eventType) throws Exception {
        DataObject events = DataAccess.get("EventLog", new Criteria(Column.getColumn("EventLog", "EVENT_TYPE"), eventType, QueryConstants.EQUAL));
        // Returns the first row of that type, or null when none was written.
        return events.isEmpty() ? null : events.getFirstRow("EventLog");
    }

    private static DCQueueData auditItem(Long policy, boolean isGroup, boolean association) {
        DCQueueData item = new DCQueueData();
        // The policy id is a string key because JSON object keys are strings; ResourceList holds
        // two ids, which matches the "@@@2" in the group remarks of both tests, even though their
        // distribution types differ (2 and 1).
        item.queueData = new JSONObject().put("ProfileToCollectionMap", new JSONObject().put(String.valueOf(policy), 7401L))
                .put("ResourceList", new JSONArray().put(31L).put(32L)).put("isGroup", isGroup).put("Association", association)
                .put("AssociatedUserName", "ann").put("CustomerID", CUSTOMER).toString();
        return item;
    }

    @Test
    void queuedAssociationsAreLoggedPerGroupOrForAllDevicesOfTheCustomer() throws Exception {
        Long policy = policy("Night updates", 7401L, 2);
        AuditLogHandlerInterface handler = AppUpdatePolicyEventLogHandler.getInstance();

        // A group association is logged under the policy name and the resource count.
        handler.addEventLogEntry(auditItem(policy, true, true));
        Row group = event(72521);
        assertEquals("mdm.app.update.policy_association", group.get("EVENT_REMARKS"));
        assertEquals("Night updates@@@2", group.get("EVENT_REMARKS_ARGS"));
        assertEquals("ann", group.get("LOGON_USER_NAME"));

        // A disassociation that is not for a group is logged for all devices: the arguments hold
        // only the name, and the customer id is stored.
        handler.addEventLogEntry(auditItem(policy, false, false));
        Row allDevices = event(72524);
        assertEquals("mdm.app.update.policy_disassociation_all_device", allDevices.get("EVENT_REMARKS"));
        assertEquals("Night updates", allDevices.get("EVENT_REMARKS_ARGS"));
        assertEquals(CUSTOMER, allDevices.get("CUSTOMER_ID"));

        AppUpdatePolicyModel model = new AppUpdatePolicyModel();
        model.setPolicyName("Night updates");
        model.setUserName("ann");
        model.setCustomerId(CUSTOMER);
        // A deletion needs no queue item; name, user and customer come from the model.
        AppUpdatePolicyEventLogHandler.getInstance().addPolicyDeletionLog(model);
        assertEquals("mdm.app.update.policy_deletion Night updates", event(72520).get("EVENT_REMARKS") + " " + event(72520).get("EVENT_REMARKS_ARGS"));
    }

    @Test
    void aQueuedGroupDisassociationIsLoggedAsADisassociation() throws Exception {
        Long policy = policy("Weekend updates", 7402L, 1);

        // With isGroup true and Association false, the remark is the group disassociation key, not
        // the all-device one.
        AppUpdatePolicyEventLogHandler.getInstance().addEventLogEntry(auditItem(policy, true, false));
        Row group = event(72522);
        assertEquals("mdm.app.update.policy_disassociation", group.get("EVENT_REMARKS"));
        assertEquals("Weekend updates@@@2", group.get("EVENT_REMARKS_ARGS"));
    }
}
