/*
 * Drives the lifecycle of an integration with EventLog Analyzer, stored under the application name
 * ELA. It reads the integration's settings for display, integrates and updates them, replaces the
 * auth key, checks reachability and disintegrates. Each public operation first calls isMSP, which
 * rejects MSP setups with a FORBIDDEN exception. The operations then combine remote calls made
 * through SIEMIntegrationFWUtil.callEventLogAnalyzer with local state: the ApplnServerSettings
 * row, integration parameters keyed ELA_*, the SIEM email address and the SIEM push notification
 * user list. The application key returned by the integrate call is saved as ELA_appKey, and the
 * status check and the disintegrate call read it back from there.
 */
package com.me.dc.integration.core.siem.dccore;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.server.alerts.DCPushNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtilAPI;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.integration.core.siem.fw.SIEMIntegrationFWUtil;
import com.me.dc.pushnotification.core.PushNotificationUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only service; apart from the logger it keeps no state of its own between calls.
 */
public class SIEMIntegrationCoreService {
    private static final Logger LOGGER = Logger.getLogger(SIEMIntegrationCoreService.class.getName());
    /**
     * Builds the settings map shown for the ELA integration. When the stored row is enabled, the
     * map comes from SIEMIntegrationCoreUtil and gains three entries: enableAlert; emailID, the
     * stored SIEM address string split on commas; and appNotification, the push-notify users whose
     * IDs are on the SIEM module list. Otherwise the map holds only isEnabled=false.
     */
    public static Hashtable getSIEMServerConfigurationSettings() throws Exception {
        LOGGER.log(Level.INFO, "{0} - Getting SIEM conf settings", new Object[]{"SIEM_INTEGRATION"});
        Hashtable applicationSettings = null;
        PushNotificationUtil pushNotificationUtil = new PushNotificationUtil();
        if (!isMSP()) {
            Properties serverProps = SolutionUtil.getInstance().getServerSettings("ELA");
            // IS_ENABLED must be the Boolean true, since equals(true) boxes to Boolean.TRUE. A
            // missing value or the string "true" therefore counts as disabled and yields the
            // isEnabled=false map.
            if (serverProps != null && serverProps.get("IS_ENABLED") != null && serverProps.get("IS_ENABLED").equals(true)) {
                applicationSettings = SIEMIntegrationCoreUtil.getSIEMApplicationSettings(serverProps);
                String emailAddStr = SyMUtil.getEMailAddress("SIEM");
                if (emailAddStr != null) {
                    LOGGER.log(Level.INFO, "{0} - SIEM emailId found", new Object[]{"SIEM_INTEGRATION"});
                    applicationSettings.put("enableAlert", true);
                    String[] emailAddArray = Arrays.stream(emailAddStr.split(",")).map(String::trim).toArray(String[]::new);
                    applicationSettings.put("emailID", emailAddArray);
                } else {
                    applicationSettings.put("enableAlert", false);
                }

                String userIDStr = DCPushNotificationUtil.getInstance().getPushNotifyUsersByModuleName("SIEM");
                // Candidate users come from the push notification list. Only those whose userID
                // string appears in the SIEM module's comma list are kept by the loop below.
                List<Hashtable> users = pushNotificationUtil.getPushNotifyUsersList(15, null);
                List<Hashtable> enabledUsers = new ArrayList<>();
                String[] userIDArray = null;
                // An empty module list leaves userIDArray null, so no user matches and
                // appNotification is stored as an empty list rather than left out.
                if (!userIDStr.equalsIgnoreCase("")) {
                    userIDArray = Arrays.stream(userIDStr.split(",")).map(String::trim).toArray(String[]::new);
                }
                for (Hashtable user : users) {
                    // Matching is by string: for a module list "3, 7" the array is ["3", "7"], and
                    // a user whose userID is 7 matches through toString.
                    String userId = user.get("userID").toString();
                    if (userIDArray != null && Arrays.asList(userIDArray).contains(userId)) {
                        enabledUsers.add(user);
                    }
                }
                applicationSettings.put("appNotification", enabledUsers);
            } else {
                applicationSettings = new Hashtable<>();
                applicationSettings.put("isEnabled", false);
            }

        }
        return applicationSettings;
    }
    /**
     * Saves new ELA connection settings, and first registers this server with ELA when the
     * integration is not yet active. The steps run in order: consent, integrate call, error
     * mapping, then scheduler, persisted settings, ELA_* parameters, and last the alert email and
     * push settings. A failure in the alert step throws after the earlier steps are already
     * stored. Returns the integrate reply's fields plus status 200; for an already enabled
     * integration no remote call is made and only status is set.
     */
    public static Hashtable updateSIEMApplicationSettings(DCUser dcUser, Map appServerDetails, Long customerID, String appName, HttpServletRequest request) throws Exception {
        LOGGER.log(Level.INFO, "ELA server settings updating");
        Hashtable serverResponse = new Hashtable();
        if (!isMSP()) {
            JSONObject outputJson = new JSONObject();
            SolutionUtilAPI solutionUtil = SolutionUtil.getInstance();
            // serverProps is built from the request map and is what gets persisted. serverOldProps
            // is the currently stored row and only decides whether to integrate and whether errors
            // are raised.
            Properties serverProps =SIEMIntegrationFWUtil.constructServerProps(appServerDetails);
            Properties serverOldProps = solutionUtil.getServerSettings(appName);

            // Integration runs only when there is no stored row or the row is explicitly disabled.
            // An enabled row skips the remote call and leaves outputJson as the empty object
            // created above.
            if (serverOldProps == null || (serverOldProps!=null && serverOldProps.get("IS_ENABLED") !=null && serverOldProps.get("IS_ENABLED").equals(false))) {

                Long userID = dcUser.getUserID();
                String loginUserName = SYMClientUtil.getUserNameforUserID(userID);
                String consentDetails = SIEMIntegrationFWUtil.getELAProperty("addConsentDetails");
                SIEMIntegrationCoreUtil.saveSIEMConsent(consentDetails, loginUserName, userID, customerID);

                String deviceName = SIEMIntegrationFWUtil.getELAProperty("deviceName");
                // ELA identifies this server by device name. The configured deviceName wins, and
                // the request's host name is the fallback when it is absent or empty.
                deviceName = (deviceName != null && !deviceName.isEmpty()) ? deviceName : request.getServerName();
                String productName = SIEMIntegrationFWUtil.getELAProperty("productName");

                // Create a JSONObject for the input JSON data
                JSONObject inputJson = new JSONObject();
                inputJson.put("deviceName", deviceName);
                inputJson.put("productName", productName);

                outputJson = SIEMIntegrationFWUtil.callEventLogAnalyzer(inputJson, "POST", serverProps, "integrate");
                // The HTTP result wraps ELA's body as a string under responseData, so it is parsed
                // into a second JSONObject before its keys are checked.
                outputJson = outputJson.optString("responseData") != null
                        ? new JSONObject(outputJson.optString("responseData")) : null;

                // Success needs no ERROR and no ERROR_CODE plus an inner status of 200. Every key
                // of the reply is then copied into the returned Hashtable.
                if (!outputJson.has("ERROR") && !outputJson.has("ERROR_CODE") && outputJson.optInt("status") == 200) {
                    // Convert JSONObject to Hashtable
                    if (outputJson != null) {
                        for (String key : outputJson.keySet()) {
                            Object value = outputJson.get(key);
                            serverResponse.put(key, value);
                        }
                    }
                    // The applicationKey from ELA is kept as ELA_appKey, the key later sent by
                    // checkSIEMServerStatus and disableSIEMSettings.
                    SolutionUtil.getInstance().updateIntegrationParameter("ELA_appKey", String.valueOf(serverResponse.get("applicationKey")));
                }
            }

            // Errors are raised only when the stored integration was not already enabled. For an
            // enabled row, the empty outputJson gives status 0 but the second clause is false, so
            // updates of an active integration go straight on to saving.
            if ((outputJson.has("ERROR") || outputJson.optInt("status") != 200) && (serverOldProps == null || serverOldProps.get("IS_ENABLED") == null || !serverOldProps.get("IS_ENABLED").equals(true))) {
                // Checks run in a fixed order: an ELA ERROR with its description, then ERROR_CODE
                // as a connection failure, then inner status 400, 404 and 500. Any other failure
                // falls through to the generic internal error at the end.
                if (outputJson.has("ERROR")) {
                    String errorDescription = outputJson.has("ERROR_DESCRIPTION") ? outputJson.getString("ERROR_DESCRIPTION") : "Unknown Error";
                    LOGGER.log(Level.SEVERE, "{0} - {1}", new Object[]{"SIEM_INTEGRATION", errorDescription});
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_PARAMS, errorDescription);
                }
                if (outputJson.has("ERROR_CODE")) {
                    String errorDescription = "Could not establish connection with EventLog Analyzer. Either the name or the port number is incorrect or the EventLog Analyzer is shutdown. ";
                    LOGGER.log(Level.SEVERE, "{0} - Could not establish connection with EventLog Analyzer. Either the name or the port number is incorrect or the EventLog Analyzer is shutdown. ", new Object[]{"SIEM_INTEGRATION"});
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_PARAMS, errorDescription);
                }
                if (outputJson.optInt("status") == 400) {
                    LOGGER.log(Level.SEVERE, "{0} - Disintegration failed, can't integrate with same device name", new Object[]{"SIEM_INTEGRATION"});
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_PARAMS, "Disintegration failed, can't integrate with same device name");
                } else if (outputJson.optInt("status") == 404) {
                    LOGGER.log(Level.SEVERE, "{0} - ELA version unsupported", new Object[]{"SIEM_INTEGRATION"});
                    throw new DCAPIException(Response.Status.NOT_FOUND, DCAPIErrorCodes.NOT_FOUND, "ELA version unsupported");
                } else if (outputJson.optInt("status") == 500) {
                    LOGGER.log(Level.SEVERE, "{0} - ELA internal server error", new Object[]{"SIEM_INTEGRATION"});
                    throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "ELA internal server error");
                }
                LOGGER.log(Level.SEVERE, "{0} - ELA server settings updating", new Object[]{"SIEM_INTEGRATION"});
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Error occurred");
            }
            // dataTransferInterval is cast to Integer, so constructServerProps must have put an
            // Integer there. The scheduler is created or changed before the settings themselves
            // are saved.
            SIEMIntegrationFWUtil.createOrModifyELAScheduler((Integer)serverProps.get("dataTransferInterval"));
            SIEMIntegrationCoreUtil.addOrUpdateSIEMServerSettings(dcUser, serverProps);
            SolutionUtil.getInstance().updateIntegrationParameter("ELA_dataTransferInterval", String.valueOf(serverProps.get("dataTransferInterval")));
            SolutionUtil.getInstance().updateIntegrationParameter("ELA_updatedUser", dcUser.getName());
            SolutionUtil.getInstance().updateIntegrationParameter("ELA_lastModifiedTime", String.valueOf(SyMUtil.getCurrentTimeInMillis()));

            // enableAlert is unboxed to boolean, so it has to be present in serverProps as a
            // Boolean.
            boolean notifyStatus = (boolean) serverProps.get("enableAlert");
            if(notifyStatus) {
                // This check runs after the scheduler, settings and parameters were stored, so a
                // missing mail server rejects the request without undoing them.
                if (!ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()) {
                    LOGGER.log(Level.SEVERE, "{0} - Mail Server not configured", new Object[]{"SIEM_INTEGRATION"});
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.MAIL_SERVER_NOT_CONFIGURED, "Mail Server not configured");

                } else if (serverProps.containsKey("emailAddress") && !serverProps.get("emailAddress").equals("null")
                        && !(serverProps.get("emailAddress") instanceof List && ((List) serverProps.get("emailAddress")).isEmpty())) {
                    SyMUtil.addOrUpdateEmailAddr("SIEM", notifyStatus, serverProps.get("emailAddress").toString().trim().replaceAll("\\[|\\]", ""));

                } else if (serverProps.containsKey("emailAddress") && ((List) serverProps.get("emailAddress")).isEmpty()) {
                    // An explicitly empty email list keeps the stored address but saves it with
                    // the flag false instead of deleting it.
                    String emailAdd = SyMUtil.getEMailAddress("SIEM");
                    if (emailAdd != null) {
                        SyMUtil.addOrUpdateEmailAddr("SIEM", false, emailAdd);
                    }
                }

                // The user list is flattened the same way, so [3, 7] becomes "3, 7". An empty list
                // deletes the module's users, but only when some are stored.
                if (serverProps.containsKey("appNotification") && !((List) serverProps.get("appNotification")).isEmpty()) {
                    DCPushNotificationUtil.getInstance().updatePushNotifyUsersByModuleName(serverProps.get("appNotification").toString().trim().replaceAll("\\[|\\]", ""), "SIEM");
                } else if (serverProps.containsKey("appNotification") && ((List) serverProps.get("appNotification")).isEmpty() && !DCPushNotificationUtil.getInstance().getPushNotifyUsersByModuleName("SIEM").equalsIgnoreCase("")) {
                    DCPushNotificationUtil.getInstance().deletePushNotifyUsersByModuleName("SIEM");
                }
            } else {
                // With alerts off, any stored SIEM address is kept but flagged false, and all SIEM
                // push users are removed.
                String emailAdd = SyMUtil.getEMailAddress("SIEM");
                if(emailAdd != null) {
                    SyMUtil.addOrUpdateEmailAddr("SIEM", false, emailAdd);
                }
                if(!DCPushNotificationUtil.getInstance().getPushNotifyUsersByModuleName("SIEM").equalsIgnoreCase("")) {
                    DCPushNotificationUtil.getInstance().deletePushNotifyUsersByModuleName("SIEM");
                }
            }

            // status 200 is added alongside any keys copied from the integrate reply.
            serverResponse.put("status", 200);
            String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            org.json.simple.JSONObject jsonObject = new org.json.simple.JSONObject();
            jsonObject.put("REMARK", "ELA enabled or updated by ".concat(loginName));
            SecurityOneLineLogger.log("DC_Integration","DC_Integration_Products",jsonObject, Level.INFO);
        }
        return serverResponse;
    }
    /**
     * Stores a new authKey and then returns the result of checkSIEMServerStatus, so the caller
     * sees whether ELA accepts the key. A DCAPIException raised in the try is logged and rethrown;
     * any other exception is logged, and the method returns an empty Hashtable. The audit entry in
     * finally is always written, with REMARK
     * FAILURE when something failed.
     */
    public static Hashtable updateApplicationAuthKeySettings(DCUser dcUser, Map authKeyDetails, String appName) throws DCAPIException {
        LOGGER.log(Level.INFO, "{0} - updating the auth key settings of ELA", new Object[]{"SIEM_INTEGRATION"});
        Hashtable response = new Hashtable();
        org.json.simple.JSONObject jsonObject = new org.json.simple.JSONObject();
        try {
            if (!isMSP()) {
                // A null map is rejected here; as a DCAPIException it passes through the first
                // catch and is rethrown.
                if (authKeyDetails == null) {
                    throw new DCAPIException(DCAPIErrorCodes.INVALID_DATA, "Authorization Key can't be empty or null.Please provide correct values");
                }
                Properties serverProps = new Properties();
                // Without an authKey entry, serverProps stays empty and is still passed to
                // addOrUpdateSIEMServerSettings.
                if (authKeyDetails.containsKey("authKey")) {
                    serverProps.put("AUTHENDICATION_KEY", authKeyDetails.get("authKey"));
                }
                SIEMIntegrationCoreUtil.addOrUpdateSIEMServerSettings(dcUser, serverProps);
                LOGGER.log(Level.INFO,"Auth key updated successfully");
                String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                jsonObject.put("REMARK","ELA Auth Key updated by ".concat(loginName));
                // The returned map is the live status check, whose keyStatus shows whether ELA
                // accepts the new key.
                response = checkSIEMServerStatus();
            }
        } catch (DCAPIException e) {
            LOGGER.log(Level.SEVERE, "{0} - Exception in updateApplicationAuthKeySettings {1}", new Object[]{"SIEM_INTEGRATION", e});
            jsonObject.put("REMARK", "FAILURE");
            throw e;
        } catch (SyMException e) {
            LOGGER.log(Level.SEVERE, "{0} - Exception in updateApplicationAuthKeySettings {1}", new Object[]{"SIEM_INTEGRATION", e});
            jsonObject.put("REMARK", "FAILURE");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "{0} - Exception in onelineloggerupdate {1}", new Object[]{"SIEM_INTEGRATION", e});
            jsonObject.put("REMARK", "FAILURE");
        } finally {
            SecurityOneLineLogger.log("Server", "Modify_auth_update", jsonObject, Level.INFO);
        }
        return response;
    }
    /**
     * Disintegrates from ELA and disables the local integration, returning "SUCCESS" or "FAILURE"
     * instead of throwing for ELA errors. The remote disIntegrate call is made only when the
     * caller passes an empty map and a settings row exists. If ELA replies that the application
     * key is invalid, forceDelete is set and the local disable goes ahead anyway. After a success
     * it turns off the ActionLogSender scheduler, disables the row and rereads it to confirm, then
     * records the removal consent and writes audit and event-log entries.
     */
    public static String disableSIEMSettings(DCUser dcUser,Long customerID,Map appServerdetails,String appName) throws Exception {
        LOGGER.log(Level.INFO, "{0} - Disabling ELA server", new Object[]{"SIEM_INTEGRATION"});
        String status = "FAILURE";
        if (!isMSP()) {
            String appKey = SolutionUtil.getInstance().getIntegrationParamsValue("ELA_appKey");
            Properties serverProps = SolutionUtil.getInstance().getServerSettings(appName);
            JSONObject responseJson = new JSONObject();
            JSONObject resp = new JSONObject();
            // The caller's empty map is replaced by one that carries only the stored ELA_appKey as
            // applicationKey.
            if(appServerdetails.isEmpty() && serverProps != null) {
                appServerdetails = new HashMap();
                appServerdetails.put("applicationKey", appKey);
                responseJson = SIEMIntegrationFWUtil.callEventLogAnalyzer(new JSONObject(appServerdetails), "POST", serverProps, "disIntegrate");
                resp = new JSONObject(responseJson.get("responseData").toString());
                if (resp.optString("message").contains("Invalid Application Key")) {
                    LOGGER.log(Level.INFO,"{0} - Going to Force Delete integration due to Invalid application key response", new Object[]{"SIEM_INTEGRATION"});
                    appServerdetails.put("forceDelete", Boolean.TRUE);
                }
            }
            // Without the remote call, responseJson is empty and optInt gives 0, so this branch is
            // entered. For example, a caller map of {forceDelete: true} returns SUCCESS with no
            // ELA call, while any other non-empty map ends as the generic internal-error FAILURE.
            if (responseJson.optInt("responseCode") != 200 || resp.has("ERROR") || resp.has("ERROR_CODE")) {
                // forceDelete must be exactly Boolean true; then every ELA error is ignored and
                // local cleanup continues.
                if(appServerdetails != null && appServerdetails.containsKey("forceDelete") && appServerdetails.getOrDefault("forceDelete", false).equals(true)) {
                    status ="SUCCESS";
                } else {
                    // ELA errors return FAILURE before any local state is touched, so the
                    // integration stays enabled.
                    if (resp.has("ERROR")) {
                        status = "FAILURE";
                        String errorDescription = resp.has("ERROR_DESCRIPTION") ? resp.getString("ERROR_DESCRIPTION") : "Unknown Error";
                        LOGGER.log(Level.SEVERE, "{0} - {1}", new Object[]{"SIEM_INTEGRATION", errorDescription});
                        return status;
                    }
                    if (resp.has("ERROR_CODE")) {
                        status = "FAILURE";
                        String errorDescription = "SIEM_INTEGRATION - Could not establish connection with EventLog Analyzer. Either the name or the port number is incorrect or the EventLog Analyzer is shutdown. ";
                        LOGGER.log(Level.SEVERE, errorDescription);
                        return status;
                    }
                    status = "FAILURE";
                    String errorDescription = "SIEM_INTEGRATION - Internal server error";
                    LOGGER.log(Level.SEVERE, errorDescription);
                    return status;
                }
            } else
                status ="SUCCESS";
            LOGGER.log(Level.INFO, "{0} - successfully ELA server disabled", new Object[]{"SIEM_INTEGRATION"});
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE.booleanValue(), "ActionLogSender");
            // disableServerSettings logs and swallows its own exceptions, so the row is read back
            // here and FAILURE is returned if IS_ENABLED is still true. By then the
            // ActionLogSender scheduler has already been disabled.
            disableServerSettings(appName, dcUser);
            Properties disabledProps = SolutionUtil.getInstance().getServerSettings(appName);
            if (disabledProps != null && Boolean.TRUE.equals(disabledProps.get("IS_ENABLED"))) {
                LOGGER.log(Level.SEVERE, "{0} - Settings still enabled for {1}", new Object[]{"SIEM_INTEGRATION", appName});
                return "FAILURE";
            }
            // The consent removal is recorded only after the disabled state is confirmed.
            Long userID = dcUser.getUserID();
            String loginUserName = SYMClientUtil.getUserNameforUserID(userID);
            String consentDetails = SIEMIntegrationFWUtil.getELAProperty("removeConsentDetails");
            SIEMIntegrationCoreUtil.saveSIEMConsent(consentDetails, loginUserName, userID, customerID);
            LOGGER.log(Level.INFO,"{0} - {1} disabled successfully", new Object[]{"SIEM_INTEGRATION", appName});
            String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            org.json.simple.JSONObject jsonObject = new org.json.simple.JSONObject();
            jsonObject.put("REMARK", "ELA disabled by ".concat(loginName));
            SecurityOneLineLogger.log("DC_Integration","DC_Integration_Products",jsonObject, Level.INFO);
            DCEventLogUtil.getInstance().addEvent(121, dcUser.getName(), null, "desktopcentral.webclient.admin.Log360.deleted_Successfully", null,true);
        }
        return status;
    }
    /**
     * Marks every ApplnServerSettings row with this APPNAME as disabled and resets the ELA_* sync
     * parameters. It sets the last sync time and last event ID to 0 and mail retry to false, and
     * records the update time and user. Any exception is logged and swallowed, so callers learn
     * the outcome only by reading the stored row.
     */
    public static void disableServerSettings(final String appName, DCUser dcUser) {
        try {
            LOGGER.log(Level.INFO, "{0} - disableServerSettings called",new Object[]{"SIEM_INTEGRATION"});
            UpdateQuery updateQuery = new UpdateQueryImpl("ApplnServerSettings");
            Criteria criteria = new Criteria(new Column("ApplnServerSettings","APPNAME"), appName,QueryConstants.EQUAL);
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("IS_ENABLED", false);
            // The update runs first; if it throws, none of the parameter resets below run.
            SyMUtil.getPersistence().update(updateQuery);
            SolutionUtil.getInstance().updateIntegrationParameter("ELA_lastModifiedTime", String.valueOf(SyMUtil.getCurrentTimeInMillis()));
            SolutionUtil.getInstance().updateIntegrationParameter("ELA_updatedUser", dcUser.getName());
            SolutionUtil.getInstance().updateIntegrationParameter("ELA_lastSyncTime", "0");
            SolutionUtil.getInstance().updateIntegrationParameter("ELA_lastEventId", "0");
            SolutionUtil.getInstance().updateIntegrationParameter("ELA_mailRetry", "false");
        } catch (final Exception e) {
            LOGGER.log(Level.SEVERE, "{0} - Exception while removing ServerSettings for {1}",new Object[]{"SIEM_INTEGRATION", appName});
        }
    }
    /**
     * Probes ELA by sending a process request with the stored application key and an empty data
     * array. It reports the result as numeric serverStatus and keyStatus codes plus the masked
     * auth key. The probe counts as reachable only when the outer responseCode is 202 and the
     * parsed body has neither ERROR nor ERROR_CODE, giving 0 and 0. Failures are checked in order:
     * status 1003002 with a message containing "Application" gives 2 and 0, and with "Device"
     * gives 3 and 0. ERROR AT001 gives 0 and 1, any other ERROR or ERROR_CODE gives 1 and 1, and
     * responseCode 404 or 500 throws.
     */
    public static Hashtable checkSIEMServerStatus() throws SyMException, DCAPIException {
        LOGGER.log(Level.INFO,"checking SIEM server status");
        Hashtable serverStatus = new Hashtable();
        if (!isMSP()) {
            Properties serverProps = SolutionUtil.getInstance().getServerSettings("ELA");
            JSONObject inputJson = new JSONObject();
            inputJson.put("applicationKey", SolutionUtil.getInstance().getIntegrationParamsValue("ELA_appKey"));
            inputJson.put("data", new JSONArray());
            JSONObject response = SIEMIntegrationFWUtil.callEventLogAnalyzer(inputJson, "POST", serverProps, "process");
            // The body arrives as a string inside the wrapper and is parsed here; a body that is
            // not a JSON object makes the constructor throw a JSONException.
            JSONObject responseData = new JSONObject(response.get("responseData").toString());
            if (responseData == null || responseData.has("ERROR_CODE") || responseData.has("ERROR") || response.optInt("responseCode") != 202) {
                // Every failure path carries the masked authKey. A failure matching none of the
                // branches below returns only that entry.
                serverStatus.put("authKey", SIEMIntegrationCoreUtil.getMaskedAPIKey(serverProps.getProperty("AUTHENDICATION_KEY")));
                LOGGER.log(Level.SEVERE, "{0} - Status call response : {1}", new Object[]{"SIEM_INTEGRATION", response});
                if (responseData.has("status") && responseData.get("status").equals(1003002)
                        && responseData.has("message") && responseData.getString("message").contains("Application")) {
                    serverStatus.put("serverStatus", 2);
                    serverStatus.put("keyStatus", 0);
                    LOGGER.log(Level.INFO,"{0} - ELA server with serverstatus  as {1} and keystatus as {2}"
                            , new Object[]{"SIEM_INTEGRATION", 2, 0});
                } else if (responseData.has("status") && responseData.get("status").equals(1003002)
                        && responseData.has("message") && responseData.getString("message").contains("Device")) {
                    serverStatus.put("serverStatus", 3);
                    serverStatus.put("keyStatus", 0);
                    LOGGER.log(Level.INFO, "{0} - ELA server with serverstatus  as {1} and keystatus as {2}",
                            new Object[]{"SIEM_INTEGRATION", 3, 0});
                } else if (responseData.has("ERROR") && responseData.get("ERROR").equals("AT001")) {
                    serverStatus.put("serverStatus", 0);
                    serverStatus.put("keyStatus", 1);
                    LOGGER.log(Level.INFO, "{0} - ELA server unreachable with serverstatus  as {1} and keystatus as {2}",
                            new Object[]{"SIEM_INTEGRATION", 0, 1});
                } else if (responseData != null && (responseData.has("ERROR_CODE") || responseData.has("ERROR"))) {
                    serverStatus.put("serverStatus", 1);
                    serverStatus.put("keyStatus", 1);
                    LOGGER.log(Level.INFO, "{0} - ELA server unreachable with serverstatus  as {1} and keystatus as {2}",
                            new Object[]{"SIEM_INTEGRATION", 1, 1});
                } else if (response.optInt("responseCode") == 404) {
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.NOT_FOUND, "ELA version unsupported");
                } else if (response.optInt("responseCode") == 500) {
                    throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "ELA Internal server error");
                }
            } else {
                LOGGER.log(Level.INFO, "{0} - ELA server reachable", new Object[]{"SIEM_INTEGRATION"});
                serverStatus.put("serverStatus", 0);
                serverStatus.put("keyStatus", 0);
                serverStatus.put("authKey", SIEMIntegrationCoreUtil.getMaskedAPIKey(serverProps.getProperty("AUTHENDICATION_KEY")));
                // A successful probe clears ELA_mailRetry, the same parameter
                // disableServerSettings resets.
                SolutionUtil.getInstance().updateIntegrationParameter("ELA_mailRetry", "false");
                response.put("status", 200);
            }
        }
        return serverStatus;
    }
    /**
     * Returns only false, because an MSP setup throws a FORBIDDEN DCAPIException instead. Every
     * !isMSP() guard in this class therefore either passes or ends the call with that exception.
     */
    public static boolean isMSP() throws DCAPIException {
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if (isMSP) {
            throw new DCAPIException(Response.Status.FORBIDDEN, DCAPIErrorCodes.ACCESS_DENIED, "Forbidden");
        } else {
            return isMSP;
        }
    }
}
