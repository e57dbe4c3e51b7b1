package com.me.dc.integration.core;

import org.json.JSONObject;

/**
 * Tells which kinds of change a diff scan reports for an inventory class. The class entry of the
 * diff JSON holds the added rows under "0", the deleted under "1" and the modified under "2".
 */
public class InvDiffScanFilterUtil {

    private static final String ADDED = "0";
    private static final String DELETED = "1";
    private static final String MODIFIED = "2";

    private static boolean hasChange(JSONObject diffJSON, int classID, String changeType) {
        JSONObject classJSON = diffJSON.optJSONObject(String.valueOf(classID));
        if (classJSON == null || !classJSON.has(changeType)) {
            return false;
        }
        Object change = classJSON.get(changeType);
        if (change instanceof JSONObject) {
            return !((JSONObject) change).isEmpty();
        }
        return !(change instanceof org.json.JSONArray) || !((org.json.JSONArray) change).isEmpty();
    }

    public static boolean isDataAdded(JSONObject diffJSON, int classID) {
        return hasChange(diffJSON, classID, ADDED);
    }

    public static boolean isDataDeleted(JSONObject diffJSON, int classID) {
        return hasChange(diffJSON, classID, DELETED);
    }

    public static boolean isDataModified(JSONObject diffJSON, int classID) {
        return hasChange(diffJSON, classID, MODIFIED);
    }

    public static boolean isDataAddedOrModified(JSONObject diffJSON, int classID) {
        return isDataAdded(diffJSON, classID) || isDataModified(diffJSON, classID);
    }

    public static boolean isAnyDataChanged(JSONObject diffJSON, int[] classIDs) {
        for (int classID : classIDs) {
            if (isDataAdded(diffJSON, classID) || isDataDeleted(diffJSON, classID) || isDataModified(diffJSON, classID)) {
                return true;
            }
        }
        return false;
    }
}
