/*
 * Exposes one PUT endpoint that adds the path resourceID and a customer ID parsed from X-Customer
 * to the request body map, passes the map to GroupsService.eventTracker, and answers 204 with no
 * body.
 */
package com.me.dc.tools.systemmanager.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.annotations.ValidResource;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.tools.common.api.annotations.NotRAPProfessionalEdition;
import com.me.dc.tools.systemmanager.api.v1.service.GroupsService;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("tools/systemManager")
@NotRAPProfessionalEdition
public class GroupsController {
    /**
     * Each controller instance creates its own service when it is constructed.
     */
    GroupsService groupsService = new GroupsService();

    @PUT
    @CustomerSegmented
    @ValidResource
    @Path("{resourceID}/groups/events")
    @Consumes("application/eventInfo.v1+json")
    public Response eventTracker(@PathParam("resourceID") String resourceID, Map paramsMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        // A missing X-Customer value or "all" leaves the customer ID null.
        String custHeader = (String) requestContext.getProperty("X-Customer");
        // For example, "12" gives 12, while other non-numeric text makes Long.parseLong throw
        // NumberFormatException.
        Long custID = (custHeader == null || custHeader.equalsIgnoreCase("all")) ? null : Long.parseLong(custHeader);
        // This overwrites any resourceID the client put in the body.
        paramsMap.put("resourceID", resourceID);
        // The key is put even when the ID is null, so the service always finds customerId in the
        // map.
        paramsMap.put("customerId", custID);
        groupsService.eventTracker(paramsMap);
        return Response.status(Response.Status.NO_CONTENT).build();
    }

}
