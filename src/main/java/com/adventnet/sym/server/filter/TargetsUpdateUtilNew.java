/*
 * Resolves filters into resource ids and keeps a collection's target rows and their count in step.
 * getTargetResourceIdList walks a filter's expressions, has getResourcesOfComponent query each
 * one, and merges the results into included ids minus excluded ids; toLongs lets values be names
 * or numeric ids. The remaining methods act on such ids: keeping the managed ones, adding
 * CollnToResources rows, deleting or re-marking them, and recounting them into CollnTargetSummary,
 * whose stored count reflects the rows only as of its last call. addADUserToDBForMSP creates
 * Resource rows for directory users given by GUID.
 */
package com.adventnet.sym.server.filter;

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
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Works out the resources that a filter targets and keeps a collection's targets
 * (CollnToResources) and their count (CollnTargetSummary).
 */
public class TargetsUpdateUtilNew {
    private static Logger logger = Logger.getLogger(TargetsUpdateUtilNew.class.getName());

    /**
     * Resources of the customer (computers for target type 1, users for 2) that the filter's
     * components include and do not exclude; computers also only of the platform when one is given.
     */
    public static List getTargetResourceIdList(DataObject filterDO, int targetType, Long customerId, Integer platformId) throws Exception {
        // Stays null until an include component is seen, so a filter made only of exclusions
        // yields an empty list, not everything except the excluded.
        Set included = null;
        Set excluded = new LinkedHashSet();
        for (Iterator it = filterDO.getRows("FilterComponentExpr"); it.hasNext();) {
            Row exprRow = (Row) it.next();
            List values = new ArrayList();
            for (Iterator vt = filterDO.getRows("FilterComponentValue", new Criteria(Column.getColumn("FilterComponentValue", "FILTER_COMP_EXPR_ID"), exprRow.get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL)); vt.hasNext();) {
                Row valueRow = (Row) vt.next();
                // Both VALUE and VALUE_ID parameters feed the same list, so one component may mix
                // names and ids.
                if ("VALUE".equals(valueRow.get("PARAM_NAME")) || "VALUE_ID".equals(valueRow.get("PARAM_NAME"))) {
                    values.add(valueRow.get("PARAM_VALUE"));
                }
            }
            // Any target type other than 2 is queried as resource type 1.
            List resources = getResourcesOfComponent((String) exprRow.get("FILTER_TYPE"), values, targetType == 2 ? 2 : 1, customerId, platformId);
            if (Boolean.TRUE.equals(exprRow.get("IS_EXCLUDE"))) {
                excluded.addAll(resources);
            } else {
                if (included == null) {
                    included = new LinkedHashSet();
                }
                // The LinkedHashSet drops duplicates across components and keeps first-seen order.
                // For example, an include domain giving {1, 2, 3} and an exclude computer giving
                // {2} result in [1, 3].
                included.addAll(resources);
            }
        }
        List targets = new ArrayList();
        if (included != null) {
            // Exclusions are removed only after all components are read, so their position within
            // the filter does not matter.
            included.removeAll(excluded);
            targets.addAll(included);
        }
        return targets;
    }

