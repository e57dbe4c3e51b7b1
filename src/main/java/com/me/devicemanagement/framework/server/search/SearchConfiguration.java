package com.me.devicemanagement.framework.server.search;

import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * The advanced search's configuration: on when the setting search.enabled is true (off by
 * default: no search engine is part of this server).
 */
public class SearchConfiguration {

    private static SearchConfiguration configuration = null;

    public static synchronized SearchConfiguration getConfiguration() {
        if (configuration == null) {
            configuration = new SearchConfiguration();
        }
        return configuration;
    }

    public boolean isSearchEnabled() {
        return Boolean.parseBoolean(SyMUtil.getProductSettingsProperty("search.enabled", "false"));
    }
}
