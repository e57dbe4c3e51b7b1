/*
 * Reads the customer id from the X-Customer header and user details from the DCUser security
 * principal of a JAX-RS request.
 */
package com.me.dc.patch.api.v1.service;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.dc.uac.api.v1.model.DCUser;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

public class PatchRequestUtils {
	
	public Long getCustomerIdFromReq(@Context ContainerRequestContext requestContext) {
		final String customerIDStr = requestContext.getHeaderString("X-Customer"); 		
		// A missing header or "all" in any case falls back to the default customer; other values
		// are parsed, so non-numeric text throws NumberFormatException.
		return (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : CustomerInfoUtil.getInstance().getDefaultCustomer();
	}
		
	public Long getLoginIdFromReq(@Context ContainerRequestContext requestContext){
		return getUser(requestContext).getLoginID(); 									
	}
	public Long getUserIdFromReq(@Context ContainerRequestContext requestContext){
		return getUser(requestContext).getUserID(); 									
	}
	public String getUserName(@Context ContainerRequestContext requestContext){
		return getUser(requestContext).getName(); 									
	}
	public DCUser getUser(@Context ContainerRequestContext requestContext){
		// The cast expects the principal to be a DCUser, and the three getters above dereference
		// it.
		DCUser dcUser=(DCUser)requestContext.getSecurityContext().getUserPrincipal();
		return dcUser; 									
	}

}
