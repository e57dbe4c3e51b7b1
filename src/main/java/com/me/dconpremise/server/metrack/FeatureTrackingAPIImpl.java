package com.me.dconpremise.server.metrack;

import com.me.dc.server.factory.FeatureTrackingAPI;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import org.json.simple.JSONObject;

/**
 * Feature tracking of the on-premise server: a feature's usage counters are the METrackParams
 * named "<feature>.<counter>".
 */
public class FeatureTrackingAPIImpl implements FeatureTrackingAPI {

    public JSONObject getFeatureTrackingParams(String featureName) throws Exception {
        return new JSONObject(METrackerUtil.getMETrackParamsStartsWith(featureName + ".").toMap());
    }
}
