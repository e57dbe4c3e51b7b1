/*
 * Serves two GET calls for one template id, both through ABMEnrollmentHandler of template type 10,
 * with the customer id taken from the request context. One returns the template's details as a
 * map, the other the encoded file content as plain text. Each rethrows APIHTTPException unchanged
 * and turns any other exception into COM0004 after logging it.
 */
package com.me.mdm.api.controller;

import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.enrollment.admin.apple.ABMEnrollmentHandler;
import com.me.mdm.server.enrollment.api.model.enrollmenttemplate.EnrollmentTemplateModel;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.json.JSONObject;

/**
 * Apple Business Manager enrollment templates (type 10) of the request's customer: the template's
 * token, its expiry mail address and its profile, and the token's public key (Base64 text).
 */
@Path("enrollment_templates/abm/{template_id}")
public class EnrollmentTemplateController extends MdmBaseController {

    public Logger logger = Logger.getLogger("MDMEnrollment");

    @GET
    public Map<String, Object> getEnrollmentDetails(@Context ContainerRequestContext requestContext, @PathParam("template_id") Long templateId) {
        try {
            // The lookup is keyed by template and customer together; toMap turns the JSONObject
            // result into a Map for JAX-RS to serialize.
            JSONObject requestJSON = new JSONObject().put("TEMPLATE_ID", templateId).put("CUSTOMER_ID", getCustomerId(requestContext));
            return new ABMEnrollmentHandler(10).getEnrollmentDetails(requestJSON).toMap();
        } catch (APIHTTPException ex) {
            logger.log(Level.SEVERE, "Exception while getEnrollmentDetails..{0}", ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getEnrollmentDetails..{0}", ex);
            throw new APIHTTPException("COM0004");
        }
    }

    @GET
    @Path("file")
    @Produces(MediaType.TEXT_PLAIN)
    public String getEncodedFileContent(@Context ContainerRequestContext requestContext, @PathParam("template_id") Long templateId) {
        try {
            // The same two keys go into a model here instead of JSON, and the returned text is
            // sent as text/plain.
            EnrollmentTemplateModel model = new EnrollmentTemplateModel();
            model.setTemplateId(templateId);
            model.setCustomerId(getCustomerId(requestContext));
            return new ABMEnrollmentHandler(10).getEncodedFileContent(model);
        } catch (APIHTTPException ex) {
            logger.log(Level.SEVERE, "Exception while getEncodedFileContent..{0}", ex);
            throw ex;
        } catch (Exception ex) {
            // As in the details call, the cause stays in the log and the caller sees only COM0004.
            logger.log(Level.SEVERE, "Exception while getEncodedFileContent..{0}", ex);
            throw new APIHTTPException("COM0004");
        }
    }
}
