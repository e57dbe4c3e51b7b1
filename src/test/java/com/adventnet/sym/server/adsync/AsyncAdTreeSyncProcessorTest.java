/*
 * Checks that one AD user list, queued for a domain and marked both first and last, ends up as
 * stored resources and directory details, a finished sync status and one unified-sync callback.
 * The test registers a listener, starts the queues and posts the list. Processing does not happen
 * on the test thread, so the test then polls for the sync status row before it checks the tables.
 */
package com.adventnet.sym.server.adsync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.ldap.ADTreeSyncEvent;
import com.adventnet.sym.server.ldap.ADTreeSyncHandler;
import com.adventnet.sym.server.ldap.ADTreeSyncListener;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AsyncAdTreeSyncProcessorTest {

    @Test
    void theLastListOfADomainIsStoredAndTheListenersAreTold() throws Exception {
        AtomicInteger unified = new AtomicInteger();
        // The listener has to be added before the list is queued; a unified callback that fires
        // before registration would go uncounted and the final count would stay at zero.
        ADTreeSyncHandler.addADTreeSyncListener(new ADTreeSyncListener() {
            public void adSyncCompleted(ADTreeSyncEvent event) {
            }

            public void unifiedADSyncCompleted(ADTreeSyncEvent[] events) {
                unified.incrementAndGet();
            }
        });
        // Because the list is both first and last, this one message completes the domain's sync.
        // resType 2 is the value that the RESOURCE_TYPE and SYNC_TYPE checks below look up. Bob
        // has no email address, so only Alice's is checked.
        JSONObject list = new JSONObject().put("domainName", "CORP").put("isFirstList", "true").put("isLastList", "true")
                .put("startIndex", 0).put("endIndex", 1).put("resType", 2).put("customerId", 1).put("lastSynchTime", 1700000000000L)
                .put("isFullSync", true).put("isComplete", true)
                .put("data", new JSONArray().put(new JSONObject().put("OBJECT_GUID", "guid-alice").put("NAME", "alice").put("EMAIL_ADDRESS", "alice@corp.local"))
                        .put(new JSONObject().put("OBJECT_GUID", "guid-bob").put("NAME", "bob")));
        DCQueueData qData = new DCQueueData();
        qData.fileName = "corp-users-0.json";
        qData.postTime = System.currentTimeMillis();
        DCQueueHandler.startQueues();

        DCQueueHandler.addToQueue("adtree-sync-data", qData, list.toString());

        // The loop waits at most 100 times 100 ms, about 10 seconds, for the status row. If the
        // row never appears, the loop still ends and the status assert fails instead of hanging.
        for (int wait = 0; wait < 100 && DBUtil.getValueFromDB("ADSyncStatus", "SYNC_TYPE", 2, "STATUS") == null; wait++) {
            Thread.sleep(100);
        }
        Criteria corpUsers = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), "CORP", QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 2, QueryConstants.EQUAL));
        // The data array has two entries, so CORP must hold exactly two user resources.
        assertEquals(2, DataAccess.get("Resource", corpUsers).size("Resource"));
        // The OBJECT_GUID is stored as UNIQUE_VALUE, which gives Alice's resource id for the
        // DirObjectDetails lookup.
        Long alice = (Long) DBUtil.getValueFromDB("Resource", "UNIQUE_VALUE", "guid-alice", "RESOURCE_ID");
        assertEquals("alice@corp.local", DBUtil.getValueFromDB("DirObjectDetails", "RESOURCE_ID", alice, "EMAIL_ADDRESS"));
        assertEquals(1, DBUtil.getValueFromDB("ADSyncStatus", "SYNC_TYPE", 2, "STATUS"));
        assertEquals(1, unified.get());
    }
}
