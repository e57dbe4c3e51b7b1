package com.me.devicemanagement.framework.server.dms.exception;

/**
 * A failed download of the download management service, with its error code (DMS002 integrity,
 * DMS003 not found, DMS006 secure connection ...).
 */
public class DMSException extends Exception {

    private final String errorCode;

    public DMSException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
