/*
 * Keeps the listeners told of group changes and reads group types and members from the
 * CustomGroup, CustomGroupMemberRel and Resource tables. Callers register listeners with
 * addMDMCustomGroupListener, then call invokeGroupListeners with one of the four operation
 * constants. Listeners are told in the order they were added, and a listener that throws is logged
 * without stopping the rest. getDeviceListFromResourceList builds on getMemberIdListForGroups: it
 * takes device members directly and turns user members into their managed devices through
 * ManagedUserHandler. The listener list belongs to the instance, so only listeners added to the
 * instance from getInstance hear events fired through it.
 */
package com.adventnet.sym.server.mdm.group;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.mdm.core.ManagedUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Device-management groups (CustomGroup rows of the MDM group types, their members in
 * CustomGroupMemberRel) and the listeners told of groups being added, deleted and modified.
 */
public class MDMGroupHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    /**
     * Created on the first getInstance call and reused after that, so every caller that goes
     * through getInstance shares one listener list.
     */
    private static MDMGroupHandler mdmGroupHandler = null;
    /** Group types apps and profiles are distributed to: device groups (3 iOS, 4 Android, 5 Windows, 6 mixed) and user groups (7). */
    private static final List<Integer> DISTRIBUTION_GROUP_TYPES = Arrays.asList(3, 4, 5, 6, 7);
    /**
     * Operation codes for invokeGroupListeners. Any other value still runs the loop but calls no
     * listener method.
     */
    public static final int GROUP_ADDED = 1;
    public static final int GROUP_PRE_DELETE = 2;
    public static final int GROUP_DELETED = 3;
    public static final int GROUP_MODIFIED = 4;
    /**
     * Nothing filters duplicates, so a listener added twice is told of each event twice.
     */
    private final List<MDMCustomGroupListner> listeners = new ArrayList<>();

    public static MDMGroupHandler getInstance() {
        if (mdmGroupHandler == null) {
            mdmGroupHandler = new MDMGroupHandler();
        }
        return mdmGroupHandler;
    }

    /**
     * Each call returns the same Arrays.asList list, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public static List<Integer> getDistributionGroupType() {
        return DISTRIBUTION_GROUP_TYPES;
    }

    public void addMDMCustomGroupListener(MDMCustomGroupListner listener) {
        listeners.add(listener);
    }

    /** Tells every listener of the group event (GROUP_ADDED, GROUP_PRE_DELETE, GROUP_DELETED, GROUP_MODIFIED). */
    public void invokeGroupListeners(GroupEvent groupEvent, int operation) {
        for (MDMCustomGroupListner listener : listeners) {
            // The try sits inside the loop so the remaining listeners are still told when one
            // listener throws.
            try {
                if (operation == GROUP_ADDED) {
                    listener.customGroupAdded(groupEvent);
                } else if (operation == GROUP_PRE_DELETE) {
                    listener.customGroupPreDelete(groupEvent);
                } else if (operation == GROUP_DELETED) {
                    listener.customGroupDeleted(groupEvent);
                } else if (operation == GROUP_MODIFIED) {
                    listener.customGroupModified(groupEvent);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception in group listener " + listener.getClass().getName(), ex);
            }
        }
    }

    /** The group's GROUP_TYPE; null when there is no such group. */
    public Integer getGroupType(Long groupId) {
        try {
            // Any exception is turned into null, so a caller cannot tell a lookup failure from a
            // group that does not exist.
            return (Integer) DBUtil.getValueFromDB("CustomGroup", "RESOURCE_ID", groupId, "GROUP_TYPE");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getting the type of group " + groupId, ex);
            return null;
        }
    }

    /** The members of the groups that are resources of the type (2 user, 120 device). */
    public static List<Long> getMemberIdListForGroups(List groupIds, int memberType) {
        List<Long> members = new ArrayList<>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            // The inner join to Resource lets the query filter on the member's RESOURCE_TYPE. A
            // member with no Resource row is left out.
            query.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupIds.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), memberType, QueryConstants.EQUAL)));
            query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
            DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
            while (dataSet.next()) {
                Long member = (Long) dataSet.getValue("MEMBER_RESOURCE_ID");
                // A member of several of the groups is listed once, in the order it first appears.
                if (!members.contains(member)) {
                    members.add(member);
                }
            }
        } catch (Exception ex) {
            // Members read before the failure are still returned, so the list may be partial or
            // empty.
            LOGGER.log(Level.SEVERE, "Exception while getting the members of groups " + groupIds, ex);
        }
        return members;
    }

    /** The devices of the groups: device members and the devices of user members, each once. */
    public List<Long> getDeviceListFromResourceList(List<Long> groupIds) {
        // The LinkedHashSet keeps first-seen order and drops repeats. For example, device 11 as a
        // direct member plus user 7 owning devices 11 and 12 gives [11, 12].
        Set<Long> devices = new LinkedHashSet<>();
        // A null or empty list returns an empty list without querying.
        if (groupIds != null && !groupIds.isEmpty()) {
            devices.addAll(getMemberIdListForGroups(groupIds, 120));
            List<Long> users = getMemberIdListForGroups(groupIds, 2);
            if (!users.isEmpty()) {
                devices.addAll(ManagedUserHandler.getInstance().getManagedDevicesListForManagedUsers(users));
            }
        }
        return new ArrayList<>(devices);
    }
}
