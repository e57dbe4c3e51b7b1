package com.me.dc.common.api.utils;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

/**
 * Request parameters that the DC authorization filters check: the query parameters and the path
 * parameters of the request, in one map.
 */
public class AuthorizationUtil {

    public static MultivaluedMap<String, String> getParameters(ContainerRequestContext containerRequestContext) {
        MultivaluedMap<String, String> parameters = new MultivaluedHashMap<>();
        MultivaluedMap<String, String> queryParameters = containerRequestContext.getUriInfo().getQueryParameters();
        if (queryParameters != null) {
            queryParameters.forEach(parameters::addAll);
        }
        MultivaluedMap<String, String> pathParameters = containerRequestContext.getUriInfo().getPathParameters();
        if (pathParameters != null) {
            pathParameters.forEach(parameters::addAll);
        }
        return parameters;
    }
}
