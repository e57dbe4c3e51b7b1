package com.me.uems.patch_mgmt.deployment.troubleshooting.util;

import java.util.logging.Logger;

public class DeploymentTroubleshootingUtil {

    private static final Logger LOGGER = Logger.getLogger(DeploymentTroubleshootingUtil.class.getName());
    private static DeploymentTroubleshootingUtil instance = null;

    public static synchronized DeploymentTroubleshootingUtil getInstance() {
        if (instance == null) {
            instance = new DeploymentTroubleshootingUtil();
        }
        return instance;
    }
}
