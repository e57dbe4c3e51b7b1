/*
 * Tests how profile configuration DataObjects become a single Android Management Policy.
 * createPayload maps each configuration's row to policy fields and records each field it sets in
 * the update mask. A removal flag resets fields to their unspecified values. updatePolicy copies a
 * payload onto stored policies keyed by full policy name. The config helper builds a ConfigData
 * row and one row of the configuration's table that share an id.
 */
package com.me.mdm.googlemgmt.transform.android;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.google.api.services.androidmanagement.v1.model.Policy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

class AndroidDO2PolicyHandlerTest {

    /** A profile configuration as its DataObject: the ConfigData row and the row of the configuration's table. */
    private static DataObject config(int configId, String table, Object... columnsAndValues) throws Exception {
        // configId fills CONFIG_DATA_ID, CONFIG_ID and the table row's CONFIG_DATA_ITEM_ID, so
        // config(185, ...) yields 185 in all three and the two rows link up.
        DataObject configDO = new WritableDataObject();
        Row configData = new Row("ConfigData");
        configData.set("CONFIG_DATA_ID", (long) configId);
        configData.set("CONFIG_ID", configId);
        configDO.addRow(configData);
        Row row = new Row(table);
        row.set("CONFIG_DATA_ITEM_ID", (long) configId);
        // Reads name/value pairs; an odd count throws ArrayIndexOutOfBoundsException, and a
        // non-String name throws ClassCastException.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        configDO.addRow(row);
        return configDO;
    }

    @Test
    void aProfilesConfigurationsBecomeTheFieldsOfOnePolicyPassingOverAnUnknownOne() throws Exception {
        DataObject passcode = config(185, "AndroidPasscodePolicy", "PASSWORD_QUALITY", "NUMERIC_COMPLEX", "MIN_PASSWORD_LENGTH", 6, "MAX_FAILED_ATTEMPTS", 10);
        DataObject wifi = config(556, "AndroidWifiPolicy", "SSID", "Office", "SECURITY_TYPE", "WPA-PSK", "PASSPHRASE", "secret-phrase");
        DataObject restrictions = config(186, "AndroidRestrictionsPolicy", "CAMERA_DISABLED", true, "SCREEN_CAPTURE_DISABLED", false, "BLUETOOTH_DISABLED", true);
        // Uses config id 999 with no column values; the VPN configuration placed after it must
        // still be applied.
        DataObject unknown = config(999, "AndroidVPNPolicy");
        DataObject vpn = config(564, "AndroidVPNPolicy", "VPN_PACKAGE", "com.example.vpn", "LOCKDOWN_ENABLED", true);
        // A TreeSet keeps the mask sorted, so it compares as one fixed string.
        Set<String> updateMask = new TreeSet<>();

        Policy policy = new AndroidDO2PolicyHandler().createPayload(List.of(passcode, wifi, restrictions, unknown, vpn), false, updateMask, new Properties());

        assertEquals("NUMERIC_COMPLEX 6 10", policy.getPasswordRequirements().getPasswordQuality() + " " + policy.getPasswordRequirements().getPasswordMinimumLength()
                + " " + policy.getPasswordRequirements().getMaximumFailedPasswordsForWipe());
        Map<String, Object> network = (Map<String, Object>) ((List) policy.getOpenNetworkConfiguration().get("NetworkConfigurations")).get(0);
        assertEquals("Office WPA-PSK", ((Map) network.get("WiFi")).get("SSID") + " " + ((Map) network.get("WiFi")).get("Security"));
        assertEquals("true false true", policy.getCameraDisabled() + " " + policy.getScreenCaptureDisabled() + " " + policy.getBluetoothDisabled());
        assertEquals("com.example.vpn", policy.getAlwaysOnVpnPackage().getPackageName(), "the configurations after an unknown one are kept");
        // Set even though no configuration names it, and left out of the update mask.
        assertEquals("CROSS_PROFILE_COPY_PASTE_UNSPECIFIED", policy.getCrossProfilePolicies().getCrossProfileCopyPaste());
        // Six names: passwordRequirements from passcode, openNetworkConfiguration from Wi-Fi,
        // three fields from restrictions and alwaysOnVpnPackage from VPN; the unknown
        // configuration adds none.
        assertEquals("[alwaysOnVpnPackage, bluetoothDisabled, cameraDisabled, openNetworkConfiguration, passwordRequirements, screenCaptureDisabled]", updateMask.toString());

        // With the removal flag set to true, the same passcode configuration resets the quality to
        // PASSWORD_QUALITY_UNSPECIFIED.
        Policy removed = new AndroidDO2PolicyHandler().createPayload(List.of(passcode), true, new TreeSet<>(), new Properties());
        assertEquals("PASSWORD_QUALITY_UNSPECIFIED", removed.getPasswordRequirements().getPasswordQuality());

        // A mutable HashMap copy, not the unmodifiable Map.of result, keyed by the full policy
        // name.
        Map<String, Policy> stored = new HashMap<>(Map.of("enterprises/LC01/policies/AMDPC_1", new Policy().setCameraDisabled(false)));
        new AndroidDO2PolicyHandler().updatePolicy(stored, policy, new Properties());
        // The payload's true overwrites the stored false.
        assertEquals(true, stored.get("enterprises/LC01/policies/AMDPC_1").getCameraDisabled());
        // The VPN configuration alone also yields the package, so the result does not depend on
        // configurations processed before it.
        assertEquals("com.example.vpn", new AndroidDO2PolicyHandler().createPayload(List.of(vpn), false, new TreeSet<>(), new Properties()).getAlwaysOnVpnPackage().getPackageName());
    }
}
