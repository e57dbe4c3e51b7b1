/*
 * Defines int event codes as compile-time constants, added on top of those inherited from
 * EventConstant so callers can reach both sets through one class. No code runs here; other code
 * passes these values wherever an event code is wanted. The codes sit in loose numeric bands: 2001
 * through 2307, 8001 and 8002, 29050 through 29052, and 72401 through 75003. No two constants
 * declared in this class share a value. Because each field is static final with a constant
 * initializer, Java copies its value into every class that reads it at compile time, so a changed
 * number only takes effect in callers that are recompiled.
 */
package com.me.mdm.server.common;

import com.me.devicemanagement.framework.server.eventlog.EventConstant;

/**
 * Extending EventConstant puts the inherited constants and these in one namespace, so a field
 * declared here with an inherited field's name would hide that field when reached through
 * MDMEventConstant.
 */
public class MDMEventConstant extends EventConstant{
	
	/**
	 * 2001 opens the 2000 band; 2002 is not used in this class, so the next code is 2003.
	 */
	public static final int MDM_ENROLLMENT_ACTION = 2001;
	
	/**
	 * The inactive-device codes run 2003 to 2005, so a range test such as 2003 <= code <= 2005
	 * covers exactly this group.
	 */
	public static final int INACTIVE_DEVICE_REMOVAL_ACTION = 2003;
    public static final int INACTIVE_DEVICE_RETIRE_ACTION = 2004;
    public static final int INACTIVE_DEVICE_LICENSE_UNASSIGNED_ACTION = 2005;
    
    /**
     * The supervision identity certificate codes 2006 to 2008 follow the inactive-device ones,
     * leaving 2009 to 2020 unused before the profile group starts at 2021.
     */
    public static final int MDM_IOS_SUPERVISION_IDENTITY_CERTIFICATE_DOWNLOADED = 2006;
    public static final int MDM_IOS_SUPERVISION_IDENTITY_CERTIFICATE_PASSWORD_VIEWED = 2007;
    public static final int MDM_IOS_SUPERVISION_IDENTITY_CERTIFICATE_REGENERATED = 2008;
    
    // Profile Related Constants 
    public static final int MDM_PROFILES_ACTION_SUCCESS = 2021;
    /**
     * Profile codes run 2021 to 2025 in declaration order; 2026 to 2028 are free, since 2029 and
     * 2030 are taken by app codes declared further down.
     */
    public static final int MDM_PROFILES_ASSOCIATION_SUCCESS = 2022;
    public static final int MDM_PROFILES_DISACCOIATION_SUCCESS = 2023;
    public static final int MDM_WIN_SCEP_ERROR_ACTION = 2024;
    public static final int MDM_PROFILE_KNOX_ACTION = 2025;
    
    //Apps Related Constants
    public static final int MDM_APPS_ACTION_SUCCESS = 2031;
    /**
     * App codes are not grouped by declaration: 2031 to 2040 are here, but 2029 is declared after
     * 2039 and 2030 sits after the AFW block, so a new app code must be checked against the whole
     * file, not just this group.
     */
    public static final int MDM_APPS_ACTION_FAILURE = 2032;
    public static final int MDM_APPS_DISTRIBUTION_ACTION = 2033;
    public static final int MDM_APPS_UNDISTRIBUTION_ACTION = 2034;
    public static final int MDM_AET_SETTINGS = 2035;
    
    public static final int APP_MOVED_TO_TRASH = 2036;
    public static final int APP_RESTORED_FROM_TRASH = 2037;
    
    public static final int MDM_APP_MARKED_AS_STABLE = 2038; 
    public static final int MDM_STABLE_APP_AUTO_DISTRIBUTED = 2039;
	/**
	 * Although placed after 2039, this value is 2029, below every other app code in this group.
	 */
	public static final int MDM_APP_FORCIBLY_REMOVED = 2029;
	public static final int MDM_APPS_SCHEDULER_UPDATE = 2040;
    
    // Channel and track events
    public static final int MDM_NEW_CHANNEL_CREATED = 72510;
    /**
     * Channel and track codes take 72510 to 72516 but skip 72513, which is
     * MDM_VPP_ACCOUNT_REPLACE_ACTION further down; channel, app update policy, AFW and VPP groups
     * all share the 725xx numbers, so picking a new one means scanning all of them.
     */
    public static final int MDM_APP_VERSION_DELETED = 72511;
    public static final int MDM_OLDER_APP_VERSION_DELETED = 72512;
    public static final int MDM_TRACK_CREATED = 72514;
    public static final int MDM_TRACK_UPDATED = 72515;
    public static final int MDM_TRACK_DELETED = 72516;
    
