/*
 * Exposes file manager endpoints: opening the remote file manager, renaming and deleting a file on
 * a resource, fetching file details and updating METrack data. Each handler puts the caller's name
 * and the path identifiers into a parameter map and passes it to FileManagerService, with a
 * customer ID parsed from X-Customer where the service takes one. Rename and delete carry
 * ValidFile, so the authorization filter first rejects any fileID that has no RemoteFileDetails
 * row. For those two, a true result from the service gives 204 and false gives
 * ToolsCommonUtil.UNPROCESSABLE_ENTITY.
 */
package com.me.dc.tools.systemmanager.api.v1.controller;

import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.annotations.ValidResource;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.tools.common.api.annotations.NotRAPProfessionalEdition;
import com.me.dc.tools.systemmanager.api.annotations.ValidFile;
import com.me.dc.tools.systemmanager.api.v1.service.FileManagerService;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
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
public class FileManagerController {
    /**
     * Each controller instance creates its own service when it is constructed.
     */
    FileManagerService fileManagerService = new FileManagerService();

    @GET
    @CustomerSegmented
    @Path("fileManager")
    @Produces("application/showFileManager.v1+json")
    public Map showFileManager(@Context ContainerRequestContext requestContext, @Context HttpServletRequest servletRequest) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        // A null or "all" value gives a null customer ID, and a number such as "12" gives 12;
        // other text makes Long.parseLong throw.
        Long customerID = customerIDStr != null && !customerIDStr.equalsIgnoreCase("all") ? Long.valueOf(Long.parseLong(customerIDStr)) : null;
        Long loginId = dcUser.getLoginID();
        // isSecure tells the service whether the servlet request came over a secure channel such
        // as HTTPS.
        return fileManagerService.showRemoteFileManager(loginId, customerID, servletRequest.isSecure());
    }

    /**
     * Because of ValidFile, the filter aborts with 401 before this method runs if fileID is
     * unknown or not numeric.
     */
    @PUT
    @ValidResource
    @CustomerSegmented
    @ValidFile
    @Path("{resourceID}/fileManager/{fileID}/rename")
    @Consumes("application/renameFileInfo.v1+json")
    public Response renameFile(@PathParam("resourceID") String resourceID, @PathParam("fileID") String fileID, Map fmParams, @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        Long customerID = customerIDStr != null && !customerIDStr.equalsIgnoreCase("all") ? Long.valueOf(Long.parseLong(customerIDStr)) : null;
        String userName = dcUser.getName();
        // These puts come after the body is deserialized, so they overwrite any userName,
        // resourceID or fileID keys the client sent.
        fmParams.put("userName", userName);
        fmParams.put("resourceID", resourceID);
        fmParams.put("fileID", fileID);
        // Returns 204 when the service reports success and ToolsCommonUtil.UNPROCESSABLE_ENTITY
        // with no body otherwise.
        if (fileManagerService.renameFile(fmParams, customerID)) {
            return Response.status(Response.Status.NO_CONTENT).build();
        } else {
            return Response.status(ToolsCommonUtil.UNPROCESSABLE_ENTITY).build();
        }
    }

    /**
     * ValidFile applies the same stored-file check in the filter as for rename.
     */
    @DELETE
    @ValidResource
    @ValidFile
    @CustomerSegmented
    @Path("{resourceID}/fileManager/{fileID}")
    @Consumes("application/removeFileInfo.v1+json")
    public Response deleteFile(@PathParam("resourceID") String resourceID, @PathParam("fileID") String fileID, @QueryParam("sessionID") String sessionID, @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        Long customerID = customerIDStr != null && !customerIDStr.equalsIgnoreCase("all") ? Long.valueOf(Long.parseLong(customerIDStr)) : null;
        String userName = dcUser.getName();
        // No request body is read; the map is built only from the sessionID query value, the user
        // and the path values.
        Map fmParams = new HashMap();
        // If the sessionID query parameter is absent, JAX-RS injects null and null is stored under
        // sessionId.
        fmParams.put("sessionId", sessionID);
        fmParams.put("userName", userName);
        fmParams.put("resourceID", resourceID);
        fmParams.put("fileID", fileID);
        if (fileManagerService.deleteFile(fmParams, customerID)) {
            return Response.status(Response.Status.NO_CONTENT).build();
        } else {
            return Response.status(ToolsCommonUtil.UNPROCESSABLE_ENTITY).build();
        }
    }

    /**
     * Takes lookup parameters in the request body and returns the service's list; unlike rename
     * and delete, no customer ID is parsed or passed.
     */
    @PUT
    @ValidResource
    @CustomerSegmented
    @Path("{resourceID}/fileManager/fileDetails")
    @Consumes("application/getFileDetailsInfo.v1+json")
    @Produces("application/getFileDetails.v1+json")
    public List getFileDetails(@PathParam("resourceID") String resourceID, Map fmParams, @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String userName = dcUser.getName();
        // Overwrites any userName or resourceID in the body with the authenticated name and the
        // path value.
        fmParams.put("userName", userName);
        fmParams.put("resourceID", resourceID);
        return fileManagerService.getFileDetails(fmParams);
    }

    @PUT
    @ValidResource
    @CustomerSegmented
    @Path("{resourceID}/fileManager/meTrack")
    @Consumes("application/updateMETrack.v1+json")
    public Response updateMETrack(@PathParam("resourceID") String resourceID, Map fmParams, @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String userName = dcUser.getName();
        fmParams.put("userName", userName);
        fmParams.put("resourceID", resourceID);
        fileManagerService.updateMETrack(fmParams);
        // Returns 204 whenever updateMETrack returns without throwing.
        return Response.status(Response.Status.NO_CONTENT).build();
    }

}
