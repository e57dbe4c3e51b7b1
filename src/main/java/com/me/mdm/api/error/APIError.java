/*
 * Builds an API error body, either from an error code that APIErrorUtil maps to an HTTP status and
 * i18n key, or by copying the status, code and message from a framework APIException.
 */
package com.me.mdm.api.error;

import com.me.dmj.core.error.DmjApiError;
import com.me.ems.framework.common.api.utils.APIException;

import org.json.JSONObject;

public class APIError extends DmjApiError {

	public APIError(String errorCode)
	{
		// The null is passed as the args array itself, not as a one-element array, so the error
		// carries no message arguments.
		this(errorCode, null);
	}
	
	public APIError(String errorCode, Object... args)
    {
		super(APIErrorUtil.getInstance().getHttpStatusCode(errorCode), errorCode, APIErrorUtil.getInstance().getErrorI18nKey(errorCode), null, args);
    }
	
	public APIError(JSONObject customErrorParams, String errorCode, Object... args)
    {
    	this(errorCode, args);
    	// The custom params can only be set after the delegating constructor call, which Java
    	// requires to come first.
    	this.customErrorParams = customErrorParams;
    }
	
	public APIError(APIException apiException) 
	{
		// No i18n key is looked up here; the exception's own message fills both the plain and the
		// localized error strings instead.
		super(apiException.getHttpStatus().getStatusCode(), apiException.getErrorCode(), null, null, (Object[]) null);
		this.errorString = apiException.getErrorMsg();
		this.localizedErrorString = apiException.getErrorMsg();
		String referenceURI = apiException.getReferenceURI();
		// The reference URI is attached only when it is non-empty; otherwise the custom params are
		// left unset.
		if(referenceURI!=null && !referenceURI.isEmpty())
		{
			this.customErrorParams=new JSONObject().put("referenceURI", referenceURI);
		}
	}
}
