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

    /**
     * The top-level dictionary of the property list text: its values as text (data as Base64,
     * true/false, numbers), dictionaries and arrays as Java objects.
     */
    public java.util.HashMap getHashFromPlist(String plist) throws Exception {
        com.dd.plist.NSDictionary dictionary = (com.dd.plist.NSDictionary) com.dd.plist.PropertyListParser.parse(plist.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        java.util.HashMap hash = new java.util.HashMap();
        for (String key : dictionary.allKeys()) {
            com.dd.plist.NSObject value = dictionary.objectForKey(key);
            hash.put(key, value instanceof com.dd.plist.NSData ? ((com.dd.plist.NSData) value).getBase64EncodedData()
                    : value instanceof com.dd.plist.NSNumber || value instanceof com.dd.plist.NSString ? value.toString() : value.toJavaObject());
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
