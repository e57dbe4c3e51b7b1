package com.adventnet.sym.webclient.configurations.views;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scope of the configuration views: whose configurations the login may change. setscopeDetails
 * puts into the request adminUserList (the users of the Administrator role other than the login's
 * own user, whose configurations a technician may not change), excludeROCGUserID (users outside
 * the login's remote-office or custom-group scope) and excludecollID (collections outside it);
 * remote-office and custom-group scoping is not in this server, so those two stay empty.
 */
public class ViewConfigTableRetrieverAction {

    private static final Logger LOGGER = Logger.getLogger("ConfigLogger");

    public void setscopeDetails(Long loginID, Long userID, HashMap request) {
        ArrayList adminUserList = new ArrayList();
        try {
            for (Object user : DMUserHandler.getDefaultAdministratorRoleUserList()) {
                Object adminUserId = ((Hashtable) user).get("USER_ID");
                if (adminUserId != null && !adminUserId.equals(userID)) {
                    adminUserList.add(adminUserId);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the administrators for login " + loginID, e);
        }
        request.put("adminUserList", adminUserList);
        request.put("excludeROCGUserID", new ArrayList());
        request.put("excludecollID", new ArrayList());
    }
}
