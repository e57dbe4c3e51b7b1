/*
 * Holds the string keys, application names and numeric codes that the integration code shares, and
 * hands out the SolutionUtilAPI implementation. Callers get that implementation through
 * getInstance, which passes the request straight to DCApiFactoryProvider. reInitializeObject nulls
 * the provider's public solutionUtilAPI field, so what getInstance returns afterward depends on
 * how the provider fills that field. Every member is static and the class cannot be instantiated.
 */
package com.adventnet.sym.server.mesolutions.util;

import com.me.dc.server.factory.DCApiFactoryProvider;

public class SolutionUtil {
  
   /**
    * Kept as a String rather than an int, so comparisons against it need equals, not ==.
    */
   public static final String PATCH_CLASS_ID = "35";
   /**
    * Each _ENABLED key in these plugin groups has an _ENABLED_TIME key with the same prefix. The
    * values use their own mixed casing, which differs from the constant names, so when searching
    * stored data for a key, use the value exactly as written and not the constant name.
    */
   public static final String SERVICENOW_SWPACKAGE_LAST_SYNC_TIME = "SNOW_SWPackage_Last_Sync_Time";
   public static final String SERVICENOW_PLUGIN_ENABLED            = "SNOW_Plugin_Enabled";
   public static final String SERVICENOW_PLUGIN_ENABLED_TIME       = "SNOW_Plugin_Enabled_Time";
   public static final String ZENDESK_PLUGIN_ENABLED            = "Zendesk_Plugin_Enabled";
   public static final String ZENDESK_PLUGIN_ENABLED_TIME       = "Zendesk_Plugin_Enabled_Time";
   public static final String FRESHSERVICE_PLUGIN_ENABLED            = "Freshservice_Plugin_Enabled";
   public static final String FRESHSERVICE_PLUGIN_ENABLED_TIME  	 = "Freshservice_Plugin_Enabled_Time";
   
   /**
    * Keys for the asset deletion and disposal settings, with MDM_ variants alongside the plain
    * ones; through SDP_MDM_ASSET_DEL_INTEGRATION each value is identical to its constant's name.
    */
   public static final String SDP_ASSET_DEL_VALUE          = "SDP_ASSET_DEL_VALUE";
   public static final String SDP_ASSET_DEL_STATE_VALUE = "SDP_ASSET_DEL_STATE_VALUE";
   public static final String SDP_MDM_ASSET_DEL_STATE_VALUE = "SDP_MDM_ASSET_DEL_STATE_VALUE";
   public static final String SDP_MDM_ASSET_DISPOSE_STATE_VALUE = "SDP_MDM_ASSET_DISPOSE_STATE_VALUE";
   public static final String SDP_MDM_ASSET_DISPOSE_INTEGRATION = "SDP_MDM_ASSET_DISPOSE_INTEGRATION";
   public static final String SDP_ASSETSTATEID_VALUE       = "SDP_ASSETSTATEID_VALUE";
   public static final String SDP_MDM_ASSET_DISPOSE_VALUE       = "SDP_MDM_ASSET_DISPOSE_VALUE";
   public static final String SDP_MDM_ASSET_DEL_VALUE          = "SDP_MDM_ASSET_DEL_VALUE";
   public static final String SDP_POST_OWNER               = "SDP_POST_OWNER";
   public static final String SDPOD_SWTYPE_POST         = "SDPOD_SWTYPE_POST";
   public static final String SDPOD_SWTYPE_UPDATETIME     = "SDPOD_SWTYPE_UPDATETIME";
   public static final String SDP_MDM_POST_OWNER        = "SDP_MDM_POST_OWNER";
   public static final String SDP_ASSET_DEL_INTEGRATION = "SDP_ASSET_DEL_INTEGRATION";
   public static final String SDP_MDM_ASSET_DEL_INTEGRATION = "SDP_MDM_ASSET_DEL_INTEGRATION";
    
