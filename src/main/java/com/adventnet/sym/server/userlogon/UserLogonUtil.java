/*
 * Keeps one on/off row per customer and domain in UserLogonSettings, through a lazily created
 * shared instance. Reads look only at the customer-wide "--" row. All four public setters go
 * through setTracking, which updates the matching row or adds it when none exists. Read and write
 * failures are logged and never reach the caller.
 */
package com.adventnet.sym.server.userlogon;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Whether agents report user logons, for a customer as a whole ("--" domain) or for one domain.
 */
public class UserLogonUtil {
    private static Logger logger = Logger.getLogger(UserLogonUtil.class.getName());
    private static UserLogonUtil userLogonUtil = null;
    private static final String ALL_DOMAINS = "--";

    public static synchronized UserLogonUtil getInstance() {
        if (userLogonUtil == null) {
            userLogonUtil = new UserLogonUtil();
        }
        return userLogonUtil;
    }

    /**
     * Customer id must match exactly; the domain is matched with the criteria's case-sensitivity
     * flag turned off.
     */
    private Criteria criteria(String domainName, Long customerId) {
        return new Criteria(Column.getColumn("UserLogonSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("UserLogonSettings", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false));
    }

    /**
     * Returns true only when the customer-wide row exists and IS_ENABLED is Boolean.TRUE. A
     * missing row, a null or false value, or a failed read all give false. Per-domain rows are not
     * consulted here.
     */
    public boolean isUserLogonEnabled(Long customerId) {
        try {
            DataObject dataObject = DataAccess.get("UserLogonSettings", criteria(ALL_DOMAINS, customerId));
            return !dataObject.isEmpty() && Boolean.TRUE.equals(dataObject.getFirstValue("UserLogonSettings", "IS_ENABLED"));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading user logon setting of customer " + customerId, ex);
        }
        return false;
    }

    public void enableUserLogonTracking(Long customerId) {
        setTracking(ALL_DOMAINS, customerId, true);
    }

    public void disableUserLogonTracking(Long customerId) {
        setTracking(ALL_DOMAINS, customerId, false);
    }

    public void enableUserLogonTracking(String domainName, Long customerId) {
        setTracking(domainName, customerId, true);
    }

    public void disableUserLogonTracking(String domainName, Long customerId) {
        setTracking(domainName, customerId, false);
    }

    /**
     * Example: enableUserLogonTracking(5L) with no matching row adds (5, "--", true); calling
     * disableUserLogonTracking(5L) afterwards finds that row and only flips IS_ENABLED to false. A
     * failure is logged, so the caller cannot tell whether the value was stored.
     */
    private void setTracking(String domainName, Long customerId, boolean enabled) {
        try {
            DataObject dataObject = DataAccess.get("UserLogonSettings", criteria(domainName, customerId));
            Row row = dataObject.isEmpty() ? new Row("UserLogonSettings") : dataObject.getFirstRow("UserLogonSettings");
            // All three columns are set because a newly made row has none; on a fetched row the
            // key values are rewritten unchanged.
            row.set("CUSTOMER_ID", customerId);
            row.set("DOMAIN_NETBIOS_NAME", domainName);
            row.set("IS_ENABLED", enabled);
            // addOrUpdateRow checks the same emptiness as the line that chose the row, so a new
            // row is added and a fetched one is updated.
            DBUtil.addOrUpdateRow(dataObject, row);
            logger.log(Level.INFO, "User logon tracking of {0} (customer {1}) set to {2}", new Object[]{domainName, customerId, enabled});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while setting user logon tracking of customer " + customerId, ex);
        }
    }
}
