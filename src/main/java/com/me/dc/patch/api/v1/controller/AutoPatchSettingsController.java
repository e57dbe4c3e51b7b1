/*
 * Serves the REST endpoints under patch/apd/tasks for automatic patch deployment tasks. Most
 * methods read the caller, and for some also the customer id, from the request through
 * PatchRequestUtils. They then pass the body or a built map to the matching APDService method and
 * return what it gives. withUser builds the shared request map for the per-task calls by adding
 * the user and the task id. The bulk suspend, resume and delete calls instead take a list of task
 * id strings and the SecurityContext.
 */
package com.me.dc.patch.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.v1.service.APDService;
import com.me.dc.patch.api.v1.service.PatchRequestUtils;

import java.util.ArrayList;
import java.util.HashMap;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

/**
 * Automatic patch deployment (APD) tasks, registered by PatchJerseyControllers: the task list,
 * creating, viewing and changing a task (targets, notification, expiry, deployment policy, name),
 * suspending, resuming and deleting tasks. Each endpoint takes the caller from the request and
 * hands off to APDService; bodies are the service's own maps.
 */
@Path("patch/apd/tasks")
public class AutoPatchSettingsController {

    /**
     * Each controller instance has one service and one request helper, and all its endpoints share
     * them.
     */
    APDService apdService = new APDService();

    PatchRequestUtils patchRequestUtils = new PatchRequestUtils();

    /**
     * Adds the caller under dcUser to the given map, or to a new map when the body is null, and
     * changes the caller's map in place. The task id is put under both taskId and taskID, so code
     * reading either spelling finds it. The task id is left out when null, as for the task list.
     */
    private HashMap withUser(HashMap request, Long taskId, ContainerRequestContext requestContext) {
        HashMap map = request == null ? new HashMap() : request;
        map.put("dcUser", patchRequestUtils.getUser(requestContext));
        if (taskId != null) {
            map.put("taskId", taskId);
            map.put("taskID", taskId);
        }
        return map;
    }

    @GET
    @Produces({"application/apdTasks.v1+json"})
    public HashMap showAPDTaskList(@Context ContainerRequestContext requestContext) throws DCAPIException {
        // The map is built with no task id. dcUser is then removed from the reply, so the user
        // object is not sent back when the service's response carries it.
        HashMap response = apdService.showAPDTaskList(withUser(null, null, requestContext));
        response.remove("dcUser");
        return response;
    }

    @POST
    @CustomerSegmented
    @Consumes({"application/json"})
    @Produces({"application/apdTask.v1+json"})
    public HashMap addTask(HashMap configFields, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // Creation passes the customer, the body and the user as separate arguments rather than
        // through withUser.
        return apdService.addTaskDetails(patchRequestUtils.getCustomerIdFromReq(requestContext), configFields, patchRequestUtils.getUser(requestContext));
    }

    @GET
    @Path("nextTaskName")
    @Produces({"application/apdNextTaskName.v1+json"})
    public HashMap nextTaskName() throws DCAPIException {
        HashMap response = new HashMap();
        response.put("taskName", apdService.nextTaskName());
        return response;
    }

    @POST
    @Path("validateTaskName")
    @Consumes({"application/json"})
    @Produces({"application/apdValidateTaskName.v1+json"})
    public HashMap validateTaskName(HashMap request, @QueryParam("taskId") Long taskId) throws DCAPIException {
        // The task id comes from the query string and is null when that parameter is absent. It is
        // put into the body map either way.
        request.put("taskId", taskId);
        return apdService.validateTaskName(request);
    }

    @GET
    @Path("{taskId}")
    @Produces({"application/apdTask.v1+json"})
    public HashMap viewTaskStatus(@PathParam("taskId") Long taskId, @QueryParam("excludeTargets") Boolean excludeTargets, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // excludeTargets is a boxed Boolean and is null when the query parameter is absent.
        HashMap response = apdService.viewTaskStatus(withUser(null, taskId, requestContext), excludeTargets);
        response.remove("dcUser");
        return response;
    }

    @PUT
    @Path("{taskId}")
    @CustomerSegmented
    @Consumes({"application/json"})
    @Produces({"application/apdTask.v1+json"})
    public HashMap modifyTask(@PathParam("taskId") Long taskId, HashMap configFields, @Context ContainerRequestContext requestContext) throws Exception {
        // Only the taskID spelling is set here, because the map goes straight to
        // addModifiedTaskDetails without withUser.
        configFields.put("taskID", taskId);
        return apdService.addModifiedTaskDetails(patchRequestUtils.getCustomerIdFromReq(requestContext), configFields, patchRequestUtils.getUser(requestContext));
    }

