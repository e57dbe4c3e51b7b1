/*
 * Runs once per framework queue item: it looks up a processor by the item's queueDataType through
 * GoogleMgmtManager, runs it, and logs the start time and the milliseconds taken. Any exception is
 * logged and swallowed, so a failing item never propagates back to the queue.
 */
package com.me.mdm.googlemgmt.queue;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.mdm.googlemgmt.GoogleMgmtManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GoogleApiProcessor extends DCQueueDataProcessor {
    Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    @Override
    public void processData(DCQueueData qData) {
        try {
            long consumingTime = System.currentTimeMillis();
            logger.log(Level.INFO,"GoogleApiProcessor started with queue data {0} : Queue Consuming time {1}", new Object[]{qData.queueData,consumingTime});
            int queueDataType = qData.queueDataType;
            // QueueHandler posts every item with type 1, and that value is what selects the
            // processor here.
            GoogleMgmtManager.getInstance().getQueueProcessor(queueDataType).processQueueData(qData);
            long currentTime =  System.currentTimeMillis();
            logger.log(Level.INFO,"Queue File name {0} Time taken for queue processing {1}", new Object[]{qData.fileName,currentTime-consumingTime});
            logger.log(Level.INFO,"Queue End time {0}",currentTime);
        }catch (Exception e){
            logger.log(Level.SEVERE,"Exception in GoogleApiProcessor - {0}",e);
        }
    }
}
