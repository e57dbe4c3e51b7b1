package com.me.mdm.server.apps.config.model;

/**
 * The managed configuration of an app (its app id and release label), as a request asks for it.
 * Who asks (customer, user, login, user name), the request URL and the configurations given are
 * kept as ProfileAppConfigModel keeps them; its profile fields stay unset here.
 * AppConfigUtil tests for this class before ProfileAppConfigModel, so an AppConfigModel keeps
 * its own branch there.
 */
public class AppConfigModel extends ProfileAppConfigModel {

    private Long appId;
    private Long labelId;

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getLabelId() {
        return labelId;
    }

    public void setLabelId(Long labelId) {
        this.labelId = labelId;
    }
}
