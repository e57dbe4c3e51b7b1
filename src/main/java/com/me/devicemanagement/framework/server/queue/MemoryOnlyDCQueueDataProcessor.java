/*
 * Processes one in-memory queue item on the current thread. It tags the thread's logging with the
 * item's ID and hands the item to the subclass's processData. It then fires post-processing
 * listeners in CSEZ dev mode and pauses if a delay is set.
 */
package com.me.devicemanagement.framework.server.queue;

import com.adventnet.sym.logging.LoggingThreadLocal;
import com.me.devicemanagement.framework.server.queue.dev.DevCsezQueueListenerHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;

public abstract class MemoryOnlyDCQueueDataProcessor extends DCQueueDataProcessor {
    @Override 
    public void run() {
        try {
            // Set before processData so every log line written while processing carries this
            // item's ID.
            LoggingThreadLocal.setLoggingId(this.qData.loggingId);

            this.processData(qData);

            // For simulation purposes - for awakening the registered components waiting for the post processing event
            if(SyMUtil.isCsezDevMode()) {
                DevCsezQueueListenerHandler.getInstance().invokeListeners(DevCsezQueueListenerHandler.POST_PROC_EVENT, qMetaData,
                                                                          qData);
            }

            if (this.sleepBetweenProcess > 0L) {
                Thread.sleep(this.sleepBetweenProcess);
            }
        }
        catch (final Exception ex) {
            this.logger.log(Level.WARNING,
                            "MemoryOnlyDCQueueDataProcessor: Caught exception while processing data: " + this.qData, ex);
        }
    }

}
