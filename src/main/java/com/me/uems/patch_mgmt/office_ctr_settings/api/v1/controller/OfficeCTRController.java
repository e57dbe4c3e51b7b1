/*
 * Serves REST endpoints under patch/settings for the Office Click-to-Run settings and for a
 * per-user prompt. Each endpoint delegates to the one OfficeCTRService instance held by the
 * controller. The settings POST adds a role check of its own and passes the login and customer ids
 * along for event logging. The settings GET turns any failure into an internal-server-error API
 * exception. The prompt endpoints pass the requesting user id so the service can read or close
 * that user's prompt.
 */
package com.me.uems.patch_mgmt.office_ctr_settings.api.v1.controller;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.dc.common.api.annotations.AllRolesMatched;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.v1.service.PatchRequestUtils;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.uems.patch_mgmt.office_ctr_settings.api.v1.service.OfficeCTRService;

import java.util.HashMap;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("patch/settings")
public class OfficeCTRController {

    PatchRequestUtils patchRequestUtils = new PatchRequestUtils();
    OfficeCTRService officeCTRService = new OfficeCTRService();
    /**
     * This one exception instance is built with the controller and thrown for every denied update,
     * so it carries no per-request detail.
     */
    private DCAPIException notAuthorizedAPIException = new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized");
    @POST
    @Path("officeClickToRun")
    @Produces("application/officeClickToRun.v1+json")
    @AllRolesMatched(@RolesAllowed("All_Managed_Computer"))
    public HashMap updateOfficeCTRInfo(HashMap officeCTRMap, @Context ContainerRequestContext requestContext) throws DCAPIException {

        DCUser dcUser = patchRequestUtils.getUser(requestContext);
        // The required role depends on isMSP: true requires Settings_Write, false requires
        // PatchMgmt_Admin. This check runs in addition to the All_Managed_Computer annotation.
        if (!(dcUser.isUserInRole(CustomerInfoUtil.getInstance().isMSP()? "Settings_Write":"PatchMgmt_Admin"))) {
            throw notAuthorizedAPIException;
        }

        Long loginId = patchRequestUtils.getLoginIdFromReq(requestContext);
        Long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
        // The service returns a success map. On invalid input or a save failure it throws a
        // RuntimeException instead.
        return officeCTRService.updateOfficeCTRInfo(officeCTRMap,loginId,customerId);
    }

    @GET
    @Path("officeClickToRun")
    @Produces("application/officeClickToRun.v1+json")
    @Consumes("application/officeClickToRun.v1+json")
    @AllRolesMatched(@RolesAllowed({"All_Managed_Computer","PatchMgmt_Admin"}))
    public HashMap getOfficeCTRInfo(@Context ContainerRequestContext requestContext) throws DCAPIException {
        try {
            return officeCTRService.getOfficeCTRInfo();
        } catch (Exception exp) {
            // The caught exception is dropped, so the client only receives the generic
            // internal-error message key.
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }

    @GET
    @Path("officeCTRPPMPrompt")
    @Produces("application/officeCTRPPMPrompt.v1+json")
    @Consumes("application/officeCTRPPMPrompt.v1+json")
    @AllRolesMatched(@RolesAllowed("All_Managed_Computer"))
    public HashMap<String,String> getOfficeCTRPPMPrompt(@Context ContainerRequestContext requestContext){
        Long userID = patchRequestUtils.getUserIdFromReq(requestContext);
        // Returns a one-entry map whose "officeCTRPPMPrompt" value is "true" or "false" for this
        // user.
        return officeCTRService.getOfficeCTRPMPrompt(userID);
    }

    @POST
    @Path("officeCTRPPMPrompt")
    @Produces("application/officeCTRPPMPrompt.v1+json")
    @AllRolesMatched(@RolesAllowed("All_Managed_Computer"))
    public HashMap<String,String> setOfficeCTRPPMPrompt(@Context ContainerRequestContext requestContext){
        Long userID = patchRequestUtils.getUserIdFromReq(requestContext);
        // Closes the prompt for this user only and returns the util's result map.
        return officeCTRService.setOfficeCTRPPMPrompt(userID);
    }


}
