/*
 * Handles manual patch deployment requests under patch/manualdeployment. It creates deployment
 * configurations, builds patch configuration data, removes patches from a collection, and reads
 * download status, tab lists and upload-required patches. Deployment requests are normalised here
 * and then passed to ConfigDeployController. Patch configuration requests are first given the
 * caller's customer, user and mime version, then go to PatchesService. Collection operations call
 * static ManualDeploymentService methods with the customer ID and user that PatchRequestUtils
 * takes from the request context, and each removal is written to the security one-line log.
 */
package com.me.dc.patch.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.controller.ConfigDeployController;
import com.me.dc.configuration.api.v1.service.ConfigDeployService;
import com.me.dc.configuration.api.v1.util.ConfigCollectionUtil;
import com.me.dc.configuration.core.SingleConfigUtil;
import com.me.dc.patch.api.v1.service.ManualDeploymentService;
import com.me.dc.patch.api.v1.service.PatchRequestUtils;
import com.me.dc.patch.api.v1.service.PatchesService;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("patch/manualdeployment")
public class ManualDeploymentController {
    ConfigDeployController cfgDeploy = new ConfigDeployController();
    ConfigDeployService deployService = new ConfigDeployService();
    PatchesService patchService = new PatchesService();

    ConfigCollectionUtil cfgUtil = ConfigCollectionUtil.getInstance();
    SingleConfigUtil util = SingleConfigUtil.getInstance();
    /**
     * Resolves the customer ID and user from the request context for the collection endpoints.
     */
    PatchRequestUtils requestUtils=new PatchRequestUtils();

    @POST
    @Path("")
    @Consumes({"application/patchDeploy.v1+json"})
    @Produces({"application/patchDeploy.v1+json"})
    @CustomerSegmented
    public Hashtable patchDeployConfig(@QueryParam("immediate") Boolean isImmediate, Map configFieldsMap,
                                       @Context ContainerRequestContext requestContext)
            throws DCAPIException {
        Hashtable hashtable;
        // Default config ID, kept when the platform matches none of the branches below.
        int configId = 151;
        String platformType = (String) configFieldsMap.get("platform");
        // configDetails must be a list of maps, each holding a details list. A missing key or a
        // different type throws here, and nothing in this method catches it.
        ArrayList configDetails = (ArrayList) configFieldsMap.get("configDetails");
        // Drop duplicate patch IDs from every detail entry
        for (Object configDetailObj : configDetails) {
            HashMap configDetailMap = (HashMap) configDetailObj;
            ArrayList details = (ArrayList) configDetailMap.get("details");
            for (Object detailObj : details) {
                LinkedHashMap detail = (LinkedHashMap) detailObj;
                if (detail.containsKey("patchIDs")) {
                    ArrayList patches = (ArrayList) detail.get("patchIDs");
                    Set<Long> uniquePatches = new HashSet<Long>();
                    // removeIf keeps an ID only when HashSet.add returns true, so the first
                    // occurrence stays and later ones are dropped. IDs are compared as Long after
                    // toString, so 5 and "5" count as duplicates: [5, "5", 7, 5] becomes [5, 7].
                    // The list is changed in place, and a non-numeric ID throws
                    // NumberFormatException.
                    patches.removeIf(patchId -> !uniquePatches.add(Long.valueOf(patchId.toString())));
                }
            }
        }
        // Only the first detail entry decides the config ID; an empty configDetails list makes
        // get(0) throw.
        HashMap configDetail = (HashMap) configDetails.get(0);
        String configName = (String) configDetail.get("configName");
        // PATCH_UNINSTALL is checked before the platform, so an uninstall on mac still gets 153.
        // Otherwise the platform is matched ignoring case, e.g. "Linux" gives 800. A null platform
        // throws here unless the config is an uninstall.
        if (configName.equalsIgnoreCase("PATCH_UNINSTALL")) {
            configId = 153;
        } else if (platformType.equalsIgnoreCase("windows")) {
            configId = 151;
        } else if (platformType.equalsIgnoreCase("mac")) {
            configId = 401;
        } else if (platformType.equalsIgnoreCase("linux")) {
            configId = 800;
        }
        // Unboxing throws NullPointerException if continueDeployment is absent. The boolean is
        // then replaced in the map by 1 or 0 before deployment.
        boolean continueDeployment = (boolean) configFieldsMap.get("continueDeployment");
        if(continueDeployment) {
        	configFieldsMap.put("continueDeployment", 1);
        }else {
        	configFieldsMap.put("continueDeployment", 0);
        }
        // deployConfiguration receives the modified configFieldsMap, carrying the deduplicated
        // patch IDs and the numeric continueDeployment flag.
        hashtable = this.cfgDeploy.deployConfiguration(configId, isImmediate, configFieldsMap, requestContext);
        return hashtable;
    }

    @POST
    @Path("patchConfig")
    @Consumes({"application/patchConfig.v1+json"})
    @Produces({"application/patchConfig.v1+json"})
    @CustomerSegmented
    public HashMap patchConfig(@QueryParam("autoPopulate") Boolean isAutoPopulate, @QueryParam("isOnlyApproved") Boolean approvedPatch, HashMap configFieldsMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
        HashMap response;
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        // X-Customer is read from the request properties. Null, or "all" in any case, maps to
        // customer 1; any other value is parsed, e.g. "42" gives 42. A non-numeric value throws
        // NumberFormatException, which is not caught here.
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : 1L;
        String mimeVersion = cfgUtil.getMimeVersionFromContentType(requestContext);
        // These entries are written into the caller's own map, so request fields with the same
        // keys are overwritten before PatchesService.patchConfig reads them.
        configFieldsMap.put("mimeVersion", mimeVersion);
        configFieldsMap.put("dcUser", dcUser);
        configFieldsMap.put("customerID", customerID);
        configFieldsMap.put("autoPopulate", isAutoPopulate);
        configFieldsMap.put("isOnlyApproved", approvedPatch);
        response = patchService.patchConfig(configFieldsMap);
        return response;
    }

