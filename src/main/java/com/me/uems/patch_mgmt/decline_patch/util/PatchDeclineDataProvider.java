/*
 * Finds the patches a decline of applications or families covers, and the missing patches and
 * computers of custom groups. Family lookups resolve families to products and then reuse the
 * product query; the group lookups share one query over missing-patch rows joined to group
 * membership and to the computer's customer. column() reduces each result to distinct values of
 * one column, and empty product, family, patch or group lists return an empty list before any
 * query.
 */
package com.me.uems.patch_mgmt.decline_patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * What a decline affects: the patches of declined applications (PatchApplicableDetails.PRODUCTID)
 * and families (Product.FAMILYID), and the missing patches (AffectedPatchStatus) and computers of
 * custom groups (CustomGroupMemberRel).
 */
public class PatchDeclineDataProvider {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
    private static PatchDeclineDataProvider instance = null;

    public static synchronized PatchDeclineDataProvider getInstance() {
        if (instance == null) {
            instance = new PatchDeclineDataProvider();
        }
        return instance;
    }

    /**
     * Returns the distinct values of one column of the query's rows, in the order first met; e.g.
     * a patch applicable to two of the products appears once.
     */
    private ArrayList column(SelectQuery query, String table, String column) throws Exception {
        ArrayList list = new ArrayList();
        Iterator rows = DataAccess.get(query).getRows(table);
        while (rows.hasNext()) {
            Object value = ((Row) rows.next()).get(column);
            if (!list.contains(value)) {
                list.add(value);
            }
        }
        return list;
    }

    /** Patches of the given applications, among the given patches when a list is given. */
    public List getProductPatchesToDecline(Integer[] products, List patches) throws Exception {
        // No products means nothing to decline, and returning early avoids an IN over an empty
        // array.
        if (products.length == 0) {
            return new ArrayList();
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("PatchApplicableDetails"));
        query.addSelectColumn(Column.getColumn("PatchApplicableDetails", "*"));
        Criteria crit = new Criteria(Column.getColumn("PatchApplicableDetails", "PRODUCTID"), products, QueryConstants.IN);
        // A null list means all patches of the products; otherwise only those patches count, as
        // when addToDeclinedPatch checks newly added patches.
        if (patches != null) {
            crit = crit.and(new Criteria(Column.getColumn("PatchApplicableDetails", "PATCHID"), patches.toArray(), QueryConstants.IN));
        }
        query.setCriteria(crit);
        return column(query, "PatchApplicableDetails", "PATCHID");
    }

    /** Patches of the applications of the given families, among the given patches when a list is given. */
    public List getFamilyPatchesToDecline(Integer[] families, List patches) throws Exception {
        if (families.length == 0) {
            return new ArrayList();
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("Product"));
        query.addSelectColumn(Column.getColumn("Product", "*"));
        query.setCriteria(new Criteria(Column.getColumn("Product", "FAMILYID"), families, QueryConstants.IN));
        // A family without products yields an empty array, which the product method's guard turns
        // into an empty list.
        List products = column(query, "Product", "PRODUCTID");
        return getProductPatchesToDecline((Integer[]) products.toArray(new Integer[0]), patches);
    }

    private SelectQuery groupQuery(List patches, Long[] customers, List<Long> groups) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AffectedPatchStatus"));
        // Missing-patch rows are tied to groups by their resource being a group member, and to a
        // customer through the Resource row; a computer in two of the groups gives two rows, which
        // column() folds into one value.
        query.addJoin(new Join("AffectedPatchStatus", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AffectedPatchStatus", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("AffectedPatchStatus", "*"));
        query.setCriteria(new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), patches.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groups.toArray(), QueryConstants.IN))
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customers, QueryConstants.IN)));
        return query;
    }

    public ArrayList getAffectedPatchesForMultipleCG(List patches, Long[] customers, List<Long> groups) throws Exception {
        if (patches.isEmpty() || groups.isEmpty()) {
            return new ArrayList();
        }
        return column(groupQuery(patches, customers, groups), "AffectedPatchStatus", "PATCH_ID");
    }

    public ArrayList getAffectedResForMultipleCG(ArrayList patches, Long customerId, List<Long> groups) throws Exception {
        if (patches.isEmpty() || groups.isEmpty()) {
            return new ArrayList();
        }
        // Same query as for patches, read for RESOURCE_ID: each member computer of the groups that
        // misses any of the patches, once.
        return column(groupQuery(patches, new Long[]{customerId}, groups), "AffectedPatchStatus", "RESOURCE_ID");
    }
}
