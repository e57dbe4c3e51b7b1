package com.me.dc.customgroup.core;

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
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's custom group operations on top of the framework's: deleting a group, the action
 * log of group operations, and the progress of a bulk delete kept in the cache (per user, and the
 * set of groups being deleted right now).
 */
public class CustomGroupCoreUtil extends com.me.devicemanagement.framework.server.customgroup.CustomGroupCoreUtil {

    private static Logger cgLogger = Logger.getLogger("CustomGroupLogger");
    private static final String MULTI_CG_DELETE_STATUS = "MULTI_CG_DELETE_STATUS_";
    private static final String MULTI_CG_DELETE_SET = "MULTI_CG_DELETE_SET";

    public Map<String, String> getMultiCGDeleteCacheForUser(Long userId) {
        return (Map<String, String>) ApiFactoryProvider.getCacheAccessAPI().getCache(MULTI_CG_DELETE_STATUS + userId);
    }

    public void setMultiCGDeleteCacheForUser(Long userId, Map<String, String> statusMap) {
        ApiFactoryProvider.getCacheAccessAPI().putCache(MULTI_CG_DELETE_STATUS + userId, statusMap);
    }

    public Set<String> getMultiCGDeleteSetCache() {
        return (Set<String>) ApiFactoryProvider.getCacheAccessAPI().getCache(MULTI_CG_DELETE_SET);
    }

    public void setMultiCGDeleteSetCache(Set<String> currentDeleteSet) {
        ApiFactoryProvider.getCacheAccessAPI().putCache(MULTI_CG_DELETE_SET, currentDeleteSet);
    }

    /**
     * Deletes the customer's custom group: its member rows, its CustomGroup row and its Resource
     * row. With deleteAssociatedGroups, the custom groups that are members of it go the same way.
     */
    public void deleteCustomGroup(Long groupId, Long customerId, Boolean deleteAssociatedGroups) throws Exception {
        Criteria groupCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), groupId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        if (DataAccess.get("Resource", groupCriteria).isEmpty() || DataAccess.get("CustomGroup", groupId).isEmpty()) {
            throw new Exception("No custom group " + groupId + " for customer " + customerId);
        }
        Criteria memberCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL);
        List<Long> memberGroups = new ArrayList<>();
        if (Boolean.TRUE.equals(deleteAssociatedGroups)) {
            Iterator rows = DataAccess.get("CustomGroupMemberRel", memberCriteria).getRows("CustomGroupMemberRel");
            while (rows.hasNext()) {
                Long memberId = (Long) ((Row) rows.next()).get("MEMBER_RESOURCE_ID");
                if (!DataAccess.get("CustomGroup", memberId).isEmpty()) {
                    memberGroups.add(memberId);
                }
            }
        }
        DataAccess.delete("CustomGroupMemberRel", memberCriteria);
        DataAccess.delete("CustomGroupMemberRel", new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), groupId, QueryConstants.EQUAL));
        DataAccess.delete("CustomGroup", new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), groupId, QueryConstants.EQUAL));
        DataAccess.delete("Resource", groupCriteria);
        cgLogger.log(Level.INFO, "Custom group {0} deleted", groupId);
        for (Long memberGroup : memberGroups) {
            if (!DataAccess.get("CustomGroup", memberGroup).isEmpty()) {
                deleteCustomGroup(memberGroup, customerId, Boolean.TRUE);
            }
        }
    }

    /**
     * The custom groups (their Resource rows) of the group type whose names contain searchVal (all
     * when it is empty), limited to the groups mapped to the login unless it manages all computers.
     */
    public static DataObject getCustomGroupListDOWithinTechScopeForScopedUser(String searchVal, int groupType, Long loginID, Long userID) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Resource", "*"));
        Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), groupType, QueryConstants.EQUAL);
        if (searchVal != null && !searchVal.isEmpty()) {
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), searchVal, QueryConstants.CONTAINS, false));
        }
        if (!DMUserHandler.isUserManagingAllComputers(loginID)) {
            DataObject mappingDO = DataAccess.get("UserCustomGroupMapping", new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
            List groups = com.me.devicemanagement.framework.server.util.DBUtil.getColumnValuesAsList(mappingDO.getRows("UserCustomGroupMapping"), "GROUP_RESOURCE_ID");
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), groups.toArray(), QueryConstants.IN));
        }
        query.setCriteria(criteria);
        return DataAccess.get(query);
    }

    /** Logs the group operation in the action log, with the group's name first among the message's arguments. */
    public void addCGActionLog(Long customerId, String userName, String groupName, int eventId, String[] remarksArgs) {
        StringBuilder args = new StringBuilder(groupName == null ? "" : groupName);
        for (String arg : remarksArgs) {
            args.append("@@@").append(arg);
        }
        DCEventLogUtil.getInstance().addEvent(eventId, userName, groupName, "dc.customgroup.actionlog." + eventId, args.toString(), true, customerId);
    }
}
