/*
 * Creates one METrackerImpl on first use and hands that same instance to every later caller.
 */
package com.me.dc.server.metracker.factory;

import com.me.dc.server.metracker.METrackerImpl;

/**
 * Hands out the tracking implementation of this server.
 */
public class METrackerFactoryProvider {

    /**
     * Stays null until getMETrackerImpl first runs.
     */
    private static METrackerInterface meTrackerImpl = null;

    public static METrackerInterface getMETrackerImpl() {
        if (meTrackerImpl == null) {
            meTrackerImpl = new METrackerImpl();
        }
        return meTrackerImpl;
    }
}
