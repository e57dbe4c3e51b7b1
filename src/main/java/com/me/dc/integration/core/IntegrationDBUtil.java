package com.me.dc.integration.core;

import java.util.logging.Logger;

public class IntegrationDBUtil {

    private static final Logger LOGGER = Logger.getLogger(IntegrationDBUtil.class.getName());
    private static IntegrationDBUtil instance = null;

    public static synchronized IntegrationDBUtil getInstance() {
        if (instance == null) {
            instance = new IntegrationDBUtil();
        }
        return instance;
    }
}
