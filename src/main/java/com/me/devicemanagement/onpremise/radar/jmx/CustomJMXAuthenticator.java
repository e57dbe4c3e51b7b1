/*
 * Checks remote JMX logins against the username from the general properties file and a password
 * decrypted from the stored key file. The connector server passes the client's credentials to
 * authenticate. It expects a String array holding the name and then the password, decrypts the
 * stored password with the jmx.key value, and compares both values exactly. Every rejection it
 * raises itself throws a RuntimeException with the same failure text, so only the log shows which
 * check failed. Success returns a read-only Subject holding one principal.
 */
package com.me.devicemanagement.onpremise.radar.jmx;

import com.me.devicemanagement.framework.server.scalability.ScalabilityUtil;
import com.me.devicemanagement.onpremise.radar.utilities.EncryptionUtil;
import com.me.devicemanagement.onpremise.radar.utilities.RadarFileUtils;
import com.me.devicemanagement.onpremise.server.sdp.DCHttpRequest;

import java.security.Principal;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.remote.JMXAuthenticator;
import javax.security.auth.Subject;

public class CustomJMXAuthenticator implements JMXAuthenticator
{
    private static final String AUTHENTICATION_SUCCESS = "AUTHENTICATION SUCCESS";
    private static final String AUTHENTICATION_FAILURE = "AUTHENTICATION FAILURE";
    private static final Logger SCALABILITY_LOGGER = ScalabilityUtil.getScalabilityLogger();

    @Override
    public Subject authenticate(Object credentials) {
        SCALABILITY_LOGGER.log(Level.FINE, "Enabling JMX Authentication");
        // A null argument also fails this test, so missing credentials are rejected here.
        if (!(credentials instanceof String[])) {
            SCALABILITY_LOGGER.log(Level.SEVERE, "Provided object is not in the type of string array");
            throw new RuntimeException(AUTHENTICATION_FAILURE);
        }
        String[] credential = (String[]) credentials;

        // Elements beyond the second are ignored, and an array such as {"user"} is rejected here.
        if (credential.length < 2) {
            SCALABILITY_LOGGER.log(Level.SEVERE, "Provided credentials length is lesser than 2. Authentication is failed");
            throw new RuntimeException(AUTHENTICATION_FAILURE);
        }

        String providedUserName = credential[0];
        String providedPassword = credential[1];
        // A missing jmx.password or jmx.key throws from RadarFileUtils with its own message rather
        // than the failure text, because these calls sit outside the try block.
        String currentEncryptedPassword = RadarFileUtils.getPassword();
        String saltKey = RadarFileUtils.getSaltKey();
        String configuredUserName = RadarFileUtils.getUserName();
        String currentPassword = "";
        try {
            // Decryption runs before the username check, so a stored password that cannot be
            // decrypted rejects every login, whatever name is given.
            currentPassword = EncryptionUtil.decrypt(currentEncryptedPassword, saltKey);
        } catch (Exception ex) {
            ScalabilityUtil.getScalabilityErrorTracker().severe(ex.getMessage());
            throw new RuntimeException(AUTHENTICATION_FAILURE);
        }

        // Both comparisons are exact and case-sensitive, and the password is compared only after
        // the name matches.
        if (!providedUserName.equals(configuredUserName)) {
            SCALABILITY_LOGGER.log(Level.SEVERE, "Authentication Failed. Provided username is not admin");
            throw new RuntimeException(AUTHENTICATION_FAILURE);
        }

        if (!providedPassword.equals(currentPassword)) {
            SCALABILITY_LOGGER.log(Level.SEVERE, "Authentication Failed. Provided username and passwords are mismatched");
            throw new RuntimeException(AUTHENTICATION_FAILURE);
        }

        Principal principal = new DCHttpRequest.SimplePrincipal(providedUserName);
        Set<Principal> principals = new HashSet<>();
        principals.add(principal);
        SCALABILITY_LOGGER.log(Level.FINE, "JMX Authentication Success");
        // The first argument makes the Subject read-only, and its public and private credential
        // sets are left empty.
        return new Subject(true, principals, new HashSet(), new HashSet());
    }
}
