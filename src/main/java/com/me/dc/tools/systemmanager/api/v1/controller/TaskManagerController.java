/*
 * Handles startup-program actions for a resource through a TaskManagerService built with the
 * controller. The GET builds a new map from the query, the path and the authenticated user's name,
 * then returns the service's map. The PUT adds those same values to the client's body map and
 * replies 204 once the service call returns.
 */
package com.me.dc.tools.systemmanager.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.annotations.ValidResource;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.tools.common.api.annotations.NotRAPProfessionalEdition;
import com.me.dc.tools.systemmanager.api.v1.service.TaskManagerService;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("tools/systemManager")
@NotRAPProfessionalEdition
public class TaskManagerController {

	TaskManagerService taskManagerService = new TaskManagerService();

	@GET
	@ValidResource
	@CustomerSegmented
	@Path("{resourceID}/taskManager/startupActions")
	@Produces({"application/startupActionsInfo.v1+json"})
	public Map getStartupProgActions(@PathParam("resourceID") String resourceID, @QueryParam("uniqueID") String uniqueID, @QueryParam("sessionID") String sessionID, @Context ContainerRequestContext requestContext) throws DCAPIException {
		Map tmParamsMap = new HashMap();
		DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
		String userName = dcUser.getName();
		// The GET stores the session under "sessionId", while the PUT uses "sessionID". Map keys
		// are case-sensitive, so the two maps carry the session under different keys.
		tmParamsMap.put("sessionId", sessionID);
		tmParamsMap.put("userName", userName);
		tmParamsMap.put("resourceID", resourceID);
		tmParamsMap.put("uniqueID", uniqueID);
		return taskManagerService.getStartupProgActions(tmParamsMap);
	}

	@PUT
	@ValidResource
	@CustomerSegmented
	@Path("{resourceID}/taskManager/startupActions")
	@Consumes({"application/startupActions.v1+json"})
	public Response updateStartupProgActions(@PathParam("resourceID") String resourceID, @QueryParam("sessionID") String sessionID, Map tmParamsMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
		DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
		String userName = dcUser.getName();
		// These values are written into the client's body map, replacing any same-named keys it
		// sent. The service's result is not inspected, so only a thrown exception prevents the 204
		// reply.
		tmParamsMap.put("sessionID", sessionID);
		tmParamsMap.put("resourceID", resourceID);
		tmParamsMap.put("userName", userName);
		taskManagerService.updateStartupProgActions(tmParamsMap);
		return Response.status(Response.Status.NO_CONTENT).build();
	}
}
