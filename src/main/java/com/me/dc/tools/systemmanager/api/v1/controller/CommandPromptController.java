/*
 * Serves a GET endpoint that hands the caller's login ID, an optional customer ID and whether the
 * servlet request came over a secure channel to CommandPromptService, and returns the map that
 * service builds.
 */
package com.me.dc.tools.systemmanager.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.tools.common.api.annotations.NotRAPProfessionalEdition;
import com.me.dc.tools.systemmanager.api.v1.service.CommandPromptService;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

@Path("tools/systemManager")
@NotRAPProfessionalEdition
public class CommandPromptController {
    /**
     * Each controller instance creates its own service when it is constructed.
     */
    CommandPromptService commandPromptService = new CommandPromptService();

    @GET
    @CustomerSegmented
    @Path("commandPrompt")
    @Produces("application/showCommandPrompt.v1+json")
    public Map showCommandPrompt(@Context ContainerRequestContext requestContext, @Context HttpServletRequest servletRequest) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        // A null or "all" value (in any case) gives a null customer ID, "12" gives 12, and other
        // text makes Long.parseLong throw NumberFormatException.
        Long customerID = customerIDStr != null && !customerIDStr.equalsIgnoreCase("all") ? Long.valueOf(Long.parseLong(customerIDStr)) : null;
        Long loginID = dcUser.getLoginID();
        // isSecure reports whether the servlet request used a secure channel such as HTTPS.
        return commandPromptService.showCommandPrompt(loginID, customerID, servletRequest.isSecure());
    }

}
