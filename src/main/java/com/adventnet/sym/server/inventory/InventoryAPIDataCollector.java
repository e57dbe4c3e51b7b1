/*
 * Builds the JSON answers of the inventory API from a single, lazily created instance shared by
 * all callers.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.sym.server.dcapi.util.DCAPIConstants;

import org.json.JSONObject;

/**
 * Answers of the inventory API.
 */
public class InventoryAPIDataCollector {

    private static InventoryAPIDataCollector instance = null;

    public static synchronized InventoryAPIDataCollector getInstance() {
        if (instance == null) {
            instance = new InventoryAPIDataCollector();
        }
        return instance;
    }

    /** An error answer: {"error_code", "error_description"}. */
    public JSONObject setErrorDetails(String errorCode, String errorDescription) {
        // put returns the same object, so both keys land in one answer. org.json drops a key whose
        // value is null, so a null description leaves that key out.
        return new JSONObject().put(DCAPIConstants.ERROR_CODE, errorCode).put(DCAPIConstants.ERROR_DESCRIPTION, errorDescription);
    }
}
