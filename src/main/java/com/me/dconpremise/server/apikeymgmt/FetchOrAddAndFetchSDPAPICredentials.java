/*
 * Looks up the login's active key for the scope group and returns it. When there is none, it makes
 * a random key, stores it as active with EXPIRES_ON -1 and returns that key. The lookup and the
 * insert share one connection, and the Integer overload first maps the number to its ScopeGroup.
 */
package com.me.dconpremise.server.apikeymgmt;

import com.adventnet.db.api.RelationalAPI;
import com.me.ems.onpremise.apikeymgmt.core.ApiKeyMgmtConstants;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The API key the help desk uses to call this server for a login: the login's active key of the
 * scope group, made when it has none (APIKeyDetails).
 */
public class FetchOrAddAndFetchSDPAPICredentials {

    private static Logger logger = Logger.getLogger(ApiKeyMgmtConstants.API_KEY_MGMT_LOGGER);

    /** The same, for the scope group's value (ScopeGroup). */
    public String fetchOrAddAndFetchAPICredentials(Long loginID, Integer scopeGroup) throws Exception {
        return fetchOrAddAndFetchAPICredentials(loginID, ApiKeyMgmtConstants.ScopeGroup.getScopeGroup(scopeGroup));
    }

    public String fetchOrAddAndFetchAPICredentials(Long loginID, ApiKeyMgmtConstants.ScopeGroup scopeGroup) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            // With several active keys in the group, ORDER BY API_KEY_ID returns the one with the
            // lowest id.
            try (PreparedStatement statement = connection.prepareStatement(
                    "SELECT API_KEY FROM APIKeyDetails WHERE LOGIN_ID = ? AND SCOPE_GROUP = ? AND IS_ACTIVE = TRUE ORDER BY API_KEY_ID")) {
                statement.setLong(1, loginID);
                statement.setInt(2, scopeGroup.getValue());
                try (ResultSet resultSet = statement.executeQuery()) {
                    if (resultSet.next()) {
                        return resultSet.getString(1);
                    }
                }
            }
            // 160 random bits written as upper-case hex; leading zero digits are dropped, so the
            // key has at most 40 characters.
            String apiKey = new BigInteger(160, new SecureRandom()).toString(16).toUpperCase();
            try (PreparedStatement statement = connection.prepareStatement(
                    "INSERT INTO APIKeyDetails (API_KEY, LOGIN_ID, SCOPE_GROUP, IS_ACTIVE, EXPIRES_ON) VALUES (?, ?, ?, TRUE, -1)")) {
                statement.setString(1, apiKey);
                statement.setLong(2, loginID);
                statement.setInt(3, scopeGroup.getValue());
                statement.executeUpdate();
            }
            // Reached only when no active key existed, so this logs each key that is made, not
            // each key that is returned.
            logger.log(Level.INFO, "API key of scope {0} made for login {1}", new Object[]{scopeGroup, loginID});
            return apiKey;
        }
    }
}
