/*
 * Defines fixed key strings, plus a handful of int and Integer codes, in one constant interface
 * that extends two other tracker interfaces, so any implementer or sub-interface can name every
 * key unqualified alongside the inherited ones. The interface declares no methods and holds no
 * mutable state: each field is implicitly public, static and final, and its whole contract is the
 * exact text or number it carries. Section comments group the keys by area, and within a group
 * related keys usually share a prefix or suffix in their literals, though the spelling of a
 * constant name and of its value often diverge.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.sym.server.metracker.MEDCCoreTracker;
import com.me.devicemanagement.onpremise.server.metrack.MEDMTracker;

/**
 * Inherits every field of MEDMTracker and MEDCCoreTracker; under Java's rules a field declared
 * here with the same simple name as an inherited one hides it for code that names it through
 * MEDCTracker, while two inherited fields sharing a name, with none declared here, make an
 * unqualified reference ambiguous and stop compilation. Adding a key therefore means checking both
 * parents for a clash of names, not only of values.
 */
public interface MEDCTracker extends MEDMTracker, MEDCCoreTracker {

	// MDM Metrack Parent Tags
	public static final String MDM_SETTINGS = "MDM_Settings";
	/**
	 * Each String field in this interface is initialised with a literal, which makes it a
	 * compile-time constant: javac copies the text into every class that reads it, and such a
	 * field may also serve as a case label in a switch on a String. A changed literal therefore
	 * reaches other classes only once they are recompiled; a class left stale keeps comparing
	 * against the old text.
	 */
	public static final String DC_USER_DETAILS = "DCUser_Details";
	
	// MDM Metrack Child Tags
	public static final String ACTIVE_USER = "TotUser";
	/**
	 * Child-tag literals mix styles, for example LocalUser here and expiredInvite a few lines
	 * down, and String.equals is case-sensitive, so a key must be reproduced exactly from its
	 * literal; retyping it from the constant name, say as Local_User, gives a different key that
	 * no exact lookup matches.
	 */
	public static final String LOCAL_AUTH_USER_COUNT = "LocalUser";
	public static final String AD_AUTH_USER_COUNT = "ADUser";
	public static final String INACTIVE_USER_COUNT = "InactiveUser";
	public static final String DISABLED_USER_COUNT = "DisabledUser";
	public static final String NOTIFICATION_POLICY_MAIL = "NotificationPolicyMail";
	public static final String NOTIFICATION_POLICY_MOBILE = "NotificationPolicyMobile";
	public static final String EXPIRED_INVITE_COUNT = "expiredInvite";
	public static final String EXPIRED_FORGET_PASSWORD_COUNT = "expiredForgetPassword";
	/**
	 * The literal UsersCountAddedViaADSync does not follow the word order of the name
	 * AD_SYNC_USERS_COUNT, so a text search for one will not find the other; when tracing where a
	 * stored value came from, search for the literal and for the constant name separately.
	 */
	public static final String AD_SYNC_USERS_COUNT = "UsersCountAddedViaADSync";
	public static final String SDP_USER_COUNT = "SDPUser";
	public static final String SDP_AD_USER_COUNT = "SDPADUser";
	public static final String USER_CREATE_ROLE = "User_Create_Role";
	/**
	 * DEFAULT_ROLE_MAPPED_USERS and CUSTOM_ROLE_MAPPED_USERS differ only in their first word, both
	 * in the names and in the literals, which keeps the two tallies under distinct keys.
	 */
	public static final String DEFAULT_ROLE_MAPPED_USERS = "DefaultRoleMappedUsers";
	public static final String CUSTOM_ROLE_MAPPED_USERS = "CustomRoleMappedUsers";
	public static final String DOMAIN_NAME_LISTING_DISABLED = "DomainNameListingDisabled";
	public static final String HELPDESK_SETTING = "Helpdesk_Setting";
	public static final String SPICEWORKS_SETTING = "SPW_Setting";
	public static final String SESSION_EXPIRY_TIME = "Session_Expiry_Time";
	public static final String TFA_PERMANENT_DISABLE_REASON = "TfaPermanentDisableReason";
	/**
	 * SDP_SETTINGS holds SDP_Settings while SDP_SETTING further down holds SDP_Setting; the single
	 * trailing letter makes them distinct keys under equals, and picking the wrong constant still
	 * compiles, so check which of the two a reader expects.
	 */
	public static final String SDP_SETTINGS = "SDP_Settings";
	/**
	 * CG_MAPPED_USER_COUNT and RO_MAPPED_USER_COUNT form a pair whose literals differ only in the
	 * CG or RO start; the same CG and RO fragments recur inside longer keys in the DT and
	 * technician-created group blocks below.
	 */
	public static final String CG_MAPPED_USER_COUNT = "CGMappedUser";
	public static final String RO_MAPPED_USER_COUNT = "ROMappedUser";
	public static final String USER_MANAGED_COMP_COUNT = "AllMgdCompUser";
	/**
	 * KILL_ALL_SESSION and KILL_SPECIFIED_SESSION after this key differ only in their middle word,
	 * All or Specified, both ending in Session.
	 */
	public static final String SESSION_INVALIDATOR = "Session_Invalidation_Details";
	public static final String KILL_ALL_SESSION = "KillAllSession";
	public static final String KILL_SPECIFIED_SESSION = "KillSpecifiedSession";
	/**
	 * Of the four profile-picture keys starting here, three literals begin with ProfilePicture but
	 * NoOfTechniciansUsedProfilePicture ends with it instead, so a startsWith filter on
	 * ProfilePicture would collect three of the four and miss the technician count.
	 */
	public static final String PROFILE_PICTURE_USAGE = "ProfilePictureUsageDetails";
	public static final String PROFILE_PICTURE_USED_COUNT = "ProfilePictureUsedCount";
	public static final String PROFILE_PICTURE_TECH_USED_COUNT = "NoOfTechniciansUsedProfilePicture";
	public static final String PROFILE_PICTURE_CLICKS = "ProfilePictureClicks";
	
	// Patch Metrack Parent Tags
	public static final String  PATCH_CONFIG_COUNT 					= "Patch_Config_Count";	
	public static final String SP_CONFIG_COUNT = "SP_Config_Count";
	public static final String APD_AV_TASK_COUNT = "APD_AV_Task_Count";
	/**
	 * The installed and failed resource counts are a pair whose literals differ only in Installed
	 * versus Failed, so equals keeps them apart even though a prefix test on their shared start
	 * would catch both.
	 */
	public static final String MCAFEE_INSTALLED_RESOURCE_COUNT = "Mcafee_Installed_Resource_Count";
	public static final String MCAFEE_FAILED_RESOURCE_COUNT = "Mcafee_Failed_Resource_Count";
	
	// Patch MetrackChild Tags
	public static final String APD_DEPLOY_TASKS = "APD_Deploy_Count";
	public static final String APD_DRAFT_TASKS = "APD_Draft_Count";
	public static final String DECLINE_DETAILS = "Decline_Details";
	public static final String APPROVE_FEATURE = "Approve_Feature";
	public static final String DIRECT_DOWNLOAD_ENABLED = "DirectDownloadEnabled_Feature";
	/**
	 * NON_ENG_LANG_COUNT and NON_ENG_COMP_COUNT share their Non_English_ start; NON_ENGLISH_COMP
	 * in the computer-details block uses the much shorter NonEng, so the same wording is stored
	 * under unrelated literals in two groups.
	 */
	public static final String NON_ENG_LANG_COUNT = "Non_English_Languages";
	public static final String NON_ENG_COMP_COUNT = "Non_English_Computers";
	/**
	 * WINDOWS_2000_COMPS and WINDOWS_XP_COMPS are separated by the Mac keys but share one pattern,
	 * Windows_ then a label then _Computers; the digits in the first are plain key text.
	 */
	public static final String WINDOWS_2000_COMPS = "Windows_2000_Computers";
	/**
	 * MAC_PATCH_CONFIG_COUNT is Mac_ placed before the PATCH_CONFIG_COUNT literal, giving
	 * Mac_Patch_Config_Count, whereas LINUX_PATCH_CONFIG_COUNT uses LuxPatchConfigCount; prefixing
	 * a platform word reproduces the Mac key but not the Linux one.
	 */
	public static final String	MAC_PATCH_CONFIG_COUNT					= "Mac_Patch_Config_Count";
	public static final String APD_MAC_DEPLOY_TASKS = "APD_Mac_Deploy_Count";
	public static final String APD_MAC_DRAFT_TASKS = "APD_Mac_Draft_Count";
	public static final String WINDOWS_XP_COMPS = "Windows_XP_Computers";
	/**
	 * PATCH_ADMIN_COUNT, PATCH_WRITE_COUNT and PATCH_READ_COUNT mirror SD_ADMIN_COUNT,
	 * SD_WRITE_COUNT and SD_READ_COUNT in the software-deployment block; swapping the Patch_ start
	 * for SD_ turns one literal into its counterpart, for example Patch_Read_Tech_Count into
	 * SD_Read_Tech_Count.
	 */
	public static final String PATCH_ADMIN_COUNT = "Patch_Admin_Tech_Count";
	public static final String PATCH_WRITE_COUNT = "Patch_Write_Tech_Count";
	public static final String PATCH_READ_COUNT = "Patch_Read_Tech_Count";
	/**
	 * FAILED_PATCHES_COUNT and FAILED_PATCH_LIST further down share no layout:
	 * Failed_Patches_Count uses underscores and FailedPatchList camel case, so one cannot be
	 * derived from the other.
	 */
	public static final String	FAILED_PATCHES_COUNT						= "Failed_Patches_Count";
	public static final String	SYSTEM_HEALTH_SETTINGS					= "System_Health_Settings";
	public static final String	PATCH_APPLICATIONS_DETAILS				= "Patch_Applications_Details";
	/**
	 * These two split deployed Mac patches into OS and TP counts; the Linux and Debian groups
	 * below add a third Uniq key beside their OS and TP ones, while no Mac Uniq key is declared in
	 * this interface.
	 */
	public static final String	DEPLOYED_MAC_OS_PATCHES_COUNT			= "DeployedMacOSPatch";
	public static final String	DEPLOYED_MAC_TP_PATCHES_COUNT			= "DeployedMacTPPatch";
	/**
	 * UNINSTALL_PATCH_CONFIG_COUNT is Uninstall_ placed before the PATCH_CONFIG_COUNT literal, so
	 * a startsWith test on Patch_Config does not match it while a contains test does.
	 */
	public static final String UNINSTALL_PATCH_CONFIG_COUNT = "Uninstall_Patch_Config_Count";
	public static final String PATCH_DB_SCHEDULER = "Patch_DB_Scheduler";
	/**
	 * The installed, missing and applicable counts here carry no platform in their literals; the
	 * Linux and per-distribution counterparts below use camel-case forms such as
	 * LuxInstalledPatchCount instead of this Installed_Patches_Count layout.
	 */
	public static final String	INSTALLED_PATCHES_COUNT									= "Installed_Patches_Count";
	public static final String	MISSING_PATCHES_COUNT									= "Missing_Patches_Count";
	public static final String	APPLICABLE_PATCHES_COUNT								= "Applicable_Patches_Count";
	public static final String	LINUX_PATCH_CONFIG_COUNT					    = "LuxPatchConfigCount";
	/**
	 * TOTAL_TEST_GROUP_COUNT is a key of its own beside the Win, Mac and Linux test-group counts;
	 * nothing in this interface ties it to their sum, so any such relation rests with the code
	 * that fills these keys.
	 */
	public static final String TOTAL_TEST_GROUP_COUNT = "TotalTestGroupCount";
	public static final String WIN_TEST_GROUP_COUNT = "WinTestGroupCount";
	public static final String MAC_TEST_GROUP_COUNT = "MacTestGroupCount";
	public static final String LINUX_TEST_GROUP_COUNT = "LinuxTestGroupCount";
	public static final String APPROVE_ENABLED_TEST_GROUP_COUNT = "ApproveEnabledTestGroupCount";
	/**
	 * Each of the three installed-count keys starting here has an APD-configured partner just
	 * below, matched by the words Rollup, OptionalUpdates and FeaturePacks; keeping the set
	 * aligned for a new update kind means declaring both an installed key and an APD-configured
	 * key.
	 */
	public static final String ROLLUP_UPDATES_INSTALLED_COUNT = "RollupUpdatesInstalledCount";
	public static final String OPTIONAL_UPDATES_INSTALLED_COUNT = "OptionalUpdatesInstalledCount";
	public static final String FEATURE_PACKS_INSTALLED_COUNT = "FeaturePacksInstalledCount";
	public static final String APD_ROLLUP_CONFIGURED_COUNT = "APDRollupConfiguredCount";
	public static final String APD_OPTIONAL_UPDATES_CONFIGURED_COUNT = "APDOptionalUpdatesConfiguredCount";
	public static final String APD_FEATURE_PACKS_CONFIGURED_COUNT = "APDFeaturePacksConfiguredCount";
	/**
	 * APD_LINUX_DEPLOY_TASKS and APD_LINUX_DRAFT_TASKS reverse the word order of their Windows and
	 * Mac counterparts, putting Deployed or Draft before APDTask after the Lux short form, so they
	 * cannot be built by inserting a platform into APD_Deploy_Count.
	 */
	public static final String APD_LINUX_DEPLOY_TASKS = "LuxDeployedAPDTask";
	public static final String APD_LINUX_DRAFT_TASKS = "LuxDraftAPDTask";
	/**
	 * The three deployed Linux keys split patches into OS, TP and Uniq; the DEPLOYED_DEBIAN keys
	 * further down repeat the same three endings with Debian in place of Lux, so
	 * DeployedLuxOSPatch corresponds to DeployedDebianOSPatch.
	 */
	public static final String	DEPLOYED_LINUX_OS_PATCHES_COUNT = "DeployedLuxOSPatch";
    public static final String	DEPLOYED_LINUX_TP_PATCHES_COUNT = "DeployedLuxTPPatch";
    public static final String	DEPLOYED_LINUX_PATCHES_COUNT    = "DeployedLuxUniqPatch";
    /**
     * The three Linux-wide scan keys use Scanned, ScanFailed and ScanNotDone before LuxCompCount,
     * while the per-distribution keys after them switch to a short prefix followed by ScanCount,
     * ScanFailCount or ScanNotDoneCount.
     */
    public static final String	SCANNED_LINUX_COMPUTERS_COUNT    = "ScannedLuxCompCount";
    public static final String	SCAN_FAILED_LINUX_COMPUTERS_COUNT    = "ScanFailedLuxCompCount";
    public static final String	SCAN_NOT_DONE_LINUX_COMPUTERS_COUNT    = "ScanNotDoneLuxCompCount";
    /**
     * Each distribution block from here to the end of the scan keys has exactly three entries in
     * the same order, and each literal is a distribution prefix plus one fixed ending; for example
     * RH plus ScanFailCount gives RHScanFailCount, and RH plus ScanNotDoneCount gives
     * RHScanNotDoneCount.
     */
    public static final String	SCANNED_REDHAT_COMPUTERS_COUNT    = "RHScanCount";
    public static final String	SCAN_FAILED_REDHAT_COMPUTERS_COUNT    = "RHScanFailCount";
    public static final String	SCAN_NOT_DONE_REDHAT_COMPUTERS_COUNT    = "RHScanNotDoneCount";
    public static final String	SCANNED_PARDUS_COMPUTERS_COUNT    = "PardusScanCount";
    public static final String	SCAN_FAILED_PARDUS_COMPUTERS_COUNT    = "PardusScanFailCount";
    public static final String	SCAN_NOT_DONE_PARDUS_COMPUTERS_COUNT    = "PardusScanNotDoneCount";
    public static final String	SCANNED_ORACLE_COMPUTERS_COUNT    = "OracleScanCount";
    public static final String	SCAN_FAILED_ORACLE_COMPUTERS_COUNT    = "OracleScanFailCount";
    public static final String	SCAN_NOT_DONE_ORACLE_COMPUTERS_COUNT    = "OracleScanNotDoneCount";
    public static final String	SCANNED_CENTOS_COMPUTERS_COUNT    = "CentScanCount";
    public static final String	SCAN_FAILED_CENTOS_COMPUTERS_COUNT    = "CentScanFailCount";
    public static final String	SCAN_NOT_DONE_CENTOS_COMPUTERS_COUNT    = "CentScanNotDoneCount";
    public static final String	SCANNED_ROCKY_COMPUTERS_COUNT    = "RockyScanCount";
    public static final String	SCAN_FAILED_ROCKY_COMPUTERS_COUNT    = "RockyScanFailCount";
    public static final String	SCAN_NOT_DONE_ROCKY_COMPUTERS_COUNT    = "RockyScanNotDoneCount";
    public static final String	SCANNED_SUSE_COMPUTERS_COUNT    = "SuseScanCount";
    public static final String	SCAN_FAILED_SUSE_COMPUTERS_COUNT    = "SuseScanFailCount";
    public static final String	SCAN_NOT_DONE_SUSE_COMPUTERS_COUNT    = "SuseScanNotDoneCount";
    public static final String	SCAN_TIME_MISMATCH_COUNT    = "ScanTimeMismatch30Days";
    /**
     * The Linux error block has four per-patch error counts but list keys for only two of them,
     * fatal and missing-main; APT-corrupt and missing-dependency failures are counted without a
     * list key.
     */
    public static final String	LINUX_MISSING_PATCHES_COUNT                 = "LuxMissingPatchCount";
    public static final String	LINUX_INSTALLED_PATCHES_COUNT               = "LuxInstalledPatchCount";
    public static final String  LINUX_FATAL_ERR_PATCHES_COUNT               = "LuxFatalErrPatchCount";
    public static final String  LINUX_APT_CORRUPT_ERR_PATCHES_COUNT                 = "LuxAPTCorruptErrPatchCount";
    public static final String  LINUX_MISSING_DEP_ERR_PATCHES_COUNT                 = "LuxMissingDepErrPatchCount";
    public static final String  LINUX_MISSING_MAIN_ERR_PATCHES_COUNT                = "LuxMissingMainErrPatchCount";
    /**
     * LINUX_APT_CORRUPT_SYSTEMS_COUNT and LINUX_IMPROPER_META_SYSTEMS_COUNT end in SysCount rather
     * than PatchCount and have no Debian counterpart in this interface.
     */
    public static final String  LINUX_APT_CORRUPT_SYSTEMS_COUNT                     = "LuxAPTCorruptSysCount";
    public static final String  LINUX_IMPROPER_META_SYSTEMS_COUNT                   = "LuxImprMetaSysCount";
    /**
     * Both list keys end in PatchList rather than Count, the one visible sign in their literals
     * that they name a list and not a number.
     */
    public static final String  LINUX_FATAL_ERR_PATCH_LIST						= "LuxFatalErrPatchList";
    public static final String  LINUX_MISSING_MAIN_ERR_PATCH_LIST                   = "LuxMissingMainErrPatchList";    
    
