/*
 * Collects usage-tracking figures for several integrations into one Properties object, which
 * getTrackerProperties builds and returns. getTrackerProperties first resets the instance field.
 * It then calls three helpers that each write one entry into that field: ServiceNow user-mapping
 * counts read from the DCSNOWUserMapping table, interaction counters read from tracking params
 * named under the "INTEGRATIONS_SETTINGS." prefix, and PAM flags and iframe counters. It finishes
 * by adding a JSON string of ServiceNow sync parameters and the SIEM tracker properties. Most
 * steps catch and log their own exceptions, so a failing section is usually left out or set to a
 * default rather than ending the whole call.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.dc.integration.core.siem.dccore.metracking.MEDCSIEMImpl;
import com.me.dc.integration.core.tracking.IntegrationMETrackUtil;
import com.me.dconpremise.server.mesolutions.util.SolutionUtilImpl;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.sql.Connection;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MEDCTracker. Every method shares the result field serviceNowTrackerProperties, and
 * the public methods write straight into it rather than into a local copy.
 */
public class MEDCTrackerIntegrationImpl implements MEDCTracker {

    /**
     * Passed as the source class name to every SyMLogger call in this class.
     */
    String sourceClass = "MEDCTrackerIntegrationImpl";
    /**
     * Result of getTrackerProperties; the add* methods put their entries directly here, so it has
     * to be reset before they run.
     */
    private Properties serviceNowTrackerProperties = new Properties();
    private Logger logger = Logger.getLogger("METrackLog");

    /**
     * ServiceNow parameter names read through ServiceNowUtil.getServiceNowParameter and copied
     * into the SN_PROPERTIES JSON under camel-case keys such as "isDataInSync".
     */
    static final String IS_DATA_IN_SYNC = "IS_DATA_SYNC_COMPLETED";
    static final String USER_VALIDATION = "USER_VALIDATION";
    static final String MULTIPLE_PLUGIN = "MULTIPLE_PLUGIN";
    static final String PRIVILEGE_VALIDATION = "PRIVILEGE_VALIDATION";
    static final String IS_SERVICE_NOW_ENABLED = "IS_SERVICE_NOW_ENABLED";

    /**
     * More ServiceNow parameter names read the same way; the *_CREATED_TIME ones end up under the
     * "...LastSyncTime" JSON keys.
     */
    static final String IS_DATA_SYNC_FAILED = "IS_DATA_SYNC_FAILED";
    static final String IS_DATA_POSTING_FAILED = "IS_DATA_POSTING_FAILED";
    static final String COMPUTER_CREATED_TIME = "COMPUTER_CREATED_TIME";
    static final String SOFTWARE_CREATED_TIME = "SOFTWARE_CREATED_TIME";
    /**
     * Keys of the user-mapping section: the posted and unposted counts, the Y/N configured flag
     * and the property name holding the whole section as JSON.
     */
    public static final String USERMAPPING_SUCCESS = "SNUserMappingSucc";
    public static final String USERMAPPING_FAILURE = "SNUserMappingFail";
    static final String SOFTWARE_INSTALLATION_CREATED_TIME = "SOFTWARE_INSTALLATION_CREATED_TIME";
    static final String MANUFACTURER_CREATED_TIME = "MANUFACTURER_CREATED_TIME";
    static final String NETWORK_ADAPTER_CREATED_TIME = "NETWORK_ADAPTER_CREATED_TIME";
    public static final String USERMAPPING_DETAILS = "SNUSERMAPPING_DETAILS";
    public static final String USERMAPPING_CONFIGURED = "SNUserMappingConf";
    /**
     * SERVICENOW_SOFTWARE_USAGE is read as a boolean integration param; SERVICENOW_ENABLED_TIME is
     * the JSON key for the SERVICE_GRAPH_CONNECTOR_ENABLED_TIME value.
     */
    public static final String SERVICENOW_SOFTWARE_USAGE = "SERVICENOW_SOFTWARE_USAGE";
    public static final String SERVICENOW_ENABLED_TIME = "serviceNowEnabledTime";
    /**
     * Property name under which the flat JSON of interaction counters is stored.
     */
    public static final String INTEGRATIONS_SETTINGS_HEADER = "integration_Interaction_Data";

