/*
 * Serves server facts for an on-premise installation, mostly by reading product settings through
 * SyMUtil with a default for each key. The installation folder serves as both the internal and the
 * external home, and secret lookups always fail.
 */
package com.me.devicemanagement.framework.server.general;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Facts of this on-premise server, from the server settings.
 */
public class UtilAccessAPIImpl implements UtilAccessAPI {
    private static final Logger LOGGER = Logger.getLogger(UtilAccessAPIImpl.class.getName());

    @Override
    public String getServerHome() {
        return SyMUtil.getInstallationDir();
    }

    @Override
    public String getExternalServerHome() {
        // Same folder as getServerHome, so callers cannot tell the two apart here.
        return SyMUtil.getInstallationDir();
    }

    @Override
    public String getServerName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting the server name", ex);
            return "localhost";
        }
    }

    @Override
    public String getServerURL() {
        // Always plain HTTP on localhost, even when an HTTPS port is set; the port text is
        // appended without being parsed.
        return "http://localhost:" + SyMUtil.getProductSettingsProperty("http.port", "8020");
    }

    @Override
    public int getWebServerPort() throws Exception {
        // A non-numeric http.port setting surfaces here as a NumberFormatException.
        return Integer.parseInt(SyMUtil.getProductSettingsProperty("http.port", "8020"));
    }

    /** The HTTPS port; -1 when none is set. */
    @Override
    public int getSSLPort() throws Exception {
        return Integer.parseInt(SyMUtil.getProductSettingsProperty("https.port", "-1"));
    }

    @Override
    public String getCrsBaseUrl() {
        return SyMUtil.getProductSettingsProperty("crs.base.url", null);
    }

    @Override
    public String getCustomerProduct() {
        return SyMUtil.getProductSettingsProperty("product.code", "DCEE");
    }

    @Override
    public List<String> getProductList() {
        // Splits on commas without trimming, so "A, B" yields "A" and " B". With no product.list
        // the list holds only the customer product, and the ArrayList copy makes it modifiable.
        return new ArrayList<String>(Arrays.asList(SyMUtil.getProductSettingsProperty("product.list", getCustomerProduct()).split(",")));
    }

    @Override
    public Properties getGeneralProperties() {
        return SyMUtil.getServerSettings();
    }

    @Override
    public String getCommonFrameworkPropertyValue(String key) {
        return SyMUtil.getProductSettingsProperty(key, null);
    }

    /** Secrets come from the cloud's secret store, which an on-premise server does not have. */
    @Override
    public String getSecret(String key) throws Exception {
        throw new UnsupportedOperationException("No secret store on an on-premise server: " + key);
    }
}
