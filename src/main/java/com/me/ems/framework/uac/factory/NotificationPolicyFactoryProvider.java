/*
 * Lazily builds one NotificationPolicyService and caches it in a static field, choosing the
 * implementation by the server's role and loading it by class name through reflection. The first
 * call to getNotificationPolicyServiceObject picks the probe, summary or standalone class, and
 * later calls reuse that object until resetObjects clears it.
 */
package com.me.ems.framework.uac.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NotificationPolicyFactoryProvider {

    private NotificationPolicyFactoryProvider() {
    }

    final static Logger LOGGER = Logger.getLogger("UserManagementLogger");

    /**
     * These names are resolved only at run time by Class.forName, so a wrong name shows up as a
     * logged ClassNotFoundException, not a compile error.
     */
    static final String NOTIFICATION_POLICY_SERVICE_STANDALONE = "com.me.ems.framework.uac.api.v1.service.NotificationPolicyServiceImpl";
    static final String NOTIFICATION_POLICY_SERVICE_SUMMARY = "com.me.ems.framework.uac.api.v1.service.summaryserver.summary.SSNotificationPolicyServiceImpl";
    static final String NOTIFICATION_POLICY_SERVICE_PROBE = "com.me.ems.framework.uac.api.v1.service.summaryserver.probe.PSNotificationPolicyServiceImpl";

    private static NotificationPolicyService notificationPolicyService = null;

    /**
     * Clearing the cache makes the next get call test the server role again and build a fresh
     * instance.
     */
    public static void resetObjects(){
        notificationPolicyService = null;
    }

    public static NotificationPolicyService getNotificationPolicyServiceObject() {
        try {
            if (notificationPolicyService == null) {
                LOGGER.log(Level.INFO, "'NotificationPolicyService' Object is null, Hence creating a new Object.");
                // Probe is tested before summary, so a server reporting both roles gets the probe
                // class.
                if (SyMUtil.isProbeServer()) {
                    notificationPolicyService = (NotificationPolicyService) Class.forName(NOTIFICATION_POLICY_SERVICE_PROBE).newInstance();
                    LOGGER.log(Level.INFO, "'NotificationPolicyService' Object is created with Probe Server Implementation.");
                } else if (SyMUtil.isSummaryServer()) {
                    notificationPolicyService = (NotificationPolicyService) Class.forName(NOTIFICATION_POLICY_SERVICE_SUMMARY).newInstance();
                    LOGGER.log(Level.INFO, "'NotificationPolicyService' Object is created with Summary Server Implementation.");
                } else {
                    notificationPolicyService = (NotificationPolicyService) Class.forName(NOTIFICATION_POLICY_SERVICE_STANDALONE).newInstance();
                    LOGGER.log(Level.INFO, "'NotificationPolicyService' Object is created with Standalone DC Implementation.");
                }
            }
        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            LOGGER.log(Level.SEVERE, "Exception in getting NotificationPolicyService Object", e);
        }
        return notificationPolicyService;
    }
}
