/*
 * Keeps the database-backup push notification users as one comma-separated SyM parameter.
 * getPushNotifyUsers parses the parameter into a list of ids under pushNotifyUserIDs.
 * getExistingUsers turns such a list into id and name pairs for the users that still have a login.
 * savePushNotifyUsers writes a request's list back, or deletes the parameter.
 */
package com.me.devicemanagement.onpremise.server.admin;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.uac.api.v1.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Keeps the users to notify as the SyM parameter DB_BACKUP_PUSH_NOTIFY_USERS (comma-separated
 * user ids).
 */
public class AdminSettingsAPIImpl implements AdminSettingsAPI {
    private static final Logger LOGGER = Logger.getLogger("ScheduleDBBackup");
    private static final String PUSH_NOTIFY_USERS = "DB_BACKUP_PUSH_NOTIFY_USERS";

    @Override
    public Map<String, Object> getPushNotifyUsers() {
        List<Long> userIds = new ArrayList<>();
        String stored = SyMUtil.getSyMParameter(PUSH_NOTIFY_USERS);
        if (stored != null && !stored.isEmpty()) {
            // For example, a stored "3, 7" gives [3, 7], since each part is trimmed. An unset or
            // empty parameter gives an empty list. A non-numeric part throws NumberFormatException
            // out of the method.
            for (String userId : stored.split(",")) {
                userIds.add(Long.valueOf(userId.trim()));
            }
        }
        Map<String, Object> pushNotifyUsers = new HashMap<>();
        pushNotifyUsers.put("pushNotifyUserIDs", userIds);
        return pushNotifyUsers;
    }

    @Override
    public List<Map<String, Object>> getExistingUsers(Map<String, Object> pushNotifyUsers) {
        List<Map<String, Object>> users = new ArrayList<>();
        // Ids may be Longs or, when they come from a request, strings or other numbers. Going
        // through String.valueOf accepts each of these forms.
        for (Object userId : (List<?>) pushNotifyUsers.get("pushNotifyUserIDs")) {
            try {
                Long loginId = DMUserHandler.getLoginIdForUserId(Long.valueOf(String.valueOf(userId)));
                // A user with no login is left out. A lookup failure, caught below, leaves out
                // only that user.
                if (loginId != null) {
                    Map<String, Object> user = new HashMap<>();
                    user.put("userID", userId);
                    user.put("userName", DMUserHandler.getUserName(loginId));
                    users.add(user);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception while getting the user " + userId, ex);
            }
        }
        return users;
    }

    @Override
    public void savePushNotifyUsers(Map<String, Object> parameterMap, User user, JSONObject settings, Boolean enable) {
        Object userIds = parameterMap.get("pushNotifyUserIDs");
        // Any case other than enable being true together with a list (including a missing key)
        // deletes the parameter in the else branch.
        if (Boolean.TRUE.equals(enable) && userIds instanceof List) {
            StringBuilder stored = new StringBuilder();
            for (Object userId : (List<?>) userIds) {
                // The comma goes before every id except the first, so [3, 7] is stored as "3,7".
                // An empty list stores an empty string, which getPushNotifyUsers reads back as no
                // users.
                stored.append(stored.length() > 0 ? "," : "").append(Long.valueOf(String.valueOf(userId)));
            }
            SyMUtil.updateSyMParameter(PUSH_NOTIFY_USERS, stored.toString());
        } else {
            SyMUtil.deleteSyMParameter(PUSH_NOTIFY_USERS);
        }
        LOGGER.log(Level.INFO, "Database backup push notification users saved by {0}", user.getName());
    }
}
