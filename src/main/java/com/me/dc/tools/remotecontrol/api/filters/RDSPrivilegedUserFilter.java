package com.me.dc.tools.remotecontrol.api.filters;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.tools.remotecontrol.api.annotations.RDSPrivilegedUser;
import com.me.dc.uac.api.v1.model.DCUser;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

/**
 * The filter of {@link RDSPrivilegedUser}: administrators and users with Tool_RDS_Write control the
 * remote desktop (as do users with Tools_Write), users with Tools_Read only view it (request property
 * forceViewOnly); other users are refused.
 */
@Provider
@RDSPrivilegedUser
@Priority(4500)
public class RDSPrivilegedUserFilter implements ContainerRequestFilter {

    @Override
    public void filter(ContainerRequestContext requestContext) {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        if (dcUser != null && (dcUser.isAdminUser() || dcUser.isUserInRole("Tool_RDS_Write") || dcUser.isUserInRole("Tools_Write"))) {
            requestContext.setProperty("forceViewOnly", Boolean.FALSE);
        } else if (dcUser != null && (dcUser.isUserInRole("Tools_Read"))) {
            requestContext.setProperty("forceViewOnly", Boolean.TRUE);
        } else {
            requestContext.abortWith(DCAPIResponse.dcErrorResponse(Response.Status.FORBIDDEN, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]));
        }
    }
}
