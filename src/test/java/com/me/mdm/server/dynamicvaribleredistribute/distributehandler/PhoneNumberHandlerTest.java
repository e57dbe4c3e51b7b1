/*
 * Checks that the phone number inventory handler reinstalls only the profiles whose payload uses
 * the primary phone number variable, and only when the scanned number differs. profile links a
 * ConfigData payload to a new collection and makes it the device's recent profile. scan builds the
 * PhoneNumberModel the handler reads: stored inventory rows from a joined query plus the newly
 * scanned SIM list. queued lists the UUIDs of the commands queued for the device.
 */
package com.me.mdm.server.dynamicvaribleredistribute.distributehandler;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.mdm.server.dynamicvaribleredistribute.model.PhoneNumberModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;

class PhoneNumberHandlerTest {

    /**
     * Returns the collection id, which is what the queued InstallProfile UUID names.
     */
    private static Long profile(Long deviceId, String configData) throws Exception {
        Long profileId = (Long) add("Profile", "PROFILE_NAME", "p").get("PROFILE_ID");
        Long collectionId = (Long) add("Collection", "COLLECTION_NAME", "c").get("COLLECTION_ID");
        // The payload text is stored as given, with the placeholder included.
        Long configDataId = (Long) add("ConfigData", "CONFIG_ID", 1, "CONFIG_DATA", configData).get("CONFIG_DATA_ID");
        add("CfgDataToCollection", "CONFIG_DATA_ID", configDataId, "COLLECTION_ID", collectionId);
        // Making it the device's recent profile is what ties this collection to the device.
        add("RecentProfileForResource", "RESOURCE_ID", deviceId, "PROFILE_ID", profileId, "COLLECTION_ID", collectionId);
        return collectionId;
    }

    private static PhoneNumberModel scan(Long deviceId, String imei, String phoneNumber) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        // The device row is inner-joined to MdDeviceInfo and left-joined to MdSIMInfo, so a device
        // without a SIM row still returns a row.
        query.addJoin(new Join("Resource", "MdDeviceInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "MdSIMInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("Resource", "*"));
        query.addSelectColumn(Column.getColumn("MdDeviceInfo", "*"));
        query.addSelectColumn(Column.getColumn("MdSIMInfo", "*"));
        query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), deviceId, QueryConstants.EQUAL));
        PhoneNumberModel model = new PhoneNumberModel();
        model.setResourceID(deviceId);
        model.setInventoryDetails(DataAccess.get(query));
        // Each scanned SIM is a raw HashMap carrying the new IMEI and phone number.
        HashMap sim = new HashMap();
        sim.put("IMEI", imei);
        sim.put("PHONE_NUMBER", phoneNumber);
        ArrayList<HashMap> sims = new ArrayList<>();
        sims.add(sim);
        model.setSimInfoList(sims);
        return model;
    }

    private static List<Object> queued(Long resourceId) throws Exception {
        List<Object> commands = new ArrayList<>();
        Iterator<Row> rows = DataAccess.get("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)).getRows("MdCommandsToDevice");
        while (rows.hasNext()) {
            // Looks each command up by id and keeps its UUID, giving entries like
            // InstallProfile;Collection=<id>.
            commands.add(DataAccess.get("MdCommands", rows.next().get("COMMAND_ID")).getFirstValue("MdCommands", "COMMAND_UUID"));
        }
        return commands;
    }

    @Test
    void aChangedPhoneNumberReinstallsOnlyTheProfilesUsingIt() throws Exception {
        Long deviceId = (Long) add("Resource", "NAME", "phone", "RESOURCE_TYPE", 120, "CUSTOMER_ID", 5501L).get("RESOURCE_ID");
        // The stored IMEI has no space while the scanned one does. The first scan still queues
        // nothing, so a difference in IMEI spacing alone does not trigger a reinstall.
        add("MdDeviceInfo", "RESOURCE_ID", deviceId, "IMEI", "35000");
        add("MdSIMInfo", "RESOURCE_ID", deviceId, "IMEI", "35000", "PHONE_NUMBER", "+1 555 0100");
        Long usesNumber = profile(deviceId, "{\"PhoneNumber\":\"%phone_number_primary%\"}");
        // A second profile without the variable, which must stay untouched.
        profile(deviceId, "{\"Wifi\":\"office\"}");

        InventoryChangeHandler.getInstance(InventoryChangeHandler.DYNAMIC_VAR_PHONENUMBER).proccessOperactions(scan(deviceId, "35 000", "+1 555 0100"));
        // The phone number matches the stored one, so no command is queued.
        assertEquals(List.of(), queued(deviceId));

        InventoryChangeHandler.getInstance(InventoryChangeHandler.DYNAMIC_VAR_PHONENUMBER).proccessOperactions(scan(deviceId, "35 000", "+1 555 0199"));
        // Only the collection whose payload holds the placeholder is reinstalled, and the Wi-Fi
        // profile is not.
        assertEquals(List.of("InstallProfile;Collection=" + usesNumber), queued(deviceId));
    }
}
