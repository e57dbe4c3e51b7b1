/*
 * Checks the lost mode device list view. The server is started once, the view is registered with
 * LostModeDeviceListTRAction as controller, and devices are seeded in several lost mode states.
 * lostMode puts a device in lost mode through the command repository and CommandStatusHandler,
 * then adds its tracking row. render builds the view for the given request parameters and turns
 * each returned row into a JSON object keyed by column name. The test checks which devices are
 * listed, the columns of the lost device's row, and the lostModeStatus filter.
 */
package com.adventnet.sym.webclient.mdm.inv;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.client.components.table.web.TableViewController;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.mdm.server.command.CommandStatusHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LostModeDeviceListTRActionTest {

    /**
     * Shared by the registered configuration row and every ViewContext built in render.
     */
    private static final String VIEW = "mdmLostModeDeviceListView";
    private static Long customerId;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCStarter.startServer();
        customerId = CustomerInfoUtil.getInstance().getCustomerId();
        Row view = add("ViewConfiguration", "VIEWNAME", VIEW, "CONTROLLER_CLASS", LostModeDeviceListTRAction.class.getName());
        add("ACTableViewConfig", "NAME", view.get("VIEWNAME_NO"), "COLUMNCONFIGLIST", 1L);
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    private static Long device(Long customer, String name, int managedStatus) throws Exception {
        // Resources of type 120, each with a ManagedDevice row; the UDID is the name plus "-udid"
        // and the platform is always 1.
        Long id = (Long) add("Resource", "NAME", name, "CUSTOMER_ID", customer, "RESOURCE_TYPE", 120).get("RESOURCE_ID");
        add("ManagedDevice", "RESOURCE_ID", id, "UDID", name + "-udid", "PLATFORM_TYPE", 1, "MANAGED_STATUS", managedStatus);
        return id;
    }

    /** The device put in lost mode: the command sent by the admin, its history and the tracking entry. */
    private static Long lostMode(Long deviceId, int trackingStatus, String remarks) throws Exception {
        // Adds the EnableLostMode security command for the device, then looks up that command's id
        // by name so its status can be recorded.
        DeviceCommandRepository.getInstance().addSecurityCommand(List.of(deviceId), "EnableLostMode", 1);
        Long commandId = DeviceCommandRepository.getInstance().getCommandID("EnableLostMode");
        // Records command history for the device with added-by 1 and the given remarks, which the
        // view later shows.
        new CommandStatusHandler().populateBulkCommandStatusForDevices(List.of(deviceId), commandId, 1L, remarks);
        // The track id is ten times the device id, e.g. 70 for device 7, so a row's
        // LOST_MODE_TRACK_ID can be checked against its device.
        add("LostModeTrackInfo", "RESOURCE_ID", deviceId, "TRACKING_STATUS", trackingStatus, "LOST_MODE_TRACK_ID", deviceId * 10);
        return commandId;
    }

    /** The rows of the view for the request's parameters: device id -> row by column name. */
    private static Map<Long, JSONObject> render(String... parameters) throws Exception {
        HttpReqWrapper request = new HttpReqWrapper("/");
        // Parameters come as name-value pairs; an odd count fails on the missing value.
        for (int i = 0; i < parameters.length; i += 2) {
            request.setParameter(parameters[i], parameters[i + 1]);
        }
        ViewContext viewContext = new ViewContext(VIEW, request);
        JSONObject model = ((TableViewController) viewContext.getModel().getController()).getModelAsJSON(viewContext).getJSONObject("TableModel");
        // The column names give each value its key, so rows can be read by name instead of by
        // position.
        List<Object> columns = model.getJSONArray("columns").toList();
        Map<Long, JSONObject> rows = new HashMap<>();
        for (int i = 0; i < model.getJSONArray("rows").length(); i++) {
            JSONArray values = model.getJSONArray("rows").getJSONArray(i);
            JSONObject row = new JSONObject();
            for (int c = 0; c < columns.size(); c++) {
                row.put((String) columns.get(c), values.get(c));
            }
            // put returns null only for a new key, so each device may appear in at most one row.
            assertEquals(null, rows.put(row.getLong("ManagedDevice.RESOURCE_ID"), row));
        }
        return rows;
    }

    @Test
    void listsTheCustomersDevicesInLostModeWithTheirLatestCommand() throws Exception {
        Long lost = device(customerId, "lost-phone", 2);
        Long commandId = lostMode(lost, 2, "lost on the train");
        // A second, older history row for the same command with other remarks. The device must
        // still have a single row showing the newer remarks.
        add("CommandHistory", "RESOURCE_ID", lost, "COMMAND_ID", commandId, "COMMAND_STATUS", 2, "ADDED_TIME", System.currentTimeMillis() - 60000, "REMARKS", "an earlier request");
        Long pending = device(customerId, "pending-phone", 2);
        lostMode(pending, 1, "sent");
        Long failed = device(customerId, "failed-phone", 2);
        lostMode(failed, 3, "could not enable");
        // Ties an error code to the failed device's history row, found by the device's resource
        // id.
        add("CommandError", "COMMAND_HISTORY_ID", DataAccess.get("CommandHistory", new com.adventnet.ds.query.Criteria(
                com.adventnet.ds.query.Column.getColumn("CommandHistory", "RESOURCE_ID"), failed, 0)).getFirstValue("CommandHistory", "COMMAND_HISTORY_ID"), "ERROR_CODE", 12132);
        // Excluded cases follow: a device with managed status 4, a device of another customer, and
        // a device never put in lost mode.
        lostMode(device(customerId, "unmanaged-phone", 4), 2, "");
        lostMode(device(customerId + 1000, "other-customer-phone", 2), 2, "");
        device(customerId, "plain-phone", 2);

        Map<Long, JSONObject> all = render();
        // Only this customer's three managed devices with lost mode data are listed.
        assertEquals(List.of(lost, pending, failed), sorted(all));
        JSONObject lostRow = all.get(lost);
        assertEquals("lost-phone", lostRow.getString("Resource.NAME"));
        assertEquals(2, lostRow.getInt("LostModeTrackInfo.TRACKING_STATUS"));
        // This column is read without a table prefix, unlike the others.
        assertEquals(lost * 10, lostRow.getLong("LOST_MODE_TRACK_ID"));
        // The remarks come from the newer history row, not the one added a minute earlier.
        assertEquals("lost on the train", lostRow.getString("CommandHistory.REMARKS"));
        // The added-by value passed to CommandStatusHandler in lostMode.
        assertEquals(1L, lostRow.getLong("ADDED_BY"));
        assertEquals(12132, all.get(failed).getInt("CommandError.ERROR_CODE"));
        // A device with no error row shows JSON null in the error column.
        assertEquals(JSONObject.NULL, lostRow.get("CommandError.ERROR_CODE"));

        // the console's lost mode filters: 1 enabling, 0 failed, any other number enabled
        assertEquals(List.of(pending), sorted(render("lostModeStatus", "1")));
        assertEquals(List.of(failed), sorted(render("lostModeStatus", "0")));
        assertEquals(List.of(lost), sorted(render("lostModeStatus", "5")));
        // -1 lists all three devices.
        assertEquals(List.of(lost, pending, failed), sorted(render("lostModeStatus", "-1")));
    }

    /**
     * Device ids of the rendered rows in ascending order, since the map's order carries no
     * meaning.
     */
    private static List<Long> sorted(Map<Long, JSONObject> rows) {
        List<Long> ids = new ArrayList<>(rows.keySet());
        ids.sort(null);
        return ids;
    }
}
