/*
 * Exposes custom column and custom data type operations under the path customColumn, and most
 * methods hand their parameters straight to one shared CustomColumnCoreService. The read
 * operations take no customer, while every change and the CSV import first resolve the customer
 * through getCustomerID. That method passes the X-Customer request property set by
 * CustomerSegmentedFilter and the signed-in DCUser to the service for checking. Versioned vendor
 * media types in Consumes and Produces pick the operation together with the HTTP method and path.
 */
package com.me.dc.common.customcolumn.api.v1.controller;

import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.common.customcolumn.api.v1.service.CustomColumnCoreService;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Custom columns (custom fields) of computers, software and MSP customers, and their data types;
 * the customer of a change is the X-Customer header, checked by CustomColumnCoreService.
 */
@Path("customColumn")
@CustomerSegmented
public class CustomColumnController {

    /**
     * The service is created with the controller and used by every operation; the controller holds
     * no other state.
     */
    private CustomColumnCoreService customColumnService = new CustomColumnCoreService();

    /**
     * The property is a String because the filter stores the trimmed header text, or the default
     * customer's id on a server that is not MSP. It may be null, and the service decides whether
     * that is accepted. A DCAPIException thrown here leaves the calling method before the
     * service's change method is called.
     */
    private Long getCustomerID(ContainerRequestContext requestContext) throws DCAPIException {
        DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        return customColumnService.validateCustomer((String) requestContext.getProperty("X-Customer"), dcUser);
    }

    @GET
    @Produces("application/customColumnDetails.v1+json")
    public Map getCustomColumnDetails() throws DCAPIException {
        return customColumnService.getCustomColumnDetails();
    }

    @GET
    @Path("{columnID}")
    @Produces("application/customColumnMetaData.v1+json")
    public Map getCustomColumnMetaData(@PathParam("columnID") Long columnID) throws DCAPIException {
        return customColumnService.getCustomColumnMetaData(columnID);
    }

    /** The custom fields of one computer, software or customer (tableName, resourceID), with its values. */
    @GET
    @Path("fields")
    @Produces("application/customFields.v1+json")
    public List getCustomFields(@QueryParam("tableName") String tableName, @QueryParam("resourceID") Long resourceID) {
        // The column name passed along is derived from tableName by
        // CustomColumnCoreService.getColumnName, so the caller supplies only the table and the
        // resource id.
        return customColumnService.getCustomFields(tableName, CustomColumnCoreService.getColumnName(tableName), resourceID);
    }

    @POST
    @Consumes("application/addCustomColumn.v1+json")
    @Produces("application/customColumnStatus.v1+json")
    public Map addCustomColumn(@Context ContainerRequestContext requestContext, Map customColumnDetails) throws DCAPIException {
        return customColumnService.addCustomColumn(customColumnDetails, getCustomerID(requestContext));
    }

    @PUT
    @Consumes("application/editCustomColumn.v1+json")
    @Produces("application/customColumnStatus.v1+json")
    public Map editCustomColumn(@Context ContainerRequestContext requestContext, Map details) throws DCAPIException {
        return customColumnService.editCustomColumnDetails(details, getCustomerID(requestContext));
    }

    /**
     * The column to delete is named in the JSON body of this DELETE, not in the path, so clients
     * must send a body with it.
     */
    @DELETE
    @Consumes("application/deleteCustomColumn.v1+json")
    public Response deleteCustomColumn(@Context ContainerRequestContext requestContext, Map details) throws DCAPIException {
        return customColumnService.deleteCustomColumnDetails(details, getCustomerID(requestContext));
    }

    @GET
    @Path("columnNameExists")
    public Response customColumnNameExists(@QueryParam("columnName") String columnName, @QueryParam("tableName") String tableName) throws DCAPIException {
        return customColumnService.customColumnNameExists(columnName, tableName);
    }

    @GET
    @Path("dataTypes")
    @Produces("application/customColumnDataTypes.v1+json")
    public Hashtable getAvailableDataTypes() {
        return customColumnService.getAvailableDataTypes();
    }

    @GET
    @Path("dataTypes/basic")
    @Produces("application/customColumnBasicDataTypes.v1+json")
    public List<String> getBasicDataTypeList() throws DCAPIException {
        return customColumnService.getBasicDataTypeList();
    }

    @GET
    @Path("dataTypes/nameExists")
    public Response dataTypeNameExists(@QueryParam("dataType") String dataType) throws DCAPIException {
        return customColumnService.udtNameExists(dataType);
    }

    @POST
    @Path("dataTypes")
    @Consumes("application/addCustomDataType.v1+json")
    @Produces("application/customColumnStatus.v1+json")
    public Map addCustomDataType(@Context ContainerRequestContext requestContext, Map details) throws DCAPIException {
        return customColumnService.addCustomDataType(details, getCustomerID(requestContext));
    }

    /** The computers' values from a CSV (Friendly Name, or Computer Name and Domain Name, then the columns' display names). */
    @POST
    @Path("import")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces("application/customColumnImportStatus.v1+json")
    public Map importComputerValues(@Context HttpServletRequest request, @Context ContainerRequestContext requestContext) throws DCAPIException, IOException {
        // The customer is checked before the upload is read, so a request for a customer the user
        // may not act on fails without the file being touched.
        Long customerID = getCustomerID(requestContext);
        File csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFile(request, "csvFile");
        // A request without a csvFile part answers 400 with code 140002 and the blank CSV message.
        if (csvFile == null) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.BLANK_CSV, "dc.rest.api_blank_csv", new String[0]);
        }
        // The signed-in DCUser is read again from the security context; it is the same principal
        // that getCustomerID passed for the customer check.
        return customColumnService.saveResourceDetails(csvFile, customerID, (DCUser) requestContext.getSecurityContext().getUserPrincipal());
    }
}
