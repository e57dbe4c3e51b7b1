package com.me.devicemanagement.framework.server.api;

/**
 * The patch database (ApiFactoryProvider.getPatchDBAPI()).
 */
public interface PatchDBAPI {

    /** Starts the patch database sync now. */
    void updateDBSync();
}
