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
        return appendQueryParameter(url, "trackingcode", trackingCode);
    }

    /** The url with name=value added to its query, before any "#" part. */
    public static String appendQueryParameter(String url, String name, String value) {
        int hash = url.indexOf('#');
        String base = hash < 0 ? url : url.substring(0, hash);
        String fragment = hash < 0 ? "" : url.substring(hash);
        return base + (base.contains("?") ? "&" : "?") + name + "=" + value + fragment;
    }
}
