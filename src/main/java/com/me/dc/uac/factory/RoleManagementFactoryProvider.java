/*
 * Returns the role management service implementation that is registered in the API factory under
 * DC_ROLE_MGMT_SERVICE_CLASS.
 */
package com.me.dc.uac.factory;

import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.factory.DCFactoryConstants;
import com.me.dc.uac.api.v1.service.RoleManagementService;

/**
 * Hands out the role management service registered under DC_ROLE_MGMT_SERVICE_CLASS.
 */
public class RoleManagementFactoryProvider {

    /**
     * Casts the registered instance; an instance of another type makes the cast throw.
     */
    public static RoleManagementService getRoleManagementServiceObject() {
        return (RoleManagementService) DCApiFactoryProvider.getImplClassInstance(DCFactoryConstants.DC_ROLE_MGMT_SERVICE_CLASS);
    }
}