    @GET
    @Path("{taskId}/targets")
    @Produces({"application/apdTargets.v1+json"})
    public HashMap getTargetDetails(@PathParam("taskId") Long taskId) throws Exception {
        return apdService.getTargetDetails(taskId);
    }

    @GET
    @Path("{taskId}/notificationSettings")
    @Produces({"application/apdNotificationSettings.v1+json"})
    public HashMap getNotificationSettings(@PathParam("taskId") Long taskId) throws DCAPIException {
        return apdService.getNotificationSettingForTask(taskId);
    }

    @PUT
    @Path("{taskId}/notificationSettings")
    @Consumes({"application/json"})
    @Produces({"application/apdNotificationSettings.v1+json"})
    public HashMap modifyNotificationSettings(@PathParam("taskId") Long taskId, HashMap request, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // The body map itself is given the user and task id and handed on.
        return apdService.modifyTaskNotification(withUser(request, taskId, requestContext));
    }

    @GET
    @Path("{taskId}/expirySettings")
    @Produces({"application/apdExpirySettings.v1+json"})
    public HashMap getExpirySettings(@PathParam("taskId") Long taskId) throws DCAPIException {
        return apdService.getExpirySettingForTask(taskId);
    }

    @PUT
    @Path("{taskId}/expirySettings")
    @Consumes({"application/json"})
    @Produces({"application/apdExpirySettings.v1+json"})
    public HashMap modifyExpirySettings(@PathParam("taskId") Long taskId, HashMap request, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // This follows the same pattern as the notification update: the body plus the user and
        // task id.
        return apdService.modifyExpiryTimePeriodSettings(withUser(request, taskId, requestContext));
    }

    @GET
    @Path("{taskId}/deploymentSettings")
    @Produces({"application/apdDeploymentSettings.v1+json"})
    public HashMap getDeploymentSettings(@PathParam("taskId") Long taskId, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // This call only reads, but the user is still passed, and dcUser is removed from the reply
        // as in the task list.
        HashMap response = apdService.getDeploymentSettingsForTask(withUser(null, taskId, requestContext));
        response.remove("dcUser");
        return response;
    }

    @PUT
    @Path("{taskId}/deploymentSettings")
    @CustomerSegmented
    @Consumes({"application/json"})
    @Produces({"application/apdDeploymentSettings.v1+json"})
    public HashMap modifyDeploymentPolicy(@PathParam("taskId") Long taskId, HashMap request, @Context ContainerRequestContext requestContext) throws DCAPIException {
        HashMap map = withUser(request, taskId, requestContext);
        // Unlike the other per-task updates, this one also adds the customer id from the request
        // to the map, under customerId.
        map.put("customerId", patchRequestUtils.getCustomerIdFromReq(requestContext));
        return apdService.modifyDeploymentPolicy(map);
    }

    @PUT
    @Path("{taskId}/name")
    @CustomerSegmented
    @Consumes({"application/json"})
    @Produces({"application/apdTaskName.v1+json"})
    public HashMap updateTaskName(@PathParam("taskId") Long taskId, HashMap request, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // Only taskId is set on the body, while the user and customer id go as separate arguments.
        request.put("taskId", taskId);
        return apdService.updateTaskName(request, patchRequestUtils.getUser(requestContext), patchRequestUtils.getCustomerIdFromReq(requestContext));
    }

    @POST
    @Path("suspend")
    @Consumes({"application/json"})
    @Produces({"application/apdTaskAction.v1+json"})
    public HashMap suspendTasks(ArrayList<String> taskIDs, @Context SecurityContext securityContext) throws DCAPIException {
        // The ids arrive as strings in the JSON array, and the SecurityContext is passed instead
        // of a resolved user.
        return apdService.suspendTask(taskIDs, securityContext);
    }

    @POST
    @Path("resume")
    @Consumes({"application/json"})
    @Produces({"application/apdTaskAction.v1+json"})
    public HashMap resumeTasks(ArrayList<String> taskIDs, @Context SecurityContext securityContext) throws DCAPIException {
        return apdService.resumeTask(taskIDs, securityContext);
    }

    @POST
    @Path("delete")
    @Consumes({"application/json"})
    @Produces({"application/apdTaskAction.v1+json"})
    public HashMap deleteTasks(ArrayList<String> taskIDs, @Context SecurityContext securityContext) throws DCAPIException {
        // Deletion has the same bulk shape as suspend and resume.
        return apdService.deleteTask(taskIDs, securityContext);
    }
}