    /**
     * The four keys in this run sit apart from the per-platform ones; PATCHES_COUNT holds
     * Patch_Details, so the literal, not the constant name, tells what is stored under it.
     */
    public static final String  APD_COUNT_DETAILS									= "APD_Details";
    
    public static final String	PATCHES_COUNT														= "Patch_Details";

    public static final String	PATCH_ERROR_DETAILS									= "Patch_Error_Details";
    
    public static final String	PATCH_ERROR_SYSTEMS_COUNT							= "Patch_Error_Systems_Count"; 
    public static final String  FAILED_PATCH_LIST							= "FailedPatchList"; 
    /**
     * The released-time and approved-time APD keys differ only in Released versus Approved; the
     * CRIT in their constant names appears in neither literal.
     */
    public static final String  APD_RELEASED_TIME_CRIT_COUNT							= "APDReleasedTimeCount";
    public static final String  APD_APPROVED_TIME_CRIT_COUNT							= "APDApprovedTimeCount";
    /**
     * The Debian deployed keys repeat the Linux OS, TP and Uniq endings with Debian in place of
     * Lux, so DeployedDebianUniqPatch matches DeployedLuxUniqPatch.
     */
    public static final String DEPLOYED_DEBIAN_OS_PATCHES_COUNT	= "DeployedDebianOSPatch";
    public static final String DEPLOYED_DEBIAN_TP_PATCHES_COUNT	= "DeployedDebianTPPatch";
    public static final String DEPLOYED_DEBIAN_PATCHES_COUNT	= "DeployedDebianUniqPatch";
    
    /**
     * Each distribution block from here has three deployed-patch counts whose literals are a
     * prefix plus ConfigInstallPatchCount, APDInstallPatchCount or TGInstallPatchCount; for
     * example RH plus TGInstallPatchCount gives RHTGInstallPatchCount. Debian has no such block in
     * this interface.
     */
    public static final String REDHAT_CONFIG_DEPLOYED_PATCH_COUNT	= "RHConfigInstallPatchCount";
    public static final String REDHAT_APD_DEPLOYED_PATCH_COUNT	= "RHAPDInstallPatchCount";
    public static final String REDHAT_TG_DEPLOYED_PATCH_COUNT	= "RHTGInstallPatchCount";
    
    public static final String PARDUS_CONFIG_DEPLOYED_PATCH_COUNT	= "PardusConfigInstallPatchCount";
    public static final String PARDUS_APD_DEPLOYED_PATCH_COUNT	= "PardusAPDInstallPatchCount";
    public static final String PARDUS_TG_DEPLOYED_PATCH_COUNT	= "PardusTGInstallPatchCount";
    
    public static final String ORACLE_CONFIG_DEPLOYED_PATCH_COUNT	= "OracleConfigInstallPatchCount";
    public static final String ORACLE_APD_DEPLOYED_PATCH_COUNT	= "OracleAPDInstallPatchCount";
    public static final String ORACLE_TG_DEPLOYED_PATCH_COUNT	= "OracleTGInstallPatchCount";
    
    public static final String CENTOS_CONFIG_DEPLOYED_PATCH_COUNT	= "CentConfigInstallPatchCount";
    public static final String CENTOS_APD_DEPLOYED_PATCH_COUNT	= "CentAPDInstallPatchCount";
    public static final String CENTOS_TG_DEPLOYED_PATCH_COUNT	= "CentTGInstallPatchCount";
    
    public static final String ROCKY_CONFIG_DEPLOYED_PATCH_COUNT	= "RockyConfigInstallPatchCount";
    public static final String ROCKY_APD_DEPLOYED_PATCH_COUNT	= "RockyAPDInstallPatchCount";
    public static final String ROCKY_TG_DEPLOYED_PATCH_COUNT	= "RockyTGInstallPatchCount";
    
    public static final String SUSE_CONFIG_DEPLOYED_PATCH_COUNT	= "SuseConfigInstallPatchCount";
    public static final String SUSE_APD_DEPLOYED_PATCH_COUNT	= "SuseAPDInstallPatchCount";
    public static final String SUSE_TG_DEPLOYED_PATCH_COUNT	= "SuseTGInstallPatchCount";
    
    /**
     * Each missing and installed pair from here is a prefix plus MissingPatchCount or
     * InstalledPatchCount; Debian starts the list although it has no scan or per-source deploy
     * keys.
     */
    public static final String DEBIAN_MISSING_PATCHES_COUNT                 = "DebianMissingPatchCount";
    public static final String DEBIAN_INSTALLED_PATCHES_COUNT               = "DebianInstalledPatchCount";
    
    public static final String CENTOS_MISSING_PATCHES_COUNT                 = "CentMissingPatchCount";
    public static final String CENTOS_INSTALLED_PATCHES_COUNT               = "CentInstalledPatchCount";
    
    public static final String ROCKY_MISSING_PATCHES_COUNT                 = "RockyMissingPatchCount";
    public static final String ROCKY_INSTALLED_PATCHES_COUNT               = "RockyInstalledPatchCount";
    
    /**
     * REDHAT_MISSING_PATCHES_COUNT and REDHAT_INSTALLED_PATCHES_COUNT use a longer prefix in their
     * literals than the REDHAT scan and deploy keys above, which use RH, so one shared prefix
     * string cannot build both kinds; the other distributions keep one prefix throughout.
     */
    public static final String REDHAT_MISSING_PATCHES_COUNT                 = "RedhatMissingPatchCount";
    public static final String REDHAT_INSTALLED_PATCHES_COUNT               = "RedhatInstalledPatchCount";
    
    public static final String PARDUS_MISSING_PATCHES_COUNT                 = "PardusMissingPatchCount";
    public static final String PARDUS_INSTALLED_PATCHES_COUNT               = "PardusInstalledPatchCount";
    
    public static final String ORACLE_MISSING_PATCHES_COUNT                 = "OracleMissingPatchCount";
    public static final String ORACLE_INSTALLED_PATCHES_COUNT               = "OracleInstalledPatchCount";
    
    public static final String SUSE_MISSING_PATCHES_COUNT                 = "SuseMissingPatchCount";
    public static final String SUSE_INSTALLED_PATCHES_COUNT               = "SuseInstalledPatchCount";
    
    /**
     * The Debian error keys repeat the Linux error block's four counts and two lists with Debian
     * in place of Lux, for example LuxFatalErrPatchCount becoming DebianFatalErrPatchCount.
     */
    public static final String DEBIAN_FATAL_ERR_PATCHES_COUNT               = "DebianFatalErrPatchCount";
    public static final String DEBIAN_APT_CORRUPT_ERR_PATCHES_COUNT                 = "DebianAPTCorruptErrPatchCount";
    public static final String DEBIAN_MISSING_DEP_ERR_PATCHES_COUNT                 = "DebianMissingDepErrPatchCount";
    public static final String DEBIAN_MISSING_MAIN_ERR_PATCHES_COUNT                = "DebianMissingMainErrPatchCount";
    public static final String DEBIAN_FATAL_ERR_PATCH_LIST						= "DebianFatalErrPatchList";
    public static final String DEBIAN_MISSING_MAIN_ERR_PATCH_LIST                   = "DebianMissingMainErrPatchList";

    /**
     * REDHAT_CONFIGURED ends its literal in Configured while SUSE_CONFIGURED ends in Config, so
     * the two flags share no suffix; REDHAT_NOMINATED has no counterpart for the other
     * distribution.
     */
    public static final String	REDHAT_CONFIGURED	= "RHConfigured";
    public static final String	REDHAT_NOMINATED	= "RHNominated";
    public static final String SUSE_CONFIGURED = "SuseConfig";
    /**
     * The download-window and download-configuration keys spell every word out with underscores,
     * unlike the camel-case keys above; the long tab padding in these lines is layout only.
     */
    public static final String	MULTI_DOWNLOAD_WINDOW_CONFIGURED					= "Multi_Download_Window_Configured";
    public static final String	DOWNLOAD_WINDOW_ENABLED												= "Download_Window_Enabled";
    
    public static final String	DOWNLOAD_APPROVED_MISSING_PATCHES_CONFIGURED		= "Download_Approved_Missing_Patches_Configured";
    
    public static final String	DOWNLOAD_ALL_MISSING_PATCHES_CONFIGURED												= "Download_All_Missing_Patches_Configured";
    
    /**
     * The deadline keys come in APD_ and Config_ pairs: APD_Enabled_Patch_Deadline matches
     * Config_Enabled_Patch_Deadline, and the force-reboot pair likewise differs only in that first
     * word.
     */
    public static final String	APD_ENABLED_PATCH_DEADLINE																	= "APD_Enabled_Patch_Deadline";
    
    public static final String	CONFIG_ENABLED_PATCH_DEADLINE											= "Config_Enabled_Patch_Deadline";
    	
    public static final String	APD_PATCH_DEADLINE_FORCE_REBOOT_OUT_OF_WINDOW_ENABLED													= "APD_Patch_Deadline_Force_Reboot_Out_Of_Window_Enabled";
    
    public static final String	CONFIG_PATCH_DEADLINE_FORCE_REBOOT_OUT_OF_WINDOW_ENABLED											= "Config_Patch_Deadline_Force_Reboot_Out_Of_Window_Enabled";
    
    /**
     * The five keys in this run each end in _Details, the convention most group keys in this
     * interface follow, while the count keys above end in Count.
     */
    public static final String PATCH_SCAN_DETAILS = "Patch_Scan_Details";
    public static final String PATCH_DB_DETAILS = "Patch_DB_Details";
    public static final String DOWNLOAD_DETAILS = "Download_Details";
    public static final String PATCH_CONFIG_DETAILS = "Patch_Config_Details";
    public static final String PATCH_GENERIC_DETAILS = "Patch_Generic_Details";
    
    /**
     * The email and mobile user counts after SEC_FEED_NOTIFICATION_DETAILS differ only in Email
     * versus Mobile, the same split as NOTIFICATION_POLICY_MAIL and NOTIFICATION_POLICY_MOBILE in
     * the MDM block.
     */
    public static final String SEC_FEED_NOTIFICATION_DETAILS = "Security_Feed_Notification_Details";
    public static final String SEC_FEED_EMAIL_NOTIFICATION_USER_COUNT = "SecurityFeedEmailNotificationUserCount";
    public static final String SEC_FEED_MOBILE_NOTIFICATION_USER_COUNT = "SecurityFeedMobileNotificationUserCount";
    
    /**
     * SUPERSEDED_PATCHES_FEATURE_EXTENSION_ENABLED is the base literal with Extension_ inserted
     * before Enabled, so a startsWith test on the whole base literal misses it, while a test on
     * Superseded_Patches_Feature matches both.
     */
    public static final String SUPERSEDED_PATCHES_FEATURE_ENABLED = "Superseded_Patches_Feature_Enabled";
    public static final String SUPERSEDED_PATCHES_FEATURE_EXTENSION_ENABLED = "Superseded_Patches_Feature_Extension_Enabled";
    
    /**
     * The driver and BIOS keys come in six pairs whose literals differ only in the Driver or BIOS
     * start: collections, APD, test group, deployed resources, deploy success and deploy failure.
     */
    public static final String DRIVER_COLLECTIONS_COUNT = "DriverCollectionsCount";
    public static final String BIOS_COLLECTIONS_COUNT = "BIOSCollectionsCount";
    public static final String APD_DRIVER_COUNT = "APDDriverCount";
    public static final String APD_BIOS_COUNT = "APDBIOSCount";
    public static final String DRIVER_TEST_GROUP_COUNT = "DriverTestGroupCount";
    public static final String BIOS_TEST_GROUP_COUNT = "BIOSTestGroupCount";
    public static final String DRIVER_DEPLOYED_RESOURCE_COUNT = "DriverDeployedResourceCount";
    public static final String BIOS_DEPLOYED_RESOURCE_COUNT = "BIOSDeployedResourceCount";
    public static final String DRIVER_PATCH_DEPLOY_SUCCESS_COUNT = "DriverPatchDeploySuccessCount";
    public static final String DRIVER_PATCH_DEPLOY_FAIL_COUNT = "DriverPatchDeployFailCount";
    public static final String BIOS_PATCH_DEPLOY_SUCCESS_COUNT = "BIOSPatchDeploySuccessCount";
    public static final String BIOS_PATCH_DEPLOY_FAIL_COUNT = "BIOSPatchDeployFailCount";
    
    public static final String TP_INTEGRATION_DETAILS = "Third_Party_Integration_Details";
    public static final String LANDED_IN_TP_VULN_INTEGRATION_PAGE = "LandedInTPVulnIntegrationPage";
    /**
     * TP_INTEGRATION_CONFIGURED and VULN_INTEGRATION_ENABLED below both hold
     * vulnIntegrationEnabled, so equals treats them as one key, a value stored through either is
     * read back through the other, and the two cannot both be case labels in one switch.
     */
    public static final String TP_INTEGRATION_CONFIGURED 	= "vulnIntegrationEnabled";
    public static final String INTEGRATED_PRODUCT_ID  		= "integratedProductId";
    public static final String TP_SCHEDULER_TYPE  		= "TPSchedulerType";
    public static final String TP_THREADS_CLICK_COUNT  		= "TPThreatsPageClickCount";
    public static final String ASSET_TRANSFER_ENABLED 		= "assetTransferFromDC";
    public static final String UNMANAGED_ASSETS_COUNT 			= "UnmanagedAssetsCount";
    /**
     * The without-patches and unresolved pairs each hold a count key and an IDs key; the
     * unresolved pair's literals use different words, UnresolvedTPVulsCount and
     * UnresolvedTPThreatIds, so the IDs key cannot be formed from the count key by swapping Count
     * for Ids.
     */
    public static final String TP_VUL_WO_PATCHES_COUNT 	= "TPVulWithoutPatchesCount";
    public static final String TP_VUL_WO_PATCHES_IDS 	= "TPVulWithoutPatchesIds";
    public static final String UNRESOLVED_TP_VULS_COUNT 	= "UnresolvedTPVulsCount";
    public static final String UNRESOLVED_TP_VULS_IDS 	= "UnresolvedTPThreatIds";
    public static final String TP_THREATS_DEPLOYMENT_COUNT  		= "TPThreatsDeploymentCount";
    public static final String TP_LAST_SYNC_STATUS     			= "threatScannerSyncStatus";
    public static final String TP_THREATS_SYNC_STATUS_CODE= "tenableIOSyncErrorCode";
    /**
     * FIRST_SYNC_TOTAL_TIME and LAST_SYNC_TOTAL_TIME differ only in first versus last;
     * FIRST_THREATSCAN_INTEG_TIME below is a separate first-time key with another layout.
     */
    public static final String FIRST_SYNC_TOTAL_TIME = "firstSyncTotalTime";
    public static final String LAST_SYNC_TOTAL_TIME = "lastSyncTotalTime";
    public static final String VULN_INTEGRATION_ENABLED = "vulnIntegrationEnabled";
    public static final String TOTAL_ASSETS_COUNT = "totalAssetsCount";
    public static final String MAPPED_VULNS_COUNT = "MappedVulnsCount";
    public static final String FIRST_THREATSCAN_INTEG_TIME = "firstThreatScanIntegTime";
    public static final String IS_TPTHREATSCANNER_CONIFG_ATTEMPTED = "isThreatScannerConfigAttempted";
    
