/*
 * Exposes internal patch administration actions under /patch/internal. Each is a thin wrapper that
 * forwards to one shared PatchInternalService and returns its InternalSettingsResponse or value.
 * Every POST action carries @AllRolesMatched naming All_Managed_Computer and PatchMgmt_Admin, some
 * also carry @NotDemoMode, and getEnabledFeatures has no role annotation. The injected request
 * context is read only by the two security-feed handlers, which take the customer ID from it.
 */
package com.me.dc.patch.api.v1.controller;

import com.me.dc.common.api.annotations.AllRolesMatched;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.annotations.NotDemoMode;
import com.me.dc.patch.api.v1.model.settings.InternalSettingsResponse;
import com.me.dc.patch.api.v1.service.PatchInternalService;
import com.me.dc.patch.api.v1.service.PatchRequestUtils;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

@Path("/patch/internal")
public class PatchInternalController {
    private Logger logger = Logger.getLogger(PatchInternalController.class.getName());
    private PatchInternalService service = new PatchInternalService();
    /**
     * Injected per request by the JAX-RS runtime; the security-feed handlers read the customer ID
     * from it rather than taking it as a parameter.
     */
    @Context
    private ContainerRequestContext requestContext;
    
    @GET
    @Path("/enabledFeatures")
    @Produces("application/json")
    @NotDemoMode
    public List<String> getEnabledFeatures() {
        return this.service.getEnabledFeatures();
    }

    @POST
    @Path("/updateScanSettings")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @AllRolesMatched({@RolesAllowed({"All_Managed_Computer", "PatchMgmt_Admin"})})
    @NotDemoMode
    public InternalSettingsResponse updateScanSettings(Map<String, String> map) {
        return this.service.updateScanSettings(map);
    }
    
    @POST
    @Path("/generatePatchReports")
    @Produces({"application/json"})
    @AllRolesMatched({@RolesAllowed({"All_Managed_Computer", "PatchMgmt_Admin"})})
    @NotDemoMode
    public InternalSettingsResponse generatePatchReports() {
        return this.service.generatePatchReports();
    }

    @POST
    @Path("/disableRoadMap")
    @Produces({"application/json"})
    @AllRolesMatched({@RolesAllowed({"All_Managed_Computer", "PatchMgmt_Admin"})})
    @NotDemoMode
    public InternalSettingsResponse disableRoadMap() {
        return this.service.disableRoadMap();
    }

    @POST
    @Path("/addMetaParams")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @AllRolesMatched({@RolesAllowed({"All_Managed_Computer", "PatchMgmt_Admin"})})
    @NotDemoMode
    public InternalSettingsResponse addMetaParams(Map<String, String> metaParams) {
        return this.service.addMetaParams(metaParams);
    }

    @POST
    @Path("/enableBIOSForAPD")
    @Produces({"application/json"})
    @AllRolesMatched({@RolesAllowed({"All_Managed_Computer", "PatchMgmt_Admin"})})
    public InternalSettingsResponse enableBIOSForAPD(Map<String, String> map) {
        return this.service.enableBIOSForAPD(map);
    }
    
    @POST
    @Path("/hideSecurityFeeds")
    @Produces({"application/json"})
    @AllRolesMatched({@RolesAllowed({"All_Managed_Computer", "PatchMgmt_Admin"})})
    public InternalSettingsResponse hideSecurityFeeds() throws Exception {
    	// Exceptions from resolving the customer or from the service propagate unwrapped, whereas
    	// showSecurityFeeds converts them.
    	PatchRequestUtils patchRequestUtils = new PatchRequestUtils();
		Long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
		// true hides the feeds; showSecurityFeeds calls the same service method with false.
		return this.service.hideSecurityFeeds(true, customerId);
    }
    
    @POST
    @Path("/showSecurityFeeds")
    @Produces({"application/json"})
    @AllRolesMatched({@RolesAllowed({"All_Managed_Computer", "PatchMgmt_Admin"})})
    public InternalSettingsResponse showSecurityFeeds() throws DCAPIException {
        try {
    		PatchRequestUtils patchRequestUtils = new PatchRequestUtils();
    		Long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
            return service.hideSecurityFeeds(false, customerId);
        } catch(DCAPIException exp) {
            throw exp;
        } catch(Exception exp) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }
    
    @POST
    @CustomerSegmented
    @Path("/deleteDeploymentLog")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @AllRolesMatched({@RolesAllowed({"All_Managed_Computer", "PatchMgmt_Admin"})})
    public  String deleteDeploymentLogUsingTime(Map deleteParams) throws DCAPIException {
        try {
            // A null body or a missing deleteDateTime key is rejected, and this DCAPIException
            // passes through the first catch unchanged.
            if(deleteParams == null || !deleteParams.containsKey("deleteDateTime")){
                throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Provide delete Date time");
            }
            // deleteDateTime must be a string of milliseconds, e.g. "12345" gives 12345. A numeric
            // JSON value fails the String cast and a non-numeric string fails parsing; the second
            // catch turns both into an internal error.
            Long deleteDateTimeMills = Long.parseLong(((String)deleteParams.get("deleteDateTime")));
            Integer size = service.deleteDeploymentLogUsingTime(deleteDateTimeMills);
            // The service returns how many logs it deleted, e.g. 3 yields "3 collection deployment
            // logs deleted".
            return size+" collection deployment logs deleted";
        } catch(DCAPIException e) {
            throw e;
        } catch(Exception ex) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }

	@POST
	@Path("/addPatchDbParams")
	@Consumes({ "application/json" })
	@Produces({ "application/json" })
	@AllRolesMatched({ @RolesAllowed({ "All_Managed_Computer", "PatchMgmt_Admin" }) })
	@NotDemoMode
    public InternalSettingsResponse addPatchDbParams(Map<String, String> PatchDbParams) {
        return this.service.addPatchDbParams(PatchDbParams);
    }

	 @POST
	    @Path("/troubleshootingThreshold")
	    @Consumes({"application/json"})
	    @Produces({"application/json"})
	    @AllRolesMatched({@RolesAllowed({"All_Managed_Computer", "PatchMgmt_Admin"})})
	    @NotDemoMode
	    public InternalSettingsResponse troubleshootingThreshold(Map<String, String> PatchDbParams) {
	        // The body map is forwarded to addTroubleShootingMachineCount, the service call behind
	        // the troubleshootingThreshold path.
	        return this.service.addTroubleShootingMachineCount(PatchDbParams);
	    }

    @POST
    @Path("/updatePatchResourceSummary")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @AllRolesMatched({@RolesAllowed({"All_Managed_Computer", "PatchMgmt_Admin"})})
    public InternalSettingsResponse updatePatchReportDetails(Map<String, String> params){
        // Forwards the body map to updatePatchResourceSummaryParams; the Java method name differs
        // from both the path and the service call.
        return service.updatePatchResourceSummaryParams(params);
    }
    
    @POST
    @Path("/enableCrowdStrike")
    @Produces({"application/json"})
    @AllRolesMatched({@RolesAllowed({"All_Managed_Computer", "PatchMgmt_Admin"})})
    public InternalSettingsResponse enableCrowdStrike(Map<String, String> map) {
        return service.enableCrowdStrike();
    }

}
