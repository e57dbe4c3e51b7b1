package com.me.mdm.api;

import com.me.mdm.api.error.APIHTTPException;

import java.util.logging.Logger;

/**
 * A handler of one path of the MDM API (conf/mdm-api-handlers.properties). Each method answers a
 * JSON object with the HTTP "status" and the "RESPONSE" body; a method the handler does not
 * answer is refused with 405.
 */
public class ApiRequestHandler {
    protected Logger logger = Logger.getLogger("MDMApiLogger");

    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        throw new APIHTTPException(405, null);
    }

    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        throw new APIHTTPException(405, null);
    }

    public Object doPut(APIRequest apiRequest) throws APIHTTPException {
        throw new APIHTTPException(405, null);
    }

    public Object doDelete(APIRequest apiRequest) throws APIHTTPException {
        throw new APIHTTPException(405, null);
    }
}
