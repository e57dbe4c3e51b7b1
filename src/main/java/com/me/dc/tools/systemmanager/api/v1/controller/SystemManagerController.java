/*
 * Serves the system manager endpoints: a landing view, reading and saving export settings,
 * starting a remote tool session on a managed computer, per-computer details, banner dismissal and
 * a domain check. Several handlers derive a customer ID from the "X-Customer" request property and
 * use null when that property is absent or "all". Work is delegated to a SystemManagerInterface
 * obtained from ToolsFactoryProvider. Saving settings and initiating a session pass their inputs
 * as a mutable map, while the other handlers pass plain arguments. A boolean save result becomes
 * 204 or the UNPROCESSABLE_ENTITY status.
 */
package com.me.dc.tools.systemmanager.api.v1.controller;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.tools.RAPHomePageUtils;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.annotations.ValidResource;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.tools.common.api.annotations.NotRAPProfessionalEdition;
import com.me.dc.tools.factory.SystemManagerInterface;
import com.me.dc.tools.factory.ToolsFactoryProvider;
import com.me.dc.tools.systemmanager.api.annotations.ValidRegistryExportSettingInput;
import com.me.dc.tools.systemmanager.api.annotations.ValidRole;
import com.me.dc.uac.api.v1.model.DCUser;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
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
public class SystemManagerController {

	/**
	 * Resolved once through ToolsFactoryProvider when the controller is built, and every handler
	 * calls through this interface.
	 */
	SystemManagerInterface sysManagerService = ToolsFactoryProvider.getSystemManagerImpl();

	@GET
	@CustomerSegmented
	@Produces({"application/showSystemManager.v1+json"})
	@Path("")
	public Map showSystemManager(@QueryParam("showExport") String showExport, @Context ContainerRequestContext requestContext, @Context HttpServletRequest servletRequest) throws DCAPIException {
		DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
		String customerIDStr = (String) requestContext.getProperty("X-Customer");
		// Null means no single customer. For example, "12" gives 12L, while "ALL" or a missing
		// property gives null. Any other non-numeric text throws NumberFormatException.
		Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : null;
		String hostName = requestContext.getUriInfo().getRequestUri().getHost();
		boolean isHttpsMode = servletRequest.isSecure();
		// Boolean.valueOf gives true only for a case-insensitive "true"; an absent parameter or
		// any other text gives false.
		return sysManagerService.showSystemManager(dcUser, customerID, Boolean.valueOf(showExport), isHttpsMode);

	}

	@GET
	@CustomerSegmented
	@Path("exportSettings")
	@Produces({"application/exportSettings.v1+json"})
	public Map showExportDetails(@Context ContainerRequestContext requestContext) throws DCAPIException {
		DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
		String customerIDStr = (String) requestContext.getProperty("X-Customer");
		Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : null;
		return sysManagerService.showExportDetails(dcUser.isAdminUser(), customerID);
	}

	@PUT
	@CustomerSegmented
	@ValidRegistryExportSettingInput
	@Path("exportSettings")
	@Consumes({"application/exportSettings.v1+json"})
	public Response saveExportSettings(Map smParamsMap, @Context ContainerRequestContext requestContext, @Context HttpServletRequest servletRequest) throws DCAPIException {
		String customerIDStr = (String) requestContext.getProperty("X-Customer");
		Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : null;
		// Replaces any "customerId" the body carries, so this value always comes from the request
		// property.
		smParamsMap.put("customerId", customerID);
		if (sysManagerService.saveExportSettings(smParamsMap, servletRequest)) {
			return Response.status(Response.Status.NO_CONTENT).build();
		} else {
			return Response.status(ToolsCommonUtil.UNPROCESSABLE_ENTITY).build();
		}

	}

