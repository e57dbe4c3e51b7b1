/*
 * Defines string constants that name UI messages, grouped by the module that shares each one.
 * Almost every value equals its field name, so a stored message name can be matched to a field
 * directly; a few values differ and are pointed out beside them. Handlers such as
 * InvTempMsgHandler read a message row's MSG_NAME and compare it case-insensitively with these
 * values to decide how to rewrite or hide that message. Extending SoMMsgConstants lets callers
 * reach the inherited constants through this class name as well.
 */
package com.adventnet.sym.webclient.message;

/**
 * Every field is a static final String set from a literal, so it is a compile-time constant. Java
 * copies such values into each class that uses them, and those classes must be recompiled if a
 * value here changes. A field here with the same name as one in SoMMsgConstants would hide the
 * inherited field.
 */
public class CommonMsgConstants extends SoMMsgConstants {
	/**
	 * Handlers pick their branch from the message name alone, so two fields sharing one value
	 * would select the same branch wherever either is tested.
	 */
	public static final String SCAN_NOT_POSTED_SDP = "SCAN_NOT_POSTED_SDP";
	public static final String AV_DEF_MSG = "AV_DEF_MSG";
	public static final String PAGE_CORRUPTION = "PAGE_CORRUPTION";
	public static final String CONFIGURE_MAINTENANCE_WINDOW_INDEX_CORRUPTION = "CONFIGURE_MAINTENANCE_WINDOW_INDEX_CORRUPTION";
	public static final String RUN_MAINTENANCE_WINDOW = "RUN_MAINTENANCE_WINDOW";
	public static final String UNDERSCORE_VERIFICATION = "UNDERSCORE_VERIFICATION";
	public static final String MSSQL_SERVER_VERSION_VERIFICATION = "MSSQL_SERVER_VERSION_VERIFICATION";
	public static final String VMP_LINUX_SUPPORT_MSG = "VMP_LINUX_SUPPORT_MSG";
	/**
	 * A _WRITE name here has a plain twin further down, VUL_DB_NOT_SCHEDULE. InvTempMsgHandler
	 * shows that _WRITE and _READ names can be given different content, so each variant needs its
	 * own value.
	 */
	public static final String VUL_DB_NOT_SCHEDULE_PATCH_WRITE = "VUL_DB_NOT_SCHEDULE_PATCH_WRITE";
	public static final String APD_NOT_CONFIGURED_WRITE = "APD_NOT_CONFIGURED_WRITE";
	public static final String PATCH_STORE_CHANGE_WRITE = "PATCH_STORE_CHANGE_WRITE";
	public static final String PATCH_DB_SETTINGS_WRITE = "PATCH_DB_SETTINGS_WRITE";

	public static final String SUSE_FEATURE_MSG = "SUSE_FEATURE_MSG";

	public static final String DC_SERVER_MINIMUM_REQUIREMENT = "DC_SERVER_MINIMUM_REQUIREMENT";
	public static final String MIGRATE_DC_TO_64_BIT = "MIGRATE_DC_TO_64_BIT";

