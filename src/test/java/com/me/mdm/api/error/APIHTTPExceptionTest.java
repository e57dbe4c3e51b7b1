/*
 * Builds APIHTTPException objects directly and reads the JSON entity of their Response, checking
 * how an error code sets the status and the description.
 */
package com.me.mdm.api.error;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.ws.rs.core.Response;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class APIHTTPExceptionTest {

    @Test
    void errorCodeGivesItsStatusAndMessageAndKeepsCustomParameters() {
        // Keys of the JSON passed in, here set_id, are expected beside error_code and
        // error_description in the body.
        Response response = new APIHTTPException(new JSONObject().put("set_id", 12), "COM0004").getResponse();
        assertEquals(500, response.getStatus());
        JSONObject body = new JSONObject((String) response.getEntity());
        assertEquals("COM0004", body.getString("error_code"));
        assertEquals("The request could not be completed because of an internal error.", body.getString("error_description"));
        assertEquals(12, body.getInt("set_id"));
    }

    @Test
    void unknownCodeIsAnInternalErrorUnderItsOwnCode() {
        // An unknown code falls back to status 500 and uses the code itself as its description.
        APIHTTPException exception = new APIHTTPException("XYZ0001");
        assertEquals(500, exception.getStatusCode());
        assertEquals("XYZ0001", new JSONObject((String) exception.getResponse().getEntity()).getString("error_description"));
    }
}
