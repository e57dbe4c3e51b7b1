/*
 * addPolicy reads three Boolean columns of the AndroidRestrictionsPolicy row into cameraDisabled,
 * screenCaptureDisabled and bluetoothDisabled. removePolicy falls back to getDefaultPolicy, which
 * sets all three to false. updatePolicy copies the three into each stored policy. The mask names
 * exactly these fields.
 */
package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.Policy;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The restrictions configuration (186, AndroidRestrictionsPolicy): camera, screen capture and
 * Bluetooth.
 */
public class DO2RestrictionsPolicyHandler implements DO2PolicyHandler {
    private Logger logger = Logger.getLogger("MDMConfigLogger");

    @Override
    public Policy addPolicy(Policy policy, DataObject dataObject, Properties properties) {
        try {
            Row row = dataObject.getRow("AndroidRestrictionsPolicy");
            // A null column gives a null field. A non-Boolean value throws, and the exception is
            // logged with any earlier fields already set.
            policy.setCameraDisabled((Boolean) row.get("CAMERA_DISABLED"));
            policy.setScreenCaptureDisabled((Boolean) row.get("SCREEN_CAPTURE_DISABLED"));
            policy.setBluetoothDisabled((Boolean) row.get("BLUETOOTH_DISABLED"));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "DO2RestrictionsPolicyHandler: Exception while creating restrictions payload", ex);
        }
        return policy;
    }

    @Override
    public Policy removePolicy(Policy policy, DataObject dataObject, Properties properties) {
        return getDefaultPolicy(policy, null, properties);
    }

    @Override
    public List<String> getUpdateMask() {
        // These names must match the three setters used above; a field left out would not be
        // patched.
        return Arrays.asList("cameraDisabled", "screenCaptureDisabled", "bluetoothDisabled");
    }

    @Override
    public Policy getDefaultPolicy(Policy policy, Set<String> updateMask, Properties properties) {
        // False in each field allows the feature again, so removing the profile lifts all three
        // restrictions.
        return policy.setCameraDisabled(false).setScreenCaptureDisabled(false).setBluetoothDisabled(false);
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties properties) {
        for (Policy policy : policyIdToPolicyMap.values()) {
            // All three are copied as they are, nulls included. A newPolicy that neither addPolicy
            // nor getDefaultPolicy touched would null them in every stored policy.
            policy.setCameraDisabled(newPolicy.getCameraDisabled()).setScreenCaptureDisabled(newPolicy.getScreenCaptureDisabled())
                    .setBluetoothDisabled(newPolicy.getBluetoothDisabled());
        }
    }
}
