/*
 * Exposes remote-control operations as JAX-RS resources under tools/remoteControl and hands each
 * one to the RDSOnPremiseInterface obtained from ToolsFactoryProvider. Methods read the caller
 * from the request's security context as a DCUser, parse path and query strings into numbers, and
 * turn the X-Customer request property into a customer ID before delegating. Endpoints that only
 * trigger an action answer 204 No Content. The others return the service's map, which the JAX-RS
 * runtime serializes under the declared vendor media type.
 */
package com.me.dcop.remotecontrol.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.annotations.ValidResource;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.tools.remotecontrol.api.annotations.RDSPrivilegedUser;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.dcop.factory.RDSOnPremiseInterface;
import com.me.dcop.factory.ToolsFactoryProvider;
import com.me.devicemanagement.framework.server.admin.AuthenticationKeyUtil;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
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
import javax.ws.rs.core.Response;

@Path("tools/remoteControl")
public class RDSOnPremiseController {
    /**
     * Looked up when each controller instance is built. Every endpoint below calls through it, so
     * it must not be null.
     */
    RDSOnPremiseInterface rdsOnPremiseService = ToolsFactoryProvider.getRDSOnPremiseImpl();
    
    @GET
    @RDSPrivilegedUser
    @ValidResource
    @Path("/{resourceID}/connect")
    @Produces({"application/rdsConnectionDetails.v1+json"})
    public Map<String, Object> getConnectionDetails(@PathParam("resourceID") String resourceID,
            @QueryParam("isAlreadyConnectTech") String isAlreadyConnectTech,
            @QueryParam("sdpTicketID") String ticketID,
            @Context ContainerRequestContext requestContext,
            @Context HttpServletRequest servletRequest) throws DCAPIException, UnknownHostException {
        // The principal is cast to DCUser, so the security context must hold that type; any other
        // principal fails with ClassCastException.
        DCUser userObject = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        // The forceViewOnly property must already be set on the request context, because unboxing
        // a missing value throws NullPointerException.
        boolean viewOnly = (Boolean) requestContext.getProperty("forceViewOnly");
        Long loginId = userObject.getLoginID();
        String userName = userObject.getName();
        // The scheme of the request URI, e.g. http or https, is passed to the service as the
        // protocol.
        String protocol = requestContext.getUriInfo().getRequestUri().getScheme();
        String ipAddress = servletRequest.getRemoteAddr();
        // For a numeric address literal, such as getRemoteAddr returns, getByName parses it
        // without a name lookup. The result is used only to detect IPv6 and read its scope ID.
        InetAddress inetAddr = InetAddress.getByName(ipAddress);
        if (inetAddr instanceof Inet6Address) {
            Inet6Address inet6Addr = (Inet6Address) inetAddr;
            int scopeId = inet6Addr.getScopeId();
            if (scopeId > 0) {
                // The anchored pattern strips the zone suffix, e.g. with scope id 3,
                // "fe80:0:0:0:0:0:0:1%3" becomes "fe80:0:0:0:0:0:0:1".
                ipAddress = inet6Addr.getHostAddress().replaceAll("%" + scopeId + "$", "");
            }
        }

        // The IPv6 loopback written as ::1 is sent to the service in IPv4 form, 127.0.0.1.
        if (ipAddress.equals("::1"))
            ipAddress = "127.0.0.1";

        // resourceID is parsed with Long.valueOf, so a non-numeric path segment throws
        // NumberFormatException before the service is called.
        return rdsOnPremiseService.getConnectionDetails(Long.valueOf(resourceID), protocol, userName, 
                ipAddress, loginId, isAlreadyConnectTech, ticketID, viewOnly, servletRequest);
    }
    
    @GET
    @Path("chatStatus")
    @Produces({"application/rdsChatStatusDetails.v1+json"})
    public Map<String, Object> getRdsChatStatus(@Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser userObject = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String username = userObject.getName();
        Long userID = userObject.getUserID();
        // The token comes from the AuthenticationKeyUtil singleton rather than from this request.
        // It is passed along with the caller's name and user ID.
        String techSessionAuthToken = AuthenticationKeyUtil.getInstance().getAuthToken();
        return rdsOnPremiseService.getChatStatus(username, userID, techSessionAuthToken);
    }
    
