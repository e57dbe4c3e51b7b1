/*
 * Splits a DDM status report into per-item queue messages. processStatusItemsResponse first
 * decides whether the report is a full report, either from its FullReport flag or, for older OS
 * versions, from its content. addToQueueForDDMStatusMessage then follows each dotted path in
 * GET_DDM_MSG_TYPE and, for every object it finds, queues a message of the mapped type through
 * IOSServerServlet.addToQueue. For a full report, unless the "AllowDDMFullSync" feature is
 * enabled, only device and declaration status are queued. supportedClientCapabilitiesPayloads
 * separately extracts the supported payload lists from a queued client-capabilities message.
 */
package com.me.mdm.server.ios.declarativeMgmt.status;

import com.adventnet.sym.server.mdm.command.CommandQueryGenerator;
import com.adventnet.sym.server.mdm.util.VersionChecker;
import com.adventnet.sym.webclient.mdm.IOSServerServlet;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DDMStatusResponseUtil {
    public Logger logger = Logger.getLogger("MDMDeclarativeMgmtLogger");
    private static DDMStatusResponseUtil ddmStatusItemsResponseUtil = null;

    /**
     * The single instance is created lazily on the first call and reused after that.
     */
    public static DDMStatusResponseUtil getInstance() {
        if (ddmStatusItemsResponseUtil == null) {
            ddmStatusItemsResponseUtil = new DDMStatusResponseUtil();
        }
        return ddmStatusItemsResponseUtil;
    }

    public void processStatusItemsResponse(String strUDID, Long customerId, JSONObject decodeDataJson, String erid) {
        try {

            // A missing flag counts as false.
            boolean isFullReport = decodeDataJson.optBoolean("FullReport", Boolean.FALSE);
            if (!isFullReport) {
                // The content check runs only when the flag is absent or false, so an explicit
                // true is never overridden.
                isFullReport = checkIfFullReportForBelow17(strUDID, decodeDataJson);
            }
            // Worked case: a full report with AllowDDMFullSync off gives false; any report that is
            // not full gives true whatever the feature state.
            boolean isAllowToAddQueue = !isFullReport || MDMFeatureParamsHandler.getInstance().isFeatureEnabled("AllowDDMFullSync");

            // The queue step runs even when queuing is disallowed, because device and declaration
            // status are still queued for full reports.
            addToQueueForDDMStatusMessage(customerId, strUDID, erid, decodeDataJson, isAllowToAddQueue);
            if(isAllowToAddQueue == false){
                logger.log(Level.INFO, "Skipped Queue Processing of DDM Details, Due to received Full Status Report for the resource : {0}, Data Received from Status Report : {1}", new Object[]{strUDID, decodeDataJson});
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while parsing the status data in processStatusItemsResponse method.", e);
        }
    }

    /**
     * Treats the report as full only when every expected section is present and the OS version is
     * old enough. A NullPointerException, for example from a missing StatusItems, management or
     * activations entry, returns false. Any other exception leaves the initial true and is only
     * logged.
     */
    private boolean checkIfFullReportForBelow17(String strUDID,JSONObject decodeDataJson) {
        boolean isFullReport=Boolean.TRUE;
        try {
            JSONObject statusItemJsonObj = decodeDataJson.optJSONObject("StatusItems");
            JSONObject managementJsonObj = statusItemJsonObj.optJSONObject("management");
            JSONObject clientCapabilitiesObj = managementJsonObj.optJSONObject("client-capabilities");
            JSONObject declarationStatusObj = managementJsonObj.optJSONObject("declarations");
            JSONObject mdmAppObj = statusItemJsonObj.optJSONObject("mdm");
            JSONObject passcodeObj = statusItemJsonObj.optJSONObject("passcode");
            JSONObject deviceObj = statusItemJsonObj.optJSONObject("device");
            JSONObject deviceJson = deviceObj != null ? deviceObj.optJSONObject("operating-system") : null;
            // A missing or blank family becomes "--", which fails the validity test below.
            String OSFamily = deviceJson != null ? (!deviceJson.optString("family").trim().isEmpty() ? deviceJson.optString("family") :"--") : "--";
            String deviceVersion = deviceJson != null ? (!deviceJson.optString("version").trim().isEmpty() ? deviceJson.optString("version").trim() : "") : "";
            deviceVersion= CommandQueryGenerator.removeParentheses(deviceVersion);
            // Requires a known family, client-capabilities and declarations with at least one
            // activation, and device data with a version. An mdm section is required except on
            // macOS, and a passcode section is required except on macOS and tvOS.
            boolean isValid = !(OSFamily.equals("--")) && clientCapabilitiesObj != null && declarationStatusObj != null && declarationStatusObj.optJSONArray("activations").length()>0 && (mdmAppObj != null || OSFamily .equals("macOS")) && (passcodeObj != null || OSFamily.equals("macOS") || OSFamily.equals("tvOS")) && deviceObj != null && !deviceVersion.isEmpty();


            if (isValid) {
                // A complete report only counts as a full report on OS versions below 17.0 (macOS below 14.0)
                if(!OSFamily.equals("macOS")) {
                    // Example: iOS version "16.4" yields true, while "17.2" yields false.
                    isFullReport = (new VersionChecker().isGreater("17.0", deviceVersion));
                }
                else {
                    isFullReport = (new VersionChecker().isGreater("14.0", deviceVersion));
                }
            } else {
                isFullReport = Boolean.FALSE;
                logger.log(Level.INFO,"This DDM status details has regular, not an full report. UDID - {0}",strUDID);
            }
        }catch (NullPointerException ex) {
            logger.log(Level.INFO,"This DDM status has regular, not an full report. UDID - {0}",strUDID);
            return Boolean.FALSE;

        } catch (Exception ex) {
            logger.log(Level.WARNING,"Exception while checking an full report details of DDM",ex);
        }
         return isFullReport;
    }

    /**
     * Iterates the paths in HashMap order, which is not fixed. Each path is walked from the root
     * one segment at a time, and a missing segment ends that path with nothing queued. When
     * queuing is allowed, every found item is queued, except that passcode data is held back when
     * "DisableDDMPasscodeStatusUpdateTask" is allowed for the user. Otherwise only declaration and
     * device status are queued and then logged as full-report data.
     */
    private void addToQueueForDDMStatusMessage(Long customerId, String strUDID, String erid, JSONObject statusData, boolean isAllowToAddQueue) {
        try {
            if (statusData != null && statusData.length() > 0) {
                for (Map.Entry<String, String> statusItem : GET_DDM_MSG_TYPE.entrySet()) {
                    String delimiter = statusItem.getKey();
                    String msgType = statusItem.getValue();
                    JSONObject tempJson = statusData;
                    // Splits on a literal dot; for example
                    // "StatusItems.management.client-capabilities" gives three keys.
                    String[] jsonKeys = delimiter.split("\\.");
                    for (String key : jsonKeys) {
                        tempJson = tempJson.optJSONObject(key);
                        if (tempJson == null) {
                            break;
                        }
                    }
                    if(tempJson != null && isAllowToAddQueue) {
                        if (msgType.equals("DeclarativeManagementPasscodeInfo")) {
                            boolean allowToQueueProcess = !MDMApiFactoryProvider.getMDMUtilAPI().isFeatureAllowedForUser("DisableDDMPasscodeStatusUpdateTask");
                            if (allowToQueueProcess) {
                                addDDMStatusDataToQueue(customerId, strUDID, erid, delimiter, tempJson);
                            }
                        } else {
                            addDDMStatusDataToQueue(customerId, strUDID, erid, delimiter, tempJson);
                        }
                    }else if(tempJson != null && (msgType.equals("DeclarativeManagementDeviceDeclarationsStatusInfo") || msgType.equals("DeclarativeManagementDeviceInfo"))){
                        addDDMStatusDataToQueue(customerId, strUDID, erid, delimiter, tempJson);
                        logger.log(Level.INFO,"FullReport :: Processed Status Data : {0}, UDID: {1}", new Object[]{tempJson,strUDID});
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while parsing the DDM Status JSON data for queue.", e);
        }
    }

    /**
     * Builds a message of the form {"UDID", "message": {lastSegment: data}, "MessageType"}. For
     * example, path StatusItems.mdm puts the data at message.mdm, where
     * DeclarativeManagementMDMAppInfoResponse reads its app array, and StatusItems.passcode puts
     * it at message.passcode for the passcode handler.
     */
    private void addDDMStatusDataToQueue(Long customerId, String strUDID, String erid, String delimiter, JSONObject statusData) {
        try {
            JSONObject statusJson = new JSONObject();
            statusJson.put("UDID", strUDID);
            JSONObject messageJson = new JSONObject();
            String[] delimiterArr = delimiter.split("\\.");
            // The last path segment becomes the key, so the consumer sees the same name the report
            // used.
            messageJson.put(delimiterArr[delimiterArr.length - 1], statusData);
            statusJson.put("message", messageJson);
            statusJson.put("MessageType", GET_DDM_MSG_TYPE.get(delimiter));
            if (GET_DDM_MSG_TYPE.get(delimiter).equals("DeclarativeManagementMDMAppInfo")) {
                // The app info handler processes only messages carrying this flag.
                statusJson.put("isAllowToProcess", Boolean.TRUE);
            }
            new IOSServerServlet().addToQueue(customerId, strUDID, erid, statusJson.toString(), 110);
            logger.log(Level.INFO, "MessageType : {0}, Received Status Item JSON : {1}", new Object[]{GET_DDM_MSG_TYPE.get(delimiter), statusJson});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while post the DDM Status JSON data to queue.", ex);
        }
    }

    /**
     * Keys are dotted paths into the decoded report; values are the queue message types, and a
     * key's last segment is also the key the data is stored under inside "message".
     */
    private static final HashMap<String, String> GET_DDM_MSG_TYPE = new HashMap<String, String>() {{
        put("StatusItems.management.client-capabilities", "DeclarativeManagementClientCapabilities");
        put("StatusItems.mdm", "DeclarativeManagementMDMAppInfo");
        put("StatusItems.passcode", "DeclarativeManagementPasscodeInfo");
        put("StatusItems.device", "DeclarativeManagementDeviceInfo");
        put("StatusItems.management.declarations", "DeclarativeManagementDeviceDeclarationsStatusInfo");
        put("StatusItems.diskmanagement", "DeclarativeManagementDeviceFilevaultInfo");
    }};

    /**
     * Returns an object holding the status-items, activations, configurations, assets and
     * management arrays from message.client-capabilities.supported-payloads. Because org.json
     * drops a key when put with null, any array that is absent is simply left out. The result is
     * empty when supported-payloads is absent, and also when an exception occurs: a missing
     * message, client-capabilities or declarations object throws before anything is added.
     */
    public JSONObject supportedClientCapabilitiesPayloads(JSONObject jsonData) {
        JSONObject resultJson = new JSONObject();
        try {
            JSONObject supportedPayloadObject = jsonData.optJSONObject("message").optJSONObject("client-capabilities").optJSONObject("supported-payloads");

            if (supportedPayloadObject != null) {
                JSONArray statusItemsArray = supportedPayloadObject.optJSONArray("status-items");
                JSONObject statusDeclarationsObject = supportedPayloadObject.optJSONObject("declarations");
                JSONArray activationsArray = statusDeclarationsObject.optJSONArray("activations");
                JSONArray configurationsArray = statusDeclarationsObject.optJSONArray("configurations");
                JSONArray assetsArray = statusDeclarationsObject.optJSONArray("assets");
                JSONArray managementArray = statusDeclarationsObject.optJSONArray("management");

                resultJson.put("status-items", statusItemsArray);
                resultJson.put("activations", activationsArray);
                resultJson.put("configurations", configurationsArray);
                resultJson.put("assets", assetsArray);
                resultJson.put("management", managementArray);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while parsing the supported client capabilities details ", e);
        }

        return resultJson;
    }
}
