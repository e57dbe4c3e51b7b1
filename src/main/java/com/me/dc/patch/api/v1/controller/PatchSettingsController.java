/*
 * Serves REST endpoints under patch/settings for approving, unapproving and declining patches.
 * They also read and update approval settings, list approved patches, and report the decline and
 * technician summary status. Most methods pull what they need from the request through
 * PatchRequestUtils: the user object, the user name, the login id or the customer id. Each then
 * delegates to one PatchSettingsService call. The controller keeps no state of its own beyond its
 * two helper instances.
 */
package com.me.dc.patch.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.v1.service.PatchRequestUtils;
import com.me.dc.patch.api.v1.service.PatchSettingsService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

/**
 * Patch approval settings, registered by PatchJerseyControllers: approving, unapproving and
 * declining patches, the approval settings, the approved patches, and the status of the
 * technician summary and of a decline in progress. Each endpoint takes the caller from the
 * request and hands off to PatchSettingsService (download window and patch database settings are
 * served by DownloadWindowController and PatchDatabaseSettingsController).
 */
@Path("patch/settings")
public class PatchSettingsController {

    private static final Logger LOGGER = Logger.getLogger("PatchManagementLogger");

    PatchSettingsService patchSettingsService = new PatchSettingsService();

    PatchRequestUtils patchRequestUtils = new PatchRequestUtils();

    @POST
    @CustomerSegmented
    @Path("approvePatches")
    @Consumes({"application/json"})
    @Produces({"application/approvePatches.v1+json"})
    public HashMap approvePatches(HashMap patchesMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // Approve and unapprove share one service method, and true here selects approval.
        return patchSettingsService.approvePatches(patchesMap, patchRequestUtils.getUser(requestContext), true, patchRequestUtils.getCustomerIdFromReq(requestContext));
    }

    @POST
    @CustomerSegmented
    @Path("unapprovePatches")
    @Consumes({"application/json"})
    @Produces({"application/unapprovePatches.v1+json"})
    public HashMap unapprovePatches(HashMap patchesMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // false makes the same service call unapprove the patches.
        return patchSettingsService.approvePatches(patchesMap, patchRequestUtils.getUser(requestContext), false, patchRequestUtils.getCustomerIdFromReq(requestContext));
    }

    @POST
    @CustomerSegmented
    @Path("declinePatches")
    @Consumes({"application/json"})
    @Produces({"application/declinePatches.v1+json"})
    public HashMap declinePatches(HashMap patchesMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // The argument order differs from approvePatches, with the customer id before the user.
        return patchSettingsService.declinePatches(patchesMap, patchRequestUtils.getCustomerIdFromReq(requestContext), patchRequestUtils.getUser(requestContext));
    }

    @GET
    @Path("declinePatches/status")
    @Produces({"application/patchDeclineOperation.v1+json"})
    public HashMap getPatchDeclineOperation() {
        // Nothing is taken from the request, so this status is not narrowed by customer or user
        // here.
        return patchSettingsService.getPatchDeclineOperation();
    }

    @GET
    @CustomerSegmented
    @Path("approvalSettings")
    @Produces({"application/approvalSettings.v1+json"})
    public HashMap getApprovalSettings(@Context ContainerRequestContext requestContext) {
        // Settings are read for the customer taken from the request, and no user is needed to read
        // them.
        return patchSettingsService.getApprovalSettings(patchRequestUtils.getCustomerIdFromReq(requestContext));
    }

    @PUT
    @CustomerSegmented
    @Path("approvalSettings")
    @Consumes({"application/json"})
    @Produces({"application/approvalSettings.v1+json"})
    public HashMap updateApprovalSettings(HashMap approvalMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // Updates pass the user name, not the user object, together with the customer and the new
        // settings map.
        return patchSettingsService.updateApprovalSettings(patchRequestUtils.getCustomerIdFromReq(requestContext), patchRequestUtils.getUserName(requestContext), approvalMap);
    }

    @GET
    @CustomerSegmented
    @Path("approvedPatches")
    @Produces({"application/approvedPatches.v1+json"})
    public Map getAllApprovedPatches(@QueryParam("pageNo") Integer pageNo, @QueryParam("limit") Integer limit, @Context ContainerRequestContext requestContext) throws DCAPIException {
        try {
            // pageNo and limit are boxed, are null when absent, and are passed through as given.
            return patchSettingsService.getAllApprovedPatches(patchRequestUtils.getCustomerIdFromReq(requestContext), pageNo, limit);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while fetching the approved patches", ex);
            // Any failure is logged with its cause at SEVERE, and the client gets only the generic
            // internal error code and message key.
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }

    @GET
    @CustomerSegmented
    @Path("techSummaryGeneration")
    @Produces({"application/techSummaryGeneration.v1+json"})
    public HashMap getTechSummaryGeneration(@Context ContainerRequestContext requestContext) {
        // The summary status is looked up by customer and by the caller's login id.
        return patchSettingsService.getTechSummaryGeneration(patchRequestUtils.getCustomerIdFromReq(requestContext), patchRequestUtils.getLoginIdFromReq(requestContext));
    }
}
