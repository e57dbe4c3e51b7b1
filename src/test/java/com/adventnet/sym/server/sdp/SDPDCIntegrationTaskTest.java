/*
 * Drives one run of the SDPDCIntegrationScheduler against a desk reporting build 11000, then
 * checks what that run wrote back to the database. The test saves HelpDesk settings that point at
 * the desk and seeds computer 9301 with an AgentContact row and a queued prohibited-software
 * request. It raises two self-service tickets, records them in SDPSWRequest, and lets
 * PendingDataUpdatorTask post the prohibited request. It then changes the tickets on the desk,
 * makes the schedule due now, starts the scheduler, and polls until the prohibited request turns
 * APPROVED. The order matters: the desk ids must exist before the desk records are edited.
 */
package com.adventnet.sym.server.sdp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import com.me.devicemanagement.framework.server.util.DBUtil;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import standin.servicedesk.ServiceDeskStandIn;

class SDPDCIntegrationTaskTest {

    @Test
    void scheduledPollTakesTheOlderDesksApprovalsAndDeletions() throws Exception {
        // a help desk of the older request API (build below 11112)
        ServiceDeskStandIn desk = new ServiceDeskStandIn("tech-key", 11000);
        Properties settings = new Properties();
        settings.setProperty("serverProtocol", "http");
        settings.setProperty("serverName", "127.0.0.1");
        // start(0) lets the desk take any free port and returns it, which is why the port setting
        // is only known at this point.
        settings.setProperty("serverPort", String.valueOf(desk.start(0)));
        // The key is saved encoded with Encoder.convertToBase; its plain value matches the one the
        // desk was constructed with.
        settings.setProperty("sdpAuthKey", Encoder.convertToBase("tech-key"));
        settings.setProperty("sdpEnabled", "true");
        SolutionUtil.getInstance().addOrUpdateServerSettings("HelpDesk", settings);
        // Reads the build from the desk just configured, so it has to come after
        // addOrUpdateServerSettings.
        SolutionUtil.getInstance().getBuildNumberFromSDP();
        try (java.sql.Connection conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection(); java.sql.Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (9301, 'pc31', 'CORP', 1, 1)");
            // The AgentContact row has to exist beforehand, because the run is expected to set its
            // REFRESH_REQUIRED flag once a ticket for this computer is approved.
            st.executeUpdate("INSERT INTO AgentContact (RESOURCE_ID) VALUES (9301)");
            st.executeUpdate("INSERT INTO InvSWProhibitedExcReq (RESOURCE_ID, SOFTWARE_ID, SOFTWARE_NAME, REQUESTED_USER_NAME, REQUEST_MESSAGE, PSW_APPROVAL_STATUS)"
                    + " VALUES (9301, 78, 'TorBrowser', 'jdoe', 'needed for research', 4)");
        }
        // two self-service requests raised as tickets, and the prohibited software request posted by its task
        String approved = ticket("Install 7-Zip on pc31");
        String deleted = ticket("Install VLC on pc31");
        try (java.sql.Connection conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection(); java.sql.Statement st = conn.createStatement()) {
            for (String requestId : new String[]{approved, deleted}) {
                // Each ticket is recorded as Pending Approval, the state the scheduled run starts
                // from.
                st.executeUpdate("INSERT INTO SDPSWRequest (REQUEST_ID, RESOURCE_ID, APPROVAL_STATUS) VALUES ('" + requestId + "', 9301, 'Pending Approval')");
            }
        }
        // Queues one pending posting so that the following executeTask posts the prohibited
        // request and stores the desk's ticket id in SDP_REQUEST_ID, which is read back two lines
        // later.
        PendingDataUpdatorTask.getInstance().addorupdatePendingDataPostingSDP(1);
        PendingDataUpdatorTask.getInstance().executeTask(new Properties());
        String prohibited = (String) DBUtil.getValueFromDB("InvSWProhibitedExcReq", "RESOURCE_ID", 9301L, "SDP_REQUEST_ID");
        // the desk's approver decides, and a user deletes a ticket
        desk.get("requests", Long.parseLong(approved)).put("approval_status", new JSONObject().put("name", "Approved"));
        // The prohibited request is approved on the desk as well; the wait loop below watches only
        // this one.
        desk.get("requests", Long.parseLong(prohibited)).put("approval_status", new JSONObject().put("name", "Approved"));
        // The ticket removed from the desk is the one the run is expected to mark Deleted, with
        // ticket status closed.
        desk.remove("requests", Long.parseLong(deleted));

        DataObject scheduleDO = DataAccess.get("SchedulerClasses", new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "SDPDCIntegrationScheduler", QueryConstants.EQUAL));
        Row schedule = scheduleDO.getFirstRow("SchedulerClasses");
        // Setting NEXT_EXEC_TIME to the current time and saving it through DataAccess.update makes
        // the schedule due as soon as the scheduler starts.
        schedule.set("NEXT_EXEC_TIME", System.currentTimeMillis());
        scheduleDO.updateRow(schedule);
        DataAccess.update(scheduleDO);
        SchedulerProviderImpl.getInstance().start();
        // Polls at most 300 times with 100 ms sleeps, about 30 seconds, and stops early once
        // PSW_APPROVAL_STATUS equals APPROVED. Integer.valueOf boxes the constant so equals can
        // compare it with the Object the lookup returns. The other assertions rely on the same run
        // having handled both self-service tickets by then.
        for (int wait = 0; wait < 300 && !Integer.valueOf(SdpProhibitSWPost.APPROVED).equals(DBUtil.getValueFromDB("InvSWProhibitedExcReq", "RESOURCE_ID", 9301L, "PSW_APPROVAL_STATUS")); wait++) {
            Thread.sleep(100);
        }
        SchedulerProviderImpl.getInstance().stop();
        desk.stop();

        assertEquals("Approved", DBUtil.getValueFromDB("SDPSWRequest", "REQUEST_ID", approved, "APPROVAL_STATUS"));
        assertEquals(Boolean.TRUE, DBUtil.getValueFromDB("AgentContact", "RESOURCE_ID", 9301L, "REFRESH_REQUIRED"));
        assertEquals("Deleted", DBUtil.getValueFromDB("SDPSWRequest", "REQUEST_ID", deleted, "APPROVAL_STATUS"));
        assertEquals("closed", DBUtil.getValueFromDB("SDPSWRequest", "REQUEST_ID", deleted, "TICKET_STATUS"));
        assertEquals(SdpProhibitSWPost.APPROVED, DBUtil.getValueFromDB("InvSWProhibitedExcReq", "RESOURCE_ID", 9301L, "PSW_APPROVAL_STATUS"));
        assertEquals("Approved", DBUtil.getValueFromDB("InvSWProhibitedExcReq", "RESOURCE_ID", 9301L, "SDP_APPROVAL_STATUS"));
    }

    /**
     * Raises a self-service ticket through HelpDeskFactory and returns its id from
     * operation.details.WORKORDERID, the reply shape read at this build; SdpRequestImplTest reads
     * request.id instead.
     */
    private static String ticket(String subject) {
        Properties ticket = new Properties();
        ticket.setProperty("subject", subject);
        String reply = HelpDeskFactory.getRequestObject().addRequest(ticket, "SSP_REQUEST", true, false);
        return new JSONObject(reply).getJSONObject("operation").getJSONObject("details").getString("WORKORDERID");
    }
}
