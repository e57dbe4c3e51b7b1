/*
 * Deploys a configuration: it checks storage first, works out the customer from the request,
 * stamps configId and the deploy action into the caller's field map, and passes that map with the
 * signed-in user to ConfigDeployService.persistConfiguration, whose result it returns.
 */
package com.me.dc.configuration.api.v1.controller;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.service.ConfigDeployService;
import com.me.dc.configuration.core.SingleConfigUtil;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.Hashtable;
import java.util.Map;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Response;

/**
 * Deploys a configuration of a given kind (CONFIG_ID) for the customer of the request
 * (X-Customer, else the default customer) as the signed-in user, now or in the deployment window.
 */
public class ConfigDeployController {

    ConfigDeployService deployService = new ConfigDeployService();

    public Hashtable deployConfiguration(int configId, Boolean isImmediate, Map configFieldsMap, ContainerRequestContext requestContext) throws DCAPIException {
        // Storage is checked before anything else; when full the call fails with status 413 and
        // the map is left unchanged.
        if (!deployService.checkStorageAvailable(configFieldsMap, null)) {
            throw new DCAPIException(Response.Status.REQUEST_ENTITY_TOO_LARGE, DCAPIErrorCodes.SW_INTERNAL_ERROR, "ems.rest.api_storage_full");
        }
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        // A missing X-Customer or "all" in any case selects the default customer; otherwise the
        // value is parsed, so "5" gives 5 and a non-numeric value throws NumberFormatException.
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : CustomerInfoUtil.getInstance().getDefaultCustomer();
        // The caller's map is changed in place.
        configFieldsMap.put("configId", configId);
        // A null isImmediate is treated as false.
        configFieldsMap.put("deployAction", SingleConfigUtil.getInstance().getDeployAction(Boolean.TRUE.equals(isImmediate)));
        return deployService.persistConfiguration(customerID, configFieldsMap, dcUser);
    }
}
