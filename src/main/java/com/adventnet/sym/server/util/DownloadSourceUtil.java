package com.adventnet.sym.server.util;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Agent download sources: the user in whose name a copy link is made when no user is signed in.
 */
public class DownloadSourceUtil {

    private static Logger logger = Logger.getLogger("SoMLogger");
    private static DownloadSourceUtil downloadSourceUtil = null;

    public static synchronized DownloadSourceUtil getInstance() {
        if (downloadSourceUtil == null) {
            downloadSourceUtil = new DownloadSourceUtil();
        }
        return downloadSourceUtil;
    }

    /**
     * The user ID of the first administrator, or null when there is none.
     */
    public Long getUserIDForCopyLink() {
        try {
            ArrayList adminUsers = DMUserHandler.getDefaultAdministratorRoleUserList();
            if (!adminUsers.isEmpty()) {
                return (Long) ((Hashtable) adminUsers.get(0)).get("USER_ID");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting user for copy link", e);
        }
        return null;
    }
}
