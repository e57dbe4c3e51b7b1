/*
 * Builds, for a list of resource ids, the modern management records that the endpoint-management
 * side keeps. Each id is followed through ModernDeviceUtil's enrollment link, then to its
 * ManagedDevice row, then to the ModernAppStatus row of its computer. Fields from these rows go
 * into a JSON object wrapped in MdmModernMgmtDevice. Ids with no enrollment row or no
 * ManagedDevice row are skipped, and any failure reaches the caller as a DataAccessException.
 */
package com.me.mdm.uem.cdm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.mdm.uem.ModernDeviceUtil;
import com.me.mdm.uem.model.MdmModernMgmtDevice;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The data of devices under modern management that the endpoint management side keeps: each
 * device of the list that enrolled through modern management, with its computer and the status of
 * its modern management app.
 */
public class MdmModernMgmtDeviceDataUtil {

    public static Set<MdmModernMgmtDevice> getModernMgmtDeviceDataForResources(List<Long> resources) throws DataAccessException {
        // A LinkedHashSet keeps the input order, and because MdmModernMgmtDevice equality goes by
        // RESOURCE_ID, an id repeated in the list is kept once, at its first place.
        Set<MdmModernMgmtDevice> devices = new LinkedHashSet<>();
        try {
            for (Long resourceId : resources) {
                Row enrollment = ModernDeviceUtil.getDeviceForEnrollment(resourceId);
                // The ManagedDevice query runs only for enrolled devices; a null enrollment leaves
                // device null, so the check below skips that id.
                Row device = enrollment == null ? null : DataAccess.get("ManagedDevice", new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)).getRow("ManagedDevice");
                if (device == null) {
                    continue;
                }
                JSONObject details = new JSONObject();
                details.put("RESOURCE_ID", resourceId);
                details.put("UDID", device.get("UDID"));
                details.put("PLATFORM_TYPE", device.get("PLATFORM_TYPE"));
                details.put("MANAGED_STATUS", device.get("MANAGED_STATUS"));
                details.put("DC_RESOURCE_ID", enrollment.get("DC_RESOURCE_ID"));
                details.put("SERIAL_NUMBER", enrollment.get("SERIAL_NUMBER"));
                details.put("CUSTOMER_ID", enrollment.get("CUSTOMER_ID"));
                // The app status is matched by the computer's DC_RESOURCE_ID together with the
                // enrollment's TEMPLATE_TYPE as ENROLLMENT_TYPE. With no DC_RESOURCE_ID or no
                // matching row the value is null, and org.json's put then leaves MODERN_APP_STATUS
                // absent.
                Row app = enrollment.get("DC_RESOURCE_ID") == null ? null : DataAccess.get("ModernAppStatus",
                        new Criteria(Column.getColumn("ModernAppStatus", "RESOURCE_ID"), enrollment.get("DC_RESOURCE_ID"), QueryConstants.EQUAL)
                                .and(new Criteria(Column.getColumn("ModernAppStatus", "ENROLLMENT_TYPE"), enrollment.get("TEMPLATE_TYPE"), QueryConstants.EQUAL))).getRow("ModernAppStatus");
                details.put("MODERN_APP_STATUS", app == null ? null : app.get("STATUS"));
                devices.add(new MdmModernMgmtDevice(details));
            }
        } catch (DataAccessException e) {
            throw e;
        } catch (Exception e) {
            throw new DataAccessException(e.getMessage(), e);
        }
        return devices;
    }
}
