/*
 * Starts the whole server once for the class and exercises it from outside. The tests cover files
 * written into the server home, the database, REST calls over HTTP with basic sign-in, the status
 * queue and the scheduler. Port 0 lets the server take a free port; startServer returns that port,
 * and every HTTP test uses it. The admin password set before the start is the one ADMIN_SIGN_IN
 * encodes, so the two must change together. All tests share one running server and one temporary
 * home, so rows and files added by one test can still be there in the next.
 */
package com.me.dconpremise.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderInterface;
import com.me.devicemanagement.onpremise.server.task.AVTestTask;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DCStarterTest {

    private static int port;
    /**
     * Basic credentials for admin, using the same password that start sets as admin.password.
     */
    private static final String ADMIN_SIGN_IN = "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8));

    @BeforeAll
    static void start() throws Exception {
        // These properties are in place before startServer is called. Port 0 asks for any free
        // port.
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        // The returned port is the one actually bound, and every request URL is built from it.
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    @Test
    void theStartGivesTheServerHomeTheSystemRequirementsAndTheHeadlessChromeSettings() throws Exception {
        assertTrue(new java.io.File(System.getProperty("server.home"), "conf/SystemRequirements.json").isFile());
        java.util.Properties headless = com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil.readProperties(
                System.getProperty("server.home") + "/conf/headless_settings.conf");
        // parseInt throws if the port is missing or not a number, which fails the test. The range
        // must split into exactly two parts around a hyphen.
        Integer.parseInt(headless.getProperty("chromeheadless.backstage.serverPort"));
        assertEquals(2, headless.getProperty("chromeheadless.backstage.serverPortRange").split("-").length);
    }

    @Test
    void theStartOpensTheDatabaseThatTheSystemPropertyNames() throws Exception {
        // surefire gives -Ddb.url an in-memory database; conf/server.properties names a file under server.home
        try (java.sql.Connection connection = com.adventnet.db.api.RelationalAPI.getInstance().getConnection()) {
            assertEquals("jdbc:h2:mem:server", connection.getMetaData().getURL());
        }
    }

    @Test
    void aFreshServersPatchStoreIsCleanedOfJunkFiles() throws Exception {
        // the store folder that the start sets is read back from SystemParams
        assertEquals("success", new com.me.dcop.patch.api.v1.service.PatchInternalService().deleteJunkFiles().getStatus());
    }

    @Test
    void restResourceAnswersOverHttp() throws Exception {
        // The collection count is read first because the default name is expected to be
        // "Configuration " followed by the next number. For example, 3 existing collections give
        // "Configuration 4".
        int collections = DataAccess.get("Collection", (Criteria) null).size("Collection");
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/dcapi/configuration/collection/defaultName")).header("Authorization", ADMIN_SIGN_IN).GET().build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
        assertEquals("Configuration " + (collections + 1), new JSONObject(response.body()).getString("label"));
    }

    @Test
    void patchServiceServesItsResourcesAndWritesTheAgentsPolicyFile() throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/dcapi/patch/summary")).header("Authorization", ADMIN_SIGN_IN).GET().build(),
                HttpResponse.BodyHandlers.ofString());
        // The body is passed as the failure message so that an error page shows up in the report.
        assertEquals(200, response.statusCode(), response.body());
        assertEquals(0, new JSONObject(response.body()).getInt("missingPatches"));
        java.io.File policies = new java.io.File(System.getProperty("server.home"), "webapps/DesktopCentral/client-data/1/deployment-policies/deployment-policies.xml");
        // The policy file appears after the response, so the loop polls every 200 ms for up to 30
        // seconds before the final check.
        for (long deadline = System.currentTimeMillis() + 30000L; !policies.isFile() && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(200L);
        }
        assertTrue(policies.isFile());
    }

    @Test
    void restCallNeedsASignedInUser() throws Exception {
        // A valid backup setting with a fresh folder, so that the one signed-in request can
        // succeed with 201.
        String backup = new JSONObject().put("dailyTime", "02:30:00").put("noOfBackup", 1).put("enableEmailAlert", false)
                .put("backupDir", Files.createTempDirectory("backup").toString()).toString();
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/emsapi/database/backup"))
                .header("Content-Type", "application/saveDatabaseBackup.v1+json").PUT(HttpRequest.BodyPublishers.ofString(backup));
        // A request with no Authorization header at all gets 401.
        assertEquals(401, HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        String wrongPassword = "Basic " + Base64.getEncoder().encodeToString("admin:wrong".getBytes(StandardCharsets.UTF_8));
        // copy() branches the builder, so the wrong password is not carried into the last request.
        // That request adds the admin header to the original builder, which still has no header.
        assertEquals(401, HttpClient.newHttpClient().send(request.copy().header("Authorization", wrongPassword).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        HttpResponse<String> response = HttpClient.newHttpClient().send(request.header("Authorization", ADMIN_SIGN_IN).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(201, response.statusCode(), response.body());
    }

    @Test
    void queuedStatusIsHandedToItsProcessorAndThenRemoved() throws Exception {
        DCQueue queue = DCQueueHandler.getQueue("config-status-data");
        DCQueueData qData = new DCQueueData();
        // A file name made unique by the current time keeps this item apart from others in the
        // shared queue.
        qData.fileName = "tools-status-" + System.currentTimeMillis() + ".txt";
        qData.postTime = System.currentTimeMillis();
        qData.queueDataType = 5;
        queue.addToQueue(qData, "machineName=unknown;domainName=none;customerId=1;status=1;configDataID=1;schedulerStartTime=1;toolStartTime=1;toolEndTime=2;OS_PLATFORM=1;uniqueValue=none");
        // Right after adding, getQueueDataCount(3) sees exactly this item. The test then expects
        // counts 3 and 1 together to fall to zero within 10 seconds.
        assertEquals(1, queue.getQueueDataCount(3));
        long deadline = System.currentTimeMillis() + 10000L;
        while (queue.getQueueDataCount(3) + queue.getQueueDataCount(1) > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200L);
        }
        assertEquals(0, queue.getQueueDataCount(3) + queue.getQueueDataCount(1));
    }

    @Test
    void onceScheduleRunsOnceAtItsTimeAndCanBeRemoved() throws Exception {
        SchedulerProviderInterface scheduler = ApiFactoryProvider.getSchedulerAPI();
        // Formats now plus one second as "MM/dd/yyyy HH:mm:ss" and splits it on the space into the
        // separate date and time values that the Once schedule takes.
        String[] dateTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() + 1000L)).split(" ");
        HashMap<String, Object> schedulerProps = new HashMap<>();
        schedulerProps.put("schedulerName", "AVTestTaskOnce");
        schedulerProps.put("taskName", "AVTestTaskOnce");
        schedulerProps.put("className", AVTestTask.class.getName());
        schedulerProps.put("schType", "Once");
        schedulerProps.put("date", dateTime[0]);
        schedulerProps.put("time", dateTime[1]);
        Long taskId = scheduler.createScheduler(schedulerProps);
        assertEquals(taskId, scheduler.getTaskIDForSchedule("AVTestTaskOnce"));
        long deadline = System.currentTimeMillis() + 10000L;
        // The test expects -1 as the next execution time once the single run is done. Polling
        // gives up after 10 seconds.
        while (scheduler.getNextExecutionTimeForSchedule("AVTestTaskOnce") != -1L && System.currentTimeMillis() < deadline) {
            Thread.sleep(200L);
        }
        assertEquals(-1L, scheduler.getNextExecutionTimeForSchedule("AVTestTaskOnce"));
        // The schedule is removed by task id, and afterwards its name must no longer be known to
        // the scheduler.
        SchedulerInfo.getInstance().removeScheduleForTask(taskId);
        assertFalse(scheduler.isScheduleCreated("AVTestTaskOnce"));
    }

    @Test
    void startingScheduleRunsItsTaskEverySecond() throws Exception {
        // AVTestTaskScheduler is expected to exist from the start, and each of its audit rows
        // counts one run.
        Long scheduleId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule("AVTestTaskScheduler");
        Criteria runs = new Criteria(Column.getColumn("Schedule_Audit", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
        long deadline = System.currentTimeMillis() + 10000L;
        // Two audit rows within 10 seconds show repeated runs. After that, the next execution time
        // must lie no more than a second in the past.
        while (DataAccess.get("Schedule_Audit", runs).size("Schedule_Audit") < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200L);
        }
        assertTrue(DataAccess.get("Schedule_Audit", runs).size("Schedule_Audit") >= 2);
        assertTrue(ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("AVTestTaskScheduler") > System.currentTimeMillis() - 1000L);
    }
}
