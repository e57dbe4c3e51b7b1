/*
 * Gathers the patch module's shared helpers around its database tables. Named parameters are
 * PARAM_NAME/PARAM_VALUE rows in PatchDBDetails and PatchReportDetails; they are read through
 * getParam and written through SyMUtil.updateParameter, while crawler parameters pass straight to
 * DBCrawlerSyncUtil. A static LinkedHashMap holds the step remarks of the current
 * vulnerability-database sync in insertion order, guarded by its own monitor. Most readers catch
 * and log exceptions and return an empty or sentinel value (null, -1, false or an empty
 * collection), so callers must read those as "not found or failed". Small private helpers (eqc,
 * value, values, dataObject, upsertRow, deleteRows) do the single-table reads and writes that the
 * rest builds on.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.util.DBUtil;

/**
 * Common patch-management helpers: the parameter stores of the patch module (PatchDBDetails for
 * settings, PatchReportDetails for report and sync state, the crawler parameters of the synced
 * patch database), the progress remarks of a vulnerability-database sync, the scan status of each
 * computer, summary scopes, and file checksums.
 */
public class PatchUtil {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    private static PatchUtil patchUtil = null;
    /**
     * Shared by all threads. Each access in this class locks the map itself, and readers get a
     * copy, so iterating a result never meets a concurrent put.
     */
    private static LinkedHashMap vulDBRemarksHash = new LinkedHashMap();

    /**
     * Created on first call and then reused.
     */
    public static PatchUtil getInstance() {
        if (patchUtil == null) {
            patchUtil = new PatchUtil();
        }
        return patchUtil;
    }

    // ---- parameter stores ----

    public String getPatchDBParameter(String paramName) {
        return getParam("PatchDBDetails", paramName);
    }

    /**
     * Null from the store, whether the row is missing or the read failed, becomes defaultValue; a
     * stored value is returned as it is.
     */
    public static String getPatchDBParameter(String paramName, String defaultValue) {
        String value = getInstance().getPatchDBParameter(paramName);
        return value != null ? value : defaultValue;
    }

    public Boolean getPatchDBParameterValue(String paramName) {
        // Boolean.valueOf is true only for "true" in any letter case, so a missing parameter
        // (null) reads as false.
        return Boolean.valueOf(getPatchDBParameter(paramName));
    }

    public void setPatchDBParam(String paramName, String paramValue) {
        // The insert-or-update is left to SyMUtil.updateParameter, which gets the table and the
        // name.
        updateParam("PatchDBDetails", paramName, paramValue);
    }

    public void deletePatchDBDetailsParam(String paramName) {
        deleteParam("PatchDBDetails", paramName);
    }

    public String getPatchReportParameter(String paramName) {
        return getParam("PatchReportDetails", paramName);
    }

    public String getPatchReportParamValue(String paramName) {
        return getPatchReportParameter(paramName);
    }

    public void updatePatchReportParameter(String paramName, String paramValue) {
        updateParam("PatchReportDetails", paramName, paramValue);
    }

    public void addorUpdatePatchReportParamValue(String paramName, String paramValue) {
        updatePatchReportParameter(paramName, paramValue);
    }

    public void deletePatchReportParam(String paramName) {
        deleteParam("PatchReportDetails", paramName);
    }

    /**
     * Every report parameter, name to value.
     */
    public Properties getPatchReportDetails() {
        // Rows with a null value are skipped because Properties rejects null values. A read
        // failure returns whatever rows were copied before it.
        Properties reportDetails = new Properties();
        try {
            Iterator rows = DataAccess.get("PatchReportDetails", (Criteria) null).getRows("PatchReportDetails");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                if (row.get("PARAM_VALUE") != null) {
                    reportDetails.setProperty((String) row.get("PARAM_NAME"), (String) row.get("PARAM_VALUE"));
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting patch report details", e);
        }
        return reportDetails;
    }

    public static String getPatchCrawlerParameter(String paramName) {
        return DBCrawlerSyncUtil.getCrawlerParam(paramName);
    }

    public static String getPatchCrawlerParameter(String paramName, String defaultValue) {
        // As in getPatchDBParameter, only null is replaced by the default.
        String value = DBCrawlerSyncUtil.getCrawlerParam(paramName);
        return value != null ? value : defaultValue;
    }

    public static String getCrawlerParam(String paramName) {
        return DBCrawlerSyncUtil.getCrawlerParam(paramName);
    }

    public static String getCrawlerParameter(String paramName) {
        return DBCrawlerSyncUtil.getCrawlerParam(paramName);
    }

    public static void updateCrawlerParam(String paramName, String paramValue) {
        DBCrawlerSyncUtil.updateCrawlerParam(paramName, paramValue);
    }

    /**
     * The server's own value of a read-only summary setting the crawler also publishes; the
     * console shows the server's value once it differs from the crawler's.
     */
    public void modifyClientROStatus(String paramName, String status) {
        // Stored in PatchDBDetails under the same parameter name.
        setPatchDBParam(paramName, status);
    }

    // ---- vulnerability-database sync remarks ----

    public static void addOrUpdateVulDBRemarksHash(String step, String status) {
        // Putting an existing step again replaces its status but keeps its first position, because
        // LinkedHashMap keeps insertion order.
        synchronized (vulDBRemarksHash) {
            vulDBRemarksHash.put(step, status);
        }
    }

    public static LinkedHashMap getVulDBRemarksHash() {
        synchronized (vulDBRemarksHash) {
            // Returns a copy made under the lock, so later puts do not show up in what the caller
            // holds.
            return new LinkedHashMap(vulDBRemarksHash);
        }
    }

    public void initiateVulDBRemarks() {
        synchronized (vulDBRemarksHash) {
            // Clearing first drops the previous run's steps, so a new sync always starts with the
            // single entry "Sync Status" = "In progress".
            vulDBRemarksHash.clear();
            vulDBRemarksHash.put("Sync Status", "In progress");
        }
    }

    // ---- DB sync helpers ----

    /**
     * Shows the console message that the vulnerability database is not up to date (with its sync
     * now link) while the last sync failed, hides it otherwise.
     */
    public void checkToShowSyncNowMsg() {
        try {
            // Only the exact stored key "dc.common.FAILURE" counts as a failure; a missing or
            // other value hides the message.
            boolean isFailed = "dc.common.FAILURE".equals(getPatchReportParameter("LAST_UPDATE_STATUS"));
            if (isFailed) {
                com.adventnet.sym.webclient.message.MessageProvider.getInstance().unhideMessage("VUL_DB_NOT_UPTODATE");
            } else {
                com.adventnet.sym.webclient.message.MessageProvider.getInstance().hideMessage("VUL_DB_NOT_UPTODATE");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking the sync now message", e);
        }
    }

    public void hideMessageForAction(String messageName) {
        try {
            com.adventnet.sym.webclient.message.MessageProvider.getInstance().hideMessage(messageName);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while hiding message " + messageName, e);
        }
    }

    public void suspendPatchScanQueue() {
        try {
            // The same "patch-data" queue that resumePatchScanQueue restarts. A failure is only
            // logged, and the caller is not told whether the queue stopped.
            DCQueue queue = DCQueueHandler.getQueue("patch-data");
            queue.suspendQExecution();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while suspending the patch scan queue", e);
        }
    }

    public void resumePatchScanQueue() {
        try {
            DCQueue queue = DCQueueHandler.getQueue("patch-data");
            queue.resumeQExecution();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while resuming the patch scan queue", e);
        }
    }

    public Properties getProxyConfiguration() {
        Properties proxyProps = null;
        try {
            proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting proxy configuration", e);
        }
        // Never returns null: a failure or a missing configuration gives an empty Properties.
        return proxyProps != null ? proxyProps : new Properties();
    }

    public boolean isDSDirectDownloadEnabled() {
        // parseBoolean reads a missing parameter as false; updateDSDirectDownloadStatus writes
        // "true" or "false".
        return Boolean.parseBoolean(getPatchDBParameter("DS_DIRECT_DOWNLOAD_ENABLED"));
    }

    public void updateDSDirectDownloadStatus(boolean enable) {
        setPatchDBParam("DS_DIRECT_DOWNLOAD_ENABLED", String.valueOf(enable));
    }

    public void deleteSeverityCount() {
        deleteCountParams("SEVERITY_COUNT_");
    }

    public void deleteTypeCount() {
        deleteCountParams("TYPE_COUNT_");
    }

    public void deletePlatformCount() {
        deleteCountParams("PLATFORM_COUNT_");
    }

    private void deleteCountParams(String prefix) {
        try {
            // The LIKE pattern is the prefix followed by *, e.g. "SEVERITY_COUNT_*", aimed at
            // every report parameter whose name starts with the prefix. Failures are logged only.
            DataAccess.delete("PatchReportDetails", new Criteria(Column.getColumn("PatchReportDetails", "PARAM_NAME"), prefix + "*", QueryConstants.LIKE));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while deleting " + prefix + " counts", e);
        }
    }

    /**
     * The error code carried by a download error message, written as "... (Error code: 1234)";
     * -1 when the message carries none.
     */
    public static int getErrorCodefromerrorMsg(String errorMsg) {
        if (errorMsg != null) {
            // Case-insensitive, with optional spaces and colon: "Failed (Error code: 1234)" and
            // "ERRORCODE 1234" both give 1234. Only the first match counts, and digits too long
            // for an int make parseInt throw.
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(?i)error\\s*code\\s*:?\\s*(\\d+)").matcher(errorMsg);
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(1));
            }
        }
        return -1;
    }

