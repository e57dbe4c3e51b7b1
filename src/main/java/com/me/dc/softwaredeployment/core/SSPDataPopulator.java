/*
 * Records self-service portal action events in the database and, for install actions, keeps
 * running per-package and per-customer totals of cost saved, time saved and ticket count.
 * addOrUpdateInSSPTables derives a cost from the customer's hourly ROI rate and the duration in
 * hours, then, inside one user transaction, inserts a detail row and upserts the two summary rows.
 * A failure rolls back every write made so far and rethrows. A static volatile flag marks the span
 * of that work so callers can poll it through getIsSSPAddOrUpdateInProgress, and the singleton and
 * its two helper objects are shared by every caller.
 */
package com.me.dc.softwaredeployment.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.softwaredeployment.api.v1.service.RoiCostSSPSettings;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SSPDataPopulator {
    private static Logger logger = Logger.getLogger("SSPDataPopulatorLogger");
    private static SSPDataPopulator sspDataPopulator = null;
    private final static SSPUsageReportUtils sspUsageReportUtils =  new SSPUsageReportUtils();
    private final static RoiCostSSPSettings roiCostSSPSettings = new RoiCostSSPSettings();
    /**
     * True only while addOrUpdateInSSPTables is running. It is cleared in a finally block, so an
     * exception does not leave it set.
     */
    private static volatile Boolean isSSPAddOrUpdateInProgress = false;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static SSPDataPopulator getInstance() {
        if (sspDataPopulator == null) {
            sspDataPopulator = new SSPDataPopulator();
        }

        return sspDataPopulator;
    }

    public Boolean getIsSSPAddOrUpdateInProgress() {
        return isSSPAddOrUpdateInProgress;
    }

    public void addOrUpdateInSSPTables(long customerId, long computerResourceId, long userResourceId, long packageId, long actionDuration, long actionLaunchTime, long actionType) throws Exception {
        // The rate is a whole number per hour and the duration is converted to fractional hours,
        // so their product on the install path is a double, e.g. a rate of 40 with 0.5 hours gives
        // 20.0.
        long roiCostPerHour = roiCostSSPSettings.getRoiForCustomer(customerId);
        double timeInHour = sspUsageReportUtils.secondsToHours(actionDuration);

        //Timestamp conversion
        Timestamp launchTime = sspUsageReportUtils.longToTimestamp(actionLaunchTime);

        // Set before the transaction begins, so pollers see work in progress for the whole span,
        // including a rollback.
        isSSPAddOrUpdateInProgress = true;
        try {
            // One transaction groups the detail insert with both summary upserts, so the totals
            // never count an event that has no detail row.
            SyMUtil.getUserTransaction().begin();
            addSSPUsageReport(packageId, computerResourceId, userResourceId, actionType, actionDuration, launchTime);

            // Only install actions add to the summaries. Every other action type gets only its
            // detail row in SSPUsageReport.
            if (actionType == SSPUsageReportUtils.installAction) {
                addOrUpdateSSPPackagewiseSummary(customerId, packageId, roiCostPerHour * timeInHour, actionDuration);
                addOrUpdateSSPCustomerwiseSummary(customerId, roiCostPerHour * timeInHour, actionDuration);
            }
            SyMUtil.getUserTransaction().commit();
        } catch (Exception ex) {
            // Undoes whatever rows were already written in this call. The exception is rethrown so
            // the caller can log it and skip the record.
            SyMUtil.getUserTransaction().rollback();
            throw ex;
        } finally {
            isSSPAddOrUpdateInProgress = false;
        }
    }

    /**
     * Inserts a single SSPUsageReport row holding the raw event. It runs inside the transaction
     * opened by addOrUpdateInSSPTables and adds nothing to any total.
     */
    private void addSSPUsageReport(long packageId, long computerResourceId, long userResourceId, long actionType, long actionDuration, Timestamp launchTime) throws Exception {
        logger.log(Level.INFO, "Going to add entry in SSPUsageReport table with values packageId = {0}, computerResourceId = {1}, userResourceId = {2}, actionType = {3}, actionDuration = {4}, actionLaunchTime = {5}", new Object[]{packageId, computerResourceId, userResourceId, actionType, actionDuration, launchTime});

        DataObject sspUsageReportDO = DataAccess.constructDataObject();
        Row row = new Row("SSPUsageReport");
        row.set("PACKAGE_ID", packageId);
        row.set("COMPUTER_RESOURCE_ID", computerResourceId);
        row.set("USER_RESOURCE_ID", userResourceId);
        row.set("ACTION_TYPE", actionType);
        row.set("ACTION_DURATION", actionDuration);
        row.set("ACTION_LAUNCH_TIME", launchTime);
        sspUsageReportDO.addRow(row);

        SyMUtil.getPersistence().add(sspUsageReportDO);

        logger.log(Level.INFO, "Successfully added entry in SSPUsageReport table with values packageId = {0}, computerResourceId = {1}, userResourceId = {2}, actionType = {3}, actionDuration = {4}, actionLaunchTime = {5}", new Object[]{packageId, computerResourceId, userResourceId, actionType, actionDuration, launchTime});
    }

    /**
     * Upserts the summary row keyed by customer and package. If a row exists, the new cost and
     * duration are added to the stored totals and the count goes up by one. Otherwise a row starts
     * with this event's values and a count of 1. Example: stored 20.0, 1800, 3 plus cost 10.0 and
     * duration 600 gives 30.0, 2400, 4.
     */
    private void addOrUpdateSSPPackagewiseSummary(long customerId, long packageId, double cost, long actionDuration) throws Exception {
        Row row = new Row("SSPPackagewiseSummary");
        row.set("CUSTOMER_ID", customerId);
        row.set("PACKAGE_ID", packageId);
        
        Criteria criteria = new Criteria(Column.getColumn("SSPPackagewiseSummary", "CUSTOMER_ID"),customerId,QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("SSPPackagewiseSummary", "PACKAGE_ID"),packageId,QueryConstants.EQUAL));
        
        DataObject dataObject = DataAccess.get("SSPPackagewiseSummary", criteria);
        
        // Totals are read only from the first matching row. A stored null total would fail on
        // unboxing in the additions below, and that exception rolls back the whole transaction.
        if (dataObject.size("SSPPackagewiseSummary") > 0) {
            logger.log(Level.INFO, "Going to update entry in SSPPackagewiseSummary table for values customerId = {0}, duration = {1}", new Object[]{customerId, packageId});
            
            Double costSaved = (Double) dataObject.getFirstValue("SSPPackagewiseSummary", "TOTAL_COST_SAVED");
            Long timeSaved = (Long) dataObject.getFirstValue("SSPPackagewiseSummary", "TOTAL_TIME_SAVED");
            Long ticketCount = (Long) dataObject.getFirstValue("SSPPackagewiseSummary", "TICKET_COUNT");
            
            row.set("TOTAL_COST_SAVED", costSaved + cost);
            row.set("TOTAL_TIME_SAVED", timeSaved + actionDuration);
            row.set("TICKET_COUNT", (ticketCount + 1));

            // The fetched row's values are replaced with the new totals, and the change is then
            // written through persistence.
            dataObject.updateRow(row);
            SyMUtil.getPersistence().update(dataObject);

            logger.log(Level.INFO, "Successfully updated entry in SSPPackagewiseSummary table for values customerId = {0}, duration = {1}", new Object[]{customerId, packageId});
        } else {
            logger.log(Level.INFO, "Going to add entry in SSPPackagewiseSummary table for values customerId = {0}, duration = {1}", new Object[]{customerId, packageId});

            row.set("TOTAL_COST_SAVED", cost);
            row.set("TOTAL_TIME_SAVED", actionDuration);
            row.set("TICKET_COUNT", 1);

            dataObject.addRow(row);
            SyMUtil.getPersistence().add(dataObject);

            logger.log(Level.INFO, "Successfully added entry in SSPPackagewiseSummary table for values customerId = {0}, duration = {1}", new Object[]{customerId, packageId});
        }
    }

    /**
     * Same read-add-write upsert as the package summary, but keyed only by customer, so it
     * accumulates every install for that customer across all packages.
     */
    private void addOrUpdateSSPCustomerwiseSummary(long customerId, double cost, long actionDuration) throws Exception {

        Row row = new Row("SSPCustomerwiseSummary");
        row.set("CUSTOMER_ID", customerId);

        Criteria criteria = new Criteria(Column.getColumn("SSPCustomerwiseSummary", "CUSTOMER_ID"),customerId,QueryConstants.EQUAL);
        DataObject dataObject = DataAccess.get("SSPCustomerwiseSummary", criteria);

        if (dataObject.size("SSPCustomerwiseSummary") > 0) {
            logger.log(Level.INFO, "Going to update entry in SSPCustomerwiseSummary table for values customerId = {0}", new Object[]{customerId});

            Double costSaved = (Double) dataObject.getFirstValue("SSPCustomerwiseSummary", "TOTAL_COST_SAVED");
            Long timeSaved = (Long) dataObject.getFirstValue("SSPCustomerwiseSummary", "TOTAL_TIME_SAVED");
            Long ticketCount = (Long) dataObject.getFirstValue("SSPCustomerwiseSummary", "TICKET_COUNT");

            row.set("TOTAL_COST_SAVED", costSaved + cost);
            row.set("TOTAL_TIME_SAVED", timeSaved + actionDuration);
            row.set("TICKET_COUNT", (ticketCount + 1));

            dataObject.updateRow(row);
            SyMUtil.getPersistence().update(dataObject);

            logger.log(Level.INFO, "Successfully updated entry in SSPCustomerwiseSummary table for values customerId = {0}", new Object[]{customerId});
        } else {
            logger.log(Level.INFO, "Going to add entry in SSPCustomerwiseSummary table for values customerId = {0}", new Object[]{customerId});

            row.set("TOTAL_COST_SAVED", cost);
            row.set("TOTAL_TIME_SAVED", actionDuration);
            row.set("TICKET_COUNT", 1);

            dataObject.addRow(row);
            SyMUtil.getPersistence().add(dataObject);

            logger.log(Level.INFO, "Successfully added entry in SSPCustomerwiseSummary table for values customerId = {0}", new Object[]{customerId});
        }
    }
}
