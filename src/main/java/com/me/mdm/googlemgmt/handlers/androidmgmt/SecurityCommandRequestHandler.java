/*
 * Runs device security commands received from a queue: asset scan, corporate wipe, device lock,
 * reset passcode and clear passcode. The message is parsed into InventoryQueueData, and UDIDs are
 * filled from resource IDs when absent. The command name then selects the Android Management call:
 * device fetch, device deletion or issued commands. The raw response is wrapped with customer and
 * command name and handed to GoogleMgmtCommandProcessor. Any exception is logged and ends
 * processing of the message.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.command.DeviceInvCommandHandler;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.services.androidmanagement.v1.model.Command;
import com.me.mdm.agent.handlers.android.GoogleMgmtCommandProcessor;
import com.me.mdm.googlemgmt.AndroidMgmtRequestProcessor;
import com.me.mdm.googlemgmt.Model.Command.CommandResponseModel;
import com.me.mdm.googlemgmt.Model.CommandProcessorModel;
import com.me.mdm.googlemgmt.Model.DevicesAPIResponseStatusModel;
import com.me.mdm.googlemgmt.Model.DevicesDeletionStatusModel;
import com.me.mdm.googlemgmt.Model.GoogleMgmtRequestModel;
import com.me.mdm.googlemgmt.Model.PagingRequest;
import com.me.mdm.googlemgmt.core.AndroidMgmtRequestFieldsProvider;
import com.me.mdm.googlemgmt.core.manager.GoogleCommandManager;
import com.me.mdm.googlemgmt.queue.model.InventoryQueueData;
import com.me.mdm.server.command.CommandStatusHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class SecurityCommandRequestHandler extends ProcessRequestHandler {

	@Override
	public void processRequest(String queueDataStr) {
		try {
			InventoryQueueData queueData = (InventoryQueueData) getQueueDataFromStr(queueDataStr);
			String commandName = queueData.getCommandName();
			GoogleMgmtCommandProcessor bulkProcessor = new GoogleMgmtCommandProcessor();
			CommandProcessorModel commandProcessorModel = null;
			Long customerID = queueData.getCustomerID();
			GoogleMgmtRequestModel requestModel = new GoogleMgmtRequestModel();
			// UDIDs are looked up only when resource IDs exist and no UDIDs were supplied;
			// supplied UDIDs take precedence.
			if(queueData.getResourceIds() != null && !queueData.getResourceIds().isEmpty() && queueData.getUdids() == null) {
				List<String> udids = ManagedDeviceHandler.getInstance().getUDIDListForResourceIDList(queueData.getResourceIds());
				queueData.setUdids(udids);
			}
			// Both accepted names match case-insensitively. The paging request limits the fetched
			// device fields to those used for an asset scan for this customer.
			if (commandName.equalsIgnoreCase("AssetScan") || commandName.equalsIgnoreCase("AssetScan;USER_INVOKED")) {
				requestModel.setRequestModel(queueData);
				PagingRequest pagingRequest = new PagingRequest();
				pagingRequest.setFields(new AndroidMgmtRequestFieldsProvider().getAssetScanRequestFields(customerID));
				requestModel.setPagingRequest(pagingRequest);
				DevicesAPIResponseStatusModel invResponse = new AndroidMgmtRequestProcessor(customerID).getDevices(requestModel);
				commandProcessorModel = getCommandProcessorModel(queueData.getCustomerID(), commandName, invResponse);
			} else if (commandName.equalsIgnoreCase("CorporateWipe")) {
				requestModel.setRequestModel(queueData);
				// When the request names devices by UDID for a user, bulk command status rows with
				// the command's remarks are created for the matching resources before the deletion
				// call.
				if(queueData.getResourceIds() == null && queueData.getUserID() != null) {
					List<Long> resourceList = ManagedDeviceHandler.getInstance().getResourceIDListForUDIDList(queueData.getUdids());
					Long commandID = DeviceCommandRepository.getInstance().getCommandID(commandName);
					String remarks = DeviceInvCommandHandler.getInstance().getRemarksString(commandName);
					new CommandStatusHandler().populateBulkCommandStatusForDevices(resourceList, commandID, queueData.getUserID(), remarks);
				}
				DevicesDeletionStatusModel wipeResponse = new AndroidMgmtRequestProcessor(customerID).deleteDevices(requestModel);
				commandProcessorModel = getCommandProcessorModel(queueData.getCustomerID(), commandName, wipeResponse);
			} else if (commandName.equalsIgnoreCase("DeviceLock") || commandName.equalsIgnoreCase("ResetPasscode") || commandName.equalsIgnoreCase("ClearPasscode")) {
				commandProcessorModel = issueCommandToDevices(queueData, requestModel);
			}
			// For a command name matching none of the branches, commandProcessorModel is still
			// null when it is passed here.
			bulkProcessor.processResponse(commandProcessorModel);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception occurred in SecurityCommandRequestHandler - {0}", ex);
		}
	}

	@Override
	public Object getQueueDataFromStr(String queueDataStr) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(queueDataStr, InventoryQueueData.class);
	}

	/**
	 * The object is the raw API response, and its type depends on the command: a devices status
	 * model, a deletion status model or a command response.
	 */
	private CommandProcessorModel getCommandProcessorModel(Long customerID, String commandName, Object object) {
		CommandProcessorModel commandProcessorModel = new CommandProcessorModel();
		commandProcessorModel.setCustomerID(customerID);
		commandProcessorModel.setCommandName(commandName);
		commandProcessorModel.setObject(object);
		return commandProcessorModel;
	}

	/**
	 * Builds one command per UDID from GoogleCommandManager; reset passcode uses the
	 * "RESET_PASSWORD" form with the passcode from the queue data. The UDID list must be non-null,
	 * because the loops iterate it directly.
	 */
	private CommandProcessorModel issueCommandToDevices(InventoryQueueData queueData, GoogleMgmtRequestModel requestModel) throws Exception {
		Map<String, Command> commandsToDevice = new HashMap<String, Command>();
		List<String> udids = queueData.getUdids();
		String commandName = queueData.getCommandName();
		if(commandName.equalsIgnoreCase("DeviceLock")) {
			for(String udid: udids) {
				commandsToDevice.put(udid, GoogleCommandManager.getInstance().getDeviceLockCommand());
			}
		} else if(commandName.equalsIgnoreCase("ResetPasscode")) {
			for(String udid: udids) {
				commandsToDevice.put(udid, GoogleCommandManager.getInstance().createResetPasscodeCommand("RESET_PASSWORD", queueData.getResetPasscode()));
			}
		} else if(commandName.equalsIgnoreCase("ClearPasscode")) {
			for(String udid: udids) {
				commandsToDevice.put(udid, GoogleCommandManager.getInstance().getClearPasscodeCommand());
			}
		}
		// The command map travels inside the queue data, which becomes the request model sent to
		// issueCommandToDevices.
		queueData.setCommandsToDevice(commandsToDevice);
		requestModel.setRequestModel(queueData);
		CommandResponseModel response = new AndroidMgmtRequestProcessor(queueData.getCustomerID()).issueCommandToDevices(requestModel);
		return getCommandProcessorModel(queueData.getCustomerID(), commandName, response);
	}

}
