package com.me.mdm.googlemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.mdm.googlemgmt.Model.GoogleMgmtRequestModel;
import java.nio.file.Path;
import java.time.Instant;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.google.AndroidManagementStandIn;

class AndroidMgmtSyncTasksTest {

    static final AndroidManagementStandIn GOOGLE = new AndroidManagementStandIn();

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        System.setProperty("server.home", dir.resolve("server-home").toString());
        String url = GOOGLE.start(0);
        System.setProperty("google.androidmanagement.url", url);
        AndroidMgmtRequestProcessorTest.configureEnterprise(dir, 1L, url + "token");
        DCQueueHandler.startQueues();
        DCQueueHandler.getQueue("mdm-data").suspendQExecution();
    }

    @AfterAll
    static void stop() {
        GOOGLE.stop();
    }

    private static JSONObject device(String id, String enrolledAt, Long customerId) {
        JSONObject additionalData = new JSONObject().put("additionalData", new JSONObject()
                .put("Customer", new JSONObject().put("CUSTOMER_ID", customerId)).put("Enrollment", new JSONObject().put("ENROLLMENT_REQUEST_ID", 77)));
        return new JSONObject().put("name", "enterprises/LC01/devices/" + id).put("state", "ACTIVE").put("enrollmentTime", enrolledAt)
                .put("enrollmentTokenData", additionalData.toString()).put("hardwareInfo", new JSONObject().put("model", "Pixel 8"));
    }

    @Test
    void devicesEnrolledSinceTheLastSyncGetTheirPolicyAndAreHandedToEnrollment() throws Exception {
        GOOGLE.addDevice(device("old1", "2026-01-01T00:00:00Z", 1L));
        GOOGLE.addDevice(device("new1", "2026-06-01T10:00:00.500Z", 1L));
        CustomerParamsHandler.getInstance().addOrUpdateParameter("LAST_ENROLLED_TIME", String.valueOf(Instant.parse("2026-03-01T00:00:00Z").toEpochMilli()), 1L);
        DCQueue deviceData = DCQueueHandler.getQueue("mdm-data");
        int queued = deviceData.getQueueDataCount(3);

        GoogleMgmtRequestModel requestModel = new GoogleMgmtRequestModel();
        requestModel.setCustomerID(1L);
        requestModel.setGoogleMgmtType(1);
        AndroidMgmtSyncTasks.getInstance().enrollmentSync(requestModel, 1L);

        assertEquals("enterprises/LC01/policies/AMDPC_new1", GOOGLE.getDevice("enterprises/LC01/devices/new1").getString("policyName"));
        assertNull(GOOGLE.getPolicy("enterprises/LC01/policies/AMDPC_old1"));
        assertEquals(queued + 1, deviceData.getQueueDataCount(3));
        assertEquals(String.valueOf(Instant.parse("2026-06-01T10:00:00.500Z").toEpochMilli()),
                CustomerParamsHandler.getInstance().getParameterValue("LAST_ENROLLED_TIME", 1L));
    }
}
