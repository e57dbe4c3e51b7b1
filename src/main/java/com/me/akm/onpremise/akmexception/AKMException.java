package com.me.akm.onpremise.akmexception;

/**
 * Failure of API key management; the error code names the reason (e.g. "AKM401": key not valid).
 */
public class AKMException extends Exception {

    private final String errorCode;

    public AKMException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
