/*
 * Reacts to customer lifecycle events for the security add-ons. When a customer is added, it
 * fetches the application agents of the security group, builds a name and status object for each
 * agent, and passes it to AddOnHandler to enable or disable that add-on for the new customer. A
 * failure on one agent is logged and the loop moves on to the next agent. When a customer is
 * deleted, only the shared security add-on details cache is refreshed; update and first-customer
 * events do nothing.
 */
package com.me.dc.server.addons.customer.listener;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.SyMUtil;
import com.manageengine.service.MEAgentHandler;
import com.me.devicemanagement.framework.addons.AddOnHandler;
import com.me.devicemanagement.framework.server.customer.CustomerEvent;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customer.CustomerListener;
import com.me.devicemanagement.framework.server.util.ServiceConstants;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityAddonCustomerListener implements CustomerListener {
    private static String className = SecurityAddonCustomerListener.class.getSimpleName();
    private static Logger logger = Logger.getLogger("SecurityAddonLogger");

    @Override
    public void customerAdded(CustomerEvent customerEvent) {
        String methodName = "customerAdded";
        logger.log(Level.INFO, "Entered customerAdded");

        try {
            // The agents come back as a JSON array of objects; a null or empty array means no
            // add-on is touched for the customer.
            JSONArray agentArray = MEAgentHandler.getInstance().getMeApplicationAgentsByNames(ServiceConstants.SECURITY_GROUP_MSP);
            SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();

            JSONObject jsonObject = new JSONObject();
            Long customerID = customerEvent.customerID;

            if (agentArray != null && agentArray.length() > 0) {
                for (int i = 0; i < agentArray.length(); i++) {
                    try {
                    JSONObject meAgentObj = agentArray.getJSONObject(i);

                    // Agents without a STATUS key are skipped without logging.
                    if (meAgentObj.has("STATUS")) {
                        // STATUS must be an Integer. Any other type throws here, and the catch
                        // below skips only this agent.
                        Integer status = (Integer) meAgentObj.get("STATUS");
                        String addonName = (String) meAgentObj.get("APPLICATION_AGENT_NAME");
                        // A fresh object is built for each agent, so no field from a previous
                        // agent is carried into the next handler call.
                        jsonObject = new JSONObject();
                        jsonObject.put("add_on_name", addonName);
                        jsonObject.put("status", status);

                        // A non-zero status is always forwarded, while a zero status is forwarded
                        // only when security modules are licensed. For example, status 1 reaches
                        // the handler either way, but status 0 without a license is skipped and
                        // the customer's add-on is left as it was. A null status fails on unboxing
                        // and is caught per agent.
                        if (status != 0 || securityAddOnFlags.isSecurityModulesLicensed()) {
                            AddOnHandler.getInstance().enableOrDisableAddOnsForSpecificCustomer(jsonObject, customerID);
                        }

                    }
                    } catch (Exception exp) {
                        // The agent index is logged so the failing entry can be found in the
                        // array.
                        logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + " for agent at index " + i + ".", exp);
                    }
                }

            }
        } catch (Exception exp) {
            // Only the message is logged, without the stack trace, when the agent list cannot
            // be read.
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }


    @Override
    public void customerDeleted(CustomerEvent customerEvent) {
        // Deletion does no per-agent work; it only rebuilds the cache of security add-on details.
        CustomerInfoUtil.updateAllSecurityAddOnDetailsCache();
    }

    @Override
    public void customerUpdated(CustomerEvent customerEvent) {
        //Not Required
    }

    @Override
    public void firstCustomerAdded(CustomerEvent customerEvent) {
        //Not Required
    }

    /**
     * Reads every column of every AddOns row. It returns null if the query throws, so a caller
     * must check for null before using the result.
     */
    private DataObject getCurrentlyManagedAddons() {
        String methodName = "getCurrentlyManagedAddons";
        DataObject addonsDataObj = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AddOns"));
            selectQuery.addSelectColumn(Column.getColumn("AddOns", "*"));
            addonsDataObj = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
        return addonsDataObj;
    }
}
