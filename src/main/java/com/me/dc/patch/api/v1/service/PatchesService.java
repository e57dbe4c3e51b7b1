/*
 * Serves the patch API's reads and a few writes by running SQL through RelationalAPI and shaping
 * the rows into maps, lists or model objects. Every query goes through rows, which returns each
 * row as an Object array. count, patch and marks build on rows for single numbers, patch maps and
 * IN lists. computers restricts results to the managed computers a login may see, and several
 * counts and lookups take their IN lists from it. Most methods turn unexpected exceptions into one
 * logged internal-error DCAPIException through internalError. A few return an empty or partial map
 * instead, or map bad numbers to a bad-request error.
 */
package com.me.dc.patch.api.v1.service;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.DCViewConstants;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.v1.model.patch.PatchSummary;
import com.me.dc.patch.api.v1.model.patch.WinFeatureUpdateDetails;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The patch catalogue and its state in the network: patch and bulletin details, applications, the
 * patch tab counts (AffectedPatchStatus 201 installed, 202 missing; CustomerPatchStatus 212
 * declined), downloads in the store (PatchStoreLocation 221 downloaded, 223 failed), critical
 * vulnerabilities, remote offices, languages, error KB links and the patches of a manual deployment.
 */
public class PatchesService {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
    private static final int INSTALLED = 201;
    private static final int MISSING = 202;
    private static final int DECLINED = 212;
    private static final int DOWNLOADED = 221;
    private static final int DOWNLOAD_FAILED = 223;
    /**
     * The position in this array plus one is the platform id that getPlatformList reports, so
     * reordering it changes the ids.
     */
    private static final String[] PLATFORMS = {"Windows", "Mac", "Linux"};
    /**
     * Callers append their own WHERE clause. Column positions 0 to 10 are exactly the indexes that
     * patch reads, so both must change together. The outer joins keep a patch even without
     * details, product, severity, type or bulletin.
     */
    private static final String PATCH_SQL = "SELECT p.PATCHID, pd.PATCHNAME, pd.DESCRIPTION, pd.PATCH_SIZE, pd.RELEASEDTIME, pr.NAME, s.NAME, pt.PLATFORM_ID, p.ISSUPERCEDED, ms.BULLETINID, ms.KBNUMBER"
            + " FROM Patch p LEFT JOIN PatchDetails pd ON pd.PATCHID = p.PATCHID LEFT JOIN Product pr ON pr.PRODUCTID = pd.PRODUCTID"
            + " LEFT JOIN Severity s ON s.SEVERITYID = p.SEVERITYID LEFT JOIN PMPatchType pt ON pt.PATCHID = p.PATCHID LEFT JOIN MSPatch ms ON ms.PATCHID = p.PATCHID";

