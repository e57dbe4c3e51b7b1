/*
 * Serves the user account policy under the path userAccountPolicy. GET returns the current policy
 * and POST saves a submitted one, and both delegate to the service that
 * UserAccountPolicyFactoryProvider supplies on each request.
 */
package com.me.ems.framework.uac.api.v1.controller;

import com.me.ems.framework.common.api.annotations.RestrictMatched;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.framework.uac.api.v1.model.UserAccountPolicy;
import com.me.ems.framework.uac.factory.UserAccountPolicyFactoryProvider;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Serves reading and saving of the user account policy through the service that
 * UserAccountPolicyFactoryProvider picks for the server's role.
 */
@Path("userAccountPolicy")
public class UserAccountPolicyController {

    @GET
    @Produces("application/userAccountPolicyResponse.v1+json")
    public UserAccountPolicy getUserAccountPolicyDetails() throws APIException {
        // The body is the policy's map, through its @JsonValue, sent in the v1 policy media type.
        return UserAccountPolicyFactoryProvider.getUserAccountPolicyServiceObject().getUserAccountPolicyDetails();
    }

    @POST
    @Consumes("application/saveUserAccountPolicy.v1+json")
    @RestrictMatched("Probe")
    public Response saveUserAccountPolicyDetails(final UserAccountPolicy userAccountPolicy,
            @Context ContainerRequestContext requestContext,
            @Context HttpServletRequest httpServletRequest) throws APIException {
        // The principal is cast to User, so the security context must hold this framework's User
        // or the cast throws. The service receives the user together with the raw servlet request.
        User user = (User) requestContext.getSecurityContext().getUserPrincipal();
        return UserAccountPolicyFactoryProvider.getUserAccountPolicyServiceObject()
                .saveUserAccountPolicyDetails(userAccountPolicy, user, httpServletRequest);
    }
}
