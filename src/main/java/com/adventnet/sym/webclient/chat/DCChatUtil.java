/*
 * Turns the comma-separated users logged on to a computer's agent into a list. It works through
 * one shared instance, which is created on the first request.
 */
package com.adventnet.sym.webclient.chat;

import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat with the users of a computer.
 */
public class DCChatUtil {

    private static DCChatUtil instance = null;

    /**
     * Synchronized so that concurrent first calls build only one instance, which later calls
     * reuse.
     */
    public static synchronized DCChatUtil getInstance() {
        if (instance == null) {
            instance = new DCChatUtil();
        }
        return instance;
    }

    /** The users logged on to the computer (AgentContact.ACTIVE_LOGGED_ON_USERS, comma-separated). */
    public List getUsersListForResource(Long resourceID) throws Exception {
        List users = new ArrayList();
        String loggedOnUsers = (String) DBUtil.getValueFromDB("AgentContact", "RESOURCE_ID", resourceID, "ACTIVE_LOGGED_ON_USERS");
        if (loggedOnUsers != null) {
            // Each entry is trimmed and blank entries are dropped, so "u1, ,u2" gives [u1, u2]; a
            // null column value gives an empty list.
            for (String user : loggedOnUsers.split(",")) {
                if (!user.trim().isEmpty()) {
                    users.add(user.trim());
                }
            }
        }
        return users;
    }
}
