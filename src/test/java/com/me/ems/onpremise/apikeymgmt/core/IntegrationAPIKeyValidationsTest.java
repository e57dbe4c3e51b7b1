/*
 * Inserts API keys straight into APIKeyDetails for the admin login and runs each through the API
 * key validations as a JSON AuthDOModel. An active key that expires in a minute resolves to the
 * admin login, while unknown, inactive and expired keys fail with AKM401. A key stored only in its
 * MD5 form is refused until the migration timestamp parameter is set; after that the plain key
 * resolves.
 */
package com.me.ems.onpremise.apikeymgmt.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.db.api.RelationalAPI;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.akm.onpremise.akmexception.AKMException;
import com.me.akm.onpremise.model.AuthDOModel;
import com.me.devicemanagement.framework.server.apikeymgmt.AuthUserDOModel;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

class IntegrationAPIKeyValidationsTest {

    /**
     * Precondition: AaaLogin has a row named admin; the LOGIN_ID of the first such row is
     * returned.
     */
    private static long adminLoginId() throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            try (ResultSet rs = st.executeQuery("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'")) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    /**
     * EXPIRES_ON of -1 is used for keys with no expiry, and a millisecond time in the past marks a
     * key as expired.
     */
    private static void addKey(String apiKey, long loginId, boolean active, long expiresOn) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO APIKeyDetails (API_KEY, LOGIN_ID, SCOPE_GROUP, IS_ACTIVE, EXPIRES_ON) VALUES ('"
                    + apiKey + "', " + loginId + ", 1, " + active + ", " + expiresOn + ")");
        }
    }

    /** As ApiImpl.getAPIKeyDO does it: the check as JSON through the registry's validations. */
    private static AuthUserDOModel check(String apiKey) throws Exception {
        AuthDOModel authDOModel = new AuthDOModel();
        authDOModel.setApiKey(apiKey);
        authDOModel.setRequestURI("/dcapi/test");
        // The model, with key and request URI, is written as JSON with Jackson;
        // convertToAuthDOModel returns the matched user model or throws AKMException.
        return ApiFactoryProvider.getApiKeyValidations(true).convertToAuthDOModel(new ObjectMapper().writeValueAsString(authDOModel));
    }

    @Test
    void acceptsActiveUnexpiredKeyOfItsLoginAndRefusesUnknownInactiveOrExpired() throws Exception {
        long loginId = adminLoginId();
        addKey("key-active-1", loginId, true, System.currentTimeMillis() + 60000);
        addKey("key-inactive-1", loginId, false, -1);
        addKey("key-expired-1", loginId, true, System.currentTimeMillis() - 60000);

        assertEquals(Long.valueOf(loginId), check("key-active-1").getLoginId());
        for (String key : new String[] {"key-unknown-1", "key-inactive-1", "key-expired-1"}) {
            // The key is the assertion message, so a failure names the key that was wrongly
            // accepted.
            assertEquals("AKM401", assertThrows(AKMException.class, () -> check(key)).getErrorCode(), key);
        }
    }

    @Test
    void migratedKeyStoredAsHashIsFoundThroughTheFallback() throws Exception {
        AuthDOModel hashed = new AuthDOModel();
        // setEncryptedAPIKey puts the MD5 form of key-old-1 into the model; that form is what gets
        // stored, while the checks use the plain key.
        com.me.ems.onpremise.apikeymgmt.core.util.APIKeyMgmtUtil.setEncryptedAPIKey(hashed, "key-old-1", ApiKeyMgmtConstants.MD_5);
        addKey(hashed.getApiKey(), adminLoginId(), true, -1);

        // Before the migration timestamp is set, the plain key does not match the stored hash.
        assertThrows(AKMException.class, () -> check("key-old-1"));
        SyMUtil.updateSyMParameter(ApiKeyMgmtConstants.API_KEY_MIGRATED_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        assertEquals(Long.valueOf(adminLoginId()), check("key-old-1").getLoginId());
    }
}
