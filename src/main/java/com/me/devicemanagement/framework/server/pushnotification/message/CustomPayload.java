/*
 * Immutable extra data for a push notification, created through the nested Builder, which takes
 * the notification type in its constructor and summary and link optionally; toJSON turns it into
 * the object sent to the app.
 */
package com.me.devicemanagement.framework.server.pushnotification.message;

import java.util.Map;
import org.json.JSONObject;

/**
 * Data a push notification carries to the mobile app besides its title and text: the kind of
 * notification, a summary of values and a link to open.
 */
public class CustomPayload {

    public enum NotificationType {
        INFORMATION,
        CRITICAL
    }

    private final NotificationType notificationType;
    private final Map summary;
    private final String link;

    private CustomPayload(Builder builder) {
        this.notificationType = builder.notificationType;
        this.summary = builder.summary;
        this.link = builder.link;
    }

    public JSONObject toJSON() {
        JSONObject payload = new JSONObject();
        // The type goes out in lower case under n_type, so CRITICAL is sent as "critical".
        payload.put("n_type", notificationType.name().toLowerCase());
        // Summary and link are left out of the JSON when not set rather than sent as null; the
        // summary map's entries become the fields of a nested object.
        if (summary != null) {
            payload.put("summary", new JSONObject(summary));
        }
        if (link != null) {
            payload.put("link", link);
        }
        return payload;
    }

    public static class Builder {
        private final NotificationType notificationType;
        private Map summary;
        private String link;

        public Builder(NotificationType notificationType) {
            this.notificationType = notificationType;
        }

        public Builder withSummary(Map summary) {
            this.summary = summary;
            return this;
        }

        public Builder withLink(String link) {
            this.link = link;
            return this;
        }

        public CustomPayload build() {
            return new CustomPayload(this);
        }
    }
}
