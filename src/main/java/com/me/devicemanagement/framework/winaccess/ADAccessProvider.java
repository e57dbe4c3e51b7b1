/*
 * Checks a domain user's password by opening an LDAP connection to the domain controller that
 * binds as the user. The outcome maps to an int code: 0 when accepted, 49 when refused, -1 when
 * the controller can't be reached. All callers share one lazily made instance.
 */
package com.me.devicemanagement.framework.winaccess;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

/**
 * Access to Active Directory over LDAP: a user's password is checked by binding as the user
 * (user@domain) to the domain controller.
 */
public class ADAccessProvider {
    private static Logger logger = Logger.getLogger("ADLogger");
    private static ADAccessProvider adAccessProvider = null;
    public static final int ERROR_INVALID_CREDENTIALS = 49;
    public static final int ERROR_SERVER_NOT_REACHABLE = -1;

    public static synchronized ADAccessProvider getInstance() {
        if (adAccessProvider == null) {
            adAccessProvider = new ADAccessProvider();
        }
        return adAccessProvider;
    }

    /**
     * 0 when the domain controller accepts the user's password, 49 when it refuses it, -1 when it
     * can't be reached. Port 0 means the LDAP default (389, or 636 over SSL).
     */
    public int validatePasswordWithErrorCode(String domainName, String adDomainName, String dcName, String userName, String password, Boolean isSSL, int portNo) {
        // A null or empty password is reported as refused without contacting the controller.
        if (password == null || password.isEmpty()) {
            return ERROR_INVALID_CREDENTIALS;
        }
        boolean ssl = Boolean.TRUE.equals(isSSL);
        // With isSSL null and portNo 0, this gives ldap on 389; with isSSL true and portNo 0, it
        // gives ldaps on 636. A positive port such as 3269 is kept as given.
        int port = portNo > 0 ? portNo : (ssl ? 636 : 389);
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, (ssl ? "ldaps://" : "ldap://") + dcName + ":" + port);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, userName + "@" + (adDomainName != null ? adDomainName : domainName));
        env.put(Context.SECURITY_CREDENTIALS, password);
        // Connect timeout in milliseconds (10 s), so an unreachable controller fails within that
        // time instead of waiting on the connection.
        env.put("com.sun.jndi.ldap.connect.timeout", "10000");
        try {
            // Creating the context performs the bind. It is closed at once because only whether
            // the bind succeeds matters.
            new InitialDirContext(env).close();
            return 0;
        } catch (AuthenticationException ex) {
            logger.log(Level.INFO, "Domain {0} refused the password of {1}", new Object[]{domainName, userName});
            return ERROR_INVALID_CREDENTIALS;
        } catch (NamingException ex) {
            logger.log(Level.WARNING, "Domain controller " + dcName + " of " + domainName + " not reachable", ex);
            return ERROR_SERVER_NOT_REACHABLE;
        }
    }
}
