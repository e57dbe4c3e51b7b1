package com.me.devicemanagement.framework.server.api;

/**
 * Values the server receives with its product updates (ApiFactoryProvider.getCommonUpdatesAPI()),
 * by name; null for one not received.
 */
public interface CommonUpdatesAPI {

    String getValue(String name);
}