    /**
     * Tracking param names are built as INTEGRATIONS_SETTINGS + DOT + module + DOT + action, for
     * example "INTEGRATIONS_SETTINGS.jira.configureJira".
     */
    public static final String INTEGRATIONS_SETTINGS = "INTEGRATIONS_SETTINGS";
    public static final String DOT = ".";

    /**
     * Action suffixes that several modules share when their param names are built.
     */
    public static final String DOWNLOAD_ADDON = "downloadAddon";
    public static final String DOWNLOAD_PLUGIN = "downloadPlugin";
    public static final String SERVER_DOWNLOADADDON = "serverDownloadAddon";
    public static final String CLOUD_DOWNLOADADDON = "cloudDownloadAddon";
    public static final String SETTINGS = "settings";
    public static final String INTEGRATION_NOW = "integrationNow";

    /**
     * Output keys of the ServiceDesk Plus section; the counters themselves are read from params
     * under the "sdp" module name (SDP).
     */
    public static final String SERVICE_DESK_PLUS = "SDP";
    public static final String SERVICE_DESK_PLUS_OD = "SDPOD";
    public static final String ASSETEXPLORE = "AE";
    public static final String SDP_BASE_PAGE_COUNT = "sdpBasePageCount";

    /**
     * JIRA is used both as the module part of param names and as the output key for the
     * configureJira count; the rest are output keys.
     */
    public static final String JIRA = "jira";
    public static final String JIRAOD = "jiraOD";
    public static final String JIRA_DOWNLOAD_PLUGIN = "jiraDownloadPlugin";
    public static final String JIRA_SDP_BASE_PAGE_COUNT = "jiraBasePageCount";
    public static final String JIRA_SERVER_DOWNLOADADDON = "jiraServerDownloadAddon";
    public static final String JIRA_CLOUD_DOWNLOADADDON = "jiraCloudDownloadAddon";
    public static final String JIRA_INTEGRATION_NOW = "jiraIntegrationNow";

    /**
     * ZENDESK is the module part of param names; INTEGRATE is an action suffix, and the other two
     * are output keys.
     */
    public static final String ZENDESK = "zendesk";
    public static final String ZENDESK_BASE_PAGE_COUNT = "zendeskBasePageCount";
    public static final String ZENDESK_INTEGRATE_NOW = "zendeskIntegrateNow";
    public static final String INTEGRATE = "integrate";

    /**
     * SERVICENOW is both the module part and the output key for the configure count; the three SGC
     * names serve as both action suffix and output key.
     */
    public static final String SERVICENOW = "serviceNow";
    public static final String SNOW_DOWNLOAD_PLUGIN = "snowDownloadPlugin";
    public static final String SNOW_BASE_PAGE_COUNT = "snowBasePageCount";
    public static final String INSTALL_APP_SGC = "installAppSGC";
    public static final String CONF_SNOW_SGC = "configureServiceNowSGC";
    public static final String TRY_SERVICE_NOW_SGC = "tryServiceNowSGC";

    /**
     * Output keys of the analytics section; values are read under the "analyticsPlus" module name.
     */
    public static final String ANALYTICS_PLUS = "analyticsPlus";
    public static final String ANALYTICS_PLUS_BASE_PAGE_COUNT = "analyticsPlusBasePageCount";
    public static final String ANALYTICS_PLUS_DOWNLOADADDON = "analyticsPlusDownloadAddon";

    /**
     * Output keys of the third-party section; values are read under the module name
     * "tpIntegration" (TP_INEGERATION).
     */
    public static final String TP_BASE_PAGE_COUNT = "thirdPartyBasePageCount";
    public static final String TP_TENABLE_IO = "thirdPartyTenableIO";
    public static final String TP_TENABLE_SC = "thirdPartyTenableSC";
    public static final String TP_SPOTLIGHT = "thirdPartySpotlight";
    public static final String TP_INTEGRATION_NOW = "thirdPartyIntegration";

