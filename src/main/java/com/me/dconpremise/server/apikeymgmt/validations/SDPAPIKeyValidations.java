package com.me.dconpremise.server.apikeymgmt.validations;

import com.me.akm.onpremise.model.AuthDOModel;
import com.me.ems.onpremise.apikeymgmt.core.IntegrationAPIKeyValidations;
import com.me.ems.onpremise.apikeymgmt.core.ApiKeyMgmtConstants;

/**
 * The check of the API keys the help desk sends: an integration key that counts only when it was
 * made for the help desk (scope group SDP_MANUAL or SDP_AUTOMATIC); any other key is left without
 * its API key id.
 */
public class SDPAPIKeyValidations extends IntegrationAPIKeyValidations {

    @Override
    public AuthDOModel authenticateAPIKey(AuthDOModel authDOModel) throws Exception {
        AuthDOModel checked = super.authenticateAPIKey(authDOModel);
        Integer scopeGroup = checked.getScopeGroup();
        if (!ApiKeyMgmtConstants.ScopeGroup.SDP_MANUAL.getValue().equals(scopeGroup)
                && !ApiKeyMgmtConstants.ScopeGroup.SDP_AUTOMATIC.getValue().equals(scopeGroup)) {
            checked.setApiKeyId(null);
        }
        return checked;
    }
}
