/*
 * Deletes the deployment log entries older than a given time in one DataAccess.delete call and
 * logs how many went. Any failure is logged and rethrown as a DCAPIException with the
 * internal-error code and message key.
 */
package com.me.ecp.deployment_policy.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The deployment log of the collections (CollectionStatusLog).
 */
public class DeploymentLogUtil {

    private static final Logger LOGGER = Logger.getLogger("DeploymentPolicyLogger");

    /** Deletes the deployment log entries logged before the given time and gives how many went. */
    public static Integer deleteDeploymentLogUsingTime(Long dateTime) throws DCAPIException {
        try {
            // LESS_THAN makes the bound exclusive. With dateTime 1000, an entry logged at 999 is
            // deleted and one logged at 1000 stays.
            int count = DataAccess.delete("CollectionStatusLog", new Criteria(Column.getColumn("CollectionStatusLog", "LOGGED_TIME"), dateTime, QueryConstants.LESS_THAN));
            LOGGER.log(Level.INFO, "Deleted {0} deployment log entries logged before {1}", new Object[]{count, dateTime});
            return count;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while deleting the deployment log", e);
            // The caught exception is passed on as the cause, so its stack trace stays with the
            // API error.
            throw new DCAPIException(e, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }
}
