package com.me.dc.server.addons;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.customgroup.core.CGBasedOnADUtil;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Collects managed and unmanaged computer entities and custom groups for the
 * security add-on, and turns their rows into maps and lists for callers.
 */
public class SecurityAddonHandler implements AddOnsApplicationHandler {

    private static Logger logger = Logger.getLogger("SecurityAddonLogger");

    /**
     * Returns one map per computer that has a SecurityManagedResource row and matches the
     * MANAGED_STATUS check, each with resourceId, resourceName, domain, resourceType,
     * remoteOffice, osName and platform, in that key order. A null filter list adds no condition,
     * while a non-null list, even an empty one, adds an IN-style condition on its column.
     */
    public List<Map<String, Object>> getUESManagedResourceEntityInfo(String searchStr, List<String> remoteOffice, List<String> osName, List<String> domainFilter, List<String> platform, int rangeIndex, int limit, String sortOrder) {
        String methodName = "getUESManagedResourceEntityInfo";
        List<Map<String, Object>> managedResouceEntityList = new ArrayList<Map<String, Object>>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
            selectQuery.addJoin(new Join("SecurityManagedResource", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("ManagedComputer", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 2));
            //For gettting the os specific details.
            selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));

            // The status condition is always applied, and every optional filter below is ANDed
            // onto it, so filters can only narrow the result.
            Criteria cri = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), 0);
            if (StringUtils.isNotEmpty(searchStr)) {
                cri = cri.and(new Criteria(Column.getColumn("Resource", "NAME"), searchStr, 2, false));
            }
            if (remoteOffice != null) {
                cri = cri.and(new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), remoteOffice.toArray(), 8));
            }
            if (osName != null) {
                cri = cri.and(new Criteria(Column.getColumn("Computer", "OS_NAME"), osName.toArray(), 8, false));
            }
            if (domainFilter != null) {
                cri = cri.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainFilter.toArray(), 8));
            }
            if (platform != null) {
                cri = cri.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platform.toArray(), 8));
            }
            selectQuery.setCriteria(cri);
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID", "BO_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID", "BR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
            // os related details
            selectQuery.addSelectColumn(Column.getColumn("Computer", "RESOURCE_ID", "CR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_NAME"));

            // Only "desc" in any letter case sorts names descending. Null, empty or any other
            // value sorts ascending.
            boolean isAsc = true;
            if (StringUtils.isNotEmpty(sortOrder) && sortOrder.equalsIgnoreCase("desc")) {
                isAsc = false;
            }
            selectQuery.addSortColumn(new SortColumn("Resource", "NAME", isAsc));
            // A rangeIndex of -1 returns every matching row and leaves the query non-distinct. Any
            // other value pages from rangeIndex with limit rows and also turns on distinct.
            if (rangeIndex != -1) {
                selectQuery.setRange(new Range(rangeIndex, limit));
                selectQuery.setDistinct(true);
            }
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                // The loop walks Resource rows only. The branch office and OS values are looked up
                // afterwards in the same DataObject by RESOURCE_ID, so no further queries run per
                // row.
                Iterator ManagedComputerRowIterator = dataObject.getRows("Resource");
                while (ManagedComputerRowIterator.hasNext()) {
                    Row managedComputerRow = (Row) ManagedComputerRowIterator.next();
                    Map<String, Object> ManagedComputerInfo = new LinkedHashMap<String, Object>();
                    ManagedComputerInfo.put("resourceId", managedComputerRow.get("RESOURCE_ID"));
                    ManagedComputerInfo.put("resourceName", managedComputerRow.get("NAME"));
                    ManagedComputerInfo.put("domain", managedComputerRow.get("DOMAIN_NETBIOS_NAME"));
                    ManagedComputerInfo.put("resourceType", managedComputerRow.get("RESOURCE_TYPE"));
                    // The office name takes two lookups. The computer's RESOURCE_ID gives
                    // BRANCH_OFFICE_ID in BranchMemberResourceRel, and that id gives
                    // BRANCH_OFFICE_NAME in BranchOfficeDetails.
                    Long officeID = (Long) dataObject.getValue("BranchMemberResourceRel", "BRANCH_OFFICE_ID", new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), managedComputerRow.get("RESOURCE_ID"), 0));
                    ManagedComputerInfo.put("remoteOffice", dataObject.getValue("BranchOfficeDetails", "BRANCH_OFFICE_NAME", new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), officeID, 0)));
                    ManagedComputerInfo.put("osName", dataObject.getValue("Computer", "OS_NAME", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), managedComputerRow.get("RESOURCE_ID"), 0)));
                    ManagedComputerInfo.put("platform", dataObject.getValue("Computer", "OS_PLATFORM", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), managedComputerRow.get("RESOURCE_ID"), 0)));
                    managedResouceEntityList.add(ManagedComputerInfo);
                }
            }
        } catch (Exception exp) {
            // Any failure is only logged. The caller gets the entries added before the failure, or
            // an empty list, and never an exception.
            logger.log(Level.SEVERE, "Exception occurred in Method Name" + methodName + "  Exception is :: " + exp.getMessage());
        }
        return managedResouceEntityList;
    }

    /**
     * Returns the RESOURCE_IDs of SecurityManagedEntity computers that pass the MANAGED_STATUS
     * check, in ascending id order. The list is empty when nothing matches or the query fails.
     */
    public List<Long> getUESManagedResourceEntityIds() {
        String methodName = "getUESManagedResourceEntityInfo";
        List<Long> managedResouceEntityList = new ArrayList<Long>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedEntity"));
            selectQuery.addJoin(new Join("SecurityManagedEntity", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));

            Criteria cri = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), 0);
            selectQuery.setCriteria(cri);
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));

            boolean isAsc = true;
            selectQuery.addSortColumn(new SortColumn("ManagedComputer", "RESOURCE_ID", isAsc));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator ManagedComputerRowIterator = dataObject.getRows("ManagedComputer");
                while (ManagedComputerRowIterator.hasNext()) {
                    Row managedComputerRow = (Row) ManagedComputerRowIterator.next();
                    managedResouceEntityList.add((Long) managedComputerRow.get("RESOURCE_ID"));
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Method Name" + methodName + "  Exception is :: " + exp.getMessage());
        }
        return managedResouceEntityList;
    }

    /**
     * Returns the same map shape as the managed lookup, but for computers that pass the
     * MANAGED_STATUS check and have no SecurityManagedResource row. The filters, sorting and
     * paging follow the same rules.
     */
    public List<Map<String, Object>> getUESUnManagedResourceEntityInfo(String searchStr, List<String> remoteOffice, List<String> osName, List<String> domainFilter, List<String> platform, int rangeIndex, int limit, String sortOrder) {
        String methodName = "getUESUnManagedResourceEntityInfo";
        List<Map<String, Object>> managedDCResouceEntityList = new ArrayList<Map<String, Object>>();
        new SecurityAddonHandler();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 2));
            selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            // This join uses a different join type from the others. Line 152 then keeps only rows
            // whose SECURITY_MNGD_RESOURCE_ID is null, which is how computers with no
            // SecurityManagedResource row are selected. If this join type is changed to match the
            // others, that null test can no longer select anything.
            selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));

            Criteria managedStatus = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), 0);
            Criteria managed = managedStatus.and((new Criteria(Column.getColumn("SecurityManagedResource", "SECURITY_MNGD_RESOURCE_ID"), null, 0)));
            if (StringUtils.isNotEmpty(searchStr)) {
                Criteria name = new Criteria(Column.getColumn("Resource", "NAME"), searchStr, 12, false);
                managed = managed.and(name);
            }
            if (remoteOffice != null) {
                Criteria remoteOfficeCri = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), remoteOffice.toArray(), 8);
                managed = managed.and(remoteOfficeCri);
            }
            if (osName != null) {
                Criteria os = new Criteria(Column.getColumn("Computer", "OS_NAME"), osName.toArray(), 8, false);
                managed = managed.and(os);
            }
            if (domainFilter != null) {
                Criteria domain = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainFilter.toArray(), 8);
                managed = managed.and(domain);
            }
            if (platform != null) {
                Criteria platformCri = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platform.toArray(), 8);
                managed = managed.and(platformCri);
            }
            selectQuery.setCriteria(managed);
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID", "BR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID", "BO_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "RESOURCE_ID", "CR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_NAME"));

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
            if (dataObject != null && !dataObject.isEmpty()) {
                // Office and OS values come from the fetched DataObject by RESOURCE_ID, the same
                // way as in the managed lookup.
                Iterator unManagedComputerRowIterator = dataObject.getRows("Resource");
                while (unManagedComputerRowIterator.hasNext()) {
                    Row unManagedComputerRow = (Row) unManagedComputerRowIterator.next();
                    Map<String, Object> computerInfo = new LinkedHashMap<String, Object>();
                    computerInfo.put("resourceId", unManagedComputerRow.get("RESOURCE_ID"));
                    computerInfo.put("domain", unManagedComputerRow.get("DOMAIN_NETBIOS_NAME"));
                    computerInfo.put("resourceName", unManagedComputerRow.get("NAME"));
                    computerInfo.put("resourceType", unManagedComputerRow.get("RESOURCE_TYPE"));
                    Long officeID = (Long) dataObject.getValue("BranchMemberResourceRel", "BRANCH_OFFICE_ID", new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), unManagedComputerRow.get("RESOURCE_ID"), 0));
                    computerInfo.put("remoteOffice", dataObject.getValue("BranchOfficeDetails", "BRANCH_OFFICE_NAME", new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), officeID, 0)));
                    computerInfo.put("osName", dataObject.getValue("Computer", "OS_NAME", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), unManagedComputerRow.get("RESOURCE_ID"), 0)));
                    computerInfo.put("platform", dataObject.getValue("Computer", "OS_PLATFORM", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), unManagedComputerRow.get("RESOURCE_ID"), 0)));
                    managedDCResouceEntityList.add(computerInfo);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Method Name" + methodName + "  Exception is :: " + exp.getMessage());
            logger.log(Level.SEVERE, "Exception occurred in Method Name" + methodName + "  Exception is :: " + exp.getStackTrace());
            SyMLogger.error(logger, "test", "test", "exp", exp);
            logger.log(Level.SEVERE, "Exception occurred in Method Name" + methodName + "  Exception is :: " + exp);
            logger.log(Level.SEVERE, "Exception occurred in Method Name" + methodName + "  Exception is :: " + exp.toString());
        }
        return managedDCResouceEntityList;
    }
    
    /**
     * Returns custom groups whose GROUP_CATEGORY is 1 or 5 and whose GROUP_TYPE is 1, sorted and
     * paged like the computer lookups. Each map also carries a "members" list of member resource
     * ids.
     */
    public List<Map<String, Object>> getDCManagedCGsInfo(String searchStr, int rangeIndex, int limit, String sortOrder) {
        List<Map<String, Object>> dcmanagedCGsList = new ArrayList<Map<String, Object>>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
            selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            Criteria dynamicCG = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), new int[]{1, 5}, 8);
            Criteria userCG = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), Integer.valueOf(1), 0);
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
            // The groups are read twice. The first pass gathers every group id so that one
            // CustomGroupMemberRel query covers all of them, and the second pass builds the maps
            // from that in-memory result.
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            DataObject memberDo = null;
            List<Long> cgIds=new ArrayList<Long>();
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator<Row> cgRowIterator = dataObject.getRows("Resource");
                while (cgRowIterator.hasNext()) {
                    Row unManagedCGRow = cgRowIterator.next();
                    cgIds.add((Long) unManagedCGRow.get("RESOURCE_ID"));
                }
                // The member query only runs when at least one group came back. Since each
                // Resource row adds an id, the IN list passed on line 260 is never empty.
                CustomGroupUtil.setSkipCustomGroupMemberTree(true);
                memberDo = SyMUtil.getPersistence().get("CustomGroupMemberRel", new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgIds.toArray(), 8));
            }
            // This repeats the emptiness check of line 253, so memberDo is only null here when no
            // groups were found.
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator<Row> unManagedCGRowIterator = dataObject.getRows("Resource");
                while (unManagedCGRowIterator.hasNext()) {
                    Row unManagedCGRow = unManagedCGRowIterator.next();
                    Map<String, Object> customGroupInfo = new LinkedHashMap<String, Object>();
                    Long cgResID=(Long) unManagedCGRow.get("RESOURCE_ID");
                    customGroupInfo.put("resourceId", (Long) unManagedCGRow.get("RESOURCE_ID"));
                    customGroupInfo.put("domain", (String) unManagedCGRow.get("DOMAIN_NETBIOS_NAME"));
                    customGroupInfo.put("resourceName", (String) unManagedCGRow.get("NAME"));
                    customGroupInfo.put("resourceType", unManagedCGRow.get("RESOURCE_TYPE"));
                    // This key is filled from GROUP_TYPE. Because line 228 filters on GROUP_TYPE
                    // 1, every returned group carries that value.
                    Integer groupCategory = 0;
                    Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), unManagedCGRow.get("RESOURCE_ID"), 0);
                    groupCategory = (Integer) dataObject.getValue("CustomGroup", "GROUP_TYPE", criteria);
                    customGroupInfo.put("groupCategory", groupCategory);
                    List<Long> computerIds=new ArrayList<Long>();
                    // If memberDo holds no rows, "members" is still put, as an empty list.
                    if(memberDo!=null && !memberDo.isEmpty()){
                       Integer cgMemberShipType = new CustomGroupingHandler().getMemberShipTypeForCGID(cgResID);
                       Criteria criteria1;
                       // automated AD / workgroup groups also take the members of their mapped sub-groups
                       if(CGBasedOnADUtil.getInstance().isAutomatedADObjOrWorkgroupCG(String.valueOf(cgMemberShipType))){
                            List<Long> allLevelCGIds=CustomGroupUtil.getAllMappedCGTree(cgResID);
                            allLevelCGIds.add(cgResID);
                            criteria1 = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), allLevelCGIds.toArray(), 8);
                        }else{
                            criteria1 = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), unManagedCGRow.get("RESOURCE_ID"), 0);
                        }
                        // Rows are filtered out of the already fetched memberDo, so no query runs
                        // per group. A computer that appears under several matched group ids is
                        // added once per row, so duplicates are kept.
                        Iterator memberIterator = memberDo.getRows("CustomGroupMemberRel",criteria1);
                        while (memberIterator.hasNext()) {
                            Row computerRow = (Row) memberIterator.next();
                            computerIds.add((Long) computerRow.get("MEMBER_RESOURCE_ID"));
                        }
                    }
                    customGroupInfo.put("members", computerIds);
                    dcmanagedCGsList.add(customGroupInfo);
                }

            }
        } catch (Exception exp) {
            // As in the other lookups, failures are only logged, and any groups added before the
            // failure are still returned.
            logger.log(Level.SEVERE, "Exception occurred in getDCManagedCGsInfo.  Exception is :: " + exp.getMessage());
        }
        return dcmanagedCGsList;
    }
}
