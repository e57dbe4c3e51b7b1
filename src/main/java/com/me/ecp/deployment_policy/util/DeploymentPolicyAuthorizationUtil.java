/*
 * Decides whether a user may use a deployment policy. It loads the DeploymentTemplates row by id,
 * requires that row's CUSTOMER_ID to equal the given customer, and then asks MSPAuthorizationUtil
 * whether the user may reach that customer. Denials are logged. Any exception also counts as a
 * denial, so callers only ever see true or false.
 */
package com.me.ecp.deployment_policy.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.MSPAuthorizationUtil;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Whether a user may use a deployment policy (DeploymentTemplates): the policy is the customer's
 * and the user may reach that customer.
 */
public class DeploymentPolicyAuthorizationUtil {

    private static final Logger LOGGER = Logger.getLogger("DeploymentPolicyLogger");
    private static DeploymentPolicyAuthorizationUtil instance = null;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized DeploymentPolicyAuthorizationUtil getInstance() {
        if (instance == null) {
            instance = new DeploymentPolicyAuthorizationUtil();
        }
        return instance;
    }

    public boolean isDeploymentPolicyAccessible(Long templateId, Long customerId, DCUser dcUser) {
        try {
            Row template = DataAccess.get("DeploymentTemplates", new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL)).getRow("DeploymentTemplates");
            // The && chain short-circuits, so the user check runs only when the row exists and its
            // customer matches. A null customerId throws here and ends as false through the catch.
            boolean accessible = template != null && customerId.equals(template.get("CUSTOMER_ID"))
                    && MSPAuthorizationUtil.getInstance().isCustomerListAccessible(Collections.singletonList(customerId), dcUser.getUserID());
            if (!accessible) {
                LOGGER.log(Level.INFO, "Deployment policy {0} is not accessible to user {1} of customer {2}", new Object[]{templateId, dcUser.getUserID(), customerId});
            }
            return accessible;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while checking deployment policy " + templateId, e);
            // Every failure, including a null dcUser reaching the check or the log line, reads as
            // not accessible.
            return false;
        }
    }
}
