package com.me.dc.common.api.filters;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Priority;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

/**
 * For every resource: copies the customer the request is for, the X-Customer header (or, where
 * @CustomerSegmented allows it, the customerID query parameter), into the request property
 * "X-Customer" that the controllers and the authorization filters read. Runs before them.
 * A request that names no customer gets the default customer on a server that is not MSP; with
 * requireCustomerID an MSP server refuses it.
 */
@Provider
@Priority(Priorities.AUTHORIZATION)
public class CustomerSegmentedFilter implements ContainerRequestFilter {

    private static final Logger LOGGER = Logger.getLogger(CustomerSegmentedFilter.class.getName());
    public static final String CUSTOMER_HEADER = "X-Customer";

    @Context
    private ResourceInfo resourceInfo;

    @Override
    public void filter(ContainerRequestContext requestContext) {
        CustomerSegmented segmented = getAnnotation();
        String customerID = requestContext.getHeaderString(CUSTOMER_HEADER);
        if ((customerID == null || customerID.isEmpty()) && segmented != null && segmented.allowQueryParamValue()) {
            customerID = requestContext.getUriInfo().getQueryParameters().getFirst("customerID");
        }
        if (customerID != null && !customerID.isEmpty()) {
            requestContext.setProperty(CUSTOMER_HEADER, customerID.trim());
            return;
        }
        try {
            if (!CustomerInfoUtil.isMSP()) {
                Long defaultCustomer = CustomerInfoUtil.getInstance().getDefaultCustomer();
                requestContext.setProperty(CUSTOMER_HEADER, defaultCustomer == null ? null : defaultCustomer.toString());
            } else if (segmented != null && segmented.requireCustomerID()) {
                requestContext.abortWith(DCAPIResponse.missingHeaderErrorResponse(CUSTOMER_HEADER));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while checking the customer of the request", e);
        }
    }

    private CustomerSegmented getAnnotation() {
        if (resourceInfo == null) {
            return null;
        }
        Method method = resourceInfo.getResourceMethod();
        if (method != null && method.isAnnotationPresent(CustomerSegmented.class)) {
            return method.getAnnotation(CustomerSegmented.class);
        }
        Class<?> resourceClass = resourceInfo.getResourceClass();
        return resourceClass == null ? null : resourceClass.getAnnotation(CustomerSegmented.class);
    }
}
