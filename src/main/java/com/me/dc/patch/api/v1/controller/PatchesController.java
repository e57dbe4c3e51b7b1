/*
 * Exposes patch-management read and action endpoints under the "patch/" path as a JAX-RS resource,
 * and each method forwards its work to a shared PatchesService instance. Before delegating, many
 * methods use PatchRequestUtils to pull the caller's customer ID, login ID or DCUser out of the
 * request context, and the service receives those values as plain arguments. Most responses are
 * declared with vendor media types of the form application/<name>.v1+json. Only the Windows
 * feature-update endpoint does its own input mapping and exception translation; the rest return
 * the service result unchanged.
 */
package com.me.dc.patch.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.annotations.NotVMPProfessionalEdition;
import com.me.dc.patch.api.v1.model.patch.PatchSummary;
import com.me.dc.patch.api.v1.model.patch.WinFeatureUpdateDetails;
import com.me.dc.patch.api.v1.service.PatchRequestUtils;
import com.me.dc.patch.api.v1.service.PatchesService;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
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

@Path("patch/")
public class PatchesController {

    /**
     * Both helpers are created once per controller instance and used by every endpoint; request
     * data is passed to them as arguments, never kept in these fields.
     */
    PatchesService patchesService = new PatchesService();

    PatchRequestUtils patchRequestUtils = new PatchRequestUtils();

    @GET
    @Path("patchDetails/{PATCH_ID}")
    @Produces({"application/patchDetails.v1+json"})
    public HashMap getPatchDetails(@PathParam("PATCH_ID") Long patchID, @Context ContainerRequestContext requestContext)
    {
        // The ID comes from the last path segment, so a request to patch/patchDetails/42 passes 42
        // to the service.
        return patchesService.getPatchDetails(patchID);
    }

    @GET
    @Path("bulletinDetails")
    @Produces({"application/bulletinDetails.v1+json"})
    public HashMap getBulletinDetails(@QueryParam("patchID") Long patchID, @QueryParam("bulletinID") String bulletinID, @Context ContainerRequestContext requestContext) throws DCAPIException
    {
        // Both query parameters are optional boxed types, so an omitted one reaches the service as
        // null.
        return patchesService.getBulletinDetails(patchID, bulletinID);
    }

    @GET
    @CustomerSegmented
    @Path("applications")
    @Produces({"application/applications.v1+json"})
    public HashMap getApplicationsList(@QueryParam("platformID") Integer platformID, @QueryParam("installed") Boolean installed, @QueryParam("type") Integer type, @Context ContainerRequestContext requestContext) throws DCAPIException
    {
        // The application list is requested for the caller's customer; platformID, installed and
        // type are forwarded as given, null when absent.
        Long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
        return patchesService.getApplicationsList(customerId, platformID, installed, type);
    }

    @GET
    @CustomerSegmented
    @Path("summary")
    @Produces({"application/summary.v1+json"})
    public PatchSummary patchTabCounts(@Context ContainerRequestContext requestContext) throws DCAPIException
    {
        // The summary counts depend on both the login and the customer taken from the same
        // request.
        Long loginID = patchRequestUtils.getLoginIdFromReq(requestContext);
        Long customerID = patchRequestUtils.getCustomerIdFromReq(requestContext);
        return patchesService.patchTabCounts(loginID, customerID);
    }

    @GET
    @CustomerSegmented
    @Path("attentionRequiredPatchesCount")
    @Produces({"application/attentionRequiredPatchesCount.v1+json"})
    public HashMap<String,Integer> attentionRequiredPatchesCount(@Context ContainerRequestContext requestContext)
    {
        // No caller identity is read here; the counts come from the service alone.
        return patchesService.attentionRequiredPatchesCount();
    }

    @GET
    @Path("roadMap")
    @Produces({"application/roadMap.v1+json"})
    public HashMap getRoadMap(@QueryParam("pageName") String pageName, @Context ContainerRequestContext requestContext) throws DCAPIException
    {
        return patchesService.getRoadMapDetails(pageName);
    }

    @GET
    @Path("criticalVulnerabilities")
    @Produces({"application/criticalVulnerabilities.v1+json"})
    public HashMap criticalVulnerabilities(@Context ContainerRequestContext containerRequestContext) throws DCAPIException
    {
        return patchesService.getCriticalVulList();
    }

    @GET
    @Path("transformedPatchCriteria")
    @Produces({"application/transformedPatchCriteria.v1+json"})
    public Hashtable transformedPatchCriteria(@QueryParam("criteriaJSON") String criteriaJSON,@QueryParam("viewFilterID") String viewFilterID) throws DCAPIException
    {
        // The criteria JSON arrives as a raw query string and is handed over unparsed, together
        // with the view filter ID.
        return patchesService.changeColumndIDForDetailedView(criteriaJSON, viewFilterID);
    }

    @GET
    @Path("downloadedPatches/tabDetails")
    @Produces({"application/tabDetails.v1+json"})
    public HashMap<String, Object> getTabDetails(@Context ContainerRequestContext requestContext) throws DCAPIException
    {
        // Downloaded-patch tab details are looked up for the caller's customer only.
        long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
        return patchesService.getDownloadedPatchesTabDetails(customerId);
    }

    @GET
    @Path("platforms")
    @Produces({"application/platforms.v1+json"})
    public ArrayList getPlatformList()throws DCAPIException
    {
        return patchesService.getPlatformList();
    }