    @GET
    @Path("confirmPassword")
    @Produces({"application/scrRecUserInfo.v1+json"})
    public Map validatePassword(@QueryParam("encodedPassword") String encodedPwd, 
            @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser userObject = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        // The service receives the password exactly as sent in the query, together with the
        // caller's domain and login name. Nothing is decoded or checked here.
        Map paramsMap = new HashMap();
        paramsMap.put("encodedPassword", encodedPwd);
        paramsMap.put("domainName", userObject.getDomainName());
        paramsMap.put("loginName", userObject.getName());
        return rdsOnPremiseService.validatePassword(paramsMap);
    }
    
    /**
     * Shares its Java name with the POST runAsMETracking method below, and JAX-RS tells the two
     * apart by verb and path. This one only forwards the tracking type and returns no body.
     */
    @GET
    @Path("rdsRDSRunAsMETracking")
    public Response getRDSRunAsMETracking(@QueryParam("trackingType") String type) throws DCAPIException {
        rdsOnPremiseService.getRDSRunAsMETracking(type);
        return Response.status(Response.Status.NO_CONTENT).build();
    }
    
    @PUT
    @Path("commonActions")
    public Response performFileTransferOperation(@QueryParam("rdsKey") String key, 
            @QueryParam("rdsValue") String value, 
            @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser userObject = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        // The key and value are passed unchanged, together with the calling user, and this method
        // adds no checks of its own.
        rdsOnPremiseService.updateFileTransferPortStatus(key, value, userObject);
        return Response.status(Response.Status.NO_CONTENT).build();
    }
    
    @PUT
    @Path("wsSettings")
    @Consumes({"application/wsSettingsInfo.v1+json"})
    public Response editWsSettings(Map wsSettings) throws DCAPIException {
        // The JSON body is bound to a raw Map and handed to the service as is, with no validation
        // here.
        rdsOnPremiseService.editWsSettings(wsSettings);
        return Response.status(Response.Status.NO_CONTENT).build();
    }
    
    @PUT
    @Path("viewer")
    public Response setViewerValue(@QueryParam("viewer") String viewer, 
            @Context ContainerRequestContext requestContext, 
            @Context HttpServletRequest servletRequest) throws DCAPIException {
        // X-Customer is read from request properties, not from headers. A null value or "all" in
        // any letter case maps to a null customer ID. Otherwise the text must parse as a long:
        // "12" gives 12, while "abc" throws NumberFormatException.
        String customerIdValue = (String) requestContext.getProperty("X-Customer");
        Long customerID = customerIdValue != null && !customerIdValue.equalsIgnoreCase("all") 
                ? Long.parseLong(customerIdValue) 
                : null;
        rdsOnPremiseService.setViewerValue(viewer, customerID, servletRequest);
        return Response.status(Response.Status.NO_CONTENT).build();
    }
    
    @GET
    @Path("clipboardData")
    @Produces({"application/clipboardDataInfo.v1+json"})
    public Map<String, Object> getClipboardData(@QueryParam("sessionID") String sessionID,
            @QueryParam("viewerID") String viewerID) throws DCAPIException {
        return rdsOnPremiseService.getClipboardData(sessionID, viewerID);
    }
    
    @POST
    @Path("runAsMETracking")
    @Consumes({"application/runAsMETrackingInfo.v1+json"})
    @Produces({"application/rdsRunAsMETracking.v1+json"})
    public Map<String, Object> getRDSRunAsMETracking(Map<String, Object> paramsMap) throws DCAPIException {
        return rdsOnPremiseService.getRDSRunAsMETracking(paramsMap);
    }
    
    @GET
    @Path("runAsDomainCredentials")
    @Produces({"application/rdsRunAsDomainsAndCreds.v1+json"})
    public Map<String, Object> getRDSRunAsDomainsAndCreds(@QueryParam("credentialId") String credentialID) throws DCAPIException {
        // credentialId is forwarded as a string and is null when the query parameter is absent.
        return rdsOnPremiseService.getRDSRunAsDomainsAndCreds(credentialID);
    }
    
