/*
 * Turns one view-filter criterion on a misconfiguration report into a database filter, either as
 * raw SQL text or as a Criteria object. Both methods look up the column's table, column and data
 * type through PatchFilterUtil from the column ID, flatten the search values into one string, and
 * then branch on the column alias. Aliases they do not handle give an empty string or null.
 * Fix-availability choices arrive as the digits 0, 1 and 2, and each combination of digits maps to
 * a condition on FIXAVAILABLE and GLOBAL_GPO_SYSTEMS. Any exception is printed, and whatever was
 * built before it is returned.
 */
package com.adventnet.sym.webclient.reports.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.me.devicemanagement.framework.common.api.v1.model.DCViewFilterCriteria;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterHandler;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Holds no fields, so every call builds its result from its argument alone.
 */
public class SystemByMisconViewFilterHandler implements DCViewFilterHandler
{
	/**
	 * Produces SQL text for a native query; handles the FIXAVAILABLE alias and the bare
	 * REBOOT_REQ_STATUS alias, and returns an empty string for every other alias.
	 */
	@Override
	public String getNativeDCViewFilterCriteria(DCViewFilterCriteria dcViewFilterCriteria) {
		StringBuilder criteria = new StringBuilder();
		JSONObject columnDetails = new JSONObject();
		String value = null, searchValue2 = null;
		try {
			String columnID = dcViewFilterCriteria.getColumnID().toString();
			if(columnID !=null && columnID!="")
			{
				// When this lookup is skipped, columnDetails stays an empty JSONObject and the
				// alias lookup below receives it as is.
				columnDetails = PatchFilterUtil.getInstance().getColumnDetails(columnID);
			}
			String columnAlias = PatchFilterUtil.getInstance().getColumnAliasName(columnDetails);
			if(columnAlias == null || columnAlias == "")
			{
				return "";
			}
			String dataType = columnDetails.get("dataType").toString();
			String tableName = columnDetails.get("tableName").toString();
			String columnName = columnDetails.get("columnName").toString();
			String comparator = dcViewFilterCriteria.getComparator();
			String customComparator = dcViewFilterCriteria.getCustomComparator();
			List searchValue = dcViewFilterCriteria.getSearchValue();
			if(searchValue != null && !searchValue.isEmpty())
			{
				value = (String) searchValue.get(0);
				if(dcViewFilterCriteria.getComparator().equalsIgnoreCase("between"))
				{
					searchValue2 = (String) searchValue.get(1);
				}else
				{
					// Every value except a between bound is joined with "$@$", so ["0","2"]
					// becomes "0$@$2" and the digit tests below check membership with contains.
					value = (String) searchValue.stream().collect(Collectors.joining("$@$"));
				}
			}
			if("Misconfiguration.FIXAVAILABLE".equalsIgnoreCase(columnAlias)){

				// The three-digit test must come first because each two-digit test also matches a
				// string holding all three digits; with all three chosen, "1=1" keeps every row.
				if(value.contains("0") && value.contains("1") && value.contains("2"))
				{
					criteria.append("1=1");
				}else if(value.contains("0") && value.contains("1"))
				{
					criteria.append(" (Misconfiguration.FIXAVAILABLE = 0 OR Misconfiguration.FIXAVAILABLE = 1) ");
				}else if(value.contains("1") && value.contains("2"))
				{
					criteria.append(" (Misconfiguration.FIXAVAILABLE = 1 OR ScopeMCDetails.GLOBAL_GPO_SYSTEMS > 0) ");
				}else if(value.contains("0") && value.contains("2"))
				{
					criteria.append(" (Misconfiguration.FIXAVAILABLE = 0 OR ScopeMCDetails.GLOBAL_GPO_SYSTEMS > 0) ");
				}else if(value.contains("0"))
				{
					criteria.append(" (Misconfiguration.FIXAVAILABLE = 0 OR ScopeMCDetails.GLOBAL_GPO_SYSTEMS > 0) ");
				}else if(value.contains("1"))
				{
					criteria.append(" Misconfiguration.FIXAVAILABLE = 1 and ScopeMCDetails.GLOBAL_GPO_SYSTEMS = 0 ");
				}else{
					// Reached when only "2", or none of the three digits, is present.
					criteria.append(" ScopeMCDetails.GLOBAL_GPO_SYSTEMS > 0 ");
				}
			}else if("REBOOT_REQ_STATUS".equalsIgnoreCase(columnAlias))
			{
				// The parentheses keep the added OR bound to the generic condition when this
				// fragment is ANDed with other filters.
				criteria.append("(");
				criteria.append(PatchFilterUtil.getInstance().getCriteriaForNativeQuery(tableName, columnName, dataType, dcViewFilterCriteria));
				if(comparator.equalsIgnoreCase("not equal"))
				{
					// In SQL a not-equal comparison never matches NULL, so rows with no reboot
					// status are added back explicitly.
					criteria.append(" OR ResourceToRebootDetails.REBOOT_REQ_STATUS is null ");
				}
				criteria.append(")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return criteria.toString();
	}

	/**
	 * Builds the same filters as Criteria objects, where null means no filter; it also handles
	 * IMPACTID and the table-qualified reboot alias.
	 */
	@Override
	public Criteria getDCViewFilterCriteria(DCViewFilterCriteria dcViewFilterCriteria) {
		Criteria criteria = null;
		JSONObject columnDetails = new JSONObject();
		String value = null, searchValue2 = null;
		try {
			String columnID = dcViewFilterCriteria.getColumnID().toString();
			if(columnID !=null && columnID!="")
			{
				columnDetails = PatchFilterUtil.getInstance().getColumnDetails(columnID);
			}

			String columnAlias = PatchFilterUtil.getInstance().getColumnAliasName(columnDetails);

			if(columnAlias == null || columnAlias == "")
			{
				return criteria;
			}
			String dataType = columnDetails.get("dataType").toString();
			String tableName = columnDetails.get("tableName").toString();
			String columnName = columnDetails.get("columnName").toString();
			String comparator = dcViewFilterCriteria.getComparator();
			String customComparator = dcViewFilterCriteria.getCustomComparator();
			List searchValue = dcViewFilterCriteria.getSearchValue();
			if(searchValue != null && !searchValue.isEmpty())
			{
				value = (String) searchValue.get(0);
				if(dcViewFilterCriteria.getComparator().equalsIgnoreCase("between"))
				{
					searchValue2 = (String) searchValue.get(1);
				}else
				{
					value = (String) searchValue.stream().collect(Collectors.joining("$@$"));
				}
			}
			if("Misconfiguration.FIXAVAILABLE".equalsIgnoreCase(columnAlias)){

				if(value.contains("0") && value.contains("1") && value.contains("2"))
				{
					// All three digits chosen means no restriction, which is returned as null.
					return criteria;
				}else if(value.contains("0") && value.contains("1"))
				{
					Criteria noFixCriteria = new Criteria(new Column("Misconfiguration", "FIXAVAILABLE"), new Integer(0), QueryConstants.EQUAL);
					Criteria fixCriteria = new Criteria(new Column("Misconfiguration", "FIXAVAILABLE"), new Integer(1), QueryConstants.EQUAL);
					noFixCriteria = noFixCriteria.or(fixCriteria);
					criteria = noFixCriteria;
				}else if(value.contains("1") && value.contains("2"))
				{
					Criteria fixCriteria = new Criteria(new Column("Misconfiguration", "FIXAVAILABLE"), new Integer(1), QueryConstants.EQUAL);
					Criteria gpoCriteria = new Criteria(new Column("ScopeMCDetails", "GLOBAL_GPO_SYSTEMS"), new Integer(0), 5);
					fixCriteria = fixCriteria.or(gpoCriteria);
					criteria = fixCriteria;
				}else if(value.contains("0") && value.contains("2"))
				{
					Criteria noFixCriteria = new Criteria(new Column("Misconfiguration", "FIXAVAILABLE"), new Integer(0), QueryConstants.EQUAL);
					Criteria gpoCriteria = new Criteria(new Column("ScopeMCDetails", "GLOBAL_GPO_SYSTEMS"), new Integer(0), 5);
					noFixCriteria = noFixCriteria.or(gpoCriteria);
					criteria = noFixCriteria;
				}else if(value.contains("0"))
				{
					Criteria noFixCriteria = new Criteria(new Column("Misconfiguration", "FIXAVAILABLE"), new Integer(0), QueryConstants.EQUAL);
					Criteria gpoCriteria = new Criteria(new Column("ScopeMCDetails", "GLOBAL_GPO_SYSTEMS"), new Integer(0), 5);
					noFixCriteria = noFixCriteria.or(gpoCriteria);
					criteria = noFixCriteria;
				}else if(value.contains("1"))
				{
					Criteria fixCriteria = new Criteria(new Column("Misconfiguration", "FIXAVAILABLE"), new Integer(1), QueryConstants.EQUAL);
					Criteria gpoCriteria = new Criteria(new Column("ScopeMCDetails", "GLOBAL_GPO_SYSTEMS"), new Integer(0), QueryConstants.EQUAL);
					fixCriteria = fixCriteria.and(gpoCriteria);
					criteria = fixCriteria;
				}else{
					criteria = new Criteria(new Column("ScopeMCDetails", "GLOBAL_GPO_SYSTEMS"), new Integer(0), 5);
				}

				// The digit condition spans both tables, so it is evaluated inside a distinct
				// subquery over ScopeMCDetails inner-joined to Misconfiguration. The outer filter
				// becomes Misconfiguration.MISCONFIGID IN that subquery, so it references only
				// Misconfiguration.
				SelectQuery subquery = new SelectQueryImpl(Table.getTable("ScopeMCDetails"));
				subquery.addJoin(new Join("ScopeMCDetails", "Misconfiguration", new String[] { "MISCONFIGID" },new String[] { "MISCONFIGID" }, Join.INNER_JOIN));
				subquery.addSelectColumn(Column.getColumn("Misconfiguration", "MISCONFIGID"));
				subquery.setCriteria(criteria);
				subquery.setDistinct(true);
				Column misconfigIds = new DerivedColumn("MISCONFIGID", subquery);
				criteria = new Criteria(new Column("Misconfiguration", "MISCONFIGID"), misconfigIds, QueryConstants.IN);
			}else if("Misconfiguration.IMPACTID".equalsIgnoreCase(columnAlias))
			{
				// Both digits chosen means no filter. "0" alone gives IMPACTID != 0, and anything
				// else gives IMPACTID = 0; for example ["1"] yields IMPACTID = 0.
				if(value.contains("0") && value.contains("1"))
				{
					return criteria;
				}else if(value.contains("0"))
				{
					criteria = new Criteria(new Column("Misconfiguration", "IMPACTID"), new Integer(0), QueryConstants.NOT_EQUAL);
				}else{
					criteria = new Criteria(new Column("Misconfiguration", "IMPACTID"), new Integer(0), QueryConstants.EQUAL);
				}
			}else if("REBOOT_REQ_STATUS".equalsIgnoreCase(columnAlias) || "ResourceToRebootDetails.REBOOT_REQ_STATUS".equalsIgnoreCase(columnAlias))
			{
				// Passes the comparator, the first or joined value and the between upper bound to
				// the shared builder.
				criteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, comparator, customComparator, value, searchValue2);
				if(comparator.equalsIgnoreCase("not equal"))
				{
					// A Criteria with a null value and EQUAL adds the rows whose reboot status is
					// null, just as the native branch does.
					criteria = criteria.or(new Criteria(new Column("ResourceToRebootDetails", "REBOOT_REQ_STATUS"), null, QueryConstants.EQUAL));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return criteria;
	}
}
