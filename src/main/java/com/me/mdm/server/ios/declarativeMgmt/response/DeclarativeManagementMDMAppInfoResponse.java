/*
 * Handles a queued DDM status message that carries the device's "mdm" app entries. When the array
 * at message.mdm.app is non-empty and the message is flagged for processing,
 * AppleManagedAppStatusHandler rewrites the entries, the result replaces the raw "message" object
 * under the key "Message", and the whole params string goes to the managed app catalog status
 * update. Any failure is only logged, the elapsed time is logged, and null is returned in every
 * case.
 */
package com.me.mdm.server.ios.declarativeMgmt.response;

import com.adventnet.sym.server.mdm.apps.ios.AppleManagedAppStatusHandler;
import com.me.mdm.server.command.CommandResponseProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeclarativeManagementMDMAppInfoResponse implements CommandResponseProcessor.QueuedResponseProcessor {
    private Logger logger = Logger.getLogger("MDMDeclarativeMgmtLogger");

    @Override
    public JSONObject processQueuedCommand(JSONObject params) throws Exception {
        logger.log(Level.INFO,"inside DeclarativeManagementMDMAppInfoResponse.processQueuedCommand()");
        Long startTime = System.currentTimeMillis();
        JSONArray appStatusList;
        try {
            // A missing message or mdm object, or a missing app array, throws here or at the
            // length check; the catch below then skips all processing.
            appStatusList = (params.optJSONObject("message").optJSONObject("mdm")).optJSONArray("app");
            if(appStatusList.length() > 0 ){
                Long resourceId = (Long) params.get("RESOURCE_ID");
                // optBoolean gives false when the flag is absent; DDMStatusResponseUtil sets it to
                // true whenever it queues this message type.
                boolean needToProcess = params.optBoolean("isAllowToProcess");
                if(needToProcess) {
                    AppleManagedAppStatusHandler handler = new AppleManagedAppStatusHandler();
                    JSONArray modifiedAppStatusList = handler.modifyAppStatusProperties(resourceId, appStatusList);
                    params.put("Message",modifiedAppStatusList);
                    // Removing the raw object means the serialized params passed on below carry
                    // only the modified list.
                    params.remove("message");
                    // optLong gives 0 when no customer id is present.
                    Long customerID = params.optLong("CUSTOMER_ID");
                    handler.updateManagedAppCatalogStatus(params.toString(), customerID);
                }else{
                    logger.log(Level.INFO,"Found its an DDM full report received, so skipped the process of DDM app datas and its resource is : {0}",resourceId);
                }

            }
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Exception inside DeclarativeManagementMDMAppInfoResponse.processQueuedCommand()",ex);
        }
        logger.log(Level.INFO, "[DeclarativeManagementMDMAppInfoResponse][processQueuedCommand] Completed process, endTimeTime : {0} ms, resource : {1}, UDID: {2}",
                new Object[]{System.currentTimeMillis() - startTime, params.get("RESOURCE_ID"), params.get("UDID")});
        return null;
    }
}