    public static final String REDHAT_DOWNLOAD_FAILED_PACKAGES = "redhatDownloadFailedPackages";
    public static final String CHECKSUM_GENERATION_FAILURE_COUNT = "ChecksumGenerationFailureCount";
    public static final String CN_REDHAT_SUPPORT_SERVER_ENABLED = "CNRedhatSupportServerEnabled";
    
    

	// softwaredeployment
	public static final String PKG_TYPE_DEAILS = "PKG_Type_Details";
	public static final String HTTP_MANUAL_PACKAGE = "HTTP_Manual_PKG";
	public static final String NW_MANUAL_PACKAGE = "NW_Manual_PKG";
	/**
	 * The six template and manual counts form a grid of MSI, EXE and Mac against Template and
	 * Manual, each literal being the kind, then Template or Manual, then _PKG_Count, for example
	 * EXE_Manual_PKG_Count.
	 */
	public static final String MSI_TEMPLATE_PKG_COUNT						= "MSI_Template_PKG_Count";
	public static final String EXE_TEMPLATE_PKG_COUNT						= "EXE_Template_PKG_Count";
	public static final String MAC_TEMPLATE_PKG_COUNT						= "Mac_Template_PKG_Count";
	public static final String MSI_MANUAL_PKG_COUNT							= "MSI_Manual_PKG_Count";
	public static final String EXE_MANUAL_PKG_COUNT             			= "EXE_Manual_PKG_Count";
	public static final String MAC_MANUAL_PKG_COUNT             			= "Mac_Manual_PKG_Count";
	public static final String NW_SHARE_DETAIL            					= "Nw_Share_Detail";
	public static final String HTTP_REPOSITORY_DETAILS						= "Http_Repository_Details";
	/**
	 * CLONE_PKG_DETAILS is followed by four clone keys covering Win and Mac against Template and
	 * Manual; unlike the counts above they have no _Count ending.
	 */
	public static final String CLONE_PKG_DETAILS									= "Clone_Pkg_Details";	
	public static final String WIN_CLONE_TEMPLATE_PKG     		= "Win_Clone_Template_Pkg";
	public static final String WIN_CLONE_MANUAL_PKG       		= "Win_Clone_Manual_Pkg";
	public static final String MAC_CLONE_TEMPLATE_PKG     		= "Mac_Clone_Template_Pkg";
	public static final String MAC_CLONE_MANUAL_PKG       		= "Mac_Clone_Manual_Pkg";
	/**
	 * Each Mac auto-update literal is Mac_ placed before the matching Windows literal: Mac_ plus
	 * Auto_Update_FailedSw_Count gives Mac_Auto_Update_FailedSw_Count, while the Windows constant
	 * names carry no platform word.
	 */
	public static final String AUTO_UPDATE_ENABLED_SW_COUNT 			= "Auto_Update_Enabled_SW_Count";
	public static final String AUTO_UPDATE_ENABLED_SW_FAILURE 			= "Auto_Update_FailedSw_Count";
	public static final String MAC_AUTO_UPDATE_ENABLED_SW_COUNT 			= "Mac_Auto_Update_Enabled_SW_Count";
	public static final String MAC_AUTO_UPDATE_ENABLED_SW_FAILURE 			= "Mac_Auto_Update_FailedSw_Count";
	/**
	 * PKG_PROP_DETAILS shows its platform only in the literal; likewise SD_WINDOWS_CONFIG_DETAILS
	 * holds Windows_Config_Details, which is not the Win_Config_Details held by
	 * WINDOWS_CONFIG_DETAILS in the config block.
	 */
	public static final String PKG_PROP_DETAILS										= "Windows_PKG_Prop_Details";
	public static final String ADD_REMOVE_PROGRAM_COUNT						= "MSI_Enabled_AddRemove_Program";
	public static final String MANUAL_PKG_ARCH64_COUNT						= "PKG_Arch64_Count";
	public static final String PKG_TIMELIMT_CHANGED_COUNT					= "PKG_TimeLimt_Changed_Count";
	public static final String EXE_CONFIGURED_EXITCODE_COUNT				= "EXE_Configured_Exitcode_Count";
	public static final String SD_WINDOWS_CONFIG_DETAILS										= "Windows_Config_Details";
	/**
	 * The Windows publish keys start with Win and the Mac ones with Mac, as in WinCompPublishPkg
	 * and MacCompPublishPkg; the Mac set has five keys and no counterpart for the static and
	 * dynamic group counts, minimum member count, maximum published count, two-member count, .NET
	 * count, approval counts or automation flags.
	 */
	public static final String PUBLISH_PKG_DEAILS  = "Publish_Pkg_Details";
	public static final String MAC_PUBLISH_PKG_DEAILS  = "Mac_Publish_Pkg_Details";
	public static final String COMPUTER_PUBLISH_PKG_COUNT = "WinCompPublishPkg";
	public static final String USER_PUBLISH_PKG_COUNT = "WinUserPublishPkg";
	public static final String PUBLISH_STATIC_GROUP_COUNT = "StaticCGCountPublishPkg";
	public static final String PUBLISH_DYNAMIC_GROUP_COUNT = "DynamicCGCountPublishPkg";
	public static final String MIN_GROUP_MEMBER_COUNT = "MinGroupMemberCountPublishPkg";
	public static final String MAX_PKG_PUBLISHED_COUNT = "MaxPkgPublishedInGroup";
	public static final String PUBLISHED_PACKAGES_COUNT = "TotalPkgPublishedCount";
	public static final String PACKAGES_IN_ALLCOMPUTERS_COUNT = "AllCompUserCountPublishPkg";
	public static final String PUBLISHED_GROUP_COUNT_WITHMIN_2PKG = "GroupCountWithMIN2PublishPkg";
	public static final String PUBLISHED_GROUP_COUNT_WITHMIN_2MEMBERS = "GroupCountWithMIN2Members";
	public static final String RESOURCE_COUNT_WITHDOTNET_LESSTHAN_4 = "ResCountWithDotNetLessThan4";
	public static final String PUBLISH_PKG_FORAPPROVAL_COUNT = "PkgPublishedWithApproval";
	public static final String PKG_REQUESTED_FORAPPROVAL_COUNT = "PkgRequestedForApproval";
	public static final String AUTOMATION_FOR_FREESW_ENABLED = "AutomationSettingForFree";
	public static final String AUTOMATION_FOR_COMMERCIALSW_ENABLED = "AutomationSettingForCommercial";
	public static final String MAC_COMPUTER_PUBLISH_PKG_COUNT = "MacCompPublishPkg";
	public static final String MAC_USER_PUBLISH_PKG_COUNT = "MacUserPublishPkg";
	public static final String MAC_PUBLISHED_PACKAGES_COUNT = "MacTotalPkgPublishedCount";
	public static final String MAC_PACKAGES_IN_ALLCOMPUTERS_COUNT = "MacAllCompUserCountPublishPkg";
	public static final String MAC_PUBLISHED_GROUP_COUNT_WITHMIN_2PKG = "MacGroupCountWithMIN2PublishPkg";

	//package uninstall
	public static final String WINDOWS_MSI_INSTALL_COUNT = "124_MSIInstall";
	public static final String WINDOWS_MSI_ADVERTISE_COUNT = "124_MSIAdvertise";
	public static final String WINDOWS_MSI_REMOVE_COUNT = "124_MSIRemove";
	public static final String WINDOWS_EXE_INSTALL_COUNT = "124_EXEInstall";
	public static final String WINDOWS_EXE_UNINSTALL_COUNT = "124_EXEUninstall";
	public static final String WINDOWS_MULTI_PKG_CONFIG_COUNT = "124_MultiplePKG";
	public static final String WINDOWS_MAX_PKG_COUNT_CONFIG = "124_MaxPKG";
	public static final String WINDOWS_COMPUTER_SD_COLLECTION_COUNT = "124_1_TotalConfig";
	public static final String WINDOWS_COMPUTER_SYSTEM_USER_COUNT = "124_1_SystemUser";
	/**
	 * The computer run-as literal ends in RunAs while the user one ends in Runas; String.equals
	 * compares case, so each must be matched with its own exact casing.
	 */
	public static final String WINDOWS_COMPUTER_RUNAS_COUNT = "124_1_RunAs";
	public static final String WINDOWS_COMPUTER_ALLOW_USER_INTRACT_COUNT = "124_1_Allow_User_Intract";
	public static final String WINDOWS_USER_SD_COLLECTION_COUNT = "124_2_TotalConfig";
	public static final String WINDOWS_USER_SYSTEM_USER_COUNT = "124_2_SystemUser";
	public static final String WINDOWS_USER_RUNAS_COUNT = "124_2_Runas";
	public static final String WINDOWS_USER_TARGET_USER_COUNT = "124_2_TargetUser";

	//Mac package uninstall
	public static final String SD_MAC_CONFIG_DETAILS = "Mac_Config_Details";
	/**
	 * The Mac keys use the 451_ start and the Linux ones 803_, each set with the same five
	 * endings: Install, Uninstall, MultiplePKG, MaxPKG and 1_TotalConfig. The Windows set splits
	 * install into MSI and EXE variants and adds user keys, so it has more entries than either.
	 */
	public static final String MAC_INSTALL_COUNT = "451_Install";
	public static final String MAC_UNINSTALL_COUNT = "451_Uninstall";
	public static final String MAC_MULTI_PKG_CONFIG_COUNT = "451_MultiplePKG";
	public static final String MAC_MAX_PKG_COUNT_CONFIG = "451_MaxPKG";
	public static final String MAC_COMPUTER_SD_COLLECTION_COUNT = "451_1_TotalConfig";

	//Linux package uninstall
	public static final String SD_LINUX_CONFIG_DETAILS = "Linux_Config_Details";
	/**
	 * As a worked case, 803_ plus MaxPKG gives the LINUX_MAX_PKG_COUNT_CONFIG literal, just as
	 * 451_ plus MaxPKG gives the Mac one; the leading digits are fixed text shared by every key in
	 * each set.
	 */
	public static final String LINUX_INSTALL_COUNT = "803_Install";
	public static final String LINUX_UNINSTALL_COUNT = "803_Uninstall";
	public static final String LINUX_MULTI_PKG_CONFIG_COUNT = "803_MultiplePKG";
	public static final String LINUX_MAX_PKG_COUNT_CONFIG = "803_MaxPKG";
	public static final String LINUX_COMPUTER_SD_COLLECTION_COUNT = "803_1_TotalConfig";
	
	/**
	 * PRE_INS and the three constants after it hold only a short prefix ending in an underscore,
	 * unlike the full keys around them; joined with another constant such as SOFTWARE the text
	 * would be Win_1_107. The digit after Win_ is all that separates the four.
	 */
	public static final String PRE_INS 		 	 	= "Win_1_";
	public static final String POST_INS              = "Win_2_";
	public static final String PRE_UNINS             = "Win_3_";
	public static final String POST_UNINS            = "Win_4_";
	
	/**
	 * These codes are digit strings, not ints, so they equal only a String with the same
	 * characters: the String 40 matches REGISTRY_KEY, an Integer 40 passed to equals does not, and
	 * 040 with a leading zero does not either.
	 */
	public static final String SOFTWARE 					    = "107";
	public static final String REGISTRY_KEY 				    = "40";
	public static final String REGISTRY_VALUE			        = "41";
	public static final String DRIVE_SPACE				        = "112";
	public static final String SCRIPT					        = "113";
	/**
	 * CHK_FILE_FOLDER and CUSTOM_REGISTRY below both hold 110, so a lookup by value cannot tell
	 * them apart and the two cannot both be case labels in one switch; every other code in these
	 * two runs is distinct.
	 */
	public static final String CHK_FILE_FOLDER                  = "110";
	/**
	 * PROCESS, UNINSTALL, SKIP and PROCEED share the ActionConfig_ start, while CONFIGPROCEED
	 * holds Config_Proceed without it, so a startsWith test on ActionConfig_ picks up four of
	 * these five.
	 */
	public static final String PROCESS= "ActionConfig_2";
	public static final String UNINSTALL = "ActionConfig_1";
	public static final String SKIP = "ActionConfig_Skip";
	public static final String CONFIGPROCEED = "Config_Proceed";
	public static final String PROCEED = "ActionConfig_Proceed";
	
	public static final String PATH	= "104";
	public static final String ENVIRONMENT_VARIABLE 		    = "105";
	public static final String SHORTCUT   	                    = "114";
	public static final String CUSTOM_REGISTRY 				    = "110";
	public static final String SERVICE  						= "123";
	public static final String FILE_FOLDER 		 			    = "130";
	public static final String CUSTOM_SCRIPT					= "121";
	
	/**
	 * SKIP_INSTALLATION and PROCEED_INSTALLATION are int compile-time constants, inlined into
	 * callers and usable as case labels; 1 means skip and 0 means proceed, and any other int
	 * matches neither.
	 */
	public static final int SKIP_INSTALLATION = 1;
	public static final int PROCEED_INSTALLATION = 0;
	public static final String INSTALL_PRE_DA = "Windows_Pre_Install_DA";
	public static final String INSTALL_POST_DA = "Windows_Post_Install_DA";
	public static final String UNINSTALL_PRE_DA = "Windows_Pre_UnInstall_DA";
	public static final String UNINSTALL_POST_DA = "Windows_Post_UnInstall_DA";

	// software deployment
	public static final String SD_ADMIN_COUNT = "SD_Admin_Tech_Count";
	public static final String SD_WRITE_COUNT = "SD_Write_Tech_Count";
	public static final String SD_READ_COUNT = "SD_Read_Tech_Count";
	/**
	 * The policy counts after AUTO_UPDATE_POLICY_DETAILS each end in Policy_Count; the total and
	 * the feature counts are independent keys, so nothing here keeps a feature count at or below
	 * Total_Policy_Count.
	 */
	public static final String AUTO_UPDATE_POLICY_DETAILS = "AutoUpdate_Policy_Details";
	public static final String TOTAL_POLICY_COUNT = "Total_Policy_Count"; 
	public static final String CONFIG_ENABLED_POLICY_COUNT = "Configuration_Enabled_Policy_Count";
	public static final String CONFIG_UDT_ENABLED_POLICY_COUNT = "Configuration_UDT_Enabled_Policy_Count";
	public static final String PUBLISH_ENABLED_POLICY_COUNT = "SSP_Publish_Enabled_Policy_Count";
	public static final String PREPOST_RETAIN_POLICY_COUNT = "Prepost_Retain_Enabled_Policy_Count";
	public static final String PKG_DESCRIPTION_RETAIN_POLICY_COUNT = "Pkg_Description_Retain_Enabled_Policy_Count";
	public static final String NOTIFICATION_ENABLED_POLICY_COUNT = "Notification_Enabled_Policy_Count";
	public static final String SSP_SETTINGS_DATA = "SSP_settings";
	/**
	 * ACS_ and AAS_ are short prefixes ending in an underscore, whereas appsFiltersSetting between
	 * them is a complete key with no separator.
	 */
	public static final String SSP_APPS_COLUMNS_SETTINGS = "ACS_";
	public static final String SSP_APPS_FILTERS_SETTINGS = "appsFiltersSetting";
	public static final String SSP_APPS_ACTIONS_SETTINGS = "AAS_";
	
	/**
	 * The four portal colour keys use PH_ for the header and PT_ for the table, so a prefix test
	 * on PH_ or PT_ separates header colours from table colours.
	 */
	public static final String SSP_PORTAL_HEADER_FONT_COLOR = "PH_FontColor";
	public static final String SSP_PORTAL_HEADER_BACKGROUND_COLOR = "PH_BackgroundColor";
	public static final String SSP_PORTAL_TABLE_HEADER_COLOR = "PT_HeaderBackgroundColor";
	public static final String SSP_PORTAL_TABLE_ROW_COLOR = "PT_RowBackgroundColor";
	public static final String SSP_PORTAL_NAME = "portalName";
	/**
	 * The three savedFrom keys differ only in SD, Admin or Patch before Page; savedByAdminUser is
	 * a separate flag outside that pattern.
	 */
	public static final String SSP_REBRAND_SAVE_SD_PAGE = "savedFromSDPage";
	public static final String SSP_REBRAND_SAVE_ADMIN_PAGE = "savedFromAdminPage";
	public static final String SSP_REBRAND_SAVE_PATCH_PAGE = "savedFromPatchPage";
	public static final String SSP_REBRAND_SAVED_BY_ADMIN = "savedByAdminUser";
	public static final String PACKAGE_CLEANUP_SETTING_DETAILS = "Package_Cleanup_Details";
	public static final String SW_TEMPLATE_NOTIFY_ENABLED = "SWTemplateNotifyEnabled";
	public static final String SW_AUTO_UPDATE_ENABLED = "SWAutoUpdateEnabled";	

