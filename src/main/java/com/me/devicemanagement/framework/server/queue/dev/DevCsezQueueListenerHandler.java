/*
 * Keeps one process-wide list of development listeners and calls them before or after a queue item
 * is processed. Registration, removal and dispatch all do nothing unless CSEZ dev mode is on, so
 * outside it the list is left as it is and no listener is called. Callers pass either a queue name
 * or queue metadata carrying one.
 */
package com.me.devicemanagement.framework.server.queue.dev;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueMetaData;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.List;

public class DevCsezQueueListenerHandler {
    public static final int PRE_PROC_EVENT = 1;
    public static final int POST_PROC_EVENT = 2;

    private final List<DevCsezQueueListener> queueListenerList = new ArrayList<>();

    private DevCsezQueueListenerHandler(){
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class Holder {
        private static final DevCsezQueueListenerHandler INSTANCE = new DevCsezQueueListenerHandler();
    }

    public static DevCsezQueueListenerHandler getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The list allows duplicates, so a listener added twice is called twice per event.
     */
    public void addQueueListener(DevCsezQueueListener listener) {
        if(SyMUtil.isCsezDevMode()) {
            this.queueListenerList.add(listener);
        }
    }

    public void removeQueueListener(DevCsezQueueListener listener) {
        if(SyMUtil.isCsezDevMode()) {
            // Removes only the first entry equal to the listener.
            this.queueListenerList.remove(listener);
        }
    }

    /**
     * Listeners run in registration order on the caller's thread. An operation other than the two
     * event codes does nothing, and an exception from one listener stops the rest.
     */
    public void invokeListeners(int operation, String queueName, DCQueueData qData) {
        if(SyMUtil.isCsezDevMode()) {
            if (operation == PRE_PROC_EVENT) {
                for (final DevCsezQueueListener o : this.queueListenerList) {
                    o.handlePre(queueName, qData);
                }
            } else if (operation == POST_PROC_EVENT) {
                for (final DevCsezQueueListener o : this.queueListenerList) {
                    o.handlePost(queueName, qData);
                }
            }
        }
    }

    /**
     * A null meta skips dispatch entirely instead of passing a null queue name on.
     */
    public void invokeListeners(int operation, DCQueueMetaData meta, DCQueueData qData) {
        if (meta != null) {
            invokeListeners(operation, meta.queueName, qData);
        }
    }
}
