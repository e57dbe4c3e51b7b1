package com.me.mdm.server.apps.config.model;

import org.json.JSONArray;

/**
 * The managed configuration of an app (its app id and release label), as a request asks for it: who asks (customer, user, login, user name), the request URL and the configurations given.
 */
public class AppConfigModel {

    private Long appId;
    private Long labelId;
    private Long customerId;
    private Long userId;
    private Long logInId;
    private String userName;
    private String requestUri;
    private JSONArray appConfigurations;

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

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getLogInId() {
        return logInId;
    }

    public void setLogInId(Long logInId) {
        this.logInId = logInId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public void setRequestUri(String requestUri) {
        this.requestUri = requestUri;
    }

    public JSONArray getAppConfigurations() {
        return appConfigurations;
    }

    public void setAppConfigurations(JSONArray appConfigurations) {
        this.appConfigurations = appConfigurations;
    }
}
