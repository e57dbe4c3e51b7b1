package com.adventnet.mfw.message;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Stand-in for the platform module framework's message topic on which the server announces that it
 * has started: its listeners get a Properties message whose "message" is "Server started" once the
 * start is complete (DCStarter publishes it).
 */
public class ServerStartupTopic {

    private static final Logger LOGGER = Logger.getLogger(ServerStartupTopic.class.getName());
    private static final List<MessageListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(MessageListener listener) {
        LISTENERS.add(listener);
    }

    /** Tells each listener, in the order they were added, that the server has started. */
    public static void publishServerStarted() {
        Properties message = new Properties();
        message.setProperty("message", "Server started");
        for (MessageListener listener : LISTENERS) {
            try {
                listener.onMessage(message);
            } catch (Throwable ex) {
                LOGGER.log(Level.WARNING, "Listener " + listener.getClass().getName() + " failed on the start message", ex);
            }
        }
    }
}
