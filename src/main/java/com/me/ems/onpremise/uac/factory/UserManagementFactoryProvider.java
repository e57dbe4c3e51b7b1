/*
 * Supplies one shared user management service. It picks a probe, summary or standalone
 * implementation by reflection, based on the server role that SyMUtil reports, and caches it until
 * resetObjects clears it.
 */
package com.me.ems.onpremise.uac.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserManagementFactoryProvider {


    static final Logger LOGGER = Logger.getLogger("UserManagementLogger");
    /**
     * Each implementation is loaded by its fully qualified name through Class.forName, so it needs
     * an accessible no-argument constructor.
     */
    static final String USER_MANAGEMENT_STANDALONE =  "com.me.ems.onpremise.uac.api.v1.service.UserManagementServiceImpl";
    static final String USER_MANAGEMENT_SUMMARY    =  "com.me.ems.onpremise.uac.summaryserver.summary.api.v1.service.SSUserManagementServiceImpl";
    static final String USER_MANAGEMENT_PROBE      =  "com.me.ems.onpremise.uac.summaryserver.probe.api.v1.service.PSUserManagementServiceImpl";

    /**
     * The cache is created lazily; null means the next getter call builds a new instance.
     */
    private static UserManagementService userManagementService = null;

    public static synchronized UserManagementService getUserManagementServiceObject() {
        try {
            if (userManagementService == null) {
                LOGGER.log(Level.INFO,"'userManagementService' Object is null, Hence creating a new Object.");
                // The probe check runs first, so a server reporting both roles gets the probe
                // implementation.
                if (SyMUtil.isProbeServer()) {
                    userManagementService = (UserManagementService) Class.forName(USER_MANAGEMENT_PROBE).newInstance();
                    LOGGER.log(Level.INFO,"'userManagementService' Object is created with Probe Server Implementation.");

                } else if (SyMUtil.isSummaryServer()) {
                    userManagementService = (UserManagementService) Class.forName(USER_MANAGEMENT_SUMMARY).newInstance();
                    LOGGER.log(Level.INFO,"'userManagementService' Object is created with Summary Server Implementation.");
                } else {
                    userManagementService = (UserManagementService) Class.forName(USER_MANAGEMENT_STANDALONE).newInstance();
                    LOGGER.log(Level.INFO,"'userManagementService' Object is created with Standalone DC Implementation.");
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exception ) {
            // On a load or construction failure the field stays null, so this call returns null
            // and the next call tries again.
            LOGGER.log(Level.SEVERE,"Exception in getting userManagementService Object",exception);
        }
        return userManagementService;
    }

    /**
     * Clearing the cache makes the next getter call read the server role again and build a fresh
     * instance.
     */
    public static synchronized void resetObjects() {
        userManagementService=null;
    }
}
