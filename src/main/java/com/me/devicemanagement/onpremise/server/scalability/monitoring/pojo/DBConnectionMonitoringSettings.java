/*
 * Database connection monitoring: interval, connection share and duration thresholds, top
 * connections tracked, reset counter.
 */
package com.me.devicemanagement.onpremise.server.scalability.monitoring.pojo;

public class DBConnectionMonitoringSettings {
    public boolean enabled;
    public long intervalInMin;
    public float connectionThresholdPercent;
    public long connectionDurationThresholdInMin;
    public int trackTopNConnections;
    public int metrackDataResetCounter;
}
