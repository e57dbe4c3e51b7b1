/*
 * Pushes device data from MDM to the modern management API's device listener and decides whether
 * that syncing applies to a resource. Both sync methods build a request JSON and send it with a
 * DeviceAction. They count the call as a success only when the response carries isSuccessfull set
 * to true, and they log either outcome. isDeviceRelatedDataSyncToEcRequired requires both the
 * setup and the given resource to be modern-management capable.
 */
package com.me.mdm.uem.cdm;

import com.adventnet.persistence.DataAccessException;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.uem.ModernDeviceUtil;
import com.me.mdm.uem.actionconstants.DeviceAction;
import com.me.mdm.uem.model.MdmModernMgmtDevice;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MdmModernMgmtDeviceDataSyncer {

    private static final Logger LOGGER = Logger.getLogger("MDMModernMgmtLogger");

    private MdmModernMgmtDeviceDataSyncer() {

    }

    /**
     * Returns false without calling the listener when no device data is found for the resources.
     * Otherwise each device is serialized through asJson into the ModernDeviceDetails array.
     * DataAccessException from the lookup propagates to the caller.
     */
    public static boolean syncCoreDeviceDataWithEc(List<Long> resources) throws DataAccessException {
        Set<MdmModernMgmtDevice> mdmModernMgmtDevices = MdmModernMgmtDeviceDataUtil.getModernMgmtDeviceDataForResources(resources);
        if (!mdmModernMgmtDevices.isEmpty()) {
            JSONArray deviceDetails = new JSONArray(mdmModernMgmtDevices.stream().map(MdmModernMgmtDevice::asJson).collect(Collectors.toList()));
            JSONObject requestJson = new JSONObject();
            requestJson.put("ModernDeviceDetails", deviceDetails);

            JSONObject responseJson = MDMApiFactoryProvider.getMDMModernMgmtAPI().deviceListener(DeviceAction.SYNC_CDM_AND_MODERN_APP_DETAILS, requestJson);
            // A null response, or a missing or false isSuccessfull flag, counts as failure.
            // optBoolean's default of false covers the missing key.
            if (responseJson != null && responseJson.optBoolean("isSuccessfull", false)) {
                LOGGER.log(Level.INFO, "Successfully updated MDM devices to EC: {0}", resources);
                return true;
            }
            LOGGER.log(Level.INFO, "Failed to update MDM unmanaged devices to EC: {0}", resources);
        }
        return false;
    }

    public static boolean syncLastContactTime(long resourceId, long lastContactTime) {
        JSONObject requestJson = new JSONObject();
        requestJson.put("DEVICE_ID", resourceId);
        requestJson.put("LAST_CONTACT_TIME", lastContactTime);

        // This call is always made, with no check on resourceId or lastContactTime.
        JSONObject responseJson = MDMApiFactoryProvider.getMDMModernMgmtAPI().deviceListener(DeviceAction.SYNC_LAST_CONTACT_TIME, requestJson);
        if (responseJson != null && responseJson.optBoolean("isSuccessfull", false)) {
            LOGGER.log(Level.INFO, "Successfully updated Last contact time for device: {0} - {1}", new Object[]{resourceId, lastContactTime});
            return true;
        }
        LOGGER.log(Level.INFO, "Failed to update Last contact time for device: {0} - {1}", new Object[]{resourceId, lastContactTime});
        return false;
    }

    public static boolean isDeviceRelatedDataSyncToEcRequired(long resourceID) throws Exception {
        boolean isModernMgmtCapableSetup = MDMApiFactoryProvider.getMDMUtilAPI().isModernMgmtCapable();
        // Because of the short-circuit, the per-resource check runs only on a capable setup. A
        // setup that is not capable never looks up the resource and logs false for both values.
        boolean isModernMgmtResource = isModernMgmtCapableSetup && ModernDeviceUtil.isModernManagementCapableResource(resourceID);
        LOGGER.log(Level.INFO, "Modern Mgmt Capable: Setup - {0} | Resource - {1}", new Object[]{isModernMgmtCapableSetup, isModernMgmtResource});
        return isModernMgmtCapableSetup && isModernMgmtResource;
    }
}
