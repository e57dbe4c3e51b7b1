/*
 * Exposes two event viewer endpoints on a resource: one returns event messages read from a file
 * and the other deletes event logs. Both add the caller's name to the request body map under
 * userName, parse the customer ID from the X-Customer request property, and pass the map, that ID
 * and the path resourceID to EventviewerService.
 */
package com.me.dc.tools.systemmanager.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.annotations.ValidResource;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.tools.common.api.annotations.NotRAPProfessionalEdition;
import com.me.dc.tools.systemmanager.api.v1.service.EventviewerService;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("tools/systemManager")
@NotRAPProfessionalEdition
public class EventviewerController {
    /**
     * Each controller instance creates its own service when it is constructed.
     */
    EventviewerService eventviewerService = new EventviewerService();

    @PUT
    @CustomerSegmented
    @ValidResource
    @Path("{resourceID}/eventViewer/eventLogs")
    @Consumes("application/eventMessageInfo.v1+json")
    @Produces("application/eventMessage.v1+json")
    public Map readEventMessageFromFile(@PathParam("resourceID") String resourceID, Map evParams, @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        // A missing or "all" value is not turned into null here; Long.parseLong throws
        // NumberFormatException on it, so the property must hold a numeric ID.
        Long custID = Long.parseLong((String) requestContext.getProperty("X-Customer"));
        // This is written after the body is deserialized, so any userName sent by the client is
        // replaced with the authenticated name.
        evParams.put("userName", dcUser.getName());
        return eventviewerService.readEventMessageFromFile(evParams, custID, resourceID);
    }

//This end point is used to delete event logs
    @DELETE
    @CustomerSegmented
    @ValidResource
    @Path("{resourceID}/eventViewer/eventLogs")
    @Consumes("application/eventLogInfo.v1+json")
    public Response deleteEventLog(@PathParam("resourceID") String resourceID, Map evParams, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // The body map carries the delete parameters; the same numeric X-Customer rule and
        // userName override apply as in the read endpoint.
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        Long custID = Long.parseLong((String) requestContext.getProperty("X-Customer"));
        evParams.put("userName", dcUser.getName());
        eventviewerService.deleteEventLog(evParams, custID, resourceID);
        // Returns 204 with no body once the service returns; a failure reaches the caller as a
        // thrown exception, not as a status chosen here.
        return Response.status(Response.Status.NO_CONTENT).build();
    }

}
