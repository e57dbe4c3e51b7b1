package com.me.mdm.server.apps.android.afw.queue;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.mdm.googlemgmt.queue.BaseQueueProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Processor of the Play EMM (managed Google Play app restriction) items of the Google management
 * queue, type PLAYEMM_MGMT. Nothing posts such items and no handler of theirs exists, so an item
 * is logged and left.
 */
public class PlayEMMQueueProcessor extends BaseQueueProcessor {
    Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    @Override
    public void processQueueData(DCQueueData qData) {
        logger.log(Level.WARNING, "No Play EMM handler for queue data {0}", qData.queueData);
    }
}
