/*
 * Tests the Android Management queue path against a local server that GOOGLE starts once for the
 * class. An enrollment-sync item goes through QueueHandler and runs on a queue thread. Application
 * reports go straight to ApplicationReportHandler. Install and remove items are handed directly to
 * GoogleApiProcessor. The shared setup points server.home and the Android Management URL at this
 * run, configures the enterprise for CUSTOMER, starts the queues and adds the device and command
 * rows the tests read. The tests share that database and the server's devices and policies, so
 * each test works on its own resource ids (661/n662, 670/671, 681/682).
 */
package com.me.mdm.googlemgmt.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.google.api.services.androidmanagement.v1.model.ApplicationPolicy;
import com.google.api.services.androidmanagement.v1.model.ApplicationReport;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.mdm.googlemgmt.AndroidMgmtRequestProcessor;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyRequest;
import com.me.mdm.server.command.CommandStatusHandler;
import com.google.api.services.androidmanagement.v1.model.Device;
import com.me.mdm.googlemgmt.AndroidMgmtRequestProcessorTest;
import com.me.mdm.googlemgmt.handlers.androidmgmt.ApplicationReportHandler;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.google.AndroidManagementStandIn;

class GoogleApiProcessorTest {

    /**
     * Holds the devices and policies for every test in the class; its base URL is published as
     * google.androidmanagement.url in start.
     */
    static final AndroidManagementStandIn GOOGLE = new AndroidManagementStandIn();
    /**
     * One customer id ties together the enterprise configuration, the Resource rows and every
     * queue item, so all three must use the same value.
     */
    static final Long CUSTOMER = 5L;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        // Set before the queues start, so their stored items and server files live under this
        // run's temporary directory.
        System.setProperty("server.home", dir.resolve("server-home").toString());
        // start returns the base URL, and the token endpoint given to configureEnterprise is that
        // URL with "token" appended.
        String url = GOOGLE.start(0);
        System.setProperty("google.androidmanagement.url", url);
        AndroidMgmtRequestProcessorTest.configureEnterprise(dir, CUSTOMER, url + "token");
        DCQueueHandler.startQueues();
        // Items posted to "mdm-data" stay queued rather than running while the tests assert.
        DCQueueHandler.getQueue("mdm-data").suspendQExecution();
        // All setup rows go in one DataObject and one DataAccess.add call. UDID w661 matches the
        // device name ending in w661 on the server, and UDIDs a681/a682 give the policy name
        // AMDPC_a681 used in the third test.
        WritableDataObject dataObject = new WritableDataObject();
        Row resource = new Row("Resource");
        resource.set("RESOURCE_ID", 661L);
        resource.set("CUSTOMER_ID", CUSTOMER);
        Row device = new Row("ManagedDevice");
        device.set("RESOURCE_ID", 661L);
        device.set("UDID", "w661");
        device.set("MANAGED_STATUS", 2);
        device.set("AGENT_TYPE", 9);
        device.set("PLATFORM_TYPE", 2);
        dataObject.addRow(resource);
        dataObject.addRow(device);
        // Runs twice, for 681 and 682, giving each a ManagedDevice row and a Resource row owned by
        // CUSTOMER.
        for (long resourceId = 681; resourceId <= 682; resourceId++) {
            Row managed = new Row("ManagedDevice");
            managed.set("RESOURCE_ID", resourceId);
            managed.set("UDID", "a" + resourceId);
            managed.set("MANAGED_STATUS", 2);
            Row owner = new Row("Resource");
            owner.set("RESOURCE_ID", resourceId);
            owner.set("CUSTOMER_ID", CUSTOMER);
            dataObject.addRow(managed);
            dataObject.addRow(owner);
        }
        // Gives the install command a row, whose id the third test reads back through
        // getCommandID.
        Row install = new Row("MdCommands");
        install.set("COMMAND_UUID", "InstallApplication");
        dataObject.addRow(install);
        DataAccess.add(dataObject);
    }

    @AfterAll
    static void stop() {
        GOOGLE.stop();
    }

    /**
     * Builds one applicationReports entry as the server returns it, with displayName repeating
     * packageName.
     */
    private static JSONObject app(String packageName, String version, String state) {
        return new JSONObject().put("packageName", packageName).put("displayName", packageName).put("versionName", version).put("state", state);
    }

    /** The device's installed apps: APP_ID -> "identifier version scope". */
    private static TreeMap<Long, String> installedApps(Long resourceId) throws Exception {
        // A TreeMap keyed by APP_ID yields values in id order, so the string comparisons are
        // stable; a device with no relation rows gives an empty map, which the polling loop relies
        // on.
        TreeMap<Long, String> apps = new TreeMap<>();
        DataObject installed = DataAccess.get("MdInstalledAppResourceRel", new Criteria(Column.getColumn("MdInstalledAppResourceRel", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        for (Iterator<Row> rows = installed.getRows("MdInstalledAppResourceRel"); rows.hasNext(); ) {
            Row row = rows.next();
            // Each relation row costs one MdAppDetails lookup by its APP_ID to get the identifier
            // and version.
            Row app = DataAccess.get("MdAppDetails", row.get("APP_ID")).getRow("MdAppDetails");
            apps.put((Long) row.get("APP_ID"), app.get("IDENTIFIER") + " " + app.get("APP_VERSION") + " " + row.get("SCOPE"));
        }
        return apps;
    }

    @Test
    void aQueuedEnrollmentSyncEnrollsNewDevicesThenSyncsTheInstalledAppsOfManagedOnes() throws Exception {
        // The token data is JSON text naming CUSTOMER and an enrollment request under
        // additionalData; it is stored on the server device as a string, not as an object.
        JSONObject additionalData = new JSONObject().put("additionalData", new JSONObject()
                .put("Customer", new JSONObject().put("CUSTOMER_ID", CUSTOMER)).put("Enrollment", new JSONObject().put("ENROLLMENT_REQUEST_ID", 78)));
        // n662 has no ManagedDevice row, so it is the device the sync must enroll; its
        // enrollmentTime is later than the LAST_ENROLLED_TIME set below.
        GOOGLE.addDevice(new JSONObject().put("name", "enterprises/LC05/devices/n662").put("state", "ACTIVE").put("enrollmentTime", "2026-06-01T10:00:00Z")
                .put("enrollmentTokenData", additionalData.toString()).put("hardwareInfo", new JSONObject().put("model", "Pixel 8")));
        // w661 is already managed; of its two reports, one is INSTALLED and one REMOVED, and only
        // the installed one is expected to reach the database.
        GOOGLE.addDevice(new JSONObject().put("name", "enterprises/LC05/devices/w661").put("state", "ACTIVE").put("managementMode", "PROFILE_OWNER")
                .put("applicationReports", new JSONArray().put(app("com.example.mail", "2.1", "INSTALLED")).put(app("com.example.old", "1.0", "REMOVED"))));
        // The mark is stored as epoch milliseconds in text form; the test expects the sync to
        // enroll n662, whose enrollment falls after it.
        CustomerParamsHandler.getInstance().addOrUpdateParameter("LAST_ENROLLED_TIME", String.valueOf(Instant.parse("2026-03-01T00:00:00Z").toEpochMilli()), CUSTOMER);

        BaseQueueData queueData = new BaseQueueData();
        queueData.setCustomerID(CUSTOMER);
        queueData.setCommandName("AMAPIEnrollmentSync");
        // Posting through QueueHandler runs the sync on a queue thread, so the test cannot assert
        // right away.
        new QueueHandler().postDataToQueue(queueData);

        // Polls up to 100 times at 100 ms, roughly ten seconds, until device 661 has any installed
        // app; on timeout the assertion below fails on an empty list.
        for (int i = 0; i < 100 && installedApps(661L).isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The assigned policy is named AMDPC_ followed by the device id from the device name.
        assertEquals("enterprises/LC05/policies/AMDPC_n662", GOOGLE.getDevice("enterprises/LC05/devices/n662").getString("policyName"));
        // A single entry: the REMOVED report is dropped, and the scope for this PROFILE_OWNER
        // device is 1.
        assertEquals("[com.example.mail 2.1 1]", installedApps(661L).values().toString());
    }

    @Test
    void aNewReportReplacesTheDeviceAppsAndADeviceWithoutReportsKeepsThem() throws Exception {
        // Resources 670 and 671 have no ManagedDevice rows; the handler is called directly with
        // one Device object, which is mutated between calls.
        ApplicationReportHandler handler = new ApplicationReportHandler();
        Device device = new Device().setManagementMode("DEVICE_OWNER").setApplicationReports(Arrays.asList(
                new ApplicationReport().setPackageName("com.example.chat").setVersionName("1.0"), new ApplicationReport().setPackageName("com.example.maps").setVersionName("3.0")));
        handler.handleApplicationReports(670L, "d670", device, CUSTOMER);
        handler.handleApplicationReports(671L, "d671", device, CUSTOMER);
        // Equal maps for the two devices mean both point at the same APP_IDs, so identical reports
        // share app detail rows.
        TreeMap<Long, String> first = installedApps(670L);
        assertEquals(first, installedApps(671L));

        // The report shrinks to chat at a new version, so maps must disappear and chat must move
        // from 1.0 to 1.1.
        device.setApplicationReports(Arrays.asList(new ApplicationReport().setPackageName("com.example.chat").setVersionName("1.1")));
        handler.handleApplicationReports(670L, "d670", device, CUSTOMER);
        // Only the reported app remains, with scope 0 under DEVICE_OWNER.
        assertEquals("[com.example.chat 1.1 0]", installedApps(670L).values().toString());

        // A Device with no report list leaves 671's apps exactly as they were.
        handler.handleApplicationReports(671L, "d671", new Device(), CUSTOMER);
        assertEquals(first, installedApps(671L));
    }

    /** An item of the queue as QueueHandler posts it, handed to the queue's processor. */
    private static void process(BaseQueueData queueData) throws Exception {
        // The item is serialized with Jackson and processed on the test thread, so the assertions
        // can follow without polling.
        DCQueueData qData = new DCQueueData();
        qData.queueData = new ObjectMapper().writeValueAsString(queueData);
        qData.queueDataType = 1;
        new GoogleApiProcessor().processData(qData);
    }

    @Test
    void theAppsOfACollectionAreForcedIntoTheDevicePoliciesAndTakenOutOnRemoval() throws Exception {
        // The APP_ID read back two statements below is the value the add filled in on this row.
        Row app = new Row("MdAppDetails");
        app.set("IDENTIFIER", "com.example.mail");
        app.set("PLATFORM_TYPE", 2);
        WritableDataObject appDO = new WritableDataObject();
        appDO.addRow(app);
        DataAccess.add(appDO);
        Row collectionApp = new Row("MdAppToCollection");
        collectionApp.set("COLLECTION_ID", 900L);
        collectionApp.set("APP_ID", app.get("APP_ID"));
        WritableDataObject collectionDO = new WritableDataObject();
        collectionDO.addRow(collectionApp);
        DataAccess.add(collectionDO);
        // Pushes an existing policy for a681 holding an AVAILABLE app, so the install must merge
        // into it; 682 gets no policy.
        PolicyRequest existing = new PolicyRequest();
        existing.setPolicyIDs(Arrays.asList("AMDPC_a681"));
        existing.setPolicyIDToPolicy(new HashMap<>());
        existing.getPolicyIDToPolicy().put("AMDPC_a681", new Policy().setApplications(new java.util.ArrayList<>(Arrays.asList(
                new ApplicationPolicy().setPackageName("com.example.keep").setInstallType("AVAILABLE")))));
        new AndroidMgmtRequestProcessor(CUSTOMER).updatePolicies(existing);

        BaseQueueData queueData = new BaseQueueData();
        queueData.setCustomerID(CUSTOMER);
        queueData.setCommandName("InstallApplication");
        queueData.setResourceIds(Arrays.asList(681L, 682L));
        queueData.setCollectionIds(Arrays.asList(900L));
        process(queueData);
        JSONArray applications = GOOGLE.getPolicy("enterprises/LC05/policies/AMDPC_a681").getJSONArray("applications");
        // The existing app stays first and the collection's app is appended as FORCE_INSTALLED.
        assertEquals("com.example.keep AVAILABLE, com.example.mail FORCE_INSTALLED", applications.getJSONObject(0).getString("packageName") + " "
                + applications.getJSONObject(0).getString("installType") + ", " + applications.getJSONObject(1).getString("packageName") + " " + applications.getJSONObject(1).getString("installType"));
        Long installId = DeviceCommandRepository.getInstance().getCommandID("InstallApplication");
        // 681, which has a policy on the server, and 682, which has none, are expected to end with
        // different command statuses (2 and 0).
        assertEquals(2, new CommandStatusHandler().getRecentCommandInfo(681L, installId).getInt("COMMAND_STATUS"));
        assertEquals(0, new CommandStatusHandler().getRecentCommandInfo(682L, installId).getInt("COMMAND_STATUS"));

        // The same item is reused with RemoveApplication; only the collection's app leaves the
        // policy, and the AVAILABLE one stays.
        queueData.setCommandName("RemoveApplication");
        process(queueData);
        applications = GOOGLE.getPolicy("enterprises/LC05/policies/AMDPC_a681").getJSONArray("applications");
        assertEquals(1, applications.length());
        assertEquals("com.example.keep", applications.getJSONObject(0).getString("packageName"));
    }
}
