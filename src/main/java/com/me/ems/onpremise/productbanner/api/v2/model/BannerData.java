/*
 * Carries the content of one product banner, with final fields filled from a chained Builder. The
 * no-argument Builder starts blank, while the seven-argument one fills default images and a
 * default color for null arguments. The class-level JsonInclude settings drop null or empty
 * properties and null list entries from the JSON output. getDummyInstance yields a banner with
 * showBanner false and nothing else set.
 */
package com.me.ems.onpremise.productbanner.api.v2.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.me.devicemanagement.framework.server.notification.ActionData;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines POJO to hold Banner Content details
 */

@JsonInclude(value = JsonInclude.Include.NON_EMPTY, content = JsonInclude.Include.NON_NULL)
public class BannerData {

    /**
     * Fields are final, but actionData holds the builder's list reference, so the list contents
     * can still change through the builder or the getter.
     */
    private final String bannerID;
    private final String title;
    private final String message;
    private final String reviewUserPanelMsg;
    private final String url;
    private final String backgroundImage;
    private final String platformImage;
    private final String backgroundColor;
    private final List<ActionData> actionData;
    private final boolean showBanner;

    public BannerData(Builder builder) {
        this.bannerID = builder.bannerID;
        this.message = builder.message;
        this.reviewUserPanelMsg = builder.reviewUserPanelMsg;
        this.url = builder.url;
        this.backgroundImage = builder.backgroundImage;
        this.platformImage = builder.platformImage;
        this.backgroundColor = builder.backgroundColor;
        this.title = builder.title;
        this.showBanner = builder.showBanner;
        this.actionData = builder.actionData;
    }

    public String getBannerID() {
        return bannerID;
    }

    public String getMessage() {
        return message;
    }

    public String getReviewUserPanelMsg() {
        return reviewUserPanelMsg;
    }

    public String getUrl() {
        return url;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getPlatformImage() {
        return platformImage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowBanner() {
        return showBanner;
    }

    public List<ActionData> getActionData() {
        return actionData;
    }

    /**
     * Only showBanner is set; the strings stay null and actionData stays an empty list, so
     * NON_EMPTY omits them all from the JSON.
     */
    public static BannerData getDummyInstance() {
        return new Builder().showBanner(Boolean.FALSE).build();
    }

    public static class Builder {

        private String bannerID;
        private String title;
        private String message;
        private String reviewUserPanelMsg;
        private String url;
        private String backgroundImage;
        private String platformImage;
        private String backgroundColor;
        /**
         * Starts as an empty list, so the getter returns null only after actionData(null).
         */
        private List<ActionData> actionData = new ArrayList<>();
        private boolean showBanner;

        public Builder() {
        }

        /**
         * panelMessage goes to reviewUserPanelMsg and notificationContent to message. Null image
         * or color arguments get built-in defaults, which the single-field setters do not apply;
         * title stays null and showBanner false.
         */
        public Builder(String id, String panelMessage, String notificationContent, String bannerURL, String backgroundImage, String platformImage, String backgroundColor) {
            this.bannerID = id;
            this.reviewUserPanelMsg = panelMessage;
            this.message = notificationContent;
            this.url = bannerURL;
            this.backgroundImage = backgroundImage != null ? backgroundImage : "https://static.vendor.example/productbanners/review_common_bg.svg";
            this.platformImage = platformImage != null ? platformImage : "https://static.vendor.example/productbanners/review_common_card.svg";
            this.backgroundColor = backgroundColor != null ? backgroundColor : "#084b7b";
        }

        public String getBannerID() {
            return bannerID;
        }

        public String getUrl() {
            return url;
        }

        public boolean isShowBanner() {
            return showBanner;
        }

        public List<ActionData> getActionData() {
            return actionData;
        }

        public Builder bannerID(String bannerID) {
            this.bannerID = bannerID;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder reviewUserPanelMsg(String reviewUserPanelMsg) {
            this.reviewUserPanelMsg = reviewUserPanelMsg;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder backgroundImage(String backgroundImage) {
            this.backgroundImage = backgroundImage;
            return this;
        }

        public Builder platformImage(String platformImage) {
            this.platformImage = platformImage;
            return this;
        }

        public Builder backgroundColor(String colorCode) {
            this.backgroundColor = colorCode;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder showBanner(boolean showBanner) {
            this.showBanner = showBanner;
            return this;
        }

        /**
         * Stores the caller's list reference, not a copy.
         */
        public Builder actionData(List<ActionData> actionData) {
            this.actionData = actionData;
            return this;
        }

        /**
         * An empty list, whether the initial one or one passed to actionData, is swapped for a new
         * ArrayList of capacity 4 first. For example, actionData(List.of()) then addActionData(a)
         * yields a fresh list [a]. A non-empty caller list is appended to in place.
         */
        public Builder addActionData(ActionData actionData) {
            if (this.actionData.isEmpty()) {
                this.actionData = new ArrayList<>(4);
            }
            this.actionData.add(actionData);
            return this;
        }

        /**
         * Each build returns a new BannerData that shares this builder's actionData list.
         */
        public BannerData build() {
            return new BannerData(this);
        }

        @Override
        public String toString() {
            return String.format("Builder{bannerID=%s, message=%s, reviewUserPanelMsg=%s, url=%s, backgroundImage=%s, platformImage=%s, title=%s, showBanner=%s, actionData=%s}", bannerID, message, reviewUserPanelMsg, url, backgroundImage, platformImage, title, showBanner, actionData);
        }
    }
}
