package com.adventnet.sym.server.alerts;

/**
 * Alert types (Alerts.ALERT_TYPE) that the server raises through AlertsUtil.
 */
public class AlertConstants {
    public static final Long REMOVE_COMPUTER_SUCCESS = 101L;
    public static final Long AD_USER_SYNC = 102L;
}