	public static final String CIS_COMPLIANCE = "CIS_COMPLIANCE";
	public static final String CIS_LINUX_COMPLIANCE = "CIS_LINUX_COMPLIANCE";
	public static final String QUARANTINE_COMPLIANCE = "QUARANTINE_COMPLIANCE";
	public static final String CIS_DB_NOT_UPTODATE = "CIS_DB_NOT_UPTODATE";
	public static final String CIS_DB_SYNC_FAILED = "CIS_DB_SYNC_FAILED";
	public static final String HIDDEN_SDP_USERS_MSG = "HIDDEN_SDP_USERS_MSG";
	public static final String NO_TFA_FOR_SDP_USERS_MSG = "NO_TFA_FOR_SDP_USERS_MSG";
	public static final String NETWORKDEVICE_MGMT_MODULE = "NETWORKDEVICE_MGMT_MODULE";
	public static final String NETWORKDEVICE_DLLS_UPDATE = "NETWORKDEVICE_DLLS_UPDATE";
	public static final String ORACLE_FEATURE_MSG = "ORACLE_FEATURE_MSG";
	public static final String PARDUS_FEATURE_MSG = "PARDUS_FEATURE_MSG";
	public static final String ROCKY_FEATURE_MSG = "ROCKY_FEATURE_MSG";
	public static final String MAC_AD_MSG = "MAC_AD_MSG";
	public static final String SECURITY_ADDON_LIMITED_LICENSE_PURCHASED = "SECURITY_ADDON_LIMITED_LICENSE_PURCHASED";
	public static final String SCREEN_REC_STORAGE = "SCREEN_REC_STORAGE";
	public static final String LICENSE_SHORTFALL_MESSAGE = "LICENSE_SHORTFALL_MESSAGE";
	public static final String LICENSE_OVERFLOW_MESSAGE = "LICENSE_OVERFLOW_MESSAGE";
	/**
	 * Unlike the upper-case message names around them, these two values are camel-case strings.
	 * Changing either one changes the exact key that any code using it reads or writes.
	 */
	public static final String DEFAULT_RO_DETAILS = "defaultRODetails";
	public static final String BRANCH_NAME = "remoteOfficeName";
	public static final String DEFAULT_REMOTE_OFFICE_MSP_AZURE = "DEFAULT_REMOTE_OFFICE_MSP_AZURE";
	public static final String DEFAULT_REMOTE_OFFICE_MSP_ABM = "DEFAULT_REMOTE_OFFICE_MSP_ABM";
	public static final String SERVER_LICENSE_LIMIT_EXCEEDED = "SERVER_LICENSE_LIMIT_EXCEEDED";
	public static final String VULN_DETAILED_VIEW = "VULN_DETAILED_VIEW";
	public static final String DETAILED_VIEWS = "DETAILED_VIEWS";
	public static final String PATCH_MDM_PROFILE_PREREQUISITES_NOT_CONFIGURED = "PATCH_MDM_PROFILE_PREREQUISITES_NOT_CONFIGURED";
	public static final String ABM_ENROLLMENT_NOT_CONFIGURED = "ABM_ENROLLMENT_NOT_CONFIGURED";
	public static final String SEAMLESS_PATCHING_PENDING_MACHINES = "SEAMLESS_PATCHING_PENDING_MACHINES";
	public static final String MC_DETAILED_VIEW = "MC_DETAILED_VIEW";
	public static final String SOFTWARE_VULN_DETAILED_VIEW = "SOFTWARE_VULN_DETAILED_VIEW";
	public static final String CENTOS_STREAM_FEATURE_MSG = "CENTOS_STREAM_FEATURE_MSG";
	public static final String MC_COLLECTION_FLOW = "MC_COLLECTION_FLOW";
	public static final String OLD_MC_COLLECTION = "OLD_MC_COLLECTION";
	public static final String PATCH_DEPLOYMENT_TROUBLESHOOTING_MSG = "PATCH_DEPLOYMENT_TROUBLESHOOTING_MSG";
	public static final String SOM_NOT_DEFINED_MSP_WRITE = "SOM_NOT_DEFINED_MSP_WRITE";
	public static final String QUERYREPORTS_WITH_CPS_TABLE_MSG = "QUERYREPORTS_WITH_CPS_TABLE_MSG";
	public static final String OFFLINE_META_DOWNLOAD_FAILED = "OFFLINE_META_DOWNLOAD_FAILED";
	public static final String AGENT_SERVER_TRUSTEDCOMMUNICATION_FAILURE = "AGENT_SERVER_TRUSTEDCOMMUNICATION_FAILURE";
	public static final String EOS_LEGACY_DEVICES = "EOS_LEGACY_DEVICES";

