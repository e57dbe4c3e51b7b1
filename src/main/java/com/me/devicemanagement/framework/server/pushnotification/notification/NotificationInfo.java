package com.me.devicemanagement.framework.server.pushnotification.notification;

import org.json.JSONObject;

/**
 * What a push notification shows (title, message, sound), the key that lets a newer notification
 * replace an older one, and the data handed to the app.
 */
public class NotificationInfo {
    private final String title;
    private final String message;
    private final String sound;
    private final String collapseID;
    private final JSONObject payload;

    public NotificationInfo(String title, String message, String sound, String collapseID, JSONObject payload) {
        this.title = title;
        this.message = message;
        this.sound = sound;
        this.collapseID = collapseID;
        this.payload = payload;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getSound() {
        return sound;
    }

    public String getCollapseID() {
        return collapseID;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
