package com.adventnet.sym.server.medc;

import com.me.devicemanagement.framework.server.metracker.METrackParamManager;

/**
 * Usage counts of the remote-control features (run-as users and commands).
 */
public class MEDCTrackerRDSImpl {

    public static void incrementMETrackParamValues(String paramName) {
        METrackParamManager.incrementMETrackParams(paramName);
    }
}
