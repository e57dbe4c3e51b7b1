package com.me.devicemanagement.framework.server.util;

/**
 * Links to the product's knowledge pages: the tracking code (setting product.trackingcode) is
 * appended so the pages know which product sent the reader.
 */
public class UrlReplacementUtil {

    public static String replaceUrlAndAppendTrackCode(String url) {
        String trackingCode = SyMUtil.getProductSettingsProperty("product.trackingcode", null);
        if (url == null || url.isEmpty() || trackingCode == null || trackingCode.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "trackingcode=" + trackingCode;
    }
}
