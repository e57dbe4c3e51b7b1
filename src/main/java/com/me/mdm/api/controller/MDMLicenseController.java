package com.me.mdm.api.controller;

import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.enrollment.api.model.LicenseDetailsModel;
import com.me.mdm.server.enrollment.api.model.LicenseResolveModel;
import com.me.mdm.server.enrollment.api.service.MDMLicenseService;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

/**
 * The MDM licence of the console: its details, and resolving more managed devices than it allows.
 */
@Path("mdm_license")
public class MDMLicenseController extends MdmBaseController {

    public Logger logger = Logger.getLogger("MDMEnrollment");

    @GET
    @Path("details")
    public LicenseDetailsModel getLicenseDetails(@Context ContainerRequestContext requestContext) {
        try {
            return new MDMLicenseService().getLicenseDetails(requestContext);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getLicenseDetails..{0}", ex);
            throw new APIHTTPException("COM0004");
        }
    }

    /** The devices of the body's customer that stay managed; its other managed devices wait for a licence. */
    @POST
    @Path("resolve")
    public void resolveLicenseCount(LicenseResolveModel licenseResolveModel) {
        try {
            new MDMLicenseService().resolveMDMLicenseCount(licenseResolveModel);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while resolveMDMLicenseCount..{0}", ex);
            throw new APIHTTPException("COM0004");
        }
    }
}
