package com.me.devicemanagement.onpremise.server.mesolutions.util;

import com.adventnet.sym.server.mesolutions.util.SolutionUtilAPI;
import com.me.dc.server.factory.DCApiFactoryProvider;

/**
 * The on-premise server's access to its help desk integration (SolutionUtilAPI of the registry).
 */
public class SolutionUtil {

    private SolutionUtil() {
    }

    public static SolutionUtilAPI getInstance() {
        return DCApiFactoryProvider.getSolutionUtilAPI();
    }
}
