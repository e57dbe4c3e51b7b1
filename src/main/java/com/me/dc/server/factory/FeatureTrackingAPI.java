package com.me.dc.server.factory;

/**
 * Feature tracking parameters, handed out by DCApiFactoryProvider.getFeatureTrackingAPI().
 */
public interface FeatureTrackingAPI {

    /** The usage counters of the feature, counter name to value. */
    org.json.simple.JSONObject getFeatureTrackingParams(String featureName) throws Exception;
}
