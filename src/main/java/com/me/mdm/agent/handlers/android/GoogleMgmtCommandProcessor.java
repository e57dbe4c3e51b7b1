/*
 * Records, for each device an Android Management API command went to, whether the command
 * succeeded or failed. processResponse takes the succeeded and failed devices from whichever
 * result model the CommandProcessorModel carries (by UDID), or else from its own resource-id
 * lists. updateCommandStatus then writes each device's latest status entry for the command, which
 * it looks up by command name. Any exception is logged and ends the processing of that response.
 */
package com.me.mdm.agent.handlers.android;

import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.mdm.googlemgmt.Model.Command.CommandResponseModel;
import com.me.mdm.googlemgmt.Model.CommandProcessorModel;
import com.me.mdm.googlemgmt.Model.DevicesAPIResponseStatusModel;
import com.me.mdm.googlemgmt.Model.DevicesDeletionStatusModel;
import com.me.mdm.server.command.CommandStatusHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Turns the results of the commands sent through the Android Management API into the commands'
 * status on each device (CommandHistory: 2 succeeded, 0 failed with the API's error).
 */
public class GoogleMgmtCommandProcessor {

    private Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    /**
     * Exactly one branch runs. The three result models name devices by UDID and fall through to
     * the loops below. A response of no known model is read as resource-id lists and returns
     * early, and with no success list at all nothing is written.
     */
    public void processResponse(CommandProcessorModel commandProcessorModel) {
        try {
            Map<String, String> udidToFailure = new HashMap<>();
            Iterable<String> succeededUdids;
            Object response = commandProcessorModel.getObject();
            if (response instanceof CommandResponseModel) {
                succeededUdids = ((CommandResponseModel) response).getDeviceToOperation().keySet();
                udidToFailure = ((CommandResponseModel) response).getFailedDeviceToErrorReason();
            } else if (response instanceof DevicesDeletionStatusModel) {
                succeededUdids = ((DevicesDeletionStatusModel) response).getDeletedDevices();
                udidToFailure = ((DevicesDeletionStatusModel) response).getFailedDeviceToErrorReason();
            } else if (response instanceof DevicesAPIResponseStatusModel) {
                succeededUdids = ((DevicesAPIResponseStatusModel) response).getUpdatedAMDevicesList().keySet();
                udidToFailure = ((DevicesAPIResponseStatusModel) response).getFailedDeviceToErrorReason();
            } else if (commandProcessorModel.getSuccessResourceIds() == null) {
                logger.log(Level.WARNING, "No result of {0} from the Android Management API", commandProcessorModel.getCommandName());
                return;
            } else {
                // These ids are already resource ids, so no UDID lookup is needed; each failed
                // id's reason comes from the same model's reason map.
                for (Long resourceId : commandProcessorModel.getSuccessResourceIds()) {
                    updateCommandStatus(resourceId, commandProcessorModel.getCommandName(), null);
                }
                for (Long resourceId : commandProcessorModel.getFailedResourceIds()) {
                    updateCommandStatus(resourceId, commandProcessorModel.getCommandName(), commandProcessorModel.getFailedResourceToErrorReason().get(resourceId));
                }
                return;
            }
            // Successes are written before failures, and one catch covers both loops, so an
            // exception part way through leaves the remaining devices unwritten.
            for (String udid : succeededUdids) {
                updateCommandStatus(ManagedDeviceHandler.getInstance().getResourceIDFromUDID(udid), commandProcessorModel.getCommandName(), null);
            }
            for (Map.Entry<String, String> failure : udidToFailure.entrySet()) {
                updateCommandStatus(ManagedDeviceHandler.getInstance().getResourceIDFromUDID(failure.getKey()), commandProcessorModel.getCommandName(), failure.getValue());
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while processing the Android Management command response", ex);
        }
    }

    /** The command's latest status on the resource: succeeded, or failed with the reason. */
    private void updateCommandStatus(Long resourceId, String commandName, String failureReason) {
        // A device whose UDID lookup gave no resource id is skipped rather than written.
        if (resourceId == null) {
            return;
        }
        Long commandId = DeviceCommandRepository.getInstance().getCommandID(commandName);
        // The device's most recent status entry for this command id is fetched and changed, rather
        // than a new one built.
        JSONObject statusJSON = new CommandStatusHandler().getRecentCommandInfo(resourceId, commandId);
        statusJSON.put("COMMAND_STATUS", failureReason == null ? 2 : 0);
        // The remark is a message key on success and the API's own reason text on failure.
        statusJSON.put("REMARKS", failureReason == null ? "dc.mdm.general.command.succeeded" : failureReason);
        new CommandStatusHandler().populateCommandStatus(statusJSON);
        logger.log(Level.INFO, "{0} on resource {1}: {2}", new Object[]{commandName, resourceId, failureReason == null ? "succeeded" : failureReason});
    }
}
