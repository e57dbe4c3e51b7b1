/*
 * Collects the missing patches of one customer, narrows them to that customer's approved ones when
 * the schedule asks, and starts a single download task for whatever is left. The list comes from
 * PatchUtil, the approval check from CustomerPatchStatus, and the download starts through
 * DCTaskExecutor with the same properties the download-window task uses.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The 30-minute downloadApprovedMissingPatchesSchedule of PatchDownloadUtil: downloads the patches
 * missing (202) on the customer's computers, only the approved ones (211) when the schedule's
 * CONSIDER_APPROVED_PATCHES is "true".
 */
public class DownloadMissingApprovedPatchTask implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger("PatchManagementLogger");

    @Override
    public void executeTask(Properties properties) {
        try {
            // customerID may arrive as a Long or a String; String.valueOf followed by Long.valueOf
            // parses either, and an absent value leaves null.
            Long customerID = properties.get("customerID") == null ? null : Long.valueOf(String.valueOf(properties.get("customerID")));
            ArrayList patchList = new ArrayList(PatchUtil.getInstance().getMissingPatchList(PatchConstants.MISSING_ID, null, customerID));
            // Only the String "true" turns the filter on; a Boolean true in the properties does
            // not match, so then all missing patches are downloaded.
            if (!patchList.isEmpty() && "true".equals(properties.get("CONSIDER_APPROVED_PATCHES"))) {
                Criteria approved = new Criteria(Column.getColumn("CustomerPatchStatus", "PATCH_ID"), patchList.toArray(), QueryConstants.IN)
                        .and(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), 211, QueryConstants.EQUAL))
                        .and(new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                ArrayList approvedList = new ArrayList();
                for (Iterator rows = DataAccess.get("CustomerPatchStatus", approved).getRows("CustomerPatchStatus"); rows.hasNext(); ) {
                    approvedList.add(((Row) rows.next()).get("PATCH_ID"));
                }
                // Missing patches without an approved row are dropped. Example: missing [10, 11,
                // 12] with only 11 approved leaves [11].
                patchList = approvedList;
            }
            // No task is started when nothing is left, which includes the case where none of the
            // missing patches is approved.
            if (!patchList.isEmpty()) {
                Properties prop = new Properties();
                prop.put("operationType", 3);
                prop.put("downloadAgain", "false");
                prop.put("patches", patchList);
                prop.put("userName", "DC-SYSTEM-USER");
                Long taskId = new DCTaskExecutor().executeNow(prop);
                logger.log(Level.INFO, "Download of missing patches " + patchList + " started as task " + taskId);
            }
        } catch (Exception ex) {
            // Failures are only logged; the next scheduled run tries again with a fresh list.
            logger.log(Level.WARNING, "Exception while downloading the missing patches", ex);
        }
    }
}