    /**
     * Module names and action suffixes used in param names: LAUNCH_VIEW gives each module's base
     * page count and the CONF_* names give its configure counts.
     */
    public static final String LAUNCH_VIEW = "launchView";
    public static final String SDP = "sdp";
    public static final String CONF_SDP = "configureSDP";
    public static final String CONF_SDPOD = "configureSDPOD";
    public static final String CONF_AE = "configureAE";
    public static final String CONF_JIRA = "configureJira";
    public static final String CONF_JIRAOD = "configureJiraOD";
    public static final String CONF_SNOW = "configureServiceNow";
    public static final String TP_INEGERATION = "tpIntegration";
    public static final String CONF_TENABLE_IO = "configureTenableIO";
    public static final String CONF_TENABLE_SC = "configureTenableSC";
    public static final String CONF_SPOTLIGHT = "configureSpotlight";
    /**
     * Property names for the SIEM tracker section and the PAM section.
     */
    public static final String ELAINTEGRATION_DETAILS = "ELAINTEGRATION_DETAILS";
    public static final String PAMINTEGRATION_DETAILS = "PAMINTEGRATION_DETAILS";

    /**
     * Builds the full tracker properties and returns the field itself. The field is replaced only
     * when it already holds entries, so a non-empty Properties returned by an earlier call is not
     * changed by a later one.
     */
    @Override
    public Properties getTrackerProperties() {
        SyMLogger.info(logger, sourceClass, "getProperties", "ServiceNow implementation starts...");
        // Resetting before the add* calls keeps entries from a previous run from mixing with this
        // run's values.
        if (!serviceNowTrackerProperties.isEmpty()) {
            serviceNowTrackerProperties = new Properties();
        }
        // These three helpers run before the try below. The first two catch their own errors.
        // addPAMIntegrationProperties does not, so a non-numeric PAM counter makes
        // Integer.parseInt throw NumberFormatException out of this method.
        this.addUserMappingProperty();
        this.addInteractionIntegrationDetails();
        this.addPAMIntegrationProperties();
        JSONObject jsonObject = new JSONObject();
        // Each put writes into the local JSON object. SN_PROPERTIES is set only after all of them
        // succeed, so one exception, such as one from the computer count query, leaves out both
        // SN_PROPERTIES and ELAINTEGRATION_DETAILS while the helper entries stay.
        try {
            jsonObject.put("isDataInSync", ServiceNowUtil.getInstance().getServiceNowParameter(IS_DATA_IN_SYNC));
            jsonObject.put("userValidation", ServiceNowUtil.getInstance().getServiceNowParameter(USER_VALIDATION));
            jsonObject.put("multiplePlugin", ServiceNowUtil.getInstance().getServiceNowParameter(MULTIPLE_PLUGIN));
            jsonObject.put("privilegeValidation", ServiceNowUtil.getInstance().getServiceNowParameter(PRIVILEGE_VALIDATION));
            jsonObject.put("isServiceNowEnabled", ServiceNowUtil.getInstance().getServiceNowParameter(IS_SERVICE_NOW_ENABLED));
            jsonObject.put("isDataSyncFailed", ServiceNowUtil.getInstance().getServiceNowParameter(IS_DATA_SYNC_FAILED));
            jsonObject.put("isDataPostingFailed", ServiceNowUtil.getInstance().getServiceNowParameter(IS_DATA_POSTING_FAILED));
            jsonObject.put("computerLastSyncTime", ServiceNowUtil.getInstance().getServiceNowParameter(COMPUTER_CREATED_TIME));
            jsonObject.put("softwareLastSyncTime", ServiceNowUtil.getInstance().getServiceNowParameter(SOFTWARE_CREATED_TIME));
            jsonObject.put("installationLastSyncTime", ServiceNowUtil.getInstance().getServiceNowParameter(SOFTWARE_INSTALLATION_CREATED_TIME));
            jsonObject.put("manufacturerLastSyncTime", ServiceNowUtil.getInstance().getServiceNowParameter(MANUFACTURER_CREATED_TIME));
            jsonObject.put("networkAdapterLastSyncTime", ServiceNowUtil.getInstance().getServiceNowParameter(NETWORK_ADAPTER_CREATED_TIME));
            // Row count of ServiceNowInvComputer; any exception from that query reaches the catch
            // below.
            jsonObject.put("noOfComputersSynced", this.getNoOfComputersSynced());

            boolean isServiceGraphEnabled = ServiceNowUtil.getInstance().getIsServiceGraphEnabled();
            jsonObject.put("isServiceGraphEnabled", String.valueOf(isServiceGraphEnabled));

            // Short-circuit: isSAMEnabled is queried only when service graph is enabled. When
            // service graph is disabled, the entry is "false" without that call.
            boolean isSAMEnabled = (isServiceGraphEnabled) && ServiceNowUtil.getInstance().isSAMEnabled();
            jsonObject.put("isSAMEnabled", String.valueOf(isSAMEnabled));

            // getIntegrationParams returns a boolean (see its use in addPAMIntegrationProperties),
            // stored here as "true" or "false".
            jsonObject.put("isSoftwareUsageEnabled", String.valueOf(SolutionUtil.getInstance().getIntegrationParams(SERVICENOW_SOFTWARE_USAGE)));

            jsonObject.put(SERVICENOW_ENABLED_TIME, IntegrationMETrackUtil.getParam("SERVICE_GRAPH_CONNECTOR_ENABLED_TIME"));
            serviceNowTrackerProperties.setProperty("SN_PROPERTIES", jsonObject.toString());

            // The SIEM tracker properties are stored as their toString form.
            serviceNowTrackerProperties.setProperty(ELAINTEGRATION_DETAILS, MEDCSIEMImpl.getTrackerProperties().toString());

        } catch (JSONException e) {
            // JSONException is caught apart only for its log message; both catches fall through
            // and return whatever was gathered so far.
            SyMLogger.error(logger, sourceClass, "getProperties", "JSONException occurred while constructing servicenow parameters ", e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "getProperties", "Exception occurred while constructing servicenow parameters ", e);
        }
        SyMLogger.info(logger, sourceClass, "getProperties", "Details Summary : " + serviceNowTrackerProperties);
        SyMLogger.info(logger, sourceClass, "getProperties", "ServiceNow implementation ends...");
        return serviceNowTrackerProperties;
    }
    