	// Remote Session, Shadow, File Transfer, Screen Recording Details
	public static final String VIEWER_TYPE = "Viewer_Type";
	public static final String RDS_SCREEN_REC = "Screen_Recording";
	public static final String PERMANENT_PROMPT = "Permanent_Prompt";
	public static final String CURRENT_GATEWAY_SETTING = "CurrentGatewaySetting";
	public static final String DISABLE_WALLPAPER = "Disable_Wallpaper";
	public static final String REMOTE_CONTROL_COUNT = "Remote_Control_Count";
	public static final String IS_AGENT_WINDOW_STATUS_ENABLED = "Is_Agent_Window_Status_Enabled";
	public static final String IS_REASON_BOX_ENABLED = "Is_Reason_Box_Enabled";
	public static final String IS_BLACKEN_MONITOR_ENABLED = "Is_Blacken_Monitor_Enabled";
	public static final String IS_KEYBOARD_MOUSE_LOCK_ENABLED = "Is_Keyboard_Mouse_Lock_Enabled";
	public static final String IS_VIEW_ONLY_MODE_ENABLED = "Is_View_Only_Mode_Enabled";
	public static final String IS_IDLE_SESSION_SETTINGS_ENABLED = "Is_Idle_Session_Settings_Enabled";
	public static final String IDLE_TIMEOUT_ACTION = "Idle_Timeout_Action";
	public static final String DISCONNECT_REMOTE_CONTROL = "Disconnect_Remote_Control";
	public static final String DISCONNECT_AND_LOCK = "Disconnect_and_Lock";
	/**
	 * The viewer-action literals starting here share Rds_VA_, and RDS_FILE_TRANSFER_COUNT joins
	 * them with Rds_VA_TotFT though its name lacks VIEWER; RDS_LINUX_VIEWER_ALT_TAB_COUNT breaks
	 * the pattern with Rds_Linux_AltTab, so a startsWith test on Rds_VA_ collects every
	 * RDS_VIEWER_ key except the Linux one.
	 */
	public static final String RDS_VIEWER_FILE_TRANSFER_INIT_COUNT = "Rds_VA_FTInit";
	public static final String RDS_VIEWER_BLANK_SCREEN_COUNT = "Rds_VA_Blank_Scr";
	public static final String RDS_VIEWER_KEYBOARD_MOUSE_LOCK_COUNT = "Rds_VA_KeyMouse_Lock";
	public static final String RDS_VIEWER_CTRL_ALT_DEL_COUNT = "Rds_VA_CAD";
	public static final String RDS_VIEWER_ALT_TAB_COUNT = "Rds_VA_AltTab";
	public static final String RDS_LINUX_VIEWER_ALT_TAB_COUNT = "Rds_Linux_AltTab";
	public static final String RDS_VIEWER_REQUEST_CTRL_COUNT = "Rds_VA_ReqCtrl";
	public static final String RDS_FILE_TRANSFER_COUNT = "Rds_VA_TotFT";
	public static final String RDS_VIEWER_CHAT_INITIATED = "Rds_VA_ChatInit";
	public static final String RDS_EXCLUDE_COMPUTERS_COUNT = "Rds_Exclude_Comp";
	/**
	 * The three INIT codes are the digit strings 1, 2 and 3 rather than ints, one per platform, so
	 * they equal only Strings with the same digit; RDS_SERVER_OS_INIT beside them is a named key
	 * instead.
	 */
	public static final String RDS_WINDOWS_INIT = "1";
	public static final String RDS_MAC_INIT = "2";
	public static final String RDS_LINUX_INIT = "3";
	public static final String RDS_SERVER_OS_INIT = "RDS_ServerOS_Init";

	public static final String	RDS_INIT_COUNTS	                             = "Rds_Init_Counts";
	public static final String	RDS_VIEWER_ACTIONS	                         = "Rds_Viewer_Actions";
	public static final String	RDS_HIPPA_PARAMS	                     = "Rds_Hippa_Params";
	public static final String	RDS_RTC_COUNTS	                     = "Rds_Rtc_Counts";
	public static final String	SHADOW_USER_SESSION_COUNT	                    = "Shadow_User_Session";
	/**
	 * RDS_HTML_QUICKLAUNCH's literal contains Html5 although its constant name does not, so the
	 * digit must be kept when matching; the Linux quick-launch key drops Html altogether.
	 */
	public static final String RDS_HTML_QUICKLAUNCH = "Rds_Html5_QuickLaunch";
	public static final String RDS_LINUX_HTML_QUICKLAUNCH = "Rds_Linux_QuickLaunch";
	public static final String RDS_PERFORMANCE_STATISTICS = "Rds_Performance_Statistics";
	public static final String RDS_AGENT_BACKWARD = "Rds_Agent_Backward";
	
	
	/**
	 * These three keys stand between the remote-session and config blocks without a section
	 * comment; the shifted indentation on their lines has no effect on their values.
	 */
	public static final String  SYSTEM_TOOLS_TASK   =  "SystemToolsTask";
    	public static final String  SHUTDOWN_TASK_WITH_CG   =  "ShutdownTaskwithCG";
	    	
    	
    	public static final String USER_LOGIN_MUL_COMP_COUNT    =   "User_Login_Multiple_Computer_Count";

	//Config 
	public static final String USER_CONFIG_COUNT    = "UConf_Count";
	public static final String COMP_CONFIG_COUNT    = "CConf_Count";
	public static final String USER_COLLECTION_COUNT    = "UColl_Count";
	public static final String COMP_COLLECTION_COUNT    = "CColl_Count";
	public static final String USER_CONFIG_AA   = "UConf_AA_Count";
	public static final String COMP_CONFIG_AA   = "CConf_AA_Count";	
	public static final String TECH_COUNT_BY_CONFIG   = "Tech_Count_By_Conf";
	public static final String CONFIG_COUNT_BY_TEMPLATES   = "Conf_From_Templates_Count";
	public static final String DEPLOY_IMMEDIATELY_COUNT   = "DI_Target_GT200_Count";
	public static final String MAX_CONFIG_IN_USER_COLLECTION= "UColl_Max_Conf_Count";
	public static final String MAX_CONFIG_IN_COMP_COLLECTION= "CColl_Max_Conf_Count";
	public static final String CLONED_CONFIG_COUNT= "Cloned_Conf_Count";
	
	/**
	 * WINDOWS_CONFIG_DETAILS holds Win_Config_Details, not the Windows_Config_Details of
	 * SD_WINDOWS_CONFIG_DETAILS, whereas the Mac and Linux details keys here carry exactly the
	 * literals of their SD_ counterparts.
	 */
	public static final String WINDOWS_CONFIG_DETAILS = "Win_Config_Details";
	public static final String WINDOWS_USER_CONFIGS = "Win_User_Config";
	public static final String WINDOWS_COMP_CONFIGS = "Win_Comp_Config";
	public static final String MAC_CONFIG_DETAILS = "Mac_Config_Details";
	public static final String LINUX_CONFIG_DETAILS = "Linux_Config_Details";
	public static final String MAC_USER_CONFIGS = "Mac_User_Config";
	public static final String MAC_COMP_CONFIGS = "Mac_Comp_Config";
	public static final String LINUX_COMP_CONFIGS = "Linux_Comp_Config";
	/**
	 * IPPRINT_CONF_TYPE_COUNT holds IPPrinterConfig_Details, a Details literal despite the COUNT
	 * in its name, so the literal shows what the key holds.
	 */
	public static final String IPPRINT_CONF_TYPE_COUNT = "IPPrinterConfig_Details";
	public static final String USER_DEFINED_CONFIG_TEMPLATES = "UserDefConfigTemplates";
	public static final String BROWSER_CONF_BROWSER_TYPE_COUNT = "BrowserTypeCount";
	public static final String TRASH_COUNT = "Trash_Count";
	public static final String MAX_CONFIG_IDLE_DAYS = "Max_Config_Idle_Days";
	public static final String START_TIME_CONFIGURED_COUNT = "Install_After_Configured_Count";
	public static final String END_TIME_CONFIGURED_COUNT = "Expiry_Configured_Count";
	
	public static final String MAX_TRASH_CLEANUP_DAYS = "Max_Trash_Cleanup_Days";
	/**
	 * The four alert keys combine Win or Mac with Comp or User, as in Mac_User_Config_Alert; the
	 * constant names compress these to WC, WU, MC and MU.
	 */
	public static final String WCCONFIG_ALERT_COUNT = "Win_Comp_Config_Alert";
	public static final String WUCONFIG_ALERT_COUNT = "Win_User_Config_Alert";
	public static final String MCCONFIG_ALERT_COUNT = "Mac_Comp_Config_Alert";
	public static final String MUCONFIG_ALERT_COUNT = "Mac_User_Config_Alert";
	public static final String SCRIPT_REPO_DETAILS = "Script_Repo_Details";

	/**
	 * WINDOWS_FROM_TEMPLATES and MAC_FROM_TEMPLATES hold the short Win_Temp and Mac_Temp,
	 * differing only in the platform word.
	 */
	public static final String SCRIPT_DETAILS = "Script_Details";
	public static final String WINDOWS_FROM_TEMPLATES = "Win_Temp";
	public static final String MAC_FROM_TEMPLATES = "Mac_Temp";
	
	// Security Policies
	public static final String SEC_POLICY_DETAILS = "Security_Policies_Details";
	// Direct Target Module
	public static final String DT_COUNT_BY_DOMAIN = "Count_By_Entire_ADDomain";
	public static final String DT_COUNT_BY_RO = "Count_By_Entire_RO_Domain";
	public static final String DT_COUNT_BY_MULTIPLE_DOMAIN = "Count_By_Multiple_ADDomain";
	public static final String DT_COUNT_BY_MULTIPLE_RO = "Count_By_Multiple_RO_Domain";
	public static final String DT_COUNT_BASED_ON_DOMAIN = "IncludeTypeCount_For_ADDomainCatagory";
	public static final String DT_COUNT_BASED_ON_RO = "IncludeTypeCount_For_ROCategory";
	public static final String DT_COUNT_BASED_ON_WG = "IncludeTypeCount_For_WGCatagory";
	/**
	 * Count_By_ExcludeTarget, held by DT_COUNT_BY_EXCLUDE_TARGET further down, is a prefix of this
	 * literal, so a startsWith test on it matches both keys while equals keeps them apart.
	 */
	public static final String DT_COUNT_BASED_ON_EXCLUDE_TARGET = "Count_By_ExcludeTarget_Catogory";
	public static final String DT_COUNT_MAX_DOMAIN_IN_COLLN = "Max_ADDomain_Count_In_Collection";
	public static final String DT_COUNT_MAX_RO_IN_COLLN = "Max_RO_Domain_Count_In_Collection";
	public static final String DT_COUNT_BY_DOMAIN_AND_RO = "Count_By_DomainAndRO";
	public static final String DYNAMIC_CG_CRITERIA = "Dynamic_CG_Criteria";
	
	/**
	 * The ten RefineCount_By_ keys after DT_COUNT_BY_NEW_ADDMORE each end in one target kind, from
	 * Domain to User, and a prefix test on RefineCount_By_ collects exactly those ten among the
	 * keys declared here.
	 */
	public static final String DT_COUNT_BY_NEW_ADDMORE = "Count_By_New_Addmore_Target";
	public static final String DT_COUNT_BY_DOMAIN_NEW = "RefineCount_By_Domain";
	public static final String DT_COUNT_BY_RO_NEW = "RefineCount_By_RO";
	public static final String DT_COUNT_BY_CG_NEW = "RefineCount_By_CG";
	public static final String DT_COUNT_BY_DYNAMICCG_NEW = "RefineCount_By_DynamicCG";
	public static final String DT_COUNT_BY_OU_NEW = "RefineCount_By_OU";
	public static final String DT_COUNT_BY_SITE_NEW = "RefineCount_By_Site";
	public static final String DT_COUNT_BY_GROUP_NEW = "RefineCount_By_Group";
	public static final String DT_COUNT_BY_COMPUTER_NEW = "RefineCount_By_Computer";
	public static final String DT_COUNT_BY_FRIENDLY_NAME_NEW = "RefineCount_By_DeviceFriendlyName";
	public static final String DT_COUNT_BY_USER_NEW = "RefineCount_By_User";
	/**
	 * These two, like the first DT keys, start with Count_By_, so a prefix test on Count_By_ also
	 * catches Count_By_DomainAndRO and the whole-domain and exclude-target counts above.
	 */
	public static final String DT_COUNT_BY_MAIN_TARGET = "Count_By_MainTarget_Alone";
	public static final String DT_COUNT_BY_EXCLUDE_TARGET = "Count_By_ExcludeTarget";
	//Software deployment User defined templates
	public static final String USER_DEF_TEMPLATE_COUNT = "User_Def_Template_Count";
	public static final String USER_DEF_TEMPLATE_PUBLISH_COUNT = "User_Def_Published_Template_Count";
	public static final String CONFIG_COUNT_BY_UD_TEMPLATES = "Config_Count_By_UserDef_Template";
	
	//SDP Related
    public static final String SDP_CONFIG_COUNT_BY_UD_TEMPLATES = "Sdp_Config_Count_By_UserDef_Template";
	/**
	 * SDP_SETTING and DC_SETTING differ only in their prefix; of the detail keys after them,
	 * Asset_Detail and SWD_Detail end in singular Detail while the rest end in Details.
	 */
	public static final String SDP_SETTING = "SDP_Setting";
	public static final String DC_SETTING = "DC_Setting";
	public static final String ASSET_DETAIL = "Asset_Detail";
	public static final String SWD_DETAIL = "SWD_Detail";
	public static final String RDS_DETAILS = "RDS_Details";
	public static final String HELPDESK_REQUEST_DETAILS = "HTR_Request_Details";
	public static final String CHAT_REQUEST_DETAILS = "Chat_Request_Details";
	public static final String PROHIBIT_SW_DETAILS = "Prohibit_SW_Details";
	public static final String ACCOUNTS_AND_SITES_SYNC_DETAILS = "Accounts_and_Sites_Sync_Details";

	// Computer Imaging
	public static final String IMAGE_COUNT_BY_VALID_UUID = "Valid_UUID";
	public static final String IMAGE_COUNT_BY_VALID_SERVICETAG = "Valid_ServiceTag";
	public static final String IMAGE_COUNT_BY_VALID_MAC = "Valid_MAC";
	public static final String IMAGE_COUNT_BY_VALID_HDD = "Valid_HDD_SNO";
	public static final String IMAGE_COUNT_BY_VALID_RAM = "Valid_RAM_SNO";
	public static final String IMAGE_COUNT_BY_VALID_MOTHERBOARD = "Valid_MB_SNO";
	public static final String IMAGE_COUNT_BY_VALID_PROCESSOR = "Valid_ProcessorID";
	public static final String IMAGE_COUNT_BY_VALID_VIDEO_CTRL = "Valid_VideoCtrlID";
	public static final String IMAGE_COUNT_BY_VALID_KEYBOARD = "Valid_Keyboard_PNPID";
	public static final String IMAGE_COUNT_BY_VIRTUAL = "VitualMachines";
	/**
	 * Dup_ImgAgt and Tot_ImgAgt share the ImgAgt ending, while MAX_DUPLICATE_COUNT holds
	 * Max_Duplicate without it, so the duplicate count and its maximum are not paired by suffix.
	 */
	public static final String IMAGE_COUNT_BY_DUPLICATE = "Dup_ImgAgt";
	public static final String MAX_DUPLICATE_COUNT = "Max_Duplicate";
	public static final String TOTAL_IMAGE_COUNT = "Tot_ImgAgt";
	public static final String AGENT_IMAGE_DETAILS = "Agent_Image_Details";

