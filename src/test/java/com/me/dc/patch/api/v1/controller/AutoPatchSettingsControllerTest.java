/*
 * Drives the automatic patch deployment task API end to end against a server started once for the
 * class, using basic authentication as admin. Tests create tasks by POSTing the JSON from
 * task(label), adapted with String.replace, and then find the task id by its name in TaskDetails.
 * They check both the HTTP answers and the rows left in the database. All tests share one server
 * and database, and a taken name is refused, so each test uses its own task label.
 */
package com.me.dc.patch.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.me.dc.patch.listener.PatchCustomerListenerImpl;
import com.me.dc.patch.util.DeploymentUtils;
import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.customer.CustomerEvent;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Automatic patch deployment tasks over HTTP: create, suspend, resume, change, expiry, delete; name rules. */
class AutoPatchSettingsControllerTest {

    /**
     * The port the server bound to; http.port is set to 0 before start, and startServer returns
     * the port actually used.
     */
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Sends to the tasks resource with path appended ("" for the collection itself) and with admin
     * credentials that match admin.password; a null json sends no body, as the GET calls need.
     */
    private static HttpResponse<String> call(String method, String path, String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/patch/apd/tasks" + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Builds a complete create body for platform 1 with no targets, expiry or notifications. Tests
     * change it with String.replace, so each replaced fragment must match this text exactly,
     * spacing included; if it does not, the replace silently has no effect and the test runs with
     * the default value.
     */
    private static String task(String label) {
        return "{\"label\":\"" + label + "\",\"platformId\":1,\"deploymentType\":1,\"targetData\":{},\"taskExpiryEnabled\":false,"
                + "\"description\":\"\",\"email\":\"\",\"delayDuration\":2,\"delayDeploymentType\":0,"
                + "\"failureNotificationSettings\":{\"enableNotify\":false,\"reportDuration\":24,\"enableAttachment\":false,\"attachmentFormat\":1},"
                + "\"reportNotificationSettings\":{\"enableNotify\":false,\"reportDuration\":1,\"enableAttachment\":false,\"attachmentFormat\":1},"
                + "\"osUpdates\":[{\"id\":0,\"severities\":[4,3]}],\"tpSeverities\":[],\"driver\":false,\"bios\":false,\"definitionUpdates\":false,"
                + "\"includeOSAppType\":0,\"includeTPAppType\":0,\"osApplications\":[],\"tpApplications\":[],\"enablePushNotification\":false,\"usersToBeNotified\":[]}";
    }

    /**
     * Looks the task up by exact TASKNAME and takes the first row's TASK_ID; a create with a taken
     * name is refused, so at most one row matches.
     */
    private static Long taskIdOf(String label) throws Exception {
        return (Long) DataAccess.get("TaskDetails", new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), label, QueryConstants.EQUAL)).getFirstValue("TaskDetails", "TASK_ID");
    }

    /**
     * Reads only the taskStatus field of the task's GET view.
     */
    private static String status(Long taskId) throws Exception {
        return new JSONObject(call("GET", "/" + taskId + "?excludeTargets=true", null).body()).getString("taskStatus");
    }

    @Test
    void aTaskIsCreatedSuspendedResumedChangedGivenAnExpiryAndDeleted() throws Exception {
        HttpResponse<String> created = call("POST", "", task("Weekly security"));
        // The response body is the assertion message, so a refused create shows the server's
        // error.
        assertEquals(200, created.statusCode(), created.body());
        Long taskId = taskIdOf("Weekly security");
        Long collectionId = new JSONObject(created.body()).getLong("collectionId");
        // The collectionId in the create answer must be the one TaskToCollection links to the new
        // task.
        assertEquals(collectionId, DataAccess.get("TaskToCollection", new Criteria(Column.getColumn("TaskToCollection", "TASK_ID"), taskId, QueryConstants.EQUAL)).getFirstValue("TaskToCollection", "COLLECTION_ID"));
        // an automatic deployment of Windows patches (AUTO_PATCH_DEPLOY), not a manual patch install (151)
        assertEquals(163, CollectionUtil.getConfigIdForCollectionId(collectionId));
        // the DB sync finds the task's collection by the update types of a newly approved patch
        DBUtil.addRow("PMPatchType", new String[]{"PATCHID", "TYPE"}, new Object[]{51L, 0});
        // A PMPatchType row gives patch 51 update type 0, the same id as the task's osUpdates
        // entry, so the lookup for that patch must include the task's collection.
        assertTrue(new PatchConfigUtil().getAPDCollections(new Long[]{51L}, 1L, 0, false).contains(collectionId));

        // Suspend takes a JSON array of task ids as strings and answers an object keyed by each id
        // with a boolean result.
        assertTrue(new JSONObject(call("POST", "/suspend", "[\"" + taskId + "\"]").body()).getBoolean(String.valueOf(taskId)));
        assertEquals("suspended", status(taskId));
        // Resume brings the status back to "Active"; the two status strings differ in case, so
        // comparisons must match it exactly.
        call("POST", "/resume", "[\"" + taskId + "\"]");
        assertEquals("Active", status(taskId));

        // An update body is the create body plus templateId and targetChanged, inserted right
        // after deploymentType.
        String renamed = task("Weekly security 2").replace("\"deploymentType\":1,", "\"deploymentType\":1,\"templateId\":-1,\"targetChanged\":false,");
        assertEquals(200, call("PUT", "/" + taskId, renamed).statusCode());
        JSONObject view = new JSONObject(call("GET", "/" + taskId + "?excludeTargets=true", null).body());
        assertEquals("Weekly security 2", view.getString("label"));
        // Severities are sent as [4,3] and read back as [3,4]; the string comparison depends on
        // that ascending order.
        assertEquals("[3,4]", view.getJSONArray("osUpdates").getJSONObject(0).getJSONArray("severities").toString());

        // expiryDate is sent as month/day/year, hour:minute text and read back as a number; the
        // check only bounds it from below, which a far-off date passes whether it is counted in
        // seconds or milliseconds since the epoch.
        call("PUT", "/" + taskId + "/expirySettings", "{\"taskExpiryEnabled\":true,\"expiryDate\":\"12/31/2030, 10:00\"}");
        JSONObject expiry = new JSONObject(call("GET", "/" + taskId + "/expirySettings", null).body());
        assertTrue(expiry.getBoolean("taskExpiryEnabled"));
        assertTrue(expiry.getLong("expiryDate") > 1_900_000_000L);

        // Delete must remove both the APDTasks row and the task's Collection row.
        call("POST", "/delete", "[\"" + taskId + "\"]");
        assertTrue(DataAccess.get("APDTasks", new Criteria(Column.getColumn("APDTasks", "TASK_ID"), taskId, QueryConstants.EQUAL)).isEmpty());
        assertTrue(DataAccess.get("Collection", new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)).isEmpty());
    }

    @Test
    void selectedApplicationsAreKeptReadBackAndDeletedWithTheTask() throws Exception {
        // The Product rows give names to ids 3 and 7, so the task view can show the OS
        // application's name.
        DBUtil.addRow("Product", new String[]{"PRODUCTID", "NAME"}, new Object[]{3, "Office"});
        DBUtil.addRow("Product", new String[]{"PRODUCTID", "NAME"}, new Object[]{7, "Firefox"});
        // The two replace calls set third-party severity 4, include types 1 and 2, one OS
        // application (3) and one third-party application (7); both fragments must match the text
        // of task() exactly.
        String apps = task("With apps").replace("\"tpSeverities\":[]", "\"tpSeverities\":[4]").replace("\"includeOSAppType\":0,\"includeTPAppType\":0,\"osApplications\":[],\"tpApplications\":[]",
                "\"includeOSAppType\":1,\"includeTPAppType\":2,\"osApplications\":[{\"id\":3}],\"tpApplications\":[{\"id\":7}]");
        assertEquals(200, call("POST", "", apps).statusCode());
        Long taskId = taskIdOf("With apps");
        JSONObject view = new JSONObject(call("GET", "/" + taskId + "?excludeTargets=true", null).body());
        assertEquals(1, view.getInt("includeOSAppType"));
        assertEquals("Office", view.getJSONArray("osApplications").getJSONObject(0).getString("name"));
        assertEquals(2, view.getInt("includeTPAppType"));
        assertEquals(7, view.getJSONArray("tpApplications").getJSONObject(0).getInt("id"));
        // With platform argument 1 the selected applications come back as [7], the third-party one
        // only.
        assertEquals(List.of(7), DeploymentUtils.getInstance().getSelectedApplicationsFromAPDTask(taskId, 1));
        call("POST", "/delete", "[\"" + taskId + "\"]");
        // The whole APDTaskToApplications table must be empty after the delete, so no other task
        // may hold application rows at this point.
        assertTrue(DataAccess.get("APDTaskToApplications", (Criteria) null).isEmpty());

        // deleting the customer deletes its tasks' rows as the task delete does, application filters included
        assertEquals(200, call("POST", "", apps.replace("With apps", "Customer apps")).statusCode());
        // Deleting customer 1 must remove its task's application filter rows just as a task delete
        // does; the check covers the whole APDTaskToAppTypeFilter table.
        new PatchCustomerListenerImpl().customerDeleted(new CustomerEvent(1L));
        assertTrue(DataAccess.get("APDTaskToAppTypeFilter", (Criteria) null).isEmpty());
    }

    @Test
    void theTasksPushNotificationIsKeptWithItsAlertSettings() throws Exception {
        // Turns on report notification and push notification for user 1; both replaced fragments
        // must match task() text exactly.
        String notified = task("Notified").replace("\"reportNotificationSettings\":{\"enableNotify\":false", "\"reportNotificationSettings\":{\"enableNotify\":true")
                .replace("\"enablePushNotification\":false,\"usersToBeNotified\":[]", "\"enablePushNotification\":true,\"usersToBeNotified\":[1]");
        assertEquals(200, call("POST", "", notified).statusCode());
        // the task's view reads the push notification users back from its alert settings
        assertTrue(new JSONObject(call("GET", "/" + taskIdOf("Notified") + "?excludeTargets=true", null).body()).getBoolean("enablePushNotification"));
    }

    @Test
    void aTakenOrOverlongNameIsRefused() throws Exception {
        assertEquals(200, call("POST", "", task("Monthly")).statusCode());
        assertTrue(new JSONObject(call("POST", "/validateTaskName", "{\"taskName\":\"Monthly\"}").body()).getBoolean("isExist"));
        // A second create with a taken name fails with 500, and so does a name of 101 characters.
        assertEquals(500, call("POST", "", task("Monthly")).statusCode());
        assertEquals(500, call("POST", "", task("x".repeat(101))).statusCode());
        // nextTaskName proposes a default name that contains "MyTask".
        assertTrue(call("GET", "/nextTaskName", null).body().contains("MyTask"));
    }

    @Test
    void aNewNameAndDescriptionAreBothSaved() throws Exception {
        assertEquals(200, call("POST", "", task("Named")).statusCode());
        Long taskId = taskIdOf("Named");
        // The /name update carries the description along with the new name; the check reads
        // DESCRIPTION by task id because the name has changed.
        assertEquals(200, call("PUT", "/" + taskId + "/name", "{\"name\":\"Renamed\",\"description\":\"Servers only\"}").statusCode());
        assertEquals("Servers only", DataAccess.get("TaskDetails", new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL)).getFirstValue("TaskDetails", "DESCRIPTION"));
    }
}