   /**
    * APPNAME is a prefix of APPNAME_SDPOD, so a startsWith check against "HelpDesk" would also
    * match "HelpDeskOD"; identify a product by comparing the whole value with equals.
    */
   public static final String APPNAME = "HelpDesk";
   public static final String APPNAME_SDPOD = "HelpDeskOD";
   public static final String APPNAME_AE = "AssetExplorer";
   public static final String APPNAME_PAM = "PrivilegedAccessManagement";
   public static final String SDP_INV_INTEGRATION          = "SDP_INV_INTEGRATION";
   public static final String SDP_PLUGIN_ENABLED           = "SDP_PLUGIN_ENABLED";
   public static final String SDP_MDM_INV_INTEGRATION      = "SDP_MDM_INV_INTEGRATION";
   public static final String SDP_SWD_INTEGRATION          = "SDP_SWD_INTEGRATION";
   public static final String SDP_HTR_INTEGRATION          = "SDP_HTR_INTEGRATION";
   public static final String SDP_RDS_INTEGRATION          = "SDP_RDS_INTEGRATION";
   public static final String INTEGRATION_DISABLED            = "INTEGRATION_DISABLED";
   public static final String JIRA_PLUGIN_ENABLED           = "Jira_Plugin_Enabled";
   public static final String JIRA_PLUGIN_ENABLED_TIME = "Jira_Plugin_Enabled_Time";
   public static final String JIRACLOUD_PLUGIN_ENABLED     = "JiraCloud_Plugin_Enabled";
   public static final String JIRACLOUD_PLUGIN_ENABLED_TIME = "JiraCloud_Plugin_Enabled_Time";
   public static final String SDP_XML_POST         = "SDP_XML_POST";
   public static final String DISABLE_SWNOTIFY_SCAN                = "DISABLE_SWNOTIFY_SCAN";
   public static final String ANALYTICSPLUS_PLUGIN_ENABLED     = "AnalyticsPlus_Plugin_Enabled";
    public static final String ANALYTICSPLUS_PLUGIN_ENABLED_TIME = "AnalyticsPlus_Plugin_Enabled_Time";
    public static final String ANALYTICSPLUSCLOUD_PLUGIN_ENABLED     = "AnalyticsPlusCloud_Plugin_Enabled";
    public static final String ANALYTICSPLUSCLOUD_PLUGIN_ENABLED_TIME = "AnalyticsPlusCloud_Plugin_Enabled_Time";
    /**
     * These hold only the names of the SDPOD OAuth and file entries; each value is the key name
     * itself, not a credential.
     */
    public static final String SDPODOAUTH_REFRESHTOKEN  	 = "SDPODOAUTH_REFRESHTOKEN";
    public static final String SDPODOAUTH_ACCESSTOKEN   	 = "SDPODOAUTH_ACCESSTOKEN";
    public static final String SDPODOAUTH_CLIENTID     	 = "SDPODOAUTH_CLIENTID";
    public static final String SDPODOAUTH_CLIENTSECRET  	 = "SDPODOAUTH_CLIENTSECRET";
    public static final String SDPODAUTH_ACCESSTOKEN_EXPIRYTIME = "SDPODAUTH_ACCESSTOKEN_EXPIRYTIME";
	public static final String SDPOD_DATACENTER     	 = "SDPOD_DATACENTER";
    public static final String SDPOD_FILEID     		= "SDPOD_FILEID";
    public static final String SDPOD_FILENAME     	= "SDPOD_FILENAME";
    
    
    public static final String PAM_INTEGRATION_ENABLED = "PAM_Integration_Enabled";
    /**
     * Two distinct int codes. Nothing here defines any other value or an ordering, so match them
     * with == and not with range tests.
     */
    public static final int ACTIVE_USER = 2;
    public static final int DISABLED_USER = 1;
    /**
     * Each camelCase _PARAM value pairs by suffix with an upper-case SDPOD_ key declared just
     * after; for example, SDPOD_ADMIN_USER_EMAIL_PARAM ("sdpodAdminUserEmail") pairs with
     * SDPOD_ADMIN_USER_EMAIL. SDPOD_BUNDLED_INTEGRATION_PARAM is the only one whose value,
     * "isBundledIntegrationEnabled", lacks the sdpod prefix.
     */
    public static final String SDPOD_INTEGRATION_APPROVAL_PENDING_PARAM = "sdpodIntegrationApprovalPending";
    public static final String SDPOD_HELPDESK_INSTANCE_ZAAID_PARAM = "sdpodZaaid";
    public static final String SDPOD_ADMIN_USER_EMAIL_PARAM = "sdpodAdminUserEmail";
    public static final String SDPOD_ADMIN_USER_NAME_PARAM = "sdpodAdminUserName";
    public static final String SDPOD_WAITING_FOR_APPROVAL_ENABLED_PARAM = "sdpodWaitingForApprovalEnabled";
    public static final String SDPOD_BUNDLED_INTEGRATION_PARAM = "isBundledIntegrationEnabled";
    
