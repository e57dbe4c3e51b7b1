/*
 * Checks two parts of the config dependencies API. First, a computer is added to and removed from
 * the custom group chosen by customer and group constant. Second, version strings are compared.
 */
package com.me.dc.som.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dc.server.factory.ConfigDependenciesApi;
import com.me.dc.server.factory.SoMApiFactoryProvider;

import org.junit.jupiter.api.Test;

class ConfigDependenciesApiImplTest {

    /**
     * Counts CustomGroupMemberRel rows whose group resource id matches.
     */
    private static int members(long groupId) throws Exception {
        return DataAccess.get("CustomGroupMemberRel", new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL)).size("CustomGroupMemberRel");
    }

    @Test
    void macEnrolledComputerJoinsAndLeavesTheCustomersGroup() throws Exception {
        DataObject groups = new WritableDataObject();
        // Two groups share the same name and resource type 101 but belong to customers 1 and 2.
        // This lets the test show that the group is picked by customer, not by name alone.
        for (long[] group : new long[][]{{9101L, 1L}, {9102L, 2L}}) {
            Row resource = new Row("Resource");
            resource.set("RESOURCE_ID", group[0]);
            resource.set("NAME", "Mac_Mdm_Enrolled@OperSys_15");
            resource.set("RESOURCE_TYPE", 101);
            resource.set("CUSTOMER_ID", group[1]);
            groups.addRow(resource);
        }
        DataAccess.add(groups);

        ConfigDependenciesApi api = SoMApiFactoryProvider.getConfigDependenciesApi();
        // Adding resource 501 twice for customer 2 leaves a single member in group 9102 and none
        // in customer 1's group, so a repeated add doesn't duplicate the membership.
        api.modifyMacCGAndCollection(2L, api.getMacOS15CGConstant(), 501L, "add");
        api.modifyMacCGAndCollection(2L, api.getMacOS15CGConstant(), 501L, "add");
        assertEquals(1, members(9102L));
        assertEquals(0, members(9101L));

        api.modifyMacCGAndCollection(2L, api.getMacOS15CGConstant(), 501L, "remove");
        assertEquals(0, members(9102L));
        // a customer without such a group: nothing happens
        api.modifyMacCGAndCollection(3L, api.getMacOS15CGConstant(), 501L, "add");
    }

    @Test
    void versionsCompareByNumericParts() {
        ConfigDependenciesApi api = SoMApiFactoryProvider.getConfigDependenciesApi();
        // Each call is expected true when the first version is at least the second. "10.15" equals
        // "10.15.0", so missing parts count as zero. "10.9" is below "10.14", so parts compare as
        // numbers, not text. A null first version gives false.
        assertTrue(api.compareVersions("10.15.7", "10.15"));
        assertTrue(api.compareVersions("10.15", "10.15.0"));
        assertTrue(api.compareVersions("13", "10.15"));
        assertFalse(api.compareVersions("10.9", "10.14"));
        assertFalse(api.compareVersions("12.6", "13"));
        assertFalse(api.compareVersions(null, "13"));
    }
}
