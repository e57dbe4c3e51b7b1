package com.me.mdm.api.controller;

import com.me.dc.common.api.filters.CustomerSegmentedFilter;

import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.MediaType;

/**
 * The base of the MDM REST resources; their bodies are JSON.
 */
@Produces(MediaType.APPLICATION_JSON)
public class MdmBaseController {

    /** The request's customer as CustomerSegmentedFilter sets it: the X-Customer header, else on a server that is not MSP the default customer. */
    protected Long getCustomerId(ContainerRequestContext requestContext) {
        String customerId = (String) requestContext.getProperty(CustomerSegmentedFilter.CUSTOMER_HEADER);
        return customerId != null ? Long.valueOf(customerId) : null;
    }
}
