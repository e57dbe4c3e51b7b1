/*
 * A shared instance builds a group in two writes. The Resource row is stored first, and its
 * generated RESOURCE_ID then keys the CustomGroup row and the member rows stored in the second
 * write. Only after both writes are every listener registered in CustomGroupUtil told. Deletion
 * runs the other way: the listeners are told first, then the member, group and Resource rows are
 * removed in that order.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates and deletes static custom groups (category and membership type 1): a Resource of type
 * 101 with its CustomGroup row and members (CustomGroupMemberRel); the custom group listeners are
 * told of each.
 */
public class CustomGroupFactory {
    private static Logger logger = Logger.getLogger("CustomGroupLogger");
    private static CustomGroupFactory customGroupFactory = null;

    public static synchronized CustomGroupFactory getCGObject() {
        if (customGroupFactory == null) {
            customGroupFactory = new CustomGroupFactory();
        }
        return customGroupFactory;
    }

    /** Creates the group with its members and returns its resource id. */
    public Long addGroup(CustomGroupDetails cgDetails) throws Exception {
        DataObject resourceDO = new WritableDataObject();
        Row resourceRow = new Row("Resource");
        resourceRow.set("NAME", cgDetails.groupName);
        resourceRow.set("DOMAIN_NETBIOS_NAME", cgDetails.domainName);
        resourceRow.set("RESOURCE_TYPE", 101);
        resourceRow.set("CUSTOMER_ID", cgDetails.customerId);
        resourceRow.set("DB_ADDED_TIME", System.currentTimeMillis());
        resourceDO.addRow(resourceRow);
        DataAccess.add(resourceDO);
        // RESOURCE_ID is never set above, so it is read back from resourceDO after the add; every
        // row of the second write depends on it.
        Long groupId = (Long) resourceDO.getFirstValue("Resource", "RESOURCE_ID");

        DataObject groupDO = new WritableDataObject();
        Row groupRow = new Row("CustomGroup");
        groupRow.set("RESOURCE_ID", groupId);
        groupRow.set("GROUP_TYPE", cgDetails.groupType);
        // Category and membership type are fixed at 1, whatever groupType holds.
        groupRow.set("GROUP_CATEGORY", 1);
        groupRow.set("MEMBERSHIP_TYPE", 1);
        groupRow.set("IS_EDITABLE", cgDetails.isEditable);
        groupDO.addRow(groupRow);
        // A null resourceIds gives a group with no members. Example: ids {11, 12} add one
        // CustomGroup row and two CustomGroupMemberRel rows that point from the group id to 11 and
        // 12.
        if (cgDetails.resourceIds != null) {
            for (Long memberId : cgDetails.resourceIds) {
                Row memberRow = new Row("CustomGroupMemberRel");
                memberRow.set("GROUP_RESOURCE_ID", groupId);
                memberRow.set("MEMBER_RESOURCE_ID", memberId);
                groupDO.addRow(memberRow);
            }
        }
        DataAccess.add(groupDO);
        logger.log(Level.INFO, "Custom group {0} added: {1}", new Object[]{cgDetails.groupName, groupId});
        // A listener's exception propagates to the caller although the group is already stored,
        // and the listeners after it are not told.
        for (CustomGroupListener listener : CustomGroupUtil.LISTENERS) {
            listener.customGroupAdded(new CustomGroupEvent(groupId, cgDetails.customerId));
        }
        return groupId;
    }

    /** Deletes the groups with their members; the listeners are told first, while the members can still be read. */
    public void deleteGroup(Long[] groupIds) throws Exception {
        for (Long groupId : groupIds) {
            DataObject resourceDO = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), groupId, QueryConstants.EQUAL));
            // The customer is read before anything is deleted. For an id with no Resource row it
            // is null, and the listeners and deletes still run.
            Long customerId = resourceDO.isEmpty() ? null : (Long) resourceDO.getFirstValue("Resource", "CUSTOMER_ID");
            CustomGroupEvent event = new CustomGroupEvent(groupId, customerId);
            for (CustomGroupListener listener : CustomGroupUtil.LISTENERS) {
                listener.customGroupDeleted(event);
            }
            // Rows that refer to the group id are deleted before the Resource row itself. A
            // failure stops the loop, leaving earlier ids deleted and later ones untouched.
            DataAccess.delete(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL));
            DataAccess.delete(new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), groupId, QueryConstants.EQUAL));
            DataAccess.delete(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), groupId, QueryConstants.EQUAL));
            logger.log(Level.INFO, "Custom group {0} deleted", groupId);
        }
    }
}
