/*
 * Handles a queued TokenUpdate from an Apple device. It reads the push topic, push magic, token
 * and unlock token from the check-in plist. For an already-enrolled device (request status 3) it
 * refreshes the stored communication details. When enrollment is allowed, it rebuilds the device's
 * command queue, marks the profile installed, sends a wake-up push and stores temporary enrollment
 * data. Otherwise a pending mobileconfig upgrade triggers a notification. Both paths finish by
 * clearing the re-enroll and upgrade requests, and errors are logged with null returned.
 */
package com.me.mdm.server.enrollment.checkin;

import com.adventnet.sym.server.mdm.PlistWrapper;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.inv.InventoryUtil;
import com.adventnet.sym.server.mdm.ios.APNSImpl;
import com.adventnet.sym.server.mdm.util.MDMiOSEntrollmentUtil;
import com.me.mdm.server.command.CommandResponseProcessor;
import com.me.mdm.server.enrollment.MDMEnrollmentRequestHandler;
import com.me.mdm.server.enrollment.ios.MDMProfileInstallationHandler;
import com.me.mdm.server.enrollment.ios.MobileConfigUpgradeHandler;
import com.me.mdm.server.notification.NotificationHandler;
import com.me.mdm.server.notification.PushNotificationHandler;
import com.me.mdm.server.privacy.PrivacySettingsHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TokenUpdateProcessor implements CommandResponseProcessor.QueuedResponseProcessor {

    private Logger logger;
    private Logger checkinLogger;
    private String className = "TokenUpdateProcessor";

    public TokenUpdateProcessor() {
        this.logger = Logger.getLogger("MDMEnrollment");
        this.checkinLogger = Logger.getLogger("MDMCheckinLogger");
    }

    @Override
    public JSONObject processQueuedCommand(JSONObject params) {
        Logger.getLogger("MDMLogger").log(Level.INFO, "inside TokenUpdateProcessor.processQueuedCommand()");
        String messageType = "TokenUpdate";
        try {
            final JSONObject jsonObject = params.getJSONObject("hashPlist");
            final HashMap hashPlist = (HashMap) jsonObject.toMap();
            final String erid = params.getString("ENROLLMENT_REQUEST_ID");
            // A non-numeric ID throws here and ends processing in the catch.
            Long enrollmentRequestId =  Long.parseLong(erid);
            final Long customerId = params.getLong("CUSTOMER_ID");
            final String udid = params.getString("UDID");
            // The platform string picks the model type and gates the AwaitingConfiguration check
            // when initial commands are built.
            String devicePlatform = params.getString("platform");
            final Long reqTime = (Long) params.get("reqTime");
            Logger.getLogger("MDMLogger").log(Level.INFO, "TokenUpdateProcessor.processQueuedCommand():- enrollmentRequestId={0}, customerID={1}, udid={2}, reqTime={3}", new Object[]{erid, customerId, udid, reqTime});
            // The UDID used from here on is read from the plist; the params UDID appears only in
            // the log line above.
            handleTokenUpdateMessage(hashPlist, enrollmentRequestId, devicePlatform, messageType);
        } catch (final Exception e) {
            Logger.getLogger("MDMLogger").log(Level.SEVERE, "Exception while TokenUpdateProcessor request queue", e);
        }
        return null;
    }

    private void handleTokenUpdateMessage(HashMap hashPlist, Long enrollmentRequestId, String devicePlatform, String messageType) throws Exception {
        HashMap hsmap = new HashMap();
        String strUDID = (String) hashPlist.get("UDID");
        String strTopic = (String) hashPlist.get("Topic");
        String strPushMagic = (String) hashPlist.get("PushMagic");
        String strToken = (String) hashPlist.get("Token");
        String strUnLockToken = (String) hashPlist.get("UnlockToken");
        // The converted value, not the raw token string, is stored as DeviceToken and used for the
        // wake-up push.
        String strDecodedToken = PlistWrapper.getInstance().getDecodedBase64HexValue(strToken);

        checkinLogger.log(Level.INFO, "{3}:{4} IOS MessageType:{0} UDID:{1} PushMagic:{2}", new Object[]{messageType, strUDID, strPushMagic, this.className, devicePlatform});
        // A missing unlock token is only logged; the null is still stored below.
        if (strUnLockToken == null) {
            this.logger.log(Level.INFO, "{0} => unlock Token is null", this.className);
        }
        hsmap.put("MessageType", "TokenUpdate");
        hsmap.put("UDID", strUDID);
        hsmap.put("Topic", strTopic);
        hsmap.put("DeviceToken", strDecodedToken);
        hsmap.put("PushMagic", strPushMagic);
        hsmap.put("UnlockToken", strUnLockToken);

        Long resourceID = ManagedDeviceHandler.getInstance().getResourceIDFromUDID(strUDID);
        int enrollmentStatus = MDMEnrollmentRequestHandler.getInstance().getEnrollmentRequestStatus(enrollmentRequestId, strUDID);

        this.logger.log(Level.INFO, "Received Queue data-{0}, IOS MessageType:{1}, UDID :{2}, Topic :{3}, PushMagic :{4} for resourceID:{5} => enrollmentStatus:{6}", new Object[]{this.className, messageType, strUDID, strTopic, strPushMagic, resourceID, enrollmentStatus});
        // The token is logged only at FINE, and the unlock token only as a presence flag.
        this.logger.log(Level.FINE, "Received Queue data-{0}, IOS MessageType:{1}, UDID :{2}, Token :{3}, UnLockToken present :{4} for resourceID:{5} => enrollmentStatus:{6}", new Object[]{this.className, messageType, strUDID, strDecodedToken, strUnLockToken != null, resourceID, enrollmentStatus});

        // Only a known resource whose request is already enrolled (status 3) gets its push details
        // refreshed.
        if (resourceID != null && enrollmentStatus == 3) {
            PushNotificationHandler.getInstance().cloneIOSCommunicationDetails(resourceID, strUDID, hsmap);
            this.logger.log(Level.WARNING, "Updated token update for resource : {0} ", resourceID);
        }

        boolean isEnrollmentCommandAllowed = this.isEnrollmentCommandAllowed(enrollmentRequestId, strUDID, enrollmentStatus);
        if (isEnrollmentCommandAllowed) {
            // Any existing commands are replaced, and the new queue is in place before the wake-up
            // push below is sent.
            this.checkAndAddInitialCmds(resourceID, strUDID, devicePlatform, enrollmentRequestId, hashPlist);
            MDMProfileInstallationHandler.getInstance().addOrUpdateProfileInstallationStatus(enrollmentRequestId, true);
            HashMap hsAdditionalParams = new HashMap();
            hsAdditionalParams.put("ENROLLMENT_REQUEST_ID", enrollmentRequestId);
            hsAdditionalParams.put("RESOURCE_ID", resourceID);

            APNSImpl.getInstance().wakeUpDeviceWithERID(strDecodedToken, strPushMagic, strTopic, hsAdditionalParams);
            // The first wake-up time is stamped after the push call and saved with the push
            // details.
            hsmap.put("firstWakeUpTime", System.currentTimeMillis());
            PushNotificationHandler.getInstance().updateiOSEnrollmentTempData(hsmap);
        } else {
            boolean hasMobileConfigUpgradeRequest = MobileConfigUpgradeHandler.getInstance().hasMobileConfigUpgradeRequest(strUDID);
            // Needs both a pending upgrade request and an enrolled request (status 3) before
            // notifying; the 1 is passed as is.
            if (hasMobileConfigUpgradeRequest && enrollmentStatus == 3) {
                ArrayList<Long> resourceList = new ArrayList<Long>();
                resourceList.add(resourceID);
                NotificationHandler.getInstance().SendNotification(resourceList, 1);
            }
        }
        // Runs on both paths, so a re-enroll flag and an upgrade request are each used by one
        // TokenUpdate at most.
        MDMiOSEntrollmentUtil.getInstance().removeReenrollReq(enrollmentRequestId);
        MobileConfigUpgradeHandler.getInstance().removeMobileConfigUpgradeRequest(strUDID);
    }

    /**
     * Example: request status 0 or 1 is always allowed. Status 3 with managed status 4 and a
     * re-enroll request is allowed. Status 3 with managed status 2 is refused even with a
     * re-enroll request.
     */
    private boolean isEnrollmentCommandAllowed(Long enrollmentRequestId, String strUDID, int enrollmentRequestStatus) throws Exception {
        boolean isEnrollmentRequestYetToBeUsedOrFailed = enrollmentRequestStatus == 1 || enrollmentRequestStatus == 0;
        int managedStatus = this.getManagedDeviceStatus(strUDID);
        // Short-circuit: the re-enroll request is looked up only when the managed status is not 2.
        boolean isDeviceReEstablishingCommunication = managedStatus != 2 && MDMiOSEntrollmentUtil.getInstance().getReenrollReq(enrollmentRequestId);
        boolean isEnrollmentCommandAllowed = isEnrollmentRequestYetToBeUsedOrFailed || isDeviceReEstablishingCommunication;
        this.logger.log(Level.INFO, "Enrollment Command Allowed: {0} | Enrollment Request Status: {1}  | Managed Status : {2} | Re-Establish Communication Allowed: {3}", new Object[]{isEnrollmentCommandAllowed, enrollmentRequestStatus, managedStatus, isDeviceReEstablishingCommunication});
        return isEnrollmentCommandAllowed;
    }

    /**
     * Returns -1 when the lookup fails. A null Integer also lands here, because unboxing it throws
     * inside the try. Since -1 is not 2, a failed lookup still lets a re-enroll request allow
     * enrollment.
     */
    private int getManagedDeviceStatus(String strUDID) {
        int managedDeviceStatus = -1;
        try {
            managedDeviceStatus = ManagedDeviceHandler.getInstance().getManagedDeviceStatus(strUDID);
        } catch (Exception e) {
            this.logger.log(Level.SEVERE, e, () -> "Exception while getting managed device status for UDID: " + strUDID);
        }
        return managedDeviceStatus;
    }

    private void checkAndAddInitialCmds(Long resourceID, String strUDID, String devicePlatform, long enrollmentRequestId, HashMap hashPlist) throws Exception {
        List deviceCommandList;
        DeviceCommandRepository deviceCommandRepository = DeviceCommandRepository.getInstance();
        // Removes every command already queued for the resource, so the queue holds only the
        // commands built below.
        deviceCommandRepository.removeAllCommandsForResource(resourceID, strUDID);
        JSONObject privacySettingsJSON = new PrivacySettingsHandler().getPrivacySettingsJSONForEnrollmentRequest(enrollmentRequestId);

        int modelType;
        Boolean isMultiUser;
        // Matching is case-sensitive, unlike the AwaitingConfiguration check below. For example,
        // "macOS" maps to model 3 as multi-user, while "MacOS" falls to the default model 1.
        switch (devicePlatform) {
            case "macOS":
                modelType = 3;
                isMultiUser = true;
                break;
            case "tvOS":
                modelType = 5;
                isMultiUser = false;
                break;
            case "sharedipadOS":
                modelType = 2;
                isMultiUser = true;
                break;
            case "iOS":
            default:
                modelType = 1;
                isMultiUser = false;
                break;
        }

        List scanCommandList = InventoryUtil.getInstance().getIosInvScanCommandList(modelType, isMultiUser, privacySettingsJSON, strUDID);
        // Each remove drops the first matching entry and does nothing if the name is absent.
        scanCommandList.remove("GetLocation");
        scanCommandList.remove("ManagedApplicationList");
        scanCommandList.remove("ProfileList");
        scanCommandList.remove("ProvisioningProfileList");
        scanCommandList.remove("AvailableOSUpdates");

        deviceCommandList = new ArrayList();
        // Queue order: Enrollment, then DeviceConfigured when needed, then the scans, then the web
        // clips and organization info.
        deviceCommandList.add(deviceCommandRepository.getDeviceCommandForUUID("Enrollment"));

        // AwaitingConfiguration is honoured only for platforms other than macOS and shared iPad.
        if (hashPlist.containsKey("AwaitingConfiguration") && (!devicePlatform.equalsIgnoreCase("macOS") && !devicePlatform.equalsIgnoreCase("sharedipadOS"))) {
            // parseBoolean gives true only for the text "true", ignoring case.
            boolean isAwaitingConfiguration = Boolean.parseBoolean((String) hashPlist.get("AwaitingConfiguration"));
            if (isAwaitingConfiguration) {
                deviceCommandList.add(deviceCommandRepository.getDeviceCommandForUUID("DeviceConfigured"));
            }
        }

        for (Object commandUUID : scanCommandList) {
            deviceCommandList.add(deviceCommandRepository.getDeviceCommandForUUID((String) commandUUID));

        }
        deviceCommandList.add(deviceCommandRepository.getDeviceCommandForUUID("DefaultAppCatalogWebClips"));
        deviceCommandList.add(deviceCommandRepository.getDeviceCommandForUUID("OrganizationInfo"));

        // The commands are stored first, and the returned IDs are then assigned to the device's
        // UDID.
        List commandIdList = deviceCommandRepository.addCommands(deviceCommandList);
        deviceCommandRepository.assignCommandsToDevice(commandIdList, strUDID);
    }
}
