/*
 * Supplies a single PasswordPolicyService, creating it on first request by reflection from one of
 * three class names picked by server role and keeping it in a static field. resetObjects discards
 * it so the next request builds a new one.
 */
package com.me.ems.framework.uac.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordPolicyFactoryProvider {

    private PasswordPolicyFactoryProvider() {
    }

    final static Logger LOGGER = Logger.getLogger("UserManagementLogger");

    static final String PASSWORD_POLICY_SERVICE_STANDALONE = "com.me.ems.framework.uac.api.v1.service.PasswordPolicyServiceImpl";
    static final String PASSWORD_POLICY_SERVICE_SUMMARY = "com.me.ems.framework.uac.api.v1.service.summaryserver.summary.SSPasswordPolicyServiceImpl";
    static final String PASSWORD_POLICY_SERVICE_PROBE = "com.me.ems.framework.uac.api.v1.service.summaryserver.probe.PSPasswordPolicyServiceImpl";

    /**
     * Null until the first successful get call, and null again after resetObjects.
     */
    private static PasswordPolicyService passwordPolicyService = null;

    public static void resetObjects(){
        passwordPolicyService = null;
    }

    public static PasswordPolicyService getPasswordPolicyServiceObject() {
        try {
            if (passwordPolicyService == null) {
                LOGGER.log(Level.INFO, "'PasswordPolicyService' Object is null, Hence creating a new Object.");
                // Order matters: the probe check runs first, then summary, and any other server
                // falls back to the standalone class.
                if (SyMUtil.isProbeServer()) {
                    // newInstance needs an accessible no-argument constructor on the named class;
                    // otherwise InstantiationException or IllegalAccessException is caught and
                    // logged below.
                    passwordPolicyService = (PasswordPolicyService) Class.forName(PASSWORD_POLICY_SERVICE_PROBE).newInstance();
                    LOGGER.log(Level.INFO, "'NotificationPolicyService' Object is created with Probe Server Implementation.");
                } else if (SyMUtil.isSummaryServer()) {
                    passwordPolicyService = (PasswordPolicyService) Class.forName(PASSWORD_POLICY_SERVICE_SUMMARY).newInstance();
                    LOGGER.log(Level.INFO, "'NotificationPolicyService' Object is created with Summary Server Implementation.");
                } else {
                    passwordPolicyService = (PasswordPolicyService) Class.forName(PASSWORD_POLICY_SERVICE_STANDALONE).newInstance();
                    LOGGER.log(Level.INFO, "'NotificationPolicyService' Object is created with Standalone DC Implementation.");
                }
            }
        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            LOGGER.log(Level.SEVERE, "Exception in getting NotificationPolicyService Object", e);
        }
        return passwordPolicyService;
    }
}
