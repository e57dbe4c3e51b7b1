/*
 * Trash endpoints for collections cover restoring one collection, emptying the trash, deleting
 * selected collections, moving selected ones to trash, previewing a move message, and reporting
 * the trash count. Every endpoint delegates to the one ConfigTrashService instance held in the
 * field named util. Endpoints that receive a collection ID map first run three ConfigurationUtil
 * checks in a fixed order: customer relation, tech scope, then tech role. Restore takes a single
 * collectionId covered by the method's validation annotations, and customer resolution falls back
 * to the default customer for an absent or "all" X-Customer.
 */
package com.me.dc.configuration.api.v1.controller;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.annotations.ValidCollection;
import com.me.dc.configuration.api.annotations.ValidCollectionRole;
import com.me.dc.configuration.api.annotations.ValidCollectionTargetScope;
import com.me.dc.configuration.api.annotations.ValidDataSharing;
import com.me.dc.configuration.api.v1.service.ConfigTrashService;
import com.me.dc.configuration.api.v1.util.ConfigurationUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("configuration")
@CustomerSegmented(requireCustomerID = true)
public class ConfigTrashController {
    /**
     * Despite its name, this field is the trash service, created anew with each controller
     * instance.
     */
    ConfigTrashService util = new ConfigTrashService();

    private final Logger logger = Logger.getLogger(ConfigTrashController.class.getName());

    @POST
    @Path("trash/restore")
    @ValidCollection
    @ValidCollectionTargetScope
    @ValidCollectionRole
    @ValidDataSharing
    @Consumes("application/restoreTrashConfig.v1+json")
    @Produces("application/restoreTrashConfigStatus.v1+json")
    public Hashtable restoreTrashCollection(@QueryParam(value = "collectionId") Long collectionId, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // handle storage

        Long size = util.getFileSize(collectionId);
        // The collection's file size is checked against the "Configurations" storage space before
        // restoring, so an over-limit restore fails with 413 before the customer or user is
        // resolved. The log records the size and the total storage used.
        if (!ApiFactoryProvider.getStorageAPI().isSpaceAvailable(size, "Configurations")) {
            // Storage limit exceed
            logger.log(Level.SEVERE, "Storage limit Exceed for uploaded script - file size {0} , Total {1} ", new Object[] { size, ApiFactoryProvider.getStorageAPI().storageUsed() });
            throw new DCAPIException(Response.Status.REQUEST_ENTITY_TOO_LARGE, DCAPIErrorCodes.INTERNAL_SERVER_ERROR, "ems.rest.api_storage_full");
        }

        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        // A non-numeric X-Customer makes parseLong throw NumberFormatException; "all" in any case,
        // or no value, selects the default customer.
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : CustomerInfoUtil.getInstance().getDefaultCustomer();
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        return util.restoreCollectionFromTrash(collectionId, dcUser, customerID);
    }

    @DELETE
    @Path("trash/empty")
    @Consumes("application/emptyTrash.v1+json")
    @Produces("application/emptyTrashStatus.v1+json")
    public Hashtable emptyTrashCollection(@Context ContainerRequestContext requestContext) throws DCAPIException {
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : CustomerInfoUtil.getInstance().getDefaultCustomer();
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        Long loginID = dcUser.getLoginID();
        // Emptying is refused with 401 for users that DCCoreUserHandler reports as mapped with RO
        // or with a custom group. Only users with neither mapping reach the service.
        boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
        boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
        if (isTechMapWithCG || isTechMapWithRO) {
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized");
        }

        return util.emptyTrash(dcUser, customerID);
    }

    @DELETE
    @Path("trash/delete")
    @Consumes("application/deleteConfigTrash.v1+json")
    @Produces("application/deletedConfigStatus.v1+json")
    public Hashtable deleteFromTrashCollection(Map collectionIdMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : CustomerInfoUtil.getInstance().getDefaultCustomer();
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        // The return values of these three checks are ignored, so each one can stop the delete
        // only by throwing. They run in this order before anything is removed.
        ConfigurationUtil.isMultipleCollectionsRelToCustomer(collectionIdMap, requestContext);
        ConfigurationUtil.isMultipleCollectionAccesibleToTechScope(collectionIdMap, dcUser);
        ConfigurationUtil.isMultipleCollectionAccesibleToTechRole(collectionIdMap, dcUser);

        return util.deleteFromTrash(collectionIdMap, dcUser, customerID);
    }

    @POST
    @Path("moveToTrash")
    @Consumes("application/moveConfigToTrash.v1+json")
    @Produces("application/moveConfigToTrashStatus.v1+json")
    public Hashtable moveCollnToTrash(Map collectionIdMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : CustomerInfoUtil.getInstance().getDefaultCustomer();
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        // The same three checks run in the same order as for deletion before collections are moved
        // to trash.
        ConfigurationUtil.isMultipleCollectionsRelToCustomer(collectionIdMap, requestContext);
        ConfigurationUtil.isMultipleCollectionAccesibleToTechScope(collectionIdMap, dcUser);
        ConfigurationUtil.isMultipleCollectionAccesibleToTechRole(collectionIdMap, dcUser);

        return util.moveToTrash(collectionIdMap, dcUser, customerID);
    }

    @POST
    @Path("moveToTrashMessage")
    @Consumes("application/moveConfigToTrash.v1+json")
    @Produces("application/moveConfigToTrashMessage.v1+json")
    public Hashtable moveCollnToTrashMessage(Map collectionIdMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        // The message preview runs the same checks but never resolves the customer, and passes
        // only the ID map to the service.
        ConfigurationUtil.isMultipleCollectionsRelToCustomer(collectionIdMap, requestContext);
        ConfigurationUtil.isMultipleCollectionAccesibleToTechScope(collectionIdMap, dcUser);
        ConfigurationUtil.isMultipleCollectionAccesibleToTechRole(collectionIdMap, dcUser);

        return util.getTrashMessageForCollectionList(collectionIdMap);
    }

    @GET
    @Path("trashCount")
    @Produces("application/configTrashCount.v1+json")
    public Map configTrashCount(@Context SecurityContext securityContext) throws DCAPIException {
        // The count is fetched with no customer or user argument taken from the request.
        return util.getTrashCountDetails();
    }

}
