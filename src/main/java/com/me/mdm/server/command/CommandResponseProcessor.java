package com.me.mdm.server.command;

import org.json.JSONObject;

/**
 * Processing of what devices send back to the server.
 */
public interface CommandResponseProcessor {

    /**
     * Processes a device message taken from a queue: params holds the message (hashPlist), the
     * device (UDID), its customer (CUSTOMER_ID) and the time it was received (reqTime).
     */
    interface QueuedResponseProcessor {
        JSONObject processQueuedCommand(JSONObject params) throws Exception;
    }
}