	// Admistration - Customer Group Details
	public static final String STATIC_AD_ALONE_COMPUTER_CG = "StaticADAloneCompCG";
	public static final String STATIC_WG_ALONE_COMPUTER_CG = "StaticWGAloneCompCG";
	public static final String STATIC_AD_ALONE_USER_CG = "StaticADUserCG";
	public static final String STATIC_WG_ALONE_USER_CG = "StaticWGUserCG";
	public static final String AUTOMATED_CG = "AutomatedCG";
	public static final String CG_WITH_METADATA_ERROR_COUNT = "CGWithMetaDataErrorCount";
	public static final String CG_WITH_OLD_METADATA_COUNT = "CGWithOldMetaDataCount";
	/**
	 * DynamicCG is a prefix of DynamicCGMaxCriteria and DynamicCGWithSWName here and of
	 * DynamicCGWithBitLocker and DynamicCGWithDeviceModel in the inventory block, so only equals
	 * picks out the plain dynamic-group key.
	 */
	public static final String DYNAMIC_CG = "DynamicCG";
	public static final String DYNAMIC_CG_MAXCRITERIA = "DynamicCGMaxCriteria";
	public static final String DYNAMIC_CG_WITH_SWNAME = "DynamicCGWithSWName";
	public static final String NO_OF_CGSUSED = "TotalCGUsedInAnyModules";
	public static final String COMPUTER_CG = "ComputerCG";
	public static final String USER_CG = "UserCG";
	/**
	 * The StaticUnique keys repeat the static computer keys with Unique inserted after Static, as
	 * in StaticUniqueADAloneCompCG beside StaticADAloneCompCG.
	 */
	public static final String STATIC_COMPUTER_CG = "StaticComputerCG";
	public static final String STATIC_UNIQUE_COMPUTER_CG = "StaticUniqueComputerCG";
	public static final String STATIC_UNIQUE_AD_ALONE_COMPUTER_CG = "StaticUniqueADAloneCompCG";
	public static final String STATIC_UNIQUE_WG_ALONE_COMPUTER_CG = "StaticUniqueWGAloneCompCG";
	public static final String MULTI_DOMAIN_USER_CG = "MultiDomainUserCG";
	public static final String MULTI_DOMAIN_COMP_CG = "MultiDomainCompCG";
	/**
	 * Three max-domain keys cover user groups, computer groups and all groups;
	 * MaxDomainCountInSingleCG is a prefix of neither other literal because the user and computer
	 * forms insert their word before CG.
	 */
	public static final String MAX_DOMAIN_COUNT_IN_SINGLE_USER_CG = "MaxDomainCountInSingleUserCG";
	public static final String MAX_DOMAIN_COUNT_IN_SINGLE_COMPUTER_CG = "MaxDomainCountInSingleComputerCG";
	public static final String MAX_DOMAIN_COUNT_IN_SINGLE_CG = "MaxDomainCountInSingleCG";
	public static final String MULTI_DOMAIN_CG_COUNT = "MultiDomainCGCount";
	/**
	 * CG_ACTIVE is an Integer, not an int, so it is not a compile-time constant: it is not inlined
	 * into callers and cannot be a switch case label. Boxing 1 yields a cached Integer instance,
	 * so == agrees with equals when both sides come from boxing, but equals is the comparison that
	 * holds for any Integer.
	 */
	public static final Integer CG_ACTIVE = 1;
	public static final String CONFIG_COUNT_COMPUTER_CG = "ConfigCountOfComputerCG";
	public static final String CONFIG_COUNT_USER_CG = "ConfigCountOfUserCG";
	/**
	 * The user-config, computer-config, user-SSP and computer-SSP sets each have five keys, and
	 * every literal in them is one of the five base literals ending this list plus a suffix:
	 * MixedDomainCGCount plus UsedInComputerSSP gives MixedDomainCGCountUsedInComputerSSP.
	 */
	public static final String CONFIG_USER_MIXED_DOMAIN_CG_COUNT = "MixedDomainCGCountUsedInUserConfig";
	public static final String CONFIG_USER_AD_ALONE_CG_COUNT = "ADAloneCGCountUsedInUserConfig";
	public static final String CONFIG_USER_WG_ALONE_CG_COUNT = "WGAloneCGCountUsedInUserConfig";
	public static final String CONFIG_USER_SINGLE_AD_ALONE_CG_COUNT = "SingleADAloneCGCountUsedInUserConfig";
	public static final String CONFIG_USER_SINGLE_WG_ALONE_CG_COUNT = "SingleWGAloneCGCountUsedInUserConfig";
	public static final String CONFIG_COMP_MIXED_DOMAIN_CG_COUNT = "MixedDomainCGCountUsedInComputerConfig";
	public static final String CONFIG_COMP_AD_ALONE_CG_COUNT = "ADAloneCGCountUsedInComputerConfig";
	public static final String CONFIG_COMP_WG_ALONE_CG_COUNT = "WGAloneCGCountUsedInComputerConfig";
	public static final String CONFIG_COMP_SINGLE_AD_ALONE_CG_COUNT = "SingleADAloneCGCountUsedInComputerConfig";
	public static final String CONFIG_COMP_SINGLE_WG_ALONE_CG_COUNT = "SingleWGAloneCGCountUsedInComputerConfig";
	public static final String SSP_COUNT_COMPUTER_CG = "SSPCountOfComputerCG";
	public static final String SSP_COUNT_USER_CG = "SSPCountOfUserCG";
	public static final String SSP_USER_MIXED_DOMAIN_CG_COUNT = "MixedDomainCGCountUsedInUserSSP";
	public static final String SSP_USER_AD_ALONE_CG_COUNT = "ADAloneCGCountUsedInUserSSP";
	public static final String SSP_USER_WG_ALONE_CG_COUNT = "WGAloneCGCountUsedInUserSSP";
	public static final String SSP_USER_SINGLE_AD_ALONE_CG_COUNT = "SingleADAloneCGCountUsedInUserSSP";
	public static final String SSP_USER_SINGLE_WG_ALONE_CG_COUNT = "SingleWGAloneCGCountUsedInUserSSP";
	public static final String SSP_COMP_MIXED_DOMAIN_CG_COUNT = "MixedDomainCGCountUsedInComputerSSP";
	public static final String SSP_COMP_AD_ALONE_CG_COUNT = "ADAloneCGCountUsedInComputerSSP";
	public static final String SSP_COMP_WG_ALONE_CG_COUNT = "WGAloneCGCountUsedInComputerSSP";
	public static final String SSP_COMP_SINGLE_AD_ALONE_CG_COUNT = "SingleADAloneCGCountUsedInComputerSSP";
	public static final String SSP_COMP_SINGLE_WG_ALONE_CG_COUNT = "SingleWGAloneCGCountUsedInComputerSSP";
	/**
	 * Each of these five base literals is a prefix of its four config and SSP variants above, so a
	 * startsWith test on ADAloneCGCount matches itself and ADAloneCGCountUsedInUserConfig and
	 * three more; equals is needed to read the base key alone.
	 */
	public static final String MIXED_DOMAIN_CG_COUNT = "MixedDomainCGCount";
	public static final String AD_ALONE_CG_COUNT = "ADAloneCGCount";
	public static final String WG_ALONE_CG_COUNT = "WGAloneCGCount";
	public static final String SINGLE_AD_ALONE_CG_COUNT = "SingleADAloneCGCount";
	public static final String SINGLE_WG_ALONE_CG_COUNT = "SingleWGAloneCGCount";

	/**
	 * The technician-created group keys form a grid of Static, Dynamic and Total against CGTechs,
	 * ROTechs and AllScopeTechs; every group has UsedInConfig variants, but only the CGTechs group
	 * has UsedInSSP variants.
	 */
	public static final String STATIC_CG_CREATED_BY_CG_TECHS = "StaticCGCreatedByCGTechs";
	public static final String DYNAMIC_CG_CREATED_BY_CG_TECHS = "DynamicCGCreatedByCGTechs";
	public static final String TOTAL_CG_CREATED_BY_CG_TECHS = "TotalCGCreatedByCGTechs";
	public static final String STATIC_CG_BY_CGTECH_USED_IN_CONFIG = "StaticCGCreatedByCGTechsUsedInConfig";
	public static final String DYNAMIC_CG_BY_CGTECH_USED_IN_CONFIG = "DynamicCGCreatedByCGTechsUsedInConfig";
	public static final String TOTAL_CG_BY_CGTECH_USED_IN_CONFIG = "TotalCGCreatedByCGTechsUsedInConfig";
	public static final String STATIC_CG_BY_CGTECH_USED_IN_SSP = "StaticCGCreatedByCGTechsUsedInSSP";
	public static final String DYNAMIC_CG_BY_CGTECH_USED_IN_SSP = "DynamicCGCreatedByCGTechsUsedInSSP";
	public static final String TOTAL_CG_BY_CGTECH_USED_IN_SSP = "TotalCGCreatedByCGTechsUsedInSSP";
	public static final String STATIC_CG_CREATED_BY_RO_TECHS = "StaticCGCreatedByROTechs";
	public static final String DYNAMIC_CG_CREATED_BY_RO_TECHS = "DynamicCGCreatedByROTechs";
	public static final String TOTAL_CG_CREATED_BY_RO_TECHS = "TotalCGCreatedByROTechs";
	public static final String STATIC_CG_BY_ROTECH_USED_IN_CONFIG = "StaticCGCreatedByROTechsUsedInConfig";
	public static final String DYNAMIC_CG_BY_ROTECH_USED_IN_CONFIG = "DynamicCGCreatedByROTechsUsedInConfig";
	public static final String TOTAL_CG_BY_ROTECH_USED_IN_CONFIG = "TotalCGCreatedByROTechsUsedInConfig";
	public static final String STATIC_CG_CREATED_BY_ALL_SCOPE_TECHS = "StaticCGCreatedByAllScopeTechs";
	public static final String DYNAMIC_CG_CREATED_BY_ALL_SCOPE_TECHS = "DynamicCGCreatedByAllScopeTechs";
	public static final String TOTAL_CG_CREATED_BY_ALL_SCOPE_TECHS = "TotalCGCreatedByAllScopeTechs";
	public static final String STATIC_CG_BY_ALL_SCOPETECH_USED_IN_CONFIG = "StaticCGCreatedByAllScopeTechsUsedInConfig";
	public static final String DYNAMIC_CG_BY_ALL_SCOPETECH_USED_IN_CONFIG = "DynamicCGCreatedByAllScopeTechsUsedInConfig";
	public static final String TOTAL_CG_BY_ALL_SCOPETECH_USED_IN_CONFIG = "TotalCGCreatedByAllScopeTechsUsedInConfig";
	/**
	 * The share-settings keys come in two styles: the two flags here start with Is and contain
	 * ShareSettings, while the four status keys after SYNC_SETTING_CG end in CGShareEnabled
	 * without it.
	 */
	public static final String IS_COMP_CG_SHARE_SETTINGS_ENABLED = "IsCompCGShareSettingsEnabled";
	public static final String IS_USER_CG_SHARE_SETTINGS_ENABLED = "IsUserCGShareSettingsEnabled";
	public static final String SYNC_SETTING_CG = "SyncSettingCG";
	public static final String CG_CRITERIA_DETAILS = "CGCriteriaDetails";
	public static final String UNIFIED_SYNC_DETAILS = "UnifiedSyncDetails";
	public static final String ADMIN_COMPUTER_CG_SHARE_SETTINGS_STATUS = "AdminComputerCGShareEnabled";
	public static final String ADMIN_USER_CG_SHARE_SETTINGS_STATUS = "AdminUserCGShareEnabled";
	public static final String HIGH_TECH_CG_SHARE_SETTINGS_STATUS = "HighTechCGShareEnabled";
	public static final String TECH_CG_SHARE_SETTINGS_STATUS = "TechCGShareEnabled";
	/**
	 * The scope-modified counts differ only in Same, Higher or Lower before ScopeModifiedCount;
	 * the deleted count exists only for the lower scope.
	 */
	public static final String SAME_SCOPE_TECH_CG_MODIFIED_COUNT = "SameScopeModifiedCount";
	public static final String HIGHER_SCOPE_TECH_CG_MODIFIED_COUNT = "HigherScopeModifiedCount";
	public static final String LOWER_SCOPE_TECH_CG_MODIFIED_COUNT = "LowerScopeModifiedCount";
	public static final String LOWER_SCOPE_TECH_CG_DELETED_COUNT = "LowerScopeDeletedCount";
	public static final String CG_USAGE_IN_CONFIG_COUNT = "CgUsageInConfigCount";
	public static final String CG_USAGE_IN_SSP_COUNT = "CgUsageInSSPCount";
	/**
	 * ALIVE_COLLECTION is an int compile-time constant, inlined and usable as a case label, unlike
	 * the Integer CG_ACTIVE above; its value 0 also differs from CG_ACTIVE's 1.
	 */
	public static final int ALIVE_COLLECTION = 0;

	//Admistration - Custom view details
	public static final String DCVIEWFILTER_VIEW_BASED_COUNT = "ViewBasedDCViewFilterCount";

	//Inventory software and hardware details
	public static final String INV_TOTAL_SW = "Total_SW";
	public static final String INV_COMMERCIAL_SW = "Commercial_SW";
	public static final String INV_NON_COMMERCIAL_SW = "Non_Commercial_SW";
	public static final String INV_SWM_MANUAL_RULES = "SWM_Manual_Rules";
	public static final String INV_LICENSES = "Configured_Licenses";
	public static final String INV_MULTIPLE_LICENSES = "Multiple_Licenses";
	public static final String INV_GROUPED_SW = "Grouped_Software";
	public static final String INV_SILENT_SWITCHES = "Silent_Switches";
	public static final String INV_CATEGORIZED_SW = "SW_Category";
	public static final String INV_TOTAL_HW = "Total_Hardware";
	public static final String INV_WARRANTY_MANUAL = "Manual_Warranty";
	public static final String INV_MANUAL_ENTRY = "Manual_Data";
	/**
	 * INV_SW_EXE and INV_SW_MSI hold Installed_EXE and Installed_MSI, differing only in their last
	 * word.
	 */
	public static final String INV_SW_EXE = "Installed_EXE";
	public static final String INV_SW_MSI = "Installed_MSI";
	//Inventory Scanner details
	public static final String INV_SCAN_FREQUENCY = "Scan_Frequency";
	public static final String DIFF_ENABLED = "Diff_Enabled";
	/**
	 * After PSW_Details the prohibited-software keys all start with PSW or Prohibited; the three
	 * request keys below differ only in User, Approved or Denied before Requests.
	 */
	public static final String INV_PSW_PROPERTIES = "PSW_Details";
	public static final String INV_PROHIBITED_SW = "ProhibitedSW";
	public static final String INV_PSW_EXE_COUNT = "PSWExeCount";
	public static final String INV_PSW_EXE_SWITCHES_NOT_ENABLED_COUNT = "PSWExeSwitchesNotEnabled";
	public static final String INV_PSW_EXCLUSIONS = "PSWExclusions";
	public static final String INV_PSW_AUTO_UNINSTALL = "PSWUninstallPolicy";
	public static final String INV_PSW_USER_NOTIFICATION = "PSWUserNotification";

	public static final String INV_PSW_USER_REQUESTS = "PSWUserRequests";
	public static final String INV_PSW_APPROVED_REQUESTS = "PSWApprovedRequests";
	public static final String INV_PSW_DENIED_REQUESTS = "PSWDeniedRequests";
	
	/**
	 * The block-policy keys after Block_Details share no prefix: BlockPolicyCount and
	 * MaxAppsPerBlockPolicy name policies while the NoOf keys count rules and restarts, so a
	 * prefix test cannot gather this group.
	 */
	public static final String INV_BLOCK_PROPERTIES = "Block_Details";
	public static final String BLOCK_POLICY_COUNT = "BlockPolicyCount";
	public static final String BLOCK_MAX_APP_PER_POLICY = "MaxAppsPerBlockPolicy";
	public static final String BLOCK_NO_OF_APPS = "NoOfRulesAdded";
	public static final String BLOCK_NO_OF_PATH_RULES = "NoOfPathRules";
	public static final String BLOCK_NO_OF_HASH_RULES = "NoOfHashRules";
	public static final String BLOCK_NO_OF_RESTART_STATUS = "NoOfRestartStatus";
	
	// inventory computer details
	public static final String DYNAMIC_CG_WITH_BITLOCKER = "DynamicCGWithBitLocker";
	public static final String DYNAMIC_CG_WITH_DEVICE_MODEL = "DynamicCGWithDeviceModel";

	//Network Details
	public static final String NETWORK_DOMAIN = "NWDomain";
	public static final String CUSTOMER = "Customer";
	/**
	 * MANAGED_COMPUTER holds MC, the same literal as MANAGED_COMPUTERS in the domain-details
	 * block; equals and switch see one key, so either constant reads and writes the same entry.
	 */
	public static final String MANAGED_COMPUTER = "MC";
	public static final String INSTALLED_COMPUTER = "Agent_Installed_Computer";
	public static final String REMOTE_OFFICE = "Remote_Office";
	/**
	 * NETWORK_STRING holds SoM_String, sharing the SoM_ start with SoM_Settings_Details and
	 * SoM_Integ_Management_Data elsewhere in this interface.
	 */
	public static final String NETWORK_STRING = "SoM_String";
	
	//Mac Details
	public static final String MAC_OS_SUMMARY = "Mac_OS_Summary";
	public static final String MAC_DOMAIN = "MacDomain";
	
	//Agent Details
	public static final String AGENT_DETAILS = "Agent_Details";
	/**
	 * The agent setting literals put their verb in different places, as in Https_LO_Enable,
	 * Enable_CheckSum and Hide_Uninstall, so each must be matched from its literal; HTTPS_ENABLED
	 * here and HTTPS_ENABLED_RO in the remote-office block hold different literals.
	 */
	public static final String HTTPS_ENABLED = "Https_LO_Enable";
	public static final String CHECKSUM_ENABLED = "Enable_CheckSum";
	public static final String UNINSTALL_DISABLE = "Hide_Uninstall";
	public static final String SERVICE_PROTECT = "Disable_Service_Stop";
	public static final String AUTO_IP_SAVE = "Auto_IP_Detect";
	public static final String AGENT_PROTECTION_SETTING_SUMMARY = "Agent_Prot_Summary";
	
