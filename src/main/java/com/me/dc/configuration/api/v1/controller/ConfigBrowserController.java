/*
 * Exposes two read-only browsing lists under configuration/browser, each restricted by
 * ProductMatched to "DCEE" and delegated directly to the shared ConfigBrowserService instance. The
 * network-tree call forwards every query parameter as received, together with a customer ID read
 * from the request.
 */
package com.me.dc.configuration.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.annotations.ProductMatched;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.service.ConfigBrowserService;

import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

@Path("configuration/browser")
@CustomerSegmented(requireCustomerID = true)
public class ConfigBrowserController {
    ConfigBrowserService cfgBrowserService = ConfigBrowserService.getInstance();

    @GET
    @Path("printer")
    @Produces("application/printerList.v1+json")
    @ProductMatched(value = "DCEE")
    public List getPrinterList(@Context SecurityContext securityContext) throws DCAPIException {
        List printerList = cfgBrowserService.getPrinterList();
        return printerList;
    }

    @GET
    @Path("networkTree")
    @Produces("application/networkTree.v1+json")
    @ProductMatched(value = "DCEE")
    public List getNetworkTree(@DefaultValue("domain") @QueryParam("type") String type, @QueryParam("name") String name,
            @QueryParam("path") String path, @QueryParam("domainName") String domainName, @QueryParam("parentId") String parentId,
            @QueryParam("credentialId") Long credentialId, @QueryParam("browseType") String browseType, @QueryParam("fileType") String fileType,
            @DefaultValue("radio") @QueryParam("selectType") String selectType, @Context ContainerRequestContext requestContext) throws DCAPIException {

        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        // Unlike the other controllers, an absent or "all" X-Customer yields null here rather than
        // the default customer, and that null is passed on to the service.
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : null;
        // The argument order differs from the parameter list: browseType and fileType come before
        // credentialId, then customerID and selectType, so keep this order if the service
        // signature changes. type defaults to "domain" and selectType to "radio" when the request
        // omits them.
        List networkList = cfgBrowserService.getNetworkTree(type, name, path, domainName, parentId, browseType, fileType, credentialId, customerID, selectType);
        return networkList;
    }

}
