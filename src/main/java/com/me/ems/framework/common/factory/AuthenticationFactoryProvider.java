/*
 * Lazily creates one shared APIAuthenticationService by loading an implementation class by name
 * through reflection. It uses the summaryserver service class when SyMUtil reports a
 * non-standalone server and the api.filters class otherwise, then caches the instance in a static
 * field for later calls.
 */
package com.me.ems.framework.common.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthenticationFactoryProvider {
	private static Logger logger = Logger.getLogger(AuthenticationFactoryProvider.class.getName());
    private static APIAuthenticationService authProvider = null;

	public static APIAuthenticationService getAuthenticationProvider(){
        try {
            // If loading failed, the field stays null, so this call returns null and the next call
            // tries again.
            if(authProvider == null) {
                if(!SyMUtil.isStandaloneServer()) {
                    authProvider = (APIAuthenticationService) Class.forName("com.me.ems.framework.common.summaryserver.service.APIAuthenticationServiceImpl").newInstance();
                }else {
                    authProvider = (APIAuthenticationService) Class.forName("com.me.ems.framework.common.api.filters.APIAuthenticationServiceImpl").newInstance();
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
           logger.log(Level.SEVERE, "Exception while getting Authentication Provider", e);
        }
        return authProvider;
    }

}
