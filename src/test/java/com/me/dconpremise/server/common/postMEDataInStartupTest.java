/*
 * Runs the startup data posting twice against a prepared abrupt-shutdown tracker and checks both
 * the updated counts and the upload log. The tracker starts with one old start time and a
 * three-month count of 1, and the two output files are deleted first so that only records from
 * these two runs are seen.
 */
package com.me.dconpremise.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class postMEDataInStartupTest {

    @Test
    void eachAbruptStartIsCountedAndTracked() throws Exception {
        Path home = Path.of(SyMUtil.getInstallationDir());
        Path tracker = Files.createDirectories(home.resolve("Patch")).resolve("UpdMgrTracker.json");
        // The 100L keeps the product in long: 100 × 86,400,000 ms is 8,640,000,000, beyond the int
        // range.
        long hundredDaysAgo = System.currentTimeMillis() - 100L * 86400000L;
        Files.writeString(tracker, "{\"abruptShutDownCount_temp\":[" + hundredDaysAgo + "],\"abruptShutDownCount_last3M\":\"1\"}");
        Files.deleteIfExists(home.resolve("conf/ZohoCreator.properties"));
        Files.deleteIfExists(home.resolve("conf/metrack-uploads.txt"));

        postMEDataInStartup.main(new String[0]);
        postMEDataInStartup.main(new String[0]);

        JSONObject counts = new JSONObject(Files.readString(tracker));
        assertEquals("3", counts.getString("abruptShutDownCount"));
        // the start 100 days ago is outside the last three months: only the two later starts count
        assertEquals("2", counts.getString("abruptShutDownCount_last3M"));
        // Each run appends its start time, so the one old entry plus two runs gives 3, matching
        // the total count above.
        assertEquals(3, counts.getJSONArray("abruptShutDownCount_temp").length());

        // the installation's base record once, then the counts with each start
        assertTrue(Files.exists(home.resolve("conf/ZohoCreator.properties")));
        // Each line of the upload log is one JSON record naming its form; the third one holds the
        // counts of the second run.
        List<JSONObject> uploads = Files.readAllLines(home.resolve("conf/metrack-uploads.txt")).stream().map(JSONObject::new).collect(Collectors.toList());
        assertEquals(List.of("metrack/installations", "inputPPMDetails", "inputPPMDetails"), uploads.stream().map(u -> u.getString("form")).collect(Collectors.toList()));
        // Other_Details holds JSON as a string, so it is parsed a second time.
        JSONObject lastDetails = new JSONObject(uploads.get(2).getJSONObject("record").getString("Other_Details"));
        assertEquals("3", lastDetails.getString("abruptShutDownCount"));
    }
}
