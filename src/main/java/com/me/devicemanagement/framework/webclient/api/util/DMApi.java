package com.me.devicemanagement.framework.webclient.api.util;

import com.me.devicemanagement.framework.server.apikeymgmt.AuthUserDOModel;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * The product's hooks into the REST API requests: who the API key belongs to, what the caller may
 * reach (roles, resources, customer, edition, product validity), and what runs before the call.
 */
public interface DMApi {

    AuthUserDOModel getAPIKeyDO(HttpServletRequest servletRequest) throws Exception;

    /** The help desk's servlet that checks a ticket, relative to its base URL. */
    String urltoValidateSDPticket() throws Exception;

    boolean isResourcesManagedByTech(Long loginID, List resourceIDList);

    /** True when the product's edition is one of the editions the API is denied for. */
    boolean isInvalidEdition(List denyEditionList);

    boolean isResourcesManagedByCustomer(String customerID, List resourceIDList) throws Exception;

    /** Runs before the API call; answers a status code (FrameworkStatusCodes). */
    int preInvoker(HashMap parameterList, JSONObject apiDetails);

    boolean getRolesAndCheckAuthorization(Long loginId, String roleNames, String apiVersion) throws Exception;

    boolean checkProductValidity(String apiVersion);
}
