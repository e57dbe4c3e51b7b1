package com.zoho.cp;

/*
 * Stand-in for the connection pool's trace of a connection in use (com.zoho.cp.TraceInfo): when and
 * by which thread the connection was taken, and where. Ordered by the time it was taken (oldest
 * first), then by its number.
 */
public class TraceInfo implements Comparable<TraceInfo> {
    private final long id;
    private final long takenAt;
    private final String threadName;
    private final StackTraceElement[] stackTrace;

    public TraceInfo(long id, long takenAt, String threadName, StackTraceElement[] stackTrace) {
        this.id = id;
        this.takenAt = takenAt;
        this.threadName = threadName;
        this.stackTrace = stackTrace;
    }

    public long getTakenAt() {
        return takenAt;
    }

    public int compareTo(TraceInfo other) {
        int order = Long.compare(takenAt, other.takenAt);
        return order != 0 ? order : Long.compare(id, other.id);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Connection ").append(id).append(" taken ")
                .append((System.currentTimeMillis() - takenAt) / 1000).append(" s ago by thread ").append(threadName);
        for (StackTraceElement element : stackTrace) {
            sb.append("\n\tat ").append(element);
        }
        return sb.append('\n').toString();
    }
}
