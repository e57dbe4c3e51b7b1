package com.me.devicemanagement.framework.server.websockets;

import java.security.SecureRandom;

/**
 * Ids the websocket clients identify themselves with.
 */
public class KeyGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random positive id. */
    public static long generateRandomID() {
        return RANDOM.nextLong() & Long.MAX_VALUE;
    }
}