    public static final int APP_UPDATE_POLICY_CREATED = 72525;
    public static final int APP_UPDATE_POLICY_MODIFIED = 72526;
    /**
     * This group is numbered out of declaration order: created and modified use 72525 and 72526,
     * while delete through all-device disassociation use 72520 to 72524.
     */
    public static final int APP_UPDATE_POLICY_DELETE = 72520;
    public static final int APP_UPDATE_POLICY_ASSOCIATION = 72521;
    public static final int APP_UPDATE_POLICY_DISASSOCIATION = 72522;
    public static final int APP_UPDATE_POLICY_ALL_DEVICE_ASSOCIATION = 72523;
    public static final int APP_UPDATE_POLICY_ALL_DEVICE_DISASSOCIATION = 72524;
    
    // AFW
    public static final int AFW_FETCH_ACCOUNT_DETAILS = 72517;
    /**
     * The AFW fetch codes 72517 and 72518 fill the gap between the track codes and
     * MDM_APP_FEEDBACK_ACTION at 72519.
     */
    public static final int AFW_FETCH_USER_DETAILS = 72518;
    
    
    /**
     * 2030 belongs numerically with the app band that begins at 2029, and 2041 to 2048 continue
     * that band after MDM_APPS_SCHEDULER_UPDATE at 2040.
     */
    public static final int MDM_APP_FAILED_UNWRAPPED = 2030;
    public static final int MDM_DEVICE_SCAN_ACTION = 2041;
    public static final int MDM_DEVICE_SCAN_FAILURE = 2042;
    public static final int MDM_DEVICE_SCAN_SCHEDULER = 2043;
    public static final int MDM_APP_SETTINGS = 2044;
    public static final int BLACK_LIST_APP_DISCOVERED = 2045;
    public static final int NEW_APP_GROUP_DISCOVERED = 2046;
    public static final int BLACKLIST_APP_MARKED = 2047;
    public static final int WHITELIST_APP_MARKED = 2048;
    
    /**
     * These three use a separate 29050 band rather than the 2000 band used by neighbouring device
     * codes.
     */
    public static final int DEVICE_NAME_UPDATE_FAILURE = 29050;
    public static final int DEVICE_NAME_UPDATE_SUCCESS = 29051;
    public static final int ANDROID_RECOVERY_PASSCODE_GENERATED = 29052;
    
    public static final int MDM_SECURITY_COMMANDS = 2051;
    
    /**
     * Settings codes 2061 to 2068 are contiguous; 2069 and 2070, declared elsewhere as
     * MDM_TERMS_ACTION and MDM_PRIVACY_SETTINGS, continue the run.
     */
    public static final int MDM_APNS_ACTIONS_SETTINGS = 2061;
    public static final int MDM_AUTHENTICATION_SETTINGS =2062;
    public static final int MDM_NAT_SETTINGS = 2063;
    public static final int MDM_ENROLLMENT_SETTINGS = 2064;
    public static final int MDM_LOCATION_SETTINGS = 2065;
    public static final int MDM_IOS_APP_SETTINGS = 2066;
    public static final int MDM_APNS_CERTIFICATE_REMOVED = 2067;
    public static final int DEP_SETTINGS = 2068;
    
    public static final int MDM_PRIVACY_SETTINGS = 2070;
    public static final int LOST_MODE_ENABLE = 2150;
    public static final int LOST_MODE_DISABLE = 2151;
    
    public static final int LOCATION_EXPORT_INFO = 2160;
    public static final int LOCATION_EXPORT_ERROR = 2161;
    
    public static final int REMOTE_DEBUG_SUCCESS = 2171;
    public static final int REMOTE_DEBUG_FAILED = 2172;
    public static final int REMOTE_DEBUG_INITIATED = 2173;
    
