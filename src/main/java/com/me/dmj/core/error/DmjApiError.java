package com.me.dmj.core.error;

import com.adventnet.i18n.I18N;

import org.json.JSONObject;

/**
 * The error a REST API answers with: its HTTP status, its error code and the message text of its
 * message key (with the key's arguments), plus any further parameters of the error.
 */
public class DmjApiError {

    private final int httpStatus;
    private final String errorCode;
    protected JSONObject customErrorParams;
    protected String errorString;
    protected String localizedErrorString;

    public DmjApiError(int httpStatus, String errorCode, String errorI18nKey, JSONObject customErrorParams, Object... args) {
        this.httpStatus = httpStatus;
        this.errorCode = errorCode;
        this.customErrorParams = customErrorParams;
        if (errorI18nKey != null) {
            this.errorString = I18N.getMsg(errorI18nKey, args);
            this.localizedErrorString = this.errorString;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    /** {"error_code", "error_description"} and the further parameters of the error. */
    public JSONObject toJSON() {
        JSONObject error = new JSONObject();
        if (customErrorParams != null) {
            for (String key : customErrorParams.keySet()) {
                error.put(key, customErrorParams.get(key));
            }
        }
        error.put("error_code", errorCode);
        error.put("error_description", localizedErrorString != null ? localizedErrorString : errorCode);
        return error;
    }

    public static class Builder {
        private int httpStatus;
        private String errorCode;
        private String errorI18nKey;
        private Object[] args;

        public Builder setHttpStatus(int httpStatus) {
            this.httpStatus = httpStatus;
            return this;
        }

        public Builder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setErrorI18nKey(String errorI18nKey) {
            this.errorI18nKey = errorI18nKey;
            return this;
        }

        /** The language of the error's text; the one message bundle here has texts in one language. */
        public Builder setLocale(java.util.Locale locale) {
            return this;
        }

        public Builder setArgs(Object[] args) {
            this.args = args;
            return this;
        }

        public DmjApiError build() {
            return new DmjApiError(httpStatus, errorCode, errorI18nKey, null, args);
        }
    }
}
