package com.adventnet.sym.server.devicemanagement.framework.groupevent;

/**
 * Actions whose completion on a group of resources is notified to a GroupEventListener.
 */
public class GroupEventNotifierConstants {
    public static final Integer PATCH_SCAN_ONDEMAND = 1;
}