	/**
	 * FIRST_AGENT_INSTALLED_TIME's literal First_Downloaded_Agent_Installed_Time inserts
	 * Downloaded, so unlike its neighbours it does not start with First_Agent_ and a prefix test
	 * on that text misses it.
	 */
	public static final String FIRST_AGENT_DOWNLOADED_TIME = "First_Agent_Downloaded_Time";
	public static final String FIRST_AGENT_DOWNLOADED_FROM = "First_Agent_Downloaded_From";
	public static final String FIRST_AGENT_INSTALLED_TIME = "First_Downloaded_Agent_Installed_Time";
	public static final String MANUAL_AGENT_DOWNLOADED_TIME = "Manual_Agent_Downloaded_Time";
	public static final String FIRST_AGENT_DOWNLOADED_PLATFORM = "First_Agent_Downloaded_Platform";
	public static final String FIRST_VISITED_TOP_NAV_BAR = "First_Visited_Top_Nav_Bar";
	public static final String GETTING_STARTED_VISITED_COUNT_FL = "Getting_Started_Visited_Count_First_Login";
	public static final String DOWNLOAD_TOUR_CLICKED_TIME = "Download_Tour_Clicked_Time";
	public static final String FIRST_USER_FIRST_LOGIN_TIME = "First_User_First_Login_Time";
	public static final String TABS_VISITED_ON_FIRST_LOGIN = "Tabs_Visited_On_First_Login";
	public static final String EXPLORE_PRODUCT_CLICK_COUNT = "Explore_Product_Click_Count";
	public static final String INVENTORY_EXPLORED_TIME_FL = "Inventory_Explored_Time_First_Login";
	public static final String APPROVAL_SETTINGS_SUMMARY = "Approval_Settings";
	
	//Custom Agent OTP Details
	public static final String AGENT_OTP_VIEW_SUMMARY = "OtpSumm";
	public static final String AGENT_UNINST_SUMMARY = "UninstSumm";
	public static final String AGENT_GLOBAL_SETTING_SUMMARY = "GlbSettings";
	/**
	 * OTP_CUST_SETTING_SUMMARY and CUST_OTP_PROPS_SUMMARY below both hold CustSettings, so they
	 * name one key under equals and cannot both be case labels in one switch.
	 */
	public static final String OTP_CUST_SETTING_SUMMARY = "CustSettings";
	/**
	 * The server and mobile view keys differ only in their first letter, s or m, for both time and
	 * count: svtime and svcnt against mvtime and mvcnt.
	 */
	public static final String OTP_SERVER_LVIEW_TIME = "svtime";
	public static final String OTP_SERVER_VIEW_COUNT = "svcnt";
	public static final String OTP_MOBILE_LVIEW_TIME = "mvtime";
	public static final String OTP_MOBILE_VIEW_COUNT = "mvcnt";
	public static final String OTP_TOT_UNINSTALL_COUNT = "tuninscnt";
	public static final String OTP_MAX_UNINST_IN_SING_COMP = "mxunin1comp";
	public static final String TOTAL_COMP_COUNT = "tcompcnt";
	public static final String GLOBAL_UNINSTALL_RESTRICTED = "uninsres";
	public static final String GLOBAL_SERVICE_STOP_RESTRICTED = "srvcres";
	public static final String GLOBAL_OTP_PROPS_CHANGED = "propchgd";
	public static final String CUST_OTP_PROPS_SUMMARY="CustSettings";
	/**
	 * The three explicit-setting counts all start with exp and end in cnt, differing only in
	 * servc, unins or props between.
	 */
	public static final String EXPLICIT_SERVER_STOP_SETTING_COUNT = "expservccnt";
	public static final String EXPLICIT_UNINSTALL_SETTING_COUNT = "expuninscnt";
	public static final String EXPLICIT_OTP_PROPS_CHANGED_COUNT = "exppropscnt";

	
	//Computers Details
	public static final String COMPUTER_DETAILS = "Computer_Details";
	public static final String NON_ENGLISH_COMP = "NonEng";
	public static final String AGENT_INST_FAILED = "AgtInstFailed";
	public static final String AGENT_INST_SUCCESS = "AgtInstSuccess";
	public static final String AGENT_YET_TO_INSTALL = "AgtYetToInst";
	public static final String AGENT_UNINSTALL_FAILED = "AgtUnInstFailed";
	public static final String AGENT_UNINSTALL_SUCCESS = "AgtUnInstSuccess";
	/**
	 * Only AgtVersionMismatch spells out Version, so a contains test on VerMismatch matches
	 * DSVerMismatch and AgtDSCompVerMismatch but not the first key.
	 */
	public static final String AGENT_VER_MISMATCH = "AgtVersionMismatch";
	public static final String DS_AGENT_VER_MISMATCH = "DSVerMismatch";
	public static final String DS_COMP_VER_MISMATCH = "AgtDSCompVerMismatch";
	/**
	 * The agent connection counts start with Agt and end in CompCount, with LO, Direct, DirectAD,
	 * DS or DSAD between; CompAgtAndDSCount does not follow that pattern.
	 */
	public static final String AGENT_LO_COMP = "AgtLOCompCount";
	public static final String AGENT_DIRECT_COMP = "AgtDirectCompCount";
	public static final String AGENT_DIRECT_AD_COMP = "AgtDirectADCompCount";
	public static final String AGENT_DS_COMP = "AgtDSCompCount";
	public static final String AGENT_DS_AD_COMP = "AgtDSADCompCount";
	public static final String DS_WITH_AGENT = "CompAgtAndDSCount";
	public static final String LAST_CONTACT_G7L15 = "LstContTimeG7L15Days";
	public static final String LAST_CONTACT_G15L30 = "LstContTimeG15L30Days";
	public static final String LAST_CONTACT_G30 = "LstContTimeG30Days";
	public static final String INSTALL_METHODS = "instMethod";
	public static final String POST_AGENT_INST_DETAILS = "postAgtInstDetails";
	public static final String ONBOARD_SUMMARY_DETAILS = "onboardSummaryDetails";
	//Network ROw Details
	public static final String RO_DETAILS = "RO_Details";
	//Remote Office Details
	public static final String TOTAL_RO = "TotalRO";
	public static final String RO_WITH_DS = "ROwithDS";
	public static final String RO_WITH_CRED = "ROwithCred";
	public static final String NON_MANAGED_RO = "NonManagedRO";
	public static final String NON_MANAGED_RO_WITH_DS = "NonMgdROwithDS";
	
	/**
	 * SER_SEC_IPADDR holds SerSecAddIsExtFQDN, whose wording differs from its constant name, so
	 * search for both when tracing it; the other remote-office settings here name one setting each
	 * in camel case.
	 */
	public static final String SER_SEC_IPADDR = "SerSecAddIsExtFQDN";
	public static final String REP_INTERVAL_CHANGED = "RepInterChanged";
	public static final String DATA_TRANS_CHANGED = "DataTransChanged";
	public static final String HTTPS_ENABLED_RO = "HTTPSEnabled";
	public static final String SOM_PROXY_CONFIGURED = "ProxyConfigured";
	public static final String DS_DNS_CONFIGURED = "DSDNSConfigured";
	public static final String DS_PORT_CHANGED = "DSPortChanged";
	public static final String DS_APACHE_UPGRADE_FAIL_COUNT = "DSApacheUpgradeFailCount";
	public static final String RO_ADD_FAIL_COUNT = "ROAdditionFailCount";
	//SoM Policy Details
	public static final String SOM_POLICY_DETAILS = "SoM_Settings_Details";
	/**
	 * The inactive-computer policy keys come in delete and notify pairs, each with a flag and an
	 * interval: DelInactiveComp and DelInactiveInterval beside NotifyInactiveComp and
	 * NotifyInactiveInterval.
	 */
	public static final String DEL_INACTIVE_COMP = "DelInactiveComp";
	public static final String DEL_INACTIVE_INTERVAL = "DelInactiveInterval";
	public static final String NOTIFY_INACTIVE_COMP = "NotifyInactiveComp";
	public static final String NOTIFY_INACTIVE_INTERVAL = "NotifyInactiveInterval";
	//SoM Sync Details
	public static final String ADD_AD_COMP = "CompAddEnable";
	public static final String DELETE_AD_COMP = "CompDelEnable";
	//SoM Policy Selection Details
	public static final String POLICY_OU_COUNT = "SoMPolicyOUCount";
	public static final String POLICY_DOMAIN_COUNT = "SoMPolicyDomainCount";
	public static final String POLICY_GROUP_COUNT = "SoMPolicyGroupCount";
	//SoM Domain Details
	public static final String DOMAIN_DETAILS = "Domain_Details";
	/**
	 * The domain-detail keys are short upper-case codes such as TC and MADC; MC here repeats
	 * MANAGED_COMPUTER's literal, while NWDomainType and NWDomainError extend the NWDomain literal
	 * of NETWORK_DOMAIN.
	 */
	public static final String MANAGED_COMPUTERS = "MC";
	public static final String TOTAL_COMPUTERS = "TC";
	public static final String MANAGED_AD_COMPUTERS = "MADC";
	public static final String MANAGED_AD_DOMAINS = "MAD";
	public static final String MANAGED_WORKGROUPS = "MWG";
	public static final String ACTIVE_DIRECTORY_COMP = "NWADC";
	public static final String WORK_GROUP_COMP = "NWWGC";
	public static final String NETWORK_DOMAIN_TYPE = "NWDomainType";
	public static final String NETWORK_ERROR = "NWDomainError";
	
	/**
	 * Most UEM literals equal their constant names without the UEM_ prefix, as DC_OSD for
	 * UEM_DC_OSD, but UEM_ALL and UEM_ONBOARD_ERROR keep the prefix and NS_REQ_FAILED matches its
	 * name exactly.
	 */
	public static final String UEM_DETAILS = "UEM_Details";
	public static final String UEM_ALL = "UEM_ALL";
	public static final String UEM_DC_OSD = "DC_OSD";
	public static final String UEM_DC_MDM_WIN = "DC_MDM_WIN";
	public static final String UEM_DC_MDM_MAC = "DC_MDM_MAC";
	public static final String UEM_DC_ONLY_WIN = "DC_ONLY_WIN";
	public static final String UEM_DC_ONLY_MAC = "DC_ONLY_MAC";
	public static final String UEM_OSD_ONLY = "OSD_ONLY";
	public static final String NS_REQ_FAILED = "NS_REQ_FAILED";					
	public static final String UEM_ONBOARD_ERROR = "UEM_ONBOARD_ERROR";		
	public static final String NS_REQUEST_FAILED_IN_MODERNMGMT = "NSRequestFailedInModernMgmt";	
	/**
	 * MODERNMGMT_ERR_PREFIX ends in an underscore and is a start rather than a whole key;
	 * appending a suffix such as 5 would give ModernMgmtError_5.
	 */
	public static final String MODERNMGMT_ERR_PREFIX = "ModernMgmtError_";										
	
	//Windows OS Details
	public static final String WINDOWS_OS_SUMMARY = "Windows_OS_Summary";
	//IP Scope Details
	public static final String IP_SCOPE_SUMMARY = "IP_Scope_Details";
	public static final String DEFAULT_RO_ENABLED = "DefaultROEnabled";
	public static final String TOTAL_IP_SCOPE = "IPScopeCount";
	//Retry Details
	public static final String RETRY_INSTALL_DELAY = "RetryInstallDelay";
	public static final String NUMBER_OF_DAYS_TO_RETRY = "NoOfDaysToRetry";
	//UEM Onboard Details
	public static final String MANAGEMENT_DATA = "SoM_Integ_Management_Data";
    public static final String UEMS_ITSM = "UEMS_ITSM";
    public static final String UEMS = "UEMS_Only"; 
    public static final String ITSM = "ITSM_Only"; 
    
	//ClickCount
	 public static final String UNINSTALL_AGENT_ASSETDATAPOST_CLICK_COUNT =  "assetDataPostClickCount";
	 public static final String SDP_TO_DC_LICENSE_PURCHASE_ALERT_CLICK_COUNT =  "sdpToDCLicensePurchaseAlertClickCount";
	 
	//other agent details
	public static final String INSTALL_FAIL_SUMMARY = "InstallFailSummary";
	public static final String ONDEMAND_UPGRADE_SUMMARY = "OnDemandAgentUpgradeSummary";
	public static final String AGENT_LOCALE_SUMMARY = "AgentLocaleSummary";
	
	// Spiceworks plugin details
		public static final String SPW_PLUGIN_RDS                         = "SPWPluginRDS";
		public static final String SPW_PLUGIN_CHAT                        = "SPWPluginChat";
		public static final String SPW_PLUGIN_SYSMANAGE                   = "SPWPluginSysManager";
		public static final String SPW_PLUGIN_RESTART                     = "SPWPluginRestart";
		public static final String SPW_PLUGIN_SHUTDOWN                    = "SPWPluginShutdown";
		public static final String SPW_PLUGIN_LOCK                        = "SPWPluginLock";
		public static final String SPW_PLUGIN_HIBERNATE                   = "SPWPluginHibernate";
		/**
		 * Install and uninstall each have a plain count and a Modify count, and SPWSDInstallCount
		 * is not a prefix of SPWSDInstallModifyCount because Modify comes before Count.
		 */
		public static final String SPW_PLUGIN_SD_INSTALL                  = "SPWSDInstallCount";
		public static final String SPW_PLUGIN_SD_INSTALL_MODIFY           = "SPWSDInstallModifyCount";
		public static final String SPW_PLUGIN_SD_UNINSTALL                = "SPWSDUninstallCount";
		public static final String SPW_PLUGIN_SD_UNINSTALL_MODIFY         = "SPWSDUninstallModifyCount";
		public static final String SPW_PLUGIN_PATCH_INSTALL               = "SPWPatchInstallCount";
		public static final String SPW_PLUGIN_PATCH_INSTALL_MODIFY        = "SPWPatchInstallModifyCount";
		public static final String SPW_PLUGIN_PATCH_UNINSTALL             = "SPWPatchUninstallCount";
		public static final String SPW_PLUGIN_PATCH_UNINSTALL_MODIFY      = "SPWPatchUninstallModifyCount";
		public static final String SPW_PLUGIN_LAST_USED_ACTION            = "SPWLastUsedAction";
		public static final String SPW_PLUGIN_PATCH_SCAN                  = "SPWPluginPatchScanCount";
		public static final String SPW_PLUGIN_VIEW_APD                    = "SPWPluginViewApdCount";
		public static final String SPW_PLUGIN_INSTALL_AGENT               = "SPWPluginInstallAgentCount";
		public static final String SPW_PLUGIN_WLAN                        = "SPWPluginWLanCount";
		public static final String SPW_PLUGIN_SETTING                 = "SPW_Plugin_Setting";
		
		//Notification Service Details
		public static final String NS_BUILDWISE_DETAILS = "NS_BulidWiseDetails";
		public static final String NS_DETAILS = "NS_Details";
		public static final String TOTAL_CRASH_COUNT = "TotalCrashCount";
		public static final String TOTAL_HANG_COUNT = "TotalHangCount";
		public static final String LAST_HANG_TIME = "LastHangTime";
		public static final String LAST_CRASH_TIME = "LastCrashTime";

		//Notification Service Details
		public static final String IS_NS_ENABLED = "IsNSEnabled";
		public static final String IS_NS_COMPONENT_ENABLED = "IsNSComponentEnabled";
		//Notification Service Details
		public static final String NS_STATUS = "NSStatus";
		//Notification Service API Details
		public static final String NS_API_DETAILS = "NSAPIDetails";
		/**
		 * The API detail keys start in lower case, flags with is and values such as
		 * nsPollingInterval; the LAN and WAN re-register timeouts differ only in their first three
		 * letters.
		 */
		public static final String IS_CLIENT_AUTH_ENABLED = "isClientAuthEnabled";
		public static final String IS_NS_ENC_ENABLED = "isNSEncEnabled";
		public static final String IS_POLLING_ENABLED = "isNSPollingEnabled";
		public static final String NS_POLLING_INTERVAL = "nsPollingInterval";
		public static final String LAN_RE_REGISTER_TIMEOUT = "lanReRegisterTimeout";
		public static final String WAN_RE_REGISTER_TIMEOUT = "wanReRegisterTimeout";
		
		//Spiceworks INformation
		public static final String SPW_PLUGIN_ENABLED = "SPWPluginEnabled";
		public static final String SPW_PLUGIN_ENABLED_TIME = "SPWPluginEnabledTime";
		public static final String SPW_PLUGIN_LASTUSED_TIME = "SPWPluginLastUsedTime";

