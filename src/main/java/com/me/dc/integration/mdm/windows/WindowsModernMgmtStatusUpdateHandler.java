/*
 * Turns an agent's Windows modern-management status report into an enrollment status update. The
 * APPLY_TYPE string is first mapped to a numeric status. The computer-to-device mapping is then
 * recorded, and a JSON payload goes to the modern-management computer listener. For the statuses
 * 0, 9 and 10, the modern app status is also updated. On success for a Computer row with
 * OS_PLATFORM 2, the resource is passed to MacDriverDeployService under group names chosen by OS
 * version.
 */
package com.me.dc.integration.mdm.windows;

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
import java.util.logging.Logger;

import org.json.JSONObject;

public class WindowsModernMgmtStatusUpdateHandler extends ModernMgmtStatusUpdateHandler {
    public static final String APPLY_TYPE = "APPLY_TYPE";
    public static final String ERROR_CODE = "ERROR_CODE";

    /**
     * These four strings are the APPLY_TYPE values that the switch in handleStatusUpdate maps to
     * fixed status codes.
     */
    public static final String ENROLLMENT_SUCCESS = "EnrollmentSuccess";             // status 0
    public static final String ENROLLMENT_FAILED = "EnrollmentFailed";               // status 9
    public static final String USER_DETAILS_UPDATED = "UserDetailsUpdated";
    public static final String WAITING_FOR_USER_LOGON = "WaitingForUserLogon";
    private static Logger logger = Logger.getLogger("MDMModernMgmtLogger");


