package com.me.devicemanagement.onpremise.winaccess;

import java.lang.management.ManagementFactory;

/**
 * Stand-in for the server's Windows Management Instrumentation access (a native Windows
 * component): on this machine the installed memory comes from the Java runtime's view of the
 * operating system.
 */
public class WmiAccessProvider {

    private static WmiAccessProvider wmiAccessProvider = null;

    public static synchronized WmiAccessProvider getInstance() {
        if (wmiAccessProvider == null) {
            wmiAccessProvider = new WmiAccessProvider();
        }
        return wmiAccessProvider;
    }

    /** Installed memory in bytes, as text; null when it cannot be read. */
    public String getRAMDetails() {
        try {
            return String.valueOf(((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize());
        } catch (Exception e) {
            return null;
        }
    }
}
