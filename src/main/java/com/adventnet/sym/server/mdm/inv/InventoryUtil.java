package com.adventnet.sym.server.mdm.inv;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.mdm.command.CommandConstants;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Inventory of mobile devices: which scans a device is asked for, and its wipe state.
 */
public class InventoryUtil {

    private static InventoryUtil inventoryUtil;

    public static InventoryUtil getInstance() {
        if (inventoryUtil == null) {
            inventoryUtil = new InventoryUtil();
        }
        return inventoryUtil;
    }

    /**
     * The scan commands of an Apple device of the model type (1 iOS, 2 Shared iPad, 3 macOS, 5
     * tvOS): a multi-user device also lists its users; a tvOS device has no location; the privacy
     * settings (2: not fetched) leave out the location and the installed apps.
     */
    public List getIosInvScanCommandList(int modelType, boolean isMultiUser, JSONObject privacySettingsJSON, String udid) {
        List scanCommandList = new ArrayList(Arrays.asList(CommandConstants.DEVICE_INFORMATION, CommandConstants.SECURITY_INFO,
                CommandConstants.INSTALLED_APPLICATION_LIST, CommandConstants.MANAGED_APPLICATION_LIST, CommandConstants.CERTIFICATE_LIST,
                CommandConstants.RESTRICTIONS, CommandConstants.PROFILE_LIST, CommandConstants.PROVISIONING_PROFILE_LIST,
                CommandConstants.AVAILABLE_OS_UPDATES, CommandConstants.GET_LOCATION));
        if (isMultiUser) {
            scanCommandList.add(CommandConstants.MultiUserCommands.USER_LIST);
        }
        if (modelType == 5 || (privacySettingsJSON != null && privacySettingsJSON.optInt("fetch_location") == 2)) {
            scanCommandList.remove(CommandConstants.GET_LOCATION);
        }
        if (privacySettingsJSON != null && privacySettingsJSON.optInt("fetch_installed_app") == 2) {
            scanCommandList.remove(CommandConstants.INSTALLED_APPLICATION_LIST);
        }
        return scanCommandList;
    }

    /** Whether the server sent the device a wipe that it has not answered yet (DeprovisionHistory.WIPE_PENDING). */
    public boolean isWipedFromServer(String udid) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDevice"));
        query.addJoin(new Join("ManagedDevice", "DeprovisionHistory", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ManagedDevice", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("DeprovisionHistory", "*"));
        query.setCriteria(new Criteria(Column.getColumn("ManagedDevice", "UDID"), udid, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DeprovisionHistory", "WIPE_PENDING"), true, QueryConstants.EQUAL)));
        return !MDMUtil.getPersistence().get(query).isEmpty();
    }

    /** Whether any of the devices has an eSIM (MdDeviceInfo.EID). */
    public boolean isEsimAvailableInDevices(List<Long> resourceIds) throws Exception {
        return !resourceIds.isEmpty() && !MDMUtil.getPersistence().get("MdDeviceInfo", new Criteria(Column.getColumn("MdDeviceInfo", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("MdDeviceInfo", "EID"), null, QueryConstants.NOT_EQUAL))).isEmpty();
    }
}
