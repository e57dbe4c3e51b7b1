/*
 * Uses the queued item only for its customer id; resources, collections and command name are not
 * read. It builds an AMAPI request model, looks up the business store id in the customer's
 * settings of service type SERVICE_TYPE_AFW, and passes both to
 * AndroidMgmtSyncTasks.enrollmentSync.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.mdm.googlemgmt.AndroidMgmtSyncTasks;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;
import com.me.mdm.googlemgmt.Model.GoogleMgmtRequestModel;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;
import com.me.mdm.server.apps.android.afw.GoogleForWorkSettings;

import java.util.logging.Level;

/**
 * AMAPIEnrollmentSync: enrolls the customer's devices newly enrolled in the Android Management API
 * (AndroidMgmtSyncTasks.enrollmentSync) against the business store of the customer's Android
 * Enterprise settings.
 */
public class EnrollmentRequestHandler extends ProcessRequestHandler {

	@Override
	public void processRequest(String queueDataStr) {
		try {
			BaseQueueData queueData = (BaseQueueData) getQueueDataFromStr(queueDataStr);
			GoogleMgmtRequestModel requestModel = new GoogleMgmtRequestModel();
			requestModel.setCustomerID(queueData.getCustomerID());
			// The AMAPI type marks the request for the Android Management API path of the sync.
			requestModel.setGoogleMgmtType(GoogleMgmtConstants.AMAPI_MGMT);
			Long businessStoreID = GoogleForWorkSettings.getGoogleForWorkSettings(queueData.getCustomerID(), GoogleForWorkSettings.SERVICE_TYPE_AFW).optLong("BUSINESSSTORE_ID");
			AndroidMgmtSyncTasks.getInstance().enrollmentSync(requestModel, businessStoreID);
		} catch (Exception ex) {
			// Failures, including the settings lookup, are only logged; nothing is rethrown to the
			// queue.
			logger.log(Level.SEVERE, "Exception occurred in EnrollmentRequestHandler - {0}", ex);
		}
	}

	@Override
	public Object getQueueDataFromStr(String queueDataStr) throws Exception {
		// With Jackson's defaults, a JSON property that BaseQueueData lacks makes readValue throw.
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(queueDataStr, BaseQueueData.class);
	}
}
