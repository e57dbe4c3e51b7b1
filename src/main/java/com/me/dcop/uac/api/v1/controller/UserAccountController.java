/*
 * Exposes REST endpoints under users for Active Directory username lookup, MDM group trees, CSV
 * user import and user reactivation. Each method unpacks its request (query parameters, security
 * principal, customer property, body or uploaded file) and hands the work to the
 * UserAccountService from UacFactoryProvider. That service produces the returned data or raises
 * DCAPIException.
 */
package com.me.dcop.uac.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.som.api.v1.utils.SoMCommonUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.dcop.uac.factory.UacFactoryProvider;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.ems.framework.common.api.annotations.RestrictMatched;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("users")
public class UserAccountController {

    private static Logger logger = Logger.getLogger("UserManagementLogger");

    @Context
    HttpServletRequest httpServletRequest;

    @GET
    @Path("ad-usernames")
    @Produces("application/adUsernames.v1+json")
    @RestrictMatched("Probe")
    public List<String> getAdUsernamesList(@QueryParam("domainName") String domainName,
      @QueryParam("prefix") String prefix, @QueryParam("startIndex") Integer startIndex,
      @QueryParam("range") Integer range, @Context SecurityContext securityContext)
      throws DCAPIException {
        // The principal is cast to DCUser, and its user ID lets the service sort the names by that
        // user's locale.
        DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
        return UacFactoryProvider.getUserAccountServiceObject().getAdUsernamesList(domainName,
          prefix, startIndex, range, dcUser.getUserID());
    }

    @POST
    @CustomerSegmented
    @Path("mdmGroups")
    @Consumes("application/mdmGroupsCriteria.v1+json")
    @Produces("application/mdmGroups.v1+json")
    @RestrictMatched("Probe")
    public Map getChildTreeNodes(@Context ContainerRequestContext requestContext, Map<String, Object> criteriaMap) throws DCAPIException
    {
        // X-Customer is read as a request property, not a header. validateCustomer turns it into
        // an ID: the default customer on non-MSP setups, and null on MSP setups for all or for an
        // absent value.
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        Long customerID = UacFactoryProvider.getUserAccountServiceObject().validateCustomer(customerIDStr);
        // The request body map is changed in place so that the service finds the caller's login ID
        // among the group filters.
        criteriaMap.put("login_id", SoMCommonUtil.getLoginID(requestContext.getSecurityContext()));
        return UacFactoryProvider.getUserAccountServiceObject().getChildTreeNodes(customerID, criteriaMap);
    }
    
    @POST
    @Path("importCSV")
    @Consumes("multipart/form-data")
    @Produces("application/importCSVStatus.v1+json")
    public Map importCSVUsers(@Context HttpServletRequest request) throws DCAPIException {
        File userListCSVFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFile(request, "userListCSVFile");
        // A missing userListCSVFile part is rejected with 400 before the service is called.
        if (userListCSVFile == null) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.NO_CONTENT, "dc.rest.api.admin.cg_csv_no_data_to_import");
        }
        return UacFactoryProvider.getUserAccountServiceObject().importCSVUsers(userListCSVFile);
    }

    @POST
    @Path("changeActiveUser")
    @Consumes("application/activeUserListParams.v1+json")
    @Produces("application/activeUserList.v1+json")
    public Response changeActiveUser(Map<String, String> userListParams,@Context HttpServletRequest httpServletRequest) throws DCAPIException {
        // The license check, validation and integration update all happen in the service; this
        // method only forwards the body and the request.
        return UacFactoryProvider.getUserAccountServiceObject().changeActiveUser(userListParams, httpServletRequest);
    }

}
