package com.adventnet.sym.server.mdm.util;

/**
 * String checks of the MDM server.
 */
public class MDMStringUtils {

    /** Null, empty or only white space. */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
