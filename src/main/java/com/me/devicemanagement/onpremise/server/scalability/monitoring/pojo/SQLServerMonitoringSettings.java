/*
 * SQL Server monitoring switch, with its interval counted in days.
 */
package com.me.devicemanagement.onpremise.server.scalability.monitoring.pojo;

public class SQLServerMonitoringSettings {
    public boolean enabled;
    public long intervalInDays;
}
