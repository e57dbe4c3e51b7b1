/*
 * A lazily created singleton holds the SensitiveData listeners. addSensitiveDataListener appends
 * to the list, and initiate() starts a thread named SensitiveDataHandler that calls each listener
 * in registration order.
 */
package com.me.devicemanagement.onpremise.server.sensitive.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The registered SensitiveData listeners; initiate() runs each in turn (in the background), one's
 * failure logged and the others still run.
 */
public class SensitiveDataHandler {

    private static final Logger LOGGER = Logger.getLogger(SensitiveDataHandler.class.getName());
    private static SensitiveDataHandler sensitiveDataHandler = null;
    /**
     * A copy-on-write list lets listeners be added while the background loop iterates; that loop
     * sees the list as it stood when iteration began.
     */
    private final List<SensitiveData> listeners = new CopyOnWriteArrayList<>();

    public static synchronized SensitiveDataHandler getInstance() {
        if (sensitiveDataHandler == null) {
            sensitiveDataHandler = new SensitiveDataHandler();
        }
        return sensitiveDataHandler;
    }

    public void addSensitiveDataListener(SensitiveData listener) {
        listeners.add(listener);
    }

    public void initiate() {
        Thread thread = new Thread(() -> {
            for (SensitiveData listener : listeners) {
                try {
                    listener.handleSensitiveData();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception in the sensitive data handler " + listener.getClass().getName(), e);
                }
            }
        }, "SensitiveDataHandler");
        // As a daemon, the thread does not keep the JVM alive, so shutdown can cut a running
        // listener short.
        thread.setDaemon(true);
        thread.start();
    }
}