    /**
     * Migration codes pair up as start and completed: each start is an odd number from 2181 to
     * 2189, and its completion is one higher.
     */
    public static final int  DEVICE_MIGRATION_START  = 2181;
    public static final int  DEVICE_MIGRATION_COMPLETED = 2182;
    public static final int  USER_MIGRATION_START  = 2183;
    public static final int  USER_MIGRATION_COMPLETED  = 2184;
    public static final int  GROUP_MIGRATION_START = 2185;
    public static final int  GROUP_MIGRATION_COMPLETED = 2186;
    public static final int  PROFILE_MIGRATION_START = 2187;
    public static final int  PROFILE_MIGRATION_COMPLETED = 2188;
	public static final int  APP_MIGRATION_START = 2189;
	public static final int APP_MIGRATION_COMPLETED = 2190;
    
    /**
     * Device limit and customer allotment codes 2090 to 2092 sit between the settings band and the
     * OS update policy band at 2121.
     */
    public static final int MOBILE_DEVICE_LIMIT_REACHED = 2090;
    public static final int CUSTOMER_MOBILE_DEVICE_ALLOTED = 2091;
    public static final int CUSTOMER_MOBILE_DEVICE_MIGRATED = 2092;
    
    /**
     * VPP, business store and AFW actions use 72501 to 72509, then continue at 72513 and 72519
     * inside the channel and AFW fetch ranges.
     */
    public static final int MDM_AFW_ENROLLED_ACTION = 72501;
    public static final int MDM_AFW_UNENROLLED_ACTION = 72502;
    public static final int MDM_VPP_ACCOUNT_ADD_ACTION = 72503;
    public static final int MDM_VPP_ACCOUNT_MODIFY_ACTION = 72504;
    public static final int MDM_VPP_ACCOUNT_REMOVE_ACTION = 72505;
    public static final int MDM_BSTORE_ADD_ACTION = 72506;
    public static final int MDM_BSTORE_REMOVE_ACTION = 72507;
    public static final int MDM_AFW_LAYOUT_ACTION = 72508;
    public static final int MDM_AFW_SYNC_ACTION = 72509;
    public static final int MDM_VPP_ACCOUNT_REPLACE_ACTION = 72513;
    public static final int MDM_APP_FEEDBACK_ACTION = 72519;
    
    
    /**
     * OS update policy codes are contiguous from 2121 to 2128, one per state change named in each
     * field.
     */
    public static final int MDM_OS_UPDATE_POLICY_ADDED = 2121;
    public static final int MDM_OS_UPDATE_POLICY_UPDATED = 2122;
    public static final int MDM_OS_UPDATE_POLICY_DELETED = 2123;
    public static final int MDM_OS_UPDATE_POLICY_ASSOCIATED = 2124;
    public static final int MDM_OS_UPDATE_POLICY_REASSOCIATED = 2125;
    public static final int MDM_OS_UPDATE_POLICY_DISSOCIATED = 2126;
    public static final int MDM_OS_UPDATE_POLICY_TRASHED = 2127;
    public static final int MDM_OS_UPDATE_POLICY_RESTORED = 2128;
    
    public static final int MDM_TERMS_ACTION		= 2069;
    
    public static final int EVENT_CONSENT_APPROVED = 2201;
    public static final int EVENT_CONSENT_DENIED	= 2202;
    
    /**
     * 2307 is the highest code in the 2000 band; nothing in this class uses 2203 to 2306.
     */
    public static final int EXPORTREPORT 		= 2307; 
    
    
    // macOS Constants
    public static final int MDM_IOS_FILEVAULT_PERSONAL_KEY_VIEWED = 2141;
    /**
     * The FileVault and firmware password codes run 2141 to 2144, just below the lost mode pair at
     * 2150 and 2151.
     */
    public static final int MDM_IOS_FILEVAULT_INSTITUTIONAL_KEY_VIEWED = 2142;
    public static final int MDM_IOS_FIRMWARE_PASSWORD_AUDIT = 2143;
    public static final int MDM_MAC_FILEVAULT_PERSONAL_KEY_ROTATE = 2144;