    public long getTimeInSeconds() {
        // Whole seconds, the same unit as the product versions and the PatchResources stamp.
        return System.currentTimeMillis() / 1000L;
    }

    public long getTimeInMillieseconds() {
        return System.currentTimeMillis();
    }

    /**
     * Regenerates the per-customer metadata after a sync changed the patch database.
     */
    public void generateCustomerMetaPostDBSync() {
        try {
            DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();
            // The stamp is set before the metadata is regenerated, so the generated metadata
            // carries the new time.
            dcmetautil.addOrUpdateMetaDataParam("PatchResources", String.valueOf(getTimeInSeconds()));
            dcmetautil.generateMetaData();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while generating metadata after DB sync", e);
        }
    }

    public void updateDiffScanSettingsXML() {
        PatchSummaryUtil.generateDiffScanSettingsXML();
    }

    /**
     * Hands props to PatchResourceSummaryGenTask on asynchThreadPool and returns at once; a
     * scheduling failure is only logged.
     */
    public void executeAsAsynTask(Properties props) {
        try {
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "PatchAsynTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            taskInfoMap.put("poolName", "asynchThreadPool");
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.util.PatchResourceSummaryGenTask", taskInfoMap, props);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while queuing patch task", e);
        }
    }

    /**
     * The largest value of table.column among the rows the query returns under the criteria.
     */
    public Object getMaxOfValue(SelectQuery query, String tableName, String columnName, Criteria criteria) {
        // Changes the caller's query: it selects all columns of the table, and criteria replace
        // any already set when given. The maximum is found in memory. Null values are skipped and
        // the values must be mutually Comparable (Longs 5 and 9 give 9). No rows or a failure give
        // null.
        Comparable max = null;
        try {
            query.addSelectColumn(Column.getColumn(tableName, "*"));
            if (criteria != null) {
                query.setCriteria(criteria);
            }
            Iterator rows = DataAccess.get(query).getRows(tableName);
            while (rows.hasNext()) {
                Comparable value = (Comparable) ((Row) rows.next()).get(columnName);
                if (value != null && (max == null || value.compareTo(max) > 0)) {
                    max = value;
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting max of " + tableName + "." + columnName, e);
        }
        return max;
    }

    // ---- checksums ----

    public String getDefaultCheckSumType() {
        // getCheckSumByType treats anything other than MD5 or SHA1 as SHA-256, so this value
        // selects SHA-256.
        return "SHA256";
    }

    public String getCheckSumByType(String filePath, String checkSumType) {
        // Anything other than MD5 or SHA1/SHA-1, including null or "SHA256", falls back to
        // SHA-256.
        String algorithm = "MD5".equalsIgnoreCase(checkSumType) ? "MD5" : ("SHA1".equalsIgnoreCase(checkSumType) || "SHA-1".equalsIgnoreCase(checkSumType)) ? "SHA-1" : "SHA-256";
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // Reads in 8 KB blocks, so a large patch file is never held in memory whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            // Two lowercase hex digits per byte, so SHA-256 gives 64 characters and MD5 gives 32;
            // a byte of 0x0A becomes "0a".
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while computing " + algorithm + " of " + filePath, e);
        }
        // Null when the file is missing or cannot be read.
        return null;
    }

    /**
     * A store folder inside the server's own folders (other than its webapps store) or a system
     * folder must not be used for patches.
     */
    public boolean isRestrictedStorePath(String storePath) {
        try {
            // Canonical paths resolve ".." and links before comparing, so
            // "serverHome/webapps/../conf" counts as inside the server home.
            String path = new File(storePath).getCanonicalPath();
            String serverHome = new File(ApiFactoryProvider.getUtilAccessAPI().getServerHome()).getCanonicalPath();
            // Anything inside the server home is refused unless it is the webapps folder or lies
            // beneath it. Adding the separator keeps a sibling such as serverHome2 from matching
            // the prefix.
            if ((path.equals(serverHome) || path.startsWith(serverHome + File.separator)) && !path.equals(serverHome + File.separator + "webapps") && !path.startsWith(serverHome + File.separator + "webapps" + File.separator)) {
                return true;
            }
            // Unix and Windows forms are both checked without regard to letter case, so
            // "c:\windows\temp" is refused.
            for (String systemDir : new String[]{"/etc", "/bin", "/sbin", "/usr", "/proc", "/sys", "C:\\Windows", "C:\\Program Files"}) {
                if (path.equalsIgnoreCase(systemDir) || path.toLowerCase().startsWith(systemDir.toLowerCase() + File.separator)) {
                    return true;
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking store path " + storePath, e);
            // A path that cannot be resolved is treated as restricted.
            return true;
        }
        return false;
    }

    // ---- scan status ----

    public void updateClientScanStatus(Long resourceId, int scanStatus, int scanStatusId, String remarks) {
        // Defaults to no diff scan and no agent time, so LAST_SCAN_TIME_AGENT stays as it is.
        updateClientScanStatus(resourceId, scanStatus, scanStatusId, remarks, null, 0, null);
    }

    public void updateClientScanStatus(Long resourceId, int scanStatus, int scanStatusId, String remarks, String remarksArgs) {
        updateClientScanStatus(resourceId, scanStatus, scanStatusId, remarks, remarksArgs, 0, null);
    }

    /**
     * Records a computer's scan state; a completed scan (2) also records its time, the agent's
     * scan time when given, which the next diff scan is checked against (LAST_SCAN_TIME_AGENT).
     */
    public void updateClientScanStatus(Long resourceId, int scanStatus, int scanStatusId, String remarks, String remarksArgs, int isDiffScan, Long agentScanTime) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("PatchClientScanStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            DataObject statusDO = DataAccess.get("PatchClientScanStatus", criteria);
            // Reuses the computer's row, so there is at most one status row per computer from this
            // path.
            Row row = statusDO.isEmpty() ? new Row("PatchClientScanStatus") : statusDO.getFirstRow("PatchClientScanStatus");
            long now = System.currentTimeMillis();
            row.set("RESOURCE_ID", resourceId);
            row.set("SCAN_STATUS", scanStatus);
            row.set("SCAN_STATUS_ID", scanStatusId);
            row.set("REMARKS", remarks);
            row.set("REMARKS_ARGS", remarksArgs);
            // isDiffScan is an int flag, and only 1 stores true.
            row.set("IS_DIFF_SCAN", isDiffScan == 1);
            row.set("DB_UPDATED_TIME", now);
            // Only a completed scan (2) moves LAST_SUCCESSFUL_SCAN. The agent's time wins over the
            // server's, so getSucessFulScanDiffDO compares against the agent's clock whenever one
            // was sent.
            if (scanStatus == 2) {
                row.set("LAST_SUCCESSFUL_SCAN", agentScanTime != null ? agentScanTime : now);
            }
            // Set whenever the agent sent a time, whatever the status; kept as it was otherwise.
            if (agentScanTime != null) {
                row.set("LAST_SCAN_TIME_AGENT", agentScanTime);
            }
            DBUtil.addOrUpdateRow(statusDO, row);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating scan status of " + resourceId, e);
        }
    }

    public void updatePatchScanComplete(Long resourceId) {
        // Status 2 together with status id 228 and the completed-successfully remark key, which
        // also stamps the last successful scan with the server time.
        updateClientScanStatus(resourceId, 2, 228, "dc.patch.util.Scanning_completedsuccessfully");
    }

    public static void updatePatchScanFailedErrorCode(Long resourceId, int errorCode) {
        try {
            // Deleting first leaves one PatchClientScanError row for the computer after this call.
            deletePatchScanError(resourceId);
            DataObject errorDO = new com.adventnet.persistence.WritableDataObject();
            Row row = new Row("PatchClientScanError");
            row.set("RESOURCE_ID", resourceId);
            row.set("ERROR_CODE", errorCode);
            errorDO.addRow(row);
            DataAccess.add(errorDO);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while recording scan error of " + resourceId, e);
        }
    }

    public static void deletePatchScanError(Long resourceId) {
        try {
            DataAccess.delete("PatchClientScanError", new Criteria(Column.getColumn("PatchClientScanError", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while deleting scan error of " + resourceId, e);
        }
    }

    public Long getLastSuccessfulScanTime(Long resourceId) {
        try {
            DataObject statusDO = DataAccess.get("PatchClientScanStatus", new Criteria(Column.getColumn("PatchClientScanStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (!statusDO.isEmpty()) {
                return (Long) statusDO.getFirstValue("PatchClientScanStatus", "LAST_SUCCESSFUL_SCAN");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting last scan time of " + resourceId, e);
        }
        // -1 when the computer has no status row or the read fails.
        return -1L;
    }

    // ---- resources ----

    public int getPlatFormIdForResource(Long resourceId) {
        try {
            DataObject computerDO = DataAccess.get("Computer", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (!computerDO.isEmpty()) {
                // -1 for an unknown computer or a read failure; isLinuxComputers and
                // isResourcesFromSamePlatform depend on this.
                return (Integer) computerDO.getFirstValue("Computer", "OS_PLATFORM");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting platform of " + resourceId, e);
        }
        return -1;
    }

    public boolean isLinuxComputers(Long[] resourceIds) {
        for (Long resourceId : resourceIds) {
            // Returns false as soon as one computer is not platform 3.
            if (getPlatFormIdForResource(resourceId) != 3) {
                return false;
            }
        }
        // An empty array gives false even though no computer failed the check.
        return resourceIds.length > 0;
    }

    public Boolean isResourcesFromSamePlatform(Long[] resourceIds) {
        Set<Integer> platforms = new HashSet<Integer>();
        for (Long resourceId : resourceIds) {
            platforms.add(getPlatFormIdForResource(resourceId));
        }
        // Unknown computers count as platform -1, so mixing them with known ones gives false; an
        // empty array gives true, as zero platforms are at most one.
        return platforms.size() <= 1;
    }

    public List getCustomerIDListForResources(Long[] resourceIds) {
        List customerIds = new ArrayList();
        try {
            Iterator rows = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceIds, QueryConstants.IN)).getRows("Resource");
            while (rows.hasNext()) {
                Object customerId = ((Row) rows.next()).get("CUSTOMER_ID");
                // Distinct customer ids in the order the rows come back.
                if (!customerIds.contains(customerId)) {
                    customerIds.add(customerId);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting customers of " + Arrays.toString(resourceIds), e);
        }
        return customerIds;
    }

    // ---- summary scopes ----

    public Long getSummaryScopeIdForCustomer(Long customerId) {
        List scopeIds = getScopeIds("CustomerScopeRel", "CUSTOMER_ID", new Long[]{customerId});
        // The first scope row wins when a customer has several; null when there is none or on
        // failure.
        return scopeIds.isEmpty() ? null : (Long) scopeIds.get(0);
    }

    public List getSummaryScopeIdForCustomer(Long[] customerIds) {
        return getScopeIds("CustomerScopeRel", "CUSTOMER_ID", customerIds);
    }

    public List getSummaryScopeIdForTechnicians(Long[] techIds) {
        return getScopeIds("TechnicianScopeRel", "TECH_ID", techIds);
    }

    public List<Long> getSummaryScopeIdForRemoteOffice(ArrayList branchOfficeIds) {
        // The list must hold Longs, or toArray throws ArrayStoreException.
        return getScopeIds("ROScopeRel", "BRANCH_OFFICE_ID", (Long[]) branchOfficeIds.toArray(new Long[0]));
    }

    public List getSummaryScopeIdForRemoteOffice(Long branchOfficeId) {
        return getScopeIds("ROScopeRel", "BRANCH_OFFICE_ID", new Long[]{branchOfficeId});
    }

    public List<Long> getBOScopesForCustomerIds(Long[] customerIds) {
        List<Long> scopeIds = new ArrayList<Long>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ROScopeRel"));
            // The inner join to BranchOfficeDetails supplies the customer filter, and branch
            // offices without details are dropped. Duplicate scope ids are not removed.
            query.addJoin(new Join("ROScopeRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("ROScopeRel", "BRANCH_OFFICE_ID"));
            query.addSelectColumn(Column.getColumn("ROScopeRel", "SUMMARY_SCOPE_ID"));
            query.setCriteria(new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerIds, QueryConstants.IN));
            Iterator rows = DataAccess.get(query).getRows("ROScopeRel");
            while (rows.hasNext()) {
                scopeIds.add((Long) ((Row) rows.next()).get("SUMMARY_SCOPE_ID"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting branch office scopes of customers", e);
        }
        return scopeIds;
    }

    /**
     * The branch-office scopes the technicians manage: those of the customers their scopes cover.
     */
    public List getBOScopesForTechId(Long[] techIds) {
        List customerIds = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("TechnicianScopeRel"));
            query.addJoin(new Join("TechnicianScopeRel", "CustomerScopeRel", new String[]{"SUMMARY_SCOPE_ID"}, new String[]{"SUMMARY_SCOPE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("CustomerScopeRel", "SUMMARY_SCOPE_ID"));
            query.addSelectColumn(Column.getColumn("CustomerScopeRel", "CUSTOMER_ID"));
            query.setCriteria(new Criteria(Column.getColumn("TechnicianScopeRel", "TECH_ID"), techIds, QueryConstants.IN));
            Iterator rows = DataAccess.get(query).getRows("CustomerScopeRel");
            while (rows.hasNext()) {
                customerIds.add(((Row) rows.next()).get("CUSTOMER_ID"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting branch office scopes of technicians", e);
        }
        // No customers gives an empty list without a second query.
        return customerIds.isEmpty() ? new ArrayList() : getBOScopesForCustomerIds((Long[]) customerIds.toArray(new Long[0]));
    }

    public Long getFirstTechIdForScopeId(Long scopeId) {
        try {
            DataObject techDO = DataAccess.get("TechnicianScopeRel", new Criteria(Column.getColumn("TechnicianScopeRel", "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.EQUAL));
            if (!techDO.isEmpty()) {
                // The first technician row of the scope; null when the scope has none.
                return (Long) techDO.getFirstValue("TechnicianScopeRel", "TECH_ID");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting technician of scope " + scopeId, e);
        }
        return null;
    }

    /**
     * A technician's patch summary is generated once the technician has a summary scope without
     * a report yet.
     */
    public boolean isPatchSummaryGenerationRequired(Long techId) {
        try {
            List scopeIds = getSummaryScopeIdForTechnicians(new Long[]{techId});
            // A technician without scopes never needs a summary.
            if (scopeIds.isEmpty()) {
                return false;
            }
            DataObject reportDO = DataAccess.get("ScopePatchReports", new Criteria(Column.getColumn("ScopePatchReports", "SUMMARY_SCOPE_ID"), scopeIds.toArray(), QueryConstants.IN));
            // True only when none of the technician's scopes has a ScopePatchReports row, so one
            // report among several scopes already makes this false.
            return reportDO.isEmpty();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking summary of technician " + techId, e);
        }
        return false;
    }

    public boolean isTechSummaryRequired(Long loginId, Long customerId) {
        // customerId is not used; loginId is taken as the technician id.
        return isPatchSummaryGenerationRequired(loginId);
    }

    public void addToSummaryRequiredScopes(Long scopeId) {
        if (scopeId == null) {
            return;
        }
        try {
            Criteria criteria = new Criteria(Column.getColumn("SummaryReqScopes", "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.EQUAL);
            DataObject scopeDO = DataAccess.get("SummaryReqScopes", criteria);
            // Checking first keeps each scope listed once.
            if (scopeDO.isEmpty()) {
                Row row = new Row("SummaryReqScopes");
                row.set("SUMMARY_SCOPE_ID", scopeId);
                scopeDO.addRow(row);
                DataAccess.add(scopeDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding summary scope " + scopeId, e);
        }
    }

    public void addToSummaryRequiredScopes(List scopeIds) {
        // Each element must be a Long, and each is checked and added with its own read and write.
        for (Object scopeId : scopeIds) {
            addToSummaryRequiredScopes((Long) scopeId);
        }
    }

    public void clearSummaryRequiredScopes() {
        try {
            // Null criteria delete every row of the table.
            DataAccess.delete("SummaryReqScopes", (Criteria) null);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while clearing summary scopes", e);
        }
    }

    /**
     * Takes the scope summary lock unless another run holds it.
     */
    public synchronized boolean acquirePatchScopeSummaryLock() {
        // The check and the set happen in one synchronized method, so two threads on the same
        // instance cannot both acquire. The flag lives in PatchReportDetails, so it stays set
        // across restarts until releasePatchScopeSummaryLock writes false.
        if (Boolean.parseBoolean(getPatchReportParameter("IS_PATCH_SUMMARY_GENERATION_IN_PROGRESS"))) {
            return false;
        }
        updatePatchReportParameter("IS_PATCH_SUMMARY_GENERATION_IN_PROGRESS", "true");
        // The lock time lets callers see, through getLastPatchSummarySchedulerLockedTime, how long
        // the lock has been held.
        updatePatchReportParameter("LAST_PATCH_SCHEDULER_LOCKED_TIME", String.valueOf(System.currentTimeMillis()));
        return true;
    }

    public synchronized void releasePatchScopeSummaryLock() {
        updatePatchReportParameter("IS_PATCH_SUMMARY_GENERATION_IN_PROGRESS", "false");
    }

    public Long getLastPatchSummarySchedulerLockedTime() {
        String lockedTime = getPatchReportParameter("LAST_PATCH_SCHEDULER_LOCKED_TIME");
        // Null when the lock was never taken; a non-numeric stored value makes Long.valueOf throw.
        return lockedTime != null ? Long.valueOf(lockedTime) : null;
    }

    // ---- settings ----

    public boolean isgeneralPatchSettingsEnabled(Long customerId, String settingName) {
        // Per-customer settings are stored as settingName_customerId, so setting X for customer 12
        // is "X_12"; a missing one reads as false.
        return Boolean.parseBoolean(getPatchDBParameter(settingName + "_" + customerId));
    }

    public void addOrUpdategenralPatchSettings(Long customerId, String settingName, boolean isEnabled) {
        setPatchDBParam(settingName + "_" + customerId, String.valueOf(isEnabled));
    }

    public boolean hasEntryInDeclineTable(String tableName, Long customerId) {
        try {
            // The table must have a CUSTOMER_ID column; any row for the customer gives true.
            return !DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)).isEmpty();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking " + tableName + " of customer " + customerId, e);
        }
        return false;
    }

    /**
     * The patch types the console supports (PMPatchType STATUS values).
     */
    public Integer[] SupportedPatchTypes() {
        return new Integer[]{1, 2, 3};
    }

    public String getI18NedKey(String key) {
        try {
            // Falls back to the key itself when the lookup throws, so callers always get some
            // text.
            return I18N.getMsg(key, new Object[0]);
        } catch (Exception e) {
            return key;
        }
    }

    // ---- patch data ----

    public String getPatchDescription(Long patchId) {
        // Null when the patch is unknown.
        return (String) value("PatchDetails", eqc("PatchDetails", "PATCHID", patchId), "DESCRIPTION");
    }

    public Long getPatchSize(Long patchId) {
        Object size = value("PatchDetails", eqc("PatchDetails", "PATCHID", patchId), "PATCH_SIZE");
        // A missing patch or size gives 0.
        return size != null ? ((Number) size).longValue() : 0L;
    }

    /**
     * Feature updates of Windows 10 and later come as an ISO (WindowsIsoDownloadHelper): their
     * patch name says "Feature update".
     */
    public boolean isWindows10FeaturePackUpdate(Long patchId) {
        String name = (String) value("PatchDetails", eqc("PatchDetails", "PATCHID", patchId), "PATCHNAME");
        // The name test ignores letter case, and the patch must also be platform 1; a patch
        // without a type row gives -1 and fails.
        return name != null && name.toLowerCase().contains("feature update") && getPlatformOfPatch(patchId) == 1;
    }

    private int getPlatformOfPatch(Long patchId) {
        Object platform = value("PMPatchType", eqc("PMPatchType", "PATCHID", patchId), "PLATFORM_ID");
        return platform != null ? ((Number) platform).intValue() : -1;
    }

    public static Boolean isPatchProductsZipFileReq() {
        // Only "true" in any letter case counts; a missing parameter gives false.
        return "true".equalsIgnoreCase(DBCrawlerSyncUtil.getCrawlerParam("PATCH_PRODUCTS_ZIP_REQ"));
    }

    public DataObject getOfficeSoftwareChecks() {
        // Null criteria read the whole table; a failure gives an empty DataObject.
        return dataObject("OfficeSoftwareChecks", null);
    }

    /**
     * Drops the selected patches from every patch store request.
     */
    public void deletePatchDownloadRequestdata(List<Long> patchIds) {
        // A null or empty list skips the delete, which also keeps an empty IN list out of the
        // query.
        if (patchIds != null && !patchIds.isEmpty()) {
            deleteRows("PatchDownloadRequest", new Criteria(Column.getColumn("PatchDownloadRequest", "PATCHID"), patchIds.toArray(), QueryConstants.IN));
        }
    }

    /**
     * Superseded patches are no longer requested for download after a sync.
     */
    public void removeSupersededPatches() {
        // Patch rows flagged ISSUPERCEDED = 1 give the ids; when there are none, nothing is
        // deleted.
        List superseded = values("Patch", eqc("Patch", "ISSUPERCEDED", 1), "PATCHID");
        if (!superseded.isEmpty()) {
            deleteRows("PatchDownloadRequest", new Criteria(Column.getColumn("PatchDownloadRequest", "PATCHID"), superseded.toArray(), QueryConstants.IN));
        }
    }

    /**
     * A language-neutral patch needs one copy in the store: the other languages' rows go.
     */
    public void removeDuplicatesFromPatchStore(Long patchId, ArrayList languageIds, Boolean isCommonPatchDownload) {
        // The first language id is kept and the rest are deleted, so the caller's list order
        // decides which copy survives: [1, 5, 9] keeps language 1 and deletes the rows of 5 and 9.
        // Fewer than two languages, or a flag that is not true, changes nothing.
        if (Boolean.TRUE.equals(isCommonPatchDownload) && languageIds != null && languageIds.size() > 1) {
            List others = new ArrayList(languageIds.subList(1, languageIds.size()));
            deleteRows("PatchStoreLocation", eqc("PatchStoreLocation", "PATCHID", patchId).and(new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), others.toArray(), QueryConstants.IN)));
        }
    }

    /**
     * Each value is cast to Long, so the column must hold Longs; the values read before a failure
     * are kept.
     */
    public static Long[] getLongArrayFromDO(DataObject dataObject, String tableName, String columnName) {
        List<Long> values = new ArrayList<Long>();
        try {
            Iterator rows = dataObject.getRows(tableName);
            while (rows.hasNext()) {
                values.add((Long) ((Row) rows.next()).get(columnName));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + tableName + "." + columnName, e);
        }
        return values.toArray(new Long[0]);
    }

    /**
     * Patches that need the given dependency packages.
     */
    public Long[] getPatchListForPackage(List packageIds) {
        if (packageIds == null || packageIds.isEmpty()) {
            return new Long[0];
        }
        List patches = values("PatchDependencies", new Criteria(Column.getColumn("PatchDependencies", "DEPENDENCYPATCHID"), packageIds.toArray(), QueryConstants.IN), "PATCHID");
        // The LinkedHashSet drops patches that several packages list, keeping first-seen order.
        return new ArrayList<Object>(new java.util.LinkedHashSet<Object>(patches)).toArray(new Long[0]);
    }

    /**
     * The Linux dependency packages of the patches; unless only listed (download false), those
     * not in the store are queued for download.
     */
    public ArrayList downloadDependenciesForLinux(ArrayList patchIds, boolean download) {
        ArrayList packages = new ArrayList();
        if (patchIds == null || patchIds.isEmpty()) {
            return packages;
        }
        // Distinct dependency packages in first-seen order, taken from all the given patches.
        for (Object packageId : values("PatchDependencies", new Criteria(Column.getColumn("PatchDependencies", "PATCHID"), patchIds.toArray(), QueryConstants.IN), "DEPENDENCYPATCHID")) {
            if (!packages.contains(packageId)) {
                packages.add(packageId);
            }
        }
        // With download false, or no packages, they are only returned. Otherwise
        // DependencyDownloadTask gets the list with forceDownload false, and a scheduling failure
        // is only logged.
        if (download && !packages.isEmpty()) {
            Properties props = new Properties();
            props.put("packagesList", packages);
            props.put("forceDownload", false);
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "DependencyDownloadTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            try {
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.DependencyDownloadTask", taskInfoMap, props);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while queuing dependency download", e);
            }
        }
        return packages;
    }

    public ArrayList downloadDependenciesForLinux(ArrayList patchIds) {
        // Same as passing download true.
        return downloadDependenciesForLinux(patchIds, true);
    }

    /**
     * Packages reported by the agents are kept in PackageInfo with the given download status.
     */
    public void updateDepPackageDetails(DataObject packageInfoFromAgentDO, int statusId) {
        try {
            Iterator rows = packageInfoFromAgentDO.getRows("PackageInfoFromAgent");
            while (rows.hasNext()) {
                Row agentRow = (Row) rows.next();
                Object packageId = agentRow.get("PACKAGE_ID");
                // Two upserts keyed on PACKAGE_ID: the details copied from the agent row, then the
                // download status. upsertRow logs its own failures, so one failed package does not
                // stop the rest.
                upsertRow("PackageInfo", eqc("PackageInfo", "PACKAGE_ID", packageId), new Object[][]{{"PACKAGE_ID", packageId}, {"PACKAGE_NAME", agentRow.get("PACKAGE_NAME")}, {"PRODUCT_ID", agentRow.get("PRODUCT_ID")}, {"CHECKSUM", agentRow.get("CHECKSUM")}, {"CHECKSUM_TYPE", agentRow.get("CHECKSUM_TYPE")}, {"FLAVOR_ID", agentRow.get("FLAVOR_ID")}});
                upsertRow("PackageDownloadStatus", eqc("PackageDownloadStatus", "PACKAGE_ID", packageId), new Object[][]{{"PACKAGE_ID", packageId}, {"STATUS_ID", statusId}});
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating dependency packages", e);
        }
    }

    /**
     * Customers whose computers miss the patch (AffectedPatchStatus).
     */
    public HashSet<Long> getCustForPatch(Long patchId) {
        HashSet<Long> customers = new HashSet<Long>();
        // One Resource lookup per affected computer row; the set keeps each customer once.
        for (Object resourceId : values("AffectedPatchStatus", eqc("AffectedPatchStatus", "PATCH_ID", patchId), "RESOURCE_ID")) {
            Object customerId = value("Resource", eqc("Resource", "RESOURCE_ID", resourceId), "CUSTOMER_ID");
            if (customerId != null) {
                customers.add((Long) customerId);
            }
        }
        return customers;
    }

    /**
     * Customers whose computers miss a patch needing the package.
     */
    public HashSet<Long> getCustForPackage(Long packageId) {
        HashSet<Long> customers = new HashSet<Long>();
        // The union over every patch that depends on the package.
        for (Long patchId : getPatchListForPackage(Arrays.asList(packageId))) {
            customers.addAll(getCustForPatch(patchId));
        }
        return customers;
    }

    // ---- languages ----

    /**
     * Languages of the managed computers (ComputerLanguage).
     */
    public ArrayList getLanguagesInNetwork() {
        // Distinct language ids in first-seen order.
        return new ArrayList(new java.util.LinkedHashSet(values("ComputerLanguage", null, "LANGUAGEID")));
    }

    public ArrayList getLinkAvailableLangsForPatch(ArrayList patchIds) {
        if (patchIds == null || patchIds.isEmpty()) {
            return new ArrayList();
        }
        // Languages with a download link for at least one of the patches, distinct; a null or
        // empty list gives an empty list.
        return new ArrayList(new java.util.LinkedHashSet(values("PMPatchLocation", new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"), patchIds.toArray(), QueryConstants.IN), "LANGUAGEID")));
    }

    public ArrayList getMissingComputerLangsForPatch(ArrayList patchIds) {
        ArrayList missing = getLanguagesInNetwork();
        // Network languages minus those with a link: network [1, 2, 3] with links [2] gives [1,
        // 3]. removeAll takes out every occurrence.
        missing.removeAll(getLinkAvailableLangsForPatch(patchIds));
        return missing;
    }

    // ---- collections and tasks ----

    public Object[] getPatchIdsForColln(Long collectionId) {
        // Patch ids of the collection as an Object array, in row order; empty when there are none.
        return values("CollectionToPatch", eqc("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID").toArray();
    }

    public ArrayList getTestGroupPatches(Long collectionId) {
        return new ArrayList(values("CollectionToPatch", eqc("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID"));
    }

    /**
     * True when every patch of the collection is in the store (STATUS_ID 221).
     */
    public boolean getPatchDownloadStatusForColln(Long collectionId) {
        List patches = values("CollectionToPatch", eqc("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID");
        // An empty collection counts as not downloaded.
        if (patches.isEmpty()) {
            return false;
        }
        List downloaded = values("PatchStoreLocation", new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patches.toArray(), QueryConstants.IN).and(eqc("PatchStoreLocation", "STATUS_ID", 221)), "PATCHID");
        // A patch counts as stored once any of its store rows, such as one language, has 221.
        return downloaded.containsAll(patches);
    }

    /**
     * Comma-separated superseded patches of the collection ("" when none).
     */
    public String isSupercededPatchesExist(Long collectionId) {
        Object[] patches = getPatchIdsForColln(collectionId);
        if (patches.length == 0) {
            // Returns "" at once for an empty collection, so the query never gets an empty IN
            // list.
            return "";
        }
        List superseded = values("Patch", new Criteria(Column.getColumn("Patch", "PATCHID"), patches, QueryConstants.IN).and(eqc("Patch", "ISSUPERCEDED", 1)), "PATCHID");
        StringBuilder list = new StringBuilder();
        for (Object patchId : superseded) {
            // A comma goes before every id but the first, giving e.g. "12,15".
            list.append(list.length() > 0 ? "," : "").append(patchId);
        }
        return list.toString();
    }

    public void generateCollToPatchXML(ArrayList collectionIds) {
        try {
            HashMap<String, ArrayList<Long>> collectionMap = new HashMap<String, ArrayList<Long>>();
            // The ids are passed under the "patch" key of the map given to
            // regeneratePatchConfigXML; failures are logged only.
            collectionMap.put("patch", new ArrayList<Long>(collectionIds));
            com.adventnet.sym.server.patch.data.PatchConfigHandler.getInstance().regeneratePatchConfigXML(collectionMap);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while writing collection XMLs " + collectionIds, e);
        }
    }

    public Integer[] getPatchTypeList(Long taskId) {
        // UPDATE_ID values must be Integers, or toArray throws ArrayStoreException.
        return (Integer[]) values("APDTaskToUpdates", eqc("APDTaskToUpdates", "TASK_ID", taskId), "UPDATE_ID").toArray(new Integer[0]);
    }

    public Integer[] getSeverityList(Long taskId, int updateId) {
        // Only severity rows with STATUS true count, so an update type with none selected gives an
        // empty array, which getMissingPatchesForTG reads as no severity filter.
        Criteria criteria = eqc("APDTaskToSeverity", "TASK_ID", taskId).and(eqc("APDTaskToSeverity", "UPDATE_ID", updateId)).and(eqc("APDTaskToSeverity", "STATUS", true));
        return (Integer[]) values("APDTaskToSeverity", criteria, "SEVERITY_ID").toArray(new Integer[0]);
    }

    /**
     * Remarks of a patch task from its download history: the patches downloaded and failed.
     */
    public String generateTaskRemarks(Long taskId, int operationType, boolean isDownloadTask) {
        // Only the task's first history row is used; a task without history gives "--".
        // operationType and isDownloadTask do not change the text.
        Long historyId = (Long) value("PatchDownloadHistory", eqc("PatchDownloadHistory", "TASK_ID", taskId), "TASK_HISTORY_ID");
        if (historyId == null) {
            return "--";
        }
        List statuses = values("PatchDownloadHistoryDetails", eqc("PatchDownloadHistoryDetails", "TASK_HISTORY_ID", historyId), "STATUS_ID");
        // Counts by status id: 221 counts as downloaded and PATCH_DOWNLOAD_FAILED as failed, while
        // other statuses fall in neither count. Statuses [221, 221, failed] give "2 patch(es)
        // downloaded, 1 failed".
        int downloaded = java.util.Collections.frequency(statuses, 221);
        int failed = java.util.Collections.frequency(statuses, PatchConstants.PATCH_DOWNLOAD_FAILED);
        return downloaded + " patch(es) downloaded, " + failed + " failed";
    }

    public String generateTaskRemarks(Long taskId) {
        return generateTaskRemarks(taskId, 0, false);
    }

    /**
     * Mail properties of a patch task: task name, status, start time and remarks.
     */
    public Properties getMailContentProperties(Long taskId, int operationType) {
        Properties mailProps = new Properties();
        try {
            DataObject taskDO = DataAccess.get("TaskDetails", eqc("TaskDetails", "TASK_ID", taskId));
            if (!taskDO.isEmpty()) {
                Row row = taskDO.getFirstRow("TaskDetails");
                // Only non-null columns are copied, each as a string.
                for (String column : new String[]{"TASKNAME", "STATUS", "STARTTIME", "REMARKS"}) {
                    if (row.get(column) != null) {
                        mailProps.put(column, String.valueOf(row.get(column)));
                    }
                }
            }
            mailProps.put("OPERATION_TYPE", String.valueOf(operationType));
            // The remarks always come from the one-argument overload, whatever operationType is.
            mailProps.put("TASK_REMARKS", generateTaskRemarks(taskId));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while building mail of task " + taskId, e);
        }
        return mailProps;
    }

    // ---- affected patches and computers ----

    /**
     * Patches of the customer's computers in the given affected status.
     */
    public List getMissingPatchList(int statusId, Long taskId, Long customerId) {
        // taskId is not used; every computer of the customer is searched.
        return getAffected("PATCH_ID", null, null, customerId, statusId);
    }

    /**
     * Patches missing on the computers, narrowed (with a task) to the task's update types and, for
     * an update type with selected severities, to those severities.
     */
    public ArrayList getMissingPatchesForTG(List resourceIds, Long taskId, Long customerId) {
        // Without a task the whole missing list is returned. Missing [10, 11, 12], with type 1
        // covering 10 and 12 and its severities narrowing that to 12, gives [12].
        ArrayList patches = getAffected("PATCH_ID", resourceIds, null, customerId, PatchConstants.MISSING_ID);
        if (taskId == null || patches.isEmpty()) {
            return patches;
        }
        ArrayList taskPatches = new ArrayList();
        for (Integer updateId : getPatchTypeList(taskId)) {
            // The task's update type is matched against the TYPE column of PMPatchType.
            ArrayList typePatches = values("PMPatchType", new Criteria(Column.getColumn("PMPatchType", "PATCHID"), patches.toArray(), QueryConstants.IN).and(eqc("PMPatchType", "TYPE", updateId)), "PATCHID");
            Integer[] severities = getSeverityList(taskId, updateId);
            if (severities.length > 0 && !typePatches.isEmpty()) {
                typePatches = values("Patch", new Criteria(Column.getColumn("Patch", "PATCHID"), typePatches.toArray(), QueryConstants.IN).and(new Criteria(Column.getColumn("Patch", "SEVERITYID"), severities, QueryConstants.IN)), "PATCHID");
            }
            taskPatches.addAll(typePatches);
        }
        // retainAll keeps the original order; a task with no update types leaves an empty list.
        patches.retainAll(taskPatches);
        return patches;
    }

    /**
     * customGroupIds is not used. Patches are merged across customers without repeats, one query
     * per customer.
     */
    public ArrayList getAffectedPatches(List<Long> patchIds, Long[] customerIds, List customGroupIds) {
        ArrayList patches = new ArrayList();
        for (Long customerId : customerIds) {
            for (Object patchId : getAffected("PATCH_ID", null, patchIds, customerId, null)) {
                if (!patches.contains(patchId)) {
                    patches.add(patchId);
                }
            }
        }
        return patches;
    }

    public ArrayList getAffectedResources(ArrayList patchIds, Long customerId) {
        return getAffected("RESOURCE_ID", null, patchIds, customerId, null);
    }

    /**
     * The given patches whose statuses on the customer's computers were put aside when they were
     * declined (DeclinedAffPatchStatus).
     */
    public ArrayList getDeclinedAffectedPatches(List patchIds, Long customerId) {
        if (patchIds == null || patchIds.isEmpty()) {
            return new ArrayList();
        }
        // The same lookup on DeclinedAffPatchStatus, limited to the customer's computers.
        return getAffected("DeclinedAffPatchStatus", "PATCH_ID", null, patchIds, customerId, null);
    }

    public ArrayList getDecAffectedResources(ArrayList patchIds, Long customerId) {
        // Finds the declined patches first, then their computers; an empty first result ends with
        // an empty list and no second query.
        return getAffected("DeclinedAffPatchStatus", "RESOURCE_ID", null, getDeclinedAffectedPatches(patchIds, customerId), customerId, null);
    }

    private ArrayList getAffected(String column, List resourceIds, List patchIds, Long customerId, Integer statusId) {
        return getAffected("AffectedPatchStatus", column, resourceIds, patchIds, customerId, statusId);
    }

    private ArrayList getAffected(String table, String column, List resourceIds, List patchIds, Long customerId, Integer statusId) {
        ArrayList result = new ArrayList();
        // A non-null empty list returns empty without querying, while null means no patch filter.
        if (patchIds != null && patchIds.isEmpty()) {
            return result;
        }
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable(table));
            // The inner join to Resource carries the customer filter, so rows of computers without
            // a Resource row are never returned.
            query.addJoin(new Join(table, "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(table, "*"));
            Criteria criteria = eqc("Resource", "CUSTOMER_ID", customerId);
            if (resourceIds != null) {
                criteria = criteria.and(new Criteria(Column.getColumn(table, "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN));
            }
            if (patchIds != null) {
                criteria = criteria.and(new Criteria(Column.getColumn(table, "PATCH_ID"), patchIds.toArray(), QueryConstants.IN));
            }
            if (statusId != null) {
                criteria = criteria.and(eqc(table, "STATUS_ID", statusId));
            }
            query.setCriteria(criteria);
            Iterator rows = DataAccess.get(query).getRows(table);
            while (rows.hasNext()) {
                Object value = ((Row) rows.next()).get(column);
                // Distinct values in row order.
                if (!result.contains(value)) {
                    result.add(value);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading affected patches", e);
        }
        return result;
    }

    /**
     * Managed computers matching the criteria (on Resource / ManagedComputer) that the login may
     * see.
     */
    public ArrayList getDeviceList(Criteria criteria, Long loginId) {
        ArrayList devices = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            // No login, or a login that manages all computers, sees every match. Otherwise the
            // UserResourceMapping join narrows the result to computers mapped to this login, and
            // criteria must then be non-null because and() is called on it.
            if (loginId != null && !DMUserHandler.isUserManagingAllComputers(loginId)) {
                query.addJoin(new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
            }
            query.setCriteria(criteria);
            Iterator rows = DataAccess.get(query).getRows("Resource");
            while (rows.hasNext()) {
                devices.add(((Row) rows.next()).get("RESOURCE_ID"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting computers of login " + loginId, e);
        }
        return devices;
    }

    /**
     * Scan state of each computer: resource id to its PatchClientScanStatus values, and
     * INPROGRESS_COUNT, the computers still scanning (227). An empty list means every computer.
     */
    public Hashtable getScanResult(List<Long> resourceIds, Long loginId) {
        Hashtable scanInfo = new Hashtable();
        int inProgress = 0;
        try {
            // resourceIds must be non-null. INPROGRESS_COUNT shares the map with the resource ids,
            // so callers iterating the map must skip that key.
            Criteria criteria = resourceIds.isEmpty() ? null : new Criteria(Column.getColumn("PatchClientScanStatus", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN);
            Iterator rows = DataAccess.get("PatchClientScanStatus", criteria).getRows("PatchClientScanStatus");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                // Counts only when SCAN_STATUS_ID is an Integer equal to 227.
                if (Integer.valueOf(227).equals(row.get("SCAN_STATUS_ID"))) {
                    inProgress++;
                }
                Hashtable status = new Hashtable();
                for (String column : new String[]{"SCAN_STATUS", "SCAN_STATUS_ID", "REMARKS", "LAST_SUCCESSFUL_SCAN"}) {
                    if (row.get(column) != null) {
                        status.put(column, row.get(column));
                    }
                }
                scanInfo.put(row.get("RESOURCE_ID"), status);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading scan results", e);
        }
        // The count is put even after a failure, so the key is always present.
        scanInfo.put("INPROGRESS_COUNT", inProgress);
        return scanInfo;
    }

    public void updateScanStatusToFail(Criteria criteria) {
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("PatchClientScanStatus");
            updateQuery.setCriteria(criteria);
            // Sets SCAN_STATUS 0 and SCAN_STATUS_ID 226 and stamps DB_UPDATED_TIME on every
            // matching row; other columns, such as REMARKS and LAST_SUCCESSFUL_SCAN, stay as they
            // are.
            updateQuery.setUpdateColumn("SCAN_STATUS", 0);
            updateQuery.setUpdateColumn("SCAN_STATUS_ID", 226);
            updateQuery.setUpdateColumn("DB_UPDATED_TIME", System.currentTimeMillis());
            DataAccess.update(updateQuery);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while failing scans", e);
        }
    }

    public boolean isRebootPending(Long resourceId) {
        // Only Boolean.TRUE counts; no row or a failure gives false.
        return Boolean.TRUE.equals(value("PatchClientScanStatus", eqc("PatchClientScanStatus", "RESOURCE_ID", resourceId), "IS_REBOOT_PENDING"));
    }

    /**
     * Computers of the customer scanned successfully after the given time, with their
     * ManagedComputer rows.
     */
    public static DataObject getSucessFulScanDiffDO(Long customerId, Long loginId, Long summaryTime, Boolean isTechnician) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("PatchClientScanStatus"));
            query.addJoin(new Join("PatchClientScanStatus", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("PatchClientScanStatus", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("PatchClientScanStatus", "*"));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "*"));
            // A null summaryTime means 0. The test is strictly greater, so a scan at exactly
            // summaryTime is left out; loginId and isTechnician are not used.
            query.setCriteria(eqc("Resource", "CUSTOMER_ID", customerId).and(new Criteria(Column.getColumn("PatchClientScanStatus", "LAST_SUCCESSFUL_SCAN"), summaryTime != null ? summaryTime : 0L, QueryConstants.GREATER_THAN)));
            return DataAccess.get(query);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading scanned computers", e);
        }
        // A failure gives an empty DataObject rather than null.
        return new com.adventnet.persistence.WritableDataObject();
    }

    /**
     * Leaves out, under the criteria on computers (joined with Computer and OSFamily), the Linux
     * computers (platform 3) whose OS flavour is not known.
     */
    public Criteria setLinuxCriteria(Criteria criteria) {
        Criteria notLinux = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 3, QueryConstants.NOT_EQUAL)
                .or(new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), null, QueryConstants.NOT_EQUAL));
        // Null criteria give just this filter; otherwise it is added with AND.
        return criteria == null ? notLinux : criteria.and(notLinux);
    }

    public List getMSPCustomersMappedToTechnician(Long userId) {
        // CUSTOMER_ID of each mapping row of the user, repeats kept.
        return values("LoginUserCustomerMapping", eqc("LoginUserCustomerMapping", "DC_USER_ID", userId), "CUSTOMER_ID");
    }

    public void addOrUpdateESUActivationStatus(Long resourceId, Integer status) {
        // One row per computer, holding its latest status.
        upsertRow("PatchESUActivationStatus", eqc("PatchESUActivationStatus", "RESOURCE_ID", resourceId), new Object[][]{{"RESOURCE_ID", resourceId}, {"STATUS", status}});
    }

    /**
     * A new customer starts with zero missing patches for each severity (HealthToSevCount).
     */
    public void insertToHealthToSevCount(Long customerId) {
        // Severity ids 0 to 4 give five rows, each keyed on customer and severity; running it
        // again for an existing customer resets those counts to 0.
        for (int severityId = 0; severityId <= 4; severityId++) {
            upsertRow("HealthToSevCount", eqc("HealthToSevCount", "CUSTOMER_ID", customerId).and(eqc("HealthToSevCount", "SEVERITY_ID", severityId)), new Object[][]{{"CUSTOMER_ID", customerId}, {"SEVERITY_ID", severityId}, {"PATCH_COUNT", 0}});
        }
    }

    // ---- files for the agents after a sync ----

    /**
     * Patches and applications added since the last supported times: NEW_PATCHES_COUNT and
     * NEW_APPS_COUNT of the report parameters.
     */
    public void generatePatchesCountPostDBSync(String lastPatchSupportedTime) {
        // PatchDetails rows whose SUPPORTEDTIME is after the given time.
        updatePatchReportParameter("NEW_PATCHES_COUNT", String.valueOf(countSince("PatchDetails", "SUPPORTEDTIME", lastPatchSupportedTime)));
    }

    public void generateAppsCountPostDBSync(String lastAppSupportedTime) {
        // Product rows whose SUPPORTEDTIME is after the given time.
        updatePatchReportParameter("NEW_APPS_COUNT", String.valueOf(countSince("Product", "SUPPORTEDTIME", lastAppSupportedTime)));
    }

    private int countSince(String table, String column, String time) {
        long since = 0L;
        try {
            // A null or non-numeric time counts from 0, that is every row with a positive time.
            since = time != null ? Long.parseLong(time.trim()) : 0L;
        } catch (NumberFormatException e) {
            logger.log(Level.WARNING, "Not a time: " + time);
        }
        // Every matching row is loaded just to be counted.
        return values(table, new Criteria(Column.getColumn(table, column), since, QueryConstants.GREATER_THAN), column).size();
    }

    /**
     * The applications the patch database supports, for the agents (server-apps.xml).
     */
    public void generateServerAppsXMLPostDBSync() {
        // A null customer id writes into the shared client data folder.
        writeClientXML(null, dataObject("Product", null), "server-apps");
    }

    public void generateAgentProdutModuleJSON() {
        // The whole Product table goes into agent-product-modules.xml in the shared folder.
        writeClientXML(null, dataObject("Product", null), "agent-product-modules");
    }

    /**
     * The customer's patch settings for the agents (customer-patch-settings.xml).
     */
    public void generateCpsXml(Long customerId) {
        // Written into the customer's own folder, overwriting the previous file.
        writeClientXML(customerId, dataObject("PatchDBSettings", null), "customer-patch-settings");
    }

    public void generateCpsXmlInAsyncThread(Long customerId) {
        // A daemon thread, so a running generation never keeps the JVM from exiting. Errors are
        // logged inside writeClientXML, and the caller is not told.
        Thread thread = new Thread(() -> generateCpsXml(customerId), "CpsXmlGeneration-" + customerId);
        thread.setDaemon(true);
        thread.start();
    }

    public void generateCollnPatchVersionXML(long customerId) {
        // Only the customer's TestGroupDetails rows are written into its folder.
        writeClientXML(customerId, dataObject("TestGroupDetails", eqc("TestGroupDetails", "CUSTOMER_ID", customerId)), "collection-patch-version");
    }

    public void deletedPatchesXMLGenerator(Integer platform, int flavourId) {
        Criteria criteria = eqc("DeletedPatches", "PLATFORM_ID", platform).and(eqc("DeletedPatches", "FLAVOR_ID", flavourId));
        // One file per platform and flavour, e.g. deleted-patches-3-2.xml for platform 3, flavour
        // 2.
        writeClientXML(null, dataObject("DeletedPatches", criteria), "deleted-patches-" + platform + "-" + flavourId);
    }

    /**
     * Queues the update of the APD collections' versions after a sync.
     */
    public void createAPDUpdateTargetVersionScheduler() {
        try {
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "UpdateCollectionVersionTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            // Empty Properties: the task receives no arguments.
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.UpdateCollectionVersionTask", taskInfoMap, new Properties());
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while queuing the APD version update", e);
        }
    }

    private void writeClientXML(Long customerId, DataObject dataObject, String name) {
        try {
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            // customerId picks the customer's folder, and null picks the shared one. The name is
            // used for the file and as the third argument of generateXML.
            String dir = customerId != null ? metaDataUtil.getClientDataDir(customerId) : metaDataUtil.getClientDataDir();
            new File(dir).mkdirs();
            metaDataUtil.generateXML(dataObject, dir + File.separator + name + ".xml", name);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while writing " + name, e);
        }
    }

    private static Criteria eqc(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    private static Object value(String table, Criteria criteria, String column) {
        try {
            DataObject dataObject = DataAccess.get(table, criteria);
            if (!dataObject.isEmpty()) {
                // The first row's value; null when nothing matches or the read fails.
                return dataObject.getFirstValue(table, column);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + table + "." + column, e);
        }
        return null;
    }

    private static ArrayList values(String table, Criteria criteria, String column) {
        ArrayList values = new ArrayList();
        try {
            Iterator rows = DataAccess.get(table, criteria).getRows(table);
            while (rows.hasNext()) {
                // One entry per row, nulls and repeats included.
                values.add(((Row) rows.next()).get(column));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + table + "." + column, e);
        }
        return values;
    }

    private static DataObject dataObject(String table, Criteria criteria) {
        try {
            return DataAccess.get(table, criteria);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + table, e);
        }
        // Never null: a failure gives an empty DataObject.
        return new com.adventnet.persistence.WritableDataObject();
    }

    private static void upsertRow(String table, Criteria criteria, Object[][] values) {
        try {
            DataObject dataObject = DataAccess.get(table, criteria);
            // Updates the first matching row or adds a new one. Each pair sets one column, e.g.
            // {"STATUS", 2}, and failures are logged only.
            Row row = dataObject.isEmpty() ? new Row(table) : dataObject.getFirstRow(table);
            for (Object[] value : values) {
                row.set((String) value[0], value[1]);
            }
            DBUtil.addOrUpdateRow(dataObject, row);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while writing " + table, e);
        }
    }

    private static void deleteRows(String table, Criteria criteria) {
        try {
            // Failures are logged and not reported to the caller.
            DataAccess.delete(table, criteria);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while deleting from " + table, e);
        }
    }

    // ---- helpers ----

    private static String getParam(String tableName, String paramName) {
        try {
            DataObject paramDO = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, "PARAM_NAME"), paramName, QueryConstants.EQUAL));
            if (!paramDO.isEmpty()) {
                // Null when the parameter is missing or the read fails.
                return (String) paramDO.getFirstValue(tableName, "PARAM_VALUE");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting " + tableName + " param " + paramName, e);
        }
        return null;
    }

    private static void updateParam(String tableName, String paramName, String paramValue) {
        com.me.devicemanagement.framework.server.util.SyMUtil.updateParameter(tableName, paramName, paramValue);
    }

    private static void deleteParam(String tableName, String paramName) {
        try {
            DataAccess.delete(tableName, new Criteria(Column.getColumn(tableName, "PARAM_NAME"), paramName, QueryConstants.EQUAL));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while deleting " + tableName + " param " + paramName, e);
        }
    }

    private static List getScopeIds(String tableName, String keyColumn, Long[] keys) {
        List scopeIds = new ArrayList();
        try {
            // SUMMARY_SCOPE_ID of each row whose key column is among the keys, repeats kept; a
            // failure returns what was read so far.
            Iterator rows = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, keyColumn), keys, QueryConstants.IN)).getRows(tableName);
            while (rows.hasNext()) {
                scopeIds.add(((Row) rows.next()).get("SUMMARY_SCOPE_ID"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting scopes from " + tableName, e);
        }
        return scopeIds;
    }
}
