package com.me.devicemanagement.framework.server.general;

/**
 * Whether the server runs as a demonstration (ApiFactoryProvider.getDemoUtilAPI()).
 */
public interface DemoUtilAPI {
    boolean isDemoMode();
}
