package com.me.dc.configuration.api.v1.util;

import java.util.logging.Logger;

public class ConfigCollectionUtil {

    private static final Logger LOGGER = Logger.getLogger(ConfigCollectionUtil.class.getName());
    private static ConfigCollectionUtil instance = null;

    public static synchronized ConfigCollectionUtil getInstance() {
        if (instance == null) {
            instance = new ConfigCollectionUtil();
        }
        return instance;
    }
}