    private static List getResourcesOfComponent(String filterType, List values, int resourceType, Long customerId, Integer platformId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        // Every component is limited to the customer's resources of the requested type.
        Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), resourceType, QueryConstants.EQUAL));
        Object[] valueArray = values.toArray();
        if ("DomainFilter".equalsIgnoreCase(filterType)) {
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), valueArray, QueryConstants.IN, false));
        } else if ("ComputerFilter".equalsIgnoreCase(filterType) || "UserFilter".equalsIgnoreCase(filterType)) {
            // Computers and users match either by name or by numeric id; for example, values
            // ["PC1", "42"] match NAME PC1 or RESOURCE_ID 42.
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), valueArray, QueryConstants.IN, false)
                    .or(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), toLongs(values), QueryConstants.IN)));
        } else if ("RemoteOfficeFilter".equalsIgnoreCase(filterType) || "BranchFilter".equalsIgnoreCase(filterType)) {
            query.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            // Remote offices likewise match by office name or by office id, through the membership
            // table.
            criteria = criteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), valueArray, QueryConstants.IN, false)
                    .or(new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), toLongs(values), QueryConstants.IN)));
        } else if ("ScopeFilter".equalsIgnoreCase(filterType) || "CustomGroupFilter".equalsIgnoreCase(filterType)) {
            query.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
            // Custom groups match on group id only; toLongs drops any name values.
            criteria = criteria.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), toLongs(values), QueryConstants.IN));
        } else {
            logger.log(Level.WARNING, "Filter type {0} is not known", filterType);
            // An unknown type contributes no resources. As an include component, it still makes
            // the include set non-null but adds nothing to it.
            return new ArrayList();
        }
        // Platform narrowing applies only to computers and only for a positive platform id.
        if (resourceType == 1 && platformId != null && platformId > 0) {
            query.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformId, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        List resourceIds = new ArrayList();
        for (Iterator it = DataAccess.get(query).getRows("Resource"); it.hasNext();) {
            resourceIds.add(((Row) it.next()).get("RESOURCE_ID"));
        }
        return resourceIds;
    }

    private static Long[] toLongs(List values) {
        List<Long> ids = new ArrayList<Long>();
        for (Object value : values) {
            try {
                ids.add(Long.valueOf(value.toString()));
            } catch (NumberFormatException ex) {
                // a name, not an id
            }
        }
        // For example, ["42", "PC1"] gives [42], and ["PC1"] gives [-1], which keeps the IN list
        // from being empty.
        return ids.isEmpty() ? new Long[]{-1L} : ids.toArray(new Long[0]);
    }

    /** The resources of the list that are managed computers. */
    public static List filterResourceIdsWithManagedComputers(List resourceIds) throws Exception {
        List managed = new ArrayList();
        // Null or empty input returns an empty list without querying.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return managed;
        }
        Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL));
        for (Iterator it = DataAccess.get("ManagedComputer", criteria).getRows("ManagedComputer"); it.hasNext();) {
            managed.add(((Row) it.next()).get("RESOURCE_ID"));
        }
        return managed;
    }

    public static void addTargetsToCollection(Long collectionId, List resourceIds) throws Exception {
        WritableDataObject dataObject = new WritableDataObject();
        for (Object resourceId : resourceIds) {
            Row row = new Row("CollnToResources");
            row.set("COLLECTION_ID", collectionId);
            row.set("RESOURCE_ID", resourceId);
            row.set("STATUS", 6);
            // The time is read per row, so rows from one call may carry slightly different times;
            // all rows are saved in a single add.
            row.set("APPLIED_TIME", System.currentTimeMillis());
            dataObject.addRow(row);
        }
        DataAccess.add(dataObject);
    }

    /** Deletes all targets of the collection (deleteAll) — or none. */
    public static void deleteTargetsForCollection(Long collectionId, boolean deleteAll) throws Exception {
        if (deleteAll) {
            DataAccess.delete(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        }
    }

    /** Deletes the targets, or with a status keeps them marked with that status. */
    public static void deleteTargetsForCollection(Long collectionId, List resourceIds, Integer status) throws Exception {
        // Only rows of this collection whose resource is in the list are touched.
        Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN));
        if (status == null) {
            DataAccess.delete(criteria);
            return;
        }
        // With a status, matching rows are re-marked and written back in one update instead of
        // being removed.
        DataObject dataObject = DataAccess.get("CollnToResources", criteria);
        for (Iterator it = dataObject.getRows("CollnToResources"); it.hasNext();) {
            Row row = (Row) it.next();
            row.set("STATUS", status);
            dataObject.updateRow(row);
        }
        DataAccess.update(dataObject);
    }

    /** Stores the number of targets of the collection. */
    public static void updateCollectionTargetSummary(Long collectionId) throws Exception {
        // Counts the collection's CollnToResources rows at this moment; later adds or deletes are
        // not reflected until this runs again.
        int count = DataAccess.get("CollnToResources", new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)).size("CollnToResources");
        DataObject dataObject = DataAccess.get("CollnTargetSummary", new Criteria(Column.getColumn("CollnTargetSummary", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        // Reuses the existing summary row when there is one and otherwise starts a new one;
        // DBUtil.addOrUpdateRow receives both the fetched DataObject and the row.
        Row row = dataObject.isEmpty() ? new Row("CollnTargetSummary") : dataObject.getFirstRow("CollnTargetSummary");
        row.set("COLLECTION_ID", collectionId);
        row.set("TARGET_COUNT", count);
        row.set("UPDATED_TIME", System.currentTimeMillis());
        DBUtil.addOrUpdateRow(dataObject, row);
    }

    /** Adds the directory users (by GUID) of the customer as resources (MSP setups); isUpdate also updates known ones. */
    public static void addADUserToDBForMSP(List guids, int resourceType, String domainName, long customerId, boolean isUpdate) throws SyMException {
        try {
            for (Object guid : guids) {
                Criteria criteria = new Criteria(Column.getColumn("Resource", "UNIQUE_VALUE"), guid.toString(), QueryConstants.EQUAL, false)
                        .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                // Each GUID is looked up within the customer. With isUpdate false, only GUIDs
                // without a Resource row are passed on.
                if (isUpdate || DataAccess.get("Resource", criteria).isEmpty()) {
                    // A null domain is stored as "--", and the GUID is passed in two argument
                    // positions.
                    ResourceDataPopulator.addOrUpdateResourceRow(guid.toString(), domainName == null ? "--" : domainName, resourceType, customerId, guid.toString());
                }
            }
        } catch (Exception ex) {
            // Any failure ends the loop at that GUID and is rethrown as a SyMException carrying
            // code 1001 and the cause.
            throw new SyMException(1001, ex);
        }
    }
}
