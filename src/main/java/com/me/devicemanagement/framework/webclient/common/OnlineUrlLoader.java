package com.me.devicemanagement.framework.webclient.common;

import com.me.devicemanagement.framework.server.util.UrlReplacementUtil;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Addresses of the product's online help pages (conf/online-urls.properties), by key; with the
 * product's tracking code (trackingcode of ProductUrlLoader) added as its "src" parameter when
 * asked for.
 */
public class OnlineUrlLoader {

    private static final Logger LOGGER = Logger.getLogger(OnlineUrlLoader.class.getName());
    private static OnlineUrlLoader onlineUrlLoader = null;
    private final Properties urls = new Properties();

    private OnlineUrlLoader() {
        try (InputStream in = OnlineUrlLoader.class.getClassLoader().getResourceAsStream("conf/online-urls.properties")) {
            if (in != null) {
                urls.load(in);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to load the online URLs", ex);
        }
    }

    public static synchronized OnlineUrlLoader getInstance() {
        if (onlineUrlLoader == null) {
            onlineUrlLoader = new OnlineUrlLoader();
        }
        return onlineUrlLoader;
    }

    /** The address of the key (null when it has none), with the tracking code when withTrackingCode. */
    public String getValue(String key, boolean withTrackingCode) {
        String url = urls.getProperty(key);
        String trackingCode = ProductUrlLoader.getInstance().getValue("trackingcode");
        if (url == null || !withTrackingCode || trackingCode == null) {
            return url;
        }
        return UrlReplacementUtil.appendQueryParameter(url, "src", trackingCode);
    }
}
