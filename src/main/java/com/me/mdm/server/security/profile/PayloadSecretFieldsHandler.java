/*
 * Default replacer that leaves passwords unchanged, for payloads needing no escaping; callers get
 * one shared instance from getInstance.
 */
package com.me.mdm.server.security.profile;

public class PayloadSecretFieldsHandler extends PayloadSecretFieldsReplacer{
    
    private static PayloadSecretFieldsHandler payloadSecretFieldsHandler = null;

    public static PayloadSecretFieldsHandler getInstance() {
        if (payloadSecretFieldsHandler == null) {
        	payloadSecretFieldsHandler = new PayloadSecretFieldsHandler();
        }
        return payloadSecretFieldsHandler;
    }
    
    @Override
    public String escapeSpecialCharactersInPassword(String password) {
    	// Null input is returned as null.
    	return password;
    }
    
}
