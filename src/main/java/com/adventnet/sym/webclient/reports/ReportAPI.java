package com.adventnet.sym.webclient.reports;

/**
 * Report helpers, handed out by DCApiFactoryProvider.getReportAPI().
 */
public interface ReportAPI {

    /** Whether the database is an MS SQL server older than 2012. */
    Boolean isOldMSSQL();
}
