/*
 * Carries a REST error as an exception whose response is built when it is constructed. Every
 * public constructor funnels into the private one, which passes DCAPIResponse.errorResponse to
 * WebApplicationException, so the JSON body is fixed from then on. The public constructors differ
 * only in which of status, code, message key and cause they take, and codes given without a status
 * go through defaultStatus.
 */
package com.me.dc.common.api.utils;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * Error of a REST API call. Thrown out of a resource it becomes the JSON error response built by
 * DCAPIResponse. The message is a message key (resolved through I18N with the arguments) or a text.
 * Without a status, the internal error codes answer 500 and all others 400.
 */
public class DCAPIException extends WebApplicationException {

    private final Long errorCode;
    private final String errorMsg;

    /**
     * The key dc.rest.api_internal_error is resolved through the (long, String...) constructor,
     * which gives status 500 by way of defaultStatus.
     */
    public DCAPIException() {
        this(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
    }

    /**
     * Here the message is the status's reason phrase itself, not a message key, so NOT_FOUND gives
     * "Not Found" with code 100001.
     */
    public DCAPIException(Response.Status status) {
        this(status, DCAPIErrorCodes.INTERNAL_ERROR, status.getReasonPhrase());
    }

    public DCAPIException(Response.Status status, long errorCode) {
        this(status, errorCode, status.getReasonPhrase());
    }

    public DCAPIException(Response.Status status, long errorCode, String errorKey, String... args) {
        this(null, status, errorCode, I18N.getMsg(errorKey, (Object[]) args));
    }

    public DCAPIException(long errorCode) {
        this(errorCode, "dc.rest.api_internal_error");
    }

    public DCAPIException(long errorCode, String errorKey, String... args) {
        this(null, defaultStatus(errorCode), errorCode, I18N.getMsg(errorKey, (Object[]) args));
    }

    public DCAPIException(String errorMsg) {
        this(null, Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, errorMsg);
    }

    public DCAPIException(String errorMsg, long errorCode) {
        this(null, defaultStatus(errorCode), errorCode, errorMsg);
    }

    /**
     * Wrapping another DCAPIException copies its status, code and message, so rethrowing leaves
     * the client's answer unchanged; any other cause answers 500 with the internal error text.
     */
    public DCAPIException(Throwable cause) {
        this(cause, cause instanceof DCAPIException ? Response.Status.fromStatusCode(((DCAPIException) cause).getResponse().getStatus()) : Response.Status.INTERNAL_SERVER_ERROR,
                cause instanceof DCAPIException ? ((DCAPIException) cause).getErrorCode() : DCAPIErrorCodes.INTERNAL_ERROR,
                cause instanceof DCAPIException ? ((DCAPIException) cause).getErrorMsg() : I18N.getMsg("dc.rest.api_internal_error"));
    }

    public DCAPIException(Throwable cause, long errorCode, String errorKey, String... args) {
        this(cause, defaultStatus(errorCode), errorCode, I18N.getMsg(errorKey, (Object[]) args));
    }

    private DCAPIException(Throwable cause, Response.Status status, Long errorCode, String errorMsg) {
        super(errorMsg, cause, DCAPIResponse.errorResponse(status, errorCode, errorMsg));
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * Only four internal codes map to 500, so 110001 gives 500 while 110002 gives 400.
     */
    private static Response.Status defaultStatus(long errorCode) {
        boolean internal = errorCode == DCAPIErrorCodes.INTERNAL_ERROR || errorCode == DCAPIErrorCodes.INTERNAL_SERVER_ERROR
                || errorCode == DCAPIErrorCodes.CONFIG_INTERNAL_ERROR || errorCode == DCAPIErrorCodes.SW_INTERNAL_ERROR;
        return internal ? Response.Status.INTERNAL_SERVER_ERROR : Response.Status.BAD_REQUEST;
    }

    public Long getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