	/************************************************************
	 *** Messages shared across modules.
	 ************************************************************/
	public static final String PROXY_NOT_CONFIGURED_PATCH_WRITE = "PROXY_NOT_CONFIGURED_PATCH_WRITE";
	/**
	 * The section banners only group the fields visually. All fields share one flat namespace on
	 * this class, so a name can appear in only one section.
	 */
	public static final String NO_CONF_ADDED = "NO_CONF_ADDED";
	public static final String RTE_HELP_CARD = "RTE_HELP_CARD";
	public static final String TRASH_LIMIT_EXCEEDED = "TRASH_LIMIT_EXCEEDED";
	public static final String TRASH_DELETE_MSG = "TRASH_DELETE_MSG";
	public static final String PATCH_BIOS_MSG = "PATCH_BIOS_MSG";
	public static final String FEATURE_PACKS_WRITE = "FEATURE_PACKS_WRITE";

	/************************************************************
	 *** Messages shared with software deployment.
	 ************************************************************/
	public static final String SWD_SSP_SUPP_OS = "SWD_SSP_SUPP_OS";
	public static final String SWD_SSP_APPROVAL = "SWD_SSP_APPROVAL";
	public static final String SWD_REPO_CHANGED = "SWD_REPO_CHANGED";
	public static final String SWD_NEW_FEATURE = "SWD_NEW_FEATURE";
	public static final String SWD_SYNC = "SWD_SYNC";
	public static final String PACK_NOT_UPDATE = "PACK_NOT_UPDATE";
	public static final String PACK_NOT_ADDED = "PACK_NOT_ADDED";
	public static final String REPOSITORY_NOT_CONFIGURED = "REPOSITORY_NOT_CONFIGURED";
	public static final String HTTP_SWSTORE_CHANGE = "HTTP_SWSTORE_CHANGE";
	public static final String CLOSED_NETWORK_SD = "CLOSED_NETWORK_SD"; //No I18N
	public static final String ADD_COMPUTERS_EVALUATION_CG_SD_WRITE = "ADD_COMPUTERS_EVALUATION_CG_SD_WRITE"; //No I18N
	public static final String ADD_COMPUTERS_EVALUATION_CG_SD_READ = "ADD_COMPUTERS_EVALUATION_CG_SD_READ"; //No I18N
	public static final String REPOSITORY_NOT_ACCESSIBLE = "REPOSITORY_NOT_ACCESSIBLE"; // No I18n
	public static final String COPY_OLD_SERVER_PACKAGES = "COPY_OLD_SERVER_PACKAGES"; // No I18n
	public static final String SD_CLOUD_STORAGE_MSG = "SD_CLOUD_STORAGE_MSG";
	/************************************************************
	 *** Messages shared with patch.
	 ************************************************************/
	public static final String SUPERSEDED_PATCH_SUPPORT_EXTENSION_ENABLED = "SUPERSEDED_PATCH_SUPPORT_EXTENSION_ENABLED";
	/**
	 * The value ends in _MSG while the field ends in _PAGE. Code that matches a stored message
	 * name must go by the value, not the field name.
	 */
	public static final String PATCH_SUMMARY_PAGE = "PATCH_SUMMARY_MSG";
	public static final String PATCH_SCAN_OS_DETAILS = "PATCH_SCAN_OS_DETAILS";
	public static final String PATCH_SCAN_DETAILS = "PATCH_SCAN_DETAILS";
	public static final String PATCH_REBOOT_REQUIRED = "PATCH_REBOOT_REQUIRED";
	public static final String PATCH_DEPLOY_FAILED = "PATCH_DEPLOY_FAILED";
	public static final String PATCH_DOMAIN_VAL_FAILED = "PATCH_DOMAIN_VAL_FAILED";
	public static final String PATCH_SUPPORT_MSG = "PATCH_SUPPORT_MSG";
	public static final String PATCH_TUESDAY_MSG = "PATCH_TUESDAY_MSG";
	public static final String PROB_SYNC_PATCH_DB = "PROB_SYNC_PATCH_DB";
	public static final String PATCH_NEW_LINUX_SUPPORT = "PATCH_NEW_LINUX_SUPPORT";
	public static final String VUL_DB_NOT_SCHEDULE = "VUL_DB_NOT_SCHEDULE";
	public static final String NO_EMAIL_VUL_DB = "NO_EMAIL_VUL_DB";
	public static final String NO_EMAIL_PATCH_DEPLOY = "NO_EMAIL_PATCH_DEPLOY";
	public static final String VUL_DB_NOT_UPTODATE = "VUL_DB_NOT_UPTODATE";
	public static final String VUL_DB_NOT_UPTODATE_APD = "VUL_DB_NOT_UPTODATE_APD";
	public static final String ADD_COMPUTERS_EVALUATION_CG = "ADD_COMPUTERS_EVALUATION_CG";
	public static final String SUPERSEDE_PATCH_SUPPORT_MSG = "SUPERSEDE_PATCH_SUPPORT_MSG";
	public static final String SSP_PATCH_MSG_DC = "SSP_PATCH_MSG_DC";
	public static final String SSP_PATCH_MSG_PMP = "SSP_PATCH_MSG_PMP";
	public static final String PATCH_DB_SYNC_FAILED  = "PATCH_DB_SYNC_NOW";
	public static final String PATCH_DB_SYNC_NOW = "PATCH_DB_SYNC_NOW";
	public static final String UPDATE_NETWORK_SHARED_LOCATION = "UPDATE_NETWORK_SHARED_LOCATION";
	public static final String PATCH_DB_SQL_SYNC_FAILED = "PATCH_DB_SQL_SYNC_FAILED";
	public static final String PATCH_DB_ZIP_SYNC_FAILED = "PATCH_DB_ZIP_SYNC_FAILED";
	public static final String PATCH_DB_SQL_DUMB_FAILED = "PATCH_DB_SQL_DUMB_FAILED";
	public static final String SQL_DOWNLOAD_FAILED = "SQL_DOWNLOAD_FAILED";
	public static final String SYNC_DOWNLOAD_FAILED = "SYNC_DOWNLOAD_FAILED";// No I18n
	public static final String ZIP_DOWNLOAD_FAILED = "ZIP_DOWNLOAD_FAILED";// No I18n
	public static final String PATCH_DB_SYNC_CHECKSUM_MISMATCH = "PATCH_DB_SYNC_CHECKSUM_MISMATCH";// No I18n
	public static final String AV_DEF_APD_MSG = "AV_DEF_APD_MSG"; // No I18n
	public static final String CVE_DETAILS = "CVE_DETAILS";
	public static final String DECLINE_THREATS = "DECLINE_THREATS";
	public static final String VMP_ROLE_MSG = "VMP_ROLE_MSG";
	public static final String VMP_ADMIN_ROLE_MSG = "VMP_ADMIN_ROLE_MSG";
	public static final String COPY_OLD_SERVER_PACKAGE = "COPY_OLD_SERVER_PACKAGE";
	public static final String PATCH_DB_SYNC_DOWNLOAD_FAILED = "PATCH_DB_SYNC_DOWNLOAD_FAILED";
	public static final String REDHAT_SUBSCRIPTION_SCAN_MSG  = "REDHAT_SUBSCRIPTION_SCAN_MSG";
	public static final String PATCH_SCAN_FAILURE_DETAILS    = "PATCH_SCAN_FAILURE_DETAILS";
	public static final String SUSE_PATCH_SCAN_MSG			 = "SUSE_PATCH_SCAN_MSG";
	public static final String PATCH_PRODUCTS_FAILED_MSG	 = "PATCH_PRODUCTS_FAILED_MSG";
	public static final String SYNC_FAILED_BY_SPACE			 = "SYNC_FAILED_BY_SPACE";
	public static final String PATCH_DB_OLD_SYNC_NOW 		= "PATCH_DB_OLD_SYNC_NOW";

