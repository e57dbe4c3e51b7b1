package com.me.dc.server.factory;

/**
 * Feature tracking parameters, handed out by DCApiFactoryProvider.getFeatureTrackingAPI().
 */
public interface FeatureTrackingAPI {
}
