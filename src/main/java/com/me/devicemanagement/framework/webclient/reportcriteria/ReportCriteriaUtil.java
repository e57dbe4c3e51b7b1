package com.me.devicemanagement.framework.webclient.reportcriteria;

/**
 * Criteria of the custom and scheduled reports; the report views take its instance.
 */
public class ReportCriteriaUtil {

    private static ReportCriteriaUtil reportCriteriaUtil = null;

    public static synchronized ReportCriteriaUtil getInstance() {
        if (reportCriteriaUtil == null) {
            reportCriteriaUtil = new ReportCriteriaUtil();
        }
        return reportCriteriaUtil;
    }
}
