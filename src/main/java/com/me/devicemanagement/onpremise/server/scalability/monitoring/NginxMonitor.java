/*
 * Samples nginx stub-status counters at a configured interval in minutes and turns on nginx debug
 * mode in monitor mode when active connections, connections per second or requests per second go
 * above configured thresholds. monitor decides whether a run is due, and monitorNginxStubStatus
 * collects a new sample, compares it with the previously stored one in checkForAnomaly, then
 * stores it and its time for the next run. checkForAnomaly also keeps peak values with their times
 * in the tracking data, starts a fresh record once it is older than the refresh period, and
 * rebuilds that data only when something changed. The singleton's fields carry the run schedule
 * and last sample time between calls.
 */
package com.me.devicemanagement.onpremise.server.scalability.monitoring;

import com.me.devicemanagement.onpremise.server.scalability.monitoring.pojo.NginxMonitoringSettings;
import com.me.devicemanagement.onpremise.server.webserver.nginx.NginxDebugEnableMode;
import com.me.devicemanagement.onpremise.server.webserver.nginx.NginxDebugUtil;
import com.me.devicemanagement.onpremise.server.webserver.nginx.NginxMonitorUtil;
import com.me.devicemanagement.onpremise.server.webserver.nginx.NginxStubStatus;
import com.me.devicemanagement.onpremise.server.webserver.nginx.metrack.NginxDebugMETrackData;
import com.me.devicemanagement.onpremise.server.webserver.nginx.metrack.NginxDebugMETrackHandler;
import com.me.devicemanagement.onpremise.server.webserver.nginx.metrack.NginxStubData;
import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class NginxMonitor implements Monitor {

    /**
     * Set for the duration of a run so a call that arrives while a sample is being taken does
     * nothing.
     */
    boolean monitoringInProgress = false;
    /**
     * Starts at zero, so the first call to monitor runs at once when monitoring is enabled.
     */
    long nextExecutionTimeMills = 0;
    /**
     * Time the last stored sample was taken; zero until the first sample is stored, which
     * checkForAnomaly reads as no earlier sample time.
     */
    long lastSampleTimeMills = 0;
    private NginxMonitoringSettings settings = null;

    private static NginxMonitor instance = null;

    private NginxMonitor() {
        // Captures the nginx section of the shared monitoring settings when the first getInstance
        // call builds the singleton.
        this.settings = MonitoringTask.MONITORING_SETTINGS.nginxMonitoring;
    }

    public static NginxMonitor getInstance() {
        if (instance == null) {
            instance = new NginxMonitor();
        }
        return instance;
    }

    @Override
    public void monitor() {

        long startTime = System.currentTimeMillis();
        // A run needs all three: monitoring enabled, no run already in progress, and the scheduled
        // time reached.
        if (settings.enabled && !monitoringInProgress && System.currentTimeMillis() >= nextExecutionTimeMills) {
                monitoringInProgress = true;

                monitorNginxStubStatus();

                // The next run is measured from when this run started, not finished; with a
                // 5-minute interval, a run starting at T is next due at T+5min whatever the
                // sampling took.
                this.nextExecutionTimeMills = startTime + TimeUnit.MINUTES.toMillis(settings.intervalInMin);
                monitoringInProgress = false;
            }
        return;
    }

    public void monitorNginxStubStatus() {
        // Read before collecting so it holds the previous run's sample; null when none has been
        // stored yet.
        NginxStubStatus lastNginxStubStatus = NginxMonitorUtil.getInstance().getLastNginxStubStatus();
        // Taken before collection so the stored sample time marks when this sample was requested.
        long sampleTimeMills = System.currentTimeMillis();
        NginxStubStatus currentNginxStubStatus = NginxMonitorUtil.getInstance().collectNginxStubStatus();
        // With no sample, the stored sample and lastSampleTimeMills keep their earlier values, so
        // the next comparison spans the missed run as well.
        if(currentNginxStubStatus == null){
            return;
        }
        NginxDebugUtil.getNginxDebugLogger().log(Level.INFO, currentNginxStubStatus.toString());
        // Must run before setNginxStubStatus, otherwise the previous sample would already be
        // replaced by the current one.
        checkForAnomaly(currentNginxStubStatus, lastNginxStubStatus);
        NginxMonitorUtil.getInstance().setNginxStubStatus(currentNginxStubStatus);
        this.lastSampleTimeMills = sampleTimeMills;
        NginxDebugUtil.getInstance().zipAndCleanUpNginxDebugLogsFolder();
    }
    
    /**
     * Turns the two samples into rates, applies the three thresholds, and updates peak tracking;
     * any exception is logged here and not passed up, so the caller still stores the sample.
     */
    private void checkForAnomaly(NginxStubStatus currentNginxStubStatus, NginxStubStatus lastNginxStubStatus) {
        try {
            long activeConnectionsThreshold = this.settings.activeConnectionsThresholdCount;
            long connectionsThreshold = this.settings.connectionPerSecondThreshold;
            long requestsThreshold = this.settings.requestPerSecondThreshold;
            // Collects one digit per threshold crossed, in order, e.g. "13" when active
            // connections and requests per second are both over.
            String enableReason = "";

            long activeConnections = currentNginxStubStatus.getActiveConnections();
            // Strictly greater: a count equal to the threshold does not count as reached.
            boolean activeConnLimitReached = activeConnections > activeConnectionsThreshold;
            if (activeConnLimitReached) {
                enableReason += "1";
                NginxDebugUtil.getNginxDebugLogger().log(Level.INFO, "Active connection threshold reached! Active : {0}, Threshold : {1}", new Object[]{currentNginxStubStatus.getActiveConnections(), activeConnectionsThreshold});
            }
            long nginxStartTime = NginxServerUtils.getNginxStartTime();
            // Nginx uptime, used both as the window for since-start totals and as a cap on the
            // sampling window.
            long nginxStartIntervalMillis = System.currentTimeMillis() - nginxStartTime;
            long nginxStartIntervalSecs = TimeUnit.MILLISECONDS.toSeconds(nginxStartIntervalMillis);
            long monitorIntervalSecs = TimeUnit.MINUTES.toSeconds(this.settings.intervalInMin);

            long connectionsPerDuration;
            long requestsPerDuration;

            long durationInSecs;
            // Accepted connections or total requests going down, or nginx starting after the last
            // sample, means the counters were reset. E.g. last accepts 5000 and current 300 gives
            // a restart.
            boolean nginxRestarted = lastNginxStubStatus != null
                    && (currentNginxStubStatus.getAcceptConnections() < lastNginxStubStatus.getAcceptConnections()
                    || currentNginxStubStatus.getTotalRequests() < lastNginxStubStatus.getTotalRequests()
                    || (this.lastSampleTimeMills > 0 && nginxStartTime > this.lastSampleTimeMills));
            // With no earlier sample, or when nginx restarted after it, the counters are treated as
            // totals since nginx started, so they are averaged over its whole uptime.
            if (lastNginxStubStatus == null || nginxRestarted) {
                connectionsPerDuration = currentNginxStubStatus.getAcceptConnections();
                requestsPerDuration = currentNginxStubStatus.getTotalRequests();
                durationInSecs = nginxStartIntervalSecs;
            } else {
                connectionsPerDuration = currentNginxStubStatus.getAcceptConnections() - lastNginxStubStatus.getAcceptConnections();
                requestsPerDuration = currentNginxStubStatus.getTotalRequests() - lastNginxStubStatus.getTotalRequests();
                // The window is the actual time since the previous sample, capped by nginx uptime,
                // so an nginx started within the last interval is averaged over its actual running time.
                long sinceLastSampleSecs = this.lastSampleTimeMills > 0
                        ? TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - this.lastSampleTimeMills)
                        : monitorIntervalSecs;
                // E.g. accepts 1000 then 1600, last sample 300 s ago and uptime 7200 s: window
                // min(7200, 300) = 300 s, giving 600 / 300 = 2 connections per second.
                durationInSecs = Math.min(nginxStartIntervalSecs, sinceLastSampleSecs);
            }

            // Integer division drops the fraction, so 599 connections over 300 s gives 1 per
            // second.
            long connectionsPerSecond = (connectionsPerDuration / durationInSecs);
            long requestsPerSecond = (requestsPerDuration / durationInSecs);

            NginxDebugUtil.getNginxDebugLogger().log(Level.INFO, "Duration in seconds : {0}", new Object[]{durationInSecs});
            NginxDebugUtil.getNginxDebugLogger().log(Level.INFO, "Connections per second : {0}, Requests per second : {1}", new Object[]{connectionsPerSecond, requestsPerSecond});

            boolean connectionLimitReached = connectionsPerSecond > connectionsThreshold;
            if (connectionLimitReached) {
                enableReason += "2";
                // Logs the raw count over the window next to a per-second threshold.
                NginxDebugUtil.getNginxDebugLogger().log(Level.INFO, "Connections threshold reached! Connections :{0}, Threshold :{1}", new Object[]{connectionsPerDuration, connectionsThreshold});
            }

            boolean requestLimitReached = requestsPerSecond > requestsThreshold;
            if (requestLimitReached) {
                enableReason += "3";
                NginxDebugUtil.getNginxDebugLogger().log(Level.INFO, "Requests threshold reached! Requests :{0}, Threshold :{1}", new Object[]{requestsPerDuration, requestsThreshold});
            }

            boolean isChanged = false;

            NginxDebugMETrackData meTrackData = NginxDebugMETrackHandler.getNginxDebugMETrackData();


            // Any single threshold is enough to enable debug mode; the reason string records
            // which.
            if (activeConnLimitReached || connectionLimitReached || requestLimitReached) {
                NginxDebugUtil.getNginxDebugLogger().log(Level.INFO, "Enabling nginx debug mode on Nginx monitoring! Reason : {0}", enableReason);
                NginxDebugUtil.enableNginxDebugMode(NginxDebugEnableMode.MONITOR);
                meTrackData.setEnableReason(enableReason);
                isChanged = true;
            }

            long currentTime = System.currentTimeMillis();

            // Peak record: created when missing or without a start time, replaced after the
            // refresh period, otherwise updated value by value.
            NginxStubData nginxStubData = meTrackData.getNginxStubData();
            if (nginxStubData != null) {
                long startTime = nginxStubData.getStartTime();
                if (startTime > 0) {
                    long diff = currentTime - startTime;
                    long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
                    // Compared in whole days and strictly greater, so with 7 refresh days the
                    // record is replaced only once 8 full days have passed.
                    if (diffDays > this.settings.dataRefreshDays) {
                        nginxStubData = createNewNginxStubData(currentTime, activeConnections, connectionsPerSecond, requestsPerSecond);
                        meTrackData.setNginxStubData(nginxStubData);
                        isChanged = true;
                    } else {
                        long maxActiveConn = nginxStubData.getMaxActiveConn();
                        long maxCPS = nginxStubData.getMaxCPS();
                        long maxRPS = nginxStubData.getMaxRPS();

                        // Each peak is replaced, with the current time, only when strictly
                        // exceeded, so a tie keeps the earlier time.
                        if (activeConnections > maxActiveConn) {
                            nginxStubData.setMaxActiveConn(currentNginxStubStatus.getActiveConnections());
                            nginxStubData.setMaxActiveConnTime(currentTime);
                            isChanged = true;
                        }

                        if (connectionsPerSecond > maxCPS) {
                            nginxStubData.setMaxCPS(connectionsPerSecond);
                            nginxStubData.setMaxCPSTime(currentTime);
                            isChanged = true;
                        }

                        if (requestsPerSecond > maxRPS) {
                            nginxStubData.setMaxRPS(requestsPerSecond);
                            nginxStubData.setMaxRPSTime(currentTime);
                            isChanged = true;
                        }
                    }
                } else {
                    nginxStubData = createNewNginxStubData(currentTime, activeConnections, connectionsPerSecond, requestsPerSecond);
                    meTrackData.setNginxStubData(nginxStubData);
                    isChanged = true;
                }
            } else {
                nginxStubData = createNewNginxStubData(currentTime, activeConnections, connectionsPerSecond, requestsPerSecond);
                meTrackData.setNginxStubData(nginxStubData);
                isChanged = true;
            }

            // Tracking data is rebuilt only when debug mode was enabled or a peak record changed.
            if (isChanged) {
                NginxDebugMETrackHandler.buildMETrackData(meTrackData);
            }
        } catch (Exception e) {
            NginxDebugUtil.getNginxDebugLogger().log(Level.SEVERE, "Exception while checking for anamoly from nginx status", e);
        }
    }

    /**
     * Builds a peak record whose start time and all three peak times are the current time, with
     * the current values as the peaks.
     */
    private NginxStubData createNewNginxStubData(long currentTime, long activeConnections, long connectionsPerSecond, long requestsPerSecond) {
        NginxStubData nginxStubData = new NginxStubData();
        nginxStubData.setStartTime(currentTime);
        nginxStubData.setMaxActiveConn(activeConnections);
        nginxStubData.setMaxActiveConnTime(currentTime);
        nginxStubData.setMaxCPS(connectionsPerSecond);
        nginxStubData.setMaxCPSTime(currentTime);
        nginxStubData.setMaxRPS(requestsPerSecond);
        nginxStubData.setMaxRPSTime(currentTime);
        return nginxStubData;
    }
}
