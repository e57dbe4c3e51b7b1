package com.me.ecp.deployment_policy.util;

import java.util.logging.Logger;

public class DeploymentTemplateHandler {

    private static final Logger LOGGER = Logger.getLogger(DeploymentTemplateHandler.class.getName());
    private static DeploymentTemplateHandler instance = null;

    public static synchronized DeploymentTemplateHandler getInstance() {
        if (instance == null) {
            instance = new DeploymentTemplateHandler();
        }
        return instance;
    }
}
