package com.me.dc.integration.core.vulnintegration;

import java.util.logging.Logger;

public class VulnIntegrationUtil {

    private static final Logger LOGGER = Logger.getLogger(VulnIntegrationUtil.class.getName());
    private static VulnIntegrationUtil instance = null;

    public static synchronized VulnIntegrationUtil getInstance() {
        if (instance == null) {
            instance = new VulnIntegrationUtil();
        }
        return instance;
    }
}
