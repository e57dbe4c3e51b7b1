/*
 * Reads and saves the patch compliance settings of the current customer and computes compliance
 * figures from patch status counts. getComplianceData and addOrUpdateComplianceData share one
 * PatchComplianceSettings row per customer and report name, which settingsCriteria selects. The
 * save validates the percentage, inserts or updates that row, and returns what a fresh read gives.
 * The two totals each run one SQL query over the customer's managed computers. The system total
 * takes its threshold and unscanned rule from request parameters and falls back to the saved
 * "SystemComplianceReport" settings.
 */
package com.me.dc.patch.api.v1.service;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Patch compliance of the customer's managed computers: a computer's compliance is the share of its
 * applicable patches that are installed (AffectedPatchStatus 201 installed, 202 missing); it is
 * compliant at or above the percentage set for the report (PatchComplianceSettings). A computer
 * never scanned counts as compliant or not as the setting says.
 */
public class ComplianceService {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
    /**
     * One row per managed computer of the customer: its last successful scan, which is null when
     * it has no scan status row, plus its counts of installed and missing patches from two
     * correlated subqueries. The branch join exists only so that
     * getTotalCompliancePercentageForSystems can append a branch filter; the customer id is always
     * the first bound parameter.
     */
    private static final String SYSTEMS_SQL = "SELECT mc.RESOURCE_ID, pcs.LAST_SUCCESSFUL_SCAN,"
            + " (SELECT COUNT(*) FROM AffectedPatchStatus aps WHERE aps.RESOURCE_ID = mc.RESOURCE_ID AND aps.STATUS_ID = 201),"
            + " (SELECT COUNT(*) FROM AffectedPatchStatus aps WHERE aps.RESOURCE_ID = mc.RESOURCE_ID AND aps.STATUS_ID = 202)"
            + " FROM ManagedComputer mc INNER JOIN Resource r ON r.RESOURCE_ID = mc.RESOURCE_ID"
            + " LEFT JOIN PatchClientScanStatus pcs ON pcs.RESOURCE_ID = mc.RESOURCE_ID"
            + " LEFT JOIN BranchMemberResourceRel bm ON bm.RESOURCE_ID = mc.RESOURCE_ID"
            + " WHERE mc.MANAGED_STATUS = 61 AND r.CUSTOMER_ID = ?";
    /**
     * One row per patch that is installed or missing on at least one of the customer's managed
     * computers. Column 2 counts the installed rows and column 3 counts all its 201/202 rows, so
     * column 3 is never zero.
     */
    private static final String PATCHES_SQL = "SELECT aps.PATCH_ID, SUM(CASE WHEN aps.STATUS_ID = 201 THEN 1 ELSE 0 END), COUNT(*)"
            + " FROM AffectedPatchStatus aps INNER JOIN ManagedComputer mc ON mc.RESOURCE_ID = aps.RESOURCE_ID"
            + " INNER JOIN Resource r ON r.RESOURCE_ID = aps.RESOURCE_ID"
            + " WHERE mc.MANAGED_STATUS = 61 AND r.CUSTOMER_ID = ? AND aps.STATUS_ID IN (201, 202) GROUP BY aps.PATCH_ID";

    private Long customerId() {
        return CustomerInfoUtil.getInstance().getCustomerId();
    }

