/*
 * Exposes the user notification policy over REST. GET returns the stored policy through a service
 * instance held in a field. POST saves through the service returned by
 * NotificationPolicyFactoryProvider, then writes a one-line security audit record. That record
 * holds the submitted policy serialized to JSON and a remark chosen by whether the save answered
 * 202 Accepted. When the service throws an APIException, the audit step is skipped and the
 * exception reaches the client.
 */
package com.me.ems.framework.uac.api.v1.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.ems.framework.common.api.annotations.RestrictMatched;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.NotificationPolicy;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.framework.uac.api.v1.service.NotificationPolicyServiceImpl;
import com.me.ems.framework.uac.factory.NotificationPolicyFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.json.simple.JSONObject;

@Path("notificationPolicy")
public class NotificationPolicyController {
    /**
     * Used here only when the audit JSON cannot be serialized.
     */
    Logger logger = Logger.getLogger("UserManagementLogger");
    /**
     * Only the GET handler uses this instance; saves go through the factory provider instead.
     */
    NotificationPolicyServiceImpl notificationPolicyServiceImpl = new NotificationPolicyServiceImpl();

    @GET
    @Produces("application/notificationPolicyResponse.v1+json")
    public Response getNotificationPolicyDetails() throws APIException {
        // Always answers 200; the body is an empty policy object when nothing active is stored.
        return Response.status(Response.Status.OK).entity(notificationPolicyServiceImpl.getNotificationPolicyDetails())
                .build();
    }

    @POST
    @Consumes("application/saveNotificationPolicy.v1+json")
    @RestrictMatched("Probe")
    public Response saveNotificationPolicyDetails(final NotificationPolicy notificationPolicy,
            @Context ContainerRequestContext requestContext,
            @Context HttpServletRequest httpServletRequest) throws APIException {
        SecurityContext securityContext = requestContext.getSecurityContext();
        // The cast requires the request's principal to be this User model; the service uses its
        // name for the event log.
        User user = (User) securityContext.getUserPrincipal();
        // If the save throws, the exception propagates past the audit block below, so failed saves
        // that throw leave no audit line.
        Response response = NotificationPolicyFactoryProvider.getNotificationPolicyServiceObject()
                .saveNotificationPolicyDetails(notificationPolicy, user, httpServletRequest);
        try {
            ObjectMapper mapper = new ObjectMapper();
            JSONObject jsonObject = new JSONObject();
            // The policy goes in as a JSON string value, not as a nested object.
            jsonObject.put("notification_policy", mapper.writeValueAsString(notificationPolicy));
            String remark = "notification policy update successfully";
            // Any status other than 202 is recorded as a failure.
            if (response.getStatus() != Response.Status.ACCEPTED.getStatusCode()) {
                remark = "notification policy update failed";
            }
            jsonObject.put("REMARKS", remark);
            SecurityOneLineLogger.log("User_Management", "NotificationPolicyUpdate", jsonObject, Level.INFO);
        } catch (JsonProcessingException e) {
            logger.log(Level.WARNING, "Exception while logging the data of Notification policy", e);
        }
        return response;
    }
}
