/*
 * Implements the framework's WebServerUtilAPI by passing each call straight to the static methods
 * that DCWebServerUtil inherits, adding no logic of its own.
 */
package com.me.dconpremise.start.util;

import com.me.devicemanagement.framework.start.util.WebServerUtilAPI;

import java.util.Properties;

/**
 * The on-premise web container settings (DCWebServerUtil) behind the framework's WebServerUtil.
 */
public class WebServerUtilImpl implements WebServerUtilAPI {

    /**
     * fromCache is passed through unchanged.
     */
    @Override
    public Properties getWebServerSettings(Boolean fromCache) throws Exception {
        return DCWebServerUtil.getWebServerSettings(fromCache);
    }

    @Override
    public Properties getWSSettingsProps() throws Exception {
        return DCWebServerUtil.getWSSettingsProps();
    }
}
