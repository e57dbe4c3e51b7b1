/*
 * Starts a full server once for the class and checks how ChromeInventoryUtil stores Chrome device
 * reports. The first test feeds device-detail reports wrapped as ResponseData JSON and reads back
 * MdDeviceInfo and MdChromeDeviceInfo. It shows that a second report replaces every column and
 * that a report without DeviceDetails returns false. The second test covers the device file list
 * sync, picking the newest of several inventory reports, and replacing stored volume info.
 */
package com.me.mdm.server.chrome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dconpremise.start.DCStarter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChromeInventoryUtilTest {

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server take any free port, and a fresh temporary server home keeps state
        // from other runs out. All three properties are set before startServer runs.
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Wraps device details in the map shape populateChromeInventoryData reads: a ResponseData
     * string holding a DeviceDetails object.
     */
    private static Map<String, String> report(JSONObject deviceDetails) {
        Map<String, String> parsedData = new HashMap<>();
        parsedData.put("ResponseData", new JSONObject().put("DeviceDetails", deviceDetails).toString());
        return parsedData;
    }

    /**
     * Builds one file entry as the report lists it, with createTime nested as an object whose
     * value becomes the stored creation time.
     */
    private static JSONObject file(String type, String name, String url, long created) {
        return new JSONObject().put("type", type).put("name", name).put("downloadUrl", url).put("createTime", new JSONObject().put("value", created));
    }

    @Test
    void storesAChromeDevicesReportAndKeepsOneRowPerDevice() throws Exception {
        Long device = 6101L;
        Row managed = new Row("ManagedDevice");
        managed.set("RESOURCE_ID", device);
        managed.set("PLATFORM_TYPE", 4);
        WritableDataObject managedDO = new WritableDataObject();
        managedDO.addRow(managed);
        // The device is registered in ManagedDevice with platform type 4 before any report is
        // stored for it.
        DataAccess.add(managedDO);
        ChromeInventoryUtil util = new ChromeInventoryUtil();
        // SUPPORT_END_DATE is deliberately unparseable, to show that a bad time leaves that column
        // null instead of failing the whole report.
        assertTrue(util.populateChromeInventoryData(device, report(new JSONObject().put("SERIAL_NUMBER", "5CD1234").put("ETAG", "e1")
                .put("ORG_UNIT_PATH", "/Sales").put("OS_UPDATE_STATUS", "updatePending").put("OS_UPDATE_TIME", "1970-01-01T00:00:01.000Z")
                .put("SUPPORT_END_DATE", "not a time")), 1));

        assertEquals("5CD1234", DataAccess.get("MdDeviceInfo", device).getRow("MdDeviceInfo").get("SERIAL_NUMBER"));
        Row chrome = util.getChromeDeviceInfoDO(device).getRow("MdChromeDeviceInfo");
        assertEquals("/Sales", chrome.get("ORG_UNIT_PATH"));
        // OS_UPDATE_TIME arrives as an ISO timestamp and is stored as epoch milliseconds, so one
        // second after the epoch gives 1000.
        assertEquals(1000L, chrome.get("OS_UPDATE_TIME"));
        assertNull(chrome.get("SUPPORT_END_DATE"));

        // a later report rewrites every column: what it lacks is cleared
        assertTrue(util.populateChromeInventoryData(device, report(new JSONObject().put("ETAG", "e2")), 1));
        chrome = util.getChromeDeviceInfoDO(device).getRow("MdChromeDeviceInfo");
        assertEquals("e2", chrome.get("ETAG"));
        assertNull(chrome.get("ORG_UNIT_PATH"));
        // The device still has exactly one row, so the second report updated the row rather than
        // inserting a new one.
        assertEquals(1, DataAccess.get("MdChromeDeviceInfo", device).size("MdChromeDeviceInfo"));

        // no DeviceDetails: nothing is stored
        Map<String, String> broken = new HashMap<>();
        broken.put("ResponseData", "{}");
        // ResponseData is valid JSON but empty, and the call returns false rather than throwing.
        assertFalse(util.populateChromeInventoryData(6102L, broken, 1));
    }

    @Test
    void keepsTheReportedFilesAndTheNewestReport() throws Exception {
        Long device = 6111L;
        ChromeInventoryUtil util = new ChromeInventoryUtil();
        // The first sync stores a.zip and b.zip as log files, with an empty screenshot list.
        util.addorUpdateChromeFilesDetailsInfo(new JSONObject().put("DEVICE_FILES", new JSONArray().put(file("log", "a.zip", "u1", 10L)).put(file("log", "b.zip", "u2", 20L)))
                .put("SCREENSHOT_FILES", new JSONArray()), device);
        // a.zip again with a new address, b.zip no longer reported, c.png new
        util.addorUpdateChromeFilesDetailsInfo(new JSONObject().put("DEVICE_FILES", new JSONArray().put(file("LOG", "A.ZIP", "u3", 30L)))
                .put("SCREENSHOT_FILES", new JSONArray().put(file("screenshot", "c.png", "u4", 40L))), device);
        // A TreeMap sorts by file name, so the string comparison below does not depend on the
        // order in which the rows come back.
        TreeMap<String, String> files = new TreeMap<>();
        JSONArray stored = util.getChromeDeviceFilesInfo(device);
        for (int i = 0; i < stored.length(); i++) {
            files.put(stored.getJSONObject(i).getString("FILE_NAME"), stored.getJSONObject(i).getString("FILE_DOWNLOADURL") + "@" + stored.getJSONObject(i).getLong("FILE_CREATED_TIME"));
        }
        // Type and name were sent in upper case the second time, yet they matched the stored
        // a.zip, whose name stays lower case while its URL and time come from the newer entry.
        // b.zip, missing from the second sync, is gone, and c.png is added.
        assertEquals("{a.zip=u3@30, c.png=u4@40}", files.toString());

        // The reports are given out of time order, so the pick has to compare reportTime values
        // rather than take the last element.
        java.util.ArrayList reports = new java.util.ArrayList();
        reports.add(new JSONObject().put("reportTime", "2024-01-01T00:00:00.000Z").put("cpuInfo", new JSONArray().put("old")));
        reports.add(new JSONObject().put("reportTime", "2024-03-01T00:00:00.000Z").put("cpuInfo", new JSONArray().put("new")));
        reports.add(new JSONObject().put("reportTime", "2024-02-01T00:00:00.000Z").put("cpuInfo", new JSONArray().put("mid")));
        // getChromeInventoryDetails returns the named field of the report with the latest
        // reportTime, here the array holding "new".
        assertEquals("new", util.getChromeInventoryDetails(reports, "cpuInfo").getString(0));

        util.addOrUpdateVolumeInfoPayload(new JSONObject().put("ResourceId", device).put("volume", 40));
        util.addOrUpdateVolumeInfoPayload(new JSONObject().put("ResourceId", device).put("volume", 70));
        // A second volume payload for the same ResourceId replaces the first.
        assertEquals(70, util.getChromeVolumeInfo(device).getInt("volume"));
    }
}