    @DELETE
    @Path("{collectionId}/removePatches")
    @Consumes({"application/removePatches.v1+json"})
    @Produces({"text/plain"})
    public String removePatches(@Context ContainerRequestContext containerRequestContext, @PathParam("collectionId") Long collnId,
                                List<Long> patchList) throws DCAPIException {
        // An empty list skips the service call and falls through to the exception below; a false
        // result ends up there too.
        if (!patchList.isEmpty()) {
            HashMap<String, String> logData = new HashMap<>();
            logData.put("patchList", patchList.toString());
            logData.put("collnId", String.valueOf(collnId));
            boolean result = ManualDeploymentService.removePatchesFromCollection(requestUtils.getCustomerIdFromReq(containerRequestContext), requestUtils.getUser(containerRequestContext), collnId, patchList);
            logData.put("status", String.valueOf(result));
            // Logged after the service returns but before the result is checked, so failed
            // removals are also recorded, with status false.
            SecurityOneLineLogger.log("Patch Management", "Remove patches from configuration", logData.toString(), Level.INFO);
            if (result) {
                return "Success";
            }
        }
        throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "No patches have been removed");
    }  
    
    @DELETE
    @Path("{collectionId}/removeDownloadFailedPatches")
    @Produces({"text/plain"})
    public String removeDownloadFailedPatches(@Context ContainerRequestContext containerRequestContext, @PathParam("collectionId") Long collnId) throws DCAPIException {
    	HashMap<String, String> logData = new HashMap<>();
		logData.put("collnId", String.valueOf(collnId));
        // The status is logged as success whenever this call returns; if it throws, the exception
        // propagates and nothing is logged.
        ManualDeploymentService.removeDownloadFailedPatchesFromCollection(requestUtils.getCustomerIdFromReq(containerRequestContext), requestUtils.getUser(containerRequestContext), collnId);
        logData.put("status", "success");
		SecurityOneLineLogger.log("Patch Management", "Remove Download failed patches", logData.toString(), Level.INFO);
        return "Success";
    }
    
    @DELETE
    @Path("{collectionId}/removePatchesWithFiles")
    @Consumes({"application/removePatchesWithFiles.v1+json"})
    @Produces({"text/plain"})
    public String removePatchesWithFiles(@Context ContainerRequestContext containerRequestContext, @PathParam("collectionId") Long collnId,
                                List<Long> fileList) throws DCAPIException {
        // The service result is not inspected here, so only an empty fileList or an exception
        // stops the Success reply.
        if (!fileList.isEmpty()) {
        	HashMap<String, String> logData = new HashMap<>();
    		logData.put("fileList", fileList.toString());
    		logData.put("collnId", String.valueOf(collnId));
            ManualDeploymentService.removePatchesWithFilesFromCollection(requestUtils.getCustomerIdFromReq(containerRequestContext), requestUtils.getUser(containerRequestContext), collnId, fileList);
            logData.put("status", "success");
    		SecurityOneLineLogger.log("Patch Management", "Remove Download failed patches", logData.toString(), Level.INFO);
            return "Success";
        }
        throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "No patches have been removed");
    } 

    @GET
    @Path("{collectionId}/downloadStatusViewDetails")
    @Produces({"application/downloadStatusViewDetails.v1+json"})
    public Map getDownloadStatusViewDetails(@Context ContainerRequestContext containerRequestContext,
                                            @PathParam("collectionId") Long collnId) throws DCAPIException {
        return ManualDeploymentService.getDownloadStatusViewDetails(requestUtils.getCustomerIdFromReq(containerRequestContext), requestUtils.getUser(containerRequestContext), collnId);
    }

    @GET
    @Path("validateExpiryDateTime")
    @Produces({"text/plain"})
    public String validateExpiryDateTime(@QueryParam("expiryDateTime") String expiryDateTime,
                                         @QueryParam("templateId") Long templateId,
                                         @QueryParam("collectionId") Long collectionId) throws DCAPIException {
        return ManualDeploymentService.validateExpiryDateTime(expiryDateTime, templateId, collectionId);
    }
    
   
    @GET
	@Path("/{collectionId}/tabs")
	 @Produces(MediaType.APPLICATION_JSON)
	public Response getTabList(@PathParam("collectionId") Long collectionId) {
        List<String> tabList = ManualDeploymentService.getTabList(collectionId);
        // Returns the tab names as a JSON array with status 200.
        return Response.ok(tabList, MediaType.APPLICATION_JSON_TYPE).build();
	}
    
	@POST
	@Path("verifyUploadReqPatch")
	@Consumes({ "application/verifyUploadReqPatch.v1+json" })
	@Produces({ "application/verifyUploadReqPatch.v1+json" })
	public Response verifyUploadReqPatch(@Context ContainerRequestContext requestContext,HashMap cfgFieldsMap) {
		// The request body is passed through unchanged, and whatever the service returns becomes
		// the entity of the 200 response.
		Object result = ManualDeploymentService.getUploadRequiredPatches(cfgFieldsMap);
		return Response.status(Response.Status.OK).entity(result).build();
	}
    
}