    //Compliance constants
    public static final int COMPLIANCE_DISASSOCIATED_TO_USER_GROUP_EVENT  = 72409;
    /**
     * Compliance codes are declared in mixed order (72409 down to 72404, then 72402, 72401,
     * 72403), then ascend from 72410 through 72423, with the geofence codes 72410 to 72412 inside
     * that run.
     */
    public static final int COMPLIANCE_ASSOCIATED_TO_USER_GROUP_EVENT     = 72408;
    public static final int COMPLIANCE_DISASSOCIATED_TO_DEVICE_GROUP_EVENT= 72407;
    public static final int COMPLIANCE_ASSOCIATED_TO_DEVICE_GROUP_EVENT   = 72406;
    public static final int COMPLIANCE_DISASSOCIATED_TO_DEVICE_EVENT      = 72405;
    public static final int COMPLIANCE_ASSOCIATED_TO_DEVICE_EVENT         = 72404;
    public static final int COMPLIANCE_MODIFIED_EVENT                     = 72402;
    public static final int COMPLIANCE_CREATED_EVENT                      = 72401;
    public static final int COMPLIANCE_DELETION_EVENT                     = 72403;
    public static final int GEO_FENCE_CREATED_EVENT                   	  = 72410;
    public static final int GEO_FENCE_MODIFIED_EVENT                      = 72411;
    public static final int GEO_FENCE_DELETION_EVENT                   	  = 72412;
    public static final int COMPLIANCE_DEVICE_ALERTS                      = 72413;
    public static final int COMPLIANCE_EMAIL_ALERT_ACTION                 = 72414;
    public static final int COMPLIANCE_LOST_MODE_ACTION                   = 72415;
    public static final int COMPLIANCE_COMPLETE_WIPE_ACTION               = 72416;
    public static final int COMPLIANCE_CORPORATE_WIPE_ACTION              = 72417;
    public static final int COMPLIANCE_ASSOCIATED_TO_USER_EVENT           = 72418;
    public static final int COMPLIANCE_DISASSOCIATED_TO_USER_EVENT        = 72419;
    public static final int COMPLIANCE_LICENSE_DOWNGRADE_EVENT            = 72420;
    public static final int COMPLIANCE_REMOVE_PENDING_ACTIONS             = 72421;
    public static final int REMOTE_ALARM_ACTION							  = 72422;
    public static final int MARK_AS_NON_COMPLIANT_ACTION				  = 72423;
    
    //Device Alert Constants
    public static final int DEVICE_ALERT_MODIFIED_EVENT  	              = 72438;
    /**
     * Device alert codes occupy 72436 to 72447 in mixed declaration order; with the compliance,
     * group member, managed user, certificate, ADCS and ACME codes, they fill 72401 to 72447 with
     * no gaps.
     */
    public static final int DEVICE_ALERT_CREATED_EVENT   	              = 72437;
    public static final int DEVICE_ALERT_DELETION_EVENT    	              = 72439;
    public static final int DEVICE_ALERT_RECEIVED_EVENT                   = 72436;
    public static final int DEVICE_ALERT_DISASSOCIATED_TO_USER_GROUP_EVENT= 72445;
    public static final int DEVICE_ALERT_ASSOCIATED_TO_USER_GROUP_EVENT   = 72444;
    public static final int DEVICE_ALERT_DISASSOCIATED_TO_DEVICE_GROUP_EVENT =72443;
    public static final int DEVICE_ALERT_ASSOCIATED_TO_DEVICE_GROUP_EVENT    =72442;
    public static final int DEVICE_ALERT_DISASSOCIATED_TO_DEVICE_EVENT    = 72441;
    public static final int DEVICE_ALERT_ASSOCIATED_TO_DEVICE_EVENT       = 72440;
    public static final int DEVICE_ALERT_ASSOCIATED_TO_USER_EVENT         = 72446;
    public static final int DEVICE_ALERT_DISASSOCIATED_TO_USER_EVENT      = 72447;
    
    //Fws Error
    public static final int FWS_ERROR_MAIL_SENT				=	8001;
    
    // Personalization   
    public static final int PERSONALIZATION_UPDATED = 8002;
    /**
     * 72424 to 72426 continue the compliance band after 72423, while 2162 extends the location
     * export pair 2160 and 2161 in the 2000 band.
     */
    public static final int MDM_GROUP_MEMBER_DISTRIBUTION_ACTION = 72424;
    public static final int FEATURE_SETTING_MODIFIED			 = 2162;
    public static final int MANAGED_USER_DELETED				 = 72425;
    public static final int MANAGED_USER_TRASHED				 = 72426;

    
 // Announcements
	public static final int MDM_ANNOUNCEMENT_ADDED = 75000;
	/**
	 * Announcement codes start a separate 75000 band, the highest numbers in this class.
	 */
	public static final int MDM_ANNOUNCEMENT_TRASHED = 75001;
	public static final int MDM_ANNOUNCEMENT_DISTRIBUTED = 75002;
	public static final int MDM_ANNOUNCEMENT_REMOVED = 75003;
	
