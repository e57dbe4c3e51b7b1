/*
 * Covers deleting custom groups through CustomGroupsOperationsTask and CustomGroupCoreUtil. The
 * helpers insert a Resource row with its CustomGroup row, and member relations, through
 * DataAccess. The tests then check which groups survive, the member rows, the per-user status map
 * of the bulk run and the event log entry. The first test puts a customer 2 group into a request
 * for customer 1. The second builds a group that can be reached along two paths.
 */
package com.me.dc.customgroup.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dc.customgroup.core.CustomGroupCoreUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class CustomGroupsOperationsTaskTest {

    /**
     * Inserts the Resource row first and takes its generated RESOURCE_ID from the returned data
     * object. The CustomGroup row then reuses that id, so the resource id is also the group id.
     */
    private static Long addGroup(String name, Long customerId) throws Exception {
        Row resource = new Row("Resource");
        resource.set("NAME", name);
        resource.set("RESOURCE_TYPE", 101);
        resource.set("CUSTOMER_ID", customerId);
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(resource);
        Long id = (Long) DataAccess.add(dataObject).getFirstValue("Resource", "RESOURCE_ID");
        Row group = new Row("CustomGroup");
        group.set("RESOURCE_ID", id);
        group.set("GROUP_TYPE", 1);
        DataObject groupObject = new WritableDataObject();
        groupObject.addRow(group);
        DataAccess.add(groupObject);
        return id;
    }

    /**
     * Writes only the relation row, so a member id does not need a Resource row; the first test
     * uses 5001 this way.
     */
    private static void addMember(Long groupId, Long memberId) throws Exception {
        Row member = new Row("CustomGroupMemberRel");
        member.set("GROUP_RESOURCE_ID", groupId);
        member.set("MEMBER_RESOURCE_ID", memberId);
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(member);
        DataAccess.add(dataObject);
    }

    /**
     * DataAccess.get looks the CustomGroup row up by its primary key, the group's resource id.
     */
    private static boolean exists(Long groupId) throws Exception {
        return !DataAccess.get("CustomGroup", groupId).isEmpty();
    }

    @Test
    void bulkDeleteRemovesTheCustomersGroupsAndCountsTheOtherAsFailed() throws Exception {
        Long sales = addGroup("Sales laptops", 1L);
        Long nested = addGroup("Sales laptops EU", 1L);
        // nested is a member of sales, so it is an associated group reached by the delete.
        addMember(sales, nested);
        addMember(sales, 5001L);
        Long otherCustomers = addGroup("Foreign group", 2L);

        Properties props = new Properties();
        // These are the inputs executeTask reads: operation type, the set of group ids, user name
        // and id, customer, and whether associated groups are deleted too.
        props.put("operationType", 7503);
        props.put("cgResourceIds", new HashSet<>(Arrays.asList(sales, otherCustomers)));
        props.put("userName", "admin");
        props.put("userID", 77L);
        props.put("customerID", 1L);
        props.put("deleteAssociatedGroups", Boolean.TRUE);
        new CustomGroupsOperationsTask().executeTask(props);

        // deleteAssociatedGroups set to TRUE takes nested down with sales. The group of customer 2
        // is left in place.
        assertTrue(!exists(sales) && !exists(nested));
        assertTrue(exists(otherCustomers));
        // No member rows of sales remain, including the one for 5001.
        assertEquals(0, DataAccess.get("CustomGroupMemberRel", new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), sales, QueryConstants.EQUAL)).size("CustomGroupMemberRel"));
        // The status is kept per user id 77. sales counts as 1 succeeded and otherCustomers as 1
        // failed; nested is not counted separately, and nothing is left in progress.
        Map<String, String> status = new CustomGroupCoreUtil().getMultiCGDeleteCacheForUser(77L);
        assertEquals("1", status.get("succeededCount"));
        assertEquals("1", status.get("failedCount"));
        assertEquals("0", status.get("inProgressCount"));
        assertEquals("false", status.get("isCGBulkDeletionInProgress"));
        // The first EventLog row of type 1203 names the deleted group.
        DataObject log = DataAccess.get("EventLog", new Criteria(Column.getColumn("EventLog", "EVENT_TYPE"), 1203, QueryConstants.EQUAL));
        assertEquals("Sales laptops", log.getFirstValue("EventLog", "EVENT_ITEM"));
    }

    @Test
    void aGroupSharedByTwoDeletedMembersIsDeletedOnce() throws Exception {
        // printers is reached twice, once directly from parent and once through floor.
        Long parent = addGroup("Office", 1L);
        Long floor = addGroup("Office floor", 1L);
        Long printers = addGroup("Office printers", 1L);
        addMember(parent, floor);
        addMember(parent, printers);
        addMember(floor, printers);

        // Deleting parent with associated groups must delete printers once without failing on the
        // second path.
        new CustomGroupCoreUtil().deleteCustomGroup(parent, 1L, Boolean.TRUE);

        assertTrue(!exists(parent) && !exists(floor) && !exists(printers));
    }
}
