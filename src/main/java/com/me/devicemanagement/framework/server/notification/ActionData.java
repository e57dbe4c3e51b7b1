package com.me.devicemanagement.framework.server.notification;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A button the console shows with a notification or banner: the action sent back when it is
 * pressed, its text, and the page it opens (none for an action the server handles alone).
 */
public class ActionData {
    private final String action;
    private final String displayText;
    private final String url;

    @JsonCreator
    public ActionData(@JsonProperty("action") String action, @JsonProperty("displayText") String displayText, @JsonProperty("url") String url) {
        this.action = action;
        this.displayText = displayText;
        this.url = url;
    }

    public String getAction() {
        return action;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ActionData{action=" + action + ", displayText=" + displayText + ", url=" + url + "}";
    }
}
