/*
 * Builds the queries behind a device list limited to devices in lost mode, pairing each device's
 * lost-mode tracking status with its most recent EnableLostMode command history row and any error
 * recorded for that row. getBaseQuery and getReferenceQuery both use the same grouped subquery on
 * CommandHistory to find that latest row. setCriteria narrows the rows by tracking status and
 * pushes the combined criteria into the base query. getMetaQuery wraps the base query as a derived
 * table and exposes the lost-mode and command columns under qualified aliases.
 */
package com.adventnet.sym.webclient.mdm.inv;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * LostModeDeviceListTRAction
 * Shows a list of lost moded devices with their last updated Lost mode status and the time when their lost mode status was last changed,
 * and the ones with error not allowing them to change to the other lost mode status.
 */
public class LostModeDeviceListTRAction extends DeviceListTRAction{

    @Override
    protected SelectQuery getBaseQuery(ViewContext viewCtx) throws Exception {

        // Filter values are set before the parent query is built, so the inherited lostModeStatus
        // field read below reflects this view's request.
        setFilterValues(viewCtx);
        SelectQuery baseQuery = super.getBaseQuery(viewCtx);
        SelectQuery subQuery = new SelectQueryImpl(Table.getTable("CommandHistory"));
        // The maximum ADDED_TIME is aliased "subQuery.ADDED_TIME" so that the join back to
        // CommandHistory below can name it on the derived-table side.
        Column recent_added_time = (new Column("CommandHistory", "ADDED_TIME")).maximum();
        Column comm = Column.getColumn("CommandHistory", "COMMAND_ID");
        Column res = Column.getColumn("CommandHistory", "RESOURCE_ID");
        recent_added_time.setColumnAlias("subQuery.ADDED_TIME");
        subQuery.addSelectColumn(comm);
        subQuery.addSelectColumn(res);
        subQuery.addSelectColumn(recent_added_time);

        subQuery.addJoin(new Join("CommandHistory", "MdCommands", new String[]{"COMMAND_ID"}, new String[]{"COMMAND_ID"}, Join.INNER_JOIN));
        // Only command rows whose status is one of these five values are counted, so rows with any
        // other status never become the latest entry for a device.
        Criteria criteria1 = new Criteria(new Column("CommandHistory", "COMMAND_STATUS"), new Object[]{1, 2, 0, -1, 4}, QueryConstants.IN);
        criteria1 = criteria1.and(new Criteria(new Column("MdCommands", "COMMAND_UUID"), "EnableLostMode", QueryConstants.EQUAL));
        subQuery.setCriteria(criteria1);

        // Grouping by command and resource gives one row per pair. Because the UUID filter leaves
        // only EnableLostMode commands, this is the newest EnableLostMode time for each device.
        List groupByList = new ArrayList();
        groupByList.add(comm);
        groupByList.add(res);
        GroupByClause groupByClause = new GroupByClause(groupByList);
        subQuery.setGroupByClause(groupByClause);
        DerivedTable commandDerievedTab = new DerivedTable("subQuery", subQuery);

        List<Column> selectColumns = new ArrayList<Column>();
        // The LostModeTrackInfo join and its columns are added here only for the "all" filter. The
        // next join still joins from LostModeTrackInfo, so that table must already be in the query
        // for every other filter value.
        if(lostModeStatus != null && lostModeStatus.equals("all")){
            baseQuery.addJoin(new Join("Resource", "LostModeTrackInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            addSelectColumnsForTable(selectColumns, "LostModeTrackInfo");
        }

        baseQuery.addJoin(new Join(Table.getTable("LostModeTrackInfo"), commandDerievedTab, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // Matching on resource, command and the maximum time picks out the single newest history
        // row. Two rows with the same newest time for a device would both be kept.
        baseQuery.addJoin(new Join(commandDerievedTab, Table.getTable("CommandHistory"), new String[]{"RESOURCE_ID","COMMAND_ID","subQuery.ADDED_TIME"}, new String[]{"RESOURCE_ID","COMMAND_ID","ADDED_TIME"}, Join.INNER_JOIN));

        baseQuery.addJoin(new Join("CommandHistory", "MdCommands", new String[]{"COMMAND_ID"}, new String[]{"COMMAND_ID"}, Join.INNER_JOIN));
        // A left join keeps commands that have no error row, leaving their CommandError columns
        // null.
        baseQuery.addJoin(new Join("CommandHistory", "CommandError", new String[]{"COMMAND_HISTORY_ID"}, new String[]{"COMMAND_HISTORY_ID"}, Join.LEFT_JOIN));

        addSelectColumnsForTable(selectColumns, "CommandHistory");
        addSelectColumnsForTable(selectColumns, "CommandError");
        baseQuery.addSelectColumns(selectColumns);

        return baseQuery;
    }
    
    @Override
    protected SelectQuery getReferenceQuery(ViewContext viewContext) throws Exception{

        // Same latest-command lookup as the base query, but joined from Resource directly, with no
        // LostModeTrackInfo join.
        SelectQuery referenceQuery = this.addTablesForReferenceQuery();
        SelectQuery subQuery = new SelectQueryImpl(Table.getTable("CommandHistory"));
        Column recent_added_time = (new Column("CommandHistory", "ADDED_TIME")).maximum();
        Column comm = Column.getColumn("CommandHistory", "COMMAND_ID");
        Column res = Column.getColumn("CommandHistory", "RESOURCE_ID");
        recent_added_time.setColumnAlias("subQuery.ADDED_TIME");
        subQuery.addSelectColumn(comm);
        subQuery.addSelectColumn(res);
        subQuery.addSelectColumn(recent_added_time);

        subQuery.addJoin(new Join("CommandHistory", "MdCommands", new String[]{"COMMAND_ID"}, new String[]{"COMMAND_ID"}, Join.INNER_JOIN));
        Criteria criteria1 = new Criteria(new Column("CommandHistory", "COMMAND_STATUS"), new Object[]{1, 2, 0, -1, 4}, QueryConstants.IN);
        criteria1 = criteria1.and(new Criteria(new Column("MdCommands", "COMMAND_UUID"), "EnableLostMode", QueryConstants.EQUAL));
        subQuery.setCriteria(criteria1);

        List groupByList = new ArrayList();
        groupByList.add(comm);
        groupByList.add(res);
        GroupByClause groupByClause = new GroupByClause(groupByList);
        subQuery.setGroupByClause(groupByClause);
        DerivedTable commandDerievedTab = new DerivedTable("subQuery", subQuery);

        referenceQuery.addJoin(new Join(Table.getTable("Resource"), commandDerievedTab, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        referenceQuery.addJoin(new Join(commandDerievedTab, Table.getTable("CommandHistory"), new String[]{"RESOURCE_ID","COMMAND_ID","subQuery.ADDED_TIME"}, new String[]{"RESOURCE_ID","COMMAND_ID","ADDED_TIME"}, Join.INNER_JOIN));

        referenceQuery.addJoin(new Join("CommandHistory", "MdCommands", new String[]{"COMMAND_ID"}, new String[]{"COMMAND_ID"}, Join.INNER_JOIN));
        referenceQuery.addJoin(new Join("CommandHistory", "CommandError", new String[]{"COMMAND_HISTORY_ID"}, new String[]{"COMMAND_HISTORY_ID"}, Join.LEFT_JOIN));

        List<Column> selectColumns = this.addSelectColumnsForReferenceQuery(new ArrayList<Column>());
        addSelectColumnsForTable(selectColumns, "CommandHistory");
        addSelectColumnsForTable(selectColumns, "CommandError");
        referenceQuery.addSelectColumns(selectColumns);

        return referenceQuery;
    }
         
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx){
        try {
            HttpServletRequest request = viewCtx.getRequest();
            // This local value is read straight from the request and shadows the inherited
            // lostModeStatus field inside this method.
            String lostModeStatus = request.getParameter("lostModeStatus");
            // The parent criteria are applied first so that the lost-mode conditions below are
            // ANDed onto them.
            super.setCriteria(selectQuery, viewCtx);
            Criteria baseQueryCriteria = selectQuery.getCriteria();
            // The tracking status must always be one of these five values, whatever filter is
            // chosen.
            Object lmCmdStatus[] = new Object[]{2,1,3,4,6};
            baseQueryCriteria = baseQueryCriteria.and(new Criteria(new Column("LostModeTrackInfo", "TRACKING_STATUS"), lmCmdStatus, QueryConstants.IN));
            baseQueryCriteria = baseQueryCriteria.and(new Criteria(new Column("MdCommands", "COMMAND_UUID"), "EnableLostMode", QueryConstants.EQUAL));
            
            if(lostModeStatus != null && !"all".equals(lostModeStatus)){
                // A non-numeric parameter throws here. The catch below logs it and leaves the
                // query without the lost-mode criteria.
                int status = new Integer(lostModeStatus);
                // A value of -1 adds no extra filter, so all five tracking statuses from the list
                // above remain.
                if(status != -1){
                    Criteria lmStatusCriteria = null;
                    // For example, "1" keeps statuses 1 and 4 and "0" keeps 3 and 6. Any other
                    // number, such as "5", keeps only status 2.
                    if(status == 1){ 
                        lmStatusCriteria = new Criteria(new Column("LostModeTrackInfo", "TRACKING_STATUS"), new Object[]{Integer.valueOf(1), Integer.valueOf(4)}, QueryConstants.IN);
                    } else if (status == 0){
                        lmStatusCriteria = new Criteria(new Column("LostModeTrackInfo", "TRACKING_STATUS"), new Object[]{Integer.valueOf(3), Integer.valueOf(6)}, QueryConstants.IN);
                    } else {
                        lmStatusCriteria = new Criteria(new Column("LostModeTrackInfo", "TRACKING_STATUS"), Integer.valueOf(2), QueryConstants.EQUAL);
                    }   
                    baseQueryCriteria = baseQueryCriteria.and(lmStatusCriteria);
                }
            }
            // The combined criteria are set on the inner base query, and the parent criteria are
            // then applied to that query as well.
            SelectQuery baseQuery = this.getBaseQueryFromMetaQuery(selectQuery);
            this.setCriteriaForBaseQuery(baseQuery, baseQueryCriteria);
            super.setCriteria(baseQuery, viewCtx);
        } catch (Exception ex) {
            // Every failure in this method is logged and swallowed, so the view still runs with
            // whatever criteria were already set.
            logger.log(Level.SEVERE, "Exception in LostModeDeviceListTRAction ", ex);
        }
    }
    
    @Override
    protected SelectQuery getMetaQuery(DerivedTable baseQueryDtab, ViewContext viewContext) {
        SelectQuery metaQuery = new SelectQueryImpl(baseQueryDtab);
        // The left join keeps base rows that have no ManagedDeviceExtn match. It depends on the
        // base query exposing a column aliased "ManagedDevice.RESOURCE_ID".
        metaQuery.addJoin(new Join(baseQueryDtab, Table.getTable("ManagedDeviceExtn"), new String[]{"ManagedDevice.RESOURCE_ID"}, new String[]{"MANAGED_DEVICE_ID"}, Join.LEFT_JOIN));
        metaQuery = this.addTablesForMetaQuery(metaQuery, baseQueryDtab);

        List<Column> selectColumns = this.addSelectColumnsForMetaQuery(new ArrayList<Column>());
        
        // These columns are read from the derived table named "baseQuery" and keep their
        // table-qualified aliases. The names must match the aliases the base query's select
        // columns produce.
        selectColumns.add(Column.getColumn("baseQuery", "LostModeTrackInfo.TRACKING_STATUS", "LostModeTrackInfo.TRACKING_STATUS"));
        selectColumns.add(Column.getColumn("baseQuery", "LOST_MODE_TRACK_ID", "LOST_MODE_TRACK_ID"));
        selectColumns.add(Column.getColumn("baseQuery", "CommandHistory.ADDED_TIME", "CommandHistory.ADDED_TIME"));
        selectColumns.add(Column.getColumn("baseQuery", "CommandHistory.UPDATED_TIME", "CommandHistory.UPDATED_TIME"));
        selectColumns.add(Column.getColumn("baseQuery", "CommandHistory.REMARKS", "CommandHistory.REMARKS"));
        selectColumns.add(Column.getColumn("baseQuery", "ADDED_BY", "ADDED_BY"));
        selectColumns.add(Column.getColumn("baseQuery", "CommandError.ERROR_CODE", "CommandError.ERROR_CODE"));
        
        metaQuery.addSelectColumns(selectColumns);
        return metaQuery;
    }
}