    /**
     * Both the read and the save use this filter, so they always address the same customer and
     * report row.
     */
    private Criteria settingsCriteria(String complianceFor) {
        return new Criteria(Column.getColumn("PatchComplianceSettings", "CUSTOMER_ID"), customerId(), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("PatchComplianceSettings", "COMPLIANCE_FOR"), complianceFor, QueryConstants.EQUAL));
    }

    /** The compliance percentage and unscanned status set for the report; empty values when never set. */
    public HashMap getComplianceData(String complianceFor) throws Exception {
        HashMap data = new HashMap();
        data.put("complianceFor", complianceFor);
        // getRow yields null when no settings were ever saved, and then only complianceFor is in
        // the map.
        Row row = DataAccess.get("PatchComplianceSettings", settingsCriteria(complianceFor)).getRow("PatchComplianceSettings");
        if (row != null) {
            data.put("compliancePercentage", row.get("COMPLIANCE_PERCENTAGE"));
            data.put("unScannedCompliantStatus", row.get("UNSCANNED_COMPLIANT_STATUS"));
        }
        return data;
    }

    public HashMap addOrUpdateComplianceData(String compliancePercentage, String complianceFor, String unScannedCompliantStatus) throws Exception {
        // A non-numeric or null percentage fails here with an exception before anything is read.
        // The value must lie in 0 to 100 inclusive, so 0 and 100 are accepted and 101 is rejected.
        int percentage = Integer.parseInt(compliancePercentage.trim());
        if (percentage < 0 || percentage > 100) {
            throw new IllegalArgumentException("Compliance percentage out of range: " + percentage);
        }
        DataObject settingsDO = DataAccess.get("PatchComplianceSettings", settingsCriteria(complianceFor));
        // An empty result means a first save, so a new row is built and later added. Otherwise the
        // existing row is changed in place and written back with update.
        Row row = settingsDO.isEmpty() ? new Row("PatchComplianceSettings") : settingsDO.getRow("PatchComplianceSettings");
        row.set("CUSTOMER_ID", customerId());
        row.set("COMPLIANCE_FOR", complianceFor);
        row.set("COMPLIANCE_PERCENTAGE", percentage);
        // Boolean.valueOf gives true only for "true" in any case. Null or any other text stores
        // false.
        row.set("UNSCANNED_COMPLIANT_STATUS", Boolean.valueOf(unScannedCompliantStatus));
        if (settingsDO.isEmpty()) {
            settingsDO.addRow(row);
            DataAccess.add(settingsDO);
        } else {
            settingsDO.updateRow(row);
            DataAccess.update(settingsDO);
        }
        LOGGER.log(Level.INFO, "Compliance of {0} set to {1}%", new Object[]{complianceFor, percentage});
        // Reads the row back, so the caller gets the values as stored, with the percentage as a
        // number.
        return getComplianceData(complianceFor);
    }

    /** Average over the applicable patches of the share of computers that have each installed. */
    public HashMap getTotalCompliancePercentage(String criteriaJson) throws Exception {
        double total = 0;
        int patches = 0;
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = RelationalAPI.prepare(connection, PATCHES_SQL, List.of(customerId()));
             ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                // Each patch adds its installed share. For example, patch A installed on 2 of 4
                // computers adds 50 and patch B on 3 of 3 adds 100, so the average is 150 / 2 =
                // 75.
                total += 100.0 * rs.getLong(2) / rs.getLong(3);
                patches++;
            }
        }
        HashMap data = new HashMap();
        // With no applicable patch the average is reported as 100 rather than dividing by zero.
        // Math.round makes both branches a long.
        data.put("averageCompliance", patches == 0 ? 100L : Math.round(total / patches));
        data.put("totalPatches", patches);
        return data;
    }

    /** Average compliance of the computers, and how many are compliant at the given or saved percentage. */
    public HashMap getTotalCompliancePercentageForSystems(HashMap parameterMap) throws Exception {
        HashMap saved = getComplianceData("SystemComplianceReport");
        String percentageStr = (String) parameterMap.get("compliancePercentage");
        // The threshold comes first from the request parameter, then from the saved setting, and
        // is 100 when neither exists. A non-numeric parameter throws NumberFormatException.
        int threshold = percentageStr != null ? Integer.parseInt(percentageStr.trim()) : saved.get("compliancePercentage") != null ? (Integer) saved.get("compliancePercentage") : 100;
        String unScannedStr = (String) parameterMap.get("unScannedCompliantStatus");
        // With no parameter and no saved value, the saved lookup is null, so unscanned computers
        // count as non-compliant.
        boolean unScannedCompliant = unScannedStr != null ? Boolean.parseBoolean(unScannedStr) : Boolean.TRUE.equals(saved.get("unScannedCompliantStatus"));
        String branchId = (String) parameterMap.get("branchId");
        List<Object> parameters = new ArrayList<>();
        parameters.add(customerId());
        String sql = SYSTEMS_SQL;
        // The branch condition is appended after the customer condition, so its id binds second,
        // matching the order of parameters.
        if (branchId != null && !branchId.isEmpty()) {
            sql += " AND bm.BRANCH_OFFICE_ID = ?";
            parameters.add(Long.valueOf(branchId));
        }
        int systems = 0;
        int compliant = 0;
        double total = 0;
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = RelationalAPI.prepare(connection, sql, parameters);
             ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                systems++;
                long installed = rs.getLong(3);
                long applicable = installed + rs.getLong(4);
                // A computer with no installed or missing patch counts as 100%. For example, 3
                // installed and 1 missing give 3 / 4 = 75%.
                double percentage = applicable == 0 ? 100 : 100.0 * installed / applicable;
                total += percentage;
                boolean scanned = rs.getObject(2) != null;
                // Only scanned computers are compared to the threshold, so 75% against a threshold
                // of 80 is non-compliant. Unscanned computers follow the unscanned setting alone,
                // but their percentage still enters the average above.
                if (scanned ? percentage >= threshold : unScannedCompliant) {
                    compliant++;
                }
            }
        }
        HashMap data = new HashMap();
        data.put("averageCompliance", systems == 0 ? 100L : Math.round(total / systems));
        data.put("totalSystems", systems);
        data.put("compliantSystems", compliant);
        data.put("nonCompliantSystems", systems - compliant);
        return data;
    }
}
