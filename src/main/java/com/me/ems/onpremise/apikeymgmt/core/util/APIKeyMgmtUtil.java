package com.me.ems.onpremise.apikeymgmt.core.util;

import com.me.akm.onpremise.model.AuthDOModel;
import com.me.devicemanagement.framework.server.apikeymgmt.AuthUserDOModel;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.onpremise.apikeymgmt.core.ApiKeyMgmtConstants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import javax.servlet.http.HttpServletRequest;

public class APIKeyMgmtUtil {

    /** The check to run for the key of this request. */
    public static AuthUserDOModel setAuthDoModel(String apiKey, HttpServletRequest request) {
        AuthDOModel authDOModel = new AuthDOModel();
        authDOModel.setApiKey(apiKey);
        authDOModel.setRequestURI(request.getRequestURI());
        return new AuthUserDOModel(authDOModel);
    }

    /**
     * A key may be one kept from before the keys were migrated (stored hashed) when a migration
     * was recorded (SyM parameter API_KEY_MIGRATED_TIMESTAMP).
     */
    public static boolean isMigratedKey(String apiKey) {
        return apiKey != null && !apiKey.isEmpty() && SyMUtil.getSyMParameter(ApiKeyMgmtConstants.API_KEY_MIGRATED_TIMESTAMP) != null;
    }

    /** Puts the key, hashed with the algorithm (hex), in the check. */
    public static void setEncryptedAPIKey(AuthDOModel authDOModel, String apiKey, String algorithm) throws Exception {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(apiKey.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        authDOModel.setApiKey(hex.toString());
    }
}
