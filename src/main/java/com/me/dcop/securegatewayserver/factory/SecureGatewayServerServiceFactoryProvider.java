/*
 * Lazily creates one SecureGatewayServerStatusService, loading the implementation class by name
 * through reflection and building it with its no-argument constructor. The class is chosen by
 * server role: probe, summary, or otherwise on-premise. The instance is kept in a static field, so
 * later calls return the same object. If loading or construction fails, the error is logged and
 * null is returned.
 */
package com.me.dcop.securegatewayserver.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SecureGatewayServerServiceFactoryProvider {
    
    /**
     * Writes to the shared logger named SecurityLogger, not to one named after this class.
     */
    static Logger logger = Logger.getLogger("SecurityLogger");

    /**
     * Cached instance. It stays null after a failed load, so each later call retries the lookup.
     */
    private static SecureGatewayServerStatusService secureGatewayServerStatusService = null;

    public static SecureGatewayServerStatusService getSecureGatewayServerStatusService() {
        try {
            if (secureGatewayServerStatusService == null) {
                // The probe role is tested before the summary role, so the probe implementation
                // wins if both report true.
                if(SyMUtil.isProbeServer()){
                    Class ssService     = Class.forName("com.me.dcop.securegatewayserver.summaryserver.probe.securegatewayserver.api.v1.service.PSSecureGatewayServerStatusServiceImpl");
                    secureGatewayServerStatusService = (SecureGatewayServerStatusService) ssService.newInstance();
                }
                else if(SyMUtil.isSummaryServer()){
                    Class ssService     = Class.forName("com.me.dcop.securegatewayserver.summaryserver.summary.securegatewayserver.api.v1.service.SSSecureGatewayServerStatusServiceImpl");
                    secureGatewayServerStatusService = (SecureGatewayServerStatusService) ssService.newInstance();
                }
                else{
                    Class onPremService     = Class.forName("com.me.dcop.securegatewayserver.api.v1.service.SecureGatewayServerStatusServiceImpl");
                    secureGatewayServerStatusService = (SecureGatewayServerStatusService) onPremService.newInstance();
                }
                
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exp) {
            logger.log(Level.SEVERE, "Exception in getting SecureGatewayServerStatusServiceObject", exp);
        }
        return secureGatewayServerStatusService;
    }
}