	//Resource certificate events
	public static final int MDM_CERTIFICATE_CREATED_EVENT = 72427;
	/**
	 * Certificate, ADCS and ACME codes each take three consecutive numbers, in created, modified,
	 * deleted order, from 72427 to 72435.
	 */
	public static final int MDM_CERTIFICATE_MODIFIED_EVENT = 72428;
	public static final int MDM_CERTIFICATE_DELETE_EVENT = 72429;
	
	public static final int ADCS_CREATED_EVENT = 72430;
	public static final int ADCS_MODIFIED_EVENT = 72431;
	public static final int ADCS_DELETED_EVENT = 72432;
	
	public static final int ACME_CONFIG_ADDED_EVENT = 72433;
	public static final int ACME_CONFIG_MODIFIED_EVENT = 72434;
	public static final int ACME_CONFIG_DELETED_EVENT = 72435;
	
	/**
	 * Group add, update and delete codes 2071 to 2073 follow MDM_PRIVACY_SETTINGS at 2070.
	 */
	public static final int MDM_GROUP_ADD_SUCCESS = 2071;
	public static final int MDM_GROUP_UPDATE_SUCCESS = 2072;
	public static final int MDM_GROUP_DELETE_SUCCESS = 2073;
	
	//Policy Enforcement events
	public static final int POLICY_ENFORCEMENT_CREATED_EVENT                      = 72601;
	/**
	 * Policy enforcement codes fill 72601 to 72611 with no gaps: created, deleted and modified
	 * first, then the association pairs.
	 */
	public static final int POLICY_ENFORCEMENT_DELETION_EVENT                     = 72602;
	public static final int POLICY_ENFORCEMENT_MODIFIED_EVENT                     = 72603;
	public static final int POLICY_ENFORCEMENT_DISASSOCIATED_TO_USER_GROUP_EVENT  = 72604;
	public static final int POLICY_ENFORCEMENT_ASSOCIATED_TO_USER_GROUP_EVENT     = 72605;
	public static final int POLICY_ENFORCEMENT_DISASSOCIATED_TO_DEVICE_GROUP_EVENT= 72606;
	public static final int POLICY_ENFORCEMENT_ASSOCIATED_TO_DEVICE_GROUP_EVENT   = 72607;
	public static final int POLICY_ENFORCEMENT_DISASSOCIATED_TO_DEVICE_EVENT      = 72608;
	public static final int POLICY_ENFORCEMENT_ASSOCIATED_TO_DEVICE_EVENT         = 72609;
	public static final int POLICY_ENFORCEMENT_ASSOCIATED_TO_USER_EVENT           = 72610;
	public static final int POLICY_ENFORCEMENT_DISASSOCIATED_TO_USER_EVENT        = 72611;
	
	//Gsuite sign out events
	public static final int GSUITE_USER_SIGN_OUT_EVENT                            = 72701;
	
	/**
	 * Switch work mode codes 72651 to 72653 sit between the policy enforcement band and the sign
	 * out code at 72701.
	 */
	public static final int SWITCH_WORK_MODE_SETTINGS_APPLIED_TO_DEVICE_EVENT 				= 72651;
	public static final int SWITCH_WORK_MODE_SETTINGS_REMOVED_FROM_DEVICE_EVENT 			= 72652;
	public static final int SWITCH_WORK_MODE_SETTINGS_GROUP_CHANGED_BY_USER_EVENT 			= 72653;
	
	// RAP events
	public static final int REMOTE_VIEW_OR_CONTROL_INITIATED_EVENT                = 72702;
	/**
	 * Remote view or control codes continue from the sign out code at 72701, and
	 * RAP_AGENT_REMOVED_EVENT at 72800 stands alone as the largest code in the 72000 band.
	 */
	public static final int REMOTE_VIEW_OR_CONTROL_TERMINATED_EVENT               = 72703;
	public static final int RAP_AGENT_REMOVED_EVENT                               = 72800;
}
