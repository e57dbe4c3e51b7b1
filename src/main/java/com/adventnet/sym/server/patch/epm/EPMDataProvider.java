/*
 * Reads patch-database tables through DataAccess for callers that build scan data. Each method
 * either queries one table directly, or filters a table by product and optional service pack with
 * the criteria built by productCriteria. Most DataObject getters go through getTableDO, so a
 * failed read is logged and becomes an empty WritableDataObject, and callers see a failed read the
 * same way as one that found no rows. The other readers answer a failure with -1 or a possibly
 * partial collection. The instance is a lazily created singleton that holds nothing but the shared
 * logger.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads of the synced patch database that the scan resources and the patch downloads are built
 * from: patch details by product and service pack, platform of a patch, language and office
 * edition data, superseded and vulnerability relations.
 */
public class EPMDataProvider {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    /**
     * Created on the first getInstance call. The provider keeps no per-call state, so the one
     * instance is reused by every caller.
     */
    private static EPMDataProvider epmDataProvider = null;

    public static EPMDataProvider getInstance() {
        if (epmDataProvider == null) {
            epmDataProvider = new EPMDataProvider();
        }
        return epmDataProvider;
    }

    /**
     * PatchDetails joined with PMPatchType, so that the maximum of a PatchDetails column can be
     * taken per platform.
     */
    public SelectQuery getPatchDetailsMaxQuery() {
        SelectQuery query = new SelectQueryImpl(Table.getTable("PatchDetails"));
        // The inner join drops PatchDetails rows that have no PMPatchType row. No select columns
        // or criteria are set here, so the caller must add the aggregate column and any grouping
        // before running it.
        query.addJoin(new Join("PatchDetails", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
        return query;
    }

    /**
     * Gives the PLATFORM_ID of the first PMPatchType row for the patch. A missing row and a failed
     * read both give -1, so the two cases cannot be told apart.
     */
    public int getPlatformType(Long patchId) {
        try {
            DataObject typeDO = DataAccess.get("PMPatchType", new Criteria(Column.getColumn("PMPatchType", "PATCHID"), patchId, QueryConstants.EQUAL));
            if (!typeDO.isEmpty()) {
                // The column is read through Number and then narrowed with intValue, so any
                // numeric type stored in the column works.
                return ((Number) typeDO.getFirstValue("PMPatchType", "PLATFORM_ID")).intValue();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting platform of patch " + patchId, e);
        }
        return -1;
    }

    /**
     * True only when the list is non-empty and every patch has platform id 3. The loop stops at
     * the first patch that differs, and a patch with no type row gives -1 and so makes the result
     * false. Each id is turned into text and parsed with Long.valueOf, so Long, Integer and
     * numeric-string elements all work, while a non-numeric element throws NumberFormatException.
     * Example: ids [101, 102] with platforms 3 and 2 return false at 102.
     */
    public boolean isLinuxPlatFormPatches(ArrayList patchIds) {
        for (Object patchId : patchIds) {
            if (getPlatformType(Long.valueOf(String.valueOf(patchId))) != 3) {
                return false;
            }
        }
        // This line is reached only when no patch differed. An empty list therefore gives false
        // rather than a vacuous true.
        return !patchIds.isEmpty();
    }

    public boolean isLinuxPlatFormPatches(Long[] patchIds) {
        return isLinuxPlatFormPatches(new ArrayList(Arrays.asList(patchIds)));
    }

    /**
     * Maps each PATCHNAME to its PATCHID across all of PatchDetails. When two rows share a name,
     * the row read later wins. If the read fails partway, the entries put so far are still
     * returned.
     */
    public HashMap getPatchNameIDMap() {
        HashMap patchNameIDMap = new HashMap();
        try {
            // A null criteria reads every row of the table.
            Iterator rows = DataAccess.get("PatchDetails", (Criteria) null).getRows("PatchDetails");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                patchNameIDMap.put(row.get("PATCHNAME"), row.get("PATCHID"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting patch names", e);
        }
        return patchNameIDMap;
    }

    public ArrayList getHiddenProductList() {
        ArrayList hiddenProducts = new ArrayList();
        try {
            Iterator rows = DataAccess.get("Product", new Criteria(Column.getColumn("Product", "IS_HIDDEN"), true, QueryConstants.EQUAL)).getRows("Product");
            while (rows.hasNext()) {
                hiddenProducts.add(((Row) rows.next()).get("PRODUCTID"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting hidden products", e);
        }
        return hiddenProducts;
    }

    public DataObject getOSLanguagesDO() {
        return getTableDO("OSLanguages", null);
    }

    public DataObject getOfficeEditionTypeDO() {
        return getTableDO("OfficeEditionType", null);
    }

    /**
     * Returns the product's PatchDetails rows, or only that service pack's rows when servicePackId
     * is given. When discardSupercededPatches is set, the ids of all Patch rows with ISSUPERCEDED
     * = 1 are read first and excluded with NOT IN. If that read fails, an empty data object is
     * returned rather than the unfiltered rows.
     */
    public DataObject getPatchDetailedDO(Integer productId, Integer servicePackId, boolean discardSupercededPatches) {
        Criteria criteria = productCriteria("PatchDetails", productId, servicePackId);
        if (discardSupercededPatches) {
            List superseded = new ArrayList();
            try {
                Iterator rows = DataAccess.get("Patch", new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 1, QueryConstants.EQUAL)).getRows("Patch");
                while (rows.hasNext()) {
                    superseded.add(((Row) rows.next()).get("PATCHID"));
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while getting superseded patches", e);
                return new WritableDataObject();
            }
            // With no superseded ids the NOT IN is skipped, so the product criteria alone apply.
            if (!superseded.isEmpty()) {
                criteria = criteria.and(new Criteria(Column.getColumn("PatchDetails", "PATCHID"), superseded.toArray(), QueryConstants.NOT_IN));
            }
        }
        return getTableDO("PatchDetails", criteria);
    }

    public DataObject getSupersededTreeDO(Integer productId, Integer servicePackId) {
        return getTableDO("SupersededTree", productCriteria("SupersededTree", productId, servicePackId));
    }

    public DataObject getVulnerablePatchRelDO(Integer productId, Integer servicePackId) {
        return getTableDO("VulnerablePatchRel", productCriteria("VulnerablePatchRel", productId, servicePackId));
    }

    public DataObject getVulnerableProdRelDO(Integer productId, Integer servicePackId) {
        return getTableDO("VulnerableProdRel", productCriteria("VulnerableProdRel", productId, servicePackId));
    }

    /**
     * Matches PRODUCTID and, only when servicePackId is non-null, also SERVICEPACKID, so a null
     * service pack covers all of the product's packs. Example: (5, null) gives PRODUCTID = 5, and
     * (5, 2) gives PRODUCTID = 5 AND SERVICEPACKID = 2.
     */
    private static Criteria productCriteria(String table, Integer productId, Integer servicePackId) {
        Criteria criteria = new Criteria(Column.getColumn(table, "PRODUCTID"), productId, QueryConstants.EQUAL);
        if (servicePackId != null) {
            criteria = criteria.and(new Criteria(Column.getColumn(table, "SERVICEPACKID"), servicePackId, QueryConstants.EQUAL));
        }
        return criteria;
    }

    /**
     * Single-table read shared by the DataObject getters. The exception is logged here, and the
     * caller receives an empty writable object instead.
     */
    private static DataObject getTableDO(String table, Criteria criteria) {
        try {
            return DataAccess.get(table, criteria);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + table, e);
        }
        return new WritableDataObject();
    }
}
