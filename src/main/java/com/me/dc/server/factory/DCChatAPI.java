package com.me.dc.server.factory;

/**
 * Chat operations, handed out by DCApiFactoryProvider.getDcChatApi().
 */
public interface DCChatAPI {
}
