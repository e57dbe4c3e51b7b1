package com.me.dmj.core.error;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * A failed REST request: answered under its HTTP status with its error's JSON.
 */
public class DmjAPIException extends WebApplicationException {

    private final int statusCode;
    protected DmjApiError dmjApiError;

    public DmjAPIException(int statusCode) {
        super(statusCode);
        this.statusCode = statusCode;
    }

    public DmjAPIException(DmjCoreErr error) {
        this(error.getHttpStatus());
        this.dmjApiError = DmjApiError.newBuilder().setHttpStatus(error.getHttpStatus()).setErrorCode(error.getErrorCode()).setErrorI18nKey(error.getErrorI18nKey()).build();
    }

    /** Answered under the error's HTTP status; the arguments are those of its message text, already in the error. */
    public DmjAPIException(DmjApiError dmjApiError, Object... args) {
        this(dmjApiError.getHttpStatus());
        this.dmjApiError = dmjApiError;
    }

    public DmjApiError getDmjApiError() {
        return dmjApiError;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Response getResponse() {
        if (dmjApiError == null) {
            return super.getResponse();
        }
        return Response.status(statusCode).entity(dmjApiError.toJSON().toString()).type(MediaType.APPLICATION_JSON).build();
    }

    @Override
    public String getMessage() {
        return dmjApiError != null ? dmjApiError.toJSON().toString() : super.getMessage();
    }
}