    @Override
    public void handleStatusUpdate(Properties agentStatusUpdateProps) throws Exception {
        // RESOURCE_ID must be present as a numeric String. A null value makes Long.valueOf throw
        // NumberFormatException, and a non-String value fails the cast.
        Long resourceId = Long.valueOf((String) agentStatusUpdateProps.get("RESOURCE_ID"));
        String statusUpdateType = (String) agentStatusUpdateProps.get(APPLY_TYPE);
        logger.log(Level.INFO, "Windows Modern Mgmt Status Update Props - {0}", new Object[]{agentStatusUpdateProps});
        Integer errorCode = null;
        Integer statusUpdateTypeInt = 0;
        // A missing APPLY_TYPE makes this switch throw NullPointerException. UserDetailsUpdated
        // maps to 301, WaitingForUserLogon to 302, EnrollmentSuccess to 0 and EnrollmentFailed to
        // 9. Any other string maps to 10.
        switch (statusUpdateType) {
            case USER_DETAILS_UPDATED:
                statusUpdateTypeInt = 301;
                break;
            case WAITING_FOR_USER_LOGON:
                statusUpdateTypeInt = 302;
                break;
            case ENROLLMENT_SUCCESS:
                statusUpdateTypeInt = 0;
                break;
            case ENROLLMENT_FAILED:
                // EnrollmentFailed requires ERROR_CODE. If it is absent, Integer.valueOf(null)
                // throws NumberFormatException before any update is sent.
                errorCode = Integer.valueOf((String) agentStatusUpdateProps.get(ERROR_CODE));
                statusUpdateTypeInt = 9;
                break;
            default:
                // For unrecognised types ERROR_CODE is optional. For example, APPLY_TYPE "Other"
                // with no ERROR_CODE yields status 10 and a null errorCode.
                String errCodeStr = (String) agentStatusUpdateProps.get(ERROR_CODE);
                if (errCodeStr != null) {
                    errorCode = Integer.valueOf(errCodeStr);
                }
                statusUpdateTypeInt = 10;
                break;
        }

        // String.valueOf turns an absent key into the text "null" rather than a null reference, so
        // both values are always non-null Strings.
        String serviceTag = String.valueOf(agentStatusUpdateProps.get("ServiceTag"));
        String udid = String.valueOf(agentStatusUpdateProps.get("DeviceClientID"));
        // The mapping is written when either identifier passes the validity check, so a device
        // with only a service tag is still mapped.
        if (SyMUtil.isStringValid(udid) || SyMUtil.isStringValid(serviceTag)) {
            SoMHandler.getInstance().addOrUpdateCompToDeviceMapping(resourceId, serviceTag, udid);
        }

        JSONObject statusUpdateJson = new JSONObject();
        //populating props for DeviceForEnrollment status update
        statusUpdateJson.put("TEMPLATE_TYPE", 31);
        statusUpdateJson.put("SERIAL_NUMBER", serviceTag);
        // This conditional UDID is replaced below, where UDID is put again from DeviceClientID
        // with an empty-string default.
        if (SyMUtil.isStringValid(udid)) {
            statusUpdateJson.put("UDID", udid);
        }
        statusUpdateJson.put("STATUS", statusUpdateTypeInt);
        if (errorCode != null) {
            statusUpdateJson.put("ERROR_CODE", errorCode);
        }

        if (errorCode != null) {
            logger.log(Level.INFO, "Going to update DeviceForEnrollmentStatus for DCResourceId {0} with status {1} and errorCode {2}", new Object[]{resourceId, statusUpdateType, errorCode});
        } else {
            logger.log(Level.INFO, "Going to update DeviceForEnrollmentStatus for DCResourceId {0} with status {1}", new Object[]{resourceId, statusUpdateType});
        }
        // This put runs unconditionally, so the payload always carries UDID, empty when
        // DeviceClientID is missing.
        statusUpdateJson.put("UDID", agentStatusUpdateProps.getProperty("DeviceClientID", ""));
        statusUpdateJson.put("CUSTOMER_ID", agentStatusUpdateProps.get("CUSTOMER_ID"));
        statusUpdateJson.put("NAME", agentStatusUpdateProps.get("USER_NAME"));
        statusUpdateJson.put("DOMAIN_NETBIOS_NAME", agentStatusUpdateProps.get("DOMAIN_NETBIOS_NAME"));
        statusUpdateJson.put("uemPlatformType", UEMConstants.MODERN_MGMT_WINDOWS);
        // The listener receives the whole payload with ADD_OR_UPDATE_STATUS. Any exception it
        // throws ends the method before the modern app status is touched.
        DCApiFactoryProvider.getDCModernMgmtAPI().computerListener(ComputerAction.ADD_OR_UPDATE_STATUS, statusUpdateJson);
        logger.log(Level.INFO, "Successfully updated DeviceForEnrollmentStatus for DCResourceId {0} with status {1}", new Object[]{resourceId, statusUpdateType});

        //updating modern app status
        if (statusUpdateTypeInt == 0 || statusUpdateTypeInt == 9 || statusUpdateTypeInt == 10) {
            Properties modernAppProps = new Properties();
            // ENROLLMENT_TYPE 31 matches the TEMPLATE_TYPE sent to the listener, and the error
            // code is copied only when one was parsed.
            modernAppProps.put("RESOURCE_ID", resourceId);
            modernAppProps.put("ENROLLMENT_TYPE", 31);
            modernAppProps.put("STATUS", statusUpdateTypeInt);
            if (errorCode != null) {
                modernAppProps.put("ERROR_CODE", errorCode);
            }
            ModernAppHandler modernAppHandler = new ModernAppHandler();
            modernAppHandler.addOrUpdateModernAppStatus(modernAppProps);

            // CUSTOMER_ID is required in this branch. If it is missing, toString throws
            // NullPointerException after the app status has already been written.
            Long customerId = Long.parseLong(agentStatusUpdateProps.get("CUSTOMER_ID").toString());
            if (statusUpdateTypeInt == 0) {
                // The version-based group handling runs only on success, status 0, and needs the
                // Computer row for OS_VERSION and OS_PLATFORM.
                Row computer = DBUtil.getRowFromDB("Computer", "RESOURCE_ID", resourceId);
                if (computer != null) {
                    String osVersion = (String) computer.get("OS_VERSION");
                    Integer osPlatform = (Integer) computer.get("OS_PLATFORM");
                    if (osPlatform == 2) {
                        // mac mdm enrolled ver 15 cg
                        if (MacDriverDeployService.getInstance().compareVersions(osVersion, "10.15")) {
                            MacDriverDeployService.getInstance().modifyMacCGAndCollection(customerId, "Mac_Mdm_Enrolled@OperSys_15", resourceId, "add");
                        }
                        // mac mdm enrolled ver 14 cg
                        if (MacDriverDeployService.getInstance().compareVersions(osVersion, "10.14")) {
                            MacDriverDeployService.getInstance().modifyMacCGAndCollection(customerId, "Mac_Mdm_Enrolled@OperSys_14", resourceId, "add");
                        }
                        // mac mdm enrolled ver 13 cg
                        if (MacDriverDeployService.getInstance().compareVersions(osVersion, "13")) {
                            MacDriverDeployService.getInstance().modifyMacCGAndCollection(customerId, "Mac_Mdm_Enrolled@OperSys_13", resourceId, "add");
                        }
                    }
                } else {
                    // A missing Computer row is only logged, and the method still returns
                    // normally.
                    logger.log(Level.WARNING, "WindowsModernMgmtStatusUpdateHandler :: MacDriverDeployService : Computer table is empty for DCResourceId {0}", new Object[]{resourceId});
                }
            }

        }
    }
}
