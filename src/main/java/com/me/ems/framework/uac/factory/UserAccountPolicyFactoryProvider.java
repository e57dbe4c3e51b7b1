/*
 * Resolves the UserAccountPolicyService implementation for this server type once and hands the
 * same instance to every caller afterwards. getUserAccountPolicyServiceObject checks the cache,
 * then the server role, loads the matching class by name and stores the new object; resetObjects
 * empties the cache.
 */
package com.me.ems.framework.uac.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAccountPolicyFactoryProvider {

    private UserAccountPolicyFactoryProvider() {
    }

    final static Logger LOGGER = Logger.getLogger("UserManagementLogger");

    /**
     * Only the one name chosen at run time is loaded, so the other two classes need not be on the
     * class path of a given server.
     */
    static final String USERACCPOLICY_SERVICE_STANDALONE = "com.me.ems.framework.uac.api.v1.service.UserAccountPolicyServiceImpl";
    static final String USERACCPOLICY_SERVICE_SUMMARY = "com.me.ems.framework.uac.api.v1.service.summaryserver.summary.SSUserAccountPolicyServiceImpl";
    static final String USERACCPOLICY_SERVICE_PROBE = "com.me.ems.framework.uac.api.v1.service.summaryserver.probe.PSUserAccountPolicyServiceImpl";

    private static UserAccountPolicyService userAccountPolicyService = null;

    public static void resetObjects(){
        userAccountPolicyService = null;
    }

    public static UserAccountPolicyService getUserAccountPolicyServiceObject() {
        try {
            if (userAccountPolicyService == null) {
                LOGGER.log(Level.INFO, "'UserAccountPolicyService' Object is null, Hence creating a new Object.");
                // If SyMUtil reports a probe server, the probe class wins even when the summary
                // check would also be true.
                if (SyMUtil.isProbeServer()) {
                    userAccountPolicyService = (UserAccountPolicyService) Class.forName(USERACCPOLICY_SERVICE_PROBE).newInstance();
                    LOGGER.log(Level.INFO, "'UserAccountPolicyService' Object is created with Probe Server Implementation.");
                } else if (SyMUtil.isSummaryServer()) {
                    userAccountPolicyService = (UserAccountPolicyService) Class.forName(USERACCPOLICY_SERVICE_SUMMARY).newInstance();
                    LOGGER.log(Level.INFO, "'UserAccountPolicyService' Object is created with Summary Server Implementation.");
                } else {
                    userAccountPolicyService = (UserAccountPolicyService) Class.forName(USERACCPOLICY_SERVICE_STANDALONE).newInstance();
                    LOGGER.log(Level.INFO, "'UserAccountPolicyService' Object is created with Standalone DC Implementation.");
                }
            }
        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            LOGGER.log(Level.SEVERE, "Exception in getting UserAccountPolicyService Object", e);
        }
        return userAccountPolicyService;
    }
}
