/*
 * Patch helpers for the services. They read and save a customer's PatchApprovalSettings row, check
 * a comma separated HTTPS domain list against a pattern, gather scan limits from the scan API,
 * mark scans stopped, and build one computer's summary from several tables. The approval methods
 * are static and log failures instead of throwing. updateScanStatusToFail and getSystemSummary
 * throw persistence exceptions to the caller. Apart from the lazily created instance, no state is
 * kept.
 */
package com.me.dc.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Patch settings the REST services share: a customer's approval mode with its retain-status choice
 * (PatchApprovalSettings), the HTTPS domain list check, and the scan state of the systems tab.
 */
public class PatchUtils {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
    /**
     * An optional "*." prefix, then one or more labels each followed by a dot, where a label
     * starts and ends with a letter or digit and may hold hyphens inside, then a final part of two
     * or more letters. "a.example.com" and "*.example.org" match; "example" and "-a.com" do not.
     */
    private static final Pattern DOMAIN = Pattern.compile("(\\*\\.)?([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}");
    private static PatchUtils instance = null;

    public static synchronized PatchUtils getInstance() {
        if (instance == null) {
            instance = new PatchUtils();
        }
        return instance;
    }

    /** PATCH_APPROVAL (manual approval on), RETAIN_STATUS and UPDATED_TIME of the customer; empty if never set. */
    public static HashMap getapprovalStatus(Long customerId) {
        // The result is an empty map, not null, both when the row is missing and when reading
        // fails, so callers cannot tell those cases apart from the result.
        HashMap status = new HashMap();
        try {
            // The row is looked up by the customer id as key, and only its first row is used.
            DataObject settingsDO = DataAccess.get("PatchApprovalSettings", customerId);
            if (!settingsDO.isEmpty()) {
                Row row = settingsDO.getFirstRow("PatchApprovalSettings");
                status.put("PATCH_APPROVAL", row.get("PATCH_APPROVAL"));
                status.put("RETAIN_STATUS", row.get("RETAIN_STATUS"));
                status.put("UPDATED_TIME", row.get("UPDATED_TIME"));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading the approval settings of customer " + customerId, e);
        }
        return status;
    }

    /** Records the customer's current approval mode with the retain-status choice (null for automatic approval). */
    public static void addOrUpdateApprovalStatus(Long customerId, Integer retainStatus) {
        try {
            DataObject settingsDO = DataAccess.get("PatchApprovalSettings", customerId);
            // The stored row is reused when present, so the customer's settings are updated rather
            // than duplicated. The same empty check picks the new row here and DataAccess.add
            // below.
            Row row = settingsDO.isEmpty() ? new Row("PatchApprovalSettings") : settingsDO.getFirstRow("PatchApprovalSettings");
            row.set("CUSTOMER_ID", customerId);
            // PATCH_APPROVAL is not passed in. It is read from the customer's current general
            // patch settings, so the stored mode is whatever that setting holds at the time of
            // this call.
            row.set("PATCH_APPROVAL", PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL"));
            row.set("RETAIN_STATUS", retainStatus);
            row.set("UPDATED_TIME", System.currentTimeMillis());
            if (settingsDO.isEmpty()) {
                settingsDO.addRow(row);
                DataAccess.add(settingsDO);
            } else {
                settingsDO.updateRow(row);
                DataAccess.update(settingsDO);
            }
        } catch (Exception e) {
            // Failures are only logged, so the caller is not told that the settings were not
            // saved.
            LOGGER.log(Level.SEVERE, "Exception while updating the approval settings of customer " + customerId, e);
        }
    }

    /** True when every comma separated entry is a domain name (a leading "*." allowed). */
    public boolean validateHTTPsDomains(String domains) {
        // split drops trailing empty strings, so "a.com," passes. An empty entry between commas,
        // as in "a.com,,b.com", trims to "" and fails. An empty input fails, and a null one throws
        // NullPointerException.
        for (String domain : domains.split(",")) {
            if (!DOMAIN.matcher(domain.trim()).matches()) {
                LOGGER.log(Level.INFO, "Invalid HTTPS domain: {0}", domain);
                return false;
            }
        }
        return true;
    }

    /** The patch scan limits (scan operation 2) that decide whether a scan of many computers may start. */
    public HashMap getBuildScanCompatibility() {
        HashMap scanSettings = new HashMap();
        // All four values come from the scan API; only isScanAllEnabled takes no operation
        // argument.
        scanSettings.put("scanall_enabled", DCApiFactoryProvider.getScanUtilAPI().isScanAllEnabled());
        scanSettings.put("timeout_block_enabled", DCApiFactoryProvider.getScanUtilAPI().isTimeoutBlockEnabled(2));
        scanSettings.put("max_clients", DCApiFactoryProvider.getScanUtilAPI().getMaxClientsForScan(2));
        scanSettings.put("client_timeout", DCApiFactoryProvider.getScanUtilAPI().getClientTimeout(2));
        return scanSettings;
    }

    /** Marks the scans matching the criteria failed (226) as stopped by the user. */
    public void updateScanStatusToFail(Long loginId, Criteria criteria) throws Exception {
        UpdateQuery updateQuery = new UpdateQueryImpl("PatchClientScanStatus");
        // The caller's criteria alone choose which rows change, so it must be narrowed to the
        // intended scans.
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("SCAN_STATUS", 0);
        updateQuery.setUpdateColumn("SCAN_STATUS_ID", 226);
        // REMARKS holds a message key, not text. REMARKS_ARGS is cleared so that no arguments from
        // an earlier remark stay with it.
        updateQuery.setUpdateColumn("REMARKS", "dc.patch.systems.scan_stopped_by_user");
        updateQuery.setUpdateColumn("REMARKS_ARGS", null);
        updateQuery.setUpdateColumn("DB_UPDATED_TIME", System.currentTimeMillis());
        DataAccess.update(updateQuery);
        // loginId is only logged; it does not limit which rows change.
        LOGGER.log(Level.INFO, "Patch scans stopped by login {0}", loginId);
    }

    /**
     * A computer's patch state: name, scan status and remarks, last successful scan, health, and
     * its missing (202) and installed (201) patch counts.
     */
    public HashMap getSystemSummary(Long resourceId, Long taskId, Long loginId) throws Exception {
        HashMap summary = new HashMap();
        summary.put("resourceId", resourceId);
        summary.put("taskId", taskId);
        // Each section is filled only when its row exists, so name or the scan keys may be absent.
        // healthStatus is always present, null when there is no row.
        DataObject resourceDO = DataAccess.get("Resource", resourceId);
        if (!resourceDO.isEmpty()) {
            summary.put("name", resourceDO.getFirstRow("Resource").get("NAME"));
        }
        DataObject scanDO = DataAccess.get("PatchClientScanStatus", resourceId);
        if (!scanDO.isEmpty()) {
            Row scanRow = scanDO.getFirstRow("PatchClientScanStatus");
            summary.put("scanStatusId", scanRow.get("SCAN_STATUS_ID"));
            summary.put("remarks", scanRow.get("REMARKS"));
            summary.put("lastSuccessfulScan", scanRow.get("LAST_SUCCESSFUL_SCAN"));
        }
        DataObject healthDO = DataAccess.get("PMResHealthStatus", resourceId);
        summary.put("healthStatus", healthDO.isEmpty() ? null : healthDO.getFirstRow("PMResHealthStatus").get("HEALTH_STATUS"));
        Criteria resCri = new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        // The counts are the number of this computer's AffectedPatchStatus rows with status 202
        // and 201; 0 when there are none.
        summary.put("missingPatches", DataAccess.get("AffectedPatchStatus", resCri.and(new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), 202, QueryConstants.EQUAL))).size("AffectedPatchStatus"));
        summary.put("installedPatches", DataAccess.get("AffectedPatchStatus", resCri.and(new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), 201, QueryConstants.EQUAL))).size("AffectedPatchStatus"));
        return summary;
    }
}
