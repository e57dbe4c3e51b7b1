/*
 * Takes a queued list of resource IDs and sorts them by agent type into iOS (type 1) and macOS
 * (type 8) devices. It stamps the last-command-added time on both groups. Only the iOS devices
 * that have the agent installed then get the default app configuration command and a notification.
 * Any exception is logged and not rethrown.
 */
package com.adventnet.sym.server.mdm.queue.asyncaction.processor.implementations;

import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.iosnativeapp.IosNativeAppHandler;
import com.adventnet.sym.server.mdm.queue.asyncaction.processor.AsyncActionQueueProcessor;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.mdm.server.notification.NotificationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class IOSAppGetCommandsInitQueueProcessor implements AsyncActionQueueProcessor {

    private static Logger LOGGER = Logger.getLogger("MDMLogger");

    @Override
    public void processMessage(JSONObject inputJSON) {
        try{
            Long startTime = System.currentTimeMillis();
            // getJSONArray throws if resourceList is absent, so such a message goes straight to
            // the catch block with nothing updated.
            List resourceList = JSONUtil.convertJSONArrayToList(inputJSON.getJSONArray("resourceList"));
            Map<Integer, List<Long>> agentTypeMap = ManagedDeviceHandler.getInstance().getAgentType(resourceList);
            List<Long> macOSResourceList = new ArrayList<>();
            List<Long> iOSResourceList = new ArrayList<>();
            // Agent types other than 1 and 8 are dropped here, so those resources get neither the
            // timestamp nor the command.
            for (Map.Entry<Integer, List<Long>> entry : agentTypeMap.entrySet()) {
                Integer agentType = entry.getKey();
                List<Long> resList = entry.getValue();
                // agent type 1: iOS, agent type 8: macOS
                if (agentType == 1) {
                    iOSResourceList.addAll(resList);
                } else if (agentType == 8) {
                    macOSResourceList.addAll(resList);
                }
            }
            List<Long> appleDevices = new ArrayList<>();
            appleDevices.addAll(iOSResourceList);
            appleDevices.addAll(macOSResourceList);
            IosNativeAppHandler.getInstance().updateIosAgentLastCommandAddedTime(appleDevices, System.currentTimeMillis());
            List<Long> iosAgentInstalledDevices = IosNativeAppHandler.getInstance().getIosAgentInstalledDevices(iOSResourceList);
            // Example: 3 iOS and 2 macOS resources with the agent on 1 iOS device gives 5
            // timestamped and 1 configured and notified; with no agent-installed iOS device, both
            // steps are skipped.
            if (iosAgentInstalledDevices.size() > 0) {
                DeviceCommandRepository.getInstance().addMDMDefaultAppConfiguration(iosAgentInstalledDevices);
                // The notification goes out only after the configuration command is added for the
                // same device list.
                NotificationHandler.getInstance().SendNotification(iosAgentInstalledDevices, 1);
            }
            // The elapsed time is measured from startTime and covers every step above.
            LOGGER.log(Level.INFO, "IOSAppGetCommandsInitQueueProcessor : Processing completed in {0} ms", System.currentTimeMillis() - startTime);
        } catch(Exception e) {
            // Steps finished before a failure, such as the timestamp update, are not undone.
            LOGGER.log(Level.SEVERE,  "IOSAppGetCommandsInitQueueProcessor : Exception in processing iOS GetCommands init queue processing", e);
        }
    }
}
