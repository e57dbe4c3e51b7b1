/*
 * JAX-RS resource under "patch/settings" that reads and saves patch database settings. GET returns
 * whatever the service loads. PUT first checks that the user holds "PatchMgmt_Admin", or
 * "Settings_Write" on an MSP setup. It then turns the same payload map into two models, saves the
 * platform settings through the service and then the scheduler settings through the factory API.
 * Every PUT writes one security log line with a remark, and a successful PUT on a summary server
 * also tags the request as a probe request.
 */
package com.me.uems.patch_mgmt.patch_database_settings.api.v1.controller;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.dc.common.api.annotations.AllRolesMatched;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.annotations.NotDemoMode;
import com.me.dc.patch.api.v1.service.PatchRequestUtils;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.annotations.RestrictMatched;
import com.me.uems.patch_mgmt.common.factory.PatchApiFactoryProvider;
import com.me.uems.patch_mgmt.patch_database_settings.api.v1.model.PatchDatabasePlatformSettings;
import com.me.uems.patch_mgmt.patch_database_settings.api.v1.model.PatchDatabaseSchedulerDetails;
import com.me.uems.patch_mgmt.patch_database_settings.api.v1.service.PatchDatabaseSettingsService;

import java.util.HashMap;
import java.util.logging.Level;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("patch/settings")
public class PatchDatabaseSettingsController
{
    /**
     * Each controller instance creates its own service and request helper.
     */
    PatchDatabaseSettingsService patchDatabaseSettingsService = new PatchDatabaseSettingsService();
    PatchRequestUtils patchRequestUtils = new PatchRequestUtils();

    /**
     * One shared instance; the catch block checks identity against it to keep the unauthorized
     * response as it is.
     */
    private DCAPIException notAuthorizedAPIException=new DCAPIException(Response.Status.UNAUTHORIZED
            , DCAPIErrorCodes.UAC_UNAUTHORIZED,"dc.rest.authentication.unauthorized");

    @GET
    @Path("patchDatabaseSettings")
    @Produces("application/patchDatabaseSettings.v1+json")
    public PatchDatabasePlatformSettings getPatchDatabaseSettings(@QueryParam("platform") Integer platform,@Context ContainerRequestContext requestContext) throws DCAPIException
    {
        return patchDatabaseSettingsService.getPatchDatabaseSettings();
    }

    @PUT
    @Path("patchDatabaseSettings")
    @Consumes("application/patchDatabaseSettings.v1+json")
    @Produces("application/patchDatabaseSettings.v1+json")
    @AllRolesMatched(@RolesAllowed({"All_Managed_Computer"}))
    @RestrictMatched("Probe")
    @NotDemoMode
    public HashMap updatePatchDatabaseSettings(HashMap payload, @Context HttpServletRequest requestContext, @Context ContainerRequestContext containerRequestContext) throws DCAPIException
    {
        // logData feeds only the security log and result is the response body; each path puts the
        // same remark into both.
        HashMap<String,String> logData = new HashMap<>();
        HashMap result = new HashMap<>();
        try {
            DCUser dcUser = patchRequestUtils.getUser(containerRequestContext);
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();

            // The role to check depends on whether the install is MSP: "Settings_Write" there,
            // "PatchMgmt_Admin" otherwise.
            String actionToCheck = "PatchMgmt_Admin";
            if(isMSP) {
                actionToCheck = "Settings_Write";
            }
            if(!dcUser.isUserInRole(actionToCheck)){
                logData.put("remarks","user don't have access for updating patch database settings");
                result.put("remarks","user don't have access for updating patch database settings");
                throw notAuthorizedAPIException;
            }
            ObjectMapper mapper = new ObjectMapper();
            // The payload carries fields of both models, so unknown keys must be ignored. For
            // example, "scheduleType" is skipped when building the platform settings, and
            // "windows" is skipped when building the scheduler details.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Platform settings are saved first, so if the scheduler update throws, the platform
            // changes are already stored and the caller still gets an internal error.
            patchDatabaseSettingsService.updatePatchDatabaseSettings(mapper.convertValue(payload, PatchDatabasePlatformSettings.class), requestContext);
            PatchApiFactoryProvider.getPatchDatabaseSettingsApi().updatePatchSchedulerSettings(dcUser.getUserID(), dcUser.isAdminUser(), mapper.convertValue(payload, PatchDatabaseSchedulerDetails.class));
            logData.put("remarks","patch database settings have saved successfully ");
            result.put("remarks","patch database settings have saved successfully ");
        }catch (DCAPIException ex){
            // keep the unauthorized response instead of turning it into an internal error
            if (ex != notAuthorizedAPIException) {
                logData.put("remarks","error occurred while saving patch database settings");
                result.put("remarks","error occurred while saving patch database settings");
                // Any other DCAPIException is replaced with a generic internal error, and its own
                // status and code are not passed on.
                throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"dc.rest.api_internal_error");
            }
            throw ex;
        }catch (Exception ex){
            logData.put("remarks","error occurred while saving patch database settings");
            result.put("remarks","error occurred while saving patch database settings");
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"dc.rest.api_internal_error");
        }finally{
            // Each path has set "remarks" before this runs, including the unauthorized one.
            SecurityOneLineLogger.log("Patch Management", "Patch Database Settings",logData.toString(),Level.INFO);
        }
        // Reached only after a successful save, because every catch branch throws.
        if(SyMUtil.isSummaryServer()){
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("SummaryServer", "PatchDBSettings");
            requestContext.setAttribute("isProbeRequest", true);
            requestContext.setAttribute("eventID",95202);
        }
        return result;
    }
}
