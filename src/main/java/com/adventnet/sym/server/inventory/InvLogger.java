/*
 * Each thread keeps its own JSONObject in a ThreadLocal, so concurrent posts never mix their
 * records, and the shared singleton holds no per-post state. A post's record is started by
 * initializeLogObject, filled through getLogObject or addDataToNestedObject, and written and
 * cleared by persistLog.
 */
package com.adventnet.sym.server.inventory;

import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * One JSON record per inventory post (resource, scan status, record counts ...), gathered on the
 * thread that handles the post and written to the inventory log by persistLog.
 */
public class InvLogger {
    private static Logger logger = Logger.getLogger("InventoryLog");
    private static InvLogger invLogger = null;
    private static final ThreadLocal<JSONObject> logObject = new ThreadLocal<JSONObject>();

    public static synchronized InvLogger getInstance() {
        if (invLogger == null) {
            invLogger = new InvLogger();
        }
        return invLogger;
    }

    /**
     * Replaces any record left on this thread, which drops entries that were never persisted.
     */
    public InvLogger initializeLogObject() {
        logObject.set(new JSONObject());
        return this;
    }

    public JSONObject getLogObject() {
        // The record is created lazily, so data can be added even without initializeLogObject.
        if (logObject.get() == null) {
            logObject.set(new JSONObject());
        }
        return logObject.get();
    }

    public void addDataToNestedObject(String key, String nestedKey, Object value) {
        try {
            // optJSONObject gives null when the key is missing or its value is not a JSONObject,
            // and in that case the old value is replaced.
            JSONObject nested = getLogObject().optJSONObject(key);
            if (nested == null) {
                nested = new JSONObject();
                getLogObject().put(key, nested);
            }
            nested.put(nestedKey, value);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding data to inventory log", e);
        }
    }

    public void persistLog() {
        JSONObject record = logObject.get();
        if (record != null) {
            logger.log(Level.INFO, "Inventory post: {0}", record);
            // Removing the record lets a pooled thread start its next post empty, instead of
            // carrying old entries into it.
            logObject.remove();
        }
    }
}
