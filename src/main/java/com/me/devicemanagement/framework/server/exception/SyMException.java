package com.me.devicemanagement.framework.server.exception;

/**
 * Checked exception of the server framework, carrying a numeric error code with the message and cause.
 */
public class SyMException extends Exception {
    private int errorCode;

    public SyMException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public SyMException(int errorCode, Throwable cause) {
        this(errorCode, cause != null ? cause.getMessage() : null, cause);
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
