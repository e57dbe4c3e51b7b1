/*
 * Finds the computers that carry the diff-scan mismatch mark and writes, for each customer, a JSON
 * file of their resource ids, on an hourly schedule that this class also creates and deletes.
 * executeTask reads the marks with one joined query, groups the ids by customer, then overwrites
 * each customer's file in turn. createDiffScanScheduler and deleteDiffScanScheduler switch the
 * schedule and the diff_scan_fail_schedule_enabled patch-DB param together, and each returns false
 * when the schedule is already in the state it would set.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.uems.patch_mgmt.decline_patch.core.PatchDeclineHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The diff-scan failure flow (patch-DB param diff_scan_fail_schedule_enabled): instead of an
 * on-demand scan, PatchSummaryUtil marks a computer whose diff scan did not match
 * (PatchClientScanStatus.LAST_SCAN_TIME_AGENT 5001). This scheduled task writes, per customer, the
 * marked computers into diff-scan-mismatch.json of the customer's patch client data, so that
 * those agents send a full scan on their next refresh.
 */
public class DiffScanMismatchFileGenTask implements SchedulerExecutionInterface {

    private static final Logger LOGGER = Logger.getLogger("PatchManagementLogger");
    /**
     * Both schedule methods check this one name, so a second create is refused instead of making a
     * duplicate.
     */
    static final String SCHEDULER_NAME = "DiffScanMismatchFileGenScheduler";
    static final String FILE_NAME = "diff-scan-mismatch.json";

    @Override
    public void executeTask(Properties props) {
        try {
            // The inner join supplies the customer of each marked computer; a status row without a
            // Resource row is skipped.
            SelectQuery query = new SelectQueryImpl(Table.getTable("PatchClientScanStatus"));
            query.addJoin(new Join("PatchClientScanStatus", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("PatchClientScanStatus", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            query.setCriteria(new Criteria(Column.getColumn("PatchClientScanStatus", "LAST_SCAN_TIME_AGENT"), 5001L, QueryConstants.EQUAL));
            // Seeding each customer with an empty array gives a customer with no marked computers
            // a file with an empty list, which replaces whatever an earlier run wrote for it.
            Map<Long, JSONArray> mismatched = new HashMap<>();
            for (Long customerId : com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getCustomerIdList()) {
                mismatched.put(customerId, new JSONArray());
            }
            Iterator rows = DataAccess.get(query).getRows("Resource");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                // computeIfAbsent still covers a customer missing from the customer list. Example:
                // marked computers 101 and 102 of customer 1 give {"resources":[101,102]} in
                // customer 1's file.
                mismatched.computeIfAbsent((Long) row.get("CUSTOMER_ID"), id -> new JSONArray()).put(row.get("RESOURCE_ID"));
            }
            for (Map.Entry<Long, JSONArray> entry : mismatched.entrySet()) {
                File file = new File(DCMetaDataUtil.getInstance().getClientDataDir(entry.getKey()) + File.separator
                        + PatchDeclineHandler.PATCH_FOLDER_NAME + File.separator + FILE_NAME);
                // Creates the patch folder when it does not exist yet, so the write has a
                // directory to go into.
                file.getParentFile().mkdirs();
                // With no open options, Files.write creates or truncates the file, so each run
                // replaces the whole list.
                Files.write(file.toPath(), new JSONObject().put("resources", entry.getValue()).toString().getBytes(StandardCharsets.UTF_8));
                LOGGER.log(Level.INFO, "Diff scan mismatch file of customer {0}: {1} computers", new Object[]{entry.getKey(), entry.getValue().length()});
            }
        } catch (Exception e) {
            // One failure, in the query or in any single write, stops the run for the remaining
            // customers; the next hourly run starts over.
            LOGGER.log(Level.WARNING, "Exception while generating the diff scan mismatch files", e);
        }
    }

    /** Creates the hourly schedule and turns the flow on; false when the schedule already exists. */
    public boolean createDiffScanScheduler() {
        if (ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(SCHEDULER_NAME)) {
            return false;
        }
        HashMap schedulerProps = new HashMap();
        schedulerProps.put("schedulerName", SCHEDULER_NAME);
        schedulerProps.put("taskName", "DiffScanMismatchFileGenTask");
        schedulerProps.put("className", DiffScanMismatchFileGenTask.class.getName());
        schedulerProps.put("schType", "Hourly");
        schedulerProps.put("timePeriod", 1L);
        schedulerProps.put("unitOfTime", "hours");
        ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
        // The param is turned on only after the schedule is created; a call that finds the
        // schedule already there returns without touching it.
        PatchUtil.getInstance().setPatchDBParam("diff_scan_fail_schedule_enabled", "true");
        return true;
    }

    /** Removes the schedule and turns the flow off; false when there is no schedule. */
    public boolean deleteDiffScanScheduler() throws Exception {
        if (!ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(SCHEDULER_NAME)) {
            return false;
        }
        // The schedule is removed through the task id registered under SCHEDULER_NAME, before the
        // param is turned off.
        SchedulerInfo.getInstance().removeScheduleForTask(ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(SCHEDULER_NAME));
        PatchUtil.getInstance().setPatchDBParam("diff_scan_fail_schedule_enabled", "false");
        return true;
    }
}
