/*
 * Template endpoints under configuration cover several operations: reading one template's details,
 * published state or operation type, publishing and revoking publication, deleting user-defined
 * templates, a per-user publish-alert flag, and the template ID list. Most methods resolve the
 * user from the security principal and the customer from "X-Customer", falling back to the default
 * customer when that value is absent or "all". They then delegate to ConfigService or
 * SingleConfigUtil. Batch endpoints that take a map call
 * ConfigurationUtil.isMultipleTemplatesRelToCustomer before the service. Responses are Hashtables,
 * so putting a null value into them throws NullPointerException.
 */
package com.me.dc.configuration.api.v1.controller;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.annotations.ValidCollectionRole;
import com.me.dc.configuration.api.annotations.ValidTemplate;
import com.me.dc.configuration.api.v1.service.ConfigService;
import com.me.dc.configuration.api.v1.util.ConfigCollectionUtil;
import com.me.dc.configuration.api.v1.util.ConfigurationUtil;
import com.me.dc.configuration.core.SingleConfigUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("configuration")
public class ConfigTemplateController {
    /**
     * cfgService is created per controller, the two utilities come from getInstance, and the
     * logger is looked up by the name "ConfigLogger".
     */
    ConfigService cfgService = new ConfigService();
    SingleConfigUtil util = SingleConfigUtil.getInstance();
    ConfigCollectionUtil cfgUtil = ConfigCollectionUtil.getInstance();
    Logger logger = Logger.getLogger("ConfigLogger");

    @GET
    @Path("template/{templateId}")
    @ValidTemplate
    @ValidCollectionRole
    @CustomerSegmented
    @Produces("application/templateDetails.v1+json")
    public Map getTemplateIDDetails(@PathParam("templateId") Long templateId, @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();

        String version = cfgUtil.getMimeVersionFromAccept(requestContext);
        Hashtable configFieldsMap = new Hashtable();

        // The request map is seeded as input for getTemplateDetails: the MIME version from
        // getMimeVersionFromAccept, clone option "WithoutTargets" and isClone false.
        configFieldsMap.put("mimeVersion", version);
        configFieldsMap.put("cloneOption", "WithoutTargets");
        configFieldsMap.put("isClone", false);
        Boolean cfgReadUser = DMUserHandler.isUserInRole(dcUser.getLoginID(), "Configurations_Read");
        Boolean sdReadUser = DMUserHandler.isUserInRole(dcUser.getLoginID(), "SWDeploy_Read");
        // The role check is skipped entirely on PMP or VMP products. Otherwise the user needs at
        // least one of "Configurations_Read" or "SWDeploy_Read", or the request fails with 401.
        if (!CustomerInfoUtil.isPMP() && !CustomerInfoUtil.isVMPProduct() && !cfgReadUser && !sdReadUser) {
            logger.log(Level.WARNING, "Need Config write role or SD write role to access template");
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized");
        }
        // The service's returned map replaces the local one. The two keys removed next are kept
        // out of the response, including the mimeVersion the controller itself added.
        configFieldsMap = cfgService.getTemplateDetails(templateId, configFieldsMap, dcUser);

        configFieldsMap.remove("is_repwindow_enabled");
        configFieldsMap.remove("mimeVersion");
        return configFieldsMap;
    }

    @GET
    @Path("template/{templateId}/publishedState")
    @ValidTemplate
    @ValidCollectionRole
    @CustomerSegmented(requireCustomerID = true)
    @Produces("application/publishedStatus.v1+json")
    public Hashtable isPublishedToSDP(@PathParam("templateId") Long templateID) {
        Hashtable hashtable = new Hashtable();
        // The published status is returned under "publishedStatus"; this method does not read the
        // customer.
        hashtable.put("publishedStatus", util.isTemplatePublishedtoSDP(templateID));
        return hashtable;
    }

    @GET
    @Path("template/operationType")
    @ValidTemplate
    @ValidCollectionRole
    @CustomerSegmented
    @Produces("application/operationType.v1+json")
    public Hashtable getTemplateOperationType(@QueryParam("templateId") Long templateID) {
        // templateId arrives as a query parameter here, not a path segment; operationType and
        // configType are looked up by two separate calls.
        Hashtable hashtable = new Hashtable();
        hashtable.put("operationType", util.getOperationType(templateID));
        hashtable.put("configType", util.getConfigType(templateID));
        return hashtable;
    }

