/*
 * Exercises the SoM dependencies API from SoMApiFactoryProvider. It covers the license usage count
 * and the Mac and Windows modern-management status handlers. Rows are seeded with TestRows.add,
 * and status updates are passed as Properties keyed like agent status data. The results are then
 * read back from DeviceForEnrollment, CompToDeviceMapping and ModernAppStatus.
 */
package com.me.dc.som.core;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.dc.integration.mdm.mdmactions.LicenseAction;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.dc.server.factory.SoMDependenciesApi;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class SoMDependenciesApiImplTest {

    /**
     * Finds the DeviceForEnrollment row by template type and serial number combined with AND. The
     * Mac test uses type 12 and the Windows test uses type 31.
     */
    private static Row deviceForEnrollment(int templateType, String serialNumber) throws Exception {
        return DataAccess.get("DeviceForEnrollment", new Criteria(Column.getColumn("DeviceForEnrollment", "TEMPLATE_TYPE"), templateType, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DeviceForEnrollment", "SERIAL_NUMBER"), serialNumber, QueryConstants.EQUAL))).getRow("DeviceForEnrollment");
    }

    @Test
    void modernManagementUsageCountsTheManagedDevicesOnly() throws Exception {
        // Two devices have MANAGED_STATUS 2 and one has 1. The expected managedCount of 2 means
        // only status 2 is counted.
        add("ManagedDevice", "RESOURCE_ID", 7101L, "MANAGED_STATUS", 2);
        add("ManagedDevice", "RESOURCE_ID", 7102L, "MANAGED_STATUS", 2);
        add("ManagedDevice", "RESOURCE_ID", 7103L, "MANAGED_STATUS", 1);
        SoMDependenciesApi api = SoMApiFactoryProvider.getSoMDependenciesApi();
        assertEquals(2, api.licenseListener(LicenseAction.GET_USAGE_DETAILS).getInt("managedCount"));
    }

    @Test
    void macEnrollmentStatusReachesTheMdmSide() throws Exception {
        Properties status = new Properties();
        status.put("APPLY_TYPE", "EnrollmentSuccess");
        status.put("RESOURCE_ID", "7201");
        status.put("CUSTOMER_ID", "1");
        status.put("ServiceTag", "C02MAC7201");
        status.put("UDID", "UDID-7201");
        // An EnrollmentSuccess for resource 7201 is expected to do four things: create the Mac
        // enrollment row with STATUS 0 and the UDID, map computer 7201 to that UDID in
        // CompToDeviceMapping, and set its ModernAppStatus to 0.
        SoMApiFactoryProvider.getSoMDependenciesApi().agentStsDataProcessorMMHandleStatusUpdate(status);

        Row device = deviceForEnrollment(12, "C02MAC7201");
        assertEquals(0, device.get("STATUS"));
        assertEquals("UDID-7201", device.get("UDID"));
        assertEquals("UDID-7201", DBUtil.getValueFromDB("CompToDeviceMapping", "RESOURCE_ID", 7201L, "UDID"));
        assertEquals(0, DataAccess.get("ModernAppStatus", new Criteria(Column.getColumn("ModernAppStatus", "RESOURCE_ID"), 7201L, QueryConstants.EQUAL)).getRow("ModernAppStatus").get("STATUS"));

        // a later failure of the same computer updates its row
        status.put("APPLY_TYPE", "EnrollmentFailed");
        // The error code arrives as the string "12015" and is expected back as the integer 12015,
        // with STATUS moving from 0 to 9.
        status.put("ERROR_CODE", "12015");
        SoMApiFactoryProvider.getSoMDependenciesApi().agentStsDataProcessorMMHandleStatusUpdate(status);
        device = deviceForEnrollment(12, "C02MAC7201");
        assertEquals(9, device.get("STATUS"));
        assertEquals(12015, device.get("ERROR_CODE"));
        assertEquals(1, DBUtil.getRecordActualCount("DeviceForEnrollment", "DEVICE_FOR_ENROLLMENT_ID",
                new Criteria(Column.getColumn("DeviceForEnrollment", "SERIAL_NUMBER"), "C02MAC7201", QueryConstants.EQUAL)));
    }

    @Test
    void windowsStatusKeepsTheAgentsDeviceClientId() throws Exception {
        Properties status = new Properties();
        status.put("APPLY_TYPE", "WaitingForUserLogon");
        status.put("RESOURCE_ID", "7301");
        status.put("CUSTOMER_ID", "1");
        status.put("ServiceTag", "WIN7301");
        status.put("DeviceClientID", "CLIENT-7301");
        status.put("USER_NAME", "ann");
        status.put("DOMAIN_NETBIOS_NAME", "CORP");
        // The Windows handler maps WaitingForUserLogon to STATUS 302. It stores the agent's
        // DeviceClientID as the UDID and keeps the user name from the properties.
        SoMApiFactoryProvider.getSoMDependenciesApi().agentStsDataProcessorWinMMHandleStatusUpdate(status);

        Row device = deviceForEnrollment(31, "WIN7301");
        assertEquals(302, device.get("STATUS"));
        assertEquals("CLIENT-7301", device.get("UDID"));
        assertEquals("ann", device.get("USER_NAME"));
        // waiting for the user's logon is no outcome of the app yet
        assertNull(DataAccess.get("ModernAppStatus", new Criteria(Column.getColumn("ModernAppStatus", "RESOURCE_ID"), 7301L, QueryConstants.EQUAL)).getRow("ModernAppStatus"));
    }
}
