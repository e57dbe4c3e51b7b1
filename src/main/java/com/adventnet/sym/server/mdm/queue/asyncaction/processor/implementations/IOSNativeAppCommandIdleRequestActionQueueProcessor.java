/*
 * Handles an idle request from the iOS native app for a single resource. It records the agent
 * installation status with the contact time, and updates the jailbreak flag when the message
 * carries one. Without a ResourceId, nothing is updated.
 */
package com.adventnet.sym.server.mdm.queue.asyncaction.processor.implementations;

import com.adventnet.sym.server.mdm.inv.MDMInvDataPopulator;
import com.adventnet.sym.server.mdm.iosnativeapp.IosNativeAppHandler;
import com.adventnet.sym.server.mdm.queue.asyncaction.processor.AsyncActionQueueProcessor;

import org.json.JSONObject;

class IOSNativeAppCommandIdleRequestActionQueueProcessor implements AsyncActionQueueProcessor {

    @Override
    public void processMessage(JSONObject inputJSON) {
        // isNull is true both when the key is absent and when it holds JSON null, and either case
        // leaves resourceId null.
        Long resourceId = !inputJSON.isNull("ResourceId") ? inputJSON.optLong("ResourceId") : null;
        if (resourceId != null) {
            Long lastContactTime = inputJSON.optLong("LAST_CONTACTED_TIME", -1);
            // A missing LAST_CONTACTED_TIME comes back as the default -1, which is replaced by the
            // current time.
            lastContactTime = lastContactTime!=null && lastContactTime!=-1 ? lastContactTime : System.currentTimeMillis();
            IosNativeAppHandler.getInstance().addorUpdateIOSAgentInstallationStatus(resourceId, 1, true, lastContactTime);
        }
        String jailBrokenStr = inputJSON.has("Jailbroken") ? inputJSON.getString("Jailbroken") : null;
        if(jailBrokenStr != null && resourceId != null) {
            // Only the exact string "1" counts as jailbroken, so "0" or "true" both record not
            // jailbroken.
            boolean isJailBroken = jailBrokenStr.equals("1");
            MDMInvDataPopulator.getInstance().updateJailBrokenInfo(resourceId, isJailBroken);
        }
    }
}