		/**
		 * The keys in this run name one area each and end in Details, Data, Count or Failure with
		 * no common prefix, so each must be matched by its own literal.
		 */
		public static final String AGENT_UPGRADER_TASK_FAILED_DETAILS = "UpgradeTaskFailure";
		public static final String GZIP_DECOMP_DETAILS = "GzipDecompressionDetails";
		public static final String LOG_SWITCHING_DETAILS = "LogSwitchingDetails";
		public static final String QFIX_FAILURE_DETAILS = "QfixFailureDetails";
		public static final String TS_USAGE_DETAILS = "TSUsageDetails";
		public static final String RESUME_DOWNLOAD_DETAILS = "ResumeDownloadDetails";
		public static final String POSTING_5MB_DATA_DETAILS = "Posting5MBDataDetails";
		public static final String DUMP_DETAILS = "DumpDetails";
		public static final String INTEL_VPRO_DETAILS = "IntelvProDetails";
    public static final String AGENT_METRACKING_DATA = "AgentMETrackingData";
    public static final String SECURE_COMM_FAILURE_DETAILS = "SecureCommFailureDetails";
    public static final String DRIVER_CRASH_DUMP_DETAILS = "DriverCrashDumpDetails";
    public static final String PHYSICAL_MAC_DETAILS = "OnboardMacDetails";
    public static final String PROCESS_MONITOR_DETAILS = "ProcessMonitor";
    public static final String DRIVER_INSTALLATION_FAILURE_COUNT = "DriverInstallationFailureCount";
    public static final String AGENT_PRIVATE_CLOUD_COUNT = "AgentPrivateCloudCount";
  public static final String OFFICE_INSTALL_FLOW_DATA = "OfficeInstallFlowData";


	//Server Configurations
	public static final String DS_METRACKING_DATA = "DsMETrackingData";
	public static final String DS_NGINX_FAILURE = "NginxStartupFailureCount";
	public static final String CURRENT_SERVER_PROFILE = "CurrentServerProfile";
    public static final String JVM_STARTUP_ISSUES = "JvmStartupIssues";
    	public static final String SQL_RETRY_START = "SqlRetryStart";
	public static final String SYSTEM_INFO_QUERIES = "System_Info_Queries";
	
	/**
	 * The cleanup and bloat keys mix styles: MaxCleanUpTime and LongestTableCleanUpTime are camel
	 * case, TableBloatInMB and IndexBloatInMB carry a unit in the literal, and the keys after them
	 * switch to snake case.
	 */
	public static final String MAXCLEANUPTIME = "MaxCleanUpTime";
	public static final String CLEANEDUPTABLES = "CleanedUpTables";
	public static final String TABLEBLOAT = "TableBloatInMB";
	public static final String INDEXBLOAT = "IndexBloatInMB";
	public static final String LONGESTTABLECLEANUPTIME = "LongestTableCleanUpTime";
	/**
	 * SNAPSHOTENABLED and KILLED_OPEN_TRANSACTIONS_MSSQL use lower-case snake case and
	 * SERVICE_TAG_DUPLICATIONS upper-case snake case, so each must be matched in its own case.
	 */
	public static final String SNAPSHOTENABLED = "is_read_committed_snapshot_on";
	public static final String KILLED_OPEN_TRANSACTIONS_MSSQL = "open_transaction_killed_in_mssql";
	public static final String SERVICE_TAG_DUPLICATIONS = "SERVICETAG_DUPLICATIONS";
    /**
     * BACKUP_DETAILS holds the abbreviation BckpDtls, which does not contain the word Details, so
     * a search on Details will not find it.
     */
    public static final String BACKUP_DETAILS = "BckpDtls";
    
    
    //password profile
	public static final String PASSWORD_PROFILE_CONFIGURED = "Configured";
	
	//password profile
	public static final String PASSWORD_PROFILE_DETAILS = "PasswordProfileDetails";
	//user account policy
	public static final String USER_ACCOUNT_POLICY_DETAILS = "UserAccountPolicyDetails";
	//Notification Policy
	public static final String NOTIFICATION_POLICY_DETAILS = "NotificationPolicyDetails";
	/**
	 * NOTIFICATION_MEDIUM's literal NotificationMedium does not repeat the Policy word of
	 * NOTIFICATION_POLICY_DETAILS beside it.
	 */
	public static final String NOTIFICATION_MEDIUM = "NotificationMedium";	
	//AD-User Provisioning
	public static final String AD_USER_PROVISIONING_DETAILS = "AdUserProvisioningDetails";
	
	//UM Static Group Support
	public static final String UM_STATIC_GROUP_SUPPORT_DETAILS = "UserStaticGroupSupportDetails";
	
	//User Logon Reports Details
	public static final String USER_LOGON_REPORTS_TIME_USAGE ="UserLogonTimeUsageDetails";
	/**
	 * The report-details keys from here use underscores, unlike the camel-case
	 * UserLogonTimeUsageDetails above; COMPUTER_REPORTS_DETAILS among them holds the same
	 * Computer_Details literal as COMPUTER_DETAILS.
	 */
	public static final String USER_LOGON_REPORTS_DETAILS ="User_Logon_Details";
	public static final String USER_REPORTS_DETAILS ="User_Reports_Details";
	public static final String COMPUTER_REPORTS_DETAILS ="Computer_Details";
	public static final String GROUP_REPORTS_DETAILS ="Group_Reports_Details";
	public static final String DOMAIN_REPORTS_DETAILS ="Domain_Reports_Details";
	public static final String OU_REPORTS_DETAILS ="OU_Reports_Details";
	public static final String GPO_REPORTS_DETAILS ="GPO_Reports_Details";
	public static final String SITES_REPORTS_DETAILS ="Sites_Reports_Details";
	public static final String SCHEDULE_REPORTS_DETAILS ="Schedule_Reports_Details";
	/**
	 * The format and delivery values are lower-case words, csv, pdf, xlsx, attachment, zip and
	 * url, and equal only that exact text, so CSV written in capitals does not match CSV's value.
	 */
	public static final String CSV = "csv";
	public static final String PDF = "pdf";
	public static final String XLSX = "xlsx";
	public static final String ATTACHMENT = "attachment";
	public static final String ZIP = "zip";
	public static final String URL = "url";
	public static final String EXPORT_FORMAT = "exportFormat";
	public static final String DELIVERY_FORMAT = "deliveryFormat";
	public static final String REPORT_TYPE = "CQRScheduleedCount";
	/**
	 * The three report kinds predefined, custom and query are lower-case words compared exactly.
	 */
	public static final String PREDEFINED_REPORT = "predefined";
	public static final String CUSTOM_REPORT = "custom";
	public static final String QUERY_REPORT = "query";
	/**
	 * The scheduled, custom and query report keys use the short stems SR, CR and QR; the scheduled
	 * six-month key spells out SixMonth while the custom and query ones write 6M.
	 */
	public static final String SCHEDULED_REPORTS = "SRDetails";
	public static final String SCHEDULED_REPORT_USAGE = "SRTotCount";
	public static final String IS_SCHEDULE_CRITERIA_USED = "isScheduleCriteriaUsed";
	public static final String SCHEDULED_REPORT_SIX_MONTH_USAGE = "LstSRSixMonthCount";
	public static final String CUSTOM_REPORTS_DETAILS = "Custom_Reports_Details";
	public static final String QUERY_REPORTS_DETAILS = "Query_Reports_Details";
	public static final String CUSTOM_REPORTS_USAGE = "CRCreateCount";
	public static final String CUSTOM_REPORTS_COUNT = "CRTCount";
	public static final String CUSTOM_REPORTS_SIX_MONTH_COUNT = "LstCR6MCount";
	public static final String QUERY_REPORTS_COUNT = "QRTCount";
	public static final String QUERY_REPORTS_SIX_MONTH_COUNT = "LstQR6MCount";
	public static final String QUERY_REPORTS_USAGE = "QRCreateCount";
	
	//APD Details
	public static final String APD_WINDOWS_TASKS = "APDWindowsTasks";
	public static final String APD_MAC_TASKS = "APDMacTasks";
	public static final String APD_LINUX_TASKS = "APDLinuxTasks";
	
	public static final String INS_PATCHES_COUNT_FOR_DEP_FILES = "InsPatchesCountForDepFiles";
	
	//Installation Detais
	public static final String INSTALLATION_DETAILS = "Installation_Details";
	public static final String PRODUCT_NAME = "Product";
	public static final String SERVER_TYPE = "Server_Type";
	/**
	 * SUMMARYSERVER_CREATOR_ID holds Associated_SummaryServer_ID, wording that differs from its
	 * constant name, so search for both when tracing it.
	 */
	public static final String SUMMARYSERVER_CREATOR_ID = "Associated_SummaryServer_ID";
	public static final String ERR_README_EXIT_VAL = "ErrReadmeExitVal";
	
	public static final String INSTALLER_SELECTED_LANG = "InstallerSelectedLang";
	public static final String ADMIN_USER_LANG = "AdminUserLang";
	/**
	 * Custom Reports telemetry keywords
	 */

	public static final String CUSTOM_COLUMN_DETAILS = "CustomColumnDetails";
	public static final String CUSTOM_DATATYPE_DETAILS = "CustomDataTypeDetails";
	
	//Ldap Secure Support
	public static final String LDAPS_CONFIGURED_DOMAIN_COUNT = "LdapsCount";

	/**
	 * view_Export and sch_Report_Export start in lower case and capitalise later words, while
	 * EXPORT_JSON holds Export_Types; the JSON in that constant name does not appear in its
	 * literal.
	 */
	public static final String VIEW_EXPORT = "view_Export";
	public static final String EXPORT_JSON = "Export_Types";
	public static final String SCH_REPORT_EXPORT = "sch_Report_Export";
	/**
	 * Each VMP_ and CIS_ usage constant here holds a literal identical to its own name, so a
	 * search for the name also finds any hard-coded copy; TOTAL_RESOURCE_COUNT and the three
	 * month-window failure keys further down do the same.
	 */
	public static final String VMP_DASHBOARD_USAGE = "VMP_DASHBOARD_USAGE";
	public static final String VMP_THREAT_FIX_USAGE = "VMP_THREAT_FIX_USAGE";
	public static final String VMP_THREAT_SCAN_USAGE = "VMP_THREAT_SCAN_USAGE";
	public static final String VMP_OLD_SCHEDULED_REPORT_USAGE = "VMP_OLD_SCHEDULED_REPORT_USAGE";
	public static final String VMP_EXECUTIVE_REPORT_USAGE = "VMP_EXECUTIVE_REPORT_USAGE";
	public static final String VMP_DECLINE_THREATS_USAGE = "VMP_DECLINE_THREATS_USAGE";
	public static final String CIS_COMPLIANCE_USAGE = "CIS_COMPLIANCE_USAGE";
	public static final String CIS_LINUX_COMPLIANCE_USAGE="CIS_LINUX_COMPLIANCE_USAGE";
	//LOCAL CRACKED CERTIFICATE Details
	public static final String PROD_CERT_DETAILS = "Prod_Cert_Details";
	//Firewall Migration
	public static final String CUSTOM_RULE = "CustomRule";
	public static final String RULE_DETAILS = "RuleDetails";
	
	//App Groups
	public static final String APP_GROUP_COUNT = "AppGroupCount";
	public static final String BLACK_LIST_APP_GROUP = "BlackListAppGroup";
	public static final String WHITE_LIST_APP_GROUP = "WhiteListAppGroup";
	public static final String DEFAULT_WHITE_LIST_APP_GROUP = "DefaultWhiteListAppGroup";
	public static final String DEFAULT_BLACK_LIST_APP_GROUP = "DefaultBlackListAppGroup";
	public static final String APP_GROUP_DETAILS = "AppGroupDetails";
	/**
	 * The three flexibility levels differ only in Low, Medium or High before Flexibility.
	 */
	public static final String LOW_FLEXIBILITY = "LowFlexibility";
	public static final String MEDIUM_FLEXIBILITY = "MediumFlexibility";
	public static final String HIGH_FLEXIBILITY = "HighFlexibility";
	public static final String DEPLOYMENT_SUMMARY = "DeploymentSummary";
	public static final String NW_PRODUCT_COUNT_DETAILS = "NWProductCountDetail";
	public static final String GREY_LIST_ACTION_DRIVEN = "GreyListActionDriven";

	//License Details
	public static final String PRIVILEGE_PRODUCT_DETAILS = "PrivilegeProductDetails";
	public static final String TOTAL_RESOURCE_COUNT = "TOTAL_RESOURCE_COUNT";
	/**
	 * CURRENT_CUSTOMERS_ASSOCIATED and TOTAL_CUSTOMERS_ASSOCIATED differ only in Current versus
	 * Total, while TOTAL_RESOURCE_COUNT above is the one upper-case snake literal in this block.
	 */
	public static final String CURRENT_CUSTOMERS_ASSOCIATED = "CurrentCustomersAssociated";
	public static final String TOTAL_CUSTOMERS_ASSOCIATED = "TotalCustomersAssociated";
	public static final String SERVICE_PLAN_COUNT = "ServicePlanCount";
	public static final String MONTHLY = "Monthly";
	public static final String QUARTERLY = "Quarterly";
	/**
	 * HALF_YEARLY's literal Half-Yearly carries a hyphen where its constant name has an
	 * underscore, so matching must use the hyphen; the other periods are single capitalised words.
	 */
	public static final String HALF_YEARLY = "Half-Yearly";
	public static final String YEARLY = "Yearly";
	public static final String BILLING_DETAILS = "BillingDetails";
	public static final String BILLING_CURRENCY_USED = "BillingCurrencyUsed";
	public static final String CONSOLIDATED_BILL_DOWNLOADS = "ConsolidatedBillDownloads";
	
	//Addon Details
	public static final String ADDON_DETAILS = "AddonDetails";
	public static final String SECURITY_MODULES = "Security_Modules";
	public static final String ADDON_STATUS = "Security_Addon_Status";
	public static final String TABLE_DATA = "Table_Data";
	public static final String SECURITY_ADDON_CURRENT_STATUS = "AddonCurrentStatus";
	public static final String SECURITY_MANAGED_RESOURCE_COUNT = "SecurityManagedResourceCount";
	/**
	 * SECURITY_COMPUTER_LICENSE_COUNT_VIOLATED holds SecurityResourceCountViolated, with Resource
	 * in place of the Computer and License of its name.
	 */
	public static final String SECURITY_COMPUTER_LICENSE_COUNT_VIOLATED = "SecurityResourceCountViolated";
	public static final String SECURITY_ADDON_LICENSED = "SecurityAddonLicensed";
	public static final String SECURITY_MODULES_LICENSED = "SecurityModulesLicensed";
	public static final String TRIAL_DAYS_LEFT = "TrialDaysLeft";
	/**
	 * TRIAL_START_TIME holds TrialStartedTime, using Started where its constant name says START.
	 */
	public static final String TRIAL_START_TIME = "TrialStartedTime";
	public static final String SECURITY_ADDON_TRIAL_STARTED = "SecurityAddonTrialStarted";
	public static final String SECURITY_ADDON_UI_APPLICABLE = "SecurityAddonUIApplicable";
	public static final String SECURITY_ADDON_UI_VISITED = "SecurityAddonUIVisited";
	public static final String SECURITY_ADDON_MIGRATED_TO_FREE_EDITION = "SecurityAddonMigratedToFreeEdition";
	/**
	 * The three resource-policy literals are a short module code, DCM, ACP or BLM, plus
	 * _Resource_Policies; the crash-data keys below use ACP, DCP, DLP and BLM, with DCP rather
	 * than DCM for the device-control key.
	 */
	public static final String DEVICE_CONTROL_RESOURCE_POLICIES = "DCM_Resource_Policies";
	public static final String APPLICATION_CONTROL_RESOURCE_POLICIES = "ACP_Resource_Policies";
	public static final String BITLOCKER_RESOURCE_POLICIES = "BLM_Resource_Policies";
	public static final String APP_CTRL_LARGE_DATA_COUNT = "ACPLargeData";
	public static final String APP_CTRL_CRASH_DATA = "ACPCrashData";
    public static final String DEVICE_CTRL_CRASH_DATA = "DCPCrashData";
    public static final String ENDPOINT_DLP_CRASH_DATA = "DLPCrashData";
    public static final String BITLOCKER_CRASH_DATA = "BLMCrashData";
    /**
     * The file-audit keys share the FA start, FAArchiveCount and FALargeFileCount, while
     * ACPLargeData above uses LargeData under another module code.
     */
    public static final String FILE_AUDIT_ARCHIVE_COUNT = "FAArchiveCount";
    public static final String FILE_AUDIT_LARGE_FILE_COUNT = "FALargeFileCount";
	/**
	 * LIMITED_COMPUTER_FEATURE_ELIGIBLE and LIMITED_COMPUTER_FEATURE_ENABLED differ only in
	 * Eligible versus Enabled after LimitedComputerFeature.
	 */
	public static final String LIMITED_COMPUTER_FEATURE_ELIGIBLE = "LimitedComputerFeatureEligible";
	public static final String LIMITED_COMPUTER_FEATURE_ENABLED = "LimitedComputerFeatureEnabled";
	public static final String SECURITY_ADDON_CG_COUNT = "SecurityAddonCGCount";
	public static final String SECURITY_ADDON_COMPUTER_COUNT = "SecurityAddonComputerCount";
	public static final String SECURITY_ADDON_OVERFLOW_NOTIFICATION_ENABLED = "SecurityAddonOverflowNotificationEnabled";
	
