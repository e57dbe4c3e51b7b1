/*
 * Declares the authentication operations that DCApiFactoryProvider.getAuthTokenAPI resolves
 * through the DC_AUTHTOKEN_CLASS key. They cover building auth Properties for DS and agent
 * callers, checking and issuing per-customer API keys, and merging or extracting tokens.
 */
package com.me.dc.server.factory;

import java.util.Properties;

public interface AuthTokenAPI {

	/**
	 * Declares a checked Exception, so every caller must catch or rethrow whatever the
	 * implementation raises.
	 */
	Properties getDSAuthProperties(Long customerID, Long vaultID) throws Exception;
	
	Properties getAgentAuthProperties(Long customerID, Long resourceID, String name) throws Exception;

	boolean validateDSAPIKey(Long customerID);
	
	boolean validateAgentAPIKey(Long customerID, String valueOf);
	
	void generateCustomerAPIKey(Long customerID) throws Exception;
	
	String getAPIKey(Long customerID) throws Exception;
	
	boolean validateAgentAPIKeyForResXML(String string);

	boolean isValidLicenseForRoamingUser();

	String mergeTokens(String token1, String token2);

	String getTokenFromRequest(String dcapimetatoken);

	Boolean validateCustomerSpace();
	
	String generateDynamicKey();

	Properties getEncryptedAuthProperties(String userName, String authToken, int authType) throws Exception;

}
