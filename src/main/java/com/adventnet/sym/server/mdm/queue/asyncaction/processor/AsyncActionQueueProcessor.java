package com.adventnet.sym.server.mdm.queue.asyncaction.processor;

import org.json.JSONObject;

/**
 * Carries out an action that a device's request leaves to be done after the answer.
 */
public interface AsyncActionQueueProcessor {

    void processMessage(JSONObject inputJSON);
}
