package com.me.smp.applicationcontrol.core.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The application control add-on's requests from managed computers. The add-on's request store
 * is not part of this server, so there are no requests to remove.
 */
public class AppCtrlReqDBUtil {
    private static Logger logger = Logger.getLogger("SecurityAddonLogger");
    private static AppCtrlReqDBUtil appCtrlReqDBUtil = null;

    public static synchronized AppCtrlReqDBUtil getInstance() {
        if (appCtrlReqDBUtil == null) {
            appCtrlReqDBUtil = new AppCtrlReqDBUtil();
        }
        return appCtrlReqDBUtil;
    }

    /** The requests of computers the security add-on no longer manages go. */
    public void deleteSecurityUnmanagedResourceRequests() {
        logger.log(Level.FINE, "No application control requests are kept here");
    }
}