    /**
     * Adds the PAM section. isEnabled is 1 when the PAM_Integration_Enabled param is true,
     * otherwise 0. It is followed by four iframe counters parsed from param values.
     */
    private void addPAMIntegrationProperties()
    {
        JSONObject pamDetails = new JSONObject();
        int isPAMEnabled = 0;
        if(SolutionUtil.getInstance().getIntegrationParams("PAM_Integration_Enabled")){
            isPAMEnabled = 1;
        }
        pamDetails.put("isEnabled", isPAMEnabled);
        
        String count = SolutionUtilImpl.getInstance().getIntegrationParamsValue("PAM_DC_IFRAME_COUNT");
        // Example: "12" gives 12, while null or "" gives 0; "abc" or " 12" makes parseInt throw,
        // and nothing here catches it.
        int intCount = (count != null && !count.isEmpty()) ? Integer.parseInt(count) : 0;
        pamDetails.put("iFrameCount",intCount);
        
        count = SolutionUtilImpl.getInstance().getIntegrationParamsValue("PAM_DC_IFRAME_NO_ACP_ERR_COUNT");
        intCount = (count != null && !count.isEmpty()) ? Integer.parseInt(count) : 0;
        pamDetails.put("iFrameNoACPErrCount",intCount);
        
        count = SolutionUtilImpl.getInstance().getIntegrationParamsValue("PAM_DC_IFRAME_NO_USER_ERR_COUNT");
        intCount = (count != null && !count.isEmpty()) ? Integer.parseInt(count) : 0;
        pamDetails.put("iFrameNoUserErrCount",intCount);
        
        count = SolutionUtilImpl.getInstance().getIntegrationParamsValue("PAM_DC_IFRAME_NO_ACCESS_ERR_COUNT");
        intCount = (count != null && !count.isEmpty()) ? Integer.parseInt(count) : 0;
        pamDetails.put("iFrameNoAccessErrCount", intCount);
        
        // Stored with put rather than setProperty, so the value is the JSONObject itself, not a
        // string like the other entries.
        serviceNowTrackerProperties.put(PAMINTEGRATION_DETAILS, pamDetails);
    }
    
