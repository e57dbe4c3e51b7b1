package com.me.idps.core.util;

/**
 * Helpers of the directory module.
 */
public class IdpsUtil {

    public static boolean isStringEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
