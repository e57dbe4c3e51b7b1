package com.me.mdm.server.apps.config.model;

import com.me.dmj.core.BaseAPIModel;

import org.json.JSONArray;

/**
 * The app configuration payload of a profile (payload, profile, payload item, app group), as a request asks for it: who asks (customer and user name kept by BaseAPIModel, user, login), what to include, the request URL and the configurations given.
 */
public class ProfileAppConfigModel extends BaseAPIModel {

    private Long payloadId;
    private Long profileId;
    private Long payloadItemId;
    private Long appGroupId;
    private Long userId;
    private Long logInId;
    private String includeParams;
    private String requestUri;
    private JSONArray appConfigurations;

    public Long getPayloadId() {
        return payloadId;
    }

    public void setPayloadId(Long payloadId) {
        this.payloadId = payloadId;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public Long getPayloadItemId() {
        return payloadItemId;
    }

    public void setPayloadItemId(Long payloadItemId) {
        this.payloadItemId = payloadItemId;
    }

    public Long getAppGroupId() {
        return appGroupId;
    }

    public void setAppGroupId(Long appGroupId) {
        this.appGroupId = appGroupId;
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

    public String getIncludeParams() {
        return includeParams;
    }

    public void setIncludeParams(String includeParams) {
        this.includeParams = includeParams;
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