	public static final String VUL_DB_UPDATE_PROGRESS = "VUL_DB_UPDATE_PROGRESS";
	public static final String PATCH_APPROVAL_NOT_DONE = "PATCH_APPROVAL_NOT_DONE";
	public static final String APD_NOT_CONFIGURED = "APD_NOT_CONFIGURED";
	public static final String EXCLUDE_PATCH_NOT_CONFIGURED = "EXCLUDE_PATCH_NOT_CONFIGURED";
	public static final String HEALTH_POLICY_NOT_CONFIGURED = "HEALTH_POLICY_NOT_CONFIGURED";
	public static final String PATCH_STORE_CHANGE = "PATCH_STORE_CHANGE";
	public static final String DEADLINE_FOR_DEPLOYMENT = "DEADLINE_FOR_DEPLOYMENT";
	public static final String MAC_PATCH_INTRO = "MAC_PATCH_INTRO";
	public static final String UNINSTALL_PATCH_INTRO = "UNINSTALL_PATCH_INTRO";
	public static final String PATCH_DB_SETTINGS = "PATCH_DB_SETTINGS";
	public static final String COPY_OLD_SERVER_PATCHES = "COPY_OLD_SERVER_PATCHES";
	/**
	 * The value uses the singular UPLOAD_PATCH_INFO while the field name says PATCHES.
	 */
	public static final String UPLOAD_PATCHES_INFO = "UPLOAD_PATCH_INFO";
	/**
	 * This unprefixed _WRITE value is distinct from the INV_-prefixed mail-server values in the
	 * inventory section, so each stored name maps to exactly one field.
	 */
	public static final String MAIL_SERVER_NOT_CONFIGURED_WRITE = "MAIL_SERVER_NOT_CONFIGURED_WRITE";

