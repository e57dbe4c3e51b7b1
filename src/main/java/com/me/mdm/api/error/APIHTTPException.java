/*
 * Holds an API error as a throwable that carries both an HTTP status and a DmjApiError body. Each
 * constructor passes the status to super first and then builds or stores the body, so the body's
 * status matches getStatusCode().
 */
package com.me.mdm.api.error;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.dmj.core.error.DmjAPIException;
import com.me.dmj.core.error.DmjApiError;

import org.json.JSONObject;

@Deprecated
public class APIHTTPException extends DmjAPIException
{
	public APIHTTPException(int statusCode, String errorCode, Object... args)
    {
		// An empty error code keeps the caller's statusCode; any other code replaces it with the
		// status mapped to that code, so (400, "COM0004") ends up with COM0004's mapped status.
		super(MDMUtil.isStringEmpty(errorCode)?statusCode:APIErrorUtil.getInstance().getHttpStatusCode(errorCode));
		this.dmjApiError = DmjApiError.newBuilder().setArgs(args).setErrorCode(errorCode).setHttpStatus(getStatusCode()).setErrorI18nKey(APIErrorUtil.getInstance().getErrorI18nKey(errorCode)).build();
    }
    public APIHTTPException(String errorCode, Object... args)
    {
    	super(APIErrorUtil.getInstance().getHttpStatusCode(errorCode));
    	this.dmjApiError = DmjApiError.newBuilder().setArgs(args).setErrorCode(errorCode).setHttpStatus(getStatusCode()).setErrorI18nKey(APIErrorUtil.getInstance().getErrorI18nKey(errorCode)).build();
    }
    
    public APIHTTPException(JSONObject customErrorParams, String errorCode, Object... args)
    {
    	super(APIErrorUtil.getInstance().getHttpStatusCode(errorCode));
    	// When custom params are given, the body is built as an APIError instead of through the
    	// builder, so that the params are kept.
    	this.dmjApiError = new APIError(customErrorParams, errorCode, args);
    }
  
    public APIHTTPException(APIError apiError) {
    	// The status is read from the given error, so the exception and its body report the same
    	// status.
    	super(apiError.getHttpStatus());
    	this.dmjApiError = apiError;
    }
}
