/*
 * Immutable push message built with the nested Builder: set any of title, message and payload,
 * then build() copies them into the final fields.
 */
package com.me.devicemanagement.framework.server.pushnotification.message;

/**
 * A push notification to the mobile app: title, text and its custom payload.
 */
public class CustomNotificationPayload {
    private final String title;
    private final String message;
    private final CustomPayload payload;

    private CustomNotificationPayload(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.payload = builder.payload;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public CustomPayload getPayload() {
        return payload;
    }

    /**
     * Unset fields stay null; sendPushNotificationWithCustomPayload sends an empty JSON object in
     * place of a null payload.
     */
    public static class Builder {
        private String title;
        private String message;
        private CustomPayload payload;

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder withPayload(CustomPayload payload) {
            this.payload = payload;
            return this;
        }

        /**
         * Each build() makes a new object from the builder's current values, so one builder can
         * produce several payloads.
         */
        public CustomNotificationPayload build() {
            return new CustomNotificationPayload(this);
        }
    }
}
