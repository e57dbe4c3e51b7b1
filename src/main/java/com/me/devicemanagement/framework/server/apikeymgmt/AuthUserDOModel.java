package com.me.devicemanagement.framework.server.apikeymgmt;

import com.me.akm.onpremise.model.AuthDOModel;

/**
 * An API-key check and the login that the key belongs to.
 */
public class AuthUserDOModel {

    private final AuthDOModel authFWDOModel;

    public AuthUserDOModel(AuthDOModel authFWDOModel) {
        this.authFWDOModel = authFWDOModel;
    }

    public AuthDOModel getAuthFWDOModel() {
        return authFWDOModel;
    }

    public Long getLoginId() {
        return authFWDOModel.getLoginId();
    }
}
