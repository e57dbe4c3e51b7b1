/*
 * Holds a lazily created shared instance of the server alerts class. Its two-argument addAlert
 * passes null as the third argument of the inherited one.
 */
package com.me.devicemanagement.framework.server.alerts;

/**
 * The framework's access to the server's alerts (com.adventnet.sym.server.alerts.AlertsUtil).
 */
public class AlertsUtil extends com.adventnet.sym.server.alerts.AlertsUtil {
    private static AlertsUtil alertsUtil = null;

    public static synchronized AlertsUtil getInstance() {
        if (alertsUtil == null) {
            alertsUtil = new AlertsUtil();
        }
        return alertsUtil;
    }

    public Long addAlert(Long alertType, String remarks) {
        return addAlert(alertType, remarks, null);
    }
}
