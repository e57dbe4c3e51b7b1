/*
 * Checks how patch view filter handlers turn a column ID, a comparator and search values into
 * query criteria. The handlers look up each column ID in CRColumns rows stored under view 9100,
 * which give its table, column name and data type. The first test runs a Criteria against
 * AffectedPatchStatus rows and compares native SQL strings from ComputerViewFilterHandler. The
 * second compares the strings returned for each mix of FIXAVAILABLE choices.
 */
package com.adventnet.sym.server.patch.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.common.api.v1.model.DCViewFilterCriteria;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class PatchViewFilterTest {

    /**
     * The varargs values become the search value list, so "null" is passed as an ordinary string
     * next to the numbers.
     */
    private static DCViewFilterCriteria filter(long columnID, String comparator, String... values) {
        DCViewFilterCriteria criteria = new DCViewFilterCriteria();
        criteria.setColumnID(columnID);
        criteria.setComparator(comparator);
        criteria.setSearchValue(Arrays.asList(values));
        return criteria;
    }

    private static Row column(long id, String table, String name, String type) {
        Row row = new Row("CRColumns");
        row.set("COLUMN_ID", id);
        row.set("VIEW_ID", 9100L);
        row.set("TABLE_NAME", table);
        row.set("COLUMN_NAME", name);
        row.set("DATA_TYPE", type);
        return row;
    }

    @Test
    void statusFiltersSelectTheRowsOfTheGivenStatusesAndNullTakesTheRowsWithoutOne() throws Exception {
        WritableDataObject data = new WritableDataObject();
        data.addRow(column(9101L, "AffectedPatchStatus", "STATUS_ID", "INTEGER"));
        data.addRow(column(9102L, "cps", "STATUS_ID", "INTEGER"));
        data.addRow(column(9103L, "cr", "NAME", "CHAR"));
        for (long patch = 1; patch <= 3; patch++) {
            Row status = new Row("AffectedPatchStatus");
            status.set("RESOURCE_ID", 9100L);
            status.set("PATCH_ID", patch);
            // Patches 1 and 2 get status 201 and 202 and patch 3 gets none, so the filter of 201
            // plus null below matches patches 1 and 3, a count of 2.
            status.set("STATUS_ID", patch == 3 ? null : (int) (200 + patch));
            data.addRow(status);
        }
        DataAccess.add(data);

        Criteria criteria = new DetailedViewFilterHandler().getDCViewFilterCriteria(filter(9101L, "equal", "201", "null"));
        assertEquals(2, DataAccess.get("AffectedPatchStatus", criteria).size("AffectedPatchStatus"));

        ComputerViewFilterHandler computerFilter = new ComputerViewFilterHandler();
        // Several values plus null give an IS NULL test ORed with one IN list. The single value
        // 201 gives an equality followed by a CUSTOMER_ID=1 clause.
        assertEquals("((cps.STATUS_ID IS NULL) OR (cps.STATUS_ID IN (201, 202)))", computerFilter.getNativeDCViewFilterCriteria(filter(9102L, "equal", "201", "202", "null")));
        assertEquals("(cps.STATUS_ID = 201) AND cps.CUSTOMER_ID=1", computerFilter.getNativeDCViewFilterCriteria(filter(9102L, "equal", "201")));
        // The CHAR column gets its value quoted, with the apostrophe in it doubled.
        assertEquals("((cr.NAME = 'it''s'))", computerFilter.getNativeDCViewFilterCriteria(filter(9103L, "equal", "it's")));
    }

    /** The misconfiguration view's fix-available filter: all three choices restrict nothing. */
    @Test
    void fixAvailableFilterOfTheMisconfigurationView() throws Exception {
        WritableDataObject data = new WritableDataObject();
        data.addRow(column(9201L, "Misconfiguration", "FIXAVAILABLE", "INTEGER"));
        DataAccess.add(data);
        com.adventnet.sym.webclient.reports.action.SystemByMisconViewFilterHandler handler = new com.adventnet.sym.webclient.reports.action.SystemByMisconViewFilterHandler();
        // All three values give 1=1, and 0 with 1 give an OR of two equalities. The value 2 alone
        // gives a condition on ScopeMCDetails.GLOBAL_GPO_SYSTEMS rather than on FIXAVAILABLE.
        assertEquals("1=1", handler.getNativeDCViewFilterCriteria(filter(9201L, "equal", "0", "1", "2")));
        assertEquals(" (Misconfiguration.FIXAVAILABLE = 0 OR Misconfiguration.FIXAVAILABLE = 1) ", handler.getNativeDCViewFilterCriteria(filter(9201L, "equal", "0", "1")));
        assertEquals(" ScopeMCDetails.GLOBAL_GPO_SYSTEMS > 0 ", handler.getNativeDCViewFilterCriteria(filter(9201L, "equal", "2")));
    }
}
