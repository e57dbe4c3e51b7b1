package com.me.mdm.api.controller;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import javax.ws.rs.container.ContainerRequestContext;

/**
 * The base of the MDM REST resources.
 */
public class MdmBaseController {

    /** The request's customer as for the work-mode status: the X-Customer header, else the default customer. */
    protected Long getCustomerId(ContainerRequestContext requestContext) {
        String customerId = requestContext.getHeaderString("X-Customer");
        return customerId != null ? Long.valueOf(customerId) : CustomerInfoUtil.getInstance().getCustomerId();
    }
}
