package com.me.mdm.uem.cdm;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.dc.integration.mdm.mdmactions.ComputerAction;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.uem.model.MdmModernMgmtDevice;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MdmModernMgmtDeviceDataSyncerTest {

    @Test
    void onlyDevicesEnrolledThroughModernManagementAreSynced() throws Exception {
        // the Windows computer 9501 gets its enrollment request; the device 9601 enrolls with it
        JSONObject computer = new JSONObject().put("RESOURCE_ID", 9501L).put("CUSTOMER_ID", 1L).put("NAME", "win-9501").put("otp", "abc");
        assertTrue(DCApiFactoryProvider.getDCModernMgmtAPI().computerListener(ComputerAction.MODERN_MGMT_CAPABLE_RESOURCE_MANAGED,
                new JSONObject().put("9501", computer)).getBoolean("isSuccessfull"));
        Object requestId = DBUtil.getValueFromDB("DeviceForEnrollment", "DC_RESOURCE_ID", 9501L, "ENROLLMENT_REQUEST_ID");
        add("ManagedDevice", "RESOURCE_ID", 9601L, "UDID", "win-udid", "PLATFORM_TYPE", 3, "MANAGED_STATUS", 2);
        add("EnrollmentRequestToDevice", "ENROLLMENT_REQUEST_ID", requestId, "MANAGED_DEVICE_ID", 9601L);
        add("ManagedDevice", "RESOURCE_ID", 9602L, "UDID", "other", "PLATFORM_TYPE", 1, "MANAGED_STATUS", 2);

        // nothing to sync while modern management enrollment is off
        assertFalse(MdmModernMgmtDeviceDataSyncer.isDeviceRelatedDataSyncToEcRequired(9601L));
        add("MDMEnrollmentSettings", "CUSTOMER_ID", 1L, "ENABLE_FOR_WINDOWS", true);
        assertTrue(MdmModernMgmtDeviceDataSyncer.isDeviceRelatedDataSyncToEcRequired(9601L));
        assertFalse(MdmModernMgmtDeviceDataSyncer.isDeviceRelatedDataSyncToEcRequired(9602L));

        Set<MdmModernMgmtDevice> devices = MdmModernMgmtDeviceDataUtil.getModernMgmtDeviceDataForResources(Arrays.asList(9601L, 9602L));
        assertEquals(1, devices.size());
        JSONObject device = devices.iterator().next().asJson();
        assertEquals(9501L, device.getLong("DC_RESOURCE_ID"));
        assertEquals("win-udid", device.getString("UDID"));
    }
}
