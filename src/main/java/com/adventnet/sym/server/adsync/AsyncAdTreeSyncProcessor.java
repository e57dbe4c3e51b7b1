/*
 * Rebuilds an Active Directory tree-sync batch from a queued JSON string and hands it to an
 * AsynADTreeSynchTask. The JSON becomes a map, whose fields fill an ADQueueList. The list then
 * goes into a Properties bag with the customer id, last sync time and full-sync flag. The listener
 * and the extra keys depend on the MSP/SAS check. Any failure while parsing or running the task is
 * logged rather than thrown.
 */
package com.adventnet.sym.server.adsync;

import com.adventnet.sym.server.activedir.ADQueueList;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.ldap.LDAPDataProcessor;
import com.adventnet.sym.server.ldap.task.AsynADTreeSynchTask;
import com.adventnet.sym.server.ldap.task.LDAPSynchListenerImpl;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AsyncAdTreeSyncProcessor extends DCQueueDataProcessor {
    private static Logger logger = Logger.getLogger("SoMLogger");

    @Override
    public void processData(DCQueueData qData) {
        try {
            logger.info("Ad Tree Sync Started");
            String jsonstring = ((String) qData.queueData).replaceAll("\"", "\\\"");
            JSONObject json = new JSONObject(jsonstring);
            // The rest of the method reads only this map; a required key that is missing makes its
            // toString call throw, which the catch block logs.
            Map<String, Object> adObjectParamMap = SyMUtil.jsonToMap(json, false);

            ADQueueList adQueueList = new ADQueueList();
            adQueueList.domainNetBIOSName = adObjectParamMap.get("domainName").toString();
            adQueueList.isFirstList = Boolean.parseBoolean(adObjectParamMap.get("isFirstList").toString());
            adQueueList.isLastList = Boolean.parseBoolean(adObjectParamMap.get("isLastList").toString());
            // objectName is the only list field allowed to be absent, and stays null when it is.
            adQueueList.objectName = adObjectParamMap.get("objectName") != null ? adObjectParamMap.get("objectName").toString() : null;
            adQueueList.startIndex = Integer.parseInt(adObjectParamMap.get("startIndex").toString());
            adQueueList.endIndex = Integer.parseInt(adObjectParamMap.get("endIndex").toString());
            adQueueList.containedResourceType = Integer.parseInt(adObjectParamMap.get("resType").toString());
            adQueueList.addAll((List) adObjectParamMap.get("data"));
            // String.valueOf turns a missing key into "null", which parseBoolean reads as false,
            // so an absent flag means false rather than an error.
            adQueueList.isGroupMembersGUID = Boolean.parseBoolean(String.valueOf(adObjectParamMap.get("IsGroupMembersGUID")));

            // The MSP/SAS path also needs objectCount, serviceId and customerId, and gets its
            // listener by reflection instead of using LDAPSynchListenerImpl.
            if (CustomerInfoUtil.getInstance().isMSPorSAS()) {
                adQueueList.totalSize = Integer.parseInt(adObjectParamMap.get("objectCount").toString());
                adQueueList.serviceId = Long.parseLong(adObjectParamMap.get("serviceId").toString());
                Properties prop = new Properties();
                prop.put("listener", (LDAPDataProcessor) Class.forName("com.adventnet.sym.server.ldap.ADTreeLDAPProcessor").newInstance());
                prop.put("adQueueList", adQueueList);
                prop.put("customerId", Long.parseLong(adObjectParamMap.get("customerId").toString()));
                // Unlike the boolean flags, a missing lastSynchTime is not defaulted:
                // Long.parseLong("null") throws NumberFormatException.
                prop.put("lastSynchTime", Long.parseLong(String.valueOf(adObjectParamMap.get("lastSynchTime"))));
                prop.put("isFullSync", Boolean.parseBoolean(String.valueOf(adObjectParamMap.get("isFullSync"))));
                // When a group name is present, it replaces the list's objectName, so the batch is
                // keyed by the group rather than the object. The group's member type and
                // last-group flag are passed along with it.
                if (adObjectParamMap.get("groupName") != null) {
                    String groupName = adObjectParamMap.get("groupName").toString();
                    prop.put("groupName", groupName);
                    adQueueList.objectName = groupName;
                    prop.put("membersResourceType", 13);
                    prop.put("isLastGroup", Boolean.parseBoolean(String.valueOf(adObjectParamMap.get("isLastGroup"))));
                }
                AsynADTreeSynchTask adTreeTask = new AsynADTreeSynchTask();
                adTreeTask.executeTask(prop);
            } else {
                LDAPSynchListenerImpl ldapSynchListener = new LDAPSynchListenerImpl();
                // The cast expects a real JSON boolean; a string value would throw
                // ClassCastException, and a missing key yields null.
                ldapSynchListener.isComplete = (Boolean) adObjectParamMap.get("isComplete");
                Properties prop = new Properties();
                prop.put("listener", ldapSynchListener);
                prop.put("adQueueList", adQueueList);
                prop.put("customerId", Long.parseLong(adObjectParamMap.get("customerId").toString()));
                prop.put("lastSynchTime", Long.parseLong(String.valueOf(adObjectParamMap.get("lastSynchTime"))));
                prop.put("isFullSync", Boolean.parseBoolean(String.valueOf(adObjectParamMap.get("isFullSync"))));
                AsynADTreeSynchTask adTreeTask = new AsynADTreeSynchTask();
                adTreeTask.executeTask(prop);
            }
            logger.info("Ad Tree Sync Finished");

        } catch (Exception ex) {
            // Errors are only logged here, so the caller of processData never sees a failed batch.
            logger.log(Level.SEVERE, "Exception thrown during Ad Tree Sync", ex);
        }
    }
}
