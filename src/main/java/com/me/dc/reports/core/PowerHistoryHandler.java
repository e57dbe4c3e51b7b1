package com.me.dc.reports.core;

import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;

/**
 * The power reports (computers' power-on history the agents post): whether the customer has them
 * on (customer parameter POWER_REPORT_ENABLED).
 */
public class PowerHistoryHandler {
    private static PowerHistoryHandler powerHistoryHandler = null;

    public static synchronized PowerHistoryHandler getInstance() {
        if (powerHistoryHandler == null) {
            powerHistoryHandler = new PowerHistoryHandler();
        }
        return powerHistoryHandler;
    }

    public boolean isPowerReportEnabled(Long customerID) {
        return Boolean.parseBoolean(CustomerParamsHandler.getInstance().getParameterValue("POWER_REPORT_ENABLED", customerID));
    }
}
