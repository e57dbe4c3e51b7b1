/*
 * Builds a per-device Android Management policy with every status-reporting category switched on,
 * creates it through the given request processor, then assigns the device to the policy name the
 * processor returns. getStatusReportingSettings supplies the base policy. assignPolicyToDevice
 * names that policy, wraps it in request models, calls createPolicy and then sends a device
 * update. Callers share one instance obtained from getInstance.
 */
package com.me.mdm.server.profiles.googlemgmt;

import com.google.api.services.androidmanagement.v1.model.Device;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.google.api.services.androidmanagement.v1.model.StatusReportingSettings;
import com.me.mdm.googlemgmt.AndroidMgmtRequestProcessor;
import com.me.mdm.googlemgmt.Model.GoogleMgmtDeviceUpdate;
import com.me.mdm.googlemgmt.Model.GoogleMgmtRequestModel;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyCreationCallbackModel;
import com.me.mdm.googlemgmt.Utils.DeviceUtil;
import com.me.mdm.googlemgmt.core.AndroidMgmtRequestFieldsProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GoogleMgmtPolicyManager {

    /**
     * Set on the first getInstance call and reused by every later call.
     */
    private static GoogleMgmtPolicyManager policyManager = null;

    private Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    public static GoogleMgmtPolicyManager getInstance() {
        if (policyManager == null) {
            policyManager = new GoogleMgmtPolicyManager();
        }
        return policyManager;
    }

    /**
     * Each call builds a new Policy, so assignPolicyToDevice can name it without touching any
     * other caller's copy; null comes back only if building the settings throws.
     */
    public Policy getStatusReportingSettings() {
        try {
            StatusReportingSettings statusReportingSettings =
                    new StatusReportingSettings()
                            .setHardwareStatusEnabled(true)
                            .setDisplayInfoEnabled(true)
                            .setMemoryInfoEnabled(true)
                            .setNetworkInfoEnabled(true)
                            .setPowerManagementEventsEnabled(true)
                            .setSystemPropertiesEnabled(true)
                            .setSoftwareInfoEnabled(true)
                            .setDeviceSettingsEnabled(true)
                            .setApplicationReportsEnabled(true);
            Policy policy = new Policy().setStatusReportingSettings(statusReportingSettings);
            return policy;
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception while getting status reporting settings", exp);
        }
        return null;
    }

    public void assignPolicyToDevice(Device device, AndroidMgmtRequestProcessor processor) throws Exception {

        // policy naming convention is AMDPC_ <device UDID> -- androidmanagemntpolicy.

        String udid = DeviceUtil.getInstance().getDeviceID(device.getName());
        // A device whose name resolves to UDID "abc" gets the policy ID "AMDPC_abc", so each
        // device has its own policy.
        String policyID = "AMDPC_" + udid; // policy name
        Policy policy = getStatusReportingSettings().setName(policyID);

        PolicyCreationCallbackModel policyCreationCallbackModel = new PolicyCreationCallbackModel();
        policyCreationCallbackModel.setPolicies(policy);

        GoogleMgmtRequestModel googleMgmtRequestModel = new GoogleMgmtRequestModel();
        googleMgmtRequestModel.setRequestModel(policyCreationCallbackModel);

        PolicyCreationCallbackModel returnedPolicyModel = processor.createPolicy(googleMgmtRequestModel);

        // Only the first policy in the response is read, and its returned name, not the local
        // policyID, is what the device is given.
        String returnedPolicyResourceName = returnedPolicyModel.getPolicies().get(0).getName();
        // use this to modify device policy

        GoogleMgmtDeviceUpdate deviceUpdate[] = {new GoogleMgmtDeviceUpdate()};

        // The update mask picks which device fields this update applies to.
        deviceUpdate[0].setUpdateMask(AndroidMgmtRequestFieldsProvider.getPerDevicePolicyUpdateMask());
        device.setPolicyName(returnedPolicyResourceName);

        deviceUpdate[0].setRequestModel(device);

        // updateDevices takes an array, so this single device is sent as a one-element array.
        processor.updateDevices(deviceUpdate);


    }
}