    /**
     * Opens a connection for each call and closes it with the statement and result set. It copies
     * every column by position into a new array, so callers read row[i] for column i+1, and no
     * JDBC object outlives the call. The parameters are copied into a list of Object to suit
     * prepare.
     */
    private static List<Object[]> rows(String sql, List<?> parameters) throws Exception {
        List<Object[]> rows = new ArrayList<>();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = RelationalAPI.prepare(connection, sql, new ArrayList<Object>(parameters));
             ResultSet rs = statement.executeQuery()) {
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[columns];
                for (int i = 0; i < columns; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Yields one "?" per value joined by commas, for example 3 gives "?,?,?". A count of 0 still
     * yields one mark, so callers with an empty list bind a single placeholder -1 to keep the IN
     * list valid SQL.
     */
    private static String marks(int count) {
        return String.join(",", Collections.nCopies(Math.max(count, 1), "?"));
    }

    private static int count(String sql, List<?> parameters) throws Exception {
        // Reads the first column of the first row, which fits aggregate queries, since those
        // always return exactly one row.
        return ((Number) rows(sql, parameters).get(0)[0]).intValue();
    }

    private static DCAPIException internalError(Exception e) {
        LOGGER.log(Level.WARNING, "Exception in the patch API", e);
        return new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
    }

    private static HashMap<String, Object> patch(Object[] row) {
        HashMap<String, Object> patch = new HashMap<>();
        patch.put("patchID", row[0]);
        patch.put("patchName", row[1]);
        patch.put("description", row[2]);
        patch.put("size", row[3]);
        patch.put("releasedTime", row[4]);
        patch.put("product", row[5]);
        patch.put("severity", row[6]);
        patch.put("platformID", row[7]);
        // The superseded flag is false both when the column is null and when it is 0.
        patch.put("superseded", row[8] != null && ((Number) row[8]).intValue() != 0);
        patch.put("bulletinID", row[9]);
        patch.put("kbNumber", row[10]);
        return patch;
    }

    /** The managed computers of the customer that the login manages (all of them with All_Managed_Computer). */
    private static List<Long> computers(Long customerId, Long loginId) throws Exception {
        List<Long> computers = new ArrayList<>();
        // A null login means no restriction. Otherwise a login in the All_Managed_Computer role
        // skips the per-computer check below.
        boolean allComputers = loginId == null || DCCoreUserHandler.isUserInRole(loginId, "All_Managed_Computer");
        for (Object[] row : rows("SELECT mc.RESOURCE_ID FROM ManagedComputer mc INNER JOIN Resource r ON r.RESOURCE_ID = mc.RESOURCE_ID WHERE mc.MANAGED_STATUS = 61 AND r.CUSTOMER_ID = ?", List.of(customerId))) {
            Long resourceId = ((Number) row[0]).longValue();
            // Without that role, each computer is checked one call at a time against the login.
            if (allComputers || DCCoreUserHandler.isUserManagingComputer(loginId, resourceId)) {
                computers.add(resourceId);
            }
        }
        return computers;
    }

    public HashMap getPatchDetails(Long patchID) {
        try {
            List<Object[]> found = rows(PATCH_SQL + " WHERE p.PATCHID = ?", List.of(patchID));
            // An unknown patch id and a failed read both give an empty map, so callers cannot tell
            // them apart.
            return found.isEmpty() ? new HashMap() : patch(found.get(0));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading patch " + patchID, e);
            return new HashMap();
        }
    }

    /** The patches of the bulletin (MSPatch), with the details of the given patch among them. */
    public HashMap getBulletinDetails(Long patchID, String bulletinID) throws DCAPIException {
        try {
            List<HashMap<String, Object>> patches = new ArrayList<>();
            // bulletinID goes through String.valueOf, so a null id binds the text "null" rather
            // than SQL NULL.
            for (Object[] row : rows(PATCH_SQL + " WHERE ms.BULLETINID = ?", List.of(String.valueOf(bulletinID)))) {
                patches.add(patch(row));
            }
            // Thrown inside the try, so it reaches the DCAPIException handler and is rethrown as
            // not found rather than wrapped as an internal error.
            if (patches.isEmpty()) {
                throw new DCAPIException(Response.Status.NOT_FOUND, DCAPIErrorCodes.RESOURCE_NOT_AVAILABLE, "dc.rest.api_resource_not_found");
            }
            HashMap details = new HashMap();
            details.put("bulletinID", bulletinID);
            details.put("patches", patches);
            details.put("patch", patchID == null ? null : getPatchDetails(patchID));
            return details;
        } catch (DCAPIException e) {
            throw e;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    /** Applications (Product) with patches installed (or missing) on the customer's computers, of a platform and patch type when given. */
    public HashMap getApplicationsList(Long customerId, Integer platformID, Boolean installed, Integer type) throws DCAPIException {
        try {
            // A null or false installed selects missing patches. The status id must be bound first
            // and the customer second to match the placeholders.
            List<Object> parameters = new ArrayList<>(List.of(Boolean.TRUE.equals(installed) ? INSTALLED : MISSING, customerId));
            String sql = "SELECT DISTINCT pr.PRODUCTID, pr.NAME FROM AffectedPatchStatus aps INNER JOIN Resource r ON r.RESOURCE_ID = aps.RESOURCE_ID"
                    + " INNER JOIN PatchDetails pd ON pd.PATCHID = aps.PATCH_ID INNER JOIN Product pr ON pr.PRODUCTID = pd.PRODUCTID"
                    + " LEFT JOIN PMPatchType pt ON pt.PATCHID = aps.PATCH_ID WHERE aps.STATUS_ID = ? AND r.CUSTOMER_ID = ?";
            if (platformID != null) {
                // Although PMPatchType is outer-joined, a platform or type filter drops products
                // whose patches have no type row, since a null column never equals the bound
                // value.
                sql += " AND pt.PLATFORM_ID = ?";
                parameters.add(platformID);
            }
            if (type != null) {
                sql += " AND pt.TYPE = ?";
                parameters.add(type);
            }
            List<HashMap<String, Object>> applications = new ArrayList<>();
            for (Object[] row : rows(sql + " ORDER BY pr.NAME", parameters)) {
                HashMap<String, Object> application = new HashMap<>();
                application.put("id", row[0]);
                application.put("name", row[1]);
                applications.add(application);
            }
            HashMap result = new HashMap();
            result.put("applications", applications);
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    public PatchSummary patchTabCounts(Long loginID, Long customerID) throws DCAPIException {
        try {
            List<Long> computers = computers(customerID, loginID);
            List<Object> parameters = new ArrayList<Object>(computers);
            // Built once and shared by the three status counts, each appending its status
            // condition after the IN list.
            String in = " FROM AffectedPatchStatus WHERE RESOURCE_ID IN (" + marks(computers.size()) + ")";
            if (computers.isEmpty()) {
                // With no visible computers, the single mark from marks(0) is filled with -1.
                parameters.add(-1L);
            }
            PatchSummary summary = new PatchSummary();
            summary.setMissingPatches(count("SELECT COUNT(DISTINCT PATCH_ID)" + in + " AND STATUS_ID = " + MISSING, parameters));
            summary.setInstalledPatches(count("SELECT COUNT(DISTINCT PATCH_ID)" + in + " AND STATUS_ID = " + INSTALLED, parameters));
            summary.setApplicablePatches(count("SELECT COUNT(DISTINCT PATCH_ID)" + in + " AND STATUS_ID IN (" + INSTALLED + "," + MISSING + ")", parameters));
            // Declined and downloaded counts do not use the login's computers. Declined is per
            // customer, while downloaded counts the whole store.
            summary.setDeclinedPatches(count("SELECT COUNT(DISTINCT PATCH_ID) FROM DeclinedPatches WHERE CUSTOMER_ID = ?", List.of(customerID)));
            summary.setDownloadedPatches(count("SELECT COUNT(DISTINCT PATCHID) FROM PatchStoreLocation WHERE STATUS_ID = " + DOWNLOADED, List.of()));
            return summary;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    /** Patches whose download failed, and missing patches not yet approved while approval is manual. */
    public HashMap<String, Integer> attentionRequiredPatchesCount() {
        HashMap<String, Integer> counts = new HashMap<>();
        try {
            // Any failure from here on is only logged, so the caller may get a map with only the
            // download count or an empty map.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            counts.put("downloadFailedPatches", count("SELECT COUNT(DISTINCT PATCHID) FROM PatchStoreLocation WHERE STATUS_ID = " + DOWNLOAD_FAILED, List.of()));
            int notApproved = 0;
            // Not-approved patches are counted only when the PATCH_APPROVAL setting is on, and
            // count 0 otherwise.
            if (PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL")) {
                // A missing patch counts as not approved when the customer has no
                // CustomerPatchStatus row for it at all, whatever that row's status.
                notApproved = count("SELECT COUNT(DISTINCT aps.PATCH_ID) FROM AffectedPatchStatus aps INNER JOIN Resource r ON r.RESOURCE_ID = aps.RESOURCE_ID"
                        + " WHERE aps.STATUS_ID = " + MISSING + " AND r.CUSTOMER_ID = ? AND NOT EXISTS (SELECT 1 FROM CustomerPatchStatus cps"
                        + " WHERE cps.PATCH_ID = aps.PATCH_ID AND cps.CUSTOMER_ID = r.CUSTOMER_ID)", List.of(customerId));
            }
            counts.put("notApprovedPatches", notApproved);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while counting the patches that need attention", e);
        }
        return counts;
    }

    /** Whether the road map link shows on the page (off after the internal switch disableRoadMap). */
    public HashMap getRoadMapDetails(String pageName) throws DCAPIException {
        HashMap details = new HashMap();
        details.put("pageName", pageName);
        // Any value other than "true" in any case, including the default when the parameter is
        // absent, leaves the road map shown.
        details.put("showRoadMap", !Boolean.parseBoolean(PatchUtil.getPatchDBParameter("disableRoadMap", "false")));
        return details;
    }

    /** The critical threats of the patch database (crawler params DYNAMIC_VUL_<name>) with their vulnerabilities. */
    public HashMap getCriticalVulList() throws DCAPIException {
        try {
            // A LinkedHashMap keeps the threats in the query's PARAM_NAME order.
            Map<String, List<HashMap<String, Object>>> threats = new LinkedHashMap<>();
            for (Object[] row : rows("SELECT pcp.PARAM_NAME, v.VULNERABILITY_ID, v.NAME FROM DynamicCriticalVulnerabilities dcv"
                    + " INNER JOIN PatchCrawlerParams pcp ON pcp.PATCH_PARAM_ID = dcv.THREATID LEFT JOIN Vulnerability v ON v.VULNERABILITY_ID = dcv.VULNERABILITYID"
                    + " ORDER BY pcp.PARAM_NAME, dcv.VULNERABILITYID", List.of())) {
                HashMap<String, Object> vulnerability = new HashMap<>();
                vulnerability.put("id", row[1]);
                vulnerability.put("name", row[2]);
                // The prefix is cut off by its length without being checked, so a parameter name
                // shorter than the prefix throws and becomes an internal error. Vulnerability id
                // and name may be null because of the outer join.
                threats.computeIfAbsent(((String) row[0]).substring("DYNAMIC_VUL_".length()), k -> new ArrayList<>()).add(vulnerability);
            }
            HashMap result = new HashMap();
            result.put("criticalVulnerabilities", threats);
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    /**
     * The criteria (given, or of the saved filter) with each column id replaced by the id of the
     * same table column in the applicable patches view; a column that view lacks is left out.
     */
    public Hashtable changeColumndIDForDetailedView(String criteriaJSON, String viewFilterID) throws DCAPIException {
        try {
            // Explicit criteria JSON takes precedence over the saved filter. The filter id is used
            // only when criteriaJSON is null, and a non-numeric id fails as an internal error.
            JSONArray criteria = criteriaJSON != null ? new JSONObject(criteriaJSON).getJSONArray("criteria")
                    : DCViewFilterUtil.getInstance().getCriteriaJSONForFilter(Long.valueOf(viewFilterID)).dcViewFilterMapper().getJSONArray("criteria");
            JSONArray transformed = new JSONArray();
            for (int i = 0; i < criteria.length(); i++) {
                JSONObject criterion = criteria.getJSONObject(i);
                // Matches the given column to a column of the applicable patches view with the
                // same table and column name.
                List<Object[]> column = rows("SELECT d.COLUMN_ID FROM CRColumns c INNER JOIN CRColumns d ON d.TABLE_NAME = c.TABLE_NAME AND d.COLUMN_NAME = c.COLUMN_NAME"
                        + " WHERE c.COLUMN_ID = ? AND d.VIEW_ID = ?", List.of(Long.valueOf(criterion.get("columnID").toString()), DCViewConstants.APPLICABLE_PATCHES));
                if (!column.isEmpty()) {
                    // Each criterion is copied before columnID is replaced, so the input array is
                    // left unchanged. When several columns match, the first row is used.
                    transformed.put(new JSONObject(criterion.toString()).put("columnID", column.get(0)[0]));
                }
            }
            Hashtable result = new Hashtable();
            result.put("criteriaJSON", new JSONObject().put("criteria", transformed).toString());
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    public HashMap<String, Object> getDownloadedPatchesTabDetails(long customerId) throws DCAPIException {
        try {
            // Totals across the entire PatchStoreLocation table without a customer filter. The
            // customerId parameter is not used in the query.
            Object[] row = rows("SELECT SUM(CASE WHEN STATUS_ID = " + DOWNLOADED + " THEN 1 ELSE 0 END), SUM(CASE WHEN STATUS_ID = " + DOWNLOAD_FAILED + " THEN 1 ELSE 0 END),"
                    + " SUM(CASE WHEN STATUS_ID = " + DOWNLOADED + " THEN FILE_SIZE ELSE 0 END) FROM PatchStoreLocation", List.of()).get(0);
            HashMap<String, Object> details = new HashMap<>();
            // SUM over an empty table is null, so each value falls back to 0.
            details.put("downloadedPatches", row[0] == null ? 0 : ((Number) row[0]).intValue());
            details.put("downloadFailedPatches", row[1] == null ? 0 : ((Number) row[1]).intValue());
            details.put("storeSize", row[2] == null ? 0L : ((Number) row[2]).longValue());
            return details;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    /** The patch platforms: 1 Windows, 2 Mac, 3 Linux. */
    public ArrayList getPlatformList() throws DCAPIException {
        ArrayList platforms = new ArrayList();
        for (int i = 0; i < PLATFORMS.length; i++) {
            HashMap<String, Object> platform = new HashMap<>();
            platform.put("platformID", i + 1);
            platform.put("platformName", PLATFORMS[i]);
            platforms.add(platform);
        }
        return platforms;
    }

    /** Remote offices (BranchOfficeDetails) of the customers the user may reach. */
    public ArrayList getAllRemoteOffices(DCUser dcUser) throws DCAPIException {
        try {
            // An empty customer list binds -1 into the single mark instead of producing an empty
            // IN list.
            List<Long> customers = CustomerInfoUtil.getInstance().getCustomerIDsForLogIn(dcUser.getLoginID());
            ArrayList offices = new ArrayList();
            for (Object[] row : rows("SELECT BRANCH_OFFICE_ID, BRANCH_OFFICE_NAME, CUSTOMER_ID FROM BranchOfficeDetails WHERE CUSTOMER_ID IN (" + marks(customers.size()) + ") ORDER BY BRANCH_OFFICE_NAME",
                    customers.isEmpty() ? List.of(-1L) : customers)) {
                HashMap<String, Object> office = new HashMap<>();
                office.put("branchOfficeID", row[0]);
                office.put("branchOfficeName", row[1]);
                office.put("customerID", row[2]);
                offices.add(office);
            }
            return offices;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    /** The latest feature update patch (patch database parameter featurePack) and the chosen computers missing it. */
    public WinFeatureUpdateDetails getWinFeatureUpdateDetails(Long customerId, Long loginId, boolean isAllManagedComputers, List<Long> targetList, String featurePack) throws DCAPIException {
        try {
            // featurePack names a patch database parameter whose value is the patch id. A null
            // name or a missing parameter ends as not found, and a non-numeric value fails as an
            // internal error.
            String patchId = featurePack == null ? null : PatchUtil.getPatchDBParameter(featurePack, null);
            if (patchId == null) {
                throw new DCAPIException(Response.Status.NOT_FOUND, DCAPIErrorCodes.RESOURCE_NOT_AVAILABLE, "dc.rest.api_resource_not_found");
            }
            WinFeatureUpdateDetails details = new WinFeatureUpdateDetails();
            details.setPatchID(Long.valueOf(patchId));
            details.setPatchName((String) getPatchDetails(details.getPatchID()).get("patchName"));
            // The targets are copied, so retainAll never changes the caller's list.
            List<Long> targets = new ArrayList<>(targetList == null ? List.of() : targetList);
            if (!isAllManagedComputers) {
                // Unless all managed computers were chosen, targets outside the login's visible
                // computers are dropped.
                targets.retainAll(computers(customerId, loginId));
            }
            List<Object> parameters = new ArrayList<>(List.of(details.getPatchID()));
            // The patch id is bound first to match PATCH_ID = ?, and the computer ids fill the IN
            // list after it.
            parameters.addAll(targets.isEmpty() ? List.of(-1L) : targets);
            List<Long> applicable = new ArrayList<>();
            for (Object[] row : rows("SELECT RESOURCE_ID FROM AffectedPatchStatus WHERE STATUS_ID = " + MISSING + " AND PATCH_ID = ? AND RESOURCE_ID IN (" + marks(targets.size()) + ")", parameters)) {
                applicable.add(((Number) row[0]).longValue());
            }
            details.setApplicableResources(applicable);
            return details;
        } catch (DCAPIException e) {
            throw e;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    /** For each patch, on how many of the login's computers it is missing and installed. */
    public ArrayList<HashMap<String, Object>> getPatchStatus(long customerId, Long loginId, ArrayList<Long> patchList) {
        ArrayList<HashMap<String, Object>> statuses = new ArrayList<>();
        try {
            List<Long> computers = computers(customerId, loginId);
            // Runs one query per patch against the same computer list, which is fetched once
            // before the loop.
            for (Long patchId : patchList) {
                List<Object> parameters = new ArrayList<>(List.of(patchId));
                parameters.addAll(computers.isEmpty() ? List.of(-1L) : computers);
                Object[] row = rows("SELECT SUM(CASE WHEN STATUS_ID = " + MISSING + " THEN 1 ELSE 0 END), SUM(CASE WHEN STATUS_ID = " + INSTALLED + " THEN 1 ELSE 0 END)"
                        + " FROM AffectedPatchStatus WHERE PATCH_ID = ? AND RESOURCE_ID IN (" + marks(computers.size()) + ")", parameters).get(0);
                HashMap<String, Object> status = new HashMap<>();
                status.put("patchID", patchId);
                // With no matching rows the sums are null, so both counts become 0.
                status.put("missingCount", row[0] == null ? 0 : ((Number) row[0]).intValue());
                status.put("installedCount", row[1] == null ? 0 : ((Number) row[1]).intValue());
                statuses.add(status);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the status of patches " + patchList, e);
            throw internalError(e);
        }
        return statuses;
    }

    /** Names of the given patches (type "patch") or computers (type "resource"). */
    public ArrayList<HashMap<String, Object>> getDetails(String type, ArrayList<Long> list) throws DCAPIException {
        String sql;
        if ("patch".equalsIgnoreCase(type)) {
            sql = "SELECT PATCHID, PATCHNAME FROM PatchDetails WHERE PATCHID IN (";
        } else if ("resource".equalsIgnoreCase(type)) {
            sql = "SELECT RESOURCE_ID, NAME FROM Resource WHERE RESOURCE_ID IN (";
        } else {
            // Thrown before the try, so an unknown type is reported as a bad request rather than
            // an internal error.
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "dc.rest.api_invalid_input");
        }
        try {
            ArrayList<HashMap<String, Object>> details = new ArrayList<>();
            for (Object[] row : rows(sql + marks(list.size()) + ")", list.isEmpty() ? List.of(-1L) : list)) {
                HashMap<String, Object> detail = new HashMap<>();
                detail.put("id", row[0]);
                detail.put("name", row[1]);
                details.add(detail);
            }
            return details;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    /** Whether all the patches given (key patchIDs) are of one platform, and which. */
    public HashMap<String, Object> checkIfSamePlatform(HashMap<String, ArrayList<Long>> requestData) throws DCAPIException {
        List<Long> patchIds = requestData.get("patchIDs");
        // Rejecting a null or empty list here means the platform query always has real ids to
        // bind.
        if (patchIds == null || patchIds.isEmpty()) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "dc.rest.api_invalid_input");
        }
        try {
            List<Object[]> platforms = rows("SELECT DISTINCT PLATFORM_ID FROM PMPatchType WHERE PATCHID IN (" + marks(patchIds.size()) + ")", patchIds);
            HashMap<String, Object> result = new HashMap<>();
            // Patches without a PMPatchType row add no platform. If none of the patches has a row,
            // the result is false with a null platform.
            result.put("isSamePlatform", platforms.size() == 1);
            result.put("platformID", platforms.size() == 1 ? platforms.get(0)[0] : null);
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    public ArrayList getAvailableLanguagesInNetwork() {
        return PatchUtil.getInstance().getLanguagesInNetwork();
    }

    public HashMap<String, Object> getReadKBURL(String errorCodeKB) throws DCAPIException {
        try {
            HashMap<String, Object> result = new HashMap<>();
            result.put("errorCode", errorCodeKB);
            // The error code is trimmed and parsed. A non-numeric code becomes a bad request, and
            // a null code falls through to the internal error.
            result.put("kbUrl", EPMPatchUtil.getInstance().getKBURL(Integer.valueOf(errorCodeKB.trim())));
            return result;
        } catch (NumberFormatException e) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "dc.rest.api_invalid_input");
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    /** Whether the patch report information shows, until hidden (patch database parameter hideReportInfo). */
    public HashMap<String, Object> getReportInfo(Long loginID) throws DCAPIException {
        HashMap<String, Object> result = new HashMap<>();
        result.put("showReportInfo", !Boolean.parseBoolean(PatchUtil.getPatchDBParameter("hideReportInfo", "false")));
        return result;
    }

    public HashMap<String, Object> hideReportInfo() throws DCAPIException {
        // Stored as a patch database parameter, so the hidden state read by getReportInfo holds
        // for everyone.
        PatchUtil.getInstance().setPatchDBParam("hideReportInfo", "true");
        HashMap<String, Object> result = new HashMap<>();
        result.put("status", "success");
        return result;
    }

    /** Deletes the given downloads (patchID with languageID) from the store: their files and PatchStoreLocation rows. */
    public HashMap<String, Object> deletePatchesFromStore(long customerId, DCUser dcUser, ArrayList<HashMap<String, String>> data) throws DCAPIException {
        int deleted = 0;
        try {
            for (HashMap<String, String> entry : data) {
                // A missing languageID defaults to "0". A missing or non-numeric patch id or
                // language id becomes a bad request through the NumberFormatException handler.
                List<Object> key = List.of(Long.valueOf(entry.get("patchID")), Integer.valueOf(entry.getOrDefault("languageID", "0")));
                for (Object[] row : rows("SELECT STORE_PATH FROM PatchStoreLocation WHERE PATCHID = ? AND LANGUAGEID = ?", key)) {
                    // The row is removed even when the file is absent or cannot be deleted, and
                    // only successful file deletions are logged.
                    if (row[0] != null && new File((String) row[0]).delete()) {
                        LOGGER.log(Level.INFO, "Deleted {0} from the patch store", row[0]);
                    }
                    try (Connection connection = RelationalAPI.getInstance().getConnection();
                         PreparedStatement statement = RelationalAPI.prepare(connection, "DELETE FROM PatchStoreLocation WHERE PATCHID = ? AND LANGUAGEID = ?", new ArrayList<Object>(key))) {
                        deleted += statement.executeUpdate();
                    }
                }
            }
            LOGGER.log(Level.INFO, "{0} deleted {1} patches from the store", new Object[]{dcUser.getName(), deleted});
        } catch (NumberFormatException e) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "dc.rest.api_invalid_input");
        } catch (Exception e) {
            throw internalError(e);
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("deletedCount", deleted);
        return result;
    }

    /**
     * The patches a manual deployment to the computers of resourceIDs takes: with autoPopulate the
     * patches missing on them (only the approved ones with isOnlyApproved), declined ones left out.
     */
    public HashMap patchConfig(HashMap configFieldsMap) throws DCAPIException {
        try {
            List<Long> resources = new ArrayList<>();
            // Ids are parsed through toString, so numbers and numeric strings are both accepted.
            // Without resourceIDs the result carries empty lists.
            for (Object id : (List<?>) configFieldsMap.getOrDefault("resourceIDs", List.of())) {
                resources.add(Long.valueOf(id.toString()));
            }
            HashSet<Long> patchIds = new HashSet<>();
            if (Boolean.TRUE.equals(configFieldsMap.get("autoPopulate")) && !resources.isEmpty()) {
                List<Object> parameters = new ArrayList<>(resources);
                parameters.add(configFieldsMap.get("customerID"));
                // Placeholders run in the order of the resource ids, then the customer for the
                // declined check. This matches the parameters built above.
                String sql = "SELECT DISTINCT aps.PATCH_ID FROM AffectedPatchStatus aps WHERE aps.STATUS_ID = " + MISSING + " AND aps.RESOURCE_ID IN (" + marks(resources.size()) + ")"
                        + " AND NOT EXISTS (SELECT 1 FROM CustomerPatchStatus cps WHERE cps.PATCH_ID = aps.PATCH_ID AND cps.CUSTOMER_ID = ? AND cps.STATUS_ID = " + DECLINED + ")";
                if (Boolean.TRUE.equals(configFieldsMap.get("isOnlyApproved"))) {
                    // The extra customer id is appended last, matching this clause's placeholder
                    // after the declined one.
                    sql += " AND EXISTS (SELECT 1 FROM CustomerPatchStatus cps WHERE cps.PATCH_ID = aps.PATCH_ID AND cps.CUSTOMER_ID = ? AND cps.STATUS_ID = 211)";
                    parameters.add(configFieldsMap.get("customerID"));
                }
                for (Object[] row : rows(sql, parameters)) {
                    patchIds.add(((Number) row[0]).longValue());
                }
            }
            HashMap result = new HashMap();
            // The ids come from a HashSet, so their order in the list is not defined.
            result.put("patchIDs", new ArrayList<>(patchIds));
            result.put("resourceIDs", resources);
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }
}
