package com.me.dc.configuration.api.v1.model;

/**
 * A configuration collection being created or modified: what ConfigCollectionUtil turns into the
 * Collection, config data and target rows.
 */
public class ConfigCollection {

    public String label;
    public String description;
    public String configType;
    public Long customerId;
    public Integer platform;
    public String targetData;
    public boolean isConfigCollection = true;
    public boolean isRepwindowEnabled;
    public boolean enableRetry;
    public OldDeploymentSettings oldDeploymentSettingsObj;
}
