package com.me.dc.configuration.api.v1.model;

import java.util.Properties;

/**
 * The deployment settings a modified collection had before, carried over to its new deployment.
 */
public class OldDeploymentSettings {

    private final Properties props;

    public OldDeploymentSettings(Properties props) {
        this.props = props;
    }

    public Properties oldDeploymentSettingsProps() {
        return props;
    }
}
