package com.adventnet.sym.server.mdm;

import java.util.Base64;

/**
 * Reads the property lists Apple devices send.
 */
public class PlistWrapper {

    private static PlistWrapper plistWrapper;

    public static PlistWrapper getInstance() {
        if (plistWrapper == null) {
            plistWrapper = new PlistWrapper();
        }
        return plistWrapper;
    }

    /** A Base64 value (a device's push token) as the hex text the push service takes. */
    public String getDecodedBase64HexValue(String base64Value) {
        if (base64Value == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : Base64.getMimeDecoder().decode(base64Value)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