	/************************************************************
	 *** Messages shared with inventory.
	 ************************************************************/
	public static final String HP_ALERT_MSG = "HP_ALERT_MSG";
	public static final String LICENSE_ABT_TO_EXPIRE = "LICENSE_ABT_TO_EXPIRE";
	public static final String LICENSE_EXPIRED = "LICENSE_EXPIRED";
	public static final String UNDER_LICENSED_SW = "UNDER_LICENSED_SW";
	public static final String PROHIBITED_SW = "PROHIBITED_SW";
	/**
	 * InvTempMsgHandler matches this name case-insensitively. For a registered professional
	 * edition it replaces the content and appends a configure-alerts link; otherwise it appends
	 * that link to the stored content.
	 */
	public static final String ENABLE_EMAIL_ALERTS_WRITE = "ENABLE_EMAIL_ALERTS_WRITE";
	/**
	 * For this name the handler adds no link. It builds the content from two i18n strings, the
	 * second asking the user to contact an admin.
	 */
	public static final String ENABLE_EMAIL_ALERTS_READ = "ENABLE_EMAIL_ALERTS_READ";
	/**
	 * The handler returns nothing for this name once the customer's inventory scan is done, so the
	 * notice appears only before that scan.
	 */
	public static final String SCAN_NOT_DONE_WRITE = "SCAN_NOT_DONE_WRITE";

	public static final String WARRANTY_EXPIRED = "WARRANTY_EXPIRED";
	public static final String INV_DOMAIN_VAL_FAILED = "INV_DOMAIN_VAL_FAILED";
	/**
	 * Here and in the next two fields, the INV_ prefix is on the field name only and not on the
	 * value. INV_DISABLE_SDP_ALERTS also reverses the word order in its value.
	 */
	public static final String INV_ADD_SOFTWARE_CATEGORY = "ADD_SOFTWARE_CATEGORY";
	public static final String INV_ENABLE_EMAIL_ALERTS = "ENABLE_EMAIL_ALERTS";
	public static final String INV_DISABLE_SDP_ALERTS = "SDP_ALERTS_DISABLE";
	public static final String CLOSED_NETWORK_INV = "CLOSED_NETWORK_INV"; //No I18N
	public static final String ADD_COMPUTERS_EVALUATION_CG_INV_WRITE = "ADD_COMPUTERS_EVALUATION_CG_INV_WRITE"; //No I18N
	public static final String ADD_COMPUTERS_EVALUATION_CG_INV_READ = "ADD_COMPUTERS_EVALUATION_CG_INV_READ"; //No I18N
	/**
	 * The field without a prefix holds the INV_-prefixed value, while
	 * INV_MAIL_SERVER_NOT_CONFIGURED below holds the unprefixed one. Choose between them by value.
	 */
	public static final String MAIL_SERVER_NOT_CONFIGURED = "INV_MAIL_SERVER_NOT_CONFIGURED_WRITE";
	/**
	 * InvTempMsgHandler shows this message only to users who lack the Common_Write role.
	 */
	public static final String MAIL_SERVER_NOT_CONFIGURED_READ = "INV_MAIL_SERVER_NOT_CONFIGURED_READ";
	public static final String INV_MAIL_SERVER_NOT_CONFIGURED = "MAIL_SERVER_NOT_CONFIGURED";
	
