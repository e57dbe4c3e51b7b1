package com.adventnet.mfw.message;

/*
 * Stand-in for the platform module framework's message listener (com.adventnet.mfw.message): told of
 * messages published on a topic it is registered for (e.g. the server having started).
 */
public interface MessageListener {

    void onMessage(Object message);
}