	@GET
	@ValidResource
	@CustomerSegmented
	@ValidRole
	@Path("/{resourceID}/initiate")
	@Produces({"application/remoteSessionDetails.v1+json"})
	public Map initiateSystemManager(@QueryParam("initiatedTool") String initiatedTool, @QueryParam("toolId") String toolId,
                                     @QueryParam("isFirstInit") String isFirstInit, @PathParam("resourceID") String resourceID,
                                     @Context ContainerRequestContext requestContext, @Context HttpServletRequest servletRequest) throws DCAPIException, Exception {
		// Rejects with 401 before any other work when the resource is not a managed computer. A
		// non-numeric resourceID makes Long.parseLong throw before the check runs.
		if (!SoMUtil.getInstance().isManagedComputer(Long.parseLong(resourceID))) {
			throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized");
		}

		DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
		String customerIDStr = (String) requestContext.getProperty("X-Customer");
		Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : null;
		String clientIp = servletRequest.getRemoteAddr();
		// For an IP literal this parses the text without a lookup, and it yields an Inet6Address
		// for IPv6 clients so the scope can be inspected.
		InetAddress inetAddress = InetAddress.getByName(clientIp);
		// Drop the IPv6 scope suffix ("%<scopeId>") from the client address
		if (inetAddress instanceof Inet6Address) {
			Inet6Address inet6Address = (Inet6Address) inetAddress;
			int scopeId = inet6Address.getScopeId();
			if (scopeId > 0) {
				// For example, with scope 3, getHostAddress gives "fe80:0:0:0:0:0:0:1%3" and the
				// regex strips the trailing "%3". With scope 0 the address text is kept exactly as
				// received.
				clientIp = inet6Address.getHostAddress().replaceAll("%" + scopeId + "$", "");
			}
		}
		boolean isPowerShell = false;
		// Only toolId "2" sets the PowerShell flag. The toolId itself is not put in the map, only
		// this flag.
		if (toolId.equals("2")) {
			isPowerShell = true;
		}
		boolean isHttpsMode = servletRequest.isSecure();
		// These keys are the whole input the service receives for initiation, including the DCUser
		// object itself and whether the servlet request was secure.
		Map smParamsMap = new HashMap();
		smParamsMap.put("initiatedTool", initiatedTool);
		smParamsMap.put("isFirstInit", isFirstInit);
		smParamsMap.put("isHttpsMode", isHttpsMode);
		smParamsMap.put("clientIp", clientIp);
		smParamsMap.put("resourceID", resourceID);
		smParamsMap.put("customerId", customerID);
		smParamsMap.put("dcUser", dcUser);
		smParamsMap.put("isPowerShell", isPowerShell);
		return sysManagerService.initiateSystemManager(smParamsMap);

	}

	@GET
	@CustomerSegmented
	@ValidResource
	@Path("{resourceID}")
	@Produces({"application/computerDetails.v1+json"})
	public Map getcomputerDetails(@PathParam("resourceID") String resourceID) throws DCAPIException {
		return sysManagerService.getComputerDetails(resourceID);
	}

	@PUT
	@CustomerSegmented
	@Path("closeMessage")
	public Response closeBannnerMsg(@Context ContainerRequestContext requestContext, @QueryParam("msgName") String paramName) throws DCAPIException {
		DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
		Long loginID = dcUser.getLoginID();
		// Client message names are matched case-insensitively and rewritten to setting names; a
		// name that matches none of these is passed through unchanged.
		if (paramName.equalsIgnoreCase("showCmdCompMessage")) {
			paramName = "SHOW_CMD_COMP_MESSAGE";
		}
		if (paramName.equalsIgnoreCase("showMobileAppMessage")) {
			paramName = "SHOW_MOBILE_APP_MESSAGE";
		}
		if (paramName.equalsIgnoreCase("showOverlay")) {
			paramName = "SHOW_OVERLAY";
		}
		if (paramName.equalsIgnoreCase("showOverlayOp")) {
			paramName = "SHOW_OVERLAY_OP";
			// This overlay is recorded against RAPHomePageUtils.DEFAULT_TECH_ID instead of the
			// caller's login ID.
			loginID = RAPHomePageUtils.DEFAULT_TECH_ID;
		}
		sysManagerService.closeBannnerMsg(loginID, paramName);
		// Returns 204 whatever the service does, so only an exception changes the response.
		return Response.status(Response.Status.NO_CONTENT).build();
	}

	@GET
	@CustomerSegmented
	@ValidResource
	@Path("{resourceID}/isDomain")
	public Boolean isDomainComputer(@PathParam("resourceID") String resourceID) throws DCAPIException {
		// Long.valueOf throws NumberFormatException for a non-numeric resourceID before the
		// service is called.
		return sysManagerService.getIsDomainComputer(Long.valueOf(resourceID));
	}

}
