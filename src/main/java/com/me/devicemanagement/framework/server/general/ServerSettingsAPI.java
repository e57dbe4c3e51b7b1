package com.me.devicemanagement.framework.server.general;

import java.util.Properties;

/**
 * Server settings the callers need (ApiFactoryProvider.getServerSettingsAPI()): the proxy for
 * outgoing connections and the kind of the server's certificate (1 self-signed, 2 third-party,
 * 3 signed by the enterprise's CA).
 */
public interface ServerSettingsAPI {
    Properties getProxyConfiguration();

    Properties getProxyConfiguration(String url, Properties proxyConfiguration);

    int getCertificateType();
}
