package com.me.devicemanagement.framework.server.general;

import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.start.util.WebServerUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The proxy configured for downloads (DownloadManager) and the certificate kind of the web
 * container settings (certificate.type).
 */
public class ServerSettingsAPIImpl implements ServerSettingsAPI {
    private static final Logger LOGGER = Logger.getLogger(ServerSettingsAPIImpl.class.getName());

    @Override
    public Properties getProxyConfiguration() {
        Properties proxy = DownloadManager.getInstance().getProxyConfiguration();
        return proxy != null ? proxy : new Properties();
    }

    /** Proxy scripts are not evaluated: the configured proxy serves every URL. */
    @Override
    public Properties getProxyConfiguration(String url, Properties proxyConfiguration) {
        return proxyConfiguration != null ? proxyConfiguration : getProxyConfiguration();
    }

    @Override
    public int getCertificateType() {
        try {
            return Integer.parseInt(WebServerUtil.getWebServerSettings().getProperty("certificate.type", "1"));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the certificate type", ex);
            return 1;
        }
    }
}
