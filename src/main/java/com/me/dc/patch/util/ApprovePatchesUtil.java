/*
 * Reads and changes a customer's manual patch approvals as rows of CustomerPatchStatus. Approval
 * adds rows, either one per given id or, in approveAllPatches, through an INSERT fed by a SELECT
 * that PatchDBUtil supplies. Unapproval deletes rows by criteria.
 * getNotApprovedPatchListInGivenPatches subtracts the patches that already have an approved or
 * declined row from the requested ids. unApproveAllPatches logs failures and rethrows them as
 * IllegalStateException, while the other data methods declare Exception.
 */
package com.me.dc.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.util.PatchDBUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manual patch approval of a customer, kept in CustomerPatchStatus: STATUS_ID 211 approved, 212
 * declined; a patch without a row is not approved.
 */
public class ApprovePatchesUtil {

    private static final Logger LOGGER = Logger.getLogger("PatchActionLogger");
    public static final int APPROVED = 211;
    public static final int DECLINED = 212;
    private static ApprovePatchesUtil instance = null;

    public static synchronized ApprovePatchesUtil getInstance() {
        if (instance == null) {
            instance = new ApprovePatchesUtil();
        }
        return instance;
    }

    /**
     * The customer filter that the reads and deletes here start from.
     */
    private Criteria customerCriteria(Long customerId) {
        return new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
    }

    /** The given patches that are neither approved nor declined for the customer. */
    public ArrayList getNotApprovedPatchListInGivenPatches(Long customerId, Long[] patchIds) throws Exception {
        // Only this customer's rows for the requested ids with status 211 or 212 are fetched, so a
        // row with any other status leaves its patch counted as not approved.
        Criteria criteria = customerCriteria(customerId)
                .and(new Criteria(Column.getColumn("CustomerPatchStatus", "PATCH_ID"), patchIds, QueryConstants.IN))
                .and(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), new Integer[]{APPROVED, DECLINED}, QueryConstants.IN));
        // Starts from all requested ids and removes each one found. For example, asking for [1, 2,
        // 3] when 2 is approved and 3 is declined gives [1].
        ArrayList notApproved = new ArrayList(Arrays.asList(patchIds));
        Iterator rows = DataAccess.get("CustomerPatchStatus", criteria).getRows("CustomerPatchStatus");
        while (rows.hasNext()) {
            // Row.get returns Object, so this is the remove(Object) overload: it removes by value,
            // not by index, and only the first occurrence of a repeated id.
            notApproved.remove(((Row) rows.next()).get("PATCH_ID"));
        }
        return notApproved;
    }

    public void approvePatches(Long[] patchIds, Long customerId, Long userId) throws Exception {
        DataObject statusDO = DataAccess.constructDataObject();
        // Builds one row per id, all with the same customer and user, and writes the whole batch
        // in a single DataAccess.add. Rows are only added here; nothing is merged with existing
        // rows.
        for (Long patchId : patchIds) {
            Row row = new Row("CustomerPatchStatus");
            row.set("CUSTOMER_ID", customerId);
            row.set("PATCH_ID", patchId);
            row.set("STATUS", "Approved");
            row.set("STATUS_ID", APPROVED);
            // The timestamp is taken inside the loop, so each row gets the clock value at the
            // moment it is built.
            row.set("UPDATED_TIME", System.currentTimeMillis());
            row.set("USER_ID", userId);
            statusDO.addRow(row);
        }
        DataAccess.add(statusDO);
        LOGGER.log(Level.INFO, "Approved patches {0} for customer {1}", new Object[]{Arrays.toString(patchIds), customerId});
    }

    /** Removes the approval of the given patches; declined patches stay declined. */
    public void unApprovePatches(Long[] patchIds, Long customerId) throws Exception {
        // Deletes the customer's rows for these ids unless the status is 212, so a row with any
        // other status goes, not only an approved one.
        DataAccess.delete("CustomerPatchStatus", customerCriteria(customerId)
                .and(new Criteria(Column.getColumn("CustomerPatchStatus", "PATCH_ID"), patchIds, QueryConstants.IN))
                .and(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), DECLINED, QueryConstants.NOT_EQUAL)));
    }

    public void unApproveAllPatches(Long customerId) {
        try {
            // Only status 211 rows are removed; declined rows and rows with other statuses remain.
            DataAccess.delete("CustomerPatchStatus", customerCriteria(customerId)
                    .and(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), APPROVED, QueryConstants.EQUAL)));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while unapproving the patches of customer " + customerId, e);
            // Wrapping the failure in an unchecked exception lets this method declare no throws
            // while callers still see it.
            throw new IllegalStateException("Unable to unapprove the patches of customer " + customerId, e);
        }
    }

    /** Approves every patch that has no status yet for the customer (declined ones stay declined). */
    public void approveAllPatches(Long customerId, Long userId) throws Exception {
        // The SELECT text comes from PatchDBUtil. Under SQL rules it must yield its columns in the
        // order of the INSERT column list below.
        String selectSQL = PatchDBUtil.getInstance().getInsertCustomerPatchStatusSQL(customerId, userId);
        // try-with-resources closes the connection after the single statement; count is the number
        // of inserted rows as executeUpdate reports it.
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            int count = RelationalAPI.getInstance().executeUpdate("INSERT INTO CustomerPatchStatus (CUSTOMER_ID, PATCH_ID, STATUS, STATUS_ID, UPDATED_TIME, USER_ID) " + selectSQL, connection);
            LOGGER.log(Level.INFO, "Approved {0} patches for customer {1}", new Object[]{count, customerId});
        }
    }
}
