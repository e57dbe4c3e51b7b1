package com.me.dconpremise.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.util.DCRemoteAccessAPI;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * On-premise remote access data: a viewer is alive for a computer and a user while that user's
 * session to it is connected (RCOnGoingMeetings, MEETING_STATUS 1); the screen recordings use the
 * bytes of the files under the recordings folder (RDSUtil), and may use those plus the free space
 * of its drive.
 */
public class DCRemoteAccessAPIImpl implements DCRemoteAccessAPI {

    private static Logger logger = Logger.getLogger("RDSLogger");
    private static final int CONNECTED = 1;

    @Override
    public Long getStorageUsed() {
        File folder = new File(RDSUtil.getInstance().getScreenRecBaseFolder());
        return folder.isDirectory() ? FileUtils.sizeOfDirectory(folder) : 0L;
    }

    @Override
    public Long getTotalStorageSpace() {
        File folder = new File(RDSUtil.getInstance().getScreenRecBaseFolder());
        while (!folder.exists() && folder.getParentFile() != null) {
            folder = folder.getParentFile();
        }
        return getStorageUsed() + folder.getUsableSpace();
    }

    @Override
    public boolean isViewerAliveForResID(Long resourceID, String loginUserName) {
        try {
            Long loginId = DMUserHandler.getLoginIdForUser(loginUserName, null);
            if (loginId == null) {
                return false;
            }
            Criteria criteria = new Criteria(Column.getColumn("RCOnGoingMeetings", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("RCOnGoingMeetings", "LOGIN_ID"), loginId, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("RCOnGoingMeetings", "MEETING_STATUS"), CONNECTED, QueryConstants.EQUAL));
            return !DataAccess.get("RCOnGoingMeetings", criteria).isEmpty();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while checking the viewer of " + loginUserName + " for " + resourceID, ex);
        }
        return false;
    }
}
