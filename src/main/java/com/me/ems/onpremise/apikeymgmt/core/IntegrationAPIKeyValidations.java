/*
 * Authenticates integration API keys by delegating to the base validation and, for keys that
 * APIKeyMgmtUtil marks as migrated, retrying with the key re-encrypted first as SHA-256 and then
 * as MD5. It also lets keys of the SDP_AUTOMATIC scope group pass the login id check outright.
 */
package com.me.ems.onpremise.apikeymgmt.core;

import com.me.akm.onpremise.akmexception.AKMException;
import com.me.akm.onpremise.model.AuthDOModel;
import com.me.devicemanagement.framework.server.apikeymgmt.AuthUserDOModel;
import com.me.ems.onpremise.apikeymgmt.core.util.APIKeyMgmtUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IntegrationAPIKeyValidations extends APIKeyValidations {

	private static final Logger LOGGER = Logger.getLogger(ApiKeyMgmtConstants.API_KEY_MGMT_LOGGER);
	
	@Override
	public AuthDOModel authenticateAPIKey(AuthDOModel authDOModel) throws Exception {
		// Saved before the first attempt so each retry re-encrypts the key exactly as it arrived.
		String incomingAPIKey = authDOModel.getApiKey();
		String requestURI = authDOModel.getRequestURI();
		
		try {
			authDOModel = super.authenticateAPIKey(authDOModel);
		} catch (AKMException ex) {
			// Retry only when the base check failed with AKM401, found no key id, and the key
			// counts as migrated; any other failure is rethrown with its original code and the
			// request URI.
			if(ex.getErrorCode().equals("AKM401") && authDOModel.getApiKeyId() == null && APIKeyMgmtUtil.isMigratedKey(incomingAPIKey)) {
				APIKeyMgmtUtil.setEncryptedAPIKey(authDOModel,incomingAPIKey,ApiKeyMgmtConstants.SHA_256);
				try {
					authDOModel = super.authenticateAPIKey(authDOModel);
				}catch(AKMException exceptionSha) {
					// If SHA-256 fails the same way, MD5 is the last try, and an exception from
					// that third attempt reaches the caller unchanged.
					if(exceptionSha.getErrorCode().equals("AKM401") && authDOModel.getApiKeyId() == null) {
						APIKeyMgmtUtil.setEncryptedAPIKey(authDOModel,incomingAPIKey,ApiKeyMgmtConstants.MD_5);
						authDOModel = super.authenticateAPIKey(authDOModel);
					}else {
						LOGGER.log(Level.SEVERE, "IntegrationAPIKeyValidations :: authenticateAPIKey :: Invalid API key. Authentication failed for the URL {0}", new Object[]{requestURI});
						throw new AKMException("AKM401","IntegrationAPIKeyValidations :: authenticateAPIKey :: Invalid API key.  Authentication failed for the URL "+ requestURI);
					}
				}
			}else {
				LOGGER.log(Level.SEVERE, "IntegrationAPIKeyValidations :: authenticateAPIKey :: Authentication failed for the URL {0}", new Object[]{requestURI});
				throw new AKMException(ex.getErrorCode(),"IntegrationAPIKeyValidations :: authenticateAPIKey :: Authentication failed for the URL "+ requestURI);
			}
				
		}
		return authDOModel;
	}
	
	@Override
	public boolean getValidLoginIDForAPIKey(AuthUserDOModel authUserDOModel) throws Exception {
		boolean isValidLoginID = false;

		// A null scope group yields false without consulting the base class; an id not in
		// ScopeGroup maps to null and goes to the base check.
		if (authUserDOModel.getAuthFWDOModel().getScopeGroup() != null) {
			ApiKeyMgmtConstants.ScopeGroup scopeGroup = ApiKeyMgmtConstants.ScopeGroup.getScopeGroup(authUserDOModel.getAuthFWDOModel().getScopeGroup());
			if (ApiKeyMgmtConstants.ScopeGroup.SDP_AUTOMATIC.equals(scopeGroup)) {
				isValidLoginID = true;
			} else {
				isValidLoginID = super.getValidLoginIDForAPIKey(authUserDOModel);
			}
		}
		return isValidLoginID;
	}

}
