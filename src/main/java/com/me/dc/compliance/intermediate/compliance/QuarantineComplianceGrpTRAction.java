/*
 * Adds a per-group computer count and per-view filters to the select queries behind several
 * quarantine compliance views. `fetchAndCacheSelectQuery` runs first and, only for
 * QuarantineCGView, left-joins a grouped sub query that counts computers per collection, exposing
 * a ComputerCount column. `setCriteria` then reads groupResourceId, actionType and compliantStatus
 * from the request and builds one Criteria for the current view. For every view except
 * QuarantineCGView it may pass the query through role-based scoping. It then hands the query to
 * the superclass and logs the resulting SQL.
 */
package com.me.dc.compliance.intermediate.compliance;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Function;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.vulnerability.core.utils.VulUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.common.dataprovider.RBCAQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class QuarantineComplianceGrpTRAction extends DCViewRetrieverAction
{

    private static String sourceClass = QuarantineComplianceGrpTRAction.class.getName();
    private static Logger logger = Logger.getLogger(sourceClass);

    /**
     * Starts from the query the superclass builds and caches, and changes it only for
     * QuarantineCGView. Any exception is logged as a warning and swallowed. The query is then
     * returned as it stands, which may include joins added before the failure.
     */
    @Override
    protected SelectQuery fetchAndCacheSelectQuery(final ViewContext viewContext) throws Exception
    {
        final SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewContext);
        final String viewName = viewContext.getUniqueId();
        try
        {
            if (viewName.equalsIgnoreCase("QuarantineCGView"))
            {
                // Sub query counting the managed computers of each quarantine collection
                final String resourceAlias = "ComputerCount";
                // The grouped column keeps the qualified alias
                // "QuarantinePolicyStatus.COLLECTION_ID", which is the name the outer join below
                // uses to match COLLECTION_ID.
                final String derivedQueryName = "resourceCountSubQuery";
                final SelectQuery subQuery = new SelectQueryImpl(Table.getTable("QuarantinePolicyStatus"));
                // These are all inner joins, so a status row is counted only if its resource has
                // matching ManagedComputer, Resource, SecurityManagedResource, Computer and
                // OSPlatformType rows.
                subQuery.addJoin(new Join("QuarantinePolicyStatus", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                subQuery.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                subQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                subQuery.addJoin(new Join("Resource", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                subQuery.addJoin(new Join("Computer", "OSPlatformType", new String[] { "OS_PLATFORM" }, new String[] { "OS_PLATFORM_ID" }, Join.INNER_JOIN));

                // Only rows with MANAGED_STATUS 61 and OS_PLATFORM_ID 1 are counted. The platform
                // value matches the filter `setCriteria` applies in the per-group views.
                Criteria subCriteria = new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
                subCriteria = subCriteria.and(new Criteria(new Column("OSPlatformType", "OS_PLATFORM_ID"), 1, QueryConstants.EQUAL));
                final Column resourceCount = Column.getColumn("QuarantinePolicyStatus", "RESOURCE_ID");
                final Column groupByCustomGroup = Column.getColumn("QuarantinePolicyStatus", "COLLECTION_ID", "QuarantinePolicyStatus.COLLECTION_ID");

                subQuery.setCriteria(subCriteria);
                // `count()` turns the RESOURCE_ID column into a per-group count. Giving it both
                // the alias and the name ComputerCount lets the outer query refer to it as a bare
                // column.
                final Column resourceCountCol = resourceCount.count();
                subQuery.addSelectColumn(resourceCountCol);
                subQuery.addSelectColumn(groupByCustomGroup);
                resourceCountCol.setColumnAlias(resourceAlias);
                resourceCountCol.setColumnName(resourceAlias);
                final List list = new ArrayList();
                list.add(groupByCustomGroup);
                // Grouping by COLLECTION_ID gives one row per collection. For example, three
                // qualifying status rows for collection 10 yield the row (3, 10).
                final GroupByClause groupBy = new GroupByClause(list);
                subQuery.setGroupByClause(groupBy);

                final DerivedTable derivedTable = new DerivedTable(derivedQueryName, subQuery);
                // The column is built with a null table, so it names the derived table's
                // ComputerCount rather than a column of a real table. It is wrapped in the
                // SURROUND_WITH_QUOTES function.
                final Column resourcesCount = Function.createFunction("SURROUND_WITH_QUOTES", new Object[] { new Column(null, "ComputerCount") });
                // A group with no row in the derived table gets NULL from the left join. COALESCE
                // turns that into 0, typed INTEGER. The alias ComputerCount is the name the
                // transformer checks for.
                final Column columnCOALESCE = Column.createFunction("COALESCE", new Object[] { resourcesCount, 0 });
                columnCOALESCE.setDataType("INTEGER");
                columnCOALESCE.setColumnAlias("ComputerCount");
                // A left join keeps every quarantine group, even one whose COLLECTION_ID has no
                // qualifying computers.
                selectQuery.addJoin(new Join(Table.getTable("QuarantineCustomGrp"), derivedTable, new String[] { "COLLECTION_ID" }, new String[] { "QuarantinePolicyStatus.COLLECTION_ID" }, Join.LEFT_JOIN));
                selectQuery.addSelectColumn(columnCOALESCE);
            }
        }
        catch (final Exception ex)
        {
            logger.log(Level.WARNING, "Exception while setting the quarantine compliance dynamic joining :", ex);
        }
        return (selectQuery);
    }

    /**
     * Each view-name check is a separate `if`, but the names differ, so at most one branch builds
     * the criteria. For any other view, criteria stays null and null is set on the query. Any
     * exception is logged and rethrown as a RuntimeException.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, final ViewContext viewCtx)
    {
        final String sourceMethod = "setCriteria";

        final HttpServletRequest request = viewCtx.getRequest();
        final String viewName = viewCtx.getUniqueId();
        Criteria criteria = null;
        // groupResourceId may be null. The per-group views below pass it unchanged into their
        // EQUAL criteria.
        final String groupResourceId = request.getParameter("groupResourceId");
        final String actionType = request.getParameter("actionType");
        final String compliantStatus = request.getParameter("compliantStatus");
        SyMLogger.info(logger, sourceClass, sourceMethod, "Entering the setCriteria method for the viewName:" + viewName);
        try
        {
            final Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // The scope check runs only when a group id is supplied. A non-numeric id makes
            // `Long.valueOf` throw, and that ends the method through the catch below.
            if (groupResourceId != null)
            {
                VulUtil.getInstance().isCGInScope(Long.valueOf(groupResourceId), loginID);
            }
            if (viewName.equalsIgnoreCase("QuarantineCGView"))
            {
                // A user who manages all computers gets no ownership filter, so criteria stays
                // null unless an action filter is added.
                final boolean isAllManagedRole = DCCoreUserHandler.isUserManagingAllComputers(loginID);
                final Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                if (!isAllManagedRole)
                {
                    // A left join keeps groups that have no mapping row. Such groups can still
                    // pass through the CREATED_BY branch.
                    selectQuery.addJoin(new Join("QuarantineCustomGrp", "UserCustomGroupMapping", new String[] { "GROUP_RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, Join.LEFT_JOIN));
                    Criteria userCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                    final Criteria groupTypeCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL);
                    // Chaining produces (LOGIN_ID matches AND GROUP_TYPE is 1) OR CREATED_BY is
                    // the current user.
                    criteria = userCriteria.and(groupTypeCriteria).or(new Criteria(Column.getColumn("CustomGroupExtn", "CREATED_BY"), userId, QueryConstants.EQUAL));
                    // The mapped LOGIN_ID is selected so the transformer can read it under
                    // "LOGIN_ID" when deciding whether actions are restricted.
                    selectQuery.addSelectColumn(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"));

                }
                // A missing actionType or "all" means no action filter. Otherwise the action
                // filter is ANDed with the ownership filter, or used alone when there is none.
                if (actionType != null && !actionType.equals("all"))
                {
                    if (criteria != null)
                    {
                        criteria = criteria.and(new Criteria(Column.getColumn("QuarantinePolicyActions", "ACTION"), actionType, QueryConstants.EQUAL));
                    }
                    else
                    {
                        criteria = new Criteria(Column.getColumn("QuarantinePolicyActions", "ACTION"), actionType, QueryConstants.EQUAL);
                    }

                }
            }
            if (viewName.equalsIgnoreCase("QuarantineExecutionStatusView"))
            {
                criteria = new Criteria(Column.getColumn("QuarantineCustomGrp", "GROUP_RESOURCE_ID"), groupResourceId, QueryConstants.EQUAL);
                // A compliantStatus of "all" or a missing one leaves compliance status unfiltered.
                // The group and platform filters still apply.
                if (compliantStatus != null && !compliantStatus.equals("all"))
                {
                    criteria = criteria.and(Column.getColumn("QuarantinePolicyStatus", "COMPLIANCE_STATUS"), compliantStatus, QueryConstants.EQUAL);
                }
                criteria = criteria.and(Column.getColumn("OSPlatformType", "OS_PLATFORM_ID"), 1, QueryConstants.EQUAL);
            }
            if (viewName.equalsIgnoreCase("QuarantineResourceView"))
            {
                criteria = new Criteria(Column.getColumn("QuarantineCustomGrp", "GROUP_RESOURCE_ID"), groupResourceId, QueryConstants.EQUAL);
                // This view keeps COMPLIANCE_STATUS 24 with QUARANTINE_STATUS 26.
                // ExcludeFromQuarantineResView below differs only in using QUARANTINE_STATUS 25.
                criteria = criteria.and(Column.getColumn("QuarantinePolicyStatus", "COMPLIANCE_STATUS"), 24, QueryConstants.EQUAL);
                criteria = criteria.and(Column.getColumn("QuarantineResourceStatus", "QUARANTINE_STATUS"), 26, QueryConstants.EQUAL);
                criteria = criteria.and(Column.getColumn("OSPlatformType", "OS_PLATFORM_ID"), 1, QueryConstants.EQUAL);
            }
            if (viewName.equalsIgnoreCase("ToBeQuarantineResourceView"))
            {
                criteria = new Criteria(Column.getColumn("QuarantineCustomGrp", "GROUP_RESOURCE_ID"), groupResourceId, QueryConstants.EQUAL);
                criteria = criteria.and(Column.getColumn("QuarantinePolicyStatus", "COMPLIANCE_STATUS"), 24, QueryConstants.EQUAL);
                // TO_BE_ISOLATED_TIME is compared with 0 using operator code 5, passed as a bare
                // number.
                criteria = criteria.and(Column.getColumn("QuarantinePolicyStatus", "TO_BE_ISOLATED_TIME"), 0, 5);
                criteria = criteria.and(Column.getColumn("ExcludeQuarantinePolicy", "RESOURCE_ID"), null, QueryConstants.EQUAL);
                criteria = criteria.and(Column.getColumn("OSPlatformType", "OS_PLATFORM_ID"), 1, QueryConstants.EQUAL);
            }
            if (viewName.equalsIgnoreCase("ExcludeFromQuarantineResView"))
            {
                criteria = new Criteria(Column.getColumn("QuarantineCustomGrp", "GROUP_RESOURCE_ID"), groupResourceId, QueryConstants.EQUAL);
                criteria = criteria.and(Column.getColumn("QuarantinePolicyStatus", "COMPLIANCE_STATUS"), 24, QueryConstants.EQUAL);
                criteria = criteria.and(Column.getColumn("QuarantineResourceStatus", "QUARANTINE_STATUS"), 25, QueryConstants.EQUAL);
                criteria = criteria.and(Column.getColumn("OSPlatformType", "OS_PLATFORM_ID"), 1, QueryConstants.EQUAL);
            }
            // The criteria is set even when it is null, which replaces whatever criteria the query
            // already had.
            selectQuery.setCriteria(criteria);
            // QuarantineCGView scopes itself through the ownership criteria above. Other views get
            // role-based group scoping unless task sharing is enabled. The returned query replaces
            // the local reference, so the superclass and the logged SQL see the scoped version.
            if (!viewName.equalsIgnoreCase("QuarantineCGView") && !SYMClientUtil.getTaskSharingSetting())
            {
                selectQuery = RBCAQueryProvider.getInstance().getRBCGQueryUsingCG(selectQuery, loginID);
            }
            super.setCriteria(selectQuery, viewCtx);
            // The SQL is generated only so it can be logged.
            final String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            SyMLogger.info(logger, sourceClass, sourceMethod, "query : " + sql);
        }
        catch (Exception ex)
        {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Exception while setting the criteria: " + ex);
            throw new RuntimeException(ex);
        }
    }
}
