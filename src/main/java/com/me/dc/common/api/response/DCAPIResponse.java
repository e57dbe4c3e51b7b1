/*
 * Builds the JSON error responses of the REST API, and every variant ends in errorResponse, which
 * sets the status, the JSON media type and a body holding the code and the text. The
 * dcErrorResponse overloads either resolve a message key with its arguments first or hand back the
 * response that a DCAPIException already carries.
 */
package com.me.dc.common.api.response;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.common.api.utils.I18N;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Error responses of the REST API: a JSON body with "error_code" and "error_description".
 */
public class DCAPIResponse {

    public static Response dcErrorResponse(Response.Status status, long errorCode, String errorKey, String... args) {
        return errorResponse(status, errorCode, I18N.getMsg(errorKey, (Object[]) args));
    }

    public static Response dcErrorResponse(DCAPIException exception) {
        return exception.getResponse();
    }

    public static Response missingHeaderErrorResponse(String headerName) {
        return errorResponse(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INSUFFICIENT_DATA,
                I18N.getMsg("dc.rest.api_header_missing", headerName));
    }

    public static Response missingParamErrorResponse(String message) {
        return errorResponse(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INSUFFICIENT_DATA, message);
    }

    public static Response errorResponse(Response.Status status, Long errorCode, String errorMessage) {
        JSONObject body = new JSONObject();
        // The code goes out as a string, so 100004 becomes "100004", and a null code becomes
        // "null".
        body.put("error_code", String.valueOf(errorCode));
        body.put("error_description", errorMessage);
        return Response.status(status).type(MediaType.APPLICATION_JSON).entity(body.toString()).build();
    }
}
