/*
 * Nginx monitoring: interval, active-connection, connection-rate and request-rate thresholds, and
 * data refresh days.
 */
package com.me.devicemanagement.onpremise.server.scalability.monitoring.pojo;

public class NginxMonitoringSettings {
    public boolean enabled;
    public long intervalInMin;
    public long activeConnectionsThresholdCount;
    public long connectionPerSecondThreshold;
    public long requestPerSecondThreshold;
    public long dataRefreshDays;
}
