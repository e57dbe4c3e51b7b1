/*
 * Exposes banner endpoints under v2/banner: a GET that returns the banner for the calling user, a
 * PUT that records an action on a banner template, and a POST that requests assistance with a mail
 * ID. Each handler takes the User from the security context and hands the work to one shared
 * ProductBannerService. Missing required inputs are logged and rejected with an APIException
 * before the service is called.
 */
package com.me.ems.onpremise.productbanner.api.v2.controller;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.onpremise.productbanner.api.v2.model.BannerData;
import com.me.ems.onpremise.productbanner.api.v2.service.ProductBannerService;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("v2/banner")
public class ProductBannerController {

    /**
     * One static instance serves every request and every resource instance.
     */
    static ProductBannerService productBannerService = new ProductBannerService();

    static final Logger logger = Logger.getLogger(ProductBannerController.class.getName());

    @GET
    @Produces("application/bannerContent.v2+json")
    public BannerData getBannerData(@Context SecurityContext securityContext) throws APIException {
        // The principal is cast to User, so the security layer must install a User principal.
        User user = (User) securityContext.getUserPrincipal();
        return productBannerService.getBannerData(user, false);
    }

    @PUT
    public Response action(@Context SecurityContext securityContext,@QueryParam("templateID") String bannerID,@QueryParam("action") String action) throws APIException {
        User user = (User) securityContext.getUserPrincipal();
        if ( bannerID==null ) {
            logger.log(Level.SEVERE, "templateID is not sent in request.");
            throw new APIException("IAM0003");
        }
        productBannerService.updateBannerAction(bannerID, action, user, Boolean.FALSE);
        return Response.ok().build();
    }

    @POST
    @Path("assist")
    @Consumes("application/bannerAssistance.v2+json")
    public Response assist(Map<String, String> payload, @Context SecurityContext securityContext) throws APIException {
        User user = (User) securityContext.getUserPrincipal();
        String mailID = payload.get("mailID");
        String bannerID= payload.get("templateID");
        if (bannerID == null || mailID == null) {
            logger.log(Level.SEVERE, "templateID or mailID is not sent in the payload of request.");
            throw new APIException("IAM0003");
        }
        productBannerService.assistCustomer(user,bannerID, mailID);
        return Response.ok().build();
    }
}
