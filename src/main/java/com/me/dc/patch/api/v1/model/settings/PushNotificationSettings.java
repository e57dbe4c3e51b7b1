package com.me.dc.patch.api.v1.model.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Push notification part of a notification setting: whether it is on and the ids of the users
 * notified.
 */
public class PushNotificationSettings {

    private boolean enabled;
    private List<Long> userList = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Long> getUserList() {
        return userList;
    }

    public void setUserList(List<Long> userList) {
        this.userList = userList;
    }
}
