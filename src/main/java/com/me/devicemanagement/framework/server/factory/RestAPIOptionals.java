package com.me.devicemanagement.framework.server.factory;

import org.json.JSONObject;

/**
 * The REST API hooks a product may leave out: what happens after a sign-in, whether a user is kept
 * hidden, whether the help desk is the bundled one. Left out, they do nothing and answer false.
 */
public abstract class RestAPIOptionals {

    public void mobileAppLoginEntry(JSONObject authenticateSummary, String userAgent) {
    }

    public void handlePostLogin(JSONObject authenticateSummary, String userAgent, String integrationName, String userName) {
    }

    public boolean isHiddenUser(long loginId) {
        return false;
    }

    public boolean isBundledIntegration() {
        return false;
    }
}
