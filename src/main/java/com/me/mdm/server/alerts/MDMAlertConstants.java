package com.me.mdm.server.alerts;

/**
 * The mail templates of MDM alerts (MDMAlertMailTemplate.ALERT_TYPE).
 */
public class MDMAlertConstants {

    public static final Long INACTIVE_DEVICE_MAIL_NOTIFICATION_TEMPLATE = 12001L;
}
