/*
 * Serves the collection REST endpoints: one proposes a default name, and two take a JSON field map
 * and pass it to ConfigDeployService.persistConfiguration. Before passing the map on, both write
 * endpoints resolve the customer from the request's "X-Customer" property and the acting user from
 * the security-context principal. They then put mimeVersion, configCategory (fixed at 2) and
 * printConfigOneLiner into the map, which replaces any client value under those keys. Deploy first
 * checks storage and adds a deploy action, while the draft endpoint persists only when persistAs
 * is "Draft".
 */
package com.me.dc.configuration.api.v1.controller;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.service.ConfigDeployService;
import com.me.dc.configuration.api.v1.util.ConfigCollectionUtil;
import com.me.dc.configuration.core.SingleConfigUtil;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("configuration")
@CustomerSegmented(requireCustomerID = true)
public class CollectionController
{
    /**
     * The two utilities come from getInstance calls, while deployService is created anew with each
     * controller instance.
     */
    SingleConfigUtil util = SingleConfigUtil.getInstance();
    ConfigCollectionUtil cfgUtil = ConfigCollectionUtil.getInstance();
    ConfigDeployService deployService = new ConfigDeployService();

    @GET
    @Path("collection/defaultName")
    @Produces("application/collectionDefaultName.v1+json")
    public Map getConfigName()
    {
        // The generated name is returned under the key "label"; the argument 2 is the same number
        // the write endpoints store under configCategory.
        Map configParamsMap = new HashMap();
        configParamsMap.put("label", util.getNewCollectionName(2));
        return configParamsMap;
    }

    @POST
    @Path("collection/deploy")
    @Consumes("application/deployCollection.v1+json")
    @Produces("application/collectionDeployStatus.v1+json")
    public Hashtable deployCollection(Map configFieldsMap, @Context ContainerRequestContext requestContext) throws DCAPIException, DataAccessException
    {
        // The storage check runs first, so a full store rejects the request with 413 before the
        // customer is resolved or the map is touched; null is passed as the second argument.
        if(!deployService.checkStorageAvailable(configFieldsMap, null))
        {
            throw new DCAPIException(Response.Status.REQUEST_ENTITY_TOO_LARGE, DCAPIErrorCodes.SW_INTERNAL_ERROR, "ems.rest.api_storage_full");
        }
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        // An absent property or "all" in any letter case falls back to the default customer;
        // otherwise the string is parsed, so "3" gives 3 and a non-numeric value makes parseLong
        // throw NumberFormatException.
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : CustomerInfoUtil.getInstance().getDefaultCustomer();

        String version = cfgUtil.getMimeVersionFromContentType(requestContext);
        configFieldsMap.put("mimeVersion", version);
        // isImmediate is always false here, so deployAction is whatever getDeployAction yields for
        // the non-immediate case.
        Boolean isImmediate = false;
        configFieldsMap.put("deployAction", util.getDeployAction(isImmediate));
        configFieldsMap.put("configCategory", 2);
        configFieldsMap.put("printConfigOneLiner", Boolean.TRUE);
        return deployService.persistConfiguration(customerID, configFieldsMap, dcUser);
        
    }
    
    @POST    	
    @Path("collection")
    @Consumes("application/persistCollection.v1+json")
    @Produces("application/collectionPersistStatus.v1+json")
    public Hashtable saveCollectionAsDraft(@QueryParam("persistAs") String actionToPersist, Map configFieldsMap, @Context ContainerRequestContext requestContext) throws DCAPIException
    {           
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : CustomerInfoUtil.getInstance().getDefaultCustomer();
        
        String version = cfgUtil.getMimeVersionFromContentType(requestContext);
        configFieldsMap.put("mimeVersion", version);
        configFieldsMap.put("configCategory", 2);
        configFieldsMap.put("printConfigOneLiner", Boolean.TRUE);

        // The comparison ignores case, so "draft" also persists with deployAction "Save". Any
        // other value, including a missing parameter (null), returns null without persisting,
        // although the map has already been changed above.
        if("Draft".equalsIgnoreCase(actionToPersist)) {
            configFieldsMap.put("deployAction", "Save");
            return deployService.persistConfiguration(customerID, configFieldsMap, dcUser);
        } else {
            return null;
        }
    }
}
