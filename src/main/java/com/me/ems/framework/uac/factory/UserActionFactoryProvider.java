/*
 * Gives callers one shared UserActionService whose class depends on whether this is a probe,
 * summary or standalone server. The object is created by reflection on first demand, cached in a
 * static field, and dropped by resetObjects.
 */
package com.me.ems.framework.uac.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserActionFactoryProvider {

    private UserActionFactoryProvider() {
    }

    final static Logger LOGGER = Logger.getLogger("UserManagementLogger");

    static final String USER_ACTION_SERVICE_STANDALONE = "com.me.ems.framework.uac.api.v1.service.UserActionServiceImpl";
    /**
     * Unlike the standalone name, the summary and probe names sit under the onpremise package, so
     * they load only where that package is present.
     */
    static final String USER_ACTION_SERVICE_SUMMARY = "com.me.ems.onpremise.uac.api.v1.service.summaryserver.summary.SSUserActionServiceImpl";
    static final String USER_ACTION_SERVICE_PROBE = "com.me.ems.onpremise.uac.api.v1.service.summaryserver.probe.PSUserActionServiceImpl";

    private static UserActionService userActionService = null;

    /**
     * Call after the server role changes, or the cached implementation for the old role keeps
     * being returned.
     */
    public static void resetObjects() {
        userActionService = null;
    }

    public static UserActionService getUserActionServiceObject() {
        try {
            if (userActionService == null) {
                LOGGER.log(Level.INFO, "'UserActionService' Object is null, Hence creating a new Object.");
                // The probe check comes first, so it decides whenever both role checks would be
                // true.
                if (SyMUtil.isProbeServer()) {
                    userActionService = (UserActionService) Class.forName(USER_ACTION_SERVICE_PROBE).newInstance();
                    LOGGER.log(Level.INFO, "'UserActionService' Object is created with Probe Server Implementation.");
                } else if (SyMUtil.isSummaryServer()) {
                    userActionService = (UserActionService) Class.forName(USER_ACTION_SERVICE_SUMMARY).newInstance();
                    LOGGER.log(Level.INFO, "'UserActionService' Object is created with Summary Server Implementation.");
                } else {
                    userActionService = (UserActionService) Class.forName(USER_ACTION_SERVICE_STANDALONE).newInstance();
                    LOGGER.log(Level.INFO, "'UserActionService' Object is created with Standalone DC Implementation.");
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            LOGGER.log(Level.SEVERE, "Exception in getting UserActionService Object", e);
        }
        return userActionService;
    }
}
