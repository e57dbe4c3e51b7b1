package com.adventnet.sym.server.mesolutions.util;

/**
 * Stand-in for the product's hidden help-desk handshake key generator. It refuses: getKey throws,
 * so no path or request that needs the handshake key is ever made. No key.
 */
public class HSKeyGenerator {

    public static String getKey() {
        throw new IllegalStateException("The help-desk handshake key is not available");
    }
}
