/*
 * Writes four computers and three group memberships through DataAccess once, then reads them back
 * through RelationalAPI with a join, criteria and a sort to check the SELECTs the installed
 * generator emits. The MSP test switches a system property and the thread's customer id and
 * restores both, because the other tests expect every customer's rows.
 */
package com.adventnet.db.adapter.postgres;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Rows written through DataAccess read back through RelationalAPI, whose SELECTs
 *  DCPostgresSQLGenerator shapes (customer criteria in MSP mode). */
class DCPostgresSQLGeneratorTest {
    /**
     * Group id used both by the inserted memberships and by the reading query, so the query finds
     * only rows this class added under it.
     */
    private static final Long GROUP_ID = 9100L;

    @BeforeAll
    static void addComputersToGroup() throws Exception {
        DataObject dataObject = new WritableDataObject();
        for (Object[] computer : new Object[][]{{"alpha", 1L}, {"beta", 2L}, {"gamma", 1L}, {"other", 1L}}) {
            Row computerRow = new Row("PersistenceTestComputer");
            computerRow.set("NAME", computer[0]);
            computerRow.set("CUSTOMER_ID", computer[1]);
            dataObject.addRow(computerRow);
            // "other" gets no membership, so the inner join must exclude it.
            if (!"other".equals(computer[0])) {
                Row memberRow = new Row("CustomGroupMemberRel");
                memberRow.set("GROUP_RESOURCE_ID", GROUP_ID);
                // The id is taken from the computer row before the add; the assertion after the
                // add checks that a Long id reached the member row.
                memberRow.set("MEMBER_RESOURCE_ID", computerRow.get("RESOURCE_ID"));
                dataObject.addRow(memberRow);
            }
        }
        DataAccess.add(dataObject);
        assertInstanceOf(Long.class, dataObject.getFirstValue("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
    }

    private static List<String> groupMemberNames() throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("PersistenceTestComputer"));
        query.addJoin(new Join("PersistenceTestComputer", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("PersistenceTestComputer", "NAME"));
        query.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), GROUP_ID, QueryConstants.EQUAL));
        // false sorts descending, which gives gamma, beta, alpha.
        query.addSortColumn(new SortColumn(Column.getColumn("PersistenceTestComputer", "NAME"), false));
        List<String> names = new ArrayList<>();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             DataSet dataSet = RelationalAPI.getInstance().executeQuery(query, connection)) {
            while (dataSet.next()) {
                names.add((String) dataSet.getValue("name"));
            }
        }
        return names;
    }

    @Test
    void joinCriteriaAndSortReturnTheAddedRows() throws Exception {
        assertInstanceOf(DCPostgresSQLGenerator.class, RelationalAPI.getInstance().getSQLGenerator());
        assertEquals(Arrays.asList("gamma", "beta", "alpha"), groupMemberNames());
    }

    @Test
    void mspModeLimitsRowsToTheCurrentCustomer() throws Exception {
        // With MSP mode on and customer 2 set, the reading is limited to that customer: of alpha
        // (1), beta (2) and gamma (1), only beta remains.
        System.setProperty("msp.mode", "true");
        CustomerInfoThreadLocal.setCustomerId("2");
        try {
            assertEquals(Arrays.asList("beta"), groupMemberNames());
        } finally {
            CustomerInfoThreadLocal.setCustomerId(null);
            System.clearProperty("msp.mode");
        }
    }

    @Test
    void queryOnAColumnTheSchemaLacksFails() {
        SelectQuery query = new SelectQueryImpl(Table.getTable("PersistenceTestComputer"));
        query.addSelectColumn(Column.getColumn("PersistenceTestComputer", "NO_SUCH_COLUMN"));
        // The column is not in the schema, so DataAccess.get fails with DataAccessException rather
        // than returning an empty result.
        assertThrows(DataAccessException.class, () -> DataAccess.get(query));
    }
}
