/*
 * Maps share-related HTTP calls on a resource to SharesService. The two GET handlers each build a
 * fresh parameter map from the path, the query and the authenticated user's name, and return the
 * service's map unchanged. The three DELETE handlers pass the resource ID, user name and session
 * ID as separate arguments and turn the service's boolean into a status code.
 */
package com.me.dc.tools.systemmanager.api.v1.controller;

import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.annotations.ValidResource;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.tools.common.api.annotations.NotRAPProfessionalEdition;
import com.me.dc.tools.systemmanager.api.v1.service.SharesService;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("tools/systemManager")
@NotRAPProfessionalEdition
public class SharesController {

	/**
	 * Built with the controller and shared by all five handlers.
	 */
	SharesService sharesService = new SharesService();

	@GET
	@ValidResource
	@CustomerSegmented
	@Path("{resourceID}/shares")
	@Produces({"application/shareDetails.v1+json"})
	public Map getshareDetails(@PathParam("resourceID") String resourceID, @QueryParam("uniqueID") String uniqueID, @QueryParam("sessionID") String sessionID, @Context ContainerRequestContext requestContext) throws DCAPIException {
		Map paramsMap = new HashMap();
		// The principal is cast to DCUser, so a principal of any other type throws
		// ClassCastException before the service is reached.
		DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
		String userName = dcUser.getName();

		// The map key is "sessionId", which differs in case from the query parameter "sessionID".
		// Map keys are case-sensitive, so any reader of this map must use this exact spelling.
		paramsMap.put("sessionId", sessionID);
		paramsMap.put("userName", userName);
		paramsMap.put("resourceID", resourceID);
		// Query parameters that were not supplied arrive as null and are stored as null values,
		// which HashMap permits.
		paramsMap.put("uniqueID", uniqueID);

		return sharesService.getshareDetails(paramsMap);
	}

	@DELETE
	@ValidResource
	@CustomerSegmented
	@Path("{resourceID}/shares")
	public Response removeShare(@PathParam("resourceID") String resourceID, @QueryParam("sessionID") String sessionID, @Context ContainerRequestContext requestContext) throws DCAPIException {
		DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
		String userName = dcUser.getName();
		// True becomes 204 No Content with no body. False becomes the
		// ToolsCommonUtil.UNPROCESSABLE_ENTITY status, also with no body, so the caller gets no
		// detail beyond the code.
		if (sharesService.removeShare(resourceID, userName, sessionID)) {
			return Response.status(Response.Status.NO_CONTENT).build();
		} else {
			return Response.status(ToolsCommonUtil.UNPROCESSABLE_ENTITY).build();
		}

	}

	@DELETE
	@ValidResource
	@CustomerSegmented
	@Path("{resourceID}/shares/session")
	public Response removeSession(@PathParam("resourceID") String resourceID, @QueryParam("sessionID") String sessionID, @Context ContainerRequestContext requestContext) throws DCAPIException {
		DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
		String userName = dcUser.getName();
		// Uses the same success and failure mapping as removeShare, on the session sub-path. An
		// exception thrown by the service propagates instead of turning into the failure status.
		if (sharesService.removeSession(resourceID, userName, sessionID)) {
			return Response.status(Response.Status.NO_CONTENT).build();
		} else {
			return Response.status(ToolsCommonUtil.UNPROCESSABLE_ENTITY).build();
		}
	}

	@DELETE
	@ValidResource
	@CustomerSegmented
	@Path("{resourceID}/shares/files")
	public Response removeOpenFiles(@PathParam("resourceID") String resourceID, @QueryParam("sessionID") String sessionID, @Context ContainerRequestContext requestContext) throws DCAPIException {
		DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
		String userName = dcUser.getName();
		if (sharesService.removeOpenFiles(resourceID, userName, sessionID)) {
			return Response.status(Response.Status.NO_CONTENT).build();
		} else {
			return Response.status(ToolsCommonUtil.UNPROCESSABLE_ENTITY).build();
		}
	}

	@GET
	@ValidResource
	@CustomerSegmented
	@Path("{resourceID}/shares/members")
	@Produces({"application/shareMemberDetails.v1+json"})
	public Map shareMemeberDetails(@PathParam("resourceID") String resourceID, @QueryParam("uniqueID") String uniqueID, @QueryParam("shareName") String shareName, @QueryParam("sessionID") String sessionID, @Context ContainerRequestContext requestContext) throws DCAPIException {
		DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
		String userName = dcUser.getName();
		Map paramsMap = new HashMap();
		paramsMap.put("sessionId", sessionID);
		paramsMap.put("userName", userName);
		paramsMap.put("resourceID", resourceID);
		paramsMap.put("uniqueID", uniqueID);
		// On top of the keys getshareDetails sends, this map adds "shareName" from the query.
		paramsMap.put("shareName", shareName);

		return sharesService.shareMemeberDetails(paramsMap);
	}

}
