/*
 * Handles a queued CheckOut message from a device that has left management. processQueuedCommand
 * pulls the IDs from the params and hands them to processCheckoutMessageFromDevice. That method
 * first drops the device's resource associations. A device already marked removed then has its
 * RemoveDevice command cleared and may be purged from trash. Any other device gets a deprovisioned
 * or unmanaged status and remarks written to its record, its wipe-pending flag cleared, and an
 * event log plus one-line log entry added. Both branches then post the unmanaged status;
 * exceptions are logged and swallowed.
 */
package com.me.mdm.server.enrollment.checkin;

import com.adventnet.sym.server.mdm.command.CommandQueryGenerator;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.inv.InventoryUtil;
import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.command.CommandResponseProcessor;
import com.me.mdm.server.command.CommandStatusHandler;
import com.me.mdm.server.onelinelogger.MDMOneLineLogger;
import com.me.mdm.uem.ModernMgmtManagedDeviceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CheckOutProcessor implements CommandResponseProcessor.QueuedResponseProcessor {

    private Logger logger;
    private Logger checkinLogger;

    public CheckOutProcessor() {
        this.logger = Logger.getLogger("MDMEnrollment");
        this.checkinLogger = Logger.getLogger("MDMCheckinLogger");
    }

    @Override
    public JSONObject processQueuedCommand(JSONObject params) {
        Logger.getLogger("MDMLogger").log(Level.INFO, "inside CheckOutProcessor.processQueuedCommand()");
        try {
            String erid = params.getString("ENROLLMENT_REQUEST_ID");
            Long customerId = params.getLong("CUSTOMER_ID");
            String udid = params.getString("UDID");
            // reqTime is later unboxed into a long parameter, so it has to be present as a Long.
            final Long reqTime = (Long) params.get("reqTime");
            Logger.getLogger("MDMLogger").log(Level.INFO, "CheckOutProcessor.processQueuedCommand():- enrollmentRequestId={0}, customerID={1}, udid={2}, reqTime={3}", new Object[]{erid, customerId, udid, reqTime});
            this.processCheckoutMessageFromDevice(udid, erid, customerId, reqTime);
        } catch (Exception e) {
            Logger.getLogger("MDMLogger").log(Level.SEVERE, "Exception while checkOutProcessor request queue", e);
        }
        return null;
    }

    private void processCheckoutMessageFromDevice(String strUDID, String sEnrollmentRequestIDStr, long customerId, Long reqTime) throws Exception {
        Long resourceID = ManagedDeviceHandler.getInstance().getResourceIDFromUDID(strUDID);
        // Read before any change is made, then logged and carried into the status decision.
        boolean isWipedFromServer = InventoryUtil.getInstance().isWipedFromServer(strUDID);
        checkinLogger.log(Level.INFO, "MessageType:CheckOut Erid:{0} Udid:{1} ResId:{2} WipedFromServer:{3}", new Object[]{sEnrollmentRequestIDStr, strUDID, resourceID, isWipedFromServer});
        // Runs before the branch, so associations are removed whether the device is purged or
        // re-statused.
        ManagedDeviceHandler.getInstance().removeResourceAssociationsOnUnmanage(resourceID);
        // A device already marked removed is only cleaned up; no status, history or audit entry is
        // written for it.
        if (ManagedDeviceHandler.getInstance().isDeviceRemoved(resourceID)) {
            cleanUpDeviceCommandsAndRemoveDeviceFromTrash(strUDID, resourceID);
        } else {
            updateManagedDeviceDetailsToDeprovisionedOrUnmanaged(strUDID, sEnrollmentRequestIDStr, resourceID, customerId, reqTime, isWipedFromServer);
        }
        // Runs after either branch, but not if an earlier step threw.
        new ModernMgmtManagedDeviceListener().postUnmanagedStatusToDc(resourceID, customerId);
    }


    /**
     * Status and remarks are computed first, because that step may mark the CorporateWipe command
     * succeeded. The managed-device update, history reset and audit then use the resulting
     * details.
     */
    private void updateManagedDeviceDetailsToDeprovisionedOrUnmanaged(String strUDID, String sEnrollmentRequestIDStr, Long resourceID, long customerId, long reqTime, boolean isWipedFromServer) throws Exception {
        CheckOutDeviceDetails details = getRemarksAndStatusForDeprovisionedOrUnmanagedDevice(resourceID, strUDID, isWipedFromServer);
        ManagedDeviceHandler.getInstance().updateManagedDeviceDetails(strUDID, details.deprovisionStatus, details.deprovisionRemarks, sEnrollmentRequestIDStr, reqTime, details.isWipedFromServer);
        updateDeprovisionHistoryForDevice(resourceID);

        addDeprovisionedOrUnmanagedEventAuditForDevice(strUDID, customerId, resourceID, details.isDeviceUnmanaged);
    }

    /**
     * Example: status 2, not wiped, no stored details gives status 4, the removed_from_device
     * remark and unmanaged true. Wiped with ownedBy 1 gives status 10, the old_remark and
     * unmanaged false. With status already 4, not wiped and no stored details, no rule fires and
     * the fields keep their defaults of 0, null and false.
     */
    private CheckOutDeviceDetails getRemarksAndStatusForDeprovisionedOrUnmanagedDevice(Long resourceID, String strUDID, boolean isWipedFromServer) throws Exception {
        Integer status = ManagedDeviceHandler.getInstance().getManagedDeviceStatus(strUDID);
        int ownedBy = ManagedDeviceHandler.getInstance().getDeviceOwnership(resourceID);
        CheckOutDeviceDetails checkOutDetails = new CheckOutDeviceDetails();

        // The null test comes first so that the comparison with 4 never unboxes a null Integer.
        if (status == null || status != 4) {
            checkOutDetails.setDeprovisionRemarks("dc.mdm.profile.ios.remarks.removed_from_device");
            checkOutDetails.setDeprovisionStatus(4);
            checkOutDetails.setIsDeviceUnmanaged(true);
        }
        checkOutDetails.setIsWipedFromServer(isWipedFromServer);
        // A wipe from the server replaces whatever status and remarks the previous block set,
        // choosing by ownership: 1 gives 10, anything else gives 11.
        if (checkOutDetails.isWipedFromServer) {

            if (ownedBy == 1) {
                checkOutDetails.setDeprovisionRemarks("mdm.deprovision.old_remark");
                checkOutDetails.setDeprovisionStatus(10);
            } else {
                checkOutDetails.setDeprovisionRemarks("mdm.deprovision.retire_remark");
                checkOutDetails.setDeprovisionStatus(11);
            }
            checkOutDetails.setIsDeviceUnmanaged(false);
            // This side effect happens before stored details are consulted, so the CorporateWipe
            // command is marked succeeded even if those details later change the status.
            updateCommandStatusForDeprovisionedDevice(resourceID);
        }

        JSONObject json = ManagedDeviceHandler.getInstance().getDeprovisiondetails(resourceID);
        if (json != null) {
            // Stored deprovision details, when present, override the status and remarks computed above.
            checkOutDetails.setDeprovisionStatus(json.optInt("MANAGED_STATUS", -1));
            checkOutDetails.setDeprovisionRemarks(json.optString("REMARKS", ""));
            // Only a real status together with a non-empty remark forces the wiped, not-unmanaged
            // outcome.
            if (checkOutDetails.deprovisionStatus != -1 && checkOutDetails.deprovisionRemarks != null && !checkOutDetails.deprovisionRemarks.equals("")) {
                checkOutDetails.setIsWipedFromServer(true);
                checkOutDetails.setIsDeviceUnmanaged(false);
            }
            // The flag may be true from the caller's argument or from the line above.
            if (checkOutDetails.isWipedFromServer) {
                int deprovisionType = json.optInt("WIPE_TYPE", -1);
                // Example: stored MANAGED_STATUS 10, REMARKS "x" and WIPE_TYPE 4 ends as status
                // 10, remark "x", wiped true and unmanaged true, so the audit records an unmanage
                // event.
                if (deprovisionType == 4) {
                    checkOutDetails.setIsDeviceUnmanaged(true);
                }
            }
        }
        return checkOutDetails;

    }

    private void updateCommandStatusForDeprovisionedDevice(Long resourceID) {
        // marks the latest corporate wipe command of the device as succeeded
        Long commandId = DeviceCommandRepository.getInstance().getCommandID("CorporateWipe");
        // The latest status record for that command is changed in place and written back with
        // status 2. A null result throws at the first put, which unwinds to processQueuedCommand's
        // catch.
        JSONObject statusJSON = new CommandStatusHandler().getRecentCommandInfo(resourceID, commandId);
        statusJSON.put("COMMAND_STATUS", 2);
        statusJSON.put("REMARKS", "dc.mdm.general.command.succeeded");
        new CommandStatusHandler().populateCommandStatus(statusJSON);
    }

    /**
     * Holds the outcome of the status decision, and the outer class reads its fields directly.
     * Fields no rule sets stay at 0, null or false.
     */
    private static class CheckOutDeviceDetails {
        boolean isWipedFromServer;
        String deprovisionRemarks;
        int deprovisionStatus;
        boolean isDeviceUnmanaged;


        public void setIsWipedFromServer(boolean wipeFromServer) {
            isWipedFromServer = wipeFromServer;
        }

        public void setDeprovisionRemarks(String sRemarks) {
            deprovisionRemarks = sRemarks;
        }

        public void setDeprovisionStatus(int managedStatus) {
            deprovisionStatus = managedStatus;
        }

        public void setIsDeviceUnmanaged(boolean deviceUnmanaged) {
            isDeviceUnmanaged = deviceUnmanaged;
        }
    }


    /**
     * Unmanaged devices get an event whose key depends on whether a deprovision comment exists.
     * Deprovisioned devices get an event carrying the name of the user who started CorporateWipe.
     * Both paths end with a one-line log tagged by operation.
     */
    private void addDeprovisionedOrUnmanagedEventAuditForDevice(String strUDID, long customerId, Long resourceID, Boolean isDeviceUnmanaged) {
        String operation;
        String remarks;
        Long userId = null;

        ManagedDeviceHandler managedDeviceHandler = ManagedDeviceHandler.getInstance();
        String deviceName = managedDeviceHandler.getDeviceName(resourceID);
        List remarksList = new ArrayList();
        String deprovisionComment = managedDeviceHandler.getDeprovisionComment(resourceID);
        if (deprovisionComment != null) {
            // The "@@@" joins name and comment into a single remark entry.
            remarksList.add(deviceName + "@@@" + deprovisionComment);
        }
        if (isDeviceUnmanaged) {
            remarks = "unmanage-success";
            operation = "DEVICE_UNMANAGED";

            if (deprovisionComment == null) {
                // Without a comment, the list holds just the device name.
                remarksList.add(deviceName);
                MDMEventLogHandler.getInstance().addEvent(2001, resourceID, null,
                        "mdm.unmanage.dm_revoked", remarksList, customerId, System.currentTimeMillis());

            } else {
                MDMEventLogHandler.getInstance().addEvent(2001, resourceID, null,
                        "mdm.unmanage.dm_revoked_comment", remarksList, customerId, System.currentTimeMillis());

            }
        } else {
            // userId is set only on this path, so an unmanaged device with a comment logs USER_ID
            // as null.
            userId = CommandQueryGenerator.getInstance().getCommandInitiatedUserId("CorporateWipe", resourceID);
            String userName = MDMUtil.getInstance().getUserNameFromUserId(userId);
            remarks = "deprovision-success";
            operation = "DEVICE_DEPROVISIONED";
            MDMEventLogHandler.getInstance().addEvent(2001, resourceID, userName,
                    "mdm.deprovision.deprovisioned_comment", remarksList, customerId, System.currentTimeMillis());
        }

        org.json.simple.JSONObject logJSON = new org.json.simple.JSONObject();

        logJSON.put("REMARKS", remarks);
        logJSON.put("RESOURCE_ID", resourceID);
        logJSON.put("UDID", strUDID);
        // COMMENT and USER_ID are added only when a deprovision comment exists.
        if (deprovisionComment != null) {
            logJSON.put("COMMENT", deprovisionComment);
            logJSON.put("USER_ID", userId);
        }
        MDMOneLineLogger.log(Level.INFO, operation, logJSON);
    }


    private void updateDeprovisionHistoryForDevice(Long resourceID) {
        JSONObject deprovisionJson = new JSONObject();
        // Records WIPE_PENDING false for the resource in the deprovision history.
        deprovisionJson.put("RESOURCE_ID", resourceID);
        deprovisionJson.put("WIPE_PENDING", Boolean.FALSE);
        ManagedDeviceHandler.getInstance().updatedeprovisionhistory(deprovisionJson);
    }

    private void cleanUpDeviceCommandsAndRemoveDeviceFromTrash(final String strUDID, final Long resourceID) throws Exception {
        // Clears the RemoveDevice command for this device; the trailing 1 is passed as is.
        DeviceCommandRepository.getInstance().clearCommandFromDevice(strUDID, resourceID, "RemoveDevice", 1);
        // The trash entry is removed only once no command remains for the UDID in the cache or the
        // repository.
        if (!DeviceCommandRepository.getInstance().hasDeviceCommandInCacheOrRepo(strUDID)) {
            ManagedDeviceHandler.getInstance().removeDeviceInTrash(resourceID);
        }
    }

}
