/*
 * Scheduled task that records which OS platforms each piece of installed software has been
 * detected on. It reads the last processed detection time from InvParams and the newest detection
 * time from the database. Only when there is newer data does it query the distinct
 * software/platform pairs detected in that window. Those pairs are compared with the InvSWToOSRel
 * rows already stored for the same software IDs, and the diff is added in one call. Failures in
 * each step are logged and not rethrown to the scheduler.
 */
package com.adventnet.sym.server.inventory.task;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.me.devicemanagement.framework.server.factory.DBHandlerFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvSWOSPlatformMapper implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvSWOSPlatformMapper";

    /**
     * Scheduler entry point: the properties are ignored and the work is done by the private
     * overload.
     */
    @Override
    public void executeTask(final Properties props) {
        this.executeTask();
    }

    private void executeTask() {
        final String sourceMethod = "executeTask";//No I18N
        logger.log(Level.INFO,"**********************Executing InvSWOSPlatformMapper Task **************************");
        try {
            Long startTime = System.currentTimeMillis();

            String lastUpdated = null;
            // The PARAM_VALUE of this row, a decimal string, serves as the exclusive lower bound
            // of the detection-time window used below.
            final Criteria criteria = new Criteria(Column.getColumn("InvParams", "PARAM_NAME"), "LAST_OS_TO_SW_MAPPED", QueryConstants.EQUAL, false);
            final DataObject dataObject = DataAccess.get("InvParams", criteria);
            if (!dataObject.isEmpty()) {
                final Row row = dataObject.getFirstRow("InvParams");
                lastUpdated = (String) row.get("PARAM_VALUE");
            }

            // A missing row leaves 0, which means no lower bound and a full scan. A non-numeric
            // value throws NumberFormatException, which is caught below, and the run ends without
            // changes.
            Long lastUpdatedBefore = 0L;
            if(lastUpdated != null){
                lastUpdatedBefore = Long.valueOf(lastUpdated);
            }
            final Long maxInstalledTime = getMaxDetectedTime();
            logger.log(Level.INFO,"Last Updated time from DB : " + lastUpdatedBefore);
            logger.log(Level.INFO,"Max detected time : " + maxInstalledTime);
            // Runs on first use (0) or when newer detections exist. For example, stored 1000 and
            // max 5000 maps rows with 1000 < DETECTED_TIME <= 5000, while stored 5000 and max 5000
            // skips the run.
            if(lastUpdatedBefore == 0 || lastUpdatedBefore < maxInstalledTime){
                Hashtable hash = getSWToOSMapping(lastUpdatedBefore,maxInstalledTime);
                logger.log(Level.INFO,"Time taken to fetch dataObject to update : "+(System.currentTimeMillis()-startTime));
                // Holds one software ID per distinct platform it was seen on, so an ID can repeat.
                List swList = (List)hash.get("SWList");
                logger.log(Level.FINE,"SW List that has to be pushed to DB : "+swList);
                DataObject newDO = (DataObject)hash.get("DataObject");

                // Loads only the existing relation rows for the software IDs just found, so the
                // diff below is limited to those IDs rather than the whole table.
                DataObject existingDO = DataAccess.get("InvSWToOSRel",new Criteria(Column.getColumn("InvSWToOSRel","SOFTWARE_ID"),swList.toArray(),QueryConstants.IN));
                DataObject insertDO = existingDO.diff(newDO);
                // Reset so that the next timing log covers only the insert.
                startTime = System.currentTimeMillis();
                if(insertDO != null && !insertDO.isEmpty()){
                    logger.log(Level.FINE,"DO to be added to DB : "+insertDO);
                    DBHandlerFactoryProvider.getDBHandler().add(insertDO);
                }
                logger.log(Level.INFO,"Time taken to add entries to InvSWToOSRel : "+(System.currentTimeMillis()-startTime));
            }
        }
        catch (final Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in getSWToOSMapping..", e);
        }
        logger.log(Level.INFO,"**********************Finished Executing InvSWOSPlatformMapper Task **************************");
    }

    /**
     * Builds InvSWToOSRel rows for software detected in (lastUpdatedBefore, currentTime], one per
     * distinct software ID and OS platform. It returns them under DataObject, with the matching
     * IDs under SWList. Entries are put only after the result set has been read fully, so on an
     * exception the table comes back empty.
     */
    private Hashtable getSWToOSMapping(final Long lastUpdatedBefore, final Long currentTime) {
        final String sourceMethod = "getSWToOSMapping";//No I18N
        Connection conn = null;
        DataObject dataObject = null;
        final Hashtable returnHash = new Hashtable();

        try {
            dataObject = new WritableDataObject();
            //Fetching required data from DB.
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
            selectQuery.addJoin(new Join("InvSW", "InvSWInstalled",new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvSWInstalled", "InvComputer",new String[] {"COMPUTER_ID"}, new String[] {"COMPUTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvComputer", "Computer",new String[] {"COMPUTER_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));

            selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Computer","OS_PLATFORM"));
            // The upper bound is inclusive. The lower bound is added only when a previous value
            // exists, so 0 scans all detections up to currentTime.
            Criteria criteria = new Criteria(Column.getColumn("InvSWInstalled","DETECTED_TIME"), currentTime, QueryConstants.LESS_EQUAL);
            if(lastUpdatedBefore != 0){
                criteria = criteria.and(new Criteria(Column.getColumn("InvSWInstalled","DETECTED_TIME"), lastUpdatedBefore, QueryConstants.GREATER_THAN));
            }
            selectQuery.setCriteria(criteria);

            final List groupColList = new ArrayList();
            groupColList.add(Column.getColumn("InvSW","SOFTWARE_ID"));
            groupColList.add(Column.getColumn("Computer","OS_PLATFORM"));
            // Grouping by both selected columns returns each software/platform pair once, even
            // when the software is installed on many computers.
            final GroupByClause groupByClause = new GroupByClause(groupColList);
            selectQuery.setGroupByClause(groupByClause);

            logger.log(Level.FINE,"SelectQuery : "+RelationalAPI.getInstance().getSelectSQL(selectQuery));

            final RelationalAPI relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            final DataSet ds = relationalAPI.executeQuery(selectQuery, conn);
            final ArrayList swList = new ArrayList();
            while (ds.next()) {
                final Object swID = ds.getValue(1);
                final Object platform = ds.getValue(2);
                swList.add(swID);
                final Row row = new Row("InvSWToOSRel");
                // Row positions 1 and 2 take the software ID and the platform, in the same order
                // as the select columns were added.
                row.set(1, swID);
                row.set(2, platform);
                dataObject.addRow(row);
            }
            ds.close();

            returnHash.put("DataObject",dataObject);
            returnHash.put("SWList",swList);
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in getSWToOSMapping..", ex);
        }
        finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            }
            catch (SQLException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "SQLException while closing connection", ex);
            }
        }
        return returnHash;
    }

    /**
     * Reads the newest detection time with SQL built by InvDBUtil. If several rows come back, the
     * last one wins. A null value, no row or an error all yield 0.
     */
    private Long getMaxDetectedTime(){
        final String sourceMethod = "getMaxDetectedDate";//No I18N
        Long maxInstalledTime = 0L;
        Connection conn = null;

        try {
            final String selectQuery = InvDBUtil.getInstance().getMaxDetectedTimeSQL();

            final RelationalAPI relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            final DataSet ds = relationalAPI.executeQuery(selectQuery, conn);

            while (ds.next()) {
                maxInstalledTime = ((Long)ds.getValue(1) != null) ? (Long)ds.getValue(1) : 0;
            }

            ds.close();

        }
        catch (final Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in getSWToOSMapping..", e);
        }
        finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            }
            catch (SQLException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "SQLException while closing connection", ex);
            }
        }
        return maxInstalledTime;
    }
}
