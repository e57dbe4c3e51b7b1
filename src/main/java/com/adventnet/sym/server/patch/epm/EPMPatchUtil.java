/*
 * Reads and writes patch data through DataAccess. It looks up values in the synced patch tables
 * and upserts rows into the store tables that downloads fill: PatchStoreLocation,
 * DeploymentFileDetails, PMBinaryModifiedTime and DeletedPatchesFromStore. Store and location rows
 * are keyed by patch id plus language id. Extension, checksum and modified-time data hang off the
 * PMLOCATIONID that getPatchLocationId resolves, so those methods first look up the location and
 * return null, or do nothing, when it is missing. Private helpers do the single-table reads and
 * log failures, answering them with null, 0 or empty results. Every upsert reads the existing row,
 * sets its columns, then adds or updates.
 */
package com.adventnet.sym.server.patch.epm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Patch data of the synced patch database (Patch, PatchDetails, PMPatchType, PMPatchLocation and
 * its extension, PMPatchActions, PatchDependencies, Product) and the server's patch store
 * (PatchStoreLocation for patches, DeploymentFileDetails for dependency files, binary modified
 * times, files deleted from the store).
 */
public class EPMPatchUtil {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    /**
     * Created lazily by getInstance and shared by all callers. It holds no state besides the
     * logger.
     */
    private static EPMPatchUtil epmPatchUtil = null;

    public static EPMPatchUtil getInstance() {
        if (epmPatchUtil == null) {
            epmPatchUtil = new EPMPatchUtil();
        }
        return epmPatchUtil;
    }

    // ---- counts and lists after a sync ----

    public String getAllPatchesCount() {
        // count loads every Patch row and takes the size of the result. A failed read is reported
        // as "0".
        return String.valueOf(count("Patch", null));
    }

    /**
     * Patches released since the previous sync.
     */
    public String getNewPatchesCount() {
        // When there is no previous sync time, the bound falls back to 0, so the count becomes
        // every patch with RELEASEDTIME above 0.
        Long prevSyncTime = PatchSummaryUtil.getInstance().getPrevSyncTime();
        return String.valueOf(count("PatchDetails", new Criteria(Column.getColumn("PatchDetails", "RELEASEDTIME"), prevSyncTime != null ? prevSyncTime : 0L, QueryConstants.GREATER_THAN)));
    }

