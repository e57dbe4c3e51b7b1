package com.me.devicemanagement.framework.webclient.schedulereport;

import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports that the report scheduler has published: where each generated file lies.
 */
public class PublishedReportHandler {

    private static Logger logger = Logger.getLogger("QueryExecutorLogger");

    /**
     * The file of a published report, as stored (absolute, or relative to the server home), or
     * null when the ID is not a number or no report has it.
     */
    public static String getReportPath(String reportID) {
        try {
            return (String) DBUtil.getValueFromDB("PublishedReport", "REPORT_ID", Long.valueOf(reportID), "REPORT_PATH");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting the path of published report " + reportID, e);
        }
        return null;
    }
}
