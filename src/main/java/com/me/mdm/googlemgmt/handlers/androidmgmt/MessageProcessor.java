/*
 * Handles one incoming Android device message by its MessageType. Enrollment messages are
 * forwarded to a queue, and the repository type is added to the request JSON before it is sent.
 * EnrollmentFailure messages go to the enrollment-failure update as a field map. Every other type
 * is only logged. processRequest returns null in every case.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.adventnet.sym.server.mdm.android.AndroidEnrollment;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.mdm.agent.handlers.BaseProcessDeviceRequestHandler;
import com.me.mdm.agent.handlers.DeviceRequest;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MessageProcessor extends BaseProcessDeviceRequestHandler
{

	Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

	@Override
	public String processRequest(DeviceRequest deviceRequest) throws Exception {
		JSONObject requestJSON = (JSONObject) deviceRequest.deviceRequestData;
		// The map is built before CMDRepType is put, so it holds the fields as received; it feeds
		// the log lines and the failure update.
		HashMap<String, String> hmap = JSONUtil.getInstance().ConvertJSONObjectToHash(requestJSON);
		// Putting the repository type into the JSON makes it part of the serialized payload that
		// addToQueue sends.
		requestJSON.put("CMDRepType", deviceRequest.repositoryType);

		String messageType = null;
		String responseData = null;

		// messageType stays null when the key is absent; it is used only for logging, and the
		// branches below test the JSON directly.
		if (hmap.containsKey("MessageType")) {
			messageType = hmap.get("MessageType");
		}

		JSONObject jsonObject = (JSONObject) deviceRequest.deviceRequestData;
		logger.log(Level.INFO,"The message type received is {0}",messageType);

		// Matching is case-insensitive ("enrollment" also passes), and String.valueOf lets a
		// non-string value be compared.
		if (jsonObject.has("MessageType") && 
				String.valueOf(jsonObject.get("MessageType")).equalsIgnoreCase("Enrollment")) {
			logger.log(Level.INFO,"Android MessageType:{0} Erid:{1} Udid:{2}" ,new Object[]{messageType, hmap.get("EnrollmentReqID"), hmap.get("UDID")});  

			addToQueue(deviceRequest, requestJSON);
		}
		else if(jsonObject.has("MessageType") && 
				String.valueOf(jsonObject.get("MessageType")).equalsIgnoreCase("EnrollmentFailure")) {
			AndroidEnrollment.getInstance().updateEnrollmentfailed(hmap);
		}
		// responseData is never assigned, so the caller always receives null.
		return responseData;
	}

	
	/**
	 * The whole request JSON, including CMDRepType, is serialized as the queued payload.
	 */
	private void addToQueue(DeviceRequest deviceRequest, JSONObject requestJSON) throws Exception{
		// 121 is the queue id the request is forwarded to
		addResponseToQueue(deviceRequest, requestJSON.toString(), 121);
	}


}
