package com.me.devicemanagement.framework.start.util;

import java.util.Properties;

/**
 * Web container settings of the deployment (on-premise or cloud).
 */
public interface WebServerUtilAPI {

    Properties getWebServerSettings(Boolean fromCache) throws Exception;

    Properties getWSSettingsProps() throws Exception;
}
