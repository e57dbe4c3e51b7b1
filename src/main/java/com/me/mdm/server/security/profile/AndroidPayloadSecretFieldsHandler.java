/*
 * Android replacer that JSON-escapes passwords and then quotes them as a regex replacement string,
 * with one shared instance from getInstance.
 */
package com.me.mdm.server.security.profile;

import com.adventnet.sym.server.mdm.util.MDMStringUtils;

import java.util.regex.Matcher;

public class AndroidPayloadSecretFieldsHandler extends PayloadSecretFieldsReplacer{
    
    private static AndroidPayloadSecretFieldsHandler androidPayloadSecretFieldsHandler = null;

    public static AndroidPayloadSecretFieldsHandler getInstance() {
        if (androidPayloadSecretFieldsHandler == null) {
        	androidPayloadSecretFieldsHandler = new AndroidPayloadSecretFieldsHandler();
        }
        return androidPayloadSecretFieldsHandler;
    }
    
    @Override
    public String escapeSpecialCharactersInPassword(String password) {
    	// Quoting after escaping makes characters taken literally in a Matcher replacement, e.g.
    	// each \ becomes \\ and $ becomes \$.
    	password = Matcher.quoteReplacement(MDMStringUtils.escapeJson(password));
    	return password;
    }
    
}
