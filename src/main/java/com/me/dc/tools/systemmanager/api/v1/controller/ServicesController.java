/*
 * Exposes a single PUT endpoint that takes a client-supplied map of service-status parameters for
 * one resource. It adds the authenticated user's name and the path's resource ID to that same map,
 * then returns whatever map ServicesService produces from it.
 */
package com.me.dc.tools.systemmanager.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.annotations.ValidResource;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.tools.common.api.annotations.NotRAPProfessionalEdition;
import com.me.dc.tools.systemmanager.api.v1.service.ServicesService;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

@Path("tools/systemManager")
@NotRAPProfessionalEdition
public class ServicesController {

    /**
     * Built directly when the controller is constructed instead of being injected.
     */
    ServicesService servicesService = new ServicesService();

    @PUT
    @ValidResource
    @CustomerSegmented
    @Path("{resourceID}/services/status")
    @Consumes({"application/servicesStatus.v1+json"})
    @Produces({"application/servicesStatusInfo.v1+json"})
    public Map updateServicesStatus(@PathParam("resourceID") String resourceID, Map serParamsMap, @Context ContainerRequestContext requestContext ) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String userName = dcUser.getName();
        // The request body map is changed in place, so any "userName" or "resourceID" keys the
        // client sent are overwritten by the authenticated name and the path value.
        serParamsMap.put("userName", userName);
        serParamsMap.put("resourceID", resourceID);
        return servicesService.updateServicesStatus(serParamsMap);
    }


}
