/*
 * Tests the static custom group sharing settings kept by CustomGroupCoreUtil. A null customer ID
 * writes the global settings, and a customer ID writes that customer's own settings. The tests
 * also check which technicians share groups with a given login, and that turning global super-set
 * sharing off clears IS_SHARED on an existing group. Every test writes the global settings it
 * needs before checking anything.
 */
package com.me.devicemanagement.framework.server.customgroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class CustomGroupCoreUtilTest {

    @Test
    void aCustomersOwnSharingSettingsOverrideTheGlobalOnes() {
        // Before customer 7 has settings of its own, reading it gives the global values just
        // written: sub true, super false, equal true.
        assertTrue(CustomGroupCoreUtil.updateStaticCGShareSettings(null, true, false, true));
        assertEquals(Map.of("SUB_SET_SHARING", true, "SUPER_SET_SHARING", false, "EQUAL_SET_SHARING", true), CustomGroupCoreUtil.getStaticCGShareSettings(7L));
        assertTrue(CustomGroupCoreUtil.updateStaticCGShareSettings(7L, false, false, false));
        assertEquals(Map.of("SUB_SET_SHARING", false, "SUPER_SET_SHARING", false, "EQUAL_SET_SHARING", false), CustomGroupCoreUtil.getStaticCGShareSettings(7L));
    }

    @Test
    void techniciansOfTheSameOrALowerScopeShareTheirGroups() throws Exception {
        // login 901 manages groups 1 and 2; 902 the same; 903 group 1 only; 904 groups 1 and 3
        DataObject mapping = new WritableDataObject();
        long[][] scopes = {{901, 1}, {901, 2}, {902, 1}, {902, 2}, {903, 1}, {904, 1}, {904, 3}};
        for (long[] scope : scopes) {
            Row row = new Row("UserCustomGroupMapping");
            row.set("LOGIN_ID", scope[0]);
            row.set("GROUP_RESOURCE_ID", scope[1]);
            mapping.addRow(row);
        }
        DataAccess.add(mapping);
        // Sub and equal sharing on, super off.
        CustomGroupCoreUtil.updateStaticCGShareSettings(null, true, false, true);
        // Worked case: 901 manages groups 1 and 2. 902 has the equal set and 903 a subset, so both
        // share; 904's groups 1 and 3 are not within 901's set, so it does not. The result is
        // sorted because its order is not fixed.
        List<Long> loginIds = CustomGroupCoreUtil.addCGSharingTechLoginIds(new ArrayList<>(), 901L, null);
        assertEquals(List.of(902L, 903L), loginIds.stream().sorted().toList());
    }

    @Test
    void turningGlobalSuperSetSharingOffUnsharesTheGroups() throws Exception {
        assertTrue(CustomGroupCoreUtil.updateStaticCGShareSettings(null, true, true, true));
        DataObject group = new WritableDataObject();
        // Resource, CustomGroup and CustomGroupExtn rows share RESOURCE_ID 7701 and are added
        // together, with IS_SHARED true while super-set sharing is on.
        Row resource = new Row("Resource");
        resource.set("RESOURCE_ID", 7701L);
        resource.set("NAME", "Finance laptops");
        resource.set("CUSTOMER_ID", 1L);
        group.addRow(resource);
        Row customGroup = new Row("CustomGroup");
        customGroup.set("RESOURCE_ID", 7701L);
        group.addRow(customGroup);
        Row extn = new Row("CustomGroupExtn");
        extn.set("RESOURCE_ID", 7701L);
        extn.set("IS_SHARED", true);
        group.addRow(extn);
        DataAccess.add(group);

        // Switching only super-set sharing off is expected to set IS_SHARED to false on group
        // 7701.
        assertTrue(CustomGroupCoreUtil.updateStaticCGShareSettings(null, true, false, true));
        assertEquals(false, DataAccess.get("CustomGroupExtn", new Criteria(Column.getColumn("CustomGroupExtn", "RESOURCE_ID"), 7701L, QueryConstants.EQUAL))
                .getFirstValue("CustomGroupExtn", "IS_SHARED"));
    }
}
