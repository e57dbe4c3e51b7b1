package com.adventnet.iam.security;

/*
 * Stand-in for the platform web security layer's rejection (com.adventnet.iam.security): a request
 * refused by the security checks; the error code names the reason (UNAUTHORISED, RULE_NOT_DEFINED ...).
 */
public class IAMSecurityException extends RuntimeException {

    private final String errorCode;

    public IAMSecurityException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
