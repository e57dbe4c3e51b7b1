/*
 * Lazily creates and caches one SecureGatewayServerService, choosing the implementation class by
 * reflection from the server's role, so later calls return the same cached instance.
 */
package com.me.ems.onpremise.security.securegatewayserver.api.v1.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SecureGatewayServerServiceFactoryProvider {
    static Logger logger = Logger.getLogger("SecurityLogger");
    private static SecureGatewayServerService secureGatewayServerService = null;

    public static SecureGatewayServerService getSecureGatewayServerService() {
        try {
            // A class is loaded only while the cache is empty. The probe check runs before the
            // summary check, so a server reporting both roles gets the probe implementation, and
            // any other server gets the default implementation.
            if (secureGatewayServerService == null) {
                if (SyMUtil.isProbeServer()) {
                    secureGatewayServerService = (SecureGatewayServerService) Class.forName("com.me.ems.onpremise.security.securegatewayserver.summaryserver.probe.api.v1.service.PSSecureGatewayServerServiceImpl").newInstance();
                }
                else if (SyMUtil.isSummaryServer()) {
                    secureGatewayServerService = (SecureGatewayServerService) Class.forName("com.me.ems.onpremise.security.securegatewayserver.summaryserver.summary.api.v1.service.SSSecureGatewayServerServiceImpl").newInstance();
                }
                else {
                    secureGatewayServerService = (SecureGatewayServerService) Class.forName("com.me.ems.onpremise.security.securegatewayserver.api.v1.service.SecureGatewayServerServiceImpl").newInstance();
                }
            }
        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            // A failure is only logged, so the cache stays null and this call returns null; the
            // next call tries the lookup again.
            logger.log(Level.SEVERE,"Exception in getting SecureGatewayServerServiceObject", e);
        }

        return secureGatewayServerService;
    }
}
