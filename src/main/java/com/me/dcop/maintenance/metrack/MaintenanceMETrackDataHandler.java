package com.me.dcop.maintenance.metrack;

import com.me.devicemanagement.onpremise.server.scalability.ScalabilityOnPremiseUtil;

import org.json.JSONObject;

/**
 * The server maintenance's tracking record, kept under "ServerMaintenance" in the scalability
 * tracking data; null when none was stored.
 */
public class MaintenanceMETrackDataHandler {

    public static JSONObject getMaintenanceMETrackJSON() {
        return ScalabilityOnPremiseUtil.getMETrackData("ServerMaintenance");
    }
}
