/*
 * Declares a flat set of public string keys on top of those inherited from DCFactoryConstantsCore,
 * with no state or logic. Each field is a compile-time constant, so code that references it has
 * the literal inlined when it is compiled; changing a value therefore needs those callers rebuilt
 * as well.
 */
package com.me.dc.server.factory;

/**
 * Extending the core constants class means one reference to DCFactoryConstants reaches both the
 * inherited keys and the ones added here.
 */
public class DCFactoryConstants extends DCFactoryConstantsCore {
	/**
	 * Field name and value do not always match: DC_PATCH_DBSYNC_CLASS_NAME holds
	 * DC_PATCH_DBSYNC_CLASS, without the _NAME suffix, so the value cannot be derived from the
	 * field name.
	 */
	public static final String DC_PATCH_DBSYNC_CLASS_NAME = "DC_PATCH_DBSYNC_CLASS";
	public static final String DC_CIS_DBSYNC_CLASS_NAME = "DC_CIS_DBSYNC_CLASS";
	public static final String DM_REPORTAPI_CLASS = "DM_REPORTAPI_CLASS";
	public static final String DC_GLOBALMONTHLYTASK_CLASS_NAME = "DC_GLOBALMONTHLYTASK_CLASS";
	public static final String DC_PATCH_GRAPH_CLASS_NAME = "DC_PATCH_GRAPH_CLASS";
	/**
	 * Unlike the fields above, the _NAME suffix is part of the value here, as it is in the next
	 * line and in the support-file, rebrand, dashboard, security-settings and homepage keys below.
	 */
	public static final String DC_SOLUTION_UTIL_CLASS_NAME = "DC_SOLUTION_UTIL_CLASS_NAME";
	public static final String DC_INTEGRATION_UTIL_CLASS_NAME = "DC_INTEGRATION_UTIL_CLASS_NAME";
	public static final String DC_UTIL_ACCESS_API_CLASS = "DC_UTIL_ACCESS_API_CLASS";
	/**
	 * Again the value differs from the field name: DC_SERVER_SETTINGS_UTIL_NAME holds
	 * DC_SERVER_SETTINGS_UTIL_CLASS.
	 */
	public static final String DC_SERVER_SETTINGS_UTIL_NAME = "DC_SERVER_SETTINGS_UTIL_CLASS";
	public static final String DM_FEATURE_TRACKING_CLASS = "DM_FEATURE_TRACKING_CLASS";
	/**
	 * Holds DC_OSD_API_CLASS, so the trailing _NAME of the field is absent from the value.
	 */
	public static final String DC_OSD_API_CLASS_NAME="DC_OSD_API_CLASS" ;
	public static final String DC_COUNTRY_PROVIDER = "DC_COUNTRY_PROVIDER";
	public static final String DC_SUPPORTFILE_CREATION_API_CLASS_NAME="DC_SUPPORTFILE_CREATION_API_CLASS_NAME";
	public static final String DC_REBRANDSAVE_API_CLASS_NAME="DC_REBRANDSAVE_API_CLASS_NAME";
	public static final String DASHBOARD_CLASS_NAME="DASHBOARD_CLASS_NAME";
	public static final String DC_SECURITYSETTINGS_API_CLASS_NAME ="DC_SECURITYSETTINGS_API_CLASS_NAME";
	public static final String DC_HOMEPAGE_API_CLASS_NAME = "DC_HOMEPAGE_API_CLASS_NAME";
    public static final String DC_USER_ACCOUNT_MANAGEMENT_CLASS = "DC_USER_ACCOUNT_MANAGEMENT_CLASS";
    public static final String DC_MSP_UTIL = "DC_MSP_UTIL";
    public static final String DC_MSP_MDM_UTIL = "DC_MSP_MDM_UTIL";
    public static final String DC_MDM_INTEG_API = "DC_MDM_INTEG_API";
    public static final String DC_REMOTE_ACCESS_API_CLASS = "DC_REMOTE_ACCESS_API_CLASS";
    public static final String LINUX_AGENT_HANDLER_CLASS = "LINUX_AGENT_HANDLER_CLASS";
    public static final String MAC_AGENT_HANDLER_CLASS = "MAC_AGENT_HANDLER_CLASS";
    public static final String COMMON_PROBE_SYNC_API_CLASS = "COMMON_PROBE_SYNC_API_CLASS";
    public static final String DC_CHAT_API_CLASS = "DC_CHAT_API_CLASS";
    public static final String DC_GLOBALWEEKLYTASK_CLASS = "DC_GLOBALWEEKLYTASK_CLASS";
    public static final String DC_SCAN_UTIL_API_CLASS = "DC_SCAN_UTIL_API_CLASS";
    public static final String DC_COMPLIANCE_SCAN_UTIL_API_CLASS = "DC_COMPLIANCE_SCAN_UTIL_API_CLASS";
    public static final String DC_SYSTEM_MANAGER_API_CLASS="DC_SYSTEM_MANAGER_API_CLASS";
    public static final String DC_ROLE_MGMT_SERVICE_CLASS="DC_ROLE_MGMT_SERVICE_CLASS";
    public static final String DC_STORAGE_API_CLASS = "DC_STORAGE_API_CLASS";
    /**
     * The value reverses the field's word order, MDM_SGS rather than SGS_MDM, so lookups must use
     * this constant rather than a string typed by hand from the field name.
     */
    public static final String SGS_MDM_DYNAMIC_MODULES="MDM_SGS_DYNAMIC_MODULES";
    public static final String DC_AGENT_AUTH_INFO_PROCESSOR_CLASS="DC_AGENT_AUTH_INFO_PROCESSOR_CLASS";
    public static final String SCHEDULEREPORTS_UTIL="SCHEDULEREPORTS_UTIL";
    /**
     * The handler keys that follow differ only in their product prefix and each value matches its
     * field name exactly, with one threats-util key among them.
     */
    public static final String DC_SERVICE_HANDLER_CLASS = "DC_SERVICE_HANDLER_CLASS";
    public static final String PM_SERVICE_HANDLER_CLASS = "PM_SERVICE_HANDLER_CLASS";
    public static final String PMP_SERVICE_HANDLER_CLASS = "PMP_SERVICE_HANDLER_CLASS";
    public static final String PROBE_SERVER_SERVICE_HANDLER_CLASS = "PROBE_SERVER_SERVICE_HANDLER_CLASS";
    public static final String RAP_SERVICE_HANDLER_CLASS = "RAP_SERVICE_HANDLER_CLASS";
    public static final String RC_SERVICE_HANDLER_CLASS = "RC_SERVICE_HANDLER_CLASS";
    public static final String BSP_SERVICE_HANDLER_CLASS = "BSP_SERVICE_HANDLER_CLASS";
    public static final String VMP_SERVICE_HANDLER_CLASS = "VMP_SERVICE_HANDLER_CLASS";
    public static final String VMP_THREATS_UTIL_CLASS = "VMP_THREATS_UTIL_CLASS";
    public static final String DCP_SERVICE_HANDLER_CLASS = "DCP_SERVICE_HANDLER_CLASS";
    public static final String MDM_SERVICE_HANDLER_CLASS = "MDM_SERVICE_HANDLER_CLASS";
    public static final String SOM_APPROVAL_API="SOM_APPROVAL_API";
    public static final String DC_ANALYTICS_PLUS_INTEGRATION_API_CLASS="DC_ANALYTICS_PLUS_INTEGRATION_API_CLASS";
    public static final String SENSORS_CLASS="SENSORS_CLASS";
    public static final String REMOTE_ACTION_CLASS="REMOTE_ACTION_CLASS";
}
