/*
 * Builds base URLs for the help desk and its asset module, and opens connections to them.
 * getBaseURL reads the named application's server settings through SolutionUtil, and the two
 * instance getters only pick the setting name. createSDPURLConnection configures a plain
 * connection, while createURLWrapperConnection hands the wrapped request to IntegrationDBUtil.
 * Failures are logged to SDPIntegrationLog and yield null, so callers must check for it.
 */
package com.adventnet.sym.server.mesolutions.notification;

import com.zoho.security.api.wrapper.URLWrapper;
import com.me.dc.integration.core.IntegrationDBUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reaches the integrated help desk (and its asset module): base URLs from the integration's server
 * settings (PROTOCOL, SERVER, PORT) and connections to its API.
 */
public class SDPNotificationUtil {
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static SDPNotificationUtil sdpNotificationUtil = null;

    /**
     * The shared instance is created on the first call and reused afterwards.
     */
    public static SDPNotificationUtil getInstance() {
        if (sdpNotificationUtil == null) {
            sdpNotificationUtil = new SDPNotificationUtil();
        }
        return sdpNotificationUtil;
    }

    public String getServiceDeskBaseURL() {
        return getBaseURL(SolutionUtil.APPNAME);
    }

    public String getAssetExplorerBaseURL() {
        return getBaseURL(SolutionUtil.APPNAME_AE);
    }

    /**
     * Sets everything before the connection is opened: caches are off and the connect timeout is
     * 60 s. The read timeout is 300 s for data posts and 60 s otherwise. The request method is
     * POST when doOutput is set, else GET.
     */
    public URLConnection createSDPURLConnection(URL url, String contentType, boolean doInput, boolean doOutput, boolean isItForDataPost) throws IOException {
        URLConnection conn = url.openConnection();
        conn.setDoInput(doInput);
        conn.setDoOutput(doOutput);
        conn.setUseCaches(false);
        conn.setConnectTimeout(60000);
        conn.setReadTimeout(isItForDataPost ? 300000 : 60000);
        // A null contentType leaves the Content-Type header unset.
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
        }
        // Only HTTP connections take a request method; other URL schemes keep their default.
        if (conn instanceof HttpURLConnection) {
            ((HttpURLConnection) conn).setRequestMethod(doOutput ? "POST" : "GET");
        }
        return conn;
    }

    /**
     * A connection for the wrapped request, through the configured proxy unless the integration
     * posts directly (ONPREM_DIRECT).
     */
    public URLConnection createURLWrapperConnection(URLWrapper urlWrapper) {
        try {
            return IntegrationDBUtil.getConnectionWithProxy(urlWrapper);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while connecting to the help desk", e);
        }
        // Any failure from IntegrationDBUtil is logged and the caller gets null instead of an
        // exception.
        return null;
    }

    public static String getBaseURL(String settingName) {
        try {
            Properties settings = SolutionUtil.getInstance().getServerSettings(settingName);
            // Without settings or without a SERVER value there is no usable address, so null is
            // returned.
            if (settings != null && settings.getProperty("SERVER") != null) {
                String protocol = settings.getProperty("PROTOCOL", "http");
                String port = settings.getProperty("PORT");
                return protocol + "://" + settings.getProperty("SERVER") + (port != null && !port.isEmpty() ? ":" + port : "");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting the server settings of " + settingName, e);
        }
        return null;
    }
}
