/*
 * Runs automatic software grouping on a schedule, but only when the feature is enabled and a
 * vendor discovery has succeeded. It then records the run's start time and SUCCESS or FAILURE in
 * two inventory parameters. executeTask sets startTime before any status is written, and the mark
 * methods read it, so they depend on executeTask having run first.
 */
package com.adventnet.sym.server.inventory.task;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.me.dc.inventory.api.v1.service.InvAutoSoftGroupService;
import com.me.dc.inventory.core.InvAutoSoftGroupUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvAutoSoftGroupTask implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger("SoftwareGroupLogger");
    private static String sourceClass = "InvAutoSoftGroupTask";
    /**
     * Set fresh on each enabled run; if a mark method is called before any run, String.valueOf
     * writes "null" as the start time.
     */
    private Long startTime;

    @Override
    public void executeTask(Properties taskProps) {

        if (InvAutoSoftGroupUtil.isFeatureEnabled()) {
            startTime = System.currentTimeMillis();
            String sourceMethod = "executeTask";
            InvAutoSoftGroupService autoSoftGroupService = new InvAutoSoftGroupService();
            try {
                // Without a successful vendor discovery no grouping is attempted, but the run is
                // still recorded as FAILURE with its start time.
                if (!InvAutoSoftGroupUtil.isVendorDiscovered()) {
                    SyMLogger.warning(logger, sourceClass, sourceMethod, "No Successful Vendor Discovery found, aborting InvAutoSoftGroupTask...");
                    markAsFailure();
                } else {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "***********InvAutoSoftGroupTask started.***********");
                    autoSoftGroupService.executeAutoSoftGroup(0L);
                    SyMLogger.info(logger, sourceClass, sourceMethod, "***********InvAutoSoftGroupTask ended.***********");
                    // Runs before markAsSuccess, so if updating the vendor time throws, the catch
                    // records FAILURE instead of SUCCESS.
                    InvAutoSoftGroupUtil.updateVendorUpdatedTime();
                    markAsSuccess();
                }
            } catch (final Exception ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "InvAutoSoftGroupTask failed.", ex);
                markAsFailure();
            }
        }

    }

    public void markAsFailure() {
        InvDBUtil.getInstance().updateInvParameter("AUTO_GROUP_START", String.valueOf(startTime));
        InvDBUtil.getInstance().updateInvParameter("AUTO_GROUP_STATUS", "FAILURE");
    }

    public void markAsSuccess() {
        // The elapsed time is measured from startTime; a run that started at 1000 ms and finished
        // at 4500 ms logs 3500.
        logger.log(Level.INFO, "InvAutoSoftGroupTask -success -millis:{0}", System.currentTimeMillis() - startTime);
        InvDBUtil.getInstance().updateInvParameter("AUTO_GROUP_START", String.valueOf(startTime));
        InvDBUtil.getInstance().updateInvParameter("AUTO_GROUP_STATUS", "SUCCESS");
    }

}
