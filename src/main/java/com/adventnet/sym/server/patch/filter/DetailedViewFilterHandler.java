/*
 * Builds framework Criteria for filters on detailed patch-view columns, choosing a different query
 * shape for each supported column alias. Name filters on products, custom groups and CVEs become
 * IN or NOT IN conditions against grouped subqueries, and status and update-time filters are
 * combined with a technician-scope condition for the current login. Language, collection and
 * download-status filters add null or zero cases so that rows without a value are handled
 * explicitly. On an exception the method prints it and returns whatever condition had been
 * assigned by then, and the native-query method always returns an empty string.
 */
package com.adventnet.sym.server.patch.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.common.api.v1.model.DCViewFilterCriteria;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterHandler;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class DetailedViewFilterHandler implements DCViewFilterHandler {
    /**
     * The result is null for an unrecognised alias, for some comparators in particular branches,
     * and when an exception is thrown before any condition is assigned.
     */
    @Override
    public Criteria getDCViewFilterCriteria(DCViewFilterCriteria dcViewFilterCriteria) {
        Criteria criteria = null;
        JSONObject columnDetails = new JSONObject();
        String value = null;
        String searchValue2 = null;
        try {
            String columnID = dcViewFilterCriteria.getColumnID().toString();
            if (columnID != null && columnID != "") {
                columnDetails = PatchFilterUtil.getInstance().getColumnDetails(columnID);
            }
            String columnAlias = PatchFilterUtil.getInstance().getColumnAliasName(columnDetails);
            if (columnAlias != null && columnAlias != "") {
                String dataType = columnDetails.get("dataType").toString();
                String tableName = columnDetails.get("tableName").toString();
                String columnName = columnDetails.get("columnName").toString();
                String comparator = dcViewFilterCriteria.getComparator();
                String customComparator = dcViewFilterCriteria.getCustomComparator();
                List searchValue = dcViewFilterCriteria.getSearchValue();
                // Search values are flattened as in the computer-view handler: the first two
                // entries for "between", and otherwise all entries joined with "$@$".
                if (searchValue != null && !searchValue.isEmpty()) {
                    value = (String) searchValue.get(0);
                    if (dcViewFilterCriteria.getComparator().equalsIgnoreCase("between")) {

                        searchValue2 = (String) searchValue.get(1);
                    } else {
                        value = (String) searchValue.stream().collect(Collectors.joining("$@$"));
                    }
                }
                // Both aliases filter on Product.NAME, whatever table the column metadata names.
                // The AFFECTEDSTATUS = 1 condition is always applied, even when no name condition
                // comes back. Grouping by PATCHID lists each patch once in the subquery.
                if (("Patch.APPNAME").equals(columnAlias) || ("Product.NAME").equals(columnAlias)) {
                    Criteria appCriteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, "Product", "NAME", comparator, customComparator, value, searchValue2);
                    if (appCriteria != null) {
                        appCriteria = appCriteria.and(new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), new Integer(1), QueryConstants.EQUAL));
                    } else {
                        appCriteria = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), new Integer(1), QueryConstants.EQUAL);
                    }
                    SelectQuery subquery = new SelectQueryImpl(Table.getTable("PatchApplicableDetails"));
                    Column patchIdCol = Column.getColumn("PatchApplicableDetails", "PATCHID");
                    subquery.addSelectColumn(patchIdCol);
                    subquery.addJoin(new Join("PatchApplicableDetails", "Product", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN));
                    subquery.setCriteria(appCriteria);
                    ArrayList groupByColList = new ArrayList();
                    groupByColList.add(patchIdCol);
                    subquery.setGroupByClause(new GroupByClause(groupByColList));
                    Column appPatchDetail = new DerivedColumn("PATCHID", subquery);
                    criteria = new Criteria(new Column("Patch", "PATCHID"), appPatchDetail, QueryConstants.IN);
                } else if (("CustomerPatchStatus.STATUS_ID").equals(columnAlias)) {
                    // The customer ID is used only in the MSP branch, to look up that customer's
                    // summary scope.
                    Long custId = CustomerInfoUtil.getInstance().getCustomerId();
                    if (custId == null) {
                        custId = CustomerInfoUtil.getInstance().getDefaultCustomer();
                    }
                    Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                    // The technician-scope condition is always added, either ANDed onto the status
                    // condition or used alone when that condition is null.
                    criteria = PatchFilterUtil.getInstance().getCriteriaForLeftJoin(dataType, tableName, columnName, comparator, value, searchValue2);
                    Criteria techCriteria = new Criteria(Column.getColumn("TechnicianScopeRel", "TECH_ID"), loginID, QueryConstants.EQUAL);
                    if (CustomerInfoUtil.getInstance().isMSP()) {
                        techCriteria = techCriteria.and(new Criteria(Column.getColumn("TechnicianScopeRel", "SUMMARY_SCOPE_ID"), PatchUtil.getInstance().getSummaryScopeIdForCustomer(custId), QueryConstants.EQUAL));
                    }
                    if (criteria != null) {
                        criteria = criteria.and(techCriteria);
                    } else {
                        criteria = techCriteria;
                    }
                } else if (("CustomerPatchStatus.UPDATED_TIME").equals(columnAlias)) {
                    // UPDATED_TIME must be non-null in every case. If DCViewFilterUtil gives no
                    // time condition, the not-null check is the whole date filter before scope is
                    // added.
                    Criteria notNullCriteria = new Criteria(Column.getColumn("CustomerPatchStatus", "UPDATED_TIME"), null, QueryConstants.NOT_EQUAL);
                    Criteria timeCriteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, comparator, customComparator, value, searchValue2);
                    if (timeCriteria != null) {
                        criteria = timeCriteria.and(notNullCriteria);
                    } else {
                        criteria = notNullCriteria;
                    }
                    Long custId = CustomerInfoUtil.getInstance().getCustomerId();
                    if (custId == null) {
                        custId = CustomerInfoUtil.getInstance().getDefaultCustomer();
                    }
                    Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                    Criteria techCriteria = new Criteria(Column.getColumn("TechnicianScopeRel", "TECH_ID"), loginID, QueryConstants.EQUAL);
                    if (CustomerInfoUtil.getInstance().isMSP()) {
                        techCriteria = techCriteria.and(new Criteria(Column.getColumn("TechnicianScopeRel", "SUMMARY_SCOPE_ID"), PatchUtil.getInstance().getSummaryScopeIdForCustomer(custId), QueryConstants.EQUAL));
                    }
                    // The branch above always assigns criteria, so the technician scope is always
                    // ANDed here.
                    if (criteria != null) {
                        criteria = criteria.and(techCriteria);
                    }
                } else if (("Resource.CUSTOMGROUPNAME").equals(columnAlias)) {
                    Criteria cgCriteria = null;
                    // Both "equal" and "not equal" build a positive name match, and "like" and
                    // "not like" do the same. Negation is applied only in the outer NOT_IN, so a
                    // resource in no matching group passes a negated filter. Any other comparator
                    // leaves both the subquery condition and the result null.
                    if (comparator.equalsIgnoreCase("equal") || comparator.equalsIgnoreCase("not equal")) {
                        cgCriteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, "Resource", "NAME", "equal", customComparator, value, searchValue2);
                    }
                    if (comparator.equalsIgnoreCase("like") || comparator.equalsIgnoreCase("not like")) {
                        cgCriteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, "Resource", "NAME", "like", customComparator, value, searchValue2);
                    }
                    SelectQuery subquery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
                    Column memberResourceColumn = Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID");

                    subquery.addSelectColumn(memberResourceColumn);

                    subquery.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                    subquery.setCriteria(cgCriteria);
                    ArrayList groupByColList = new ArrayList();
                    groupByColList.add(memberResourceColumn);
                    subquery.setGroupByClause(new GroupByClause(groupByColList));
                    Column cgMemberDetail = new DerivedColumn("MEMBER_RESOURCE_ID", subquery);

                    if (comparator.equalsIgnoreCase("equal") || comparator.equalsIgnoreCase("like")) {
                        criteria = new Criteria(new Column("Resource", "RESOURCE_ID"), cgMemberDetail, QueryConstants.IN);
                    }
                    if (comparator.equalsIgnoreCase("not equal") || comparator.equalsIgnoreCase("not like")) {
                        criteria = new Criteria(new Column("Resource", "RESOURCE_ID"), cgMemberDetail, QueryConstants.NOT_IN);
                    }
                } else if (("PatchStoreLocation.STATUS_ID").equals(columnAlias)) {
                    // A value of exactly "null" gives a null-equality condition on its own.
                    // Entries containing "null" leave a null slot in the Integer array, so
                    // "3$@$null" becomes [3, null], ORed with the null-equality condition. With no
                    // search values, value is null and this throws, so the method returns null.
                    if (value.equals("null")) {

                        criteria = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), null, QueryConstants.EQUAL);
                    } else {
                        String[] values = value.split(Pattern.quote("$@$"));
                        Integer[] strValue = new Integer[values.length];
                        for (int i = 0; i < values.length; i++) {
                            String downloadValue = values[i];
                            if (!downloadValue.contains("null")) {
                                strValue[i] = Integer.valueOf(values[i]);
                            }
                        }
                        if(value.contains("null")){
                            Criteria criteria1= new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), null, QueryConstants.EQUAL);
                            criteria = criteria1.or(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), strValue, QueryConstants.IN));
                        }
                        else
                            criteria = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), strValue, QueryConstants.IN);
                    }
                } else if (("OSLanguage.LANGUAGEID").equals(columnAlias)) {
                    // The language filter must match on the alias's own table and also on
                    // PMPatchLocation, except that PMPatchLocation rows with LANGUAGEID 0 pass
                    // whatever language is chosen.
                    criteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, comparator, customComparator, value, searchValue2);
                    Criteria criteria2 = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, "PMPatchLocation", columnName, comparator, customComparator, value, searchValue2);
                    Criteria mutliLangCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), 0, QueryConstants.EQUAL);
                    criteria2 = criteria2.or(mutliLangCrit);
                    criteria = criteria.and(criteria2);
                } else if ("PMPatchLocation.LANGUAGEID".equals(columnAlias)) {
                    Criteria langCrit = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, comparator, customComparator, value, searchValue2);
                    Criteria mutliLangCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), 0, QueryConstants.EQUAL);
                    criteria = langCrit.or(mutliLangCrit);
                } else if (("Collection.COLLECTION_NAME").equals(columnAlias)) {
                    // Positive comparators use the name condition as is. "not equal", "not like"
                    // and "empty" also admit a null name. "not empty" ORs in a not-null check, and
                    // any other comparator additionally requires a non-null name.
                    Criteria collectionCriteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, "Collection", "COLLECTION_NAME", comparator, customComparator, value, searchValue2);
                    Criteria nullcriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_NAME"), null, QueryConstants.EQUAL);
                    Criteria notnullcriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_NAME"), null, QueryConstants.NOT_EQUAL);

                    if (comparator.equalsIgnoreCase("equal") || comparator.equalsIgnoreCase("starts with") || comparator.equalsIgnoreCase("ends with") || comparator.equalsIgnoreCase("like")) {
                        criteria = collectionCriteria;
                    } else if (comparator.equalsIgnoreCase("not equal") || comparator.equalsIgnoreCase("not like")) {
                        collectionCriteria = collectionCriteria.or(nullcriteria);
                        criteria = collectionCriteria;

                    } else if (comparator.equalsIgnoreCase("not empty")) {
                        criteria = collectionCriteria.or(notnullcriteria);
                    } else if (comparator.equalsIgnoreCase("empty")) {
                        criteria = collectionCriteria.or(nullcriteria);
                    } else
                        criteria = collectionCriteria.and(notnullcriteria);
                } else if (("AffectedPatchStatus.STATUS_ID").equals(columnAlias)) {
                    criteria = PatchFilterUtil.getInstance().getCriteriaForLeftJoin(dataType, tableName, columnName, comparator, value, searchValue2);
                } else if ("Patch.UNINSTALL_STATUS".equalsIgnoreCase(columnAlias)) {
                    // A condition is built unless the joined value contains both "0" and "1". For
                    // example, "0$@$1" leaves criteria null, so there is no filter, while "1"
                    // gives UNINSTALL_STATUS = "1" compared as a string.
                    if (value != null) {
                        if (!value.contains("0") || !value.contains("1")) {
                            criteria = new Criteria(Column.getColumn("Patch", "UNINSTALL_STATUS"), value, QueryConstants.EQUAL);
                        }
                    }
                } else if ("DetailedView_CVEDetails.CVEID".equalsIgnoreCase(columnAlias)) {
                    Column patchIdColumn = Column.getColumn("VulToPatchRel", "PATCHID");
                    Criteria derivedTableCriteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, comparator, customComparator, value, searchValue2);
                    // CVEDetails is aliased as DetailedView_CVEDetails so that the condition built
                    // for that alias applies inside the subquery. The joins go through VulToCVERel
                    // by CVERELID and then VulToPatchRel by VULNERABILITYID, and the patch IDs are
                    // grouped so each appears once.
                    SelectQuery subQuery = new SelectQueryImpl(Table.getTable("CVEDetails", "DetailedView_CVEDetails"));
                    subQuery.addJoin(new Join("CVEDetails", "VulToCVERel", new String[]{"CVERELID"}, new String[]{"CVERELID"}, "DetailedView_CVEDetails", "VulToCVERel", Join.INNER_JOIN));
                    subQuery.addJoin(new Join("VulToCVERel", "VulToPatchRel", new String[]{"VULNERABILITYID"}, new String[]{"VULNERABILITYID"}, Join.INNER_JOIN));
                    subQuery.setCriteria(derivedTableCriteria);
                    subQuery.addSelectColumn(patchIdColumn);
                    List groupByColList = new ArrayList();
                    groupByColList.add(patchIdColumn);
                    GroupByClause groupByClause = new GroupByClause(groupByColList);
                    subQuery.setGroupByClause(groupByClause);
                    DerivedColumn derivedColumn = new DerivedColumn("CVEPatchDetails", subQuery);
                    criteria = new Criteria(Column.getColumn("Patch", "PATCHID"), derivedColumn, QueryConstants.IN);
                }
            }
        } catch (Exception e) {
            // criteria is not reset here, so a condition assigned before the failure is still
            // returned.
            e.printStackTrace();
        }
        return criteria;
    }

    /**
     * An empty string means this view adds no native-query filter text.
     */
    @Override
    public String getNativeDCViewFilterCriteria(DCViewFilterCriteria dcViewFilterCriteria) {
        return "";
    }
}
