/*
 * Consumes queue payloads that hold a JSON array of portal action records and hands each record to
 * SSPDataPopulator. For each element it reads the ids and times, checks the user and domain names
 * against an allowed-character pattern, and resolves them to a user resource id for the customer.
 * It then calls addOrUpdateInSSPTables. A failed lookup or write is logged and the loop moves on
 * to the next element. A payload that is not a JSON array, or an element missing a required key,
 * is logged by the outer catch and ends processing of the rest of the payload.
 */
package com.me.dc.softwaredeployment.core;

import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSPReportsDataProcessor extends DCQueueDataProcessor {

    private static Logger logger = Logger.getLogger("SSPDataPopulatorLogger");
    @Override
    public void processData(DCQueueData dcQueueData) {
        logger.log(Level.INFO, "Reading data from queue - ssp-usage-report");
        String strData = (String)dcQueueData.queueData;
        try {
            JSONArray jsonArray = new JSONArray(strData);
            logger.log(Level.FINE, "ssp-usage-report data from queue -- Size :: "+jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonData = jsonArray.getJSONObject(i);
                logger.info(jsonData.toString());

                long customerId = jsonData.getLong("CUSTOMERID");
                long packageId = jsonData.getLong("PACKAGEID");
                long computerResourceId = jsonData.getLong("COMPUTERRESOURCEID");
                String userName = jsonData.getString("USERNAME");
                String domainName = jsonData.getString("DOMAINNAME");
                long actionType = jsonData.getLong("ACTIONTYPE");
                long actionLaunchTime = jsonData.getLong("ACTIONLAUNCHTIME");
                long actionDuration = jsonData.getLong("ACTIONDURATION");
                
                String regex = "[0-9a-zA-Z_\\-\\.\\$@\\,;\\:\\&amp;~\\#\\(\\)\\%\\=\\^\\+\\?\\'\\/\\|\\!\\P{InBasicLatin}\\s]+";
                // The check fails only when both names fail the pattern. Because it returns
                // instead of continuing, the remaining elements of this payload are not processed
                // either.
                if(!userName.matches(regex) && !domainName.matches(regex))
                {
                    return;
                }

                // The user must resolve to a resource for this customer. A lookup failure or a
                // null id skips this record.
                Long userResourceId = 0L;
                try {
                    // Resource type code 2 is passed along with the customer id, so the same user
                    // name and domain under another customer resolves separately.
                    userResourceId = ResourceDataProvider.getResourceIdFromDB(userName, domainName, 2, customerId, null);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception while fetching userResourceId for userName" + userName + ", domainName" + domainName + ", customerId" + customerId + ". Message :: " + e.getMessage(), e);
                    continue;
                }

                if (userResourceId == null) {
                    logger.log(Level.SEVERE, "userResourceId is null for userName" + userName + ", domainName" + domainName + ", customerId" + customerId);
                    continue;
                }
                
                try {
                    // Each record runs in its own transaction inside the populator, so a failure
                    // here rolls back only this record. Records processed before it stay
                    // committed.
                    SSPDataPopulator.getInstance().addOrUpdateInSSPTables(customerId, computerResourceId, userResourceId, packageId, actionDuration, actionLaunchTime, actionType);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception while adding SSP Data in table for userName" + userName + ", domainName" + domainName + ", customerId" + customerId + ". Message :: " + ex.getMessage(), ex);
                    continue;
                }
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while converting to JSONArray in adding SSP Data in table for . Message :: " + ex.getMessage(), ex);
        }
        
    }
}