    /**
     * The first six keys here mirror the six _PARAM names above. SDPOD_INTEGRATION_ENABLED and the
     * three SDP_OAUTH_ keys have no _PARAM counterpart.
     */
    public static final String SDPOD_INTEGRATION_APPROVAL_PENDING = "SDPOD_INTEGRATION_APPROVAL_PENDING";
    public static final String SDPOD_HELPDESK_INSTANCE_ZAAID = "SDPOD_HELPDESK_INSTANCE_ZAAID";
    public static final String SDPOD_ADMIN_USER_EMAIL = "SDPOD_ADMIN_USER_EMAIL";
    public static final String SDPOD_ADMIN_USER_NAME = "SDPOD_ADMIN_USER_NAME";
    public static final String SDPOD_WAITING_FOR_APPROVAL_ENABLED = "SDPOD_WAITING_FOR_APPROVAL_ENABLED";
    public static final String SDPOD_BUNDLED_INTEGRATION = "SDPOD_BUNDLED_INTEGRATION";
    public static final String SDPOD_INTEGRATION_ENABLED = "SDPOD_INTEGRATION_ENABLED";
    public static final String SDP_OAUTH_REFRESH_TOKEN = "SDP_OAUTH_REFRESH_TOKEN";
    public static final String SDP_OAUTH_ACCESS_TOKEN = "SDP_OAUTH_ACCESS_TOKEN";
    public static final String SDP_OAUTH_ACCESS_TOKEN_EXPIRY_TIME = "SDP_OAUTH_ACCESS_TOKEN_EXPIRY_TIME";
    
    /**
     * These unprefixed keys are distinct strings from the product-specific ones above; for
     * example, "Plugin_Enabled" never equals "SNOW_Plugin_Enabled", so generic and per-product
     * entries cannot collide.
     */
    public static final String PORTAL_ID = "PORTAL_ID";
    public static final String Plugin_Enabled = "Plugin_Enabled";
    public static final String Plugin_Enabled_Time = "Plugin_Enabled_Time";
    public static final String New_Signup = "New_Signup";
    public static final String RDS_Count = "RDS_Count";
    public static final String SWConfig_Count = "SWConfig_Count";
    public static final String Remote_Shutdown_Count = "Remote_Shutdown_Count";
    public static final String Config_Template_Count = "Config_Template_Count";
    public static final String Sys_Manager_Count = "Sys_Manager_Count";
    public static final String User_Count = "User_Count";
    
    
    /**
     * Some values here do not follow their constant names. SERV_TAG_AS_UNQ maps to
     * "ASSET_SERVICE_TAG_AS_UNIQUE", and UNMANAGED_SDP_ASSET_SCHEDULE_CLENAUP maps to
     * "UnmanagedSDPAssetScheduleCleanUp", so trace reads of these keys by value.
     */
    public static final String IS_VERY_FIRST_TIME_SCHEDULE = "isVeryFirstTimeSchedule";
    public static final String UNMANAGED_SDP_ASSET_SCHEDULE_CLENAUP = "UnmanagedSDPAssetScheduleCleanUp";
    public static final String MODIFY_PERIODIC_TIME = "modifyPeriodicTime";
    public static final String BULK_RESOURCE_ID_CLEANUP = "bulkResourceIdCleanup";
    public static final String REMOVABLE_ASSET_STATE = "removableAssetState";
    public static final String SERV_TAG_AS_UNQ = "ASSET_SERVICE_TAG_AS_UNIQUE";
    public static final String PKIX_EXCEPTION = "PKIX_EXCEPTION";
    
    
    
    /**
     * Private and empty, so the class can only be used through its static members.
     */
    private SolutionUtil() {
    
    }
    
    /**
     * Adds no caching or checks of its own; each call returns whatever
     * DCApiFactoryProvider.getSolutionUtilAPI() gives at that moment.
     */
    public static SolutionUtilAPI getInstance() { 
        return DCApiFactoryProvider.getSolutionUtilAPI();
    }

    /**
     * Writes null directly into DCApiFactoryProvider's public static solutionUtilAPI field. Code
     * that reads that field directly sees null until it is assigned again, while getInstance goes
     * through the provider's getter.
     */
    public static void reInitializeObject() {
        DCApiFactoryProvider.solutionUtilAPI = null;
    }
    
}
