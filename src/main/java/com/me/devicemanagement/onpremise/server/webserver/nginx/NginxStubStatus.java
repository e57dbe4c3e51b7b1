/*
 * Holds the seven counters of one nginx stub status reading, parsed from the status page text. The
 * copy constructor lets a caller keep a snapshot to compare with a later reading.
 */
package com.me.devicemanagement.onpremise.server.webserver.nginx;

/**
 * One reading of the nginx stub status page:
 * <pre>
 * Active connections: 291
 * server accepts handled requests
 *  16630948 16630948 31070465
 * Reading: 6 Writing: 179 Waiting: 106
 * </pre>
 */
public class NginxStubStatus {
    private long activeConnections;
    private long acceptConnections;
    private long handledConnections;
    private long totalRequests;
    private long reading;
    private long writing;
    private long waiting;

    public NginxStubStatus() {
    }

    public NginxStubStatus(NginxStubStatus nginxStubStatus) {
        this.activeConnections = nginxStubStatus.activeConnections;
        this.acceptConnections = nginxStubStatus.acceptConnections;
        this.handledConnections = nginxStubStatus.handledConnections;
        this.totalRequests = nginxStubStatus.totalRequests;
        this.reading = nginxStubStatus.reading;
        this.writing = nginxStubStatus.writing;
        this.waiting = nginxStubStatus.waiting;
    }

    /**
     * Reads by fixed position, so text with fewer than four lines, or with fewer tokens than
     * expected, throws an index exception, and a non-numeric token throws NumberFormatException;
     * nothing is caught here.
     */
    public static NginxStubStatus parseNginxStatusResult(String statusResponse) {
        NginxStubStatus status = new NginxStubStatus();
        // Trimming first keeps a leading newline from shifting the lines, and the pattern splits
        // both LF and CRLF endings.
        String[] lines = statusResponse.trim().split("\\r?\\n");
        status.activeConnections = Long.parseLong(lines[0].substring(lines[0].indexOf(':') + 1).trim());
        String[] counts = lines[2].trim().split("\\s+");
        status.acceptConnections = Long.parseLong(counts[0]);
        status.handledConnections = Long.parseLong(counts[1]);
        status.totalRequests = Long.parseLong(counts[2]);
        // Splitting "Reading: 6 Writing: 179 Waiting: 106" gives six tokens, with the labels at
        // even indexes and the values 6, 179 and 106 at indexes 1, 3 and 5.
        String[] states = lines[3].trim().split("\\s+");
        status.reading = Long.parseLong(states[1]);
        status.writing = Long.parseLong(states[3]);
        status.waiting = Long.parseLong(states[5]);
        return status;
    }

    public long getActiveConnections() {
        return activeConnections;
    }

    public long getAcceptConnections() {
        return acceptConnections;
    }

    public long getTotalRequests() {
        return totalRequests;
    }

    @Override
    public String toString() {
        return "NginxStubStatus{active=" + activeConnections + ", accepts=" + acceptConnections + ", handled=" + handledConnections
                + ", requests=" + totalRequests + ", reading=" + reading + ", writing=" + writing + ", waiting=" + waiting + "}";
    }
}
