/*
 * Maps the patch/systems REST paths onto PatchSystemsService, one method per path. Each endpoint
 * pulls the caller's login id, customer id or user name out of the request context through
 * PatchRequestUtils, adds its own query, path or body values, and returns the service's result as
 * the response body. The three endpoints that pass a customer id are the ones marked
 * @CustomerSegmented. Only the Linux check builds its own response; every other method returns the
 * service result unchanged.
 */
package com.me.dc.patch.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.v1.model.systems.SystemsSummary;
import com.me.dc.patch.api.v1.service.PatchRequestUtils;
import com.me.dc.patch.api.v1.service.PatchSystemsService;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

/**
 * Patch systems tab, registered by PatchJerseyControllers: scan start, stop and status, a
 * computer's summary, the tab counts and the technician summary refresh. Each endpoint takes the
 * caller from the request and hands off to PatchSystemsService.
 */
@Path("patch/systems")
public class PatchSystemsController {

    /**
     * Both helpers are built with the controller and shared by its endpoints; each request's data
     * reaches them only as call arguments.
     */
    PatchSystemsService patchSystemsService = new PatchSystemsService();

    PatchRequestUtils patchRequestUtils = new PatchRequestUtils();

    @GET
    @Path("scanCompatibility")
    @Produces({"application/scanCompatibility.v1+json"})
    public HashMap getBuildScanCompatibility() throws DCAPIException {
        // Reads nothing from the request; the service is called with no arguments.
        return patchSystemsService.getBuildScanCompatibility();
    }

    @GET
    @Path("scanStatus")
    @Produces({"application/scanStatus.v1+json"})
    public HashMap getScanStatus(@QueryParam("resourceID") String resourceID, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // resourceID stays a String and is null when the query parameter is absent; the service
        // gets the login id first, then the resource id.
        return patchSystemsService.getScanStatus(patchRequestUtils.getLoginIdFromReq(requestContext), resourceID);
    }

    @POST
    @CustomerSegmented
    @Path("scan")
    @Consumes({"application/json"})
    @Produces({"application/scanSystems.v1+json"})
    public HashMap scanSystems(Map selectedDevices, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // The JSON body arrives as a raw Map of selected devices; the service takes login id,
        // customer id, that map and user name in that order.
        return patchSystemsService.scanSystems(patchRequestUtils.getLoginIdFromReq(requestContext),
                patchRequestUtils.getCustomerIdFromReq(requestContext), selectedDevices, patchRequestUtils.getUserName(requestContext));
    }

    @POST
    @Path("stopScan")
    @Produces({"application/stopScan.v1+json"})
    public HashMap stopPatchScan(@QueryParam("resourceID") String resourceID, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // Argument order differs from getScanStatus: the resource id comes first here, then login
        // id and user name.
        return patchSystemsService.stopPatchScan(resourceID, patchRequestUtils.getLoginIdFromReq(requestContext), patchRequestUtils.getUserName(requestContext));
    }

    @GET
    @Path("{resourceID}/summary")
    @Produces({"application/systemSummary.v1+json"})
    public HashMap getSystemSummary(@PathParam("resourceID") Long resourceID, @QueryParam("taskID") Long taskID, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // A path segment that is not a number fails conversion to Long before this method runs;
        // taskID is null when omitted.
        return patchSystemsService.getSystemSummary(resourceID, taskID, patchRequestUtils.getLoginIdFromReq(requestContext));
    }

    @GET
    @CustomerSegmented
    @Path("summary")
    @Produces({"application/systemsSummary.v1+json"})
    public SystemsSummary systemTabCounts(@Context ContainerRequestContext requestContext) throws DCAPIException {
        // Returns a SystemsSummary object rather than a map; its four counts become the fields of
        // the JSON body.
        return patchSystemsService.systemTabCounts(patchRequestUtils.getLoginIdFromReq(requestContext), patchRequestUtils.getCustomerIdFromReq(requestContext));
    }

    @POST
    @CustomerSegmented
    @Path("techSummary")
    @Produces({"application/techSummary.v1+json"})
    public HashMap generateTechSummary(@Context ContainerRequestContext requestContext) throws DCAPIException {
        // Customer id comes first here, ahead of the login id, unlike in scanSystems.
        return patchSystemsService.generateTechSummary(patchRequestUtils.getCustomerIdFromReq(requestContext),
                patchRequestUtils.getLoginIdFromReq(requestContext), patchRequestUtils.getUserName(requestContext));
    }

    @GET
    @Path("linuxPlatformCheck")
    @Produces({"application/linuxPlatformCheck.v1+json"})
    public HashMap isLinuxPlatFormComputers(@QueryParam("resourceIDs") String resourceIDs) {
        // Wraps the service's answer under the single key status, so the body looks like
        // {"status": ...}; this endpoint reads no caller details and declares no DCAPIException.
        HashMap result = new HashMap();
        result.put("status", patchSystemsService.isLinuxPlatFormComputers(resourceIDs));
        return result;
    }
}