    /**
     * Reads every tracking param whose name starts with "INTEGRATIONS_SETTINGS." in one call. Each
     * add*Details then copies selected ones into one flat JSON, which is stored as a string under
     * INTEGRATIONS_SETTINGS_HEADER.
     */
    private void addInteractionIntegrationDetails(){
        JSONObject interactionIntegrationDetails = new JSONObject();
        String sourceMethod = "addInteractionIntegrationDetails";
        try {
            // The helpers below look values up by the full param name, prefix included.
            JSONObject IntegrationDBDetails = METrackerUtil.getMETrackParamsStartsWith((INTEGRATIONS_SETTINGS) + (DOT));
            addServiceDeskPlusDetails(IntegrationDBDetails, interactionIntegrationDetails);
            addJiraDetails(IntegrationDBDetails, interactionIntegrationDetails);
            addServiceNowDetails(IntegrationDBDetails, interactionIntegrationDetails);
            addZendeskDetails(IntegrationDBDetails, interactionIntegrationDetails);
            addAnalyticsPlusDetails(IntegrationDBDetails, interactionIntegrationDetails);
            addThirdPartyIntegrationDetails(IntegrationDBDetails, interactionIntegrationDetails);
            // Reached unless the bulk read or a call here throws; the per-module helpers catch and
            // log their own errors, so a failed module leaves only its own keys missing.
            serviceNowTrackerProperties.setProperty(INTEGRATIONS_SETTINGS_HEADER, interactionIntegrationDetails.toString());
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error: ", e);
        }
    }
    
