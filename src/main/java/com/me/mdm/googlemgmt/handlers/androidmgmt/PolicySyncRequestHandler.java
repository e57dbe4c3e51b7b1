/*
 * Queue handler that, for the resources in a message, fetches their current device records from
 * Android Management and passes each returned device to ApplicationReportHandler. processRequest
 * parses the message into BaseQueueData, and resources are handled in batches of 500. For each
 * batch, resource IDs are mapped to UDIDs, the devices are fetched by UDID, and the UDIDs in the
 * response are mapped back to resource IDs. An exception for one device is logged and the loop
 * moves on; an exception in parsing or in a batch ends the run at that point.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.services.androidmanagement.v1.model.Device;
import com.me.mdm.googlemgmt.AndroidMgmtRequestProcessor;
import com.me.mdm.googlemgmt.Model.DevicesAPIResponseStatusModel;
import com.me.mdm.googlemgmt.Model.GoogleMgmtRequestModel;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;
import com.me.mdm.googlemgmt.queue.model.InventoryQueueData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class PolicySyncRequestHandler extends ProcessRequestHandler {

	public Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

	@Override
	public void processRequest(String queueDataStr) {
		try {
			BaseQueueData queueData = (BaseQueueData) getQueueDataFromStr(queueDataStr);
			handlePolicyReportsInBatch(queueData.getResourceIds(), queueData.getCustomerID());
		} catch(Exception ex) {
			logger.log(Level.SEVERE,"Exception occurred in DeviceManager - {0}",ex);
		}

	}

	@Override
	public Object getQueueDataFromStr(String queueDataStr) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(queueDataStr, BaseQueueData.class);
	}

	private void handlePolicyReportsInBatch(List<Long> resourceIds, Long customerId) throws Exception {
		// Batching caps each API request, e.g. 1200 resources become batches of 500, 500 and 200.
		List<List> resourceSubList = MDMUtil.getInstance().splitListIntoSubLists(resourceIds, 500);
		for (List<Long> batchResources : resourceSubList) {
			logger.log(Level.INFO, "Handling device reports started for Android Mgmt devices {0} for customer {1} - {2}", new Object[] {batchResources, customerId, System.currentTimeMillis()});
			Map<Long, String> resToUDID = ManagedDeviceHandler.getInstance().getResourceIdToUdidMap(batchResources, customerId);
			GoogleMgmtRequestModel deviceRequest = new GoogleMgmtRequestModel();
			deviceRequest.setGoogleMgmtType(1);
			InventoryQueueData devices = new InventoryQueueData();
			// Only resources that have a UDID mapping for this customer are requested.
			devices.setUdids(new ArrayList<String>(resToUDID.values()));
			deviceRequest.setRequestModel(devices);
			DevicesAPIResponseStatusModel deviceMap = new AndroidMgmtRequestProcessor(customerId).getDevices(deviceRequest);
			handlePolicyReportsFromDevice(resToUDID, deviceMap, customerId);
			logger.log(Level.INFO, "Handling device reports completed for Android Mgmt devices {0} for customer {1} - {2}", new Object[] {batchResources, customerId, System.currentTimeMillis()});
		}
	}

	private void handlePolicyReportsFromDevice(Map<Long, String> resIdToUdid, DevicesAPIResponseStatusModel devices, Long customerId) {
		Map<String, Device> deviceMap = devices.getUpdatedAMDevicesList();
		// Inverts the resource-to-UDID map, so each UDID in the batch must be distinct or toMap
		// throws.
		Map<String,Long> udidToResId = new ArrayList<Long>(resIdToUdid.keySet()).stream().collect(Collectors.toMap(data -> resIdToUdid.get(data), data -> data));
		for (String udid : deviceMap.keySet()) {
			try {
				// A returned UDID that is not in this batch yields a null resource ID, which is
				// passed on as is.
				Long resourceId = udidToResId.get(udid);
				logger.log(Level.INFO, "Handling application reports started for resId {0} - {1}", new Object[] {resourceId, System.currentTimeMillis()});
				new ApplicationReportHandler().handleApplicationReports(resourceId, udid, deviceMap.get(udid), customerId);
				logger.log(Level.INFO, "Handling application reports ended for resId {0} - {1}", new Object[] {resourceId, System.currentTimeMillis()});
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Exception occurred in handling PolicyReports for Device {0} - {1} ", new Object[]{udid, ex});
			}
			
		}
	}

}
