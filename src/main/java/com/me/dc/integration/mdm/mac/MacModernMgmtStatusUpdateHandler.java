/*
 * Turns a Mac modern-management status update from an agent into enrollment bookkeeping. The apply
 * type is mapped to a numeric status: 0 for success, 9 for failure with an error code, and 10
 * otherwise. The device's serial and UDID are linked to its resource, and a status JSON is sent
 * through the modern-management API listener. The same status is then written as modern-app
 * status, and on success the computer's OS version decides which Mac MDM-enrolled groups the
 * resource joins. Exceptions are not caught here and propagate to the caller.
 */
package com.me.dc.integration.mdm.mac;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMHandler;
import com.me.dc.configuration.api.v1.service.MacDriverDeployService;
import com.me.dc.integration.mdm.ModernAppHandler;
import com.me.dc.integration.mdm.ModernMgmtStatusUpdateHandler;
import com.me.dc.integration.mdm.UEMConstants;
import com.me.dc.integration.mdm.mdmactions.ComputerAction;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONObject;

public class MacModernMgmtStatusUpdateHandler extends ModernMgmtStatusUpdateHandler {

    public static final String APPLY_TYPE = "APPLY_TYPE";
    public static final String ERROR_CODE = "ERROR_CODE";
    public static final String ENROLLMENT_SUCCESS = "EnrollmentSuccess";
    public static final String ENROLLMENT_FAILED = "EnrollmentFailed";
    


    /**
     * Expects string values for APPLY_TYPE, RESOURCE_ID and, on failure, ERROR_CODE. A null
     * APPLY_TYPE makes the string switch throw NullPointerException, and a missing or non-numeric
     * id or error code throws NumberFormatException before anything is written.
     */
    @Override public void handleStatusUpdate(Properties agentStatusUpdateProps) throws Exception {
        logger.log(Level.INFO, "Mac Modern Mgmt Status Update Props - {0}", new Object[]{agentStatusUpdateProps});

        String statusUpdateType = (String) agentStatusUpdateProps.get(APPLY_TYPE);
        Integer errorCode = null;
        // modern app status update
        Integer statusUpdateTypeInt = 0;
        // For example, APPLY_TYPE EnrollmentFailed with ERROR_CODE "12" gives status 9 and
        // errorCode 12. Any unrecognised type gives status 10 with no error code.
        switch (statusUpdateType){
            case ENROLLMENT_FAILED:
                errorCode = Integer.valueOf((String)agentStatusUpdateProps.get(ERROR_CODE));
                statusUpdateTypeInt = 9; // failure
                break;
            case ENROLLMENT_SUCCESS:
                statusUpdateTypeInt = 0; // success
                break;
            default:
                statusUpdateTypeInt = 10;
                break;
        }
        Long resourceId = Long.valueOf((String) agentStatusUpdateProps.get("RESOURCE_ID"));
        
        String serialNumber = (String) agentStatusUpdateProps.get("ServiceTag");
        String udid = (String) agentStatusUpdateProps.get("UDID");
        // The mapping is updated when at least one identifier is non-empty. The other one may
        // still be null when passed on.
        if(SyMUtil.isStringValid(udid) || SyMUtil.isStringValid(serialNumber)) {
            SoMHandler.getInstance().addOrUpdateCompToDeviceMapping(resourceId,
                serialNumber, udid);
        }
        JSONObject statusUpdateJson = new JSONObject();
        statusUpdateJson.put("TEMPLATE_TYPE", 12);
        statusUpdateJson.put("SERIAL_NUMBER", serialNumber);
        if(SyMUtil.isStringValid(udid)){
            statusUpdateJson.put("UDID", udid);
        }
        statusUpdateJson.put("STATUS", statusUpdateTypeInt);
        if (errorCode != null) {
            statusUpdateJson.put("ERROR_CODE", errorCode);
        }
        if (errorCode != null) {
            logger.log(Level.INFO, "Going to update DeviceForEnrollmentStatus for DCResourceId {0} with status {1} and errorCode {2}", new Object[] { resourceId, statusUpdateType, errorCode });
        } else {
            logger.log(Level.INFO, "Going to update DeviceForEnrollmentStatus for DCResourceId {0} with status {1}", new Object[] { resourceId, statusUpdateType });
        }
        statusUpdateJson.put("uemPlatformType", UEMConstants.MODERN_MGMT_MAC);
        // CUSTOMER_ID is read through toString, so it may be a number or a string. If it is
        // absent, this throws NullPointerException after the device mapping above has already been
        // stored.
        Long customerId = Long.parseLong(agentStatusUpdateProps.get("CUSTOMER_ID").toString());
        statusUpdateJson.put("CUSTOMER_ID", customerId);
        // Status is pushed to the listener before the modern-app and group updates, so a failure
        // here leaves those untouched.
        DCApiFactoryProvider.getDCModernMgmtAPI().computerListener(ComputerAction.ADD_OR_UPDATE_STATUS, statusUpdateJson);
        logger.log(Level.INFO, "Successfully updated DeviceForEnrollmentStatus for DCResourceId {0} with status {1}", new Object[] { resourceId, statusUpdateType });
        // The switch only produces 0, 9 or 10, so this block runs for each update.
        if(statusUpdateTypeInt == 0 || statusUpdateTypeInt == 9 || statusUpdateTypeInt == 10) {
            Properties modernAppProps = new Properties();
            modernAppProps.put("RESOURCE_ID", resourceId);
            modernAppProps.put("ENROLLMENT_TYPE", 12);
            modernAppProps.put("STATUS", statusUpdateTypeInt);
            if (errorCode != null) {
                modernAppProps.put("ERROR_CODE", errorCode);
            }
            ModernAppHandler modernAppHandler = new ModernAppHandler();
            modernAppHandler.addOrUpdateModernAppStatus(modernAppProps);
        }
        if(statusUpdateTypeInt == 0) {
            // macintosh device mdm enrolled
            Row computer = DBUtil.getRowFromDB("Computer", "RESOURCE_ID", resourceId);
            if (computer != null) {
                String osVersion = (String) computer.get("OS_VERSION");
                Integer osPlatform = (Integer) computer.get("OS_PLATFORM");
                // The three version checks are independent of each other, so one resource may be
                // added to several groups, depending on what compareVersions returns for each
                // threshold.
                if (osPlatform == 2) {
                    // Add to the CG and Collection
                    if (MacDriverDeployService.getInstance().compareVersions(osVersion, "10.15")) {
                        MacDriverDeployService.getInstance()
                            .modifyMacCGAndCollection(customerId, "Mac_Mdm_Enrolled@OperSys_15", resourceId, "add");
                    }
                    if (MacDriverDeployService.getInstance().compareVersions(osVersion, "10.14")) {
                        MacDriverDeployService.getInstance()
                            .modifyMacCGAndCollection(customerId, "Mac_Mdm_Enrolled@OperSys_14", resourceId, "add");
                    }
                    if (MacDriverDeployService.getInstance().compareVersions(osVersion, "13")) {
                        MacDriverDeployService.getInstance()
                        .modifyMacCGAndCollection(customerId, "Mac_Mdm_Enrolled@OperSys_13", resourceId, "add");
                    }
                }
            } else {
                logger.log(Level.WARNING,
                    "MacModernMgmtStatusUpdateHandler :: MacDriverDeployService : Computer table is empty for DCResourceId {0}",
                    new Object[] { resourceId });
            }
        }
    }

}
