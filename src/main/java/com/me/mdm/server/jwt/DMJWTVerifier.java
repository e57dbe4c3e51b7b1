/*
 * Verifies a JWT by reading its issuer without checking the signature, mapping that issuer to a
 * DMJWT class, building that class reflectively from the token and letting it verify itself.
 */
package com.me.mdm.server.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMJWTVerifier {
    Logger logger = Logger.getLogger("MDMEnrollment");

    private static final HashMap<String, String> issuerToClassMap = new HashMap<String, String>() {{
        put(GoogleEnterpriseVerificationJWT.ISSUER, "com.me.mdm.server.jwt.GoogleEnterpriseVerificationJWT");
    }};

    public DecodedJWT verify(String token) {
        DecodedJWT decodedJWT = null;
        try {
            // JWT.decode does not check the signature; the issuer is used only to pick the
            // verifier.
            String issuer = JWT.decode(token).getIssuer();
            // An unknown issuer makes the map return null, so Class.forName throws and verify
            // returns null. A mapped class needs a public String constructor and must be a DMJWT.
            DMJWT DMJwt = (DMJWT) Class.forName(issuerToClassMap.get(issuer)).getDeclaredConstructor(String.class).newInstance(token);
            decodedJWT = DMJwt.verifyToken();
        } catch (TokenExpiredException e) {
            logger.log(Level.SEVERE, "TokenExpiredException occurs in DMJWTVerifier", e);
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurs in DMJWTVerifier", e);
        }
        return decodedJWT;
    }
}
