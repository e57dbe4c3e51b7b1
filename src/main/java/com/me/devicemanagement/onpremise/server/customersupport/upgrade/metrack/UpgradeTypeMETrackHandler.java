package com.me.devicemanagement.onpremise.server.customersupport.upgrade.metrack;

import com.me.devicemanagement.onpremise.server.scalability.ScalabilityOnPremiseUtil;

import org.json.JSONObject;

/**
 * How the server was upgraded: the record kept under "UpgradeTypeDetails" in the scalability
 * tracking data (the upgrade tool that writes it is not part of this server); null when none.
 */
public class UpgradeTypeMETrackHandler {

    public static JSONObject getUpgradeTypeMETrackData() {
        return ScalabilityOnPremiseUtil.getMETrackData("UpgradeTypeDetails");
    }
}
