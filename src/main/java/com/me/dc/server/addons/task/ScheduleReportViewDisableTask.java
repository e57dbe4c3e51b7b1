/*
 * Runs as a scheduled task that deletes the ScheduleRepToReportRel rows whose REPORT_ID is one of
 * the given view ids, then logs the outcome with the requesting login name. A missing or empty
 * viewIds skips the delete but still logs, and failures are logged rather than thrown to the
 * scheduler.
 */
package com.me.dc.server.addons.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Takes the reports of a disabled add-on's views (viewIds) out of the scheduled reports
 * (ScheduleRepToReportRel), for the request of loginName.
 */
public class ScheduleReportViewDisableTask implements SchedulerExecutionInterface {
    private static Logger logger = Logger.getLogger("SecurityAddonLogger");

    @Override
    public void executeTask(Properties taskProps) {
        // The task property must hold a Collection; its ids are passed to the IN criteria as an
        // array.
        Collection viewIds = (Collection) taskProps.get("viewIds");
        try {
            if (viewIds != null && !viewIds.isEmpty()) {
                // IN matches each row whose REPORT_ID is one of the ids, so ids [10, 12] delete
                // only the rows with 10 or 12.
                SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("ScheduleRepToReportRel", "REPORT_ID"), viewIds.toArray(), QueryConstants.IN));
            }
            logger.log(Level.INFO, "Scheduled reports of the views {0} disabled for {1}", new Object[]{viewIds, taskProps.get("loginName")});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while disabling the scheduled reports of the views " + viewIds, ex);
        }
    }
}
