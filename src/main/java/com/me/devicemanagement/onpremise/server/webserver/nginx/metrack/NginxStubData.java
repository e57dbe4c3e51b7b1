/*
 * A plain holder with a getter and setter for each of seven long fields and no logic of its own.
 * Whoever fills it decides when a value counts as a new peak, and sets that value together with
 * its time.
 */
package com.me.devicemanagement.onpremise.server.webserver.nginx.metrack;

/**
 * Peaks of nginx's stub status (active connections, connections and requests per second) seen
 * since startTime, with the time of each peak.
 */
public class NginxStubData {
    /**
     * Every field is 0 until it is set, so a zero here can also mean nothing was ever recorded.
     */
    private long startTime;
    private long maxActiveConn;
    /**
     * Setters store what they are given without comparing it to the current value, so a lower
     * count passed in replaces a higher peak.
     */
    private long maxActiveConnTime;
    private long maxCPS;
    private long maxCPSTime;
    private long maxRPS;
    private long maxRPSTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getMaxActiveConn() {
        return maxActiveConn;
    }

    public void setMaxActiveConn(long maxActiveConn) {
        this.maxActiveConn = maxActiveConn;
    }

    public long getMaxActiveConnTime() {
        return maxActiveConnTime;
    }

    public void setMaxActiveConnTime(long maxActiveConnTime) {
        this.maxActiveConnTime = maxActiveConnTime;
    }

    public long getMaxCPS() {
        return maxCPS;
    }

    public void setMaxCPS(long maxCPS) {
        this.maxCPS = maxCPS;
    }

    public long getMaxCPSTime() {
        return maxCPSTime;
    }

    public void setMaxCPSTime(long maxCPSTime) {
        this.maxCPSTime = maxCPSTime;
    }

    public long getMaxRPS() {
        return maxRPS;
    }

    public void setMaxRPS(long maxRPS) {
        this.maxRPS = maxRPS;
    }

    public long getMaxRPSTime() {
        return maxRPSTime;
    }

    public void setMaxRPSTime(long maxRPSTime) {
        this.maxRPSTime = maxRPSTime;
    }
}
