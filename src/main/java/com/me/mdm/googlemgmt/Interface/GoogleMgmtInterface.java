/*
 * Declares operations against the remote management service in four groups: enrollment tokens,
 * devices, policies and device commands. The token calls return raw JSONObject results, while the
 * rest return typed models. Every method except updateDevices takes a GoogleMgmtRequestModel. Each
 * method declares throws Exception, so callers must handle whatever an implementation raises.
 */
package com.me.mdm.googlemgmt.Interface;

import com.me.mdm.googlemgmt.Model.Command.CommandResponseModel;
import com.me.mdm.googlemgmt.Model.DevicesAPIResponseStatusModel;
import com.me.mdm.googlemgmt.Model.DevicesDeletionStatusModel;
import com.me.mdm.googlemgmt.Model.DevicesResponseModel;
import com.me.mdm.googlemgmt.Model.GoogleMgmtDeviceUpdate;
import com.me.mdm.googlemgmt.Model.GoogleMgmtRequestModel;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyCreationCallbackModel;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyResponse;

import org.json.JSONObject;

public interface GoogleMgmtInterface {

	// Enrollment Tokens Interface
	public JSONObject createEnrollmentToken(GoogleMgmtRequestModel requestModel) throws Exception;

	public JSONObject getEnrollmentTokens(GoogleMgmtRequestModel requestModel) throws Exception;

	public JSONObject deleteEnrollmentTokens(GoogleMgmtRequestModel requestModel) throws Exception;

	public JSONObject getActiveEnrollmentTokens(GoogleMgmtRequestModel requestModel) throws Exception;

	public DevicesAPIResponseStatusModel getDevices(GoogleMgmtRequestModel requestModel) throws Exception;

	/**
	 * Unlike getDevices, this takes a separate Long cursor beside the request model and returns a
	 * DevicesResponseModel instead of a status model.
	 */
	public DevicesResponseModel listDevices(GoogleMgmtRequestModel requestModel, Long cursor) throws Exception;

	/**
	 * This is the only method that takes an array of GoogleMgmtDeviceUpdate rather than a request
	 * model, so several device updates go in one call.
	 */
	public DevicesAPIResponseStatusModel updateDevices(GoogleMgmtDeviceUpdate[] requestModel) throws Exception;

	public DevicesDeletionStatusModel deleteDevices(GoogleMgmtRequestModel requestModel) throws Exception;

	public PolicyCreationCallbackModel createPolicy(GoogleMgmtRequestModel requestModel) throws Exception;

	/**
	 * getPolicies and updatePolicies share the PolicyResponse result type, while createPolicy
	 * returns a PolicyCreationCallbackModel.
	 */
	public PolicyResponse getPolicies(GoogleMgmtRequestModel policyName) throws Exception;

	public PolicyResponse updatePolicies(GoogleMgmtRequestModel policy) throws Exception;

	public CommandResponseModel issueCommandToDevices(GoogleMgmtRequestModel commandPayload) throws Exception;
}