    @GET
    @Path("remoteOffices")
    @CustomerSegmented
    @Produces({"application/remoteOffices.v1+json"})
    public ArrayList getAllRemoteOffices(@Context ContainerRequestContext requestContext)throws DCAPIException
    {
        DCUser dcUser = patchRequestUtils.getUser(requestContext);
        // Unlike most endpoints, the whole DCUser is handed to the service rather than a single
        // ID.
        return patchesService.getAllRemoteOffices(dcUser);
    }

    @POST
    @Path("winFPDetails")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public WinFeatureUpdateDetails getWinFPDetails(@QueryParam("OSName") String osName, List<Long> targetList, @Context ContainerRequestContext requestContext)throws DCAPIException
    {

        try
        {
            // The principal is cast to DCUser directly instead of going through
            // patchRequestUtils.getUser.
            DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
            Long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
            // featurePack stays null unless the OS name matches one of the two values below,
            // ignoring case.
            String featurePack = null;
            if (osName != null)
            {
                // For example "windows11" maps to "LatestWin11FeaturePack", while "Windows 10"
                // with a space or a null osName leaves featurePack null.
                if (osName.equalsIgnoreCase("Windows10"))
                {
                    featurePack = "LatestWin10FeaturePack";
                }
                else if (osName.equalsIgnoreCase("Windows11"))
                {
                    featurePack = "LatestWin11FeaturePack";
                }
            }
            // The boolean tells the service whether the user holds the "All_Managed_Computer"
            // role; targetList is the JSON request body.
            return patchesService.getWinFeatureUpdateDetails(customerId, dcUser.getLoginID(), dcUser.isUserInRole("All_Managed_Computer"), targetList, featurePack);
        }
        catch (DCAPIException exp)
        {
            // Errors that already carry an API error code are rethrown as-is so their code reaches
            // the client.
            throw exp;
        }
        catch (Exception exp)
        {
            // Any other exception, such as a failed principal cast, is replaced by a generic
            // internal error with the message key and no message arguments.
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"dc.rest.api_internal_error",new String[]{});
        }
    }

    @POST
    @Path("patchStatus")
    @Produces({"application/patchStatus.v1+json"})
    public ArrayList<HashMap<String, Object>> getPatchStatus(@Context ContainerRequestContext requestContext, ArrayList<Long> patchList)
    {
        // The JSON body supplies the patch IDs; customer and login IDs come from the request, not
        // the body.
        long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
        DCUser dcUser = patchRequestUtils.getUser(requestContext);
        return patchesService.getPatchStatus(customerId, dcUser.getLoginID() , patchList);
    }

    @POST
    @Path("details")
    @Produces({MediaType.APPLICATION_JSON})
    public ArrayList<HashMap<String, Object>> getDetails(@QueryParam("type") String type, ArrayList<Long> list) throws DCAPIException {
        // The type string is passed through unchecked, and the service decides how the ID list is
        // read for it.
        return patchesService.getDetails(type, list);
    }

    @POST
    @Path("checkIfSamePlatform")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public HashMap<String, Object> checkIfSamePlatform(HashMap<String, ArrayList<Long>> requestData) throws DCAPIException
    {
        // The body is a map from string keys to lists of IDs, passed to the service without
        // changes.
        return patchesService.checkIfSamePlatform(requestData);
    }

    @GET
    @Path("languagesInNetwork")
    @Produces({"application/languagesInNetwork.v1+json"})
    public ArrayList getLanguagesInNetwork()
    {
        return patchesService.getAvailableLanguagesInNetwork();
    }

    @GET
    @Path("errorCodeKBUrl")
    @Produces({"application/errorCodeKBUrl.v1+json"})
    public HashMap<String, Object> getErrorCodeKBUrl(@QueryParam("errorCodeKB") String errorCodeKB) throws DCAPIException
    {
        // The KB value is taken from the errorCodeKB query parameter and passed on unchanged.
        return patchesService.getReadKBURL(errorCodeKB);
    }

    @GET
    @Path("reportInfo")
    @Produces(MediaType.APPLICATION_JSON)
    public HashMap<String, Object> getReportInfo(@Context ContainerRequestContext requestContext) throws DCAPIException {
        Long loginID = patchRequestUtils.getLoginIdFromReq(requestContext);
        // Report info is fetched per login, so different users of one customer can see different
        // results.
        return patchesService.getReportInfo(loginID);
    }

    @POST
    @Path("hideReportInfo")
    @Produces(MediaType.APPLICATION_JSON)
    public HashMap<String, Object> hideReportInfo() throws DCAPIException {
        // No caller identity is passed here, unlike getReportInfo.
        return patchesService.hideReportInfo();
    }

    @DELETE
    @Path("downloadedPatches/deletePatchesFromStore")
    @Consumes({"application/deletePatchesFromStore.v1+json"})
    @Produces({"application/deletePatchesFromStore.v1+json"})
    @NotVMPProfessionalEdition
    public HashMap<String,Object> deletePatchesFromStore(ArrayList<HashMap<String,String>>data, @Context ContainerRequestContext requestContext, @Context HttpServletRequest request) throws DCAPIException
    {
        // This DELETE takes a JSON body, a list of string-to-string maps, and the service gets the
        // customer ID and the full user along with it.
        long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
        DCUser dcUser= patchRequestUtils.getUser(requestContext);
        return patchesService.deletePatchesFromStore(customerId, dcUser, data);
    }

}
