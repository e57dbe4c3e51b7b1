/*
 * Turns a filter on a computer-view column into query conditions in two forms: a framework
 * Criteria for the structured view query and raw SQL text for a native query. Both methods look up
 * the column's data type, table and column name through PatchFilterUtil from the column ID,
 * flatten the search values into one string, and then branch on the column alias. For a negated
 * comparator, both methods rewrite the comparator on the passed-in filter object to its positive
 * form, so callers see that object changed afterwards. Failures are caught: the structured method
 * returns null and the native one returns an empty string.
 */
package com.adventnet.sym.server.patch.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.me.devicemanagement.framework.common.api.v1.model.DCViewFilterCriteria;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterHandler;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ComputerViewFilterHandler implements DCViewFilterHandler {


    private static String className = ComputerViewFilterHandler.class.getName();
    private static Logger logger = Logger.getLogger(className);

    /**
     * Only the custom group name alias produces a result: a condition on r.RESOURCE_ID against a
     * distinct subquery of custom group members. Any other alias, or any exception, gives null.
     */
    @Override
    public Criteria getDCViewFilterCriteria(DCViewFilterCriteria dcViewFilterCriteria) {
        JSONObject columnDetails = new JSONObject();
        String value = null;
        String searchValue2 = null;
        try {
            // A null column ID throws here; the exception is caught below and the method returns
            // null.
            String columnID = dcViewFilterCriteria.getColumnID().toString();
            Criteria cgCriteria = null;
            if (columnID != null && columnID != "") {
                columnDetails = PatchFilterUtil.getInstance().getColumnDetails(columnID);
            }
            // When no column ID was given, columnDetails is still the empty JSONObject created
            // above, and the alias is resolved from that.
            String columnAlias = PatchFilterUtil.getInstance().getColumnAliasName(columnDetails);
            if (columnAlias != null && columnAlias != "") {
                String dataType = columnDetails.get("dataType").toString();
                String tableName = columnDetails.get("tableName").toString();
                String columnName = columnDetails.get("columnName").toString();
                String comparator = dcViewFilterCriteria.getComparator();
                String customComparator = dcViewFilterCriteria.getCustomComparator();


                List searchValue = dcViewFilterCriteria.getSearchValue();
                // For "between", the first two entries become value and searchValue2, and a list
                // with one entry throws and ends in null. Otherwise every entry is joined with
                // "$@$", so ["A","B"] becomes "A$@$B" and is passed on as one string.
                if (searchValue != null && !searchValue.isEmpty()) {
                    value = (String) searchValue.get(0);
                    if (dcViewFilterCriteria.getComparator().equalsIgnoreCase("between")) {

                        searchValue2 = (String) searchValue.get(1);
                    } else {
                        value = (String) searchValue.stream().collect(Collectors.joining("$@$"));
                    }
                }

                if (("CustomResource.NAME").equalsIgnoreCase(columnAlias)) {
                    // This first result is used directly as the subquery condition for positive
                    // comparators; for negated ones it only serves as a non-null check before it
                    // is rebuilt.
                    cgCriteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, comparator, customComparator, value, searchValue2);
                    // A negated name filter is rebuilt in positive form against the
                    // "CustomResource" alias, with the original comparator passed as the custom
                    // comparator. The subquery then collects members of the matching groups, and
                    // the negation is carried by the operator chosen for the outer condition.
                    Boolean isNotComp = (comparator.equalsIgnoreCase("not equal") || comparator.equalsIgnoreCase("not like"));
                    if (isNotComp && cgCriteria != null) {
                        if (comparator.equalsIgnoreCase("not equal")) {
                            // This changes the caller's filter object, not a copy.
                            dcViewFilterCriteria.setComparator("equal");
                        } else {
                            dcViewFilterCriteria.setComparator("like");
                        }
                        cgCriteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, "CustomResource", columnName, dcViewFilterCriteria.getComparator(), comparator, value, searchValue2);
                    }
                    Boolean isEmptyCrit = comparator.equalsIgnoreCase("empty") || comparator.equalsIgnoreCase("not empty");
                    SelectQuery custGrpFilterQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
                    custGrpFilterQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
                    // Resource is joined under the alias "CustomResource" so that conditions built
                    // on that table name resolve inside this subquery.
                    custGrpFilterQuery.addJoin(new Join(new Table("CustomGroupMemberRel"), new Table("Resource", "CustomResource"), new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                    if (!isEmptyCrit) { //For empty and not empty the subquery fetches members of any custom group, without a name criteria.
                        custGrpFilterQuery.setCriteria(cgCriteria);
                    }
                    // A computer in several matching groups would otherwise appear once per group.
                    custGrpFilterQuery.setDistinct(true);
                    Column cgMemberDetail = new DerivedColumn("MEMBER_RESOURCE_ID", custGrpFilterQuery);
                    // The outer view query must expose Resource under the alias "r". The operator
                    // code is 9 for "empty", "not equal" and "not like", and 8 for every other
                    // comparator.
                    cgCriteria = new Criteria(Column.getColumn("r", "RESOURCE_ID"), cgMemberDetail, (comparator.equalsIgnoreCase("empty") || isNotComp) ? 9 : 8);
                }
            }
            return cgCriteria;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while adding customgroup criteria in view query:", e);
        }
        return null;
    }


    /**
     * Builds raw SQL text for the native view query, using the aliases cr, m, bods, cps and psl.
     * Exceptions are printed and not rethrown, and the caller then gets an empty string.
     */
    @Override
    public String getNativeDCViewFilterCriteria(DCViewFilterCriteria dcViewFilterCriteria) {
        // Any text collected here is cleared if an exception occurs, so callers never receive a
        // partial fragment.
        StringBuilder criteria = new StringBuilder();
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
                if (searchValue != null && !searchValue.isEmpty()) {
                    value = (String) searchValue.get(0);
                    if (dcViewFilterCriteria.getComparator().equalsIgnoreCase("between")) {

                        searchValue2 = (String) searchValue.get(1);
                    } else {
                        value = (String) searchValue.stream().collect(Collectors.joining("$@$"));
                    }
                }

                // The positive form from getCriteriaForNativeQuery must be added before
                // setComparator runs, because that call reads the filter object. For "not equal"
                // with "Lab" the result is "(<cond> OR cr.NAME IS NULL) AND m.RESOURCE_ID NOT IN
                // (<members of groups named Lab>)". This keeps rows with no group name and drops
                // members of any matching group.
                if (("cr.NAME").equalsIgnoreCase(columnAlias)) {
                    criteria.append("(");
                    criteria.append(PatchFilterUtil.getInstance().getCriteriaForNativeQuery(tableName, columnName, dataType, dcViewFilterCriteria));
                    if (comparator.equalsIgnoreCase("not equal") || comparator.equalsIgnoreCase("not like")) {
                        criteria.append(" OR cr.NAME IS NULL");
                        criteria.append(")");
                        if (comparator.equalsIgnoreCase("not equal")) {
                            dcViewFilterCriteria.setComparator("equal");
                        } else {
                            dcViewFilterCriteria.setComparator("like");
                        }
                        // Unlike the structured method, this call passes the filter's own custom
                        // comparator rather than the original comparator.
                        Criteria cgCrit = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, dcViewFilterCriteria.getComparator(), customComparator, value, searchValue2);
                        // PatchDBUtil renders the Criteria as SQL text under the "cr" alias. That
                        // text is embedded as the subquery.
                        String query = PatchDBUtil.getInstance().getPatchViewFilterHandlerSQL(cgCrit, "cr");
                        criteria.append(" AND m.RESOURCE_ID NOT IN (");
                        criteria.append(query);
                        criteria.append(" )");
                    } else {
                        criteria.append(")");
                    }
                } else if ("bods.PATCH_ID".equals(columnAlias)) {
                    criteria.append(PatchFilterUtil.getInstance().getCriteriaForLeftJoinForNative(columnAlias, tableName, columnName, value));
                } else if ("cps.STATUS_ID".equals(columnAlias)) {
                    // When no customer ID is available, customer 1 is used.
                    Long custId = CustomerInfoUtil.getInstance().getCustomerId();
                    if (custId == null) {
                        custId = 1L;
                    }
                    criteria.append(PatchFilterUtil.getInstance().getCriteriaForLeftJoinForNative(columnAlias, tableName, columnName, value));
                    // The customer condition is added only when no search value contains "null".
                    // If there were no search values, value is null, this call throws, and the
                    // method returns "".
                    if (!value.contains("null")) {

                        String custIDCrit = " AND cps.CUSTOMER_ID="+String.valueOf(custId);
                        criteria.append(custIDCrit);
                    }
                } else if ("psl.STATUS_ID".equals(columnAlias)) {
                    // The separator is quoted because "$" is a regex metacharacter. Entries
                    // containing "null" are skipped, and the others are parsed as ints and joined
                    // with commas. For example, "2$@$null$@$5" gives "(psl.STATUS_ID IS NULL or
                    // psl.STATUS_ID IN (2,5))". A non-numeric entry throws, so the method returns
                    // "".
                    String[] values = value.split(Pattern.quote("$@$"));
                    String strValue = null;
                    for (int i = 0; i < values.length; i++) {
                        String downloadValue = values[i];
                        if (!downloadValue.contains("null")) {
                            downloadValue = String.valueOf(Integer.parseInt(values[i]));
                            if (strValue == null) {
                                strValue = downloadValue;
                            } else {
                                strValue = strValue + "," + downloadValue;
                            }
                        }
                    }
                    if(value.contains("null")){
                        criteria.append("(psl.STATUS_ID IS NULL or psl.STATUS_ID IN (" + strValue + "))");
                    }
                    else {
                        criteria.append("(psl.STATUS_ID IN (" + strValue + "))");
                    }
                } else if ("cps.UPDATED_TIME".equals(columnAlias)) {
                    Long custId = CustomerInfoUtil.getInstance().getCustomerId();
                    if (custId == null) {
                        custId = 1L;
                    }
                    // Unlike the status branch, both the not-null check and the customer condition
                    // are always appended here.
                    criteria.append(PatchFilterUtil.getInstance().getCriteriaForNativeQuery(tableName, columnName, dataType, dcViewFilterCriteria));
                    criteria.append(" AND cps.UPDATED_TIME IS NOT NULL");

                    String custIDCrit = " AND cps.CUSTOMER_ID="+String.valueOf(custId);
                    criteria.append(custIDCrit);
                }

            }
        } catch (Exception e) {
            // The stack trace goes to standard error, not to a logger.
            e.printStackTrace();
            criteria.setLength(0);
        }
        return criteria.toString();
    }
}
