/*
 * Serves one GET under inventory/hardware that returns a hardware record's details. It resolves
 * the customer from X-Customer, rejects a missing customer on MSP setups, confirms with
 * InvUtil.isHWPresent that the hardware exists for that customer, and only then fetches the
 * details.
 */
package com.me.dc.inventory.api.v1.controller;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.inventory.InvUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.inventory.api.annotations.ValidHardware;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("inventory/hardware")
public class InvHardwareController {

    /**
     * get details regarding the hardware corresponding to the hardware ID
     *
     * @param hardwareID - ID of the hardware
     */
    @GET
    @Path("{hardwareID}")
    @ValidHardware
    @CustomerSegmented
    @Produces("application/hardwareDetails.v1+json")
    public Map getHardwareDetails(@PathParam("hardwareID") Long hardwareID, @Context SecurityContext securityContext, @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser user = (DCUser) securityContext.getUserPrincipal();
        String headerCustomerID = (String) requestContext.getProperty("X-Customer");
        Long customerID = null;
        // A missing header or the value "all" in any case, e.g. "ALL", leaves customerID null; any
        // other value must parse as a long, or Long.parseLong throws NumberFormatException.
        if(null!=headerCustomerID && !headerCustomerID.equalsIgnoreCase("all")) {
            customerID = Long.parseLong(headerCustomerID);
        }
        // A null customer is rejected only on MSP setups; elsewhere the null goes on to
        // isHWPresent.
        if(customerID==null && CustomerInfoUtil.getInstance().isMSP()){
            throw new WebApplicationException(DCAPIResponse.missingHeaderErrorResponse("X-Customer"));
        }
        try {
            //Checking hardware belongs to customer who is requesting the details
            if(!InvUtil.isHWPresent(hardwareID, customerID)){
                throw new DCAPIException(Response.Status.NOT_FOUND, DCAPIErrorCodes.RESOURCE_NOT_AVAILABLE, "dc.rest.api_customField_not_found");
            }
        } catch (DataAccessException ex) {
            // Database failures from the presence check become INTERNAL_ERROR; the details fetch
            // below sits outside this try.
            throw new DCAPIException(ex, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
        }
        // The hardware ID is passed as a String, together with the login ID rather than the
        // customer ID.
        return InvUtil.getInstance().getHardwareDetails(hardwareID.toString(), user.getLoginID());
    }

}
