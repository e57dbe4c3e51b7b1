package com.me.dc.compliance.core.utils;

import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * CIS compliance sync state: the previous release time and the CIS_* report parameters, kept
 * beside the patch report parameters.
 */
public class ComplianceSummaryUtil {

    private static Logger logger = Logger.getLogger("ComplianceLogger");
    private static ComplianceSummaryUtil complianceSummaryUtil = null;

    public static synchronized ComplianceSummaryUtil getInstance() {
        if (complianceSummaryUtil == null) {
            complianceSummaryUtil = new ComplianceSummaryUtil();
        }
        return complianceSummaryUtil;
    }

    /**
     * The stored CIS_LAST_RELEASE_TIME, or -1 when none is stored or it is not a number.
     */
    public Long getPrevSyncTime() {
        Long prevSyncTime = -1L;
        try {
            String value = DBCrawlerSyncUtil.getStaticCrawlerParam("CIS_LAST_RELEASE_TIME");
            if (value != null) {
                prevSyncTime = Long.parseLong(value);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting the previous CIS sync time", e);
        }
        return prevSyncTime;
    }

    public void updateCISReportParameter(String paramName, String paramValue) {
        PatchUtil.getInstance().updatePatchReportParameter(paramName, paramValue);
    }
}
