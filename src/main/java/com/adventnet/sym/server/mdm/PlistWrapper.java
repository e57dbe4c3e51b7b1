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

    /** The top-level dictionary of the property list text, with its values as Java objects. */
    public java.util.HashMap getHashFromPlist(String plist) throws Exception {
        com.dd.plist.NSDictionary dictionary = (com.dd.plist.NSDictionary) com.dd.plist.PropertyListParser.parse(plist.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        java.util.HashMap hash = new java.util.HashMap();
        for (String key : dictionary.allKeys()) {
            hash.put(key, dictionary.objectForKey(key).toJavaObject());
        }
        return hash;
    }

    /** The dictionary under the key of the property list text's top-level dictionary; null when there is none. */
    public com.dd.plist.NSDictionary getDictForKey(String key, String plist) throws Exception {
        com.dd.plist.NSDictionary dictionary = (com.dd.plist.NSDictionary) com.dd.plist.PropertyListParser.parse(plist.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return (com.dd.plist.NSDictionary) dictionary.objectForKey(key);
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
