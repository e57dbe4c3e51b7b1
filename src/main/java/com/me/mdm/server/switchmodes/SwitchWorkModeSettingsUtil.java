/*
 * Answers work-mode status requests for a settings set. validateStatusRequest throws when the set
 * is not the model's customer's. getWorkModeSetDetailExecutionStatus filters on the set id alone,
 * so the customer check rests on validateStatusRequest being called before it. It reads the set's
 * devices from WorkModeSetToDevice and sorts them by the SwitchWorkMode command history.
 */
package com.me.mdm.server.switchmodes;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.CommandConstants;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.api.enrollment.agentsettings.WorkModeStatusModel;
import com.me.mdm.api.enrollment.agentsettings.WorkModeStatusResponse;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.command.CommandStatusHandler;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Work-mode settings sets of a customer (WorkModeSettingsSet) and the devices each is applied to
 * (WorkModeSetToDevice); a device applies a set through the SwitchWorkMode command.
 */
public class SwitchWorkModeSettingsUtil {

    private static SwitchWorkModeSettingsUtil switchWorkModeSettingsUtil;

    public static SwitchWorkModeSettingsUtil getInstance() {
        if (switchWorkModeSettingsUtil == null) {
            switchWorkModeSettingsUtil = new SwitchWorkModeSettingsUtil();
        }
        return switchWorkModeSettingsUtil;
    }

    /** The set must be one of the customer's (COM0008 otherwise). */
    public void validateStatusRequest(WorkModeStatusModel model) throws Exception {
        // Matching on both set id and customer id reports a set that belongs to another customer
        // the same way as a set that does not exist.
        Criteria criteria = new Criteria(Column.getColumn("WorkModeSettingsSet", "SET_ID"), model.getSetId(), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("WorkModeSettingsSet", "CUSTOMER_ID"), model.getCustomerId(), QueryConstants.EQUAL));
        if (MDMUtil.getPersistence().get("WorkModeSettingsSet", criteria).isEmpty()) {
            throw new APIHTTPException("COM0008", model.getSetId());
        }
    }

    /**
     * Counts the set's devices by the status of their latest SwitchWorkMode command: succeeded
     * (2), failed (0), in progress (any other), or not sent yet.
     */
    public WorkModeStatusResponse getWorkModeSetDetailExecutionStatus(WorkModeStatusModel model) throws Exception {
        WorkModeStatusResponse response = new WorkModeStatusResponse();
        response.setId = model.getSetId();
        // Each WorkModeSetToDevice row of the set adds one resource id, and totalCount is the size
        // of this list.
        List resourceIds = MDMDBUtil.getColumnValuesAsList(MDMUtil.getPersistence().get("WorkModeSetToDevice",
                new Criteria(Column.getColumn("WorkModeSetToDevice", "SET_ID"), model.getSetId(), QueryConstants.EQUAL)).getRows("WorkModeSetToDevice"), "RESOURCE_ID");
        response.totalCount = resourceIds.size();
        // When the command is not registered, commandId is null and the history lookup is skipped,
        // so every device counts as yet to apply.
        Long commandId = DeviceCommandRepository.getInstance().getCommandID(CommandConstants.SWITCH_WORK_MODE);
        int sent = 0;
        if (commandId != null && !resourceIds.isEmpty()) {
            // Each returned CommandHistory row counts as one sent device. The subtraction at the
            // end needs at most one row per device, or yetToApplyCount would drop below the
            // devices actually unsent.
            Iterator rows = new CommandStatusHandler().getRecentResourceToCommandHistroyDO(resourceIds, null, Collections.singletonList(commandId)).getRows("CommandHistory");
            while (rows.hasNext()) {
                Object status = ((Row) rows.next()).get("COMMAND_STATUS");
                sent++;
                // Integer.valueOf(...).equals compares without unboxing the status, so a null
                // status raises no exception and falls to the in-progress branch.
                if (Integer.valueOf(2).equals(status)) {
                    response.successCount++;
                } else if (Integer.valueOf(0).equals(status)) {
                    response.failedCount++;
                } else {
                    response.inProgressCount++;
                }
            }
        }
        // Devices without a history row: 10 devices and 4 rows (2 succeeded, 1 failed, 1 in
        // progress) give yetToApplyCount 6.
        response.yetToApplyCount = response.totalCount - sent;
        return response;
    }
}
