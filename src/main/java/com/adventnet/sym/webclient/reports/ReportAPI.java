package com.adventnet.sym.webclient.reports;

/**
 * Report helpers, handed out by DCApiFactoryProvider.getReportAPI().
 */
public interface ReportAPI {
}
