/*
 * Drives Android Management API device operations for one enterprise: fetching single devices,
 * listing devices a page at a time, patching, deleting with an optional wipe reason, and issuing
 * commands. Most operations queue one request per device into a Google batch, whose callbacks
 * write into a shared status model. The batch is sent each time it reaches the size limit and once
 * more at the end. Listing also goes through a batch, holding one request. The batch and its
 * counter are instance fields reset by initializeBatch, so operations on one instance must not run
 * at the same time, and failures are logged and end in a null result.
 */
package com.me.mdm.googlemgmt.Service;

import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.services.androidmanagement.v1.AndroidManagement.Enterprises;
import com.google.api.services.androidmanagement.v1.model.Command;
import com.google.api.services.androidmanagement.v1.model.Device;
import com.google.api.services.androidmanagement.v1.model.ListDevicesResponse;
import com.me.mdm.googlemgmt.BaseContext;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;
import com.me.mdm.googlemgmt.Model.Command.CommandResponseModel;
import com.me.mdm.googlemgmt.Model.DevicesAPIResponseStatusModel;
import com.me.mdm.googlemgmt.Model.DevicesDeletionStatusModel;
import com.me.mdm.googlemgmt.Model.GoogleMgmtDeviceUpdate;
import com.me.mdm.googlemgmt.Model.PagingRequest;
import com.me.mdm.googlemgmt.Model.devices.ListDevicesResponseContainer;
import com.me.mdm.googlemgmt.queue.model.InventoryQueueData;
import com.me.mdm.server.apps.android.afw.GoogleAPIErrorHandler;
import com.me.mdm.server.apps.businessstore.MDBusinessStoreUtil;
import com.me.mdm.server.enrollment.api.model.BusinessStoreSyncStatus;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class GoogleDevicesService {

	protected BatchRequest batchRequest = null;

	protected int batchCount;

	protected BaseContext baseContext;

	public GoogleDevicesService(BaseContext context){
		this.baseContext = context;
	}

	public void initializeBatch() {
		this.batchRequest = this.baseContext.googleManagement.batch();
		this.batchCount = 1;
	}

	/**
	 * The same fields selector from pagingRequest is applied to every device request. Its paging
	 * values are ignored here, since the Get overload of setDeviceAttributes reads only the
	 * fields. An IOException returns null even if earlier batches had already filled
	 * devicesStatus.
	 */
	public DevicesAPIResponseStatusModel getDevices(PagingRequest pagingRequest,List<String> deviceIDs) {
		try {
			initializeBatch();
			DevicesAPIResponseStatusModel devicesStatus = new DevicesAPIResponseStatusModel();

			for (int itr = 0; itr < deviceIDs.size(); itr++) {
				Enterprises.Devices.Get device = this.baseContext.googleManagement.enterprises().devices().get((this.baseContext.uriBuilder).getDeviceIDURI(deviceIDs.get(itr)));
				device = setDeviceAttributes(device,pagingRequest);
				// The ID travels with the callback so each batch response can be recorded against
				// the device it was asked for.
				device.queue(this.batchRequest, baseContext.googleCallBacks.new GetDevicesCallback(devicesStatus,deviceIDs.get(itr)));
				executeBatch("Getting device details batch execution. ");
			}

			executeBatch();
			return devicesStatus;
		} catch (IOException ioException) {
			this.baseContext.logger.log(Level.SEVERE, "Failed to get device details", ioException);
		return null;
		}
	}

	/**
	 * With a null PagingRequest or an empty fields string, the request is left without a fields
	 * selector.
	 */
	Enterprises.Devices.Get setDeviceAttributes(Enterprises.Devices.Get devicesList,PagingRequest pagingRequest){

			if (pagingRequest != null)
				if (!MDMStringUtils.isEmpty(pagingRequest.getFields())) {
					devicesList.setFields(pagingRequest.getFields());
				}
		return devicesList;
		}

	/**
	 * The response is not returned by an execute call. ListDevicesCallBack stores it in the
	 * container during the flush, along with the business store ID, and this method reads it back
	 * afterwards.
	 */
	public ListDevicesResponse listDevices(PagingRequest pagingRequest, Long businessStoreID) {
		ListDevicesResponseContainer devicesResponseContainer = new ListDevicesResponseContainer();
		try {
			initializeBatch();
			Enterprises.Devices.List devicesList = this.baseContext.googleManagement.enterprises().devices().list(this.baseContext.uriBuilder.getEnterprisesBaseURI());
			devicesList = setDeviceAttributes(devicesList,pagingRequest);
			devicesList.queue(this.batchRequest,baseContext.googleCallBacks.new ListDevicesCallBack(devicesResponseContainer,businessStoreID));
			executeBatch();
			return devicesResponseContainer.getDevicesResponse();
		} catch (Exception exception) {
			this.baseContext.logger.log(Level.SEVERE, "Failed to fetch device list for AM API devices details!", exception);
			// Any exception lands here, not only IOException. It is reduced to an error key and
			// saved as the business store's sync status, so a failed listing is recorded beyond
			// the log.
			String errorRemarks = GoogleAPIErrorHandler.getResponseErrorKey(exception);
			new MDBusinessStoreUtil().addOrUpdateBSSyncStatus(new BusinessStoreSyncStatus(businessStoreID, Integer.valueOf(1), errorRemarks, Integer.valueOf(-1), Integer.valueOf(4)));
			return null;
		}
	}

	/**
	 * Each option is applied only when present: page size above zero, a non-empty page token and
	 * non-empty fields. With a null PagingRequest none is set.
	 */
	Enterprises.Devices.List setDeviceAttributes(Enterprises.Devices.List devicesList,PagingRequest pagingRequest){

		if (pagingRequest != null)
			if (pagingRequest.getPageSize() > 0) {
				devicesList.setPageSize(pagingRequest.getPageSize());
			}
		if (pagingRequest != null)
			if (!MDMStringUtils.isEmpty(pagingRequest.getPageToken())) {
				devicesList.setPageToken(pagingRequest.getPageToken());
			}
		if (pagingRequest != null)
			if (!MDMStringUtils.isEmpty(pagingRequest.getFields())) {
				devicesList.setFields(pagingRequest.getFields());
			}
		return devicesList;
	}

	/**
	 * Each model supplies the device ID, the new device body and an optional update mask and
	 * fields. The callback receives the model itself, so each status is tied to its device.
	 */
	public DevicesAPIResponseStatusModel updateDevices(GoogleMgmtDeviceUpdate[] deviceUpdateModels) {
		try {
			DevicesAPIResponseStatusModel patchStatusModel = new DevicesAPIResponseStatusModel();
			initializeBatch();
			for (GoogleMgmtDeviceUpdate deviceUpdateModel: deviceUpdateModels) {
				Enterprises.Devices.Patch patchDevice = this.baseContext.googleManagement.enterprises().devices().patch(this.baseContext.uriBuilder.getDeviceIDURI(deviceUpdateModel.getDeviceID()),deviceUpdateModel.getDevice());
				patchDevice = setDeviceUpdateAttributes(patchDevice,deviceUpdateModel);
				patchDevice.queue(this.batchRequest, this.baseContext.googleCallBacks. new UpdateDevicesStatusCallback(deviceUpdateModel,patchStatusModel));
				executeBatch("Updating devices batch execution. ");
			}
			executeBatch();
			return patchStatusModel;
		} catch (Exception exception) {
		this.baseContext.logger.log(Level.SEVERE, "Failed to update a device! ", exception);
		return null;
		}
	}

	private Enterprises.Devices.Patch setDeviceUpdateAttributes(Enterprises.Devices.Patch patchObject, GoogleMgmtDeviceUpdate deviceUpdateModel) {
		// Mask and fields are each set only when non-empty, so either can be left off the request
		// on its own.
		if (!MDMStringUtils.isEmpty(deviceUpdateModel.getUpdateMask())){
			patchObject.setUpdateMask(deviceUpdateModel.getUpdateMask());
		}if (!MDMStringUtils.isEmpty(deviceUpdateModel.getFields())) {
			patchObject.setFields(deviceUpdateModel.getFields());
		}
	return patchObject;
	}

	/**
	 * Every UDID in one queue entry shares the same wipe reason, since it is read from that entry
	 * for each delete request.
	 */
	public DevicesDeletionStatusModel deleteDevices(InventoryQueueData wipeDevices) {
		try {
			DevicesDeletionStatusModel responseModel = new DevicesDeletionStatusModel();
			initializeBatch();
			List<String> udids = wipeDevices.getUdids();

			for (String wipeDevice: udids) {
				Enterprises.Devices.Delete deleteDevice = this.baseContext.googleManagement.enterprises().devices().delete(this.baseContext.uriBuilder.getDeviceIDURI(wipeDevice));
				deleteDevice = setDeviceDeleteAttributes(deleteDevice,wipeDevices);
				deleteDevice.queue(this.batchRequest, baseContext.googleCallBacks. new DevicesDeletionStatusCallback(wipeDevice, responseModel));
				executeBatch("Deleting devices batch execution. ");
			}
			executeBatch();
			return responseModel;
		} catch (Exception exception) {
			this.baseContext.logger.log(Level.SEVERE, "Failed to delete a device! ", exception);
			return null;
		}
	}

	/**
	 * The wipe reason is sent as the delete call's wipe reason message only when it is non-empty.
	 */
	private Enterprises.Devices.Delete setDeviceDeleteAttributes(Enterprises.Devices.Delete deviceObject,InventoryQueueData wipeDevice) {
		if(!MDMStringUtils.isEmpty(wipeDevice.getWipeReason())){
			deviceObject.setWipeReasonMessage(wipeDevice.getWipeReason());
		}
		return deviceObject;
	}

	/**
	 * Each UDID gets exactly the one command the map holds for it, and batches fill in the map's
	 * key iteration order. Only IOException is caught here, unlike updateDevices and
	 * deleteDevices, which catch any exception.
	 */
	public CommandResponseModel issueCommandToDevices(InventoryQueueData commands) {
		try {
			initializeBatch();
			CommandResponseModel responseModel = new CommandResponseModel();
			Map<String,Command> commandsToDevice  = commands.getCommandsToDevice();
			for(String udid :  commandsToDevice.keySet()){
				Enterprises.Devices.IssueCommand cmdList = this.baseContext.googleManagement.enterprises().devices().issueCommand(baseContext.uriBuilder.getDeviceIDURI(udid),commandsToDevice.get(udid));
				cmdList.queue(this.batchRequest, this.baseContext.googleCallBacks. new DeviceCommandCallback(responseModel, udid));
				executeBatch("Issuing command to devices. Batch execution");
			}
			executeBatch();
			return responseModel;
		} catch (IOException ioException) {
			this.baseContext.logger.log(Level.SEVERE, "Exception while issuing command to devices!", ioException);
			return null;
		}
	}

	// Sends whatever is still queued and starts a fresh batch.
	public void executeBatch() throws IOException {
		// Skipping an empty batch means a call with no devices returns its empty model without
		// sending a request.
		if (this.batchRequest.size() > 0) {
			this.baseContext.logger.log(Level.INFO, "Batch size: {0} Batch Count: {1}", new Object[] { Integer.valueOf(this.batchRequest.size()), Integer.valueOf(this.batchCount++) });
			this.batchRequest.execute();
			this.batchRequest = this.baseContext.googleManagement.batch();
		}
	}

	// Sends the batch only once it has reached the maximum allowed size.
	public void executeBatch(String message) throws IOException {
		// Equality suffices because every loop calls this right after queuing one request. Were
		// the limit 100 with 230 devices, batches of 100 and 100 go out here and the last 30
		// through the final flush.
		if (this.batchRequest.size() == GoogleMgmtConstants.MAX_RESOURCES_PER_BATCH.intValue()) {
			this.baseContext.logger.log(Level.INFO, message + "Batch size: {0} Batch Count: {1}", new Object[] { Integer.valueOf(this.batchRequest.size()), Integer.valueOf(this.batchCount++) });
			this.batchRequest.execute();
			this.batchRequest = this.baseContext.googleManagement.batch();
		}
	}
}
