package com.me.ems.onpremise.server.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Notifications about product updates shown in the console: flash messages are shown unless
 * turned off (SyM parameter FLASH_MSG_NOTIFICATION "false").
 */
public class NotifyUpdatesUtil {

    public static boolean getFlashMsgNotificationSettings() {
        return !"false".equalsIgnoreCase(SyMUtil.getSyMParameter("FLASH_MSG_NOTIFICATION"));
    }
}