	/**
	 * TFA_EXPIRY_DAYS holds tfaExpiryDays with a lower-case start, unlike
	 * TfaPermanentDisableReason in the MDM block.
	 */
	public static final String TFA_EXPIRY_DAYS = "tfaExpiryDays";
	
	//Component Setting of all the agents
	public static final String AGENT_COMPONENT_SETTINGS = "AgentComponentSettings";
	
	/**
	 * This constant holds a complete JSON document rather than a key: one top-level object
	 * CRefDetails with three string arrays, companyNames, userNames and DIDValues. The inner
	 * quotes are escaped with backslashes, so editing an entry means keeping every escaped quote
	 * and comma balanced, or a JSON parser given this text rejects it.
	 */
	public static final String LOCAL_CRACKED_LICENSE_DETAILS = "{\"CRefDetails\": {\"companyNames\": [\"Example Crew\", \"UserOne Team\", \"USERTWO TEAM\", \"RU-BOARD Forum\"], \"userNames\": [\"Example Crew admin\", \"UserOne\", \"USERTWO\", \"USERTHREE\", \"RU-BOARD\"], \"DIDValues\": [\"84-1225-2019-08-10-06-45-27-44368\", \"45-1224-2019-06-11-08-30-43-3139\", \"45-2019-06-25-17-25-56-22799\", \"45-1224-2019-07-02-11-26-29-85018\", \"45-2019-06-11-08-30-43-3139\", \"45-1224-2021-06-06-10-56-18-16472\", \"45-1224-2021-06-04-10-37-50-14174\", \"45-1224-2021-06-02-04-36-15-48686\", \"45-1224-2021-06-03-06-29-48-61265\", \"45-1224-2021-04-10-13-42-23-68841\", \"45-1224-2021-05-30-15-06-41-26489\", \"45-1228-2021-04-03-13-47-11-8155\", \"45-1224-2021-05-01-12-00-00-62452\", \"45-1224-2021-09-09-08-21-30-4528\", \"151-1404-2023-02-02-10-53-01-38775\"]}}";
	
	//Patch Miscellaneous Details
	public static final String PATCH_MISC_DETAILS = "PatchMiscDetails";
	/**
	 * PATCH_DIRECT_DOWNLOAD_DC and PATCH_DIRECT_DOWNLOAD_DS differ only in DC or DS before
	 * MetaParam, the ending they share with the other two MetaParam keys here.
	 */
	public static final String PATCH_NOW_MINI_WINDOW = "PatchNowMiniWindowMetaParam";
	public static final String ADVANCE_POSTPONE_OPTION = "AdvancePostponeOptionMetaParam";
	public static final String PATCH_DIRECT_DOWNLOAD_DC = "PatchDirectDownloadDCMetaParam";
	public static final String PATCH_DIRECT_DOWNLOAD_DS = "PatchDirectDownloadDSMetaParam";
	public static final String ENABLE_OFFICE_CTR_SETTINGS = "EnableOfficeCTRSettings";
	/**
	 * ENABLE_AUTO_ADD_NEW_LANG and ENABLE_RE_DOWNLOAD_NEW_LANG spell Language in full in their
	 * literals, and the two Selected counts below end in LanguageCount and ProofingToolCount.
	 */
	public static final String ENABLE_AUTO_ADD_NEW_LANG = "EnableAutoAddNewLanguage";
	public static final String ENABLE_RE_DOWNLOAD_NEW_LANG = "EnableReDownloadNewLanguage";
	public static final String OFFICE_DOWNLOAD_SOURCE = "OfficeDownloadSource";
	public static final String ENABLE_FORCE_CLOSE_APP = "EnableForceCloseApp";
	public static final String OFFICE_LANG_COUNT = "SelectedOfficeLanguageCount";
	public static final String OFFICE_PROOFING_TOOL_COUNT = "SelectedOfficeProofingToolCount";
	public static final String IS_PATCH_DATA_FOLDER_PRESENT = "IsPatchDataFolderPresent";
	public static final String ENABLE_BIOS_FOR_APD = "EnableBIOSForAPD";
	public static final String DISPLAY_COMBINED_PATCH_LIST = "DisplayCombinedPatchList";
	public static final String DISABLE_ROADMAP = "DisableRoadMap";
	
	public static final String NAC_TRACKING = "NACTracking";
	
	//Patch Registry Configuration
	public static final String PATCH_REGISTRY_CONFIG = "PatchRegistryConfig";
	
	//DS Http Enforcement
	public static final String HTTPS_ENFORCE_DETAILS = "HttpsEnforceDetails";
	/**
	 * The enforcement keys under HttpsEnforceDetails are bare lower-case words, ex, status, count
	 * and secured, with nothing in the literal tying them to HTTPS enforcement; equals cannot tell
	 * them from the same words used as keys for other data.
	 */
	public static final String HTTPS_ENFORCE_EXCEPTION = "ex";
	public static final String IS_HTTPS_ENFORCED_SUCCESSFULLY = "status";
	public static final String UNSECURED_RO_COUNT = "count";
	public static final String IS_SECURED = "secured";
	
	//Https Patch Download
	public static final String SSL_PATCH_DOWNLOAD_DETAILS = "SSL_Patch_Download_Details";
	/**
	 * DFN_SETTINGS holds Device_Friendly_Name_Settings in full, while the DFN_ keys after it use
	 * short lower-case codes.
	 */
	public static final String DFN_SETTINGS = "Device_Friendly_Name_Settings";
	
	/**
	 * TOTAL_CUSTOMERS and DFN_CONFIGURED_CUSTOMERS are tcus and ccus, and
	 * CUSTOMER_WISE_SETTINGS_DATA below is cus, a suffix of both, so an endsWith test on cus
	 * matches all three.
	 */
	public static final String TOTAL_CUSTOMERS = "tcus";
	public static final String DFN_CONFIGURED_CUSTOMERS = "ccus";
	
	//Customer Wise Settings
	public static final String CUSTOMER_WISE_SETTINGS_DATA = "cus";
	/**
	 * The settings codes start with set, as in setconf and setcnt, and the manual codes with man;
	 * each is a short lower-case token matched exactly.
	 */
	public static final String DFN_CONFIGURED_STATUS = "setconf";
	public static final String DFN_LAST_MODIFIED_ON = "setmod";
	public static final String DFN_SYNTAX = "setstx";
	public static final String DFN_SETTINGS_COMPUTER_COUNT = "setcnt";
	public static final String DFN_MANUAL_COMPUTER_COUNT = "mancnt";
	public static final String DFN_MANUAL_LAST_MODIFIED_ON = "manmod";
	public static final String COMPUTER_REJECTION_COUNT = "rejcnt";
	public static final String DUPLICATE_ID_COMPUTER_COUNT = "dupidcnt";

	/**
	 * The two max keys append max to rejcnt and dupidcnt, so each count is a prefix of its maximum
	 * and only equals separates them.
	 */
	public static final String COMPUTER_REJECTION_COUNT_MAX = "rejcntmax";
	public static final String DUPLICATE_ID_COMPUTER_COUNT_MAX = "dupidcntmax";
	
	//Information about views created by dc customers
	public static final String VIEWS_COUNT = "viewscnt";
	public static final String SOM_COMPUTERS_VIEW = "somcv";
	public static final String INV_SCAN_SYSTEM_VIEW = "invscanv";
	public static final String INV_COMPUTERS_VIEW = "invcv";
	public static final String REMOTE_CONTROL_VIEW = "remctrlv";
	public static final String SYSTEM_MANAGER_VIEW = "sysmanv";
	public static final String REMOTE_SHUTDOWN_VIEW = "remshutv";
	public static final String WAKE_ON_LAN_VIEW = "wolv";
	public static final String PATCH_SCAN_SYSTEM_VIEW = "patscanv";
	public static final String PATCH_HEALTHY_SYSTEM_VIEW = "pathealthv";
	public static final String VULNERABLE_SYSTEM_VIEW = "vulsysv";
	public static final String HIGH_VULNERABLE_SYSTEM_VIEW = "hivulsysv";

	// Config execution status
	public static final String PUBLISH_ONLY_APD_TASKS = "publishOnlyApdTasks";
	public static final String DEPLOY_AND_PUBLISH_APD_TASKS = "deployAndPublishApdTasks";
	public static final String PUBLISH_ONLY_INSTALL_PATCH_TASKS = "publishOnlyManualConfigs";
	public static final String DEPLOY_AND_PUBLISH_INSTALL_PATCH_TASKS = "deployAndPublishManualConfigs";
	
	//Bitlocker
	public static final String BITLOCKER_TOTAL_ENCRYPTED_KEYS = "BLM_number_of_encrypted_rec_key";
        public static final String BITLOCKER_IS_SCHEDULER_EXCEUTED = "BLM_is_scheduler_executed ";
	
	public static final String OTHER_INSTALL_FAIL_COUNT_TO_ERROR_ID = "OtherInstallationFailuresReport";
	
	//Patch Troubleshooter Usage Details
	public static final String PATCH_TROUBLESHOOT_USAGE_REPORT = "Patch_TroubleShoot_Usage_Report";
	
	//MDM Enrollment Details
	public static final String MDM_ENROLLMENT_DETAILS = "MDM_Enrollment_Details";
	/**
	 * NAT_CONFIGURED, APNS_CONFIGURED and PUSH_MDM_PROFILE start in lower case, while the two
	 * computer actions hold upper-case snake values that drop the ACTION of their names.
	 */
	public static final String NAT_CONFIGURED = "natConfigured";
	public static final String APNS_CONFIGURED = "apnsConfigured";
	public static final String REMOVE_COMPUTER_ACTION = "REMOVE_COMPUTER";
	public static final String UNINSTALL_COMPUTER_ACTION = "UNINSTALL_COMPUTER";
	public static final String PUSH_MDM_PROFILE = "pushMdmProfile";
    /**
     * The two feedback keys share the Shared_Modern_ start and differ in Remove versus Uninstall.
     */
    public static final String SOM_REMOVE_FEEDBACK = "Shared_Modern_RemoveFeedback";
	public static final String SOM_UNINSTALL_FEEDBACK = "Shared_Modern_UninstallFeedback";
	/**
	 * The managed counts form a grid of Windows and Mac against Legacy_Only, Modern_Only and
	 * Both_AgentManaged, each ending in _Count; the constant names say LEGACY_MODERN where the
	 * literals say Both_AgentManaged.
	 */
	public static final String WIN_LEGACY_ONLY_MANAGED_COUNT  				= "Windows_Legacy_Only_Managed_Count";
	public static final String MAC_LEGACY_ONLY_MANAGED_COUNT  				= "Mac_Legacy_Only_Managed_Count";
	public static final String WIN_MODERN_ONLY_MANAGED_COUNT  				= "Windows_Modern_Only_Managed_Count";
	public static final String MAC_MODERN_ONLY_MANAGED_COUNT  				= "Mac_Modern_Only_Managed_Count";
	public static final String WIN_LEGACY_MODERN_COUNT = "Windows_Both_AgentManaged_Count";
	public static final String MAC_LEGACY_MODERN_COUNT = "Mac_Both_AgentManaged_Count";
	/**
	 * The profile-setting counts come as Windows and Mac pairs ending in _Modern_Disabled_CxCount
	 * or _Modern_Enabled_CxCount, plus two platform-neutral keys, mdmProfSettingsDisabled and
	 * mdmProfSettingsEnabled.
	 */
	public static final String WIN_MDM_PROFILE_SETTINGS_DISABLED_CX_COUNT = "Windows_Modern_Disabled_CxCount";
	public static final String WIN_MDM_PROFILE_SETTINGS_ENABLED_CX_COUNT = "Windows_Modern_Enabled_CxCount";
	public static final String MAC_MDM_PROFILE_SETTINGS_DISABLED_CX_COUNT = "Mac_Modern_Disabled_CxCount";
	public static final String MAC_MDM_PROFILE_SETTINGS_ENABLED_CX_COUNT = "Mac_Modern_Enabled_CxCount";
	public static final String MDM_ENROLLMENT_PROFILE_DISABLED_CX_COUNT = "mdmProfSettingsDisabled";
	public static final String MDM_ENROLLMENT_PROFILE_ENABLED_CX_COUNT = "mdmProfSettingsEnabled";
	/**
	 * The Mac notification window keys are a modified flag plus force and reminder counts that
	 * differ only in Force versus Reminder.
	 */
	public static final String MAC_NOTIFICATION_WINDOW_MODIFIED = "Mac_Notification_Window_Modified";
	public static final String MAC_NOTIFICATION_WINDOW_MODE_FORCE_COUNT = "Mac_Notification_Window_Force_Count";
	public static final String MAC_NOTIFICATION_WINDOW_MODE_REMINDER_COUNT = "Mac_Notification_Window_Reminder_Count";
	
	/**
	 * NO_USING_MDM_COUNT holds No_MDM_Installed_Count with underscores, while
	 * THIRD_PARTY_MDM_COUNT's literal is camel case starting in lower case.
	 */
	public static final String NO_USING_MDM_COUNT = "No_MDM_Installed_Count";
	public static final String THIRD_PARTY_MDM_COUNT = "thirdPartMDMCount";
	/**
	 * NO_MDM_INSTALLED, HAS_EC_MDM and THIRD_PARTY_MDM are Integer codes 0, 1 and 2, so a status
	 * read back as Integer 1 equals HAS_EC_MDM and no other. Being Integer, not int, they are not
	 * constant expressions and cannot be case labels; equals works for any Integer, while ==
	 * agrees only when both sides come from boxing.
	 */
	public static final Integer NO_MDM_INSTALLED = 0;
	public static final Integer HAS_EC_MDM = 1;
	public static final Integer THIRD_PARTY_MDM = 2;
	/**
	 * The three month-window keys differ only in CURRENT, LAST or BEFORE_LAST, and
	 * BEFORE_LAST_MONTH_PATCH_DEPLOY_FAILURE_BY_MDM ends with the whole LAST_MONTH key, so an
	 * endsWith test on that key matches both.
	 */
	public static final String CURRENT_MONTH_PATCH_DEPLOY_FAILURE_BY_MDM = "CURRENT_MONTH_PATCH_DEPLOY_FAILURE_BY_MDM";
	public static final String LAST_MONTH_PATCH_DEPLOY_FAILURE_BY_MDM = "LAST_MONTH_PATCH_DEPLOY_FAILURE_BY_MDM";
	public static final String BEFORE_LAST_MONTH_PATCH_DEPLOY_FAILURE_BY_MDM = "BEFORE_LAST_MONTH_PATCH_DEPLOY_FAILURE_BY_MDM";

	//Password protected BIOS
	public static final String PASSWORD_PROTECTED_BIOS_DETAILS = "PP_BIOS_Details";
	/**
	 * The three credential counts after the mapping and setting counts end in CredCount after CG,
	 * Vendor or AllComputer.
	 */
	public static final String BIOS_MAPPING_STATUS_COUNT = "BIOS_Mapping_Status_Count";
	public static final String BIOS_CREDENTIAL_SETTING_COUNT = "BIOS_Credential_Setting_Count";
	public static final String BIOS_PASSWORD_PROTECTION_SETTING_STATUS = "BIOS_Password_Protection_Setting_Status";
	public static final String BIOS_CG_COUNT = "BIOSCGCredCount";
	public static final String BIOS_VENDOR_COUNT = "BIOSVendorCredCount";
	public static final String BIOS_ALLCOMPUTER_COUNT = "BIOSAllComputerCredCount";
	/**
	 * BIOS_PASSWORD_PROTECTION_SETTINGS holds Pwd_Settings_Status, distinct from
	 * BIOS_PASSWORD_PROTECTION_SETTING_STATUS above; the three status values after it differ in
	 * case as well as words, so Protected_UnMapped must keep its capital M.
	 */
	public static final String BIOS_PASSWORD_PROTECTION_SETTINGS = "Pwd_Settings_Status";
	public static final String BIOS_PROTECTED_MAPPED = "Protected_Mapped";
	public static final String BIOS_PROTECTED_UNMAPPED = "Protected_UnMapped";
	public static final String BIOS_NOT_PROTECTED = "Not_Protected";

    //VMP Public Api count
	public static final String PATCH_AND_THREATS_PUBLICAPI = "Patch_And_Threats_PublicAPI";
	/**
	 * ApiKeyUsage and ApiKeyLastAccessTime share the ApiKey start, so a startsWith test on ApiKey
	 * matches both, while Patch_And_Threats_PublicAPI above uses underscores instead.
	 */
	public static final String API_KEY_USAGE = "ApiKeyUsage";
	public static final String API_KEY_LAST_ACCESS_TIME = "ApiKeyLastAccessTime";
}
