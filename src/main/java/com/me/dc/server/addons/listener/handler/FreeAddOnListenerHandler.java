/*
 * Keeps one process-wide list of listeners for changes to the computers that the free edition
 * covers. Listeners are added at most once each and removed on request.
 */
package com.me.dc.server.addons.listener.handler;

import com.me.dc.server.addons.listener.FreeAddOnsComputerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners of the computers that the free edition of the add-ons covers.
 */
public class FreeAddOnListenerHandler {
    private static FreeAddOnListenerHandler freeAddOnListenerHandler = null;
    /**
     * CopyOnWriteArrayList lets callers iterate the list while listeners are being added or
     * removed.
     */
    private final List<FreeAddOnsComputerListener> freeAddOnListeners = new CopyOnWriteArrayList<FreeAddOnsComputerListener>();

    public static synchronized FreeAddOnListenerHandler getInstance() {
        if (freeAddOnListenerHandler == null) {
            freeAddOnListenerHandler = new FreeAddOnListenerHandler();
        }
        return freeAddOnListenerHandler;
    }

    public void addFreeAddOnListener(FreeAddOnsComputerListener listener) {
        // A listener already in the list by equals is not added again, so registering it twice
        // keeps one entry.
        if (!freeAddOnListeners.contains(listener)) {
            freeAddOnListeners.add(listener);
        }
    }

    public void removeFreeAddOnListener(FreeAddOnsComputerListener listener) {
        freeAddOnListeners.remove(listener);
    }
}
