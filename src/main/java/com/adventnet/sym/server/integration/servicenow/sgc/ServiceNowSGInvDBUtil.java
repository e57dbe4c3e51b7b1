/*
 * Queries the hardware components of one type for a set of computers. Each of the three public
 * readers fixes the type and passes it to one shared query builder. A component is joined to its
 * hardware entry to get its name and, where one is linked, its manufacturer. The caller supplies
 * the connection and receives the DataSet that was run on it.
 */
package com.adventnet.sym.server.integration.servicenow.sgc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * Reads the hardware components of a type (disks, file systems, memory modules) for a list of
 * computers, one row per component with COMPUTER_ID, HW_NAME and MANUFACTURER_NAME.
 */
public class ServiceNowSGInvDBUtil {

    /** InvHWComponent.COMPONENT_TYPE of each kind; the same numbers as their inventory classes */
    private static final int DISK = 8;
    private static final int FILE_SYSTEM = 9;
    private static final int MEMORY_MODULE = 6;

    public static DataSet getDisksFromDB(ArrayList computerList, Connection connection) throws Exception {
        return getComponentsFromDB(computerList, DISK, connection);
    }

    public static DataSet getFileSystemsFromDB(ArrayList computerList, Connection connection) throws Exception {
        return getComponentsFromDB(computerList, FILE_SYSTEM, connection);
    }

    public static DataSet getMemoryModulesFromDB(ArrayList computerList, Connection connection) throws Exception {
        return getComponentsFromDB(computerList, MEMORY_MODULE, connection);
    }

    /**
     * Builds one query for every type: COMPONENT_ID rows of the given type whose COMPUTER_ID is in
     * the list, each carrying its hardware name and manufacturer name.
     */
    private static DataSet getComponentsFromDB(ArrayList computerList, int componentType, Connection connection) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvHWComponent"));
        // The inner join drops any component whose HW_ID has no InvHW row.
        query.addJoin(new Join("InvHWComponent", "InvHW", new String[] {"HW_ID"}, new String[] {"HW_ID"}, Join.INNER_JOIN));
        // The left join keeps hardware that has no manufacturer; for those rows MANUFACTURER_NAME
        // is null.
        query.addJoin(new Join("InvHW", "InvManufacturer", new String[] {"MANUFACTURER_ID"}, new String[] {"MANUFACTURER_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("InvHWComponent", "COMPUTER_ID"));
        query.addSelectColumn(Column.getColumn("InvHW", "HW_NAME"));
        query.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));
        // Both conditions must hold: for example, disks (type 8) of computers 101 and 102 give
        // only the rows with COMPONENT_TYPE 8 and COMPUTER_ID 101 or 102.
        query.setCriteria(new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), computerList.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("InvHWComponent", "COMPONENT_TYPE"), componentType, QueryConstants.EQUAL)));
        // The query runs on the caller's connection rather than opening its own, so it can share
        // the caller's session.
        return RelationalAPI.getInstance().executeQuery(query, connection);
    }
}
