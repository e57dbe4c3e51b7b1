package com.me.devicemanagement.onpremise.server.websockets;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Tickets a console hands to its websocket client: a random one-time value given out together
 * with the client type and the parameter the client connects with.
 */
public class WebSocketUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateTicket(String clientType, String paramName, String paramValue) {
        byte[] ticket = new byte[24];
        RANDOM.nextBytes(ticket);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(ticket);
    }
}
