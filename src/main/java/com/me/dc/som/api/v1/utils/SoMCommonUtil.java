package com.me.dc.som.api.v1.utils;

import com.me.ems.framework.uac.api.v1.model.User;
import javax.ws.rs.core.SecurityContext;

/**
 * Helpers shared by the scope-of-management REST resources.
 */
public class SoMCommonUtil {

    /** Login ID of the user making the request. */
    public static Long getLoginID(SecurityContext securityContext) {
        return ((User) securityContext.getUserPrincipal()).getLoginID();
    }
}
