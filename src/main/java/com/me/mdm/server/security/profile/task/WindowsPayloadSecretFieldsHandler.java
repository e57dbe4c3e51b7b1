package com.me.mdm.server.security.profile.task;

import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.me.mdm.server.security.profile.PayloadSecretFieldsReplacer;

import org.apache.commons.lang.StringEscapeUtils;

public class WindowsPayloadSecretFieldsHandler extends PayloadSecretFieldsReplacer{
    
    private static WindowsPayloadSecretFieldsHandler windowsPayloadSecretFieldsHandler = null;

    public static WindowsPayloadSecretFieldsHandler getInstance() {
        if (windowsPayloadSecretFieldsHandler == null) {
        	windowsPayloadSecretFieldsHandler = new WindowsPayloadSecretFieldsHandler();
        }
        return windowsPayloadSecretFieldsHandler;
    }
    
    @Override
    public String escapeSpecialCharactersInPassword(String password) {
    	// Meta-character escaping runs before the XML escaping. Any characters it adds are then
    	// XML-escaped too, and the entities from escapeXml, such as &lt; for <, are left
    	// untouched.
    	password = new MDMStringUtils().escapeMetaCharacters(password);
    	password = StringEscapeUtils.escapeXml(password);
    	return password;
    }
    
}
