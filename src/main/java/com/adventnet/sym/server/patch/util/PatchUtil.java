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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common patch-management helpers: the parameter stores of the patch module (PatchDBDetails for
 * settings, PatchReportDetails for report and sync state, the crawler parameters of the synced
 * patch database), the progress remarks of a vulnerability-database sync, the scan status of each
 * computer, summary scopes, and file checksums.
 */
public class PatchUtil {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    private static PatchUtil patchUtil = null;
    private static LinkedHashMap vulDBRemarksHash = new LinkedHashMap();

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

    public String getPatchDBParameter(String paramName, String defaultValue) {
        String value = getPatchDBParameter(paramName);
        return value != null ? value : defaultValue;
    }

    public Boolean getPatchDBParameterValue(String paramName) {
        return Boolean.valueOf(getPatchDBParameter(paramName));
    }

    public void setPatchDBParam(String paramName, String paramValue) {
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
        setPatchDBParam(paramName, status);
    }

    // ---- vulnerability-database sync remarks ----

    public static void addOrUpdateVulDBRemarksHash(String step, String status) {
        synchronized (vulDBRemarksHash) {
            vulDBRemarksHash.put(step, status);
        }
    }

    public static LinkedHashMap getVulDBRemarksHash() {
        synchronized (vulDBRemarksHash) {
            return new LinkedHashMap(vulDBRemarksHash);
        }
    }

    public void initiateVulDBRemarks() {
        synchronized (vulDBRemarksHash) {
            vulDBRemarksHash.clear();
            vulDBRemarksHash.put("Sync Status", "In progress");
        }
    }

    // ---- DB sync helpers ----

