package com.adventnet.sym.server.tools.filemanager;

import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Action log of the remote file manager: each rename, delete, receive and send of a file on a
 * computer is logged under its request code, with the file name and the computer.
 */
public class RemoteFileManagerUtil {
    private static Logger logger = Logger.getLogger("ToolsLogger");
    private static RemoteFileManagerUtil remoteFileManagerUtil = null;

    public static synchronized RemoteFileManagerUtil getInstance() {
        if (remoteFileManagerUtil == null) {
            remoteFileManagerUtil = new RemoteFileManagerUtil();
        }
        return remoteFileManagerUtil;
    }

    /**
     * Logs the operation; the event item is the computer's name and the remarks the message of the
     * request code, unless given.
     */
    public void addFileManagerEvents(Long resourceID, String userName, String eventItem, String remarks, String remarksArgs, Integer requestCode, Long customerID) {
        try {
            String computerName = eventItem != null ? eventItem : (String) DBUtil.getValueFromDB("Resource", "RESOURCE_ID", resourceID, "NAME");
            String message = remarks != null ? remarks : "dc.tools.filemanager.event." + requestCode;
            DCEventLogUtil.getInstance().addEvent(requestCode, userName, computerName, message, remarksArgs + "@@@" + computerName, true, customerID);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while logging file manager operation " + requestCode + " on " + resourceID, e);
        }
    }
}