    @POST
    @Path("template/publish")
    @ValidCollectionRole
    @Consumes("application/TemplateIDs.v1+json")
    @CustomerSegmented(requireCustomerID = true)
    @Produces("application/templatePublishStatus.v1+json")
    public Hashtable publishTemplateToSDP(Map templateIdMap, @Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : CustomerInfoUtil.getInstance().getDefaultCustomer();
        // The return value of this check is ignored, so the publish goes ahead unless the call
        // throws.
        ConfigurationUtil.isMultipleTemplatesRelToCustomer(templateIdMap, requestContext);
        // Only the user's name, not the DCUser object, is passed with the resolved customer.
        return cfgService.publishTemplate(templateIdMap, dcUser.getName(), customerID);
    }

    @POST
    @Path("template/revokePublish")
    @ValidTemplate
    @ValidCollectionRole
    @CustomerSegmented(requireCustomerID = true)
    @Consumes("application/templateId.v1+json")
    @Produces("application/templateRevokeStatus.v1+json")
    public Hashtable revokePublishedTemplateFromSDP(@QueryParam("templateId") Long templateID, @Context ContainerRequestContext requestContext) {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : CustomerInfoUtil.getInstance().getDefaultCustomer();
        // Revoking follows the same pattern as publishing, keyed by one query-parameter template
        // ID and the user's name.
        return cfgService.revokePublishedTemplate(templateID, dcUser.getName(), customerID);
    }

    @DELETE
    @Path("template")
    @ValidCollectionRole
    @CustomerSegmented(requireCustomerID = true)
    @Consumes("application/deleteTemplate.v1+json")
    @Produces("application/deleteTemplateStatus.v1+json")
    public Hashtable deleteUserDefinedTemplates(@Context ContainerRequestContext requestContext, Map templateMap) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : CustomerInfoUtil.getInstance().getDefaultCustomer();
        // The same customer-relation check runs before deletion; unlike publish, the whole DCUser
        // is handed to the service.
        ConfigurationUtil.isMultipleTemplatesRelToCustomer(templateMap, requestContext);
        return cfgService.deleteUserDefTemplate(templateMap, dcUser, customerID);
    }

    @POST
    @Path("template/hideSDPPublishAlert")
    @CustomerSegmented(requireCustomerID = true)
    @Consumes("application/hideSDPPublishAlert.v1+json")
    @Produces("application/hideSDPPublishAlertStatus.v1+json")
    public Hashtable hideSDPPublishAlert(@Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        // The alert is hidden per user ID with no customer involved; "success" is returned
        // whenever this call completes without throwing.
        util.hideSDPPublishAlert(dcUser.getUserID());
        Hashtable status = new Hashtable();
        status.put("status", "success");
        return status;
    }

    @GET
    @Path("template/SDPPublishAlert")
    @CustomerSegmented(requireCustomerID = true)
    @Produces("application/SDPPublishAlertStatus.v1+json")
    public Hashtable SDPPublishAlertStatus(@Context ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        Hashtable status = new Hashtable();
        // The flag is read for the same user ID that hideSDPPublishAlert writes and is returned
        // under "showAlert".
        status.put("showAlert", this.util.isShowSDPPublishAlert(dcUser.getUserID()));
        return status;
    }

    @GET
    @Path("template/list")
    @CustomerSegmented(requireCustomerID = true)
    @Produces("application/templatesList.v1+json")
    public Hashtable getTemplateList(@Context ContainerRequestContext requestContext) throws Exception {
        String customerIDStr = (String) requestContext.getProperty("X-Customer");
        // The list is fetched for the resolved customer only.
        Long customerID = (customerIDStr != null && !customerIDStr.equalsIgnoreCase("all")) ? Long.parseLong(customerIDStr) : CustomerInfoUtil.getInstance().getDefaultCustomer();
        return cfgService.getTemplateIDList(customerID);
    }

}
