/*
 * Covers UserDataCollectorAPI's API-key lookup for technicians and its lookup of logged-on users.
 * Both are driven through APIRequest objects built on a bare request wrapper, and the key lookup
 * also through a login-id overload. The caller's login id goes into the parsed parameter list
 * under loginid and the target's into techloginid, so the admin check applies to the caller.
 * Returned keys are compared with the API_KEY column of APIKeyDetails, and the user lookup reads
 * back an AgentContact row the test adds.
 */
package com.adventnet.sym.server.dcapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class UserDataCollectorAPITest {

    /**
     * Arguments come as name, value pairs in order, so their count must be even.
     */
    private static APIRequest request(String... parameters) {
        HttpReqWrapper request = new HttpReqWrapper("/");
        for (int i = 0; i < parameters.length; i += 2) {
            request.setParameter(parameters[i], parameters[i + 1]);
        }
        return new APIRequest(request);
    }

    @Test
    void anAdministratorGetsATechniciansKeyAndItStaysTheSame() throws Exception {
        Long admin = DMUserHandler.getLoginIdForUser("admin", null);
        Long systemUser = DMUserHandler.getLoginIdForUser("DC-SYSTEM-USER", null);
        APIRequest byAdmin = request("techloginid", String.valueOf(systemUser));
        // The caller's id is put straight into the parsed parameter list as a Long, after the
        // request is wrapped.
        byAdmin.getParameterList().put("loginid", admin);

        JSONObject first = UserDataCollectorAPI.getInstance().fetchAPIKeyForTech(byAdmin);
        JSONObject second = UserDataCollectorAPI.getInstance().fetchAPIKeyForTech(byAdmin);

        assertEquals(systemUser, first.get("TECH_LOGIN_ID"));
        // The response carries the key as Base64; decoding it as UTF-8 must give the API_KEY value
        // stored for the technician.
        String key = new String(Base64.getDecoder().decode(first.getString("APIKEY")), StandardCharsets.UTF_8);
        assertEquals(key, com.me.devicemanagement.framework.server.util.DBUtil.getValueFromDB("APIKeyDetails", "LOGIN_ID", systemUser, "API_KEY"));
        // A second request returns the same key instead of creating a new one.
        assertEquals(first.getString("APIKEY"), second.getString("APIKEY"));

        APIRequest byTechnician = request("techloginid", String.valueOf(admin));
        byTechnician.getParameterList().put("loginid", systemUser);
        // With the roles swapped the caller is DC-SYSTEM-USER, and the request is expected to be
        // refused with the not-an-admin message.
        assertEquals("Requested User is not an admin", UserDataCollectorAPI.getInstance().fetchAPIKeyForTech(byTechnician).getString("MESSAGE"));
    }

    @Test
    void aTechnicianWithoutAKeyGetsOneAndAMigratedKeyIsKept() throws Exception {
        Long admin = DMUserHandler.getLoginIdForUser("admin", null);
        // The Long overload returns the stored key as it is, not Base64, and creates one when the
        // admin has none.
        String key = UserDataCollectorAPI.getInstance().fetchAPIKeyForTech(admin);
        org.junit.jupiter.api.Assertions.assertNotNull(key);
        assertEquals(com.me.devicemanagement.framework.server.util.DBUtil.getValueFromDB("APIKeyDetails", "LOGIN_ID", admin, "API_KEY"), key);
        assertEquals(key, UserDataCollectorAPI.getInstance().fetchAPIKeyForTech(admin));
        // An unknown login id gets null.
        assertEquals(null, UserDataCollectorAPI.getInstance().fetchAPIKeyForTech(424242L));

        // Adds a second APIKeyDetails row for admin with its value in APIKEY and SERVICE_TYPE 301;
        // the lookup is then expected to return that value over the key created above.
        Row migrated = new Row("APIKeyDetails");
        migrated.set("LOGIN_ID", admin);
        migrated.set("APIKEY", "migrated-key");
        migrated.set("SERVICE_TYPE", 301);
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(migrated);
        DataAccess.add(dataObject);
        assertEquals("migrated-key", UserDataCollectorAPI.getInstance().fetchAPIKeyForTech(admin));
    }

    @Test
    void theUsersOfAComputerAreItsLoggedOnUsers() throws Exception {
        Row contact = new Row("AgentContact");
        contact.set("RESOURCE_ID", 301L);
        contact.set("ACTIVE_LOGGED_ON_USERS", "alice,bob");
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(contact);
        DataAccess.add(dataObject);

        // The comma list alice,bob comes back as a JSON array keyed by the resource id; resource
        // 302 has no AgentContact row and gets a message instead.
        assertEquals(List.of("alice", "bob"), UserDataCollectorAPI.getInstance().fetchUsersforComputer(request("resourceid", "301")).getJSONArray("301").toList());
        assertEquals("User is not available for that computer", UserDataCollectorAPI.getInstance().fetchUsersforComputer(request("resourceid", "302")).getString("MESSAGE"));
    }
}
