package com.me.dc.server.addons;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Lists custom groups split by whether they have a SecurityManagedEntity row, filters computer ids
 * by SecurityManagedResource, and maps addon names to display names. Every method catches
 * Exception, logs it and returns what it had built so far, so callers get an empty or partial
 * list, never an exception.
 */
public class SecurityAddonHandler implements AddOnsApplicationHandler {

    private static String className = "SecurityAddonHandler";
    private static Logger logger = Logger.getLogger("SecurityAddonLogger");

    /**
     * Returns one map per group with keys resourceId, domain, resourceName, resourceType,
     * groupCategory and members. A rangeIndex of -1 turns paging off; otherwise limit rows are
     * read from rangeIndex. Sorting is by Resource.NAME, descending only when sortOrder equals
     * "desc" ignoring case.
     */
    public List<Map<String, Object>> getUESManagedCGsInfo(String searchStr, int rangeIndex, int limit, String sortOrder) {
        List<Map<String, Object>> securityManagedCGsList = new ArrayList<Map<String, Object>>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedEntity"));
            selectQuery.addJoin(new Join("SecurityManagedEntity", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            if (StringUtils.isNotEmpty(searchStr)) {
                selectQuery.setCriteria(new Criteria(Column.getColumn("Resource", "NAME"), searchStr, 12, false));
            }
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID", "CGR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_TYPE"));

            boolean isAsc = true;
            if (StringUtils.isNotEmpty(sortOrder) && sortOrder.equalsIgnoreCase("desc")) {
                isAsc = false;
            }
            selectQuery.addSortColumn(new SortColumn("Resource", "NAME", isAsc));
            // Paging and DISTINCT are applied together, so an unpaged call runs without DISTINCT.
            if (rangeIndex != -1) {
                selectQuery.setRange(new Range(rangeIndex, limit));
                selectQuery.setDistinct(true);
            }
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            DataObject memberDo = null;
            List<Long> cgIds = new ArrayList<Long>();
            // All group ids on this page are collected first so that members come back from a
            // single query, not one query per group. The rows are split per group in memory
            // further down.
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator<Row> cgRowIterator = dataObject.getRows("Resource");
                while (cgRowIterator.hasNext()) {
                    Row unManagedCGRow = cgRowIterator.next();
                    cgIds.add((Long) unManagedCGRow.get("RESOURCE_ID"));
                }
                SelectQuery memberSelectQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
                memberSelectQuery.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgIds.toArray(), 8));
                memberSelectQuery.addJoin(new Join("CustomGroupMemberRel", "SecurityManagedResource",
                        new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
                memberSelectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
                memberSelectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
                memberDo = SyMUtil.getPersistence().get(memberSelectQuery);
            }

            if ((dataObject != null) && (!dataObject.isEmpty())) {
                Iterator<Row> managedComputerRowIterator = dataObject.getRows("Resource");
                while (managedComputerRowIterator.hasNext()) {
                    Row managedCGRow = managedComputerRowIterator.next();
                    Map<String, Object> customGroupInfo = new LinkedHashMap<String, Object>();
                    customGroupInfo.put("resourceId", (Long) managedCGRow.get("RESOURCE_ID"));
                    customGroupInfo.put("domain", (String) managedCGRow.get("DOMAIN_NETBIOS_NAME"));
                    customGroupInfo.put("resourceName", (String) managedCGRow.get("NAME"));
                    customGroupInfo.put("resourceType", managedCGRow.get("RESOURCE_TYPE"));
                    // The 0 is always overwritten by the lookup below. The key is named
                    // groupCategory but holds CustomGroup.GROUP_TYPE.
                    Integer groupCategory = 0;
                    Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), managedCGRow.get("RESOURCE_ID"), 0);
                    groupCategory = (Integer) dataObject.getValue("CustomGroup", "GROUP_TYPE", criteria);
                    customGroupInfo.put("groupCategory", groupCategory);

                    // Each map always gets a members list, which is empty when the member query
                    // returned nothing.
                    List<Long> computerIds = new ArrayList();
                    if (memberDo != null && !memberDo.isEmpty()) {
                        Criteria criteria2 = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), managedCGRow.get("RESOURCE_ID"), 0);
                        Iterator memberIterator = memberDo.getRows("CustomGroupMemberRel", criteria2);
                        while (memberIterator.hasNext()) {
                            Row computerRow = (Row) memberIterator.next();
                            computerIds.add((Long) computerRow.get("MEMBER_RESOURCE_ID"));
                        }
                    }
                    customGroupInfo.put("members", computerIds);
                    securityManagedCGsList.add(customGroupInfo);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in getSecurityManagedCGsInfo.  Exception is :: " + exp.getMessage());
        }

        return securityManagedCGsList;
    }

    /**
     * Same map shape as getUESManagedCGsInfo, but only for groups with GROUP_CATEGORY 1 or 5,
     * GROUP_TYPE 1 and a null SECURITY_MNGD_ENTITY_ID. Paging and sorting follow the same rules.
     */
    public List<Map<String, Object>> getUESUnManagedCGsInfo(String searchStr, int rangeIndex, int limit, String sortOrder) {
        List<Map<String, Object>> dcmanagedCGsList = new ArrayList<Map<String, Object>>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
            selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("CustomGroup", "SecurityManagedEntity", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
            Criteria dynamicCG = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), new int[]{1, 5}, 8);
            dynamicCG = dynamicCG.and(new Criteria(Column.getColumn("SecurityManagedEntity", "SECURITY_MNGD_ENTITY_ID"), (Object) null, 0));
            Criteria userCG = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, 0);
            dynamicCG = dynamicCG.and(userCG);
            if (StringUtils.isNotEmpty(searchStr)) {
                dynamicCG = dynamicCG.and(new Criteria(Column.getColumn("Resource", "NAME"), searchStr, 12, false));
            }
            selectQuery.setCriteria(dynamicCG);
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID", "CGR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_TYPE"));
            boolean isAsc = true;
            if (StringUtils.isNotEmpty(sortOrder) && sortOrder.equalsIgnoreCase("desc")) {
                isAsc = false;
            }
            selectQuery.addSortColumn(new SortColumn("Resource", "NAME", isAsc));
            if (rangeIndex != -1) {
                selectQuery.setRange(new Range(rangeIndex, limit));
                selectQuery.setDistinct(true);
            }
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // This flag is set to TRUE before the per-group member queries. Both the normal path
            // and the catch set it back to FALSE, and any new exit from this try has to do the
            // same.
            CustomGroupUtil.setSkipCustomGroupMemberTree(Boolean.TRUE);
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator<Row> unManagedCGRowIterator = dataObject.getRows("Resource");
                while (unManagedCGRowIterator.hasNext()) {
                    Row unManagedCGRow = unManagedCGRowIterator.next();
                    Map<String, Object> customGroupInfo = new LinkedHashMap<String, Object>();
                    customGroupInfo.put("resourceId", (Long) unManagedCGRow.get("RESOURCE_ID"));
                    customGroupInfo.put("domain", (String) unManagedCGRow.get("DOMAIN_NETBIOS_NAME"));
                    customGroupInfo.put("resourceName", (String) unManagedCGRow.get("NAME"));
                    customGroupInfo.put("resourceType", unManagedCGRow.get("RESOURCE_TYPE"));
                    Integer groupCategory = 0;
                    Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), unManagedCGRow.get("RESOURCE_ID"), 0);
                    groupCategory = (Integer) dataObject.getValue("CustomGroup", "GROUP_TYPE", criteria);
                    customGroupInfo.put("groupCategory", groupCategory);
                    // This runs one member query per group row, so a page of n groups costs n
                    // extra queries.
                    SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
                    query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
                    query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
                    // Members are read for every id that getAllMappedCGIds returns for this group,
                    // not only for the group's own id.
                    Criteria criteria1 = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), CustomGroupUtil.getAllMappedCGIds(unManagedCGRow.get("RESOURCE_ID")), 8);
                    query.setCriteria(criteria1);
                    DataObject memberDo = DataAccess.get(query);
                    List<Long> computerIds = DBUtil.getColumnValuesAsList(memberDo.getRows("CustomGroupMemberRel"), "MEMBER_RESOURCE_ID");

                    customGroupInfo.put("members", computerIds);
                    dcmanagedCGsList.add(customGroupInfo);
                }
            }
            CustomGroupUtil.setSkipCustomGroupMemberTree(Boolean.FALSE);
        } catch (Exception exp) {
            CustomGroupUtil.setSkipCustomGroupMemberTree(Boolean.FALSE);
            logger.log(Level.SEVERE, "Exception occurred in getDCManagedCGsInfo.  Exception is :: " + exp.getMessage());
        }
        return dcmanagedCGsList;
    }

    /**
     * Matches five addon names, ignoring case, to I18N keys. An unknown name, or a failed lookup,
     * returns addonName unchanged. A null addonName throws inside the try and comes back as null.
     */
    private String getUserFriendlyName(String addonName) {
        String userFriendlyName = addonName;
        try {
            if (addonName.equalsIgnoreCase("ApplicationControl")) {
                userFriendlyName = I18N.getMsg("smp.appctrl.commmon.application_control", new Object[0]);
            } else if (addonName.equalsIgnoreCase("DeviceControl")) {
                userFriendlyName = I18N.getMsg("smp.common.device_control", new Object[0]);
            } else if (addonName.equalsIgnoreCase("BitLocker")) {
                userFriendlyName = I18N.getMsg("dc.inv.BITLOCKER", new Object[0]);
            } else if (addonName.equalsIgnoreCase("Vulnerability")) {
                userFriendlyName = I18N.getMsg("dc.common.VULNERABILITY_MANAGEMENT", new Object[0]);
            } else if(addonName.equalsIgnoreCase("BrowserSecurity")){
                userFriendlyName =  I18N.getMsg("dc.common.BROWSER_SECURITY", new Object[0]);
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in getDCManagedCGsInfo.  Exception is :: " + exp.getMessage());
        }
        return userFriendlyName;
    }

    /**
     * Returns the ids of security-managed custom groups that contain any of the given computers.
     */
    public List<Long> getSecurityManagedCGs(List<Long> computerIds) {
        List<Long> cgIds = new ArrayList<Long>();
        try {
            // Null or empty input returns an empty list without running a query, which also keeps
            // an empty IN list out of the criteria.
            if (computerIds == null || computerIds.size() <= 0) {
                return cgIds;
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
            selectQuery.addJoin(new Join("CustomGroup", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("CustomGroup", "SecurityManagedEntity", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), computerIds.toArray(), 8));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Iterator<Row> iterator = dataObject.getRows("CustomGroup");
                while (iterator.hasNext()) {
                    Row cgRow = iterator.next();
                    cgIds.add((Long) cgRow.get("RESOURCE_ID"));
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in getDCManagedCGsInfo.  Exception is :: " + exp.getMessage());
        }
        return cgIds;
    }

    /**
     * Returns the members of group cgId that have no SecurityManagedResource row. The list is
     * empty when there are none or when the query fails.
     */
    public List<Long> fetchUnmanagedSecurityResourcesfromCG(Long cgId) {
        String methodName = "fetchResourceForCG";
        logger.log(Level.INFO, "Entered " + methodName);
        List resIds = new ArrayList();

        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            // cgId is repeated in the join condition and in the WHERE criteria below, so the
            // joined table is matched only for this group's member rows.
            Criteria joinCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), Column.getColumn("SecurityManagedResource", "RESOURCE_ID"), 0);
            joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgId, 0));
            selectQuery.addJoin(new Join("CustomGroupMemberRel", "SecurityManagedResource", joinCriteria, 1));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "*"));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "SECURITY_MNGD_RESOURCE_ID"));
            Criteria criteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgId, 0);
            // A member with no matching SecurityManagedResource row gets a null
            // SECURITY_MNGD_RESOURCE_ID, and only those members are kept.
            criteria = criteria.and(new Criteria(Column.getColumn("SecurityManagedResource", "SECURITY_MNGD_RESOURCE_ID"), (Object) null, 0));
            selectQuery.setCriteria(criteria);
            DataObject doj = SyMUtil.getPersistence().get(selectQuery);
            if (!doj.isEmpty()) {
                Iterator<Row> cgResources = doj.getRows("CustomGroupMemberRel");
                resIds = DBUtil.getColumnValuesAsList(cgResources, "MEMBER_RESOURCE_ID");

            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: ", e);
        }
        return resIds;
    }

    /**
     * Returns a new list holding managedComputerIdList minus ids already present in
     * SecurityManagedResource. The input list is only read. Null input throws at addAll and
     * returns an empty list. A failure in a later batch returns the list with only the earlier
     * batches removed.
     */
    private List<Long> removeExistingResourceIDs(List<Long> managedComputerIdList) {
        String methodName = "removeExistingResourceIDs";
        logger.log(Level.INFO, "Entered removeExistingResourceIDs");
        List<Long> newComputerList = new ArrayList<Long>();
        try {
            newComputerList.addAll(managedComputerIdList);
            int rowIndex = 0;
            // Ids are queried in slices of 5000 to keep each IN list bounded.
            int batch = 5000;
            int listSize = managedComputerIdList.size();
            int loopCount = listSize / batch;
            // This is ceiling division. For 12001 ids, 12001 / 5000 = 2 with remainder 1, giving 3
            // batches: [0,5000), [5000,10000) and [10000,12001).
            loopCount = listSize % batch > 0 ? ++loopCount : loopCount;

            for (int index = 0; index < loopCount; index++) {
                // subList is a view of the input, so the input must not be structurally changed
                // while this loop runs.
                List<Long> currentSelection = managedComputerIdList.subList(rowIndex, Math.min(rowIndex + batch, listSize));
                rowIndex += batch;
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
                selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "*"));
                Criteria resourceIdCriteria = new Criteria(Column.getColumn("SecurityManagedResource", "RESOURCE_ID"), currentSelection.toArray(), 8);
                selectQuery.setCriteria(resourceIdCriteria);
                DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
                if (!dataObject.isEmpty()) {
                    Iterator<Row> securityManagedResourceRowIterator = dataObject.getRows("SecurityManagedResource");
                    List<Long> existingResourceList = DBUtil.getColumnValuesAsList(securityManagedResourceRowIterator, "RESOURCE_ID");
                    // removeAll drops every occurrence, so duplicate input ids that already exist
                    // are all removed.
                    newComputerList.removeAll(existingResourceList);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, new StringBuilder().append("Exception occurred in Class : ").append(className)
                    .append(" ::  Method : ").append("removeExistingResourceIDs").append(".  Exception is :: ").append(exp.getMessage()).toString());
        }

        return newComputerList;
    }

}
