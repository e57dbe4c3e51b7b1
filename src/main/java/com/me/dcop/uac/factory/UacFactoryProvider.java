package com.me.dcop.uac.factory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives the users service of the on-premise server, created once by name.
 */
public class UacFactoryProvider {

    private static Logger logger = Logger.getLogger("UserManagementLogger");
    private static final String USER_ACCOUNT_SERVICE = "com.me.dcop.uac.api.v1.service.UserAccountServiceImpl";
    private static UserAccountService userAccountService = null;

    private UacFactoryProvider() {
    }

    /** The service, or null when it cannot be loaded (logged; the next call tries again). */
    public static UserAccountService getUserAccountServiceObject() {
        try {
            if (userAccountService == null) {
                userAccountService = (UserAccountService) Class.forName(USER_ACCOUNT_SERVICE).newInstance();
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException ex) {
            logger.log(Level.SEVERE, "Exception in getting UserAccountService Object", ex);
        }
        return userAccountService;
    }
}
