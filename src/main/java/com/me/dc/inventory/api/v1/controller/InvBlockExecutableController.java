/*
 * Serves the inventory/block REST endpoints that create, edit, delete, list and import
 * block-executable policies and look up related custom groups and executables. Handlers take the
 * logged-in DCUser from the security context and the customer ID from the X-Customer request
 * property. All but two reject callers failing isUserAuthorisedForBlockPolicy before any service
 * work. The work itself goes to the InvBlockExecutableService held in a field, and failures are
 * raised as DCAPIException carrying an HTTP status, an error code and a message key.
 */
package com.me.dc.inventory.api.v1.controller;

import com.adventnet.sym.server.inventory.InvUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.inventory.api.annotations.ValidBlockExePolicy;
import com.me.dc.inventory.api.v1.service.InvBlockExecutableService;
import com.me.dc.inventory.core.CSVImporter;
import com.me.dc.inventory.types.CSVImportType;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.ems.framework.common.api.utils.APIException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("inventory/block")
@CustomerSegmented(requireCustomerID = true)
public class InvBlockExecutableController {

    /**
     * Shared by every handler of this controller instance; the controller keeps no other state of
     * its own.
     */
    InvBlockExecutableService invBlockExecutableService = new InvBlockExecutableService();

    /**
     * Create new Block Executable Policy.
     *
     * @param containerRequest      - Currently logged in User
     * @param requestParam          - HTTP servlet request
     * @param blockExePolicyDetails - Details of the Block Exe Policy to be create.
     * @return Hashmap
     */
    @POST
    @Path("")
    @Consumes("application/createNewPolicy.v1+json")
    @Produces("application/policyCreationStatus.v1+json")
    public HashMap addBlockPolicy(@Context ContainerRequestContext containerRequest, @Context
            HttpServletRequest requestParam, HashMap blockExePolicyDetails) throws DCAPIException {
        // The principal is cast to DCUser, so any other principal type fails here with
        // ClassCastException.
        DCUser userDetails = (DCUser) containerRequest.getSecurityContext().getUserPrincipal();
        // String.valueOf then Long.valueOf parses whatever object the property holds; an absent
        // property becomes the text "null" and fails with NumberFormatException.
        Long customerId = Long.valueOf(String.valueOf(containerRequest.getProperty("X-Customer")));
        // Authorization is checked before the body is read, so an unauthorised caller gets
        // UNAUTHORIZED even when the body is malformed.
        if (!invBlockExecutableService.isUserAuthorisedForBlockPolicy(userDetails)) {
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
                    "dc.rest.authentication.unauthorized");
        }
        // customGroupID comes from the request body and is parsed the same way, so it must be
        // present and numeric.
        Long customGroupId = Long.valueOf(String.valueOf(blockExePolicyDetails.get("customGroupID")));
        // Creation goes ahead only when the existence check reports status "false", compared
        // case-insensitively; any other value, such as "true", ends in PRECONDITION_FAILED, so a
        // custom group that already has a policy cannot get another one here.
        if(!invBlockExecutableService.checkIfPolicyExistsForCustomGroup(customGroupId, customerId).get("status").toString().equalsIgnoreCase("false")){
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED,
                    DCAPIErrorCodes.ACCESS_DENIED, "New policy can't be created since it already exists");
        }
        // Create and update share addOrUpdateBlockPolicy: create passes -1L where update passes
        // the existing policy ID from the path, and both pass null as the last argument.
        return invBlockExecutableService.addOrUpdateBlockPolicy(blockExePolicyDetails, userDetails, customerId, -1L, null);
    }

    /**
     * Edit existing Block Executable policy.
     *
     * @param containerRequest      - Currently logged in User
     * @param requestParam          - HTTP servlet request
     * @param blockExePolicyDetails - Details of the Block Exe Policy to be modified.
     * @return Hashmap
     */
    @PUT
    @ValidBlockExePolicy
    @Path("{policyID}")
    @Consumes("application/updatePolicy.v1+json")
    @Produces("application/policyUpdationStatus.v1+json")
    public HashMap updateBlockPolicy(@Context ContainerRequestContext containerRequest, @Context
            HttpServletRequest requestParam, HashMap blockExePolicyDetails, @PathParam("policyID") Long policyID) throws DCAPIException {
        DCUser userDetails = (DCUser) containerRequest.getSecurityContext().getUserPrincipal();
        // Here the property is cast straight to String and parsed with Long.parseLong below, so a
        // value that is not a String fails with ClassCastException instead of being converted.
        String customer = (String) containerRequest.getProperty("X-Customer");
        if (!invBlockExecutableService.isUserAuthorisedForBlockPolicy(userDetails)) {
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
                    "dc.rest.authentication.unauthorized");
        }
        // The customer is parsed only after the authorization check; policyID comes from the path,
        // where @ValidBlockExePolicy is also declared.
        return invBlockExecutableService.addOrUpdateBlockPolicy(blockExePolicyDetails, userDetails, Long.parseLong(customer), policyID, null);
    }

    /**
     * Delete existing block Executable Policy
     *
     * @param containerRequest - Currently Logged in User
     * @param policyID         - ID of the Policy which needs delete
     * @return delete status
     */
    @DELETE
    @ValidBlockExePolicy
    @Path("{policyID}")
    @Consumes("application/deletePolicy.v1+json")
    @Produces("application/policyDeleteStatus.v1+json")
    public Hashtable deleteBlockPolicy(@Context ContainerRequestContext containerRequest, @PathParam("policyID") Long policyID) throws DCAPIException {
        // The single delete reads no customer ID; the service receives only the user and the path
        // policy ID.
        DCUser userDetails = (DCUser) containerRequest.getSecurityContext().getUserPrincipal();
        if (!invBlockExecutableService.isUserAuthorisedForBlockPolicy(userDetails)) {
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
                    "dc.rest.authentication.unauthorized");
        }
        return invBlockExecutableService.deleteBlockPolicy(userDetails, policyID);
    }

    /**
     * Delete multiple block Executable Policy.
     * @param containerRequest - Currently logged in User
     * @param requestParams - Request body containing the policyIDs to delete
     * @return deleteStatus
     * @throws DCAPIException
     */
    @DELETE
    @ValidBlockExePolicy
    @Path("")
    @Consumes("application/deletePolicy.v1+json")
    @Produces("application/policyDeleteStatus.v1+json")
    public Response deleteBlockPolicies(@Context ContainerRequestContext containerRequest , Map requestParams) throws DCAPIException {
        // Authorization comes before the customer property or the body's policyIDs are read.
        DCUser userDetails = (DCUser) containerRequest.getSecurityContext().getUserPrincipal();
        if (!invBlockExecutableService.isUserAuthorisedForBlockPolicy(userDetails)) {
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
                    "dc.rest.authentication.unauthorized");
        }
        String customer = (String) containerRequest.getProperty("X-Customer");
        // A body without a policyIDs key gets a missing-parameter error response rather than an
        // exception; when the key is present, with any value, the request moves on to the try
        // block.
        if (requestParams.containsKey("policyIDs")) {
            try {
                    // policyIDs is cast to ArrayList, so it must arrive as a JSON array; deletion
                    // goes ahead only when arePoliciesUnderCustomer returns true for those IDs and
                    // the X-Customer value.
                    if(invBlockExecutableService.arePoliciesUnderCustomer((ArrayList) requestParams.get("policyIDs"), Long.parseLong(customer))){
                        // The whole request map, not just the ID list, is handed to the service,
                        // and its result becomes the entity of a 200 response.
                        return Response.status(Response.Status.OK).entity(invBlockExecutableService.deleteBlockPolicies(requestParams)).build();
                    }else{
                        // When the ownership check fails, nothing is deleted and UNAUTHORIZED is
                        // returned as a response, not thrown.
                        return DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
                                "dc.rest.authentication.unauthorized");
                    }
            } catch (Exception e) {
                // Any exception from the cast, the customer parse or either service call is
                // wrapped as an INTERNAL_ERROR DCAPIException, so a non-numeric X-Customer or a
                // non-list policyIDs surfaces as an internal error.
                throw new DCAPIException(e, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
            }
        }else{
            return DCAPIResponse.missingParamErrorResponse("policyIDs parameter missing");
        }
    }

    /**
     * To tell the UI whether the success message for a new policy is to be displayed or not
     *
     * @param containerRequest - request which contains userDetails in SecurityContext
     */
    @GET
    @Path("messageForNewPolicy")
    @Produces("application/newPolicyMessage.v1+json")
    public HashMap getMessageForNewPolicy(@Context ContainerRequestContext containerRequest) {
        DCUser userDetails = (DCUser) containerRequest.getSecurityContext().getUserPrincipal();
        // Only the login ID and the customer ID reach the service; none of the user's other
        // details are passed on.
        Long loginID = userDetails.getLoginID();
        Long customerID = Long.valueOf(String.valueOf(containerRequest.getProperty("X-Customer")));
        return invBlockExecutableService.canSuccessMsgForNewPolicyBeShown(customerID, loginID);
    }

    /**
     * To tell the UI if an app already exists in the system
     *
     * @param containerRequest - request which contains userDetails in SecurityContext
     */
    @GET
    @Path("firstPolicy")
    @Produces("application/firstPolicyCreated.v1+json")
    public HashMap checkIfFirstPolicyCreated(@Context ContainerRequestContext containerRequest) throws DCAPIException {
        DCUser userDetails = (DCUser) containerRequest.getSecurityContext().getUserPrincipal();
        if (!invBlockExecutableService.isUserAuthorisedForBlockPolicy(userDetails)) {
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
                    "dc.rest.authentication.unauthorized");
        }
        // The customer ID is read only after authorization passes, and it is the only value the
        // service gets, so the answer does not depend on which authorised user asks.
        Long customerID = Long.valueOf(String.valueOf(containerRequest.getProperty("X-Customer")));
        return invBlockExecutableService.isSavedAppAvailableForDropDown(customerID);
    }

    /**
     * Get custom groups, optionally filtered by custom group name.
     *
     * @param containerRequest - request which contains userDetails in SecurityContext
     * @param customGroupName  - custgrpname that you want to match
     */
    @GET
    @Path("customGroups")
    @Produces("application/getCustomGroups.v1+json")
    public ArrayList getCustomGroups(@Context ContainerRequestContext containerRequest, @QueryParam("customGroupName") String customGroupName,
                                     @QueryParam("offset") Integer offset, @QueryParam("limit") Integer limit) throws DCAPIException {
        DCUser userDetails = (DCUser) containerRequest.getSecurityContext().getUserPrincipal();
        if (!invBlockExecutableService.isUserAuthorisedForBlockPolicy(userDetails)) {
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
                    "dc.rest.authentication.unauthorized");
        }
        Long customerID = Long.valueOf(String.valueOf(containerRequest.getProperty("X-Customer")));
        // Fixed at true for every call from this endpoint; the shared service method takes this
        // flag as its last argument.
        boolean isPolicyApplied = true; //Only for Block Exe
        // offset and limit are boxed Integers that stay null when their query parameters are
        // omitted, and customGroupName may be null too; all three are passed on unchanged.
        return invBlockExecutableService.getCustomGroups(userDetails, customGroupName, customerID, offset, limit, isPolicyApplied);
    }

    /**
     * get properties used to display the navigation bar
     */
    @GET
    @Path("navigationProperties")
    @Produces("application/getNavigationProperties.v1+json")
    public Hashtable getNavigationProperties() {
        // Takes no request context, so at this layer the result cannot vary by user or customer.
        return invBlockExecutableService.getNavigationProperties();
    }

    /**
     * gets saved executables
     *
     * @param blockMethod - block method filter
     */
    @GET
    @Path("executables")
    @Produces("application/getSavedExecutables.v1+json")
    public ArrayList getSavedExecutables(@QueryParam("applicationName") String executableName,
                                         @QueryParam("blockMethod") String blockMethod,
                                         @QueryParam("offset") Integer offset,
                                         @QueryParam("limit") Integer limit,
                                         @Context ContainerRequestContext containerRequest) throws DCAPIException {
        DCUser userDetails = (DCUser) containerRequest.getSecurityContext().getUserPrincipal();
        if (!invBlockExecutableService.isUserAuthorisedForBlockPolicy(userDetails)){
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
                    "dc.rest.authentication.unauthorized");
        }
        Long customerID = Long.valueOf(String.valueOf(containerRequest.getProperty("X-Customer")));
        // The service argument order is name, offset, limit, then blockMethod and customer, which
        // differs from the query parameter order above; any of the four query values may be null.
        return invBlockExecutableService.getSavedExecutables(executableName, offset, limit, blockMethod, customerID);
    }

    /**
     * get details of the policy represented by the policyID
     *
     * @param policyID - criteria for finding the details
     */
    @GET
    @ValidBlockExePolicy
    @Path("{policyID}/details")
    @Produces("application/getPolicyDetails.v1+json")
    public Hashtable getPolicyDetails(@PathParam("policyID") Long policyID,
                                      @Context ContainerRequestContext containerRequest) throws DCAPIException {
        DCUser userDetails = (DCUser) containerRequest.getSecurityContext().getUserPrincipal();
        if (!invBlockExecutableService.isUserAuthorisedForBlockPolicy(userDetails)) {
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
                    "dc.rest.authentication.unauthorized");
        }
        Long customerID = Long.valueOf(String.valueOf(containerRequest.getProperty("X-Customer")));
        // The lookup receives the caller's customer as well as the path policy ID.
        return invBlockExecutableService.getPolicyDetails(policyID, customerID);
    }

    /**
     * checks whether a custom group is already associated with a Policy.
     *
     * @return - policy existence details for the custom group
     */
    @GET
    @Path("{customGroupID}/policyExists")
    @Produces("application/getPolicyDetails.v1+json")
    public Hashtable checkIfPolicyExists(@PathParam("customGroupID") Long customGroupID,
                                         @Context ContainerRequestContext containerRequest) throws DCAPIException {
        DCUser userDetails = (DCUser) containerRequest.getSecurityContext().getUserPrincipal();
        if (!invBlockExecutableService.isUserAuthorisedForBlockPolicy(userDetails)) {
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
                    "dc.rest.authentication.unauthorized");
        }
        Long customerID = Long.valueOf(String.valueOf(containerRequest.getProperty("X-Customer")));
        // This is the same check addBlockPolicy uses; the status entry it returns is what that
        // method compares with "false".
        return invBlockExecutableService.checkIfPolicyExistsForCustomGroup(customGroupID, customerID);
    }

    /**
     * checks if executable exists
     */
    @POST
    @Path("isExecutablePresent")
    @Consumes("application/executableExist.v1+json")
    @Produces("application/executableExistStatus.v1+json")
    public Hashtable checkIfExecutableExists(Map blockExePolicyDetails, @Context ContainerRequestContext containerRequest) throws DCAPIException {
        DCUser userDetails = (DCUser) containerRequest.getSecurityContext().getUserPrincipal();
        if (!invBlockExecutableService.isUserAuthorisedForBlockPolicy(userDetails)) {
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
                    "dc.rest.authentication.unauthorized");
        }
        Long customerID = Long.valueOf(String.valueOf(containerRequest.getProperty("X-Customer")));
        // The body map is passed on unchanged together with the customer ID.
        return invBlockExecutableService.checkIfExecutableExists(blockExePolicyDetails, customerID);
    }

    /**
     * Import block Executable Policies from an uploaded CSV file
     *
     * @param requestParam - request carrying the uploaded csvFile
     * @param containerRequest - Currently logged in User
     * @return import status
     */
    @POST
    @Path("import")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces("application/importBlockExeDetails.v1+json")
    public HashMap importBlockExePolicies(@Context HttpServletRequest requestParam, @Context ContainerRequestContext containerRequest) throws DCAPIException, APIException {
        // Starts empty, so a failed precondition check returns an empty map, as does any exception
        // when InvUtil.handleException returns without throwing.
        HashMap hashMap = new HashMap();
        try {
            // The multipart form field must be named csvFile; the file is fetched before the user
            // is checked.
            File uploadedFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFile(requestParam, "csvFile");
            DCUser loggedInUser = (DCUser) containerRequest.getSecurityContext().getUserPrincipal();
            // This DCAPIException is thrown inside the try, so it is caught below and handed to
            // InvUtil.handleException like any other failure.
            if (!invBlockExecutableService.isUserAuthorisedForBlockPolicy(loggedInUser)) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
                        "dc.rest.authentication.unauthorized");
            }
            // The CSV precondition check takes the user ID, not the login ID.
            Long userId = loggedInUser.getUserID();
            Long customerID = Long.valueOf(String.valueOf(containerRequest.getProperty("X-Customer")));
            // The import runs only when checkPreconditions returns true for this user, the
            // BLOCKEXE import type and the file; otherwise the empty map is returned with no
            // error.
            if(CSVImporter.getImmutableInstance().checkPreconditions(userId, CSVImportType.BLOCKEXE, uploadedFile)) {
                // The file is marked read-only before the service reads it.
                uploadedFile.setReadOnly();
                // The service result replaces the empty map and is what the client receives as the
                // import status.
                hashMap = invBlockExecutableService.importBlockExePolicies(customerID, loggedInUser, uploadedFile);
            }
        } catch (Exception e) {
            // Catches every exception, including the authorization failure above;
            // InvUtil.handleException decides what reaches the client, and if it returns normally
            // the map is returned as it stood.
            InvUtil.handleException(e, "Issue in importing block policies");
        }
        return hashMap;
    }

}
