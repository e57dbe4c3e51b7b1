package com.adventnet.sym.server.mdm.util;

/**
 * Compares dotted version numbers part by part ("17.0" is greater than "16.5.1").
 */
public class VersionChecker {

    /** Whether version is greater than otherVersion; a missing part counts as 0. */
    public boolean isGreater(String version, String otherVersion) {
        String[] parts = version.trim().split("\\.");
        String[] otherParts = otherVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            long part = i < parts.length ? Long.parseLong(parts[i]) : 0L;
            long otherPart = i < otherParts.length ? Long.parseLong(otherParts[i]) : 0L;
            if (part != otherPart) {
                return part > otherPart;
            }
        }
        return false;
    }
}
