/*
 * Authenticates an API key that arrives as JSON. convertToAuthDOModel parses the request model and
 * calls authenticateAPIKey, which looks the key up in APIKeyDetails, rejects unknown, inactive or
 * expired keys, and fills in the key id, login id and scope group. getValidLoginIDForAPIKey then
 * requires that the login maps to a user. Every rejection is an AKMException with code AKM401.
 */
package com.me.ems.onpremise.apikeymgmt.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.akm.onpremise.akmexception.AKMException;
import com.me.akm.onpremise.model.AuthDOModel;
import com.me.devicemanagement.framework.server.apikeymgmt.AuthUserDOModel;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks an API key against the APIKeyDetails table: valid when the key is there, active and
 * not expired, and its login exists.
 */
public class APIKeyValidations {

    private static final Logger LOGGER = Logger.getLogger(ApiKeyMgmtConstants.API_KEY_MGMT_LOGGER);

    public AuthDOModel authenticateAPIKey(AuthDOModel authDOModel) throws Exception {
        Row row = null;
        // A null or empty key skips the lookup and ends in the unknown-key error.
        if (authDOModel.getApiKey() != null && !authDOModel.getApiKey().isEmpty()) {
            DataObject dobj = SyMUtil.getPersistence().get("APIKeyDetails", new Criteria(Column.getColumn("APIKeyDetails", "API_KEY"), authDOModel.getApiKey(), QueryConstants.EQUAL));
            // If several rows hold the same key, only the first is used.
            row = dobj.isEmpty() ? null : dobj.getFirstRow("APIKeyDetails");
        }
        if (row == null) {
            throw new AKMException("AKM401", "APIKeyValidations :: authenticateAPIKey :: Unknown API key for the URL " + authDOModel.getRequestURI());
        }
        Long expiresOn = (Long) row.get("EXPIRES_ON");
        // IS_ACTIVE must be exactly Boolean.TRUE, so null or false rejects the key. An EXPIRES_ON
        // of null, zero or less means the key never expires; otherwise a time already past rejects
        // it, for example expiry 1000 against a clock of 2000.
        if (!Boolean.TRUE.equals(row.get("IS_ACTIVE")) || (expiresOn != null && expiresOn > 0 && expiresOn < System.currentTimeMillis())) {
            LOGGER.log(Level.INFO, "APIKeyValidations :: authenticateAPIKey :: Inactive or expired API key for the URL {0}", authDOModel.getRequestURI());
            throw new AKMException("AKM401", "APIKeyValidations :: authenticateAPIKey :: Inactive or expired API key for the URL " + authDOModel.getRequestURI());
        }
        // These values come from the stored row and replace whatever the request carried.
        authDOModel.setApiKeyId((Long) row.get("API_KEY_ID"));
        authDOModel.setLoginId((Long) row.get("LOGIN_ID"));
        authDOModel.setScopeGroup((Integer) row.get("SCOPE_GROUP"));
        return authDOModel;
    }

    public boolean getValidLoginIDForAPIKey(AuthUserDOModel authUserDOModel) throws Exception {
        Long loginId = authUserDOModel.getLoginId();
        // A null login, or a login with no user id, is not valid.
        return loginId != null && DMUserHandler.getUserIdForLoginId(loginId) != null;
    }

    /** Reads the check from JSON, runs it, and gives it with its login; AKM401 when not valid. */
    public AuthUserDOModel convertToAuthDOModel(String authDOModelJSON) throws Exception {
        AuthDOModel authDOModel = new ObjectMapper().readValue(authDOModelJSON, AuthDOModel.class);
        // The key is authenticated before the login is checked, so an unknown, inactive or expired
        // key fails first.
        AuthUserDOModel authUserDOModel = new AuthUserDOModel(authenticateAPIKey(authDOModel));
        if (!getValidLoginIDForAPIKey(authUserDOModel)) {
            throw new AKMException("AKM401", "APIKeyValidations :: convertToAuthDOModel :: API key is not associated to a valid user for the URL " + authDOModel.getRequestURI());
        }
        return authUserDOModel;
    }
}