    /**
     * Shows the "sync now" console message while the last sync failed, hides it otherwise.
     */
    public void checkToShowSyncNowMsg() {
        try {
            boolean isFailed = "dc.common.FAILURE".equals(getPatchReportParameter("LAST_UPDATE_STATUS"));
            if (isFailed) {
                com.adventnet.sym.webclient.message.MessageProvider.getInstance().unhideMessage("PATCH_DB_SYNC_NOW");
            } else {
                com.adventnet.sym.webclient.message.MessageProvider.getInstance().hideMessage("PATCH_DB_SYNC_NOW");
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
        return proxyProps != null ? proxyProps : new Properties();
    }

    public boolean isDSDirectDownloadEnabled() {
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
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(?i)error\\s*code\\s*:?\\s*(\\d+)").matcher(errorMsg);
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(1));
            }
        }
        return -1;
    }

    public long getTimeInSeconds() {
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
            dcmetautil.addOrUpdateMetaDataParam("PatchResources", String.valueOf(getTimeInSeconds()));
            dcmetautil.generateMetaData();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while generating metadata after DB sync", e);
        }
    }

    public void updateDiffScanSettingsXML() {
        PatchSummaryUtil.generateDiffScanSettingsXML();
    }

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
        return "SHA256";
    }

    public String getCheckSumByType(String filePath, String checkSumType) {
        String algorithm = "MD5".equalsIgnoreCase(checkSumType) ? "MD5" : ("SHA1".equalsIgnoreCase(checkSumType) || "SHA-1".equalsIgnoreCase(checkSumType)) ? "SHA-1" : "SHA-256";
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while computing " + algorithm + " of " + filePath, e);
        }
        return null;
    }

    /**
     * A store folder inside the server's own folders (other than its webapps store) or a system
     * folder must not be used for patches.
     */
    public boolean isRestrictedStorePath(String storePath) {
        try {
            String path = new File(storePath).getCanonicalPath();
            String serverHome = new File(ApiFactoryProvider.getUtilAccessAPI().getServerHome()).getCanonicalPath();
            if (path.startsWith(serverHome) && !path.startsWith(serverHome + File.separator + "webapps")) {
                return true;
            }
            for (String systemDir : new String[]{"/etc", "/bin", "/sbin", "/usr", "/proc", "/sys", "C:\\Windows", "C:\\Program Files"}) {
                if (path.equalsIgnoreCase(systemDir) || path.toLowerCase().startsWith(systemDir.toLowerCase() + File.separator)) {
                    return true;
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking store path " + storePath, e);
            return true;
        }
        return false;
    }

    // ---- scan status ----

    public void updateClientScanStatus(Long resourceId, int scanStatus, int scanStatusId, String remarks) {
        updateClientScanStatus(resourceId, scanStatus, scanStatusId, remarks, null, 0, null);
    }

    public void updateClientScanStatus(Long resourceId, int scanStatus, int scanStatusId, String remarks, String remarksArgs) {
        updateClientScanStatus(resourceId, scanStatus, scanStatusId, remarks, remarksArgs, 0, null);
    }

    /**
     * Records a computer's scan state; a completed scan (2) also records its time, the agent's
     * scan time when given.
     */
    public void updateClientScanStatus(Long resourceId, int scanStatus, int scanStatusId, String remarks, String remarksArgs, int isDiffScan, Long agentScanTime) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("PatchClientScanStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            DataObject statusDO = DataAccess.get("PatchClientScanStatus", criteria);
            Row row = statusDO.isEmpty() ? new Row("PatchClientScanStatus") : statusDO.getFirstRow("PatchClientScanStatus");
            long now = System.currentTimeMillis();
            row.set("RESOURCE_ID", resourceId);
            row.set("SCAN_STATUS", scanStatus);
            row.set("SCAN_STATUS_ID", scanStatusId);
            row.set("REMARKS", remarks);
            row.set("REMARKS_ARGS", remarksArgs);
            row.set("IS_DIFF_SCAN", isDiffScan == 1);
            row.set("DB_UPDATED_TIME", now);
            if (scanStatus == 2) {
                row.set("LAST_SUCCESSFUL_SCAN", agentScanTime != null ? agentScanTime : now);
            }
            if (statusDO.isEmpty()) {
                statusDO.addRow(row);
                DataAccess.add(statusDO);
            } else {
                statusDO.updateRow(row);
                DataAccess.update(statusDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating scan status of " + resourceId, e);
        }
    }

    public void updatePatchScanComplete(Long resourceId) {
        updateClientScanStatus(resourceId, 2, 228, "dc.patch.util.Scanning_completedsuccessfully");
    }

    public static void updatePatchScanFailedErrorCode(Long resourceId, int errorCode) {
        try {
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
        return null;
    }

    // ---- resources ----

    public int getPlatFormIdForResource(Long resourceId) {
        try {
            DataObject computerDO = DataAccess.get("Computer", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (!computerDO.isEmpty()) {
                return (Integer) computerDO.getFirstValue("Computer", "OS_PLATFORM");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting platform of " + resourceId, e);
        }
        return -1;
    }

    public boolean isLinuxComputers(Long[] resourceIds) {
        for (Long resourceId : resourceIds) {
            if (getPlatFormIdForResource(resourceId) != 3) {
                return false;
            }
        }
        return resourceIds.length > 0;
    }

    public Boolean isResourcesFromSamePlatform(Long[] resourceIds) {
        Set<Integer> platforms = new HashSet<Integer>();
        for (Long resourceId : resourceIds) {
            platforms.add(getPlatFormIdForResource(resourceId));
        }
        return platforms.size() <= 1;
    }

    public List getCustomerIDListForResources(Long[] resourceIds) {
        List customerIds = new ArrayList();
        try {
            Iterator rows = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceIds, QueryConstants.IN)).getRows("Resource");
            while (rows.hasNext()) {
                Object customerId = ((Row) rows.next()).get("CUSTOMER_ID");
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
        return scopeIds.isEmpty() ? null : (Long) scopeIds.get(0);
    }

    public List getSummaryScopeIdForCustomer(Long[] customerIds) {
        return getScopeIds("CustomerScopeRel", "CUSTOMER_ID", customerIds);
    }

    public List getSummaryScopeIdForTechnicians(Long[] techIds) {
        return getScopeIds("TechnicianScopeRel", "TECH_ID", techIds);
    }

    public List<Long> getSummaryScopeIdForRemoteOffice(ArrayList branchOfficeIds) {
        return getScopeIds("ROScopeRel", "BRANCH_OFFICE_ID", (Long[]) branchOfficeIds.toArray(new Long[0]));
    }

    public List getSummaryScopeIdForRemoteOffice(Long branchOfficeId) {
        return getScopeIds("ROScopeRel", "BRANCH_OFFICE_ID", new Long[]{branchOfficeId});
    }

    public List<Long> getBOScopesForCustomerIds(Long[] customerIds) {
        List<Long> scopeIds = new ArrayList<Long>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ROScopeRel"));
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
        return customerIds.isEmpty() ? new ArrayList() : getBOScopesForCustomerIds((Long[]) customerIds.toArray(new Long[0]));
    }

    public Long getFirstTechIdForScopeId(Long scopeId) {
        try {
            DataObject techDO = DataAccess.get("TechnicianScopeRel", new Criteria(Column.getColumn("TechnicianScopeRel", "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.EQUAL));
            if (!techDO.isEmpty()) {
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
            if (scopeIds.isEmpty()) {
                return false;
            }
            DataObject reportDO = DataAccess.get("ScopePatchReports", new Criteria(Column.getColumn("ScopePatchReports", "SUMMARY_SCOPE_ID"), scopeIds.toArray(), QueryConstants.IN));
            return reportDO.isEmpty();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking summary of technician " + techId, e);
        }
        return false;
    }

    public boolean isTechSummaryRequired(Long loginId, Long customerId) {
        return isPatchSummaryGenerationRequired(loginId);
    }

    public void addToSummaryRequiredScopes(Long scopeId) {
        if (scopeId == null) {
            return;
        }
        try {
            Criteria criteria = new Criteria(Column.getColumn("SummaryReqScopes", "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.EQUAL);
            DataObject scopeDO = DataAccess.get("SummaryReqScopes", criteria);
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
        for (Object scopeId : scopeIds) {
            addToSummaryRequiredScopes((Long) scopeId);
        }
    }

    public void clearSummaryRequiredScopes() {
        try {
            DataAccess.delete("SummaryReqScopes", (Criteria) null);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while clearing summary scopes", e);
        }
    }

    /**
     * Takes the scope summary lock unless another run holds it.
     */
    public synchronized boolean acquirePatchScopeSummaryLock() {
        if (Boolean.parseBoolean(getPatchReportParameter("IS_PATCH_SUMMARY_GENERATION_IN_PROGRESS"))) {
            return false;
        }
        updatePatchReportParameter("IS_PATCH_SUMMARY_GENERATION_IN_PROGRESS", "true");
        updatePatchReportParameter("LAST_PATCH_SCHEDULER_LOCKED_TIME", String.valueOf(System.currentTimeMillis()));
        return true;
    }

    public synchronized void releasePatchScopeSummaryLock() {
        updatePatchReportParameter("IS_PATCH_SUMMARY_GENERATION_IN_PROGRESS", "false");
    }

    public Long getLastPatchSummarySchedulerLockedTime() {
        String lockedTime = getPatchReportParameter("LAST_PATCH_SCHEDULER_LOCKED_TIME");
        return lockedTime != null ? Long.valueOf(lockedTime) : null;
    }

    // ---- settings ----

    public boolean isgeneralPatchSettingsEnabled(Long customerId, String settingName) {
        return Boolean.parseBoolean(getPatchDBParameter(settingName + "_" + customerId));
    }

    public void addOrUpdategenralPatchSettings(Long customerId, String settingName, boolean isEnabled) {
        setPatchDBParam(settingName + "_" + customerId, String.valueOf(isEnabled));
    }

    public boolean hasEntryInDeclineTable(String tableName, Long customerId) {
        try {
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
            return I18N.getMsg(key, new Object[0]);
        } catch (Exception e) {
            return key;
        }
    }

    // ---- helpers ----

    private static String getParam(String tableName, String paramName) {
        try {
            DataObject paramDO = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, "PARAM_NAME"), paramName, QueryConstants.EQUAL));
            if (!paramDO.isEmpty()) {
                return (String) paramDO.getFirstValue(tableName, "PARAM_VALUE");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting " + tableName + " param " + paramName, e);
        }
        return null;
    }

    private static void updateParam(String tableName, String paramName, String paramValue) {
        try {
            DataObject paramDO = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, "PARAM_NAME"), paramName, QueryConstants.EQUAL));
            if (paramDO.isEmpty()) {
                Row row = new Row(tableName);
                row.set("PARAM_NAME", paramName);
                row.set("PARAM_VALUE", paramValue);
                paramDO.addRow(row);
                DataAccess.add(paramDO);
            } else {
                Row row = paramDO.getFirstRow(tableName);
                row.set("PARAM_VALUE", paramValue);
                paramDO.updateRow(row);
                DataAccess.update(paramDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating " + tableName + " param " + paramName, e);
        }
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
