package com.me.devicemanagement.onpremise.server.admin;

import com.me.ems.framework.uac.api.v1.model.User;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Administration settings: the users notified in the mobile app of the database backup's outcome.
 */
public interface AdminSettingsAPI {
    /** {"pushNotifyUserIDs": [user ids]} */
    Map<String, Object> getPushNotifyUsers();

    /** The users of the map that still exist: each {userID, userName}. */
    List<Map<String, Object>> getExistingUsers(Map<String, Object> pushNotifyUsers);

    /** Keeps the request's pushNotifyUserIDs when enable is true, else clears them. */
    void savePushNotifyUsers(Map<String, Object> parameterMap, User user, JSONObject settings, Boolean enable);
}
