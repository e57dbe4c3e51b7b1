package com.me.devicemanagement.framework.server.websockets;

/**
 * The server side of one websocket client connection: text and binary frames sent to the client,
 * isLast marking the last part of a message.
 */
public interface AsyncSocket {

    void sendString(String message, boolean isLast) throws Exception;

    void sendBytes(byte[] bytes, boolean isLast) throws Exception;
}
