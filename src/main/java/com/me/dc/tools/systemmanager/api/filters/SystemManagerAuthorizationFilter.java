/*
 * Checks requests to annotated System Manager resource methods and rejects failing ones with a
 * 401. The matched method's annotations decide which of three checks run: a stored-file lookup for
 * the fileID path parameter, a Tools_Write role requirement for some initiatedTool query values,
 * and range checks on two history settings in the JSON body. A check whose annotation is absent
 * counts as passed. The body check drains the entity stream and then puts the same bytes back, so
 * the resource method still receives the body. If any check throws, the request is aborted with a
 * plain-text 401 instead of the structured error response.
 */
package com.me.dc.tools.systemmanager.api.filters;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.tools.systemmanager.api.annotations.ValidFile;
import com.me.dc.tools.systemmanager.api.annotations.ValidRegistryExportSettingInput;
import com.me.dc.tools.systemmanager.api.annotations.ValidRole;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.message.internal.ReaderWriter;
import org.json.JSONObject;

/**
 * With priority 4500, JAX-RS runs this filter after any request filter that has a lower priority
 * value.
 */
@Provider
@Priority(4500)
public class SystemManagerAuthorizationFilter implements ContainerRequestFilter {
    /**
     * Injected by the runtime; its resource method is the one whose annotations select the checks
     * below.
     */
    @Context
    private ResourceInfo resourceInfo;
    /**
     * Supplies the authenticated principal, which the role check casts to DCUser.
     */
    @Context
    private SecurityContext securityContext;

    @Override
    public void filter(ContainerRequestContext containerRequestContext) throws IOException {
        Method resourceMethod = resourceInfo.getResourceMethod();
        try {
            // Each check runs only when its annotation is on the method, and all applicable checks
            // are computed before any abort is decided.
            boolean isFileAvailable = resourceMethod.isAnnotationPresent(ValidFile.class) ? isisFileAvailableInDataBase(containerRequestContext) : Boolean.TRUE;
            boolean isValidRole = resourceMethod.isAnnotationPresent(ValidRole.class) ? isValidRole(containerRequestContext) : Boolean.TRUE;
            boolean isValidInput = resourceMethod.isAnnotationPresent(ValidRegistryExportSettingInput.class) ? isValidInput(containerRequestContext) : Boolean.TRUE;
            // One response is shared by all three failures, so the client cannot tell which check
            // rejected the request.
            Response ACCESS_DENIED = DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
            if (!isFileAvailable) {
                containerRequestContext.abortWith(ACCESS_DENIED);
            }
            if (!isValidRole) {
                containerRequestContext.abortWith(ACCESS_DENIED);
            }
            if (!isValidInput) {
                containerRequestContext.abortWith(ACCESS_DENIED);
            }
        } catch (Exception ex) {
            // Reached when a check throws, for example on a non-numeric fileID or historyMaxDays,
            // a body that is not a JSON object, a database error or a null principal; the body
            // here is plain text rather than a DCAPIResponse error.
            Response ACCESS_DENIED = Response.status(Response.Status.UNAUTHORIZED).entity("You are not authorized to access the requested resource.").build();
            containerRequestContext.abortWith(ACCESS_DENIED);
        }
    }

    /**
     * Returns false only when a fileID path parameter is present and no RemoteFileDetails row has
     * that FILE_ID; a request without fileID passes.
     */
    private boolean isisFileAvailableInDataBase(ContainerRequestContext containerRequestContext) throws Exception {
        MultivaluedMap<String, String> pathParameters = containerRequestContext.getUriInfo().getPathParameters();
        if (pathParameters.containsKey("fileID")) {
            // Only the first value is used, and text such as "abc" makes Long.parseLong throw,
            // which ends in the filter's catch.
            Long fileID = Long.parseLong(pathParameters.get("fileID").toArray()[0].toString());
            // Reads through the cached persistence layer, matching FILE_ID by exact equality.
            DataObject dataObject = SyMUtil.getCachedPersistence().get("RemoteFileDetails", new Criteria(Column.getColumn("RemoteFileDetails", "FILE_ID"), fileID, QueryConstants.EQUAL));
            if (dataObject.isEmpty()) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Only a request whose initiatedTool names a restricted tool needs the Tools_Write role; a
     * missing initiatedTool passes.
     */
    private boolean isValidRole(ContainerRequestContext containerRequestContext) {
        // These are the query parameters, even though the variable is named pathParameters.
        MultivaluedMap<String, String> pathParameters = containerRequestContext.getUriInfo().getQueryParameters();
        List<String> restrictedTools = Arrays.asList("RCP", "Registry", "FileManager");

        if (pathParameters.containsKey("initiatedTool")) {
            String initiatedTool = pathParameters.get("initiatedTool").toArray()[0].toString();
            DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
            // The match ignores case, so initiatedTool=registry matches "Registry" and then needs
            // Tools_Write, while initiatedTool=Eventviewer passes with no role check.
            if (restrictedTools.stream().anyMatch(initiatedTool::equalsIgnoreCase)) {
                if (!dcUser.isUserInRole("Tools_Write")) {
                    return Boolean.FALSE;
                }
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Passes only when historyMaxDays is within 1 to 750 and historyMaxSize is within 1 to 10; a
     * missing key leaves its flag false, so the input is rejected.
     */
    private boolean isValidInput(ContainerRequestContext containerRequestContext) {
        String reqBody = getEntityBody(containerRequestContext);
        // An empty body arrives here as "{}", which parses to an object with neither key and
        // therefore fails.
        JSONObject requestBody = new JSONObject(reqBody);
        Boolean isHistoryMaxDaysValid =  Boolean.FALSE;
        Boolean isHistoryMaxSizeValid = Boolean.FALSE;
        if(requestBody.has("historyMaxDays")) {
            // Going through toString lets both a JSON number and a numeric string pass, such as 30
            // or "30"; a value like 7.5 or "abc" throws and is caught by filter.
            Integer historyMaxDays = Integer.valueOf(requestBody.get("historyMaxDays").toString());
            isHistoryMaxDaysValid =  historyMaxDays >= 1 && historyMaxDays <= 750;
        }
        if (requestBody.has("historyMaxSize")) {
            Integer historyMaxSize = Integer.valueOf(requestBody.get("historyMaxSize").toString());
            isHistoryMaxSizeValid =  historyMaxSize >= 1 && historyMaxSize <= 10;
        }
        // For example, {"historyMaxDays":30,"historyMaxSize":11} gives true and false, so the
        // result is false.
        return isHistoryMaxDaysValid && isHistoryMaxSizeValid;
    }

    /**
     * Reads the whole body into memory and returns it as UTF-8 text, or "{}" when the body is
     * empty so that the JSON parser still gets an object.
     */
    private String getEntityBody(ContainerRequestContext requestContext){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = requestContext.getEntityStream();
        String result = "{}";
        try {
             // Copies every byte of the request stream into out, which leaves the original stream
             // consumed.
             ReaderWriter.writeTo(in, out);
             byte[] requestEntity = out.toByteArray();
             if (requestEntity.length != 0) {
                result = new String(requestEntity, StandardCharsets.UTF_8);
            }
            // put the consumed body back so the resource method can still read it
            requestContext.setEntityStream(new ByteArrayInputStream(requestEntity));
        } catch (IOException e) {
        }
        return result;
    }
}
