package com.me.mdm.server.enrollment.api.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil;
import com.me.mdm.server.enrollment.api.model.LicenseResolveModel;
import java.util.List;
import org.junit.jupiter.api.Test;

/** No MDM licence is installed: the server runs as an unlicensed evaluation. */
class MDMLicenseServiceTest {

    private static void device(long resourceId, long customerId, int managedStatus) throws Exception {
        DataObject dataObject = new WritableDataObject();
        Row resource = new Row("Resource");
        resource.set("RESOURCE_ID", resourceId);
        resource.set("CUSTOMER_ID", customerId);
        resource.set("RESOURCE_TYPE", 120);
        Row device = new Row("ManagedDevice");
        device.set("RESOURCE_ID", resourceId);
        device.set("UDID", "l" + resourceId);
        device.set("MANAGED_STATUS", managedStatus);
        dataObject.addRow(resource);
        dataObject.addRow(device);
        DataAccess.add(dataObject);
    }

    private static Object status(long resourceId) throws Exception {
        return DataAccess.get("ManagedDevice", resourceId).getFirstValue("ManagedDevice", "MANAGED_STATUS");
    }

    @Test
    void anUnlicensedInstallIsAtItsLimit() {
        assertTrue(MDMEnrollmentUtil.getInstance().isLicenseLimitReached(null));
        assertEquals(true, MDMLicenseService.isSecurityEdition(true), "the evaluation licence counts as trial");
        assertEquals(false, MDMLicenseService.isSecurityEdition(false));
    }

    @Test
    void resolvingTheLicenceKeepsTheChosenDevicesOfTheCustomerManaged() throws Exception {
        device(9101L, 91L, 2);
        device(9102L, 91L, 2);
        device(9103L, 91L, 2);
        device(9104L, 92L, 2);
        device(9105L, 91L, 11);
        LicenseResolveModel model = new LicenseResolveModel();
        model.setCustomerId(91L);
        model.setDeviceIds(List.of(9101L));
        new MDMLicenseService().resolveMDMLicenseCount(model);
        assertEquals(List.of(2, 6, 6, 2, 11), List.of(status(9101L), status(9102L), status(9103L), status(9104L), status(9105L)));
    }
}
