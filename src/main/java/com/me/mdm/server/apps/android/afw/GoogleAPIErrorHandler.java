package com.me.mdm.server.apps.android.afw;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;

/**
 * Turns a failed Google API call into the error remark stored for it: the API's status
 * (e.g. NOT_FOUND, PERMISSION_DENIED), else the exception's message.
 */
public class GoogleAPIErrorHandler {

    public static String getResponseErrorKey(Exception exception) {
        if (exception instanceof GoogleJsonResponseException && ((GoogleJsonResponseException) exception).getDetails() != null) {
            Object status = ((GoogleJsonResponseException) exception).getDetails().get("status");
            if (status != null) {
                return String.valueOf(status);
            }
        }
        return String.valueOf(exception.getMessage());
    }
}
