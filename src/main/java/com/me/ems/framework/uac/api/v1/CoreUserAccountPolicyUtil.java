/*
 * Implements the framework's UserAccountPolicyAPI. Fetching returns the policy unchanged,
 * validation needs a non-null value for every POLICY_KEY stored in the UserAccountPolicy table,
 * and activation only logs the policy's map. The validation reads the whole table through
 * getUserAccountPolicyDO.
 */
package com.me.ems.framework.uac.api.v1;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.uac.api.v1.model.UserAccountPolicy;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The user account policy as the table UserAccountPolicy (POLICY_KEY, POLICY_VALUE) holds it; the
 * framework's own UserAccountPolicyAPI: the stored keys are the policy, so a submitted policy must
 * give a value for each of them.
 */
public class CoreUserAccountPolicyUtil implements UserAccountPolicyAPI {

    private static Logger logger = Logger.getLogger("UserManagementLogger");

    /**
     * Reads every UserAccountPolicy row, with no criteria.
     */
    public static DataObject getUserAccountPolicyDO() throws Exception {
        return SyMUtil.getPersistence().get("UserAccountPolicy", (Criteria) null);
    }

    @Override
    public UserAccountPolicy fetchUserAccountPolicy(UserAccountPolicy userAccountPolicy) {
        // Returns the argument as it is, with no values added.
        return userAccountPolicy;
    }

    @Override
    public boolean isUserAccountPolicyDetailsValid(UserAccountPolicy userAccountPolicy) throws Exception {
        // A missing policy is never valid.
        if (userAccountPolicy == null) {
            return false;
        }
        Map<String, Object> policies = userAccountPolicy.getNotificationEventDetailsMap();
        Iterator<Row> rows = getUserAccountPolicyDO().getRows("UserAccountPolicy");
        while (rows.hasNext()) {
            // A stored key that is absent from the submitted map fails, and so does one given with
            // a null value. Keys not in the table are ignored, and an empty table accepts any
            // non-null policy.
            if (policies.get((String) rows.next().get("POLICY_KEY")) == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void activateUserAccountPolicy(UserAccountPolicy userAccountPolicy) {
        logger.log(Level.INFO, "User account policy in force: {0}", userAccountPolicy.getNotificationEventDetailsMap());
    }
}
