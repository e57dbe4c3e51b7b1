/*
 * Exposes REST endpoints under swDeployment to turn software auto-update on and off and to read
 * which software or patches have it enabled. Each handler passes its work to one AutoUpdateService
 * held by the controller and returns that service's Map as the response body. The two write
 * endpoints first find the acting user from the request's security principal. They also resolve a
 * customer ID, which is the default customer unless the server runs in MSP mode, where it is read
 * from the request property X-Customer. The read endpoints pass no user or customer.
 */
package com.me.dc.softwaredeployment.api.v1.controller;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.softwaredeployment.api.v1.service.AutoUpdateService;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.ArrayList;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

@Path("swDeployment")
public class AutoUpdateController {
    /**
     * Created with the controller and used by every endpoint, so all handlers of one controller
     * instance share a single service object.
     */
    private AutoUpdateService softwareService = new AutoUpdateService();

    @POST
    @CustomerSegmented
    @Path("disableSWAutoUpdate")
    @Produces("application/disableSWAutoUpdate.v1+json")
    @Consumes("application/disableSWAutoUpdate.v1+json")
    public Map disableSWAutoUpdate(Map softwareIds,
            @Context ContainerRequestContext containerRequestContext, @Context
                    ContainerRequestContext requestContext)
            throws DCAPIException {
        // The principal is cast to DCUser, and its name is handed to the service as the user
        // making the change.
        DCUser dcUser = (DCUser) containerRequestContext.getSecurityContext()
                .getUserPrincipal();
        // The default customer ID is converted to a String so that both branches give the service
        // the same type, and MSP mode then replaces it.
        String customerIDStr = String.valueOf(CustomerInfoUtil.getInstance().getDefaultCustomer());
        // MSP setups take the customer from the request
        if(CustomerInfoUtil.getInstance().isMSP()) {
            customerIDStr = (String) requestContext.getProperty("X-Customer");
        }
        // Disable takes a Map body and passes only the user's name, while enable takes a list and
        // also passes the user ID.
        return softwareService.disableAutoUpdate(softwareIds, dcUser.getName(), customerIDStr);
    }

    @GET
    @Path("autoUpdateSWList")
    @Produces("application/autoUpdateSWList.v1+json")
    public Map autoUpdateListNames()
            throws DCAPIException {
        return softwareService.autoUpdateListNames();
    }

    @POST
    @CustomerSegmented
    @Path("enableSWAutoUpdate")
    @Produces("application/enableSWAutoUpdate.v1+json")
    @Consumes("application/enableSWAutoUpdate.v1+json")
    public Map enableSWAutoUpdate(ArrayList softwareIds,
            @Context ContainerRequestContext containerRequestContext, @Context
                    ContainerRequestContext requestContext)
            throws DCAPIException {
        DCUser dcUser = (DCUser) containerRequestContext.getSecurityContext()
                .getUserPrincipal();
        String customerIDStr = String.valueOf(CustomerInfoUtil.getInstance().getDefaultCustomer());
        // MSP setups take the customer from the request
        if(CustomerInfoUtil.getInstance().isMSP()) {
            customerIDStr = (String) requestContext.getProperty("X-Customer");
        }
        return softwareService.autoUpdateAdd(softwareIds, dcUser.getName(), customerIDStr, dcUser.getUserID());

    }
    @GET
    @Path("checkAutoUpdateEnabled")
    @Produces("application/checkAutoUpdateEnabled.v1+json")
    public Map checkAutoUpdateEnabled(@QueryParam("patchId") long patchid)
        throws DCAPIException {
        // patchId is a primitive long, so a request without that query parameter reaches the
        // service as 0.
        return softwareService.checkAutoUpdateEnabled(patchid);
    }
    @GET
    @Path("getAutoUpdateEnabledSWList")
    @Produces("application/getAutoUpdateEnabledSWList.v1+json")
    public Map getAutoUpdateEnabledSWList()
            throws DCAPIException {
        return softwareService.getAutoUpdateEnabledSWList();
    }
}
