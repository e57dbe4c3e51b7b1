package com.me.dc.patch.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.util.PatchUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Patch settings the REST services share: a customer's approval mode with its retain-status choice
 * (PatchApprovalSettings), and the HTTPS domain list check.
 */
public class PatchUtils {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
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
        HashMap status = new HashMap();
        try {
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
            Row row = settingsDO.isEmpty() ? new Row("PatchApprovalSettings") : settingsDO.getFirstRow("PatchApprovalSettings");
            row.set("CUSTOMER_ID", customerId);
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
            LOGGER.log(Level.SEVERE, "Exception while updating the approval settings of customer " + customerId, e);
        }
    }

    /** True when every comma separated entry is a domain name (a leading "*." allowed). */
    public boolean validateHTTPsDomains(String domains) {
        for (String domain : domains.split(",")) {
            if (!DOMAIN.matcher(domain.trim()).matches()) {
                LOGGER.log(Level.INFO, "Invalid HTTPS domain: {0}", domain);
                return false;
            }
        }
        return true;
    }
}
