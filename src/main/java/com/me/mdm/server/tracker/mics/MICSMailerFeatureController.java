package com.me.mdm.server.tracker.mics;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Builds the tracking record of one feature from its sub features.
 */
public interface MICSMailerFeatureController {

    JSONObject getTrackingJSON(ArrayList<MICSMailerAPI.MICSMailerSubFeature> micsMailerSubFeature);
}
