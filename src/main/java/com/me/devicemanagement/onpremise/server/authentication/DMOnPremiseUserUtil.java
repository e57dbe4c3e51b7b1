package com.me.devicemanagement.onpremise.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Console users of the on-premise server.
 */
public class DMOnPremiseUserUtil {

    private static Logger logger = Logger.getLogger("UserManagementLogger");

    /**
     * Whether the user was made in the console itself: the logins that the help desk plugin
     * synchronized are those in DCAaaLogin.
     */
    public static boolean isUserCreatedByDC(Long loginID) {
        try {
            return DataAccess.get("DCAaaLogin", new Criteria(Column.getColumn("DCAaaLogin", "LOGIN_ID"), loginID, QueryConstants.EQUAL)).isEmpty();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while checking who created the user of login " + loginID, ex);
            return true;
        }
    }
}
