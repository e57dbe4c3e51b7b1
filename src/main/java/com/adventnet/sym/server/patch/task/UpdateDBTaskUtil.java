package com.adventnet.sym.server.patch.task;

import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.TaskUtil;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task handling of the patch-database update (UpdateDB) task: the task details and console
 * messages come from TaskUtil; this adds the checksum check of the downloaded files and the
 * re-download of patches whose download failed.
 */
public class UpdateDBTaskUtil extends TaskUtil {
    private static UpdateDBTaskUtil updateDBTaskUtil = null;
    private static Logger logger = Logger.getLogger("CRSLogger");

    public static UpdateDBTaskUtil getInstance() {
        if (updateDBTaskUtil == null) {
            updateDBTaskUtil = new UpdateDBTaskUtil();
        }
        return updateDBTaskUtil;
    }

    /**
     * True when the file's checksum of the given type equals the expected one; a file published
     * without a checksum has nothing to be checked against.
     */
    public boolean validateChecksum(String fileName, String checksum, String checksumType) {
        if (checksum == null || checksum.isEmpty()) {
            return true;
        }
        String fileChecksum = PatchUtil.getInstance().getCheckSumByType(fileName, checksumType);
        boolean isValid = checksum.equalsIgnoreCase(fileChecksum);
        if (!isValid) {
            logger.log(Level.WARNING, "Checksum mismatch for " + fileName + " expected " + checksum + " found " + fileChecksum);
        }
        return isValid;
    }

    /**
     * Queues a new download of the given patches (a manual patch download, operation 3) on
     * behalf of the user.
     */
    public static void startDloadFailedPatchDownload(ArrayList patchList, String userName) {
        if (patchList == null || patchList.isEmpty()) {
            return;
        }
        Properties prop = new Properties();
        prop.put("operationType", 3);
        prop.put("downloadAgain", "true");
        prop.put("patches", patchList);
        if (userName != null) {
            prop.put("userName", userName);
        }
        try {
            Long taskId = new DCTaskExecutor().executeNow(prop);
            logger.log(Level.INFO, "Download of failed patches " + patchList + " queued as task " + taskId);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while queuing the download of failed patches", e);
        }
    }
}
