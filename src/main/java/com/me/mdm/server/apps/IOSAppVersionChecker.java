package com.me.mdm.server.apps;

/**
 * Compares the versions of iOS apps, dotted numbers compared part by part (1.10 is above 1.9;
 * a missing part counts as 0).
 */
public class IOSAppVersionChecker {

    public boolean isVersionNumberGreaterOrEqual(String version, String otherVersion) {
        String[] parts = version.trim().split("\\.");
        String[] otherParts = otherVersion.trim().split("\\.");
        for (int index = 0; index < Math.max(parts.length, otherParts.length); index++) {
            long part = index < parts.length ? number(parts[index]) : 0L;
            long otherPart = index < otherParts.length ? number(otherParts[index]) : 0L;
            if (part != otherPart) {
                return part > otherPart;
            }
        }
        return true;
    }

    /** The leading digits of a version part (e.g. 3 of "3b1"), 0 when there are none. */
    private long number(String part) {
        String digits = part.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0L : Long.parseLong(digits);
    }
}
