/*
 * Subclasses pick the signing or verifying algorithm through createAndSetAlgorithm, which must
 * call setAlgorithm. The first constructor asks for the signing algorithm before it signs; the
 * second only decodes the token, and verifyToken asks for the verifying algorithm just before it
 * checks the token.
 */
package com.me.mdm.server.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * A JSON web token of the MDM server. Built with an issuer, a lifetime and a payload, it is signed
 * (mode 1) with the algorithm the subclass sets; built from a token string, the subclass sets the
 * algorithm that verifies it (mode 2) when it is verified.
 */
public abstract class MDMJWTToken implements DMJWT {

    protected static final int SIGN_MODE = 1;
    protected static final int VERIFY_MODE = 2;

    private final String issuer;
    private JSONObject payloadJSON;
    private Algorithm algorithm;
    protected String token;

    protected MDMJWTToken(String issuer, Long expireTime, Date notBefore, JSONObject payloadJSON) throws Exception {
        this.issuer = issuer;
        this.payloadJSON = payloadJSON;
        // Must come before sign below, which uses whatever algorithm the subclass has set.
        createAndSetAlgorithm(SIGN_MODE);
        JWTCreator.Builder builder = JWT.create().withIssuer(issuer).withIssuedAt(new Date())
                .withExpiresAt(new Date(System.currentTimeMillis() + expireTime));
        if (notBefore != null) {
            builder.withNotBefore(notBefore);
        }
        Iterator<String> keys = payloadJSON.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = payloadJSON.get(key);
            // Numbers become long claims, so 2.5 is stored as 2; anything else, booleans included,
            // is stored as its string form.
            if (value instanceof Number) {
                builder.withClaim(key, ((Number) value).longValue());
            } else {
                builder.withClaim(key, String.valueOf(value));
            }
        }
        this.token = builder.sign(algorithm);
    }

    protected MDMJWTToken(String token) throws Exception {
        DecodedJWT decodedJWT = JWT.decode(token);
        this.issuer = decodedJWT.getIssuer();
        this.token = token;
        // The payload segment is base64url-decoded into JSON without checking the signature; the
        // algorithm stays unset until verifyToken.
        this.payloadJSON = new JSONObject(new String(Base64.getUrlDecoder().decode(decodedJWT.getPayload()), StandardCharsets.UTF_8));
    }

    protected abstract void createAndSetAlgorithm(int jwtMode) throws Exception;

    protected JSONObject getPayloadJSON() {
        return payloadJSON;
    }

    protected void setAlgorithm(Algorithm algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public DecodedJWT verifyToken() throws Exception {
        createAndSetAlgorithm(VERIFY_MODE);
        // Verifies the signature and the time claims, and requires the issuer held by this object,
        // which came from the builder or from the token string.
        return JWT.require(algorithm).withIssuer(issuer).build().verify(token);
    }
}
