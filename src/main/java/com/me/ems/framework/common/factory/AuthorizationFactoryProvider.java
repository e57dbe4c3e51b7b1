/*
 * Lazily builds and caches the AuthorizationService, loading by reflection the summaryserver
 * implementation on a non-standalone server and the api.filters implementation on a standalone
 * server.
 */
package com.me.ems.framework.common.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthorizationFactoryProvider {
    static Logger logger = Logger.getLogger(AuthorizationFactoryProvider.class.getName());
    private static AuthorizationService authorizationService = null;

    public static AuthorizationService getAuthorizationService() {
        try {
            if(authorizationService == null) {
                // The implementation is chosen only once, and the cached instance is kept even if
                // the server mode changes later.
                if(!SyMUtil.isStandaloneServer()) {
                    authorizationService = (AuthorizationService) Class.forName("com.me.ems.framework.common.summaryserver.service.AuthorizationServiceImpl").newInstance();
                }else {
                    authorizationService = (AuthorizationService) Class.forName("com.me.ems.framework.common.api.filters.AuthorizationServiceImpl").newInstance();
                }
            }
        }catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            // Reflection failures are only logged; the field stays null, so this call returns null
            // and the next call retries.
            logger.log(Level.SEVERE, "Exception in getting AuthorizationService", e);
        }
        return authorizationService;
    }
}