    @POST
    @Path("rdsAction")
    @Consumes({"application/rdsActionInfo.v1+json"})
    public Response toolsRDSActions(Map<String, Object> rdsParams) throws DCAPIException {
        rdsOnPremiseService.toolsRDSActions(rdsParams);
        return Response.status(Response.Status.NO_CONTENT).build();
    }
    
    @GET
    @Path("runAsUserCredentials")
    @Produces({"application/rdsUserCredentialsInfo.v1+json"})
    public Map<String, Object> getRDSRunAsUserCredentials(@QueryParam("requestType") String requestType,
            @QueryParam("credentialName") String credentialName,
            @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser userObject = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        return rdsOnPremiseService.getRDSRunAsUserCredentials(userObject, requestType, credentialName);
    }
    
    @GET
    @ValidResource
    @CustomerSegmented
    @Path("{resourceID}/extractRecordedFile")
    public Response openAviFile(@PathParam("resourceID") String resourceID,
            @QueryParam("connectionID") String connectionID,
            @Context ContainerRequestContext requestContext,
            @Context HttpServletRequest servletRequest) throws DCAPIException {
        // The customer ID is mapped from X-Customer in the same way as in setViewerValue.
        String customerIdValue = (String) requestContext.getProperty("X-Customer");
        DCUser userObject = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        Long customerID = customerIdValue != null && !customerIdValue.equalsIgnoreCase("all") 
                ? Long.parseLong(customerIdValue) 
                : null;
        // Both IDs are parsed with Long.valueOf. A missing connectionID query parameter arrives as
        // null, and parsing it throws NumberFormatException.
        rdsOnPremiseService.extractRDSScreenRecVideoFile(Long.valueOf(resourceID), Long.valueOf(connectionID), customerID, userObject, servletRequest);
        return Response.status(Response.Status.NO_CONTENT).build();
    }
    
    @GET
    @CustomerSegmented
    @ValidResource
    @Path("{resourceID}/extractionStatus")
    @Produces({"application/rdsConnectionStatus.v1+json"})
    public Map<String, Object> getExtractionStatus(@PathParam("resourceID") Long resourceID,
            @QueryParam("connectionID") String connectionID,
            @Context ContainerRequestContext requestContext,
            @Context HttpServletRequest servletRequest) throws DCAPIException {
        String customerIdValue = (String) requestContext.getProperty("X-Customer");
        Long customerID = customerIdValue != null && !customerIdValue.equalsIgnoreCase("all") 
                ? Long.parseLong(customerIdValue) 
                : null;
        // JAX-RS converts resourceID to Long before the method runs, while connectionID is parsed
        // here.
        return rdsOnPremiseService.getExtractionStatus(resourceID, Long.valueOf(connectionID), customerID, servletRequest);
    }
    
    @GET
    @ValidResource
    @CustomerSegmented(allowQueryParamValue = true)
    @Path("{resourceID}/recordedFile")
    @Produces({"application/octet-stream"})
    public Response downloadExtractedVideoFile(@PathParam("resourceID") String resourceID,
            @QueryParam("connectionID") String connectionID,
            @QueryParam("customerID") String customerID,
            @Context ContainerRequestContext requestContext,
            @Context HttpServletRequest servletRequest,
            @Context HttpServletResponse servletResponse) throws DCAPIException {
        // The customerID query value is always replaced by the X-Customer property. As in the
        // other endpoints, "all" or a missing value is mapped to null.
        customerID = (String) requestContext.getProperty("X-Customer");
        DCUser userObject = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        // The service builds the Response itself and also receives the raw servlet response, so
        // this method sets no status of its own. Unlike in the other endpoints, connectionID is
        // passed on as an unparsed string.
        return rdsOnPremiseService.downloadExtractedVideoFile(Long.valueOf(resourceID), connectionID, 
                customerID != null && !customerID.equalsIgnoreCase("all") ? Long.valueOf(customerID) : null,
                userObject, servletRequest, servletResponse);
    }
}
