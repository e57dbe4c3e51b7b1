/*
 * Raises a prohibited-software alert for each computer and software pair found for an audit, at
 * most once per pair. It takes the given computers, or reads the audit's computers, and queries
 * their installed software whose InvSW access type is 2. Pairs already in InvSWAlertHistory are
 * skipped; after each new alert the pair is recorded there with the alert time. Any exception is
 * logged and ends the run, and the alerts already raised and recorded stay in place.
 */
package com.adventnet.sym.server.inventory;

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
import com.adventnet.sym.server.alerts.AlertsUtil;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Alerts after an inventory audit: prohibited software (InvSW access type 2) found on the
 * audit's computers raises one alert a computer and software, remembered in InvSWAlertHistory
 * so that it is raised once.
 */
public class InvAlertsHandler {

    /** Alert type of prohibited software found on a computer. */
    public static final Long PROHIBITED_SW_ALERT = 2101L;
    private static Logger logger = Logger.getLogger("InventoryLog");

    /**
     * Raises the alerts for the computers given, or (when null) for the audit's computers
     * (InvAuditToComputerRel). The remaining arguments describe who asked; they are not read.
     */
    public void generateInventoryAlerts(Long taskId, Long auditId, List resourceIds, Long alertType, Long technicianId, Long customerId, boolean isScheduled, Object alertProps) {
        try {
            // A non-null list is used as given, even when empty; only null makes the method read
            // the audit's computers.
            List computers = resourceIds != null ? resourceIds
                    : InvDBUtil.getValues("InvAuditToComputerRel", new Criteria(Column.getColumn("InvAuditToComputerRel", "AUDIT_ID"), auditId, QueryConstants.EQUAL), "RESOURCE_ID");
            // Returning here means an IN criterion with no values is never built.
            if (computers.isEmpty()) {
                return;
            }
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWInstalled"));
            query.addJoin(new Join("InvSWInstalled", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("InvSWInstalled", "*"));
            query.addSelectColumn(Column.getColumn("InvSW", "*"));
            // All computer IDs go into one IN criterion, so a large audit makes one large query.
            query.setCriteria(new Criteria(Column.getColumn("InvSWInstalled", "COMPUTER_ID"), computers.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("InvSW", "ACCESS_TYPE"), 2, QueryConstants.EQUAL)));
            DataObject found = DataAccess.get(query);
            int raised = 0;
            for (Iterator rows = found.getRows("InvSWInstalled"); rows.hasNext(); ) {
                Row installed = (Row) rows.next();
                Long computerId = (Long) installed.get("COMPUTER_ID");
                Long softwareId = (Long) installed.get("SOFTWARE_ID");
                Criteria history = new Criteria(Column.getColumn("InvSWAlertHistory", "COMPUTER_ID"), computerId, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("InvSWAlertHistory", "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL));
                // One history lookup runs per installed row; finding the pair in the history is
                // what keeps each alert to a single raise.
                if (InvDBUtil.getValue("InvSWAlertHistory", history, "SOFTWARE_ID") != null) {
                    continue;
                }
                // The name is taken from the InvSW rows already fetched by the join, so no further
                // query runs; it is null if no row matches.
                Object name = found.getValue("InvSW", "SOFTWARE_NAME", new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL));
                AlertsUtil.getInstance().addAlert(PROHIBITED_SW_ALERT, "dc.inventory.alert.prohibited_sw_found", name, computerId, taskId);
                // upsert logs and swallows its own failures, so when this write fails the loop
                // goes on and the same pair is alerted again on a later run.
                InvDBUtil.upsert("InvSWAlertHistory", history, new Object[][]{{"COMPUTER_ID", computerId}, {"SOFTWARE_ID", softwareId}, {"ALERT_TIME", System.currentTimeMillis()}});
                // Counts only newly raised alerts, for the summary log line.
                raised++;
            }
            logger.log(Level.INFO, "{0} inventory alerts raised for audit {1}", new Object[]{raised, auditId});
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while generating the inventory alerts of audit " + auditId, e);
        }
    }
}
