package com.adventnet.sym.logging;

/**
 * The logging id of the request or queue item the current thread works on.
 */
public class LoggingThreadLocal {

    private static final ThreadLocal<String> LOGGING_ID = new ThreadLocal<>();

    public static String getLoggingId() {
        return LOGGING_ID.get();
    }

    public static void setLoggingId(String loggingId) {
        LOGGING_ID.set(loggingId);
    }
}
