/*
 * Finds out who a scheduled report belongs to. A single, lazily made instance reads the AaaLogin
 * row for a login ID and returns that login's name and domain as a two-element array.
 */
package com.me.devicemanagement.framework.webclient.schedulereport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers of the report scheduler: who a scheduled report belongs to.
 */
public class ScheduleReportUtil {

    private static Logger logger = Logger.getLogger("ScheduleReportLogger");
    private static ScheduleReportUtil instance = null;

    /**
     * Synchronized so that two threads making the first call at once still end up with the same
     * instance.
     */
    public static synchronized ScheduleReportUtil getInstance() {
        if (instance == null) {
            instance = new ScheduleReportUtil();
        }
        return instance;
    }

    /** The login's name and domain (AaaLogin NAME, DOMAINNAME), or null when no login has the ID. */
    public String[] getLoginName(Long loginID) {
        try {
            // The criteria matches LOGIN_ID exactly, and only the first matching row is used.
            DataObject loginDO = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
            if (!loginDO.isEmpty()) {
                Row row = loginDO.getFirstRow("AaaLogin");
                return new String[]{(String) row.get("NAME"), (String) row.get("DOMAINNAME")};
            }
        } catch (Exception e) {
            // A failed lookup is logged and then reaches the null return below. Callers therefore
            // get the same result for a failure as for an unknown ID.
            logger.log(Level.WARNING, "Exception while getting the login name of " + loginID, e);
        }
        return null;
    }
}
