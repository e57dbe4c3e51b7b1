package com.me.dc.integration.mdm;

import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;

import org.json.JSONObject;

/**
 * Whether the customer's computers enrolled in modern management get their users assigned: the
 * customer parameter USER_ASSIGNMENT_JSON ({"isUserAssigned": true|false}).
 */
public class UserAssignmentUtil {

    public void updateUserAssignmentJson(long customerId, boolean isUserAssigned) throws DataAccessException {
        JSONObject userAssignment = new JSONObject();
        userAssignment.put("isUserAssigned", isUserAssigned);
        CustomerParamsHandler.getInstance().addOrUpdateParameter("USER_ASSIGNMENT_JSON", userAssignment.toString(), customerId);
    }
}
