package com.adventnet.sym.server.metracker;

import java.util.Properties;

/**
 * A usage tracker of the computer management server.
 */
public interface MEDCCoreTracker {
    Properties getTrackerProperties();
}
