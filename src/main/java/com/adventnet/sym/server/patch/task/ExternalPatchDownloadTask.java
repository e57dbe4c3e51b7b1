/*
 * Runs one queued patch download: it builds the helper properties from the task properties, works
 * out the languages, calls PatchDownloadHelper.externalDownloadOfPatch and reads back a success
 * flag. The listener passed in the properties is notified in the finally block whatever happens
 * inside the try, so whatever queued the task learns of failures as well as successes.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchDownloadHelper;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.scheduler.DCTaskListener;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Downloads one patch (the languages asked for, else every language it has a download location
 * for, and its dependency files) into the store through PatchDownloadHelper, as queued per patch by the download and APD task executors. The listener
 * that queued it is told when it starts and ends: a PatchDownloadTaskListener also of each binary
 * and of the outcome, a DCTaskListener of its completion.
 */
public class ExternalPatchDownloadTask implements SchedulerExecutionInterface {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");

    @Override
    public void executeTask(Properties props) {
        // patchId must be stored as a Long; this read and the listener lookup run before the try
        // block.
        Long patchId = (Long) props.get("patchId");
        Object listener = props.get("listener");
        PatchDownloadTaskListener downloadListener = listener instanceof PatchDownloadTaskListener ? (PatchDownloadTaskListener) listener : null;
        boolean isDownloadSuccess = false;
        try {
            if (downloadListener != null) {
                downloadListener.taskStarted();
            }
            Properties helperProps = new Properties();
            helperProps.put("STOREDIR", SyMUtil.getSyMParameter("storedir"));
            // String.valueOf lets each flag arrive as a String or a Boolean; downloadAgain is
            // passed on as a String and forceDownload as a Boolean, both false when absent.
            helperProps.put("downloadAgain", String.valueOf(props.getOrDefault("downloadAgain", "false")));
            helperProps.put("forceDownload", Boolean.valueOf(String.valueOf(props.getOrDefault("forceDownload", "false"))));
            helperProps.put("startTime", System.currentTimeMillis());
            if (downloadListener != null) {
                helperProps.put("listener", downloadListener);
            }
            // A missing dependency list becomes an empty one, so the helper gets a list in every
            // case.
            List<Long> dependencyFiles = props.get("dependencyFiles") != null ? (List<Long>) props.get("dependencyFiles") : new ArrayList<Long>();
            String userName = (String) props.get("userName");
            // Without a userName the download runs with a null user id.
            Long userId = userName == null ? null : DMUserHandler.getUserID(userName);
            List<Integer> languages = (List<Integer>) props.get("patchLanguages");
            // When no languages are given, every LANGUAGEID that has a PMPatchLocation row for the
            // patch is downloaded.
            if (languages == null) {
                DataObject locationDO = DataAccess.get("PMPatchLocation", new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"), patchId, QueryConstants.EQUAL));
                languages = EPMPatchUtil.getInstance().getColumnValuesAsList(locationDO, "PMPatchLocation", "LANGUAGEID");
            }
            // isSWTab goes through String.valueOf, so an absent value becomes "null" and parses to
            // false.
            Properties result = new PatchDownloadHelper(helperProps).externalDownloadOfPatch(patchId, languages, dependencyFiles,
                    (Long) props.get("taskId"), userId, Boolean.parseBoolean(String.valueOf(props.get("isSWTab"))), (Long) props.get("customer_id"));
            // Success needs the result's status to be Boolean.TRUE; a missing status or any other
            // value counts as a failed download.
            isDownloadSuccess = Boolean.TRUE.equals(result.get("status"));
            logger.log(Level.INFO, "Download of patch {0} done, success: {1}", new Object[]{patchId, isDownloadSuccess});
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while downloading patch " + patchId, e);
        } finally {
            // A PatchDownloadTaskListener receives the outcome, a plain DCTaskListener only learns
            // that the task ended, and any other listener object is not called.
            if (downloadListener != null) {
                downloadListener.taskCompleted(isDownloadSuccess);
            } else if (listener instanceof DCTaskListener) {
                ((DCTaskListener) listener).taskCompleted();
            }
        }
    }
}