    /**
     * Patches whose type the console does not support.
     */
    public ArrayList getNotSupportedPatches() {
        // Returns the distinct patch ids whose PMPatchType STATUS is outside the list from
        // PatchUtil.SupportedPatchTypes.
        return getColumnValues("PMPatchType", "PATCHID", new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.NOT_IN));
    }

    /**
     * Products of the synced database that have no patch of a supported type.
     */
    public ArrayList getNotSupportedProducts() {
        // Starts from all product ids, then removes each product that owns at least one patch
        // whose PMPatchType STATUS is in the supported list; the products left are returned. If
        // the join query fails, the list comes back unfiltered or only partly filtered.
        ArrayList products = getColumnValues("Product", "PRODUCTID", null);
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("PatchDetails"));
            query.addJoin(new Join("PatchDetails", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("PatchDetails", "PATCHID"));
            query.addSelectColumn(Column.getColumn("PatchDetails", "PRODUCTID"));
            query.addSelectColumn(Column.getColumn("PMPatchType", "PATCHID"));
            query.setCriteria(new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN));
            // Rows are read from the PatchDetails side of the join, because that side carries
            // PRODUCTID. A product met more than once is simply not found again by remove.
            Iterator rows = DataAccess.get(query).getRows("PatchDetails");
            while (rows.hasNext()) {
                products.remove(((Row) rows.next()).get("PRODUCTID"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting not supported products", e);
        }
        return products;
    }

    public String getPatchCrawlerParamsValue(String paramName) {
        return DBCrawlerSyncUtil.getCrawlerParam(paramName);
    }

    /**
     * Patches whose vendor binary changed in this sync (their location's checksum no longer that
     * of the stored binary) are marked for download again (STATUS_ID 246, requested).
     */
    public void reDownloadUpdatedPatchesAndFiles() {
        try {
            // Joins each store row to its vendor location by patch and language, then joins the
            // location to its extension to bring in the current CHECKSUM.
            SelectQuery query = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
            query.addJoin(new Join("PatchStoreLocation", "PMPatchLocation", new String[]{"PATCHID", "LANGUAGEID"}, new String[]{"PATCHID", "LANGUAGEID"}, Join.INNER_JOIN));
            query.addJoin(new Join("PMPatchLocation", "PMPatchLocationExtn", new String[]{"PMLOCATIONID"}, new String[]{"PMLOCATIONID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("PatchStoreLocation", "*"));
            query.addSelectColumn(Column.getColumn("PMPatchLocation", "PMLOCATIONID"));
            query.addSelectColumn(Column.getColumn("PMPatchLocationExtn", "PMLOCATIONID"));
            query.addSelectColumn(Column.getColumn("PMPatchLocationExtn", "CHECKSUM"));
            DataObject storeDO = DataAccess.get(query);
            Iterator rows = storeDO.getRows("PatchStoreLocation");
            List<Row> changed = new ArrayList<Row>();
            while (rows.hasNext()) {
                Row storeRow = (Row) rows.next();
                // The extension row is picked out of the fetched data by location id. That id
                // comes from getPatchLocationId, which runs one extra query for each store row.
                Row extnRow = storeDO.getRow("PMPatchLocationExtn", new Criteria(Column.getColumn("PMPatchLocationExtn", "PMLOCATIONID"), getPatchLocationId((Long) storeRow.get("PATCHID"), (Integer) storeRow.get("LANGUAGEID")), QueryConstants.EQUAL));
                Object checksum = extnRow != null ? extnRow.get("CHECKSUM") : null;
                // A row is marked only when both checksums are present and they differ. Example:
                // stored "a1" against location "b2" is marked, while a stored null is skipped.
                if (checksum != null && storeRow.get("CHECKSUM") != null && !checksum.equals(storeRow.get("CHECKSUM"))) {
                    changed.add(storeRow);
                }
            }
            // Status changes are applied after the scan has finished. One DataAccess.update below
            // then writes all of them together.
            for (Row storeRow : changed) {
                storeRow.set("STATUS_ID", PatchConstants.PATCH_DOWNLOAD_REQUESTED);
                storeDO.updateRow(storeRow);
            }
            // The database write is skipped when no checksum changed.
            if (!changed.isEmpty()) {
                DataAccess.update(storeDO);
            }
            logger.log(Level.INFO, changed.size() + " updated patches marked for download again");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while marking updated patches", e);
        }
    }

    /**
     * Stored binaries whose location no longer needs validation lose their kept checksum.
     */
    public void removeValNotRequiredPatches() {
        // Collects the location ids whose extension has ISVALREQUIRED = 0 and deletes the
        // PMBinaryModifiedTime rows of those locations. The delete is skipped when no location
        // matches.
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("PMPatchLocationExtn"));
            query.addSelectColumn(Column.getColumn("PMPatchLocationExtn", "PMLOCATIONID"));
            query.setCriteria(new Criteria(Column.getColumn("PMPatchLocationExtn", "ISVALREQUIRED"), 0, QueryConstants.EQUAL));
            ArrayList locationIds = new ArrayList();
            Iterator rows = DataAccess.get(query).getRows("PMPatchLocationExtn");
            while (rows.hasNext()) {
                locationIds.add(((Row) rows.next()).get("PMLOCATIONID"));
            }
            if (!locationIds.isEmpty()) {
                DataAccess.delete("PMBinaryModifiedTime", new Criteria(Column.getColumn("PMBinaryModifiedTime", "PMLOCATIONID"), locationIds.toArray(), QueryConstants.IN));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while removing validation data", e);
        }
    }

    /**
     * Copies the domains the crawler whitelists for Linux dependency downloads into the
     * DownloadManager's secure-domain list.
     */
    public static void syncWhiteListedDomainForLinuxDependency() {
        // The parameter holds a comma-separated list. The trim and the split pattern drop
        // whitespace around the whole value and around each comma, so " a , b " becomes ["a",
        // "b"]. A null or blank value leaves both the download manager and the stored parameter
        // unchanged.
        String domains = DBCrawlerSyncUtil.getCrawlerParam("LINUX_WHITELISTED_DOMAINS");
        if (domains != null && !domains.trim().isEmpty()) {
            com.me.devicemanagement.framework.server.downloadmgr.DownloadManager.getInstance().addDefaultSSLValidationDomainList(domains.trim().split("\\s*,\\s*"));
            // The trimmed text is also kept as a patch database parameter.
            PatchUtil.getInstance().setPatchDBParam("LINUX_WHITELISTED_DOMAINS", domains.trim());
        }
    }

    // ---- patch data ----

    public String getPatchName(Long patchId) {
        // getValue returns the column of the first matching row. A missing row, a null column and
        // a failed read all give null.
        return (String) getValue("PatchDetails", "PATCHID", patchId, "PATCHNAME");
    }

    public String getProductName(Integer productId) {
        return (String) getValue("Product", "PRODUCTID", productId, "NAME");
    }

    public Map<Integer, String> getProductName(List<Integer> productIds) {
        Map<Integer, String> names = new HashMap<Integer, String>();
        try {
            // A null list fails inside the try, so it is logged and an empty map is returned. Ids
            // that have no Product row are simply absent from the map.
            Iterator rows = DataAccess.get("Product", new Criteria(Column.getColumn("Product", "PRODUCTID"), productIds.toArray(), QueryConstants.IN)).getRows("Product");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                names.put((Integer) row.get("PRODUCTID"), (String) row.get("NAME"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting product names", e);
        }
        return names;
    }

    public String getUpdateName(int updateId) {
        return (String) getValue("PMUpdateType", "UPDATE_ID", updateId, "NAME");
    }

    public String getKBURL(Integer errorCode) {
        return (String) getValue("ErrorCodeToKBUrl", "ERROR_CODE", errorCode, "KB_URL");
    }

    public Integer getOSFlavorID(Long patchId) {
        return (Integer) getValue("PMPatchType", "PATCHID", patchId, "FLAVOR_ID");
    }

    public List getPatchesForProdAndServicePack(Integer productId, Integer servicePackId) {
        // A null servicePackId covers every service pack of the product. The ids come back
        // distinct, in read order.
        Criteria criteria = new Criteria(Column.getColumn("PatchDetails", "PRODUCTID"), productId, QueryConstants.EQUAL);
        if (servicePackId != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("PatchDetails", "SERVICEPACKID"), servicePackId, QueryConstants.EQUAL));
        }
        return getColumnValues("PatchDetails", "PATCHID", criteria);
    }

    public boolean hasEntryInPMPatchActions(Long patchId) {
        // True when at least one PMPatchActions row exists. A failed count gives 0, which reads as
        // false.
        return count("PMPatchActions", new Criteria(Column.getColumn("PMPatchActions", "PATCHID"), patchId, QueryConstants.EQUAL)) > 0;
    }

    /**
     * The dependency patches the given patches need (PatchDependencies).
     */
    public ArrayList getDependencyPatchesList(ArrayList patchIds) {
        // Null or empty input returns a fresh empty list before any IN criteria is built.
        if (patchIds == null || patchIds.isEmpty()) {
            return new ArrayList();
        }
        // Returns the distinct direct dependencies only; dependencies of those dependencies are
        // not followed. A dependency shared by several patches appears once.
        return getColumnValues("PatchDependencies", "DEPENDENCYPATCHID", new Criteria(Column.getColumn("PatchDependencies", "PATCHID"), patchIds.toArray(), QueryConstants.IN));
    }

    /**
     * For dependency patches, the patches that need them; other patches stand for themselves.
     */
    public List getActualPatchesForDependenciesPatches(Long[] patchIds) {
        // actualPatches holds the patches that depend on any given id, and dependencyPatches holds
        // the given ids that are someone's dependency. Each given id that is neither is appended
        // as itself. Example: given [10, 20] where 30 depends on 10, the lists are [30] and [10];
        // 20 is neither, so the result is [30, 20].
        List actualPatches = getColumnValues("PatchDependencies", "PATCHID", new Criteria(Column.getColumn("PatchDependencies", "DEPENDENCYPATCHID"), patchIds, QueryConstants.IN));
        List dependencyPatches = getColumnValues("PatchDependencies", "DEPENDENCYPATCHID", new Criteria(Column.getColumn("PatchDependencies", "DEPENDENCYPATCHID"), patchIds, QueryConstants.IN));
        for (Long patchId : patchIds) {
            // An id that is already in actualPatches is not added a second time.
            if (!dependencyPatches.contains(patchId) && !actualPatches.contains(patchId)) {
                actualPatches.add(patchId);
            }
        }
        return actualPatches;
    }

    // ---- vendor locations ----

    public Long getPatchLocationId(Long patchId, Integer languageId) {
        // Reads the first PMPatchLocation row for the patch and language. A missing row or a
        // failed read gives null, and every extension, checksum and modified-time lookup below
        // relies on this.
        try {
            DataObject locationDO = DataAccess.get("PMPatchLocation", locationCriteria(patchId, languageId));
            if (!locationDO.isEmpty()) {
                return (Long) locationDO.getFirstValue("PMPatchLocation", "PMLOCATIONID");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting location of patch " + patchId, e);
        }
        return null;
    }

    public String getDownloadFileUrl(Long patchId, Integer languageId, boolean replacePlaceholders) {
        String url = (String) getLocationValue(patchId, languageId, "DOWNLOAD_URL");
        // Placeholders are resolved only when the caller asks for it and a URL exists; otherwise
        // the stored text is returned as is.
        return (url != null && replacePlaceholders) ? replacePlaceholder(url, patchId, languageId) : url;
    }

    public String getDownloadPatchName(Long patchId, Integer languageId) {
        // The location's FILE_NAME is preferred. Without it, the text after the last '/' of the
        // resolved URL is used. Example: ".../dl/{PATCHID}.exe" for patch 7 gives "7.exe". A URL
        // with no '/' is returned whole, because lastIndexOf gives -1.
        String fileName = (String) getLocationValue(patchId, languageId, "FILE_NAME");
        if (fileName == null) {
            String url = getDownloadFileUrl(patchId, languageId, true);
            fileName = url != null ? url.substring(url.lastIndexOf('/') + 1) : null;
        }
        return fileName;
    }

    /**
     * Replaces the placeholders {PATCHID}, {LANGUAGEID} and {FILENAME} in a location or action
     * argument.
     */
    public String replacePlaceholder(String value, Long patchId, Integer languageId) {
        if (value == null) {
            return null;
        }
        // String.valueOf writes a null patchId or languageId as the text "null".
        String result = value.replace("{PATCHID}", String.valueOf(patchId)).replace("{LANGUAGEID}", String.valueOf(languageId));
        // FILE_NAME is queried only when the placeholder occurs. A missing location puts the text
        // "null" in its place.
        if (result.contains("{FILENAME}")) {
            result = result.replace("{FILENAME}", String.valueOf(getLocationValue(patchId, languageId, "FILE_NAME")));
        }
        return result;
    }

    public int isValidationRequiredForPatch(Long patchId, Integer languageId) {
        Object isValRequired = getExtnValue(patchId, languageId, "ISVALREQUIRED");
        // A missing location, a missing extension row or a null column all count as 0.
        return isValRequired == null ? 0 : ((Number) isValRequired).intValue();
    }

    public HashMap<String, String> getCheckSumAndTypeFromPMPatchLocationExtn(Long patchId, Integer languageId) {
        // The map is empty when there is no checksum. Otherwise it holds CHECKSUM and
        // CHECKSUM_TYPE, and the type falls back to the PatchUtil default when its column is null.
        // Each value is its own query, and each query first resolves the location id.
        HashMap<String, String> checksum = new HashMap<String, String>();
        Object value = getExtnValue(patchId, languageId, "CHECKSUM");
        if (value != null) {
            checksum.put("CHECKSUM", (String) value);
            Object type = getExtnValue(patchId, languageId, "CHECKSUM_TYPE");
            checksum.put("CHECKSUM_TYPE", type != null ? (String) type : PatchUtil.getInstance().getDefaultCheckSumType());
        }
        return checksum;
    }

    // ---- patch store ----

    public void storePathToDB(Long patchId, Integer languageId, Long fileSize, String webPath, String storePath, String status, int statusId, boolean isDownloadTimeUpdate, String remarks, Object remarksArgs, Integer errorCode, boolean isFromSW, Long userId, Long customerId) {
        // Upserts the store row keyed by patch and language: every passed column is overwritten,
        // so a null argument clears the stored value. DOWNLOAD_TIME keeps its old value unless
        // isDownloadTimeUpdate is set. A failing write is only logged and is not reported to the
        // caller.
        try {
            Criteria criteria = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), languageId, QueryConstants.EQUAL));
            DataObject storeDO = DataAccess.get("PatchStoreLocation", criteria);
            // When several rows match, only the first is reused and updated.
            Row row = storeDO.isEmpty() ? new Row("PatchStoreLocation") : storeDO.getFirstRow("PatchStoreLocation");
            row.set("PATCHID", patchId);
            row.set("LANGUAGEID", languageId);
            row.set("FILE_SIZE", fileSize);
            row.set("WEBPATH", webPath);
            row.set("STORE_PATH", storePath);
            row.set("STATUS", status);
            row.set("STATUS_ID", statusId);
            row.set("REMARKS", remarks);
            // Any remarks argument object is stored as its String.valueOf text.
            row.set("REMARKS_ARGS", remarksArgs != null ? String.valueOf(remarksArgs) : null);
            row.set("ERROR_CODE", errorCode);
            row.set("IS_FROM_SW", isFromSW);
            row.set("USER_ID", userId);
            row.set("CUSTOMER_ID", customerId);
            if (isDownloadTimeUpdate) {
                row.set("DOWNLOAD_TIME", System.currentTimeMillis());
            }
            // This check still sees the state read earlier, because the new row has not been added
            // yet; it chooses between insert and update.
            if (storeDO.isEmpty()) {
                storeDO.addRow(row);
                DataAccess.add(storeDO);
            } else {
                storeDO.updateRow(row);
                DataAccess.update(storeDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while storing path of patch " + patchId, e);
        }
    }

    public void storeFilePathToDB(Long fileId, Long fileSize, String webPath, String storePath, int statusId, String remarks, Object remarksArgs, Integer errorCode) {
        // The same upsert pattern, applied to DeploymentFileDetails and keyed by FILE_ID. Unlike
        // storePathToDB, DOWNLOAD_TIME is stamped on every call.
        try {
            Criteria criteria = new Criteria(Column.getColumn("DeploymentFileDetails", "FILE_ID"), fileId, QueryConstants.EQUAL);
            DataObject fileDO = DataAccess.get("DeploymentFileDetails", criteria);
            Row row = fileDO.isEmpty() ? new Row("DeploymentFileDetails") : fileDO.getFirstRow("DeploymentFileDetails");
            row.set("FILE_ID", fileId);
            row.set("FILE_SIZE", fileSize);
            row.set("WEBPATH", webPath);
            row.set("STORE_PATH", storePath);
            row.set("STATUS_ID", statusId);
            row.set("REMARKS", remarks);
            row.set("REMARKS_ARGS", remarksArgs != null ? String.valueOf(remarksArgs) : null);
            row.set("ERROR_CODE", errorCode);
            row.set("DOWNLOAD_TIME", System.currentTimeMillis());
            if (fileDO.isEmpty()) {
                fileDO.addRow(row);
                DataAccess.add(fileDO);
            } else {
                fileDO.updateRow(row);
                DataAccess.update(fileDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while storing path of file " + fileId, e);
        }
    }

    public String getPatchStoreLocation(Criteria criteria) {
        // The criteria comes from the caller. STORE_PATH is taken from the first matching row, and
        // null is returned when no row matches or the read fails.
        try {
            DataObject storeDO = DataAccess.get("PatchStoreLocation", criteria);
            if (!storeDO.isEmpty()) {
                return (String) storeDO.getFirstValue("PatchStoreLocation", "STORE_PATH");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting store location", e);
        }
        return null;
    }

    public boolean ifZipExists(Long patchId, Integer languageId) {
        // True only when the store row has a path ending in ".zip" (checked case-insensitively)
        // and that file exists on this server's disk.
        Object storePath = getStoreValue(patchId, languageId, "STORE_PATH");
        return storePath != null && String.valueOf(storePath).toLowerCase().endsWith(".zip") && new java.io.File(String.valueOf(storePath)).exists();
    }

    /**
     * True when every given patch is in the store (STATUS_ID 221, downloaded).
     */
    public boolean getPatchStatusInStore(ArrayList patchIds) {
        // Null or empty input gives false rather than a vacuous true.
        if (patchIds == null || patchIds.isEmpty()) {
            return false;
        }
        // Reads which of the given ids have a store row with STATUS_ID 221, then requires every
        // given id to be among them. containsAll uses equals, so the ids must have the same type
        // as the column values. Example: given [1, 2] where only 1 has such a row, the ids read
        // are [1] and the result is false.
        Criteria criteria = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), 221, QueryConstants.EQUAL));
        return getColumnValues("PatchStoreLocation", "PATCHID", criteria).containsAll(patchIds);
    }

    /**
     * Copies the store state of the patches into the download history of the task.
     */
    public void updateDownloadHistoryWithStoreData(Long downloadHistoryId, ArrayList patchIds) {
        try {
            // For each store row, the history row for this task and patch is deleted at once and a
            // fresh row is queued. All queued rows are added in one call after the loop. Patches
            // with no store row keep their existing history rows.
            Iterator rows = DataAccess.get("PatchStoreLocation", new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchIds.toArray(), QueryConstants.IN)).getRows("PatchStoreLocation");
            DataObject historyDO = new WritableDataObject();
            while (rows.hasNext()) {
                Row storeRow = (Row) rows.next();
                Criteria criteria = new Criteria(Column.getColumn("PatchDownloadHistoryDetails", "TASK_HISTORY_ID"), downloadHistoryId, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("PatchDownloadHistoryDetails", "PATCHID"), storeRow.get("PATCHID"), QueryConstants.EQUAL));
                // Each delete is committed as it runs, so if the final add fails, the old rows
                // stay deleted.
                DataAccess.delete("PatchDownloadHistoryDetails", criteria);
                Row historyRow = new Row("PatchDownloadHistoryDetails");
                historyRow.set("TASK_HISTORY_ID", downloadHistoryId);
                historyRow.set("PATCHID", storeRow.get("PATCHID"));
                historyRow.set("STATUS_ID", storeRow.get("STATUS_ID"));
                historyRow.set("REMARKS", storeRow.get("REMARKS"));
                historyDO.addRow(historyRow);
            }
            if (!historyDO.isEmpty()) {
                DataAccess.add(historyDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating download history " + downloadHistoryId, e);
        }
    }

    public DataObject getNotDownloadedMissingPatchDO() {
        // Store rows not yet at STATUS_ID 221 whose patch is not a dependency of any patch.
        return getStoreDO(false);
    }

    public DataObject getNotDownloadedDependencyMissingPatchDO() {
        // Store rows not yet at STATUS_ID 221 whose patch is a dependency of some patch.
        return getStoreDO(true);
    }

    public void addOrUpdateDeletedPatches(String fileName) {
        // Keyed by the file name, which is stored in PATCHNAME. Recording the same file again only
        // refreshes DELETED_TIME.
        try {
            Criteria criteria = new Criteria(Column.getColumn("DeletedPatchesFromStore", "PATCHNAME"), fileName, QueryConstants.EQUAL);
            DataObject deletedDO = DataAccess.get("DeletedPatchesFromStore", criteria);
            Row row = deletedDO.isEmpty() ? new Row("DeletedPatchesFromStore") : deletedDO.getFirstRow("DeletedPatchesFromStore");
            row.set("PATCHNAME", fileName);
            row.set("DELETED_TIME", System.currentTimeMillis());
            if (deletedDO.isEmpty()) {
                deletedDO.addRow(row);
                DataAccess.add(deletedDO);
            } else {
                deletedDO.updateRow(row);
                DataAccess.update(deletedDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while recording deleted patch " + fileName, e);
        }
    }

    public void deletedPatchesTableCleanup(Criteria criteria) {
        try {
            DataAccess.delete("DeletedPatchesFromStore", criteria);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while cleaning deleted patches", e);
        }
    }

    public String getLastModifiedTime(Long patchId, Integer languageId) {
        // Null when the patch has no location, no modified-time row, or the read fails.
        Long locationId = getPatchLocationId(patchId, languageId);
        return locationId == null ? null : (String) getValue("PMBinaryModifiedTime", "PMLOCATIONID", locationId, "LAST_MODIFIED_TIME");
    }

    public void addOrUpdateBinaryModifiedTime(Long patchId, Integer languageId, String lastModifiedTime) {
        // Without a location id there is no key, so nothing is stored and nothing is logged.
        Long locationId = getPatchLocationId(patchId, languageId);
        if (locationId == null) {
            return;
        }
        try {
            Criteria criteria = new Criteria(Column.getColumn("PMBinaryModifiedTime", "PMLOCATIONID"), locationId, QueryConstants.EQUAL);
            DataObject timeDO = DataAccess.get("PMBinaryModifiedTime", criteria);
            Row row = timeDO.isEmpty() ? new Row("PMBinaryModifiedTime") : timeDO.getFirstRow("PMBinaryModifiedTime");
            row.set("PMLOCATIONID", locationId);
            row.set("LAST_MODIFIED_TIME", lastModifiedTime);
            if (timeDO.isEmpty()) {
                timeDO.addRow(row);
                DataAccess.add(timeDO);
            } else {
                timeDO.updateRow(row);
                DataAccess.update(timeDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while storing modified time of patch " + patchId, e);
        }
    }

    public void deleteBinaryModifiedTime(Long patchId, Integer languageId) {
        // Without a location id there is nothing to delete, and the method returns quietly.
        Long locationId = getPatchLocationId(patchId, languageId);
        if (locationId == null) {
            return;
        }
        try {
            DataAccess.delete("PMBinaryModifiedTime", new Criteria(Column.getColumn("PMBinaryModifiedTime", "PMLOCATIONID"), locationId, QueryConstants.EQUAL));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while deleting modified time of patch " + patchId, e);
        }
    }

    /**
     * The column's values of the table's rows in the data object.
     */
    public ArrayList getColumnValuesAsList(DataObject dataObject, String tableName, String columnName) {
        // Reads from a data object that is already loaded, without querying. Unlike
        // getColumnValues, duplicates and nulls are kept.
        ArrayList values = new ArrayList();
        try {
            Iterator rows = dataObject.getRows(tableName);
            while (rows.hasNext()) {
                values.add(((Row) rows.next()).get(columnName));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + tableName + "." + columnName, e);
        }
        return values;
    }

    // ---- helpers ----

    private DataObject getStoreDO(boolean dependencyPatches) {
        try {
            // Selects store rows whose STATUS_ID is not 221. The dependency flag then either keeps
            // only the patches listed as some DEPENDENCYPATCHID, or removes them.
            SelectQuery query = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
            query.addSelectColumn(Column.getColumn("PatchStoreLocation", "*"));
            Criteria criteria = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), 221, QueryConstants.NOT_EQUAL);
            ArrayList dependencyIds = getColumnValues("PatchDependencies", "DEPENDENCYPATCHID", null);
            if (!dependencyIds.isEmpty()) {
                // Example: with dependency ids [10], true adds PATCHID IN (10) and false adds
                // PATCHID NOT IN (10).
                criteria = criteria.and(new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), dependencyIds.toArray(), dependencyPatches ? QueryConstants.IN : QueryConstants.NOT_IN));
            } else if (dependencyPatches) {
                return new WritableDataObject();
            }
            query.setCriteria(criteria);
            return DataAccess.get(query);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting not downloaded patches", e);
        }
        return new WritableDataObject();
    }

    private static Criteria locationCriteria(Long patchId, Integer languageId) {
        return new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"), patchId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), languageId, QueryConstants.EQUAL));
    }

    /**
     * Reads one column of the first location row for the patch and language. A missing row or a
     * failed read gives null.
     */
    private Object getLocationValue(Long patchId, Integer languageId, String column) {
        try {
            DataObject locationDO = DataAccess.get("PMPatchLocation", locationCriteria(patchId, languageId));
            if (!locationDO.isEmpty()) {
                return locationDO.getFirstValue("PMPatchLocation", column);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting " + column + " of patch " + patchId, e);
        }
        return null;
    }

    private Object getExtnValue(Long patchId, Integer languageId, String column) {
        // Two lookups: the location id first, then the extension row. Null as soon as either is
        // missing.
        Long locationId = getPatchLocationId(patchId, languageId);
        return locationId == null ? null : getValue("PMPatchLocationExtn", "PMLOCATIONID", locationId, column);
    }

    private Object getStoreValue(Long patchId, Integer languageId, String column) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), languageId, QueryConstants.EQUAL));
            DataObject storeDO = DataAccess.get("PatchStoreLocation", criteria);
            if (!storeDO.isEmpty()) {
                return storeDO.getFirstValue("PatchStoreLocation", column);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting store " + column + " of patch " + patchId, e);
        }
        return null;
    }

    /**
     * Equality lookup on one key column that returns the first row's value. A missing row, a null
     * value and a failed read all give null.
     */
    private static Object getValue(String table, String keyColumn, Object key, String column) {
        try {
            DataObject dataObject = DataAccess.get(table, new Criteria(Column.getColumn(table, keyColumn), key, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                return dataObject.getFirstValue(table, column);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting " + table + "." + column + " for " + key, e);
        }
        return null;
    }

    /**
     * Keeps each distinct value once, in first-read order, using the list's own contains; a null
     * value is kept once too. If the read fails partway, the values gathered so far are returned.
     */
    private static ArrayList getColumnValues(String table, String column, Criteria criteria) {
        ArrayList values = new ArrayList();
        try {
            Iterator rows = DataAccess.get(table, criteria).getRows(table);
            while (rows.hasNext()) {
                Object value = ((Row) rows.next()).get(column);
                if (!values.contains(value)) {
                    values.add(value);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + table + "." + column, e);
        }
        return values;
    }

    private static int count(String table, Criteria criteria) {
        try {
            // Loads all matching rows and takes their count in the result. A failed read gives 0.
            return DataAccess.get(table, criteria).size(table);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while counting " + table, e);
        }
        return 0;
    }
}
