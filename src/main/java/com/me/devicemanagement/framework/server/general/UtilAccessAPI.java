/*
 * Read-only accessors for facts about the running server. The port and secret lookups declare
 * checked exceptions, so callers must handle parse or lookup failures.
 */
package com.me.devicemanagement.framework.server.general;

import java.util.List;
import java.util.Properties;

/**
 * Facts of this server: folders, ports, URL, name, product and framework settings.
 */
public interface UtilAccessAPI {
    String getServerHome();

    String getExternalServerHome();

    String getServerName();

    String getServerURL();

    int getWebServerPort() throws Exception;

    int getSSLPort() throws Exception;

    String getCrsBaseUrl();

    String getCustomerProduct();

    List<String> getProductList();

    Properties getGeneralProperties();

    String getCommonFrameworkPropertyValue(String key);

    /**
     * The on-premise implementation always throws here instead of returning a value.
     */
    String getSecret(String key) throws Exception;
}
