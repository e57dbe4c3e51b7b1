/*
 * Exposes REST endpoints under swDeployment to create, read, modify and delete auto-update
 * policies, pick the default policy and check whether a policy name is taken. Writes that need an
 * actor read the DCUser from the request's security principal and pass it, with the policy data,
 * to AutoUpdatePolicyService. Two reads take other routes: a single policy's details come from the
 * implementation that SWFactoryProvider supplies, and the policy list comes from the
 * AutoUpdatePolicyHandler singleton.
 */
package com.me.dc.softwaredeployment.api.v1.controller;

import com.adventnet.sym.server.swpackage.AutoUpdatePolicyHandler;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.softwaredeployment.api.v1.model.AutoUpdatePolicy;
import com.me.dc.softwaredeployment.api.v1.service.AutoUpdatePolicyService;
import com.me.dc.softwaredeployment.factory.SWFactoryProvider;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

@Path("swDeployment")
public class AutoUpdatePolicyController {
    private AutoUpdatePolicyService policyService = new AutoUpdatePolicyService();

    @GET
    @Path("autoUpdatePolicy/{policyId}")
    @Produces("application/autoUpdatePolicyDetails.v1+json")
    public Map getAutoUpdatePolicyDetails(@PathParam("policyId") Long policyId)
            throws DCAPIException {
        // A policyId that cannot be converted to a Long is rejected by JAX-RS before this method
        // runs.
        return SWFactoryProvider.getAutoUpdatePolicyImpl().getAutoUpdatePolicyDetails(policyId);
    }

    @POST
    @Path("autoUpdatePolicy")
    @Produces("application/addAutoUpdatePolicyResponse.v1+json")
    @Consumes("application/addAutoUpdatePolicy.v1+json")
    public Map addAutoUpdatePolicy(AutoUpdatePolicy autoUpdatePolicy,
            @Context ContainerRequestContext containerRequestContext)
            throws DCAPIException {
        DCUser dcUser = (DCUser) containerRequestContext.getSecurityContext()
                .getUserPrincipal();
        return policyService.addAutoUpdatePolicy(autoUpdatePolicy, dcUser);
    }

    @PUT
    @Path("autoUpdatePolicy/{policyId}")
    @Produces("application/updateAutoUpdatePolicyResponse.v1+json")
    @Consumes("application/updateAutoUpdatePolicy.v1+json")
    public Map modifyAutoUpdatePolicy(@PathParam("policyId") Long policyId,AutoUpdatePolicy autoUpdatePolicy,
            @Context ContainerRequestContext containerRequestContext)
            throws DCAPIException {
        DCUser dcUser = (DCUser) containerRequestContext.getSecurityContext()
                .getUserPrincipal();
        // The ID from the URL overwrites any ID sent in the body, so the service always modifies
        // the policy named by the path. For example, PUT autoUpdatePolicy/7 with a body carrying 9
        // changes policy 7.
        autoUpdatePolicy.setPolicyId(policyId);
        return policyService.modifyAutoUpdatePolicy(autoUpdatePolicy, dcUser);
    }

    @DELETE
    @Path("autoUpdatePolicy/{policyId}")
    @Produces("application/deleteAutoUpdatePolicyResponse.v1+json")
    public Map deleteAutoUpdatePolicy(@PathParam("policyId") Long policyId,
            @Context ContainerRequestContext containerRequestContext)
            throws DCAPIException {
        DCUser dcUser = (DCUser) containerRequestContext.getSecurityContext()
                .getUserPrincipal();
        return policyService.deleteAutoUpdatePolicyDetails(policyId, dcUser);
    }

    @GET
    @Path("autoUpdatePolicies")
    @Produces("application/getAutoUpdatePolicies.v1+json")
    public Map getAutoUpdatePolicies()
            throws DCAPIException {
        return AutoUpdatePolicyHandler.getInstance().getAutoUpdatePolicesList();
    }

    /**
     * JAX-RS matching prefers the literal segment changeDefaultPolicy over the {policyId}
     * template, so this PUT is not treated as a modify of a policy with that ID.
     */
    @PUT
    @Path("autoUpdatePolicy/changeDefaultPolicy")
    @Produces("application/changeDefaultAutoUpdatePolicies.v1+json")
    public Map changeDefaultPolicy(@QueryParam("policyId") Long policyId)
            throws DCAPIException {
        // The ID comes from the query string, not the path, so if the parameter is left out,
        // policyId is null.
        return policyService.changeDefaultAutoUpdatePolicy(policyId);
    }

    @GET
    @Path("autoUpdatePolicy/checkPolicyName")
    @Produces("application/checkAutoUpdatePolicyName.v1+json")
    public Map checkPolicyNameExists(@QueryParam("policyName") String policyName)
            throws DCAPIException {
        // The same literal-over-template rule keeps this GET apart from the details endpoint, and
        // a missing policyName arrives as null.
        return policyService.checkPolicyNameExists(policyName);
    }

}