    /**
     * Copies the four ServiceDesk Plus counters, defaulting each missing param to "0". For
     * example, "INTEGRATIONS_SETTINGS.sdp.configureSDPOD" lands under key "SDPOD". It returns the
     * same object it was given, and the caller ignores the return value.
     */
    private JSONObject addServiceDeskPlusDetails(JSONObject integrationDetails, JSONObject addServiceDeskPlusDetails){
        try { 
            addServiceDeskPlusDetails.put((SDP_BASE_PAGE_COUNT),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (SDP) + (DOT) + (LAUNCH_VIEW),"0"));
            addServiceDeskPlusDetails.put(SERVICE_DESK_PLUS,(integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (SDP) + (DOT) + (CONF_SDP),"0")));
            addServiceDeskPlusDetails.put(SERVICE_DESK_PLUS_OD,integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (SDP) + (DOT) + (CONF_SDPOD),"0"));
            addServiceDeskPlusDetails.put(ASSETEXPLORE,integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (SDP) + (DOT) + (CONF_AE),"0"));
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "addServiceDeskPlusDetails", "Error: ", e);
        }
        return addServiceDeskPlusDetails;
    }
    
    /**
     * Copies the seven Jira counters, each defaulting to "0". jiraDownloadPlugin takes its value
     * from the downloadAddon action, and jiraBasePageCount from launchView.
     */
    private JSONObject addJiraDetails(JSONObject integrationDetails, JSONObject addJiraDetails){
        try { 
            addJiraDetails.put((JIRA_SDP_BASE_PAGE_COUNT),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (JIRA) + (DOT) + (LAUNCH_VIEW),"0"));
            addJiraDetails.put(JIRA,(integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (JIRA) + (DOT) + (CONF_JIRA),"0")));
            addJiraDetails.put(JIRAOD,integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (JIRA) + (DOT) + (CONF_JIRAOD),"0"));
            addJiraDetails.put((JIRA_DOWNLOAD_PLUGIN),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (JIRA) + (DOT) + (DOWNLOAD_ADDON),"0"));
            addJiraDetails.put((JIRA_SERVER_DOWNLOADADDON),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (JIRA) + (DOT) + (SERVER_DOWNLOADADDON),"0"));
            addJiraDetails.put((JIRA_CLOUD_DOWNLOADADDON),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (JIRA) + (DOT) + (CLOUD_DOWNLOADADDON),"0"));
            addJiraDetails.put((JIRA_INTEGRATION_NOW),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (JIRA) + (DOT) + (INTEGRATION_NOW),"0"));
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "addJiraDetails", "Error: ", e);
        }
        return addJiraDetails;
    }
    
    /**
     * Copies the Zendesk counters: launchView goes to zendeskBasePageCount and integrate goes to
     * zendeskIntegrateNow, with "0" when absent.
     */
    private JSONObject addZendeskDetails(JSONObject integrationDetails, JSONObject addZendeskDetails){
        try { 
            addZendeskDetails.put((ZENDESK_BASE_PAGE_COUNT),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (ZENDESK) + (DOT) + (LAUNCH_VIEW),"0"));
            addZendeskDetails.put((ZENDESK_INTEGRATE_NOW),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (ZENDESK) + (DOT) + (INTEGRATE),"0"));
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "addZendeskDetails", "Error: ", e);
        }
        return addZendeskDetails;
    }
    
    /**
     * Copies the ServiceNow counters; unlike the other module helpers it returns nothing. The
     * three SGC counts go through getInteractionTrackingCount, which builds the same kind of param
     * name and uses the action name as the output key.
     */
    private void addServiceNowDetails(JSONObject integrationDetails, JSONObject addServiceNowDetails){
        try { 
            addServiceNowDetails.put((SNOW_BASE_PAGE_COUNT),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (SERVICENOW) + (DOT) + (LAUNCH_VIEW),"0"));
            addServiceNowDetails.put((SERVICENOW),(integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (SERVICENOW) + (DOT) + (CONF_SNOW),"0")));
            addServiceNowDetails.put((SNOW_DOWNLOAD_PLUGIN),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (SERVICENOW) + (DOT) + (DOWNLOAD_PLUGIN),"0"));
            addServiceNowDetails.put((INSTALL_APP_SGC),getInteractionTrackingCount(integrationDetails,SERVICENOW,INSTALL_APP_SGC));
            addServiceNowDetails.put((CONF_SNOW_SGC),getInteractionTrackingCount(integrationDetails,SERVICENOW,CONF_SNOW_SGC));
            addServiceNowDetails.put((TRY_SERVICE_NOW_SGC),getInteractionTrackingCount(integrationDetails,SERVICENOW,TRY_SERVICE_NOW_SGC));
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "addServiceNowDetails", "Error: ", e);
        }
    }
    
    /**
     * Copies the analytics counters; analyticsPlusDownloadAddon is read from the downloadPlugin
     * action.
     */
    private JSONObject addAnalyticsPlusDetails(JSONObject integrationDetails, JSONObject addAnalyticsPlusDetails){
        try { 
            addAnalyticsPlusDetails.put((ANALYTICS_PLUS_BASE_PAGE_COUNT),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (ANALYTICS_PLUS) + (DOT) + (LAUNCH_VIEW),"0"));
            addAnalyticsPlusDetails.put((ANALYTICS_PLUS_DOWNLOADADDON),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (ANALYTICS_PLUS) + (DOT) + (DOWNLOAD_PLUGIN),"0"));
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "addAnalyticsPlusDetails", "Error: ", e);
        }
        return addAnalyticsPlusDetails;
    }
    
    /**
     * Copies the third-party counters: page views, integrate-now clicks and the three configure
     * counts, all read under module "tpIntegration".
     */
    private JSONObject addThirdPartyIntegrationDetails(JSONObject integrationDetails, JSONObject addThirdPartyIntegrationDetails){
        try { 
            addThirdPartyIntegrationDetails.put((TP_BASE_PAGE_COUNT),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (TP_INEGERATION) + (DOT) + (LAUNCH_VIEW),"0"));
            addThirdPartyIntegrationDetails.put((TP_INTEGRATION_NOW),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (TP_INEGERATION) + (DOT) + (INTEGRATION_NOW),"0"));
            addThirdPartyIntegrationDetails.put((TP_TENABLE_IO),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (TP_INEGERATION) + (DOT) + (CONF_TENABLE_IO),"0"));
            addThirdPartyIntegrationDetails.put((TP_TENABLE_SC),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (TP_INEGERATION) + (DOT) + (CONF_TENABLE_SC),"0"));
            addThirdPartyIntegrationDetails.put((TP_SPOTLIGHT),integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (TP_INEGERATION) + (DOT) + (CONF_SPOTLIGHT),"0"));
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "addThirdPartyIntegrationDetails", "Error: ", e);
        }
        return addThirdPartyIntegrationDetails;
    }
    
    /**
     * Public and writes into the shared field, so calling it outside getTrackerProperties adds to
     * whatever that field currently holds. It stores both mapping counts plus a Y/N configured
     * flag as one JSON string.
     */
    public void addUserMappingProperty() {
        String sourceMethod = "addUserMappingProperty";
        try {
            Properties userMappingProperties = new Properties();
            Boolean isdataPosted = true;
            String userMappingEnabled = SolutionUtil.getInstance().getIntegrationParamsValue("SERVICENOW_USERMAPPING");
            // Example: "TRUE" or "true" gives "Y"; null, "" or "yes" gives "N".
            if (userMappingEnabled != null && !userMappingEnabled.isEmpty() && userMappingEnabled.equalsIgnoreCase("true")) {
                userMappingEnabled = "Y";
            } else {
                userMappingEnabled = "N";
            }
            // isdataPosted is always true here, so rows with IS_DATA_POSTED true are counted under
            // SNUserMappingSucc and rows with false under SNUserMappingFail.
            userMappingProperties = this.addUserMappingDetails(userMappingProperties, MEDCTrackerIntegrationImpl.USERMAPPING_SUCCESS, isdataPosted);
            userMappingProperties = this.addUserMappingDetails( userMappingProperties, MEDCTrackerIntegrationImpl.USERMAPPING_FAILURE, !isdataPosted);
            userMappingProperties.setProperty(USERMAPPING_CONFIGURED, userMappingEnabled);
            
            JSONObject addAssetJSONobj = new JSONObject();
            // The assembled Properties are converted to JSON and kept as its string form.
            addAssetJSONobj = METrackerUtil.createJSONObject(userMappingProperties);
            serviceNowTrackerProperties.setProperty(USERMAPPING_DETAILS, addAssetJSONobj.toString());
        } catch (Exception e) {
            SyMLogger.error(logger,sourceClass,sourceMethod,   "Error: ", e);
        }
    }
    
    /**
     * Runs a COUNT of RESOURCE_ID over DCSNOWUserMapping rows whose IS_DATA_POSTED equals
     * isdataPost, sets propertyName to that count as a string, and returns the same Properties it
     * was given.
     */
    public Properties addUserMappingDetails(Properties assetProperties, String propertyName, Boolean isdataPost) {
        String sourceMethod = "addUserMappingDetails";
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet dS = null;
        // "-" remains when the count value comes back null. If the query throws, the property is
        // not set at all, because setProperty sits inside the try.
        String dataCount = "-";
        try {
            SelectQueryImpl sQ = new SelectQueryImpl(Table.getTable("DCSNOWUserMapping"));
            Column resourceCount = new Column("DCSNOWUserMapping", "RESOURCE_ID").count();
            sQ.addSelectColumn(resourceCount);
            Criteria criteria = new Criteria(new Column("DCSNOWUserMapping", "IS_DATA_POSTED"), isdataPost, QueryConstants.EQUAL);
            sQ.setCriteria(criteria);
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            dS = relationalAPI.executeQuery(sQ, conn);
            // An aggregate without grouping returns a single row, so the loop reads one value.
            // COUNT skips rows whose RESOURCE_ID is null.
            while (dS.next()) {
                Object value = dS.getValue(1);
                if (value != null) {
                    dataCount = value.toString();
                }
            }
            assetProperties.setProperty(propertyName, dataCount);
            return assetProperties;
            
        } catch (Exception e) {
            SyMLogger.error(logger,sourceClass,sourceMethod,   "Error: ", e);
        } finally {
            // Closes the dataset and then the connection; errors while closing are logged, not
            // rethrown.
            try {
                if (dS != null) {
                    dS.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, "sourceMethod", "Exception when closing streams : ", e);
            }
        }
        // Reached only after an exception; the Properties comes back without the requested entry.
        return assetProperties;
    }
    
    /**
     * Loads the COMPUTER_ID of every ServiceNowInvComputer row into a DataObject and returns how
     * many rows it holds for that table. Exceptions propagate to the try in getTrackerProperties.
     */
    private Integer getNoOfComputersSynced() throws Exception{
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ServiceNowInvComputer"));
        selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvComputer", "COMPUTER_ID"));
        DataObject dataObject = DataAccess.get(selectQuery);
        return dataObject.size("ServiceNowInvComputer");
    }
    
    /**
     * Builds "INTEGRATIONS_SETTINGS.<module>.<key>" and returns that param's value as a string, or
     * "0" when it is absent. For example, ("serviceNow", "installAppSGC") reads
     * "INTEGRATIONS_SETTINGS.serviceNow.installAppSGC".
     */
    private String getInteractionTrackingCount(JSONObject integrationDetails ,String moduleName , String keyName) {
        return integrationDetails.optString((INTEGRATIONS_SETTINGS) + (DOT) + (moduleName) + (DOT) + (keyName),"0");
    }
}
