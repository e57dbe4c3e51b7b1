/*
 * Provides create, read, update, delete, suspend and resume endpoints for deployment test groups
 * under patch/deployment/testGroup, plus an update of a group's notification settings. Each
 * handler reads the customer ID and either the DCUser or the user ID from the request context
 * through PatchRequestUtils, then calls a static TestGroupService method. Apart from the list
 * endpoint, every handler declares the two-role requirement through @AllRolesMatched together with
 * @IsTestGroupAllowed, and every handler that changes data also carries @NotDemoMode. The list
 * endpoint instead checks the roles in code.
 */
package com.me.dc.patch.api.v1.controller;

import com.me.dc.common.api.annotations.AllRolesMatched;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.annotations.IsTestGroupAllowed;
import com.me.dc.patch.api.annotations.NotDemoMode;
import com.me.dc.patch.api.v1.model.deployment.TestGroup;
import com.me.dc.patch.api.v1.service.PatchRequestUtils;
import com.me.dc.patch.api.v1.service.TestGroupService;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

@Path("patch/deployment/testGroup")
public class TestGroupController
{
    /**
     * Only used to read caller identity from the request; the test group work itself is done by
     * static service calls.
     */
    private PatchRequestUtils patchRequestUtils = new PatchRequestUtils();

    @GET
    @Produces({"application/getAllTestGroup.v1+json"})
    @CustomerSegmented
    public List getAll(@Context ContainerRequestContext requestContext)
    {
        Long customerID = patchRequestUtils.getCustomerIdFromReq(requestContext);
        DCUser dcUser = patchRequestUtils.getUser(requestContext);
        // Both roles are required; a caller missing either one gets an empty list instead of an
        // error, unlike the other endpoints here.
        if(dcUser.isUserInRole("All_Managed_Computer") && dcUser.isUserInRole("PatchMgmt_Admin"))
        {
            return TestGroupService.getTestGroupList(customerID);
        }
        return new ArrayList<>();
    }

    @POST
    @Consumes({"application/createTestGroup.v1+json"})
    @Produces({"application/createTestGroup.v1+json"})
    @CustomerSegmented
    @AllRolesMatched(@javax.annotation.security.RolesAllowed(value={"All_Managed_Computer","PatchMgmt_Admin"}))
    @NotDemoMode
    @IsTestGroupAllowed
    public HashMap create(TestGroup testGroup, @Context ContainerRequestContext requestContext) throws DCAPIException
    {
        long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
        DCUser dcUser = patchRequestUtils.getUser(requestContext);
        // The new group is created under the caller's customer, and the full user is passed along
        // with the body.
        return TestGroupService.createTestGroup(customerId, dcUser, testGroup);
    }

    @GET
    @Path("{collectionID}")
    @Produces({"application/getTestGroup.v1+json"})
    @CustomerSegmented
    @AllRolesMatched(@javax.annotation.security.RolesAllowed(value={"All_Managed_Computer","PatchMgmt_Admin"}))
    @IsTestGroupAllowed
    public TestGroup get(@PathParam("collectionID") long collectionID, @Context ContainerRequestContext requestContext) throws DCAPIException
    {
        long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
        // Only the numeric user ID is needed for reading details, not the whole DCUser.
        long userId = patchRequestUtils.getUserIdFromReq(requestContext);
        return TestGroupService.getTestGroupDetails(customerId, userId, collectionID);
    }

    @PUT
    @Path("{collectionID}")
    @Consumes({"application/updateTestGroup.v1+json"})
    @Produces({"application/updateTestGroup.v1+json"})
    @CustomerSegmented
    @AllRolesMatched(@javax.annotation.security.RolesAllowed(value={"All_Managed_Computer","PatchMgmt_Admin"}))
    @NotDemoMode
    @IsTestGroupAllowed
    public HashMap update(@PathParam("collectionID") long collectionId, TestGroup testGroup,@Context ContainerRequestContext requestContext) throws DCAPIException
    {
        long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
        DCUser dcUser = patchRequestUtils.getUser(requestContext);
        // The path ID overwrites any collectionID sent in the body, so PUT testGroup/7 always
        // updates group 7.
        testGroup.setCollectionID(collectionId);
        return TestGroupService.modifyTestGroup(customerId, dcUser, testGroup);
    }

    @DELETE
    @Path("{collectionID}")
    @Produces({"application/deleteTestGroup.v1+json"})
    @CustomerSegmented
    @AllRolesMatched(@javax.annotation.security.RolesAllowed(value={"All_Managed_Computer","PatchMgmt_Admin"}))
    @NotDemoMode
    @IsTestGroupAllowed
    public HashMap delete(@PathParam("collectionID") long collectionId, @Context ContainerRequestContext requestContext) throws DCAPIException
    {
        long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
        DCUser dcUser = patchRequestUtils.getUser(requestContext);
        return TestGroupService.deleteTestGroup(customerId, dcUser, collectionId);
    }

    @PUT
    @Path("{collectionID}/notificationSettings")
    @Consumes({"application/updateNotificationSettings.v1+json"})
    @Produces({"application/updateNotificationSettings.v1+json"})
    @CustomerSegmented
    @AllRolesMatched(@javax.annotation.security.RolesAllowed(value={"All_Managed_Computer","PatchMgmt_Admin"}))
    @NotDemoMode
    @IsTestGroupAllowed
    public HashMap updateNotificationSettings(@Context ContainerRequestContext requestContext, @PathParam("collectionID") long collectionId, TestGroup.NotificationSettings notificationSettings) throws DCAPIException
    {
        DCUser dcUser = patchRequestUtils.getUser(requestContext);
        Long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);

        // The collection ID from the path and the settings body are passed together with two fixed
        // true flags.
        return TestGroupService.updateNotificationSettings(customerId,dcUser,collectionId,true,notificationSettings,true);
    }

    @POST
    @Path("{collectionID}/suspend")
    @Produces({"application/suspendTestGroup.v1+json"})
    @Consumes({"application/suspendTestGroup.v1+json"})
    @CustomerSegmented
    @AllRolesMatched(@javax.annotation.security.RolesAllowed(value={"All_Managed_Computer","PatchMgmt_Admin"}))
    @NotDemoMode
    @IsTestGroupAllowed
    public HashMap suspend(@PathParam("collectionID") long collectionId, @Context ContainerRequestContext requestContext) throws DCAPIException
    {
        long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
        DCUser dcUser = patchRequestUtils.getUser(requestContext);
        // No request body is read even though a media type is declared; the path ID alone selects
        // the group.
        return TestGroupService.suspendTestGroup(customerId, dcUser, collectionId);
    }

    @POST
    @Path("{collectionID}/resume")
    @Produces({"application/resumeTestGroup.v1+json"})
    @Consumes({"application/resumeTestGroup.v1+json"})
    @CustomerSegmented
    @AllRolesMatched(@javax.annotation.security.RolesAllowed(value={"All_Managed_Computer","PatchMgmt_Admin"}))
    @NotDemoMode
    @IsTestGroupAllowed
    public HashMap resume(@PathParam("collectionID") long collectionId, @Context ContainerRequestContext requestContext) throws DCAPIException
    {
        long customerId = patchRequestUtils.getCustomerIdFromReq(requestContext);
        DCUser dcUser = patchRequestUtils.getUser(requestContext);
        // Mirrors suspend: the same identity lookups and the same path-only group selection.
        return TestGroupService.resumeTestGroup(customerId, dcUser, collectionId);
    }
}
