package com.me.devicemanagement.onpremise.server.scalability;

import org.json.JSONObject;

/**
 * The background data deletion's tracking record, kept under "Db_Background_Data_Deletion" in the
 * scalability tracking data; empty when none was stored.
 */
public class DeletionTaskMetrack {

    public static String getDeletionMeTrackData() {
        JSONObject deletionData = ScalabilityOnPremiseUtil.getMETrackData("Db_Background_Data_Deletion");
        return deletionData == null ? "" : deletionData.toString();
    }
}
