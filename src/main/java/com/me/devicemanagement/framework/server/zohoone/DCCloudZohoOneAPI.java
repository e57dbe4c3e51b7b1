package com.me.devicemanagement.framework.server.zohoone;

/**
 * The cloud edition's tie to a bundle of business applications: whether the console is served
 * inside the bundle's unified interface, and where to send users on. An on-premise server has no
 * implementation registered.
 */
public interface DCCloudZohoOneAPI {

    boolean isIntegratedWithBundle();

    String getUnifiedUIUrl();

    String getZohoOneRedirectURL();
}
