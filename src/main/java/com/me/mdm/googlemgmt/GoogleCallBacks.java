/*
 * Turns each queued Android Management request's reply into an entry in a result model that the
 * caller owns. Every callback keeps the id of its request and, on success, stores the returned
 * object under that id. The shared onFailure of RecordingCallback logs the error and, when a
 * failure map was given, stores the message under the same id. The callbacks are inner classes
 * that reach the enclosing logger, so services create them as googleCallBacks.new X(...) and queue
 * them on a batch. The models fill only while that batch executes, so callers read them after
 * execution.
 */
package com.me.mdm.googlemgmt;

import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;
import com.google.api.services.androidmanagement.v1.model.Device;
import com.google.api.services.androidmanagement.v1.model.Empty;
import com.google.api.services.androidmanagement.v1.model.EnrollmentToken;
import com.google.api.services.androidmanagement.v1.model.ListDevicesResponse;
import com.google.api.services.androidmanagement.v1.model.Operation;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.Model.Command.CommandResponseModel;
import com.me.mdm.googlemgmt.Model.DevicesAPIResponseStatusModel;
import com.me.mdm.googlemgmt.Model.DevicesDeletionStatusModel;
import com.me.mdm.googlemgmt.Model.EnrollmentTokenCreationModel;
import com.me.mdm.googlemgmt.Model.EnrollmentTokenFetchModel;
import com.me.mdm.googlemgmt.Model.EnrollmentTokenPatchStatusModel;
import com.me.mdm.googlemgmt.Model.GoogleMgmtDeviceUpdate;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyCreationCallbackModel;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyResponse;
import com.me.mdm.googlemgmt.Model.devices.ListDevicesResponseContainer;

import java.util.Map;
import java.util.logging.Level;

/**
 * Callbacks of the batched Android Management calls: each records its request's answer, or its
 * error, in the model the service returns.
 */
public class GoogleCallBacks {
    /**
     * Supplies the logger that every failure is written to; the inner callbacks reach it through
     * the enclosing instance.
     */
    private final BaseContext baseContext;

    public GoogleCallBacks(BaseContext baseContext) {
        this.baseContext = baseContext;
    }

    /** Logs the error and records it against the id in failed. */
    private abstract class RecordingCallback<T> extends JsonBatchCallback<T> {
        /**
         * Key under which a failure is logged and recorded; for the per-resource callbacks it is
         * also the key of the success result, so each reply lands in one map or the other.
         */
        private final String id;
        /**
         * May be null; then a failure is only logged, and the model shows it only by the missing
         * result.
         */
        private final Map<String, String> failed;

        RecordingCallback(String id, Map<String, String> failed) {
            this.id = id;
            this.failed = failed;
        }

