package com.adventnet.sym.webclient.mdm.inv;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.mdm.scalability.metaqueryfw.MDMMetaQueryVRAction;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The MDM device list: the customer's managed devices (ManagedDevice with its Resource). The inner
 * query carries the device id as "ManagedDevice.RESOURCE_ID"; the meta query joins Resource and
 * ManagedDevice to it again for the columns shown, so the device list's criteria (on Resource and
 * ManagedDevice) hold on the inner and the outer query alike.
 */
public abstract class DeviceListTRAction extends MDMMetaQueryVRAction {

    protected Logger logger = Logger.getLogger("MDMLogger");

    /** The lost mode filter of the request (lostModeStatus); "all" when none is given. */
    protected String lostModeStatus;

    protected void setFilterValues(ViewContext viewCtx) {
        String value = viewCtx.getRequest().getParameter("lostModeStatus");
        lostModeStatus = value == null || value.trim().isEmpty() ? "all" : value.trim();
    }

    /** The devices; filtered by a lost mode status, only the devices LostModeTrackInfo tracks. */
    @Override
    protected SelectQuery getBaseQuery(ViewContext viewCtx) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedDevice", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        List<Column> columns = new ArrayList<Column>();
        addSelectColumnsForTable(columns, "ManagedDevice");
        if (lostModeStatus != null && !"all".equals(lostModeStatus)) {
            query.addJoin(new Join("Resource", "LostModeTrackInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            addSelectColumnsForTable(columns, "LostModeTrackInfo");
        }
        query.addSelectColumns(columns);
        return query;
    }

    /** The columns of the table as the inner query gives them to the meta query. */
    protected void addSelectColumnsForTable(List<Column> columns, String tableName) {
        switch (tableName) {
            case "ManagedDevice":
                columns.add(Column.getColumn("ManagedDevice", "RESOURCE_ID", "ManagedDevice.RESOURCE_ID"));
                break;
            case "LostModeTrackInfo":
                columns.add(Column.getColumn("LostModeTrackInfo", "TRACKING_STATUS", "LostModeTrackInfo.TRACKING_STATUS"));
                columns.add(Column.getColumn("LostModeTrackInfo", "LOST_MODE_TRACK_ID"));
                break;
            case "CommandHistory":
                columns.add(Column.getColumn("CommandHistory", "ADDED_TIME", "CommandHistory.ADDED_TIME"));
                columns.add(Column.getColumn("CommandHistory", "UPDATED_TIME", "CommandHistory.UPDATED_TIME"));
                columns.add(Column.getColumn("CommandHistory", "REMARKS", "CommandHistory.REMARKS"));
                columns.add(Column.getColumn("CommandHistory", "ADDED_BY"));
                break;
            case "CommandError":
                columns.add(Column.getColumn("CommandError", "ERROR_CODE", "CommandError.ERROR_CODE"));
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + tableName);
        }
    }

    /** The device columns shown (Resource and ManagedDevice), "Table.COLUMN" each. */
    private List<Column> addDeviceColumns(List<Column> columns) {
        columns.add(Column.getColumn("ManagedDevice", "RESOURCE_ID", "ManagedDevice.RESOURCE_ID"));
        columns.add(Column.getColumn("Resource", "NAME", "Resource.NAME"));
        columns.add(Column.getColumn("ManagedDevice", "UDID", "ManagedDevice.UDID"));
        columns.add(Column.getColumn("ManagedDevice", "PLATFORM_TYPE", "ManagedDevice.PLATFORM_TYPE"));
        columns.add(Column.getColumn("ManagedDevice", "MANAGED_STATUS", "ManagedDevice.MANAGED_STATUS"));
        return columns;
    }

    /** Resource and ManagedDevice joined to the inner query's device id. */
    protected SelectQuery addTablesForMetaQuery(SelectQuery metaQuery, DerivedTable baseQueryDtab) {
        metaQuery.addJoin(new Join(baseQueryDtab, Table.getTable("Resource"), new String[]{"ManagedDevice.RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        metaQuery.addJoin(new Join(baseQueryDtab, Table.getTable("ManagedDevice"), new String[]{"ManagedDevice.RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        return metaQuery;
    }

    protected List<Column> addSelectColumnsForMetaQuery(List<Column> columns) {
        return addDeviceColumns(columns);
    }

    /** The device tables without a derived table. */
    protected SelectQuery addTablesForReferenceQuery() {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedDevice", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        return query;
    }

    protected List<Column> addSelectColumnsForReferenceQuery(List<Column> columns) {
        return addDeviceColumns(columns);
    }

    /** The customer's managed devices (MANAGED_STATUS 2), added to the query's criteria. */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), 2, QueryConstants.EQUAL));
        selectQuery.setCriteria(selectQuery.getCriteria() == null ? criteria : selectQuery.getCriteria().and(criteria));
    }
}
