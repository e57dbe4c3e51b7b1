/*
 * Checks that DCAPIException turns into a JAX-RS Response. An explicit status is used as given,
 * and the entity is a JSON string with error_code and error_description. Without a status, the
 * code decides it: INTERNAL_ERROR gives 500 and INVALID_DATA gives 400.
 */
package com.me.dc.common.api.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.dc.common.api.response.DCAPIErrorCodes;

import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DCAPIExceptionTest {

    @Test
    void errorBecomesTheResponseWithItsStatusCodeAndMessage() {
        DCAPIException given = new DCAPIException(Response.Status.NOT_FOUND, DCAPIErrorCodes.RESOURCE_NOT_AVAILABLE, "dc.rest.api_resource_not_found");
        assertEquals(404, given.getResponse().getStatus());
        JSONObject body = new JSONObject((String) given.getResponse().getEntity());
        // error_code is compared as the string form of the numeric code.
        assertEquals(String.valueOf(DCAPIErrorCodes.RESOURCE_NOT_AVAILABLE), body.getString("error_code"));
        assertEquals(given.getErrorMsg(), body.getString("error_description"));

        assertEquals(500, new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error").getResponse().getStatus());
        assertEquals(400, new DCAPIException(DCAPIErrorCodes.INVALID_DATA, "Invalid target data").getResponse().getStatus());
    }
}
