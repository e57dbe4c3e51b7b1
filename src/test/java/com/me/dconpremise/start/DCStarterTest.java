package com.me.dconpremise.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DCStarterTest {

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    @Test
    void restResourceAnswersOverHttp() throws Exception {
        int collections = DataAccess.get("Collection", (Criteria) null).size("Collection");
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/dcapi/configuration/collection/defaultName")).GET().build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
        assertEquals("Configuration " + (collections + 1), new JSONObject(response.body()).getString("label"));
    }

    @Test
    void startingScheduleRunsItsTaskEverySecond() throws Exception {
        Long scheduleId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule("AVTestTaskScheduler");
        Criteria runs = new Criteria(Column.getColumn("Schedule_Audit", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
        long deadline = System.currentTimeMillis() + 10000L;
        while (DataAccess.get("Schedule_Audit", runs).size("Schedule_Audit") < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200L);
        }
        assertTrue(DataAccess.get("Schedule_Audit", runs).size("Schedule_Audit") >= 2);
        assertTrue(ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("AVTestTaskScheduler") > System.currentTimeMillis() - 1000L);
    }
}
