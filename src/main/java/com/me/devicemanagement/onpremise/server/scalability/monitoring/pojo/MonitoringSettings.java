/*
 * A top-level switch and task interval, plus one nested settings object per monitored area:
 * database connections, nginx, SQL Server and MSSQL.
 */
package com.me.devicemanagement.onpremise.server.scalability.monitoring.pojo;

/**
 * The "monitoring" section of the framework configurations.
 */
public class MonitoringSettings {
    public boolean enabled;
    public int monitoringTaskIntervalInMin;
    public DBConnectionMonitoringSettings dbConnectionMonitoring;
    public NginxMonitoringSettings nginxMonitoring;
    public SQLServerMonitoringSettings sqlServerMonitoring;
    public MSSQLDBMonitoringSettings mssqlDBMonitoring;
}
