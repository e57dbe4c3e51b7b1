package com.me.dmj.core.error;

/**
 * Errors of the REST framework: HTTP status, error code and message key.
 */
public enum DmjCoreErr {
    DOMAIN_ALREADY_EXISTS(409, "mdm.api.error.domain_already_exists");

    private final int httpStatus;
    private final String errorI18nKey;

    DmjCoreErr(int httpStatus, String errorI18nKey) {
        this.httpStatus = httpStatus;
        this.errorI18nKey = errorI18nKey;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getErrorCode() {
        return name();
    }

    public String getErrorI18nKey() {
        return errorI18nKey;
    }
}
