package com.me.mdm.server.jwt;

import com.auth0.jwt.interfaces.DecodedJWT;

/**
 * A JSON web token that checks its own signature and claims.
 */
public interface DMJWT {

    DecodedJWT verifyToken() throws Exception;
}