        @Override
        public void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) {
            baseContext.logger.log(Level.WARNING, "Android Management request for {0} failed: {1}", new Object[]{id, error.getMessage()});
            // The null check lets the creation and listing callbacks share this class without a
            // failure map; a repeated id overwrites the earlier message.
            if (failed != null) {
                failed.put(id, error.getMessage());
            }
        }
    }

    public class EnrollmentTokenCreationCallBack extends RecordingCallback<EnrollmentToken> {
        private final EnrollmentTokenCreationModel model;

        public EnrollmentTokenCreationCallBack(EnrollmentTokenCreationModel model) {
            // With no failure map, a failed creation is only logged and leaves the model's token
            // unset.
            super("enrollment token", null);
            this.model = model;
        }

        @Override
        public void onSuccess(EnrollmentToken token, HttpHeaders responseHeaders) {
            model.setEnrollmentToken(token);
        }
    }

    public class EnrollmentTokenFetchCallBack extends RecordingCallback<EnrollmentToken> {
        private final EnrollmentTokenFetchModel model;
        private final String tokenID;

        public EnrollmentTokenFetchCallBack(EnrollmentTokenFetchModel model, String tokenID) {
            super(tokenID, model.getFailedTokenToErrorReason());
            this.model = model;
            this.tokenID = tokenID;
        }

        @Override
        public void onSuccess(EnrollmentToken token, HttpHeaders responseHeaders) {
            // Keyed by the id asked for rather than by the returned token's name, so each reply
            // matches its request.
            model.getEnrollmentTokens().put(tokenID, token);
        }
    }

    public class EnrollmentTokenDeletionStatusCallback extends RecordingCallback<Empty> {
        private final EnrollmentTokenPatchStatusModel model;
        private final String tokenID;

        public EnrollmentTokenDeletionStatusCallback(EnrollmentTokenPatchStatusModel model, String tokenID) {
            super(tokenID, model.getFailedTokenToErrorReason());
            this.model = model;
            this.tokenID = tokenID;
        }

        @Override
        public void onSuccess(Empty empty, HttpHeaders responseHeaders) {
            // A list, not a set: if the same id is deleted twice in one batch and both succeed, it
            // is added twice.
            model.getDeletedTokens().add(tokenID);
        }
    }

    public class GetDevicesCallback extends RecordingCallback<Device> {
        private final DevicesAPIResponseStatusModel model;
        private final String deviceID;

        public GetDevicesCallback(DevicesAPIResponseStatusModel model, String deviceID) {
            super(deviceID, model.getFailedDeviceToErrorReason());
            this.model = model;
            this.deviceID = deviceID;
        }

        @Override
        public void onSuccess(Device device, HttpHeaders responseHeaders) {
            // Gets and updates share this model type, so a later reply for the same device
            // replaces the earlier one.
            model.getUpdatedAMDevicesList().put(deviceID, device);
        }
    }

    public class ListDevicesCallBack extends RecordingCallback<ListDevicesResponse> {
        private final ListDevicesResponseContainer container;

        public ListDevicesCallBack(ListDevicesResponseContainer container, Long businessStoreID) {
            // The label carries the business store id only for the log line; a failed list leaves
            // the container's response null.
            super("devices of business store " + businessStoreID, null);
            this.container = container;
        }

        @Override
        public void onSuccess(ListDevicesResponse devices, HttpHeaders responseHeaders) {
            // Each call replaces the held page, so one container holds one page.
            container.setDevicesResponse(devices);
        }
    }

    public class UpdateDevicesStatusCallback extends RecordingCallback<Device> {
        private final DevicesAPIResponseStatusModel model;
        private final String deviceID;

        public UpdateDevicesStatusCallback(GoogleMgmtDeviceUpdate deviceUpdate, DevicesAPIResponseStatusModel model) {
            // The id is the last part of the device name, for example enterprises/e1/devices/abc
            // gives abc.
            super(deviceUpdate.getDeviceID(), model.getFailedDeviceToErrorReason());
            this.model = model;
            this.deviceID = deviceUpdate.getDeviceID();
        }

        @Override
        public void onSuccess(Device device, HttpHeaders responseHeaders) {
            model.getUpdatedAMDevicesList().put(deviceID, device);
        }
    }

    public class DevicesDeletionStatusCallback extends RecordingCallback<Empty> {
        private final DevicesDeletionStatusModel model;
        private final String deviceID;

        public DevicesDeletionStatusCallback(String deviceID, DevicesDeletionStatusModel model) {
            super(deviceID, model.getFailedDeviceToErrorReason());
            this.model = model;
            this.deviceID = deviceID;
        }

        @Override
        public void onSuccess(Empty empty, HttpHeaders responseHeaders) {
            // Only successes are listed; the failed ids are in the failure map taken from the same
            // model.
            model.getDeletedDevices().add(deviceID);
        }
    }

    public class DeviceCommandCallback extends RecordingCallback<Operation> {
        private final CommandResponseModel model;
        private final String deviceID;

        public DeviceCommandCallback(CommandResponseModel model, String deviceID) {
            super(deviceID, model.getFailedDeviceToErrorReason());
            this.model = model;
            this.deviceID = deviceID;
        }

        @Override
        public void onSuccess(Operation operation, HttpHeaders responseHeaders) {
            // The operation started on the device is stored under the device id given at
            // construction.
            model.getDeviceToOperation().put(deviceID, operation);
        }
    }

    /** Policy gets and updates; a created policy also goes to the creation model when one is given. */
    public class PolicyCallback extends RecordingCallback<Policy> {
        private final PolicyResponse model;
        private final String policyID;
        private final PolicyCreationCallbackModel createdPolicies;

        public PolicyCallback(PolicyResponse model, String policyID, PolicyCreationCallbackModel createdPolicies) {
            // Creation, get and update all record failures in the model's policy-id error map.
            super(policyID, model.getFailedPolicyIDToErrorReason());
            this.model = model;
            this.policyID = policyID;
            this.createdPolicies = createdPolicies;
        }

        @Override
        public void onSuccess(Policy policy, HttpHeaders responseHeaders) {
            model.getPolicyIDToPolicy().put(policyID, policy);
            // When a creation model is given, each success is appended as it arrives, so failed
            // policies are missing and its list can be shorter than the input.
            if (createdPolicies != null) {
                createdPolicies.setPolicies(policy);
            }
        }
    }
}
