/*
 * Two deprovisioning endpoints that hand their input to DeprovisionService. The POST takes a
 * request model bound by JAX-RS. The PUT rebuilds the MDM API request JSON through APIRequest:
 * msg_header with device_id and the caller's filters, and msg_body from the JSON body. In the PUT,
 * APIHTTPException passes through, and any other exception is logged and replaced with COM0004.
 */
package com.me.mdm.api.controller;

import com.me.mdm.api.APIRequest;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.device.api.model.DeprovisionWipeOptionsRequestModel;
import com.me.mdm.server.device.api.model.DeprovisionWipeOptionsResponseModel;
import com.me.mdm.server.device.api.service.DeprovisionService;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.json.JSONObject;

/**
 * Deprovisioning devices: which wipe options the chosen devices allow, and a device's wipe options
 * (the request's JSON body is the msg_body that DeprovisionService reads).
 */
@Path("deprovision")
public class DeprovisionController extends MdmBaseController {

    public Logger logger = Logger.getLogger("MDMEnrollment");

    @POST
    @Path("wipe_options")
    public DeprovisionWipeOptionsResponseModel validateWipeStatus(DeprovisionWipeOptionsRequestModel requestModel) {
        return new DeprovisionService().validateWipeStatus(requestModel);
    }

    @PUT
    @Path("devices/{device_id}/wipe_options")
    public void saveRemoteWipeOptions(@Context HttpServletRequest request, @PathParam("device_id") Long deviceId) {
        try {
            // APIRequest reads the body only for an application/json content type, so other
            // content types reach the service without msg_body.
            JSONObject requestJSON = new APIRequest(request, new JSONObject().put("device_id", deviceId)).toJSONObject();
            new DeprovisionService().saveRemoteWipeOptions(requestJSON);
        } catch (APIHTTPException ex) {
            // The exception is passed as the message parameter, so the log shows its text but not
            // its stack trace.
            logger.log(Level.SEVERE, "Exception while saveRemoteWipeOptions..{0}", ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while saveRemoteWipeOptions..{0}", ex);
            throw new APIHTTPException("COM0004");
        }
    }
}
