/*
 * MSSQL database monitoring switch and its run interval in minutes.
 */
package com.me.devicemanagement.onpremise.server.scalability.monitoring.pojo;

public class MSSQLDBMonitoringSettings {
    public boolean enabled;
    public long intervalInMin;
}
