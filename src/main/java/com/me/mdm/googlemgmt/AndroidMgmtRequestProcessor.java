/*
 * Routes Android Management API requests for one customer to the enrollment, device and policy
 * services. The constructor builds one BaseContext from the customer ID and hands it to the three
 * services, so every call made through one processor works for that customer. Each method takes
 * the request's payload, casts it to the type the operation expects and passes it on. Token
 * creation always creates the default policy before it creates the tokens.
 */
package com.me.mdm.googlemgmt;

import com.me.mdm.googlemgmt.Model.AndroidMgmtEnrollRequest;
import com.me.mdm.googlemgmt.Model.Command.CommandResponseModel;
import com.me.mdm.googlemgmt.Model.DevicesAPIResponseStatusModel;
import com.me.mdm.googlemgmt.Model.DevicesDeletionStatusModel;
import com.me.mdm.googlemgmt.Model.DevicesResponseModel;
import com.me.mdm.googlemgmt.Model.GoogleMgmtDeviceUpdate;
import com.me.mdm.googlemgmt.Model.GoogleMgmtRequestModel;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyCreationCallbackModel;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyRequest;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyResponse;
import com.me.mdm.googlemgmt.Service.GoogleDeviceEnrollmentService;
import com.me.mdm.googlemgmt.Service.GoogleDevicesService;
import com.me.mdm.googlemgmt.Service.GooglePolicyService;
import com.me.mdm.googlemgmt.queue.model.InventoryQueueData;
import com.me.mdm.server.enrollment.googlemgmt.GoogleMgmtEnrollmentManager;

import java.util.Collections;

import org.json.JSONObject;

public class AndroidMgmtRequestProcessor extends BaseMgmtRequestProcessor {
	/**
	 * Shared by all three services below; built once per processor from the customer ID.
	 */
	BaseContext context;
    GoogleDeviceEnrollmentService enrollmentService;
    GoogleDevicesService devicesService;
    GooglePolicyService policyService;
    /**
     * The customer ID given here fixes which customer every later call on this instance works for,
     * whatever customer ID a request model carries.
     */
    public AndroidMgmtRequestProcessor(Long customerID){
        context=new BaseContext(customerID);
        enrollmentService = new GoogleDeviceEnrollmentService(context);
        devicesService = new GoogleDevicesService(context);
        policyService = new GooglePolicyService(context);
    }

    /**
     * Creates the customer's default policy first, then issues the tokens, so the default policy
     * is sent each time tokens are created.
     */
    @Override
    public JSONObject createEnrollmentToken(GoogleMgmtRequestModel requestModel) throws Exception {
        // Default policy creation
        policyService.createPolicy(Collections.singletonList(GoogleMgmtEnrollmentManager.getInstance().getDefaultAMPolicy(requestModel.getCustomerID())));
        // The payload must be an AndroidMgmtEnrollRequest, or the cast throws ClassCastException;
        // the service result is wrapped in a new JSONObject.
        return new JSONObject(enrollmentService.createEnrollmentToken((((AndroidMgmtEnrollRequest) requestModel.getRequestModel()).getEnrollmentTokens())));
    }

    @Override
    public JSONObject getEnrollmentTokens(GoogleMgmtRequestModel requestModel) throws Exception {
        // Looks up tokens by the IDs listed in the AndroidMgmtEnrollRequest payload.
        return new JSONObject(enrollmentService.getEnrollmentTokens((((AndroidMgmtEnrollRequest) requestModel.getRequestModel()).getEnrollmentTokenIds())));
    }

    @Override
    public JSONObject deleteEnrollmentTokens(GoogleMgmtRequestModel requestModel) throws Exception {
        // Deletes by the same token-ID list that the lookup uses.
        return new JSONObject(enrollmentService.deleteEnrollmentTokens((((AndroidMgmtEnrollRequest) requestModel.getRequestModel()).getEnrollmentTokenIds())));
    }

    @Override
    public JSONObject getActiveEnrollmentTokens(GoogleMgmtRequestModel requestModel) throws Exception {
        // Uses only the paging request, not the payload.
        return new JSONObject(enrollmentService.getActiveEnrollmentTokens(requestModel.getPagingRequest()));
    }

    @Override
    public DevicesAPIResponseStatusModel getDevices(GoogleMgmtRequestModel commandModel) throws Exception {
        // The payload must be an InventoryQueueData; its UDIDs and the paging request together
        // choose which devices are fetched.
        return devicesService.getDevices(commandModel.getPagingRequest(),(((InventoryQueueData) commandModel.getRequestModel()).getUdids()));
    }

    @Override
    public DevicesResponseModel listDevices(GoogleMgmtRequestModel commandModel,Long businessStoreID) throws Exception {
        // Reads only the paging request and store ID; callers page by setting a new PagingRequest
        // on the model before each call.
        return new DevicesResponseModel(devicesService.listDevices(commandModel.getPagingRequest(),businessStoreID));
    }

    @Override
    public DevicesAPIResponseStatusModel updateDevices(GoogleMgmtDeviceUpdate[] deviceUpdate) throws Exception {
        return devicesService.updateDevices(deviceUpdate);
    }

    @Override
    public DevicesDeletionStatusModel deleteDevices(GoogleMgmtRequestModel commandModel) throws Exception {
        // Hands the whole InventoryQueueData payload to the service.
        return devicesService.deleteDevices(((InventoryQueueData) commandModel.getRequestModel()));
    }

    @Override
    public PolicyCreationCallbackModel createPolicy(GoogleMgmtRequestModel commandModel) throws Exception {
        // The payload must be a PolicyCreationCallbackModel, and only its policy list is sent.
        return policyService.createPolicy((((PolicyCreationCallbackModel) commandModel.getRequestModel()).getPolicies()));
    }

    @Override
    public PolicyResponse getPolicies(GoogleMgmtRequestModel commandModel) throws Exception {
        // Unlike the other methods, the request model itself is cast, not its payload, so the
        // caller must pass a PolicyRequest instance.
        return policyService.getPolicies(((PolicyRequest) commandModel));
    }

    @Override
    public PolicyResponse updatePolicies(GoogleMgmtRequestModel commandModel) throws Exception {
        // Same rule as the lookup above: the argument itself must be a PolicyRequest.
        return policyService.updatePolicies(((PolicyRequest) commandModel));
    }

    @Override
    public CommandResponseModel issueCommandToDevices(GoogleMgmtRequestModel commandModel) throws Exception {
        // The InventoryQueueData payload carries the target devices for the command.
        return devicesService.issueCommandToDevices(((InventoryQueueData) commandModel.getRequestModel()));
    }
}
