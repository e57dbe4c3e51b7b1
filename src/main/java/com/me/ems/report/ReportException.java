package com.me.ems.report;

/**
 * A report's files or settings could not be found or read.
 */
public class ReportException extends Exception {

    public ReportException(String message, Throwable cause) {
        super(message, cause);
    }
}