	public static final String WOL_ENA_CONFIG_WRITE = "WOL_ENA_CONFIG_WRITE";
	public static final String WOL_ENA_CONFIG = "WOL_ENA_CONFIG";

	/************************************************************
	 *** Messages shared with webclient.
	 ************************************************************/
	public static final String HOTFIX_AVAILABLE_MSG = "HOTFIX_AVAILABLE_MSG";
	public static final String NEW_FEATURE_MSG = "NEW_FEATURE_MSG";
	public static final String DC_FREE_EDITION_MSG = "DC_FREE_EDITION_MSG";
	public static final String DC_FREE_EDITION_LIMIT_REACHED = "DC_FREE_EDITION_LIMIT_REACHED";
	public static final String APACHE_SHARE_ACCESS_UNREACHABLE = "APACHE_SHARE_ACCESS_UNREACHABLE";
	public static final String NO_PROXY_ALERT = "NO_PROXY_ALERT";
	public static final String DC_NS_NOT_ENABLED = "DC_NS_NOT_ENABLED";
    public static final String HOME_PORT_BLOCKED = "HOME_PORT_BLOCKED";

    /************************************************************
     *** Messages shared with Anti-virus
     ************************************************************/
    public static final String AV_EXCLUDE_MSG = "AV_EXCLUDE_MSG";
    public static final String AV_DETECTION_TEST = "AV_DETECTION_TEST";
    public static final String FWS_NOT_REACHABLE_ENABLE = "FWS_NOT_REACHABLE_ENABLE";

    /************************************************************
     *** Messages shared with Admin
     ************************************************************/
    public static final String CLIENT_ROOT_CERT_REGEN_RESTART = "CLIENT_ROOT_CERT_REGEN_RESTART";
    public static final String WS_SERVER_RESTART_NEEDED = "WS_SERVER_RESTART_NEEDED";
    public static final String WS_PORT_IN_USE = "WS_PORT_IN_USE";
    public static final String WS_PORT_BLOCK = "WS_PORT_BLOCK";
    /**
     * The value is mixed case. The handler shown compares with equalsIgnoreCase, where casing does
     * not matter, but an exact equals check needs this casing; the same holds for WOL_HOMEPAGE.
     */
    public static final String SHUTDOWN_MAC_MESSAGE = "Shutdown_Mac_Message";
    public static final String FT_TCP_PORT_REMOVAL = "FT_TCP_PORT_REMOVAL";
    public static final String ZIA_MESSAGE_BOX = "ZIA_MESSAGE_BOX";
    
    /************************************************************
     *** Messages shared with RAP
     ************************************************************/
    public static final String RAP_ADDON_EXPIRY = "RAP_ADDON_EXPIRY";


    public static final String WOL_HOMEPAGE = "WOL_HomePage";
    public static final String MAC_AUTO_REBOOT = "MAC_AUTO_REBOOT";
    public static final String RAP_NEW_FEATURE = "RAP_NEW_FEATURE";

	/**
	 * These three fields are a separate set of short string codes, not message names. They compare
	 * as strings, so an int or a padded string such as "00" will not match them.
	 */
	public static final String INVALID_SHARED_PATH_ADDRESS = "0";
	public static final String HOSTNAME_DOES_NOT_MATCH = "1";
	public static final String NO_SHARE_FOUND = "2";

	public static final String SECURITY_ADV_REM = "SECURITY_ADV_REM";

}
