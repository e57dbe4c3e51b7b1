/*
 * Serves the user endpoints under "uac": the caller's own DCUser principal, a paged list of users
 * for the customer given in the request's X-Customer property, and a map of feature flags. Each
 * method reads what it needs from the JAX-RS context and hands the work to a service. Only the
 * user list builds its own Response, choosing between an empty reply and a counted body.
 */
package com.me.dc.uac.api.v1.controller;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.dc.uac.api.v1.service.ADUserSyncSettingsService;
import com.me.dc.uac.api.v1.service.DCCoreUserService;
import com.me.ems.framework.featureflags.UMFlags;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("uac")
public class DCUserController {
    @GET
    @Path("userMeta")
    @Produces({"application/userMeta.v1+json"})
    public DCUser getLoggedInUserMeta(@Context SecurityContext securityContext) {
        final DCUser dcUser = (DCUser)securityContext.getUserPrincipal();
        return dcUser;
    }

    @GET
    @Path("allusers")
    @Produces({"application/userDetails.v1+json"})
    public Response getUsers(@Context final SecurityContext securityContext, @Context final HttpServletRequest request, @Context final ContainerRequestContext requestContext, @DefaultValue("0") @QueryParam("page") final Integer pageNumber, @DefaultValue("25") @QueryParam("size") final Integer recordsPerPage) {
        final DCUser dcUser = (DCUser)securityContext.getUserPrincipal();
        // The customer ID comes from a request-context property, not a query parameter, and must
        // be a decimal string; Long.valueOf throws NumberFormatException on anything else,
        // including null.
        final Long customerID = Long.valueOf((String)requestContext.getProperty("X-Customer"));
        final Map usersMap = new DCCoreUserService().getAllUsersForCustomers(request, dcUser.getLoginID(), customerID, pageNumber, recordsPerPage);
        // A null map from the service leaves this 204 No Content reply in place.
        Response successResponse = Response.noContent().build();
        int usersCount = 0;
        if (usersMap != null) {
            // The total is moved out of the map into the X-Total-Count header, so the body holds
            // only the remaining entries.
            usersCount = (Integer) usersMap.get("usersCount");
            usersMap.remove("usersCount");
            successResponse = Response.ok().entity(usersMap).header("X-Total-Count", usersCount).build();
        }
        return successResponse;
    }

    @GET
    @Path("applicableFeatures")
    @Produces({"application/userApplicableFeatures.v1+json"})
    public Map<String, Object> getUserApplicableFeatures() throws DCAPIException {
        final Map responseMap = ADUserSyncSettingsService.INSTANCE.isADUserSyncConfigured();
        // Adds the static-group-scope flag to the map returned by the AD sync check, which is
        // changed in place and so must be mutable.
        responseMap.put("isStaticGroupScopeSupported", UMFlags.isStaticGroupScopeSupported());
        return (Map<String, Object>)responseMap;
    }
}
