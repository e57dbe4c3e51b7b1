/*
 * Lazily created singleton that holds a list of licence listeners without duplicates. The
 * copy-on-write list lets listeners be added or removed while another thread iterates it.
 */
package com.me.devicemanagement.framework.server.license;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the registered licence listeners.
 */
public class LicenseListenerHandler {
    private static LicenseListenerHandler licenseListenerHandler = null;
    private final List<LicenseListener> licenseListeners = new CopyOnWriteArrayList<LicenseListener>();

    public static synchronized LicenseListenerHandler getInstance() {
        if (licenseListenerHandler == null) {
            licenseListenerHandler = new LicenseListenerHandler();
        }
        return licenseListenerHandler;
    }

    public void addLicenseListener(LicenseListener listener) {
        // Duplicates are detected with equals, so registering the same listener twice keeps one
        // entry.
        if (!licenseListeners.contains(listener)) {
            licenseListeners.add(listener);
        }
    }

    public void removeLicenseListener(LicenseListener listener) {
        licenseListeners.remove(listener);
    }
}
