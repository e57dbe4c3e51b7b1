package com.me.mdm.googlemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mdm.certificates.CertificateUtil;
import com.google.api.services.androidmanagement.v1.model.Device;
import com.google.api.services.androidmanagement.v1.model.EnrollmentToken;
import com.me.mdm.googlemgmt.Model.AndroidMgmtEnrollRequest;
import com.me.mdm.googlemgmt.Model.DevicesAPIResponseStatusModel;
import com.me.mdm.googlemgmt.Model.DevicesDeletionStatusModel;
import com.me.mdm.googlemgmt.Model.GoogleMgmtRequestModel;
import com.me.mdm.googlemgmt.queue.model.InventoryQueueData;
import com.me.mdm.server.apps.android.afw.GoogleForWorkSettings;
import com.me.mdm.server.profiles.googlemgmt.GoogleMgmtPolicyManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.google.AndroidManagementStandIn;

public class AndroidMgmtRequestProcessorTest {

    static final AndroidManagementStandIn GOOGLE = new AndroidManagementStandIn();
    static final Long CUSTOMER = 1L;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        String url = GOOGLE.start(0);
        System.setProperty("google.androidmanagement.url", url);
        configureEnterprise(dir, CUSTOMER, url + "token");
        GOOGLE.addDevice(new JSONObject().put("name", "enterprises/LC01/devices/d1").put("state", "ACTIVE"));
        GOOGLE.addDevice(new JSONObject().put("name", "enterprises/LC01/devices/d2").put("state", "ACTIVE"));
        GOOGLE.addDevice(new JSONObject().put("name", "enterprises/LC01/devices/d3").put("state", "ACTIVE").put("policyName", "MDMDefaultAMPolicy"));
    }

    @AfterAll
    static void stop() {
        GOOGLE.stop();
    }

    /** The customer's enterprise LC0<customer> and the key file of its service account. */
    public static void configureEnterprise(Path dir, Long customerId, String tokenUri) throws Exception {
        KeyPair keyPair = CertificateUtil.createRsaKeyPair(2048);
        Path keyFile = dir.resolve(customerId + ".json");
        Files.writeString(keyFile, new JSONObject().put("type", "service_account").put("client_email", "esa@example.com").put("client_id", "1")
                .put("private_key_id", "k1").put("token_uri", tokenUri).put("private_key", "-----BEGIN PRIVATE KEY-----\n"
                        + Base64.getMimeEncoder().encodeToString(keyPair.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n").toString());
        Row settings = new Row("GoogleForWorkSettings");
        settings.set("CUSTOMER_ID", customerId);
        settings.set("SERVICE_TYPE", GoogleForWorkSettings.SERVICE_TYPE_AFW);
        settings.set("ENTERPRISE_ID", "LC0" + customerId);
        settings.set("ENTERPRISE_TYPE", 1);
        settings.set("DOMAIN_ADMIN_EMAIL_ID", "admin@example.com");
        settings.set("ESA_EMAIL_ID", "esa@example.com");
        settings.set("ESA_CREDENTIAL_JSON_PATH", keyFile.toString());
        settings.set("OAUTH_TYPE", 1);
        WritableDataObject dataObject = new WritableDataObject();
        dataObject.addRow(settings);
        DataAccess.add(dataObject);
    }

    @Test
    void devicesAreFetchedInOneBatchAndAnUnknownDeviceIsReportedFailed() throws Exception {
        InventoryQueueData queueData = new InventoryQueueData();
        queueData.setUdids(Arrays.asList("d1", "d9"));
        GoogleMgmtRequestModel requestModel = new GoogleMgmtRequestModel();
        requestModel.setRequestModel(queueData);
        DevicesAPIResponseStatusModel devices = new AndroidMgmtRequestProcessor(CUSTOMER).getDevices(requestModel);
        assertEquals("ACTIVE", devices.getUpdatedAMDevicesList().get("d1").getState());
        assertTrue(devices.getFailedDeviceToErrorReason().containsKey("d9"));
    }

    @Test
    void wipeDeletesTheDeviceWithTheReason() throws Exception {
        InventoryQueueData queueData = new InventoryQueueData();
        queueData.setUdids(Arrays.asList("d2"));
        queueData.setWipeReason("lost");
        GoogleMgmtRequestModel requestModel = new GoogleMgmtRequestModel();
        requestModel.setRequestModel(queueData);
        DevicesDeletionStatusModel deleted = new AndroidMgmtRequestProcessor(CUSTOMER).deleteDevices(requestModel);
        assertEquals(Arrays.asList("d2"), deleted.getDeletedDevices());
        assertNull(GOOGLE.getDevice("enterprises/LC01/devices/d2"));
    }

    @Test
    void enrollmentTokenIsCreatedAfterTheDefaultPolicy() throws Exception {
        AndroidMgmtEnrollRequest enrollRequest = new AndroidMgmtEnrollRequest();
        enrollRequest.setEnrollmentTokens(new EnrollmentToken[]{new EnrollmentToken().setPolicyName("MDMDefaultAMPolicy").setDuration("86400s")});
        GoogleMgmtRequestModel requestModel = new GoogleMgmtRequestModel();
        requestModel.setCustomerID(CUSTOMER);
        requestModel.setRequestModel(enrollRequest);
        JSONObject tokens = new AndroidMgmtRequestProcessor(CUSTOMER).createEnrollmentToken(requestModel);
        assertNotNull(GOOGLE.getPolicy("enterprises/LC01/policies/MDMDefaultAMPolicy"));
        assertEquals(20, tokens.getJSONArray("enrollmentTokens").getJSONObject(0).getString("value").length());
    }

    @Test
    void anEnrolledDeviceGetsItsOwnPolicy() throws Exception {
        Device device = new Device().setName("enterprises/LC01/devices/d3");
        GoogleMgmtPolicyManager.getInstance().assignPolicyToDevice(device, new AndroidMgmtRequestProcessor(CUSTOMER));
        assertEquals(true, GOOGLE.getPolicy("enterprises/LC01/policies/AMDPC_d3").getJSONObject("statusReportingSettings").getBoolean("applicationReportsEnabled"));
        assertEquals("enterprises/LC01/policies/AMDPC_d3", GOOGLE.getDevice("enterprises/LC01/devices/d3").getString("policyName"));
    }
}
