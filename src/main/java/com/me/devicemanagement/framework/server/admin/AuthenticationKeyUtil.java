/*
 * Looks up the API key of the signed-in login. It takes the login id from the auth utility, reads
 * the APIKeyDetails rows with that LOGIN_ID and IS_ACTIVE true, and returns the API_KEY of the
 * first row. Any failure is logged as a warning and reported as null, which callers see the same
 * way as having no key.
 */
package com.me.devicemanagement.framework.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Authentication keys of the signed-in user: the active API key (APIKeyDetails) of the login.
 */
public class AuthenticationKeyUtil {
    private static Logger logger = Logger.getLogger(AuthenticationKeyUtil.class.getName());
    private static AuthenticationKeyUtil authenticationKeyUtil = null;

    public static synchronized AuthenticationKeyUtil getInstance() {
        if (authenticationKeyUtil == null) {
            authenticationKeyUtil = new AuthenticationKeyUtil();
        }
        return authenticationKeyUtil;
    }

    /** The signed-in user's active API key, or null when he has none. */
    public String getAuthToken() {
        try {
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Criteria criteria = new Criteria(Column.getColumn("APIKeyDetails", "LOGIN_ID"), loginId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("APIKeyDetails", "IS_ACTIVE"), Boolean.TRUE, QueryConstants.EQUAL));
            DataObject keyDO = SyMUtil.getPersistence().get("APIKeyDetails", criteria);
            // An empty result returns null before any value is read. When several active rows
            // match, getFirstValue returns only one of them.
            return keyDO.isEmpty() ? null : (String) keyDO.getFirstValue("APIKeyDetails", "API_KEY");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting the auth token", ex);
            return null;
        }
    }
}
