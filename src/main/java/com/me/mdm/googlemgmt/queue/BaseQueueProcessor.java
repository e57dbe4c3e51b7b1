package com.me.mdm.googlemgmt.queue;

import com.me.devicemanagement.framework.server.queue.DCQueueData;

/**
 * A processor of one kind of Google management queue item (GoogleMgmtManager.getQueueProcessor):
 * GoogleApiProcessor hands it each item of that kind.
 */
public abstract class BaseQueueProcessor {

    public abstract void processQueueData(DCQueueData qData);
}
