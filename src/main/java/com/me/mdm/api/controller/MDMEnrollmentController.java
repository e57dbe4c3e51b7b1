/*
 * Serves the enrollment page's REST calls by passing each request to a new MDMEnrollmentService
 * and turning failures into API errors. The device-name update first fills the model with the
 * request's customer and the device id from the path, so the body cannot choose either. An
 * APIHTTPException from the service passes through with its own code. Any other exception is
 * logged and answered as COM0004.
 */
package com.me.mdm.api.controller;

import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.enrollment.api.model.EnrollmentCheckForDevicesModel;
import com.me.mdm.server.enrollment.api.model.UpdateDeviceNameModel;
import com.me.mdm.server.enrollment.api.service.MDMEnrollmentService;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

/**
 * Enrollment page requests: whether a tab (query parameter tab) has devices, and a device's name.
 */
@Path("enrollment")
public class MDMEnrollmentController extends MdmBaseController {

    public Logger logger = Logger.getLogger("MDMEnrollment");

    @GET
    @Path("check_for_devices")
    public EnrollmentCheckForDevicesModel checkForDevices(@Context ContainerRequestContext requestContext) {
        try {
            // The service reads what it needs, such as the tab query parameter, from the request
            // context itself.
            return new MDMEnrollmentService().checkForDevices(requestContext);
        } catch (APIHTTPException ex) {
            // Rethrown as it is, so the service's specific error code reaches the client instead
            // of COM0004.
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while checkForDevices..{0}", ex);
            throw new APIHTTPException("COM0004");
        }
    }

    @PUT
    @Path("devices/{device_id}/name")
    public void updateDeviceName(@Context ContainerRequestContext requestContext, @PathParam("device_id") Long deviceId, UpdateDeviceNameModel model) {
        try {
            // Customer and device overwrite any values the body set. getCustomerId gives null when
            // CustomerSegmentedFilter set no customer property.
            model.setCustomerId(getCustomerId(requestContext));
            model.setManagedDeviceId(deviceId);
            new MDMEnrollmentService().updateDeviceNameService(model);
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while updateDeviceName..{0}", ex);
            throw new APIHTTPException("COM0004");
        }
    }
}
