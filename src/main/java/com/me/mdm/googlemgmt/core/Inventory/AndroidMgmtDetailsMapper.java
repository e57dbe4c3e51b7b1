/*
 * Builds a DeviceRequest from an Android Management Device. The device id taken from the device
 * name becomes the UDID. A JSON message carries the customer and service type and, when the
 * enrollment token data can be read, the enrollment request id along with the management mode,
 * ownership, hardware and OS details. One lazily created instance is shared through getInstance.
 */
package com.me.mdm.googlemgmt.core.Inventory;

import com.google.api.services.androidmanagement.v1.model.Device;
import com.me.mdm.agent.handlers.DeviceRequest;
import com.me.mdm.googlemgmt.Model.AdditionalDataModel;
import com.me.mdm.googlemgmt.Utils.DeviceUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Maps what the Android Management API reports of a device to the requests the server handles
 * for its devices.
 */
public class AndroidMgmtDetailsMapper {
    private static AndroidMgmtDetailsMapper detailsMapper = null;
    private Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    public static AndroidMgmtDetailsMapper getInstance() {
        if (detailsMapper == null) {
            detailsMapper = new AndroidMgmtDetailsMapper();
        }
        return detailsMapper;
    }

    /**
     * The enrollment message of a device that enrolled with one of the customer's tokens: the
     * enrollment request comes from the token's additional data. A token without it gives an
     * EnrollmentFailure message.
     */
    public DeviceRequest constructDeviceRequestEnrollmentDetails(int googleMgmtType, Long customerID, Device device) {
        // This is the last segment of the name, for example enterprises/e1/devices/abc gives abc.
        String udid = DeviceUtil.getInstance().getDeviceID(device.getName());
        JSONObject message = new JSONObject();
        // These are put before the try, so even a failure message still identifies the device, the
        // customer and the service type.
        message.put("UDID", udid);
        message.put("CustomerID", customerID);
        message.put("GoogleMgmtType", googleMgmtType);
        try {
            // Read first in the try: if the token data cannot be parsed, nothing else is added and
            // the message turns into a failure.
            message.put("EnrollmentReqID", new AdditionalDataModel().fetchAdditionalData(device.getEnrollmentTokenData()).fetchEnrollmentRequestID());
            message.put("MessageType", "Enrollment");
            // org.json drops a key whose value is null, so a missing mode or ownership leaves that
            // key out instead of storing null.
            message.put("ManagementMode", device.getManagementMode());
            message.put("Ownership", device.getOwnership());
            if (device.getHardwareInfo() != null) {
                message.put("Brand", device.getHardwareInfo().getBrand());
                message.put("Model", device.getHardwareInfo().getModel());
                message.put("SerialNumber", device.getHardwareInfo().getSerialNumber());
            }
            if (device.getSoftwareInfo() != null) {
                message.put("OSVersion", device.getSoftwareInfo().getAndroidVersion());
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Enrollment details of device {0} not readable: {1}", new Object[]{udid, ex.getMessage()});
            // This overwrites MessageType if a later step threw after it was set, and any keys
            // added before the exception stay in the message.
            message.put("MessageType", "EnrollmentFailure");
            message.put("Remarks", "Enrollment token data not readable");
        }
        DeviceRequest deviceRequest = new DeviceRequest();
        deviceRequest.initDeviceRequest(udid);
        deviceRequest.customerID = customerID;
        deviceRequest.deviceRequestData = message;
        deviceRequest.repositoryType = 101;
        return deviceRequest;
    }
}
