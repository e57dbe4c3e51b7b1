package com.me.ems.framework.server.tabcomponents.core;

public class ServerAPIConstants {

    /**
     * Attributes of a tab component of the web client.
     */
    public enum TabAttribute {
        tabID, displayName, url, mspURL, iconURL, toolTip, roles, tabOrder, canBeReordered
    }
}
