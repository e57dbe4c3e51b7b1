/*
 * Exposes registry endpoints: opening the remote registry view, reading and updating mail send
 * status, viewing and removing a key path's values on a resource, and downloading a registry
 * export as a zip. The implementation comes from ToolsFactoryProvider.getRegistryImpl when the
 * controller is created, and each handler passes user, customer and request values to it. For
 * updateMailSendStatus and removeKeyValueData, a true result gives 204 and false gives
 * ToolsCommonUtil.UNPROCESSABLE_ENTITY. The export handler passes the raw servlet request and
 * response to the implementation and returns its Response unchanged.
 */
package com.me.dc.tools.systemmanager.api.v1.controller;

import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.annotations.ValidResource;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.tools.common.api.annotations.NotRAPProfessionalEdition;
import com.me.dc.tools.factory.Registryinterface;
import com.me.dc.tools.factory.ToolsFactoryProvider;
import com.me.dc.uac.api.v1.model.DCUser;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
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
public class RegistryController {
    /**
     * Resolved once per controller instance through the factory, so the provider decides which
     * Registryinterface implementation handles every call.
     */
    Registryinterface registryService = ToolsFactoryProvider.getRegistryImpl();

    @GET
    @CustomerSegmented
    @Path("registry")
    @Produces("application/registryDetails.v1+json")
    public Map showRegistry(@Context ContainerRequestContext requestContext, @Context HttpServletRequest servletRequest) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        // A null or "all" value gives a null customer ID and "12" gives 12; other text makes
        // Long.parseLong throw.
        Long customerID = customerIDStr != null && !customerIDStr.equalsIgnoreCase("all") ? Long.valueOf(Long.parseLong(customerIDStr)) : null;
        boolean isAdmin = dcUser.isAdminUser();
        String userName = dcUser.getName();
        // Only the customer ID and the admin flag of the authenticated user reach the service.
        return registryService.showRemoteRegistry(customerID, isAdmin);

    }

    @GET
    @CustomerSegmented
    @Path("registry/mailStatus")
    @Produces("application/mailStatus.v1+json")
    public Map getMailSendStatus(@QueryParam("sessionID") String sessionID, @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        Long customerID = customerIDStr != null && !customerIDStr.equalsIgnoreCase("all") ? Long.valueOf(Long.parseLong(customerIDStr)) : null;
        Long loginId = dcUser.getLoginID();
        String userName = dcUser.getName();
        // sessionID is null when the query parameter is absent; the customer ID follows the
        // null-or-"all" rule above.
        return registryService.getMailSendStatus(sessionID, customerID, loginId, userName);
    }

    @PUT
    @CustomerSegmented
    @Path("registry/mailStatus")
    @Consumes("application/mailInfo.v1+json")
    public Response updateMailSendStatus(Map paramsMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        Long customerID = customerIDStr != null && !customerIDStr.equalsIgnoreCase("all") ? Long.valueOf(Long.parseLong(customerIDStr)) : null;
        String userName = dcUser.getName();
        // Returns 204 when the service reports success and ToolsCommonUtil.UNPROCESSABLE_ENTITY
        // with no body otherwise.
        if (registryService.updateMailSendStatus(paramsMap, customerID, userName)) {
            return Response.status(Response.Status.NO_CONTENT).build();
        } else {
            return Response.status(ToolsCommonUtil.UNPROCESSABLE_ENTITY).build();
        }
    }

    @GET
    @CustomerSegmented
    @ValidResource
    @Path("{resourceID}/registry/keyPath")
    @Consumes("application/keyPathData.v1+json")
    @Produces("application/keyPathData.v1+json")
    public Map viewKeyValueData(@PathParam("resourceID") String resourceID, @QueryParam("uniqueID") String uniqueID, @QueryParam("sessionID") String sessionID, @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String userName = dcUser.getName();
        // A new map is built here because this GET takes no request body.
        Map regParams = new HashMap();
        regParams.put("userName", userName);
        regParams.put("resourceID", resourceID);
        regParams.put("uniqueID", uniqueID);
        regParams.put("sessionID", sessionID);
        return registryService.viewKeyValueData(regParams);
    }

    @DELETE
    @CustomerSegmented
    @ValidResource
    @Path("{resourceID}/registry/keyPath")
    @Consumes("application/removeKeyValueData.v1+json")
    public Response removeKeyValueData(@PathParam("resourceID") String resourceID, Map regParams, @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String userName = dcUser.getName();
        // These puts overwrite any userName or resourceID keys sent in the request body.
        regParams.put("userName", userName);
        regParams.put("resourceID", resourceID);
        // Returns 204 when the key path values are removed and
        // ToolsCommonUtil.UNPROCESSABLE_ENTITY otherwise.
        if (registryService.removeKeyValueData(regParams)) {
            return Response.status(Response.Status.NO_CONTENT).build();
        } else {
            return Response.status(ToolsCommonUtil.UNPROCESSABLE_ENTITY).build();
        }
    }

    @GET
    @ValidResource
    @CustomerSegmented
    @Path("{resourceID}/registry/exportFile")
    @Produces("application/zip")
    public Response openRegistryExportFile(@PathParam("resourceID") String resourceID, @QueryParam("uniqueID") String uniqueID, @Context ContainerRequestContext requestContext, @Context HttpServletRequest servletRequest, @Context HttpServletResponse servletResponse) throws DCAPIException, FileNotFoundException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        // The full DCUser and the servlet request and response go to the implementation, and its
        // Response is returned unchanged.
        return registryService.openRegistryExportFile(resourceID, uniqueID, dcUser, servletRequest, servletResponse);
    }

}
