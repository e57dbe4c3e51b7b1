package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.metrack;

import com.me.devicemanagement.onpremise.server.scalability.ScalabilityOnPremiseUtil;

import org.json.JSONObject;

/**
 * The Windows tools' usage record, kept under "wintre" in the scalability tracking data (the tools
 * themselves are not part of this server); empty when none was stored.
 */
public class WintreMetrack {

    public static JSONObject getMetrackData() {
        JSONObject wintreData = ScalabilityOnPremiseUtil.getMETrackData("wintre");
        return wintreData == null ? new JSONObject() : wintreData;
    }
}
