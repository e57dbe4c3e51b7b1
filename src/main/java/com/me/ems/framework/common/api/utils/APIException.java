/*
 * A JAX-RS WebApplicationException that carries its own JSON error response. Each public
 * constructor settles a status, an error code and the message text, then passes them to the
 * private constructor. That constructor builds the Response at once, so the framework can return
 * it as is. Message text comes from I18N keys. Wrapping another exception reuses an APIException's
 * fields, or otherwise falls back to an internal-server-error default.
 */
package com.me.ems.framework.common.api.utils;

import com.adventnet.i18n.I18N;
import java.util.Map;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import org.json.JSONObject;

/**
 * Error of a REST API: an HTTP status, an error code and the message text of a message key. It
 * answers the request with {"error_code", "error_description"} under its status.
 */
public class APIException extends WebApplicationException {
    private final Response.Status httpStatus;
    private final String errorCode;
    private final String errorMsg;
    private String referenceURI;

    public APIException(String errorCode) {
        // The cast to String picks the message-key constructor; a bare null would match the Map
        // one as well and not compile.
        this(Response.Status.BAD_REQUEST, errorCode, (String) null);
    }

    public APIException(String errorCode, String errorMsgKey) {
        this(Response.Status.BAD_REQUEST, errorCode, errorMsgKey);
    }

    public APIException(Response.Status httpStatus, String errorCode, String errorMsgKey, Object... args) {
        // The (Throwable) null cast routes the call to the private constructor rather than back
        // into this varargs one.
        this(httpStatus, errorCode, message(errorMsgKey, args), (Throwable) null);
    }

    /**
     * One error code for several message keys (with their arguments); the texts are joined.
     */
    public APIException(Response.Status httpStatus, String errorCode, Map<?, ?> errorMsgKeyArgs) {
        this(httpStatus, errorCode, joined(errorMsgKeyArgs), (Throwable) null);
    }

    public APIException(Exception cause) {
        // An APIException cause keeps its status, code and text. Any other cause becomes a 500
        // with GENERIC0005 and the internal-error text.
        this(cause instanceof APIException ? ((APIException) cause).httpStatus : Response.Status.INTERNAL_SERVER_ERROR,
                cause instanceof APIException ? ((APIException) cause).errorCode : "GENERIC0005",
                cause instanceof APIException ? ((APIException) cause).errorMsg : message("ems.rest.api.internal_error"),
                cause);
    }

    private APIException(Response.Status httpStatus, String errorCode, String errorMsg, Throwable cause) {
        // The exception message is "code: text", or only the code when there is no text.
        super(errorCode + (errorMsg != null ? ": " + errorMsg : ""), cause, response(httpStatus, errorCode, errorMsg));
        this.httpStatus = httpStatus;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    private static String message(String key, Object... args) {
        return key == null ? null : I18N.getMsg(key, args);
    }

    private static String joined(Map<?, ?> keyArgs) {
        StringBuilder text = new StringBuilder();
        if (keyArgs != null) {
            for (Map.Entry<?, ?> entry : keyArgs.entrySet()) {
                Object args = entry.getValue();
                // An Object[] value supplies all the arguments, any other non-null value is the
                // single argument, and null means none. Example: {k1=[a,b], k2=5} formats k1 with
                // a and b and k2 with 5, and the two texts are joined by one space.
                String msg = args instanceof Object[] ? message((String) entry.getKey(), (Object[]) args)
                        : args != null ? message((String) entry.getKey(), args) : message((String) entry.getKey());
                text.append(text.length() > 0 ? " " : "").append(msg);
            }
        }
        return text.toString();
    }

    private static Response response(Response.Status httpStatus, String errorCode, String errorMsg) {
        JSONObject body = new JSONObject();
        body.put("error_code", errorCode);
        // With no text, the error code is also used as the description.
        body.put("error_description", errorMsg != null ? errorMsg : errorCode);
        return Response.status(httpStatus).entity(body.toString()).type(MediaType.APPLICATION_JSON).build();
    }

    public Response.Status getHttpStatus() {
        return httpStatus;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getReferenceURI() {
        return referenceURI;
    }
}
