/*
 * Pairs a tracking key with a count; the private constructor makes the nested Builder the only way
 * to create one, and build() refuses a missing key while a count left unset stays 0.
 */
package com.me.ems.framework.metracking.entity;

/**
 * One usage-tracking count: the tracking key (for example "TOPNAVBAR.T.reports") and how many
 * times it happened.
 */
public class ServerMETrackingInteractionData {
    private String paramName;
    private int count;

    private ServerMETrackingInteractionData(Builder builder) {
        this.paramName = builder.paramName;
        this.count = builder.count;
    }

    public String getParamName() {
        return paramName;
    }

    /**
     * The key can still change after building; the count cannot.
     */
    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public int getCount() {
        return count;
    }

    public static class Builder {
        private String paramName;
        private int count;

        public Builder paramName(String paramName) {
            this.paramName = paramName;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public ServerMETrackingInteractionData build() {
            // Only the key is required: new Builder().count(3).build() throws
            // IllegalStateException.
            if (paramName == null) {
                throw new IllegalStateException("paramName is required");
            }
            return new ServerMETrackingInteractionData(this);
        }
    }
}
