package com.me.dc.saml.core;

import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sign-in through a SAML identity provider, as configured in the user management parameters:
 * samlEnabled ("true" when on), idpName (ADFS ...) and idpLoginUrl (the provider's sign-on URL).
 */
public class SamlUtil {

    private static final Logger LOGGER = Logger.getLogger("SamlLogger");
    private static SamlUtil samlUtil = null;

    public static synchronized SamlUtil getInstance() {
        if (samlUtil == null) {
            samlUtil = new SamlUtil();
        }
        return samlUtil;
    }

    public static boolean isSamlEnabled() {
        return Boolean.parseBoolean(UserMgmtUtil.getUserMgmtParameter("samlEnabled"));
    }

    /** The host of the identity provider's sign-on URL; null when none is configured. */
    public String getIdPDomainName() {
        try {
            String loginUrl = UserMgmtUtil.getUserMgmtParameter("idpLoginUrl");
            return loginUrl == null ? null : new URI(loginUrl).getHost();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Invalid identity provider URL", e);
            return null;
        }
    }
}
