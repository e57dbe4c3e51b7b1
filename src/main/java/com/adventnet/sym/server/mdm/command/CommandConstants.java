/*
 * Gathers the key names, command and message texts, and integer status, scope and action codes
 * that the command code shares, in one holder class with a few nested groups. No logic runs here.
 * Every member is a static final field, and only BULK_COMMAND_LIST and SCAN_COMMANDS are built
 * when the class is initialised rather than being compile-time constants. The Java compiler copies
 * each String or int field set from a literal or constant expression into every class that uses
 * it, so those classes must be recompiled when a value changes. Strings match only their exact,
 * case-sensitive text, and that text, not the field name, is what appears in data.
 */
package com.adventnet.sym.server.mdm.command;

import java.util.Arrays;
import java.util.List;

/**
 * Holds constants only and declares no methods or instance fields, so no instance is needed to
 * read a value; the nested static classes at the end are reached as
 * CommandConstants.MultiUserCommands.USER_LIST and the like.
 */
public class CommandConstants
{
    public static final String STATUS="Status";
    /**
     * UDID and UUID differ by one letter in both name and text, so a one-letter slip quietly swaps
     * one key for the other; each device identifier here has its own key.
     */
    public static final String UDID = "UDID";
    public static final String UUID = "UUID";
    public static final String IMEI = "IMEI";
    public static final String SERIAL_NUMBER="SerialNumber";
    /**
     * EXCHANGE_ID's text is "EASID", so data carrying this identifier uses that spelling rather
     * than anything built from the field name.
     */
    public static final String EXCHANGE_ID="EASID";
    public static final String GENERIC_ID="GENERIC_ID";
    public static final String TEMPLATE_TOKEN="TemplateToken";
    public static final String RESPONSE_TYPE ="ResponseType";
    public static final String RESPONSE_DATA ="ResponseData";

    public static final String COMMANDUUID="CommandUUID";
    public static final String REQUEST_TYPE="RequestType";
    public static final String REQUEST_DATA="RequestData";
    public static final String COMMAND = "Command";
    /**
     * VERSION holds "CommandVersion", which differs from MSG_VERSION ("MessageVersion") and
     * MSG_VERSION_NEW ("MsgVersion") further down, so the three are not interchangeable.
     */
    public static final String VERSION = "CommandVersion";
    public static final String COMMAND_SCOPE = "CommandScope";
    public static final String COMMAND_RESPONSE = "CommandResponse";
    public static final String ERROR_DESC = "ErrorDescription";
    public static final String REMOVE_DEVICE="RemoveDevice";  
    /**
     * DEPROVISION and DEPROVISION_COMMENT share the "Deprovision" prefix but are separate keys; a
     * startsWith("Deprovision") test would match both, while equals matches only one.
     */
    public static final String DEPROVISION = "Deprovision";
    public static final String DEPROVISION_COMMENT = "DeprovisionComment";
    public static final String GET_LOCATION="GetLocation";
    public static final String NOTIFY_LOCATION = "NotifyLocation";
    public static final String GET_LOCATION_FOR_LOST_DEVICE = "GetLocationForLostDevice";    
    public static final String AGENT_VERSION = "AgentVersion";
    public static final String AGENT_VERSION_CODE = "AgentVersionCode";
    public static final String MANDATORY_AGENT_VERSION_CODE = "MandatoryAgentVersionCode";    
    public static final String POLICY_INFO = "PolicyInfo";
    public static final String AGENT_UPGRADE = "AgentUpgrade";
    public static final String DOWNLOAD_URL = "DownloadURL";
    public static final String USER_AGENT = "userAgent";
    
    /**
     * The localized and English remark and description keys are four distinct texts; note that
     * US_ENGLISH_REMARKS is "EnglishRemarks" without the US prefix that US_ENGLISH_DESCRIPTION
     * keeps in "USEnglishDescription".
     */
    public static final String ERROR_DATA = "ErrData";
    public static final String INCLUDE_BASIC_VALIDATIONS = "IncludeBasicValidations";
    public static final String VALIDATE_EMAIL_ADDRESS = "ValidateEmailAddress";
    public static final String LOCALIZED_REMARKS = "LocalizedRemarks";
    public static final String US_ENGLISH_REMARKS = "EnglishRemarks";;
    public static final String ERROR_DOMAIN = "ErrorDomain";
    public static final String LOCALIZED_DESCRIPTION = "LocalizedDescription";
    public static final String US_ENGLISH_DESCRIPTION = "USEnglishDescription";
    public static final String ERROR_CHAIN = "ErrorChain";
    
    public static final String COMMAND_FILE_PATH="CommandFilePath";
    public static final String QUEUE_RESPONSES="QueryResponses";
    public static final String REMOVE_APPLICATION="RemoveApplication";
    public static final String ANDROID_INV_SCAN = "AndroidInvScan";
    public static final String ASSET_SCAN = "AssetScan";
    public static final String ANDROID_APP_CATALOG_SYNC = "AndroidAppCatalogSync";
    public static final String RESPONSE_TO_AGENT = "Success";
    public static final String SYNC_AGENT_SETTINGS = "SyncAgentSettings";
    public static final String DEVICE_ADMIN_SETTINGS = "DeviceAdminSettings";
    public static final String ACTION_ON_DEMAND = "ActionOnDeactivation ";
    public static final String PROFILE_SETTINGS = "ProfileSettings";
    public static final String ACTION_ON_DEACTIVATION = "ActionOnDeactivation";
    public static final String WARNING_MSG = "WarningMessage";
    public static final String GRACE_TIME_TO_CONFIG = "GraceTimeToConfigurePolicy";
    public static final String TIME_TO_REMIND_USER = "TimeToRemindUser";
    public static final String NO_OF_TIME_TO_REMIND_USER = "NoOfTimeToRemindUser";
    
    /**
     * Scope codes run 0 through 5 with no gaps or repeats, so a new scope needs 6 or above to stay
     * unique; SCOPE is the lowercase key "scope", separate from COMMAND_SCOPE ("CommandScope").
     */
    public static final int SCOPE_DEVICE = 0;
    public static final int SCOPE_CONTAINER = 1;
    public static final int SCOPE_USER = 2;
    public static final int SCOPE_NATIVE = 3;
    public static final int SCOPE_MANAGED_GUEST = 4;
    public static final int SCOPE_KIOSK  = 5;
    public static final String SCOPE = "scope";
    
    public static final String BLACKLIST_WHITELIST_APP = "BlacklistWhitelistApp";
    public static final String INVITE_TO_PROGRAM = "InviteToProgram";
    
    public static final String APP_SETTINGS = "AppSettings";
    public static final String HIDE_SERVER_DETAILS = "HideServerDetails";
    /**
     * HIDE_SERVER_INFO's text is "HideMDMServerDetails", which differs from HIDE_SERVER_DETAILS
     * ("HideServerDetails"), so the two are separate keys despite the similar field names.
     */
    public static final String HIDE_SERVER_INFO = "HideMDMServerDetails";
    public static final String HIDE_MDM_AGENT = "HideMDMAgent";
    
    public static final String AGENT_REBRANDING_SETTING = "AgentRebrandingSettings";
    public static final String CUSTOM_APP_NAME = "CustomAppName";
    public static final String CUSTOM_APP_ICON = "CustomAppIcon";
    public static final String CUSTOM_SPLASH_IMAGE = "CustomSplashImage";
    public static final String SERVER_UPGRADED = "ServerUpgraded";
    public static final String UPLOAD_AGENT_LOGS = "UploadAgentLogs";
    
    public static final String ENABLE_LOST_MODE = "EnableLostMode";
    public static final String DISABLE_LOST_MODE = "DisableLostMode";
    public static final String LOST_MODE_DEVICE_LOCATION = "LostModeDeviceLocation";
    public static final String LOST_MODE_MESSAGE = "LostModeMessage";
    public static final String LOST_MODE_PHONE = "LostModePhone";
    public static final String LOST_MODE_FOOTNOTE = "LostModeFootnote";
    public static final String PUBLIC_KEY ="PublicKey";
    public static final String CERTIFICATE_REQUEST = "CertificateRequest";
    
    /**
     * REBOOT_DEVICE ("RebootDevice") and RESTART_DEVICE ("RestartDevice", further down) are
     * different command texts, so a switch case on one does not catch the other.
     */
    public static final String REBOOT_DEVICE= "RebootDevice";
    
    public static final String SYNC_DOWNLOAD_SETTINGS = "SyncDownloadSettings";
    public static final String CAPABILITIES_INFO = "CapabilitiesInfo";
	public static final String IS_MIGRATED = "IsMigrated"; 
    public static final String ORGANIZATION_INFO_SETTINGS = "OrganizationInfo";
    
    /**
     * The container variants append "Container" to the base texts; for example, ASSET_SCAN
     * "AssetScan" becomes "AssetScanContainer", so base and container commands never compare
     * equal.
     */
    public static final String BLACKLIST_WHITELIST_APP_CONTAINER = "BlacklistWhitelistAppContainer";
    public static final String ANDROID_INV_SCAN_CONTAINER = "AndroidInvScanContainer";
    public static final String ASSET_SCAN_CONTAINER = "AssetScanContainer";
    public static final String KNOX_CONTAINER_STATUS = "ContainerStatus"; 
    public static final String MSG_KNOX_AVAILABILITY = "KnoxAvailability";

    public static final String LANGUAGE_LICENSE = "LanguagePackUpdate";

	

    public static final String AGENT_MIGRATE = "AgentMigrate";
    public static final String UNMANAGE_OLD_AGENT = "RemoveOldAgent";
    /**
     * These string statuses, along with QUEUED, NO_HANDLER_STATUS, COMMAND_FORMAT_ERROR and
     * NOT_NOW below, are separate from the integer COMMAND_* codes later in the class, so a string
     * status cannot be compared directly with one of those ints.
     */
    public static final String IDLE_STATUS = "Idle";
    public static final String ACK_STATUS = "Acknowledged";
    public static final String ERR_STATUS = "Error";
    
    public static final String POLICY_COMP = "CompList";
    
    public static final String UNMANAGED_AGENT = "UnmanagedAgent";
    
    /**
     * QUEUED ("Queued") and QUEUED_TO_INSTALL ("QueuedToInstall", later) are separate texts; an
     * equals check on one never matches the other.
     */
    public static final String QUEUED = "Queued";
    public static final String STATE = "State";
    public static final String NO_HANDLER_STATUS = "NoHandler";
    public static final String COMMAND_FORMAT_ERROR = "CommandFormatError";
    public static final String NOT_NOW ="NotNow";
    public static final String AUTHENTICATE ="Authenticate";
    public static final String AUTH_MODE = "AuthMode";
    
    /**
     * CONFIG_PUSH_NOTIFICATION's text is "WakeUpPolicy", which differs from DEVICE_WAKEUP_POLICY
     * ("DeviceWakeUpPolicy") further down.
     */
    public static final String CONFIG_PUSH_NOTIFICATION="WakeUpPolicy";
    
    //IOS Commands Constants..
    public static final String SCHEDULE_ACTION_UPDATE="ScheduleActionUpdate";
    public static final String REMOTE_SESSION_UPDATE="RemoteSessionUpdate";
    
    public static final String GET_REMOTE_SESSION_INFO="GetRemoteSessionInfo";
    
    public static final String TOKEN_UPDATE="TokenUpdate";
    /**
     * ENROLLMENT_REQUEST_ID ("EnrollmentRequestID") and ENROLLMENT_REQ_ID ("EnrollmentReqID",
     * below) are different texts, so use the one whose exact spelling the data carries.
     */
    public static final String ENROLLMENT_REQUEST_ID="EnrollmentRequestID";
    public static final String NEW_ENROLL_REQUEST = "NewEnrollReq";
    public static final String ENROLLMENT = "Enrollment";
    public static final String EMAIL_ADDRS="EmailAddress";
    /**
     * PHONE_NUMBER is upper case with an underscore, unlike the mixed-case keys around it, so it
     * matches only "PHONE_NUMBER" exactly.
     */
    public static final String PHONE_NUMBER="PHONE_NUMBER";
    public static final String REQUEST_STATUS="RequestStatus";
    /**
     * ERROR_MSG ("ErrorMsg") differs from ERROR_MESSAGE ("ErrorMessage") later in the class and
     * from ERROR_DESC ("ErrorDescription"); all three are separate keys.
     */
    public static final String ERROR_MSG="ErrorMsg";
    public static final String ERROR_CODE = "ErrorCode";
    public static final String ERROR_KEY = "ErrorKey";
    
    public static final String USER_NAME = "UserName";
    public static final String DOMAIN_NAME = "DomainName";
    public static final String DOMAIN_NAME_LIST = "DomainNameList";
    /**
     * These fields hold only the key texts under which credentials travel, never credential
     * values.
     */
    public static final String AD_PASSWORD = "ADPassword";
    public static final String OTP_PASSWORD ="OTPPassword";
    public static final String AZURE_AD_WEB_TOKEN = "AzureAdWebToken";
    /**
     * A JSON Web Token in compact form is three base64url segments joined by dots
     * (header.payload.signature). Splitting on "." puts the header at index 0 and the claims body
     * at index 1, which these two indexes name; the signature would be at index 2, which has no
     * constant here.
     */
    public static final int JWT_HEADER_INDEX = 0;
    public static final int JWT_BODY_INDEX   = 1;
    /**
     * Lowercase claim names as they are spelled in a JWT body, unlike the capitalised keys
     * elsewhere; "unique_name" keeps its underscore.
     */
    public static final String UPN = "upn";
    public static final String UNIQUE_NAME = "unique_name";
    public static final String NAME = "name";

    
    public static final String ENROLLMENT_REQ_ID = "EnrollmentReqID";
    public static final String DEVICE_NAME = "DeviceName";
    public static final String REGISTRATION_ID = "RegistrationID";
    public static final String CUSTOMER_ID = "CustomerID";
    public static final String ENROLLMENT_FAILURE="EnrollmentFailure";
    
    public static final String ELM_ACTIVATION = "ELMActivation"; //No I18N
    public static final String ELM_FAILURE = "ElmActivationFailure"; //No I18N
    
    //Android App Catalog Constants.
    public static final String SYNC_APP_CATALOG = "SyncAppCatalog";
    public static final String DEVICE_PROVISIONING_SETTINGS = "DeviceProvisioningSettings";    
    public static final String APP_CATALOG_SUMMARY = "AppCatalogSummary";
    /**
     * These three keys use lower camel case, such as "packageTypeCountJson", unlike the upper
     * camel case of their neighbours, so lookups must match that case.
     */
    public static final String PACKAGE_TYPE_COUNT_JSON = "packageTypeCountJson";
    public static final String INSTALLATION_STATUS_COUNT_JSON = "installationStatusCountJson";
    public static final String CATEGORY_COUNT_JSON = "categoryCountJson";
    public static final String LAST_SYNC_TIME = "LastSyncTime";    
    public static final String AVAILABLE_LANG ="AvailableLang";
    
    public static final String CAN_NOTIFY = "CanNotify";
    public static final String MANAGED_APP_STATUS = "ManagedAppStatus";
    public static final String MANGED_APP_FEEDBACK = "ManagedAppFeedback";
    public static final String OWNED_BY = "OwnedBy";
    /**
     * DEVICE_OWNED_BY is the snake-case "device_ownedby", a separate key from OWNED_BY
     * ("OwnedBy").
     */
    public static final String DEVICE_OWNED_BY = "device_ownedby";
    public static final String PLATFORM_TYPE = "PlatformType"; 
    
    public static final String AGENT_TYPE = "AgentType";
    /**
     * ADMIN_APP's text is "NFCEnrollmentApp"; it and ANDROID_AGENT ("AndroidAgent") are the two
     * agent texts in this group.
     */
    public static final String ADMIN_APP = "NFCEnrollmentApp";
    public static final String ANDROID_AGENT = "AndroidAgent";
    //iOS device location
    public static final String LOCATION = "Location";
    public static final String LOCATIONS  = "Locations";
    public static final String JAILBROKEN = "Jailbroken";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String ADDRESS = "Address";   
    
    public static final String ERROR_MESSAGE="ErrorMessage";
    public static final String ENROLLMENT_TYPE="EnrollmentType";
    public static final String REGISTER_SERVER_UPGRADE="RegisterSreverUpgrade";
    
    public static final String DEVICE_INFO = "DeviceInfo";
    /**
     * INVENTORY_SUCCESS_REMARKS holds dotted text of the same shape as SCANNING_SUCCESSFUL and the
     * others further down, whereas INVENTORY_FAILURE_REMARKS holds a literal English sentence.
     */
    public static final String INVENTORY_SUCCESS_REMARKS = "dc.db.mdm.scanStaus.Scan_Completed_Success";
    public static final String INVENTORY_FAILURE_REMARKS = "Device Scan is Failed";
    
    //Constants for the command or Message Queue Type
    public static final int COMMAND_QUEUE_TYPE = 1; 
    public static final int MSG_QUEUE_TYPE = 2;    
    public static final int NATIVE_COMMAND_QUEUE_TYPE=3;
    /**
     * The older message keys use the full "Message" prefix, while the newer set below uses "Msg":
     * MSG_REQUEST "MessageRequest" versus MSG_REQUEST_NEW "MsgRequest", and MSG_VERSION
     * "MessageVersion" versus MSG_VERSION_NEW "MsgVersion".
     */
    public static final String MSG = "Message";
   public static final String MSG_TYPE = "MessageType";
   public static final String MSG_RESPONSE = "MessageResponse";
     public static final String MSG_REQUEST = "MessageRequest";
public static final String MSG_VERSION = "MessageVersion";
public static final String DEVICE_PLATFORM = "DevicePlatform";
  
 //new MessageFormat changes
    public static final String MSG_REQUEST_TYPE = "MsgRequestType";
    public static final String MSG_REQUEST_NEW = "MsgRequest";
    public static final String MSG_VERSION_NEW = "MsgVersion";
    
    //Remote Session Support for iOS.
    public static final String REMOTE_SESSION = "RemoteSession";  
    
    //Android Community Commands
    public static final String DEVICE_LOCK ="DeviceLock";
    public static final String CLEAR_PASSCODE="ClearPasscode";
    public static final String RESET_PASSCODE = "ResetPasscode";
    public static final String DEVICE_RING="DeviceRing";
    public static final String REMOTE_ALARM = "RemoteAlarm";    
    public static final String ERASE_DEVICE="EraseDevice";
    public static final String RESTRICTIONS = "Restrictions";
    public static final String CORPORATE_WIPE="CorporateWipe";
    
    //Common for Android and iOS Platform.
    public static final String DEVICE_COMMUNICATION_PUSH = "DeviceCommunicationPush";
    public static final String GET_CHANNEL_URI="GetChannelUri";
    public static final String APP_NOTIFICATION_CREDENTIAL="AppNotificationCredential";
    //windows community commands    
    public static final String UPDATE_USERINFO="UpdateUserInfo";
    public static final String PERSONAL_APPS_INFO = "PersonalAppsInfo";
    public static final String MANAGED_APP_CONFIGURATION = "ManagedApplicationConfiguration";    
   public static final String APP_PERMISSION_POLICY = "ManagedAppPermissionPolicy";
    
    //Android Work Manager Commands
    public static final String DEVICE_APPROVAL = "DeviceApproval";
    public static final String ADD_AFW_ACCOUNT ="AddAFWAccount";
    public static final String RESEND_AFW_ACCOUNT_STATUS = "ResendAFWAccountStatus";
    public static final String DETECT_USER_GSUITE_ACCOUNT = "DetectUserGSuiteAccount";
    public static final String GENERATE_AFW_TOKEN = "GenerateAFWToken";
    public static final String SHARED_USER = "ValidateSharedUser";
    public static final String AFW_ACCOUNT_STATUS_UPDATE = "AFWAccountStatusUpdate";
    
    //Android Commands
    public static final String PLAY_LOST_MODE_SOUND = "PlayLostModeSound";
    public static final String RESTART_DEVICE = "RestartDevice";
    public static final String TAKE_SCREENSHOT = "TakeScreenshot";
    public static final String WIPE_USERS = "WipeUsers";
    /**
     * CHROME_COMPLETE_WIPE's text is just "CompleteWipe", with no platform prefix, and differs
     * from both CORPORATE_WIPE ("CorporateWipe") and ERASE_DEVICE ("EraseDevice").
     */
    public static final String CHROME_COMPLETE_WIPE="CompleteWipe";
    public static final String SET_VOLUME = "SetVolume";
    public static final String SET_DEVICE_DATA = "SetDeviceData";
    public static final String MAC_UNLOCK_USER_ACCOUNT = "UnlockUserAccount";
    //SamsungKioskMode    
    public static final String EXIT_KIOSK="ExitKiosk";
    public static final String KIOSK_STATUS = "KioskStatusMessage";
    
    //MacEnrollmentCommands
     public static final String SHUTDOWN_DEVICE = "ShutDownDevice";
     
    public static final String INSTALL_MANAGED_SETTINGS = "InstallManagedSettings";
    
    //MAC OS Update COmmands
    public static final String SCHEDULE_OS_UPDATE="ScheduleOSUpdate";
    /**
     * The two per-device OS update texts start in lower case ("scheduleOsUpdateForDevice",
     * "getOsUpdateStatusForDevice"), unlike SCHEDULE_OS_UPDATE ("ScheduleOSUpdate"), so they stay
     * distinct from it under case-sensitive comparison.
     */
    public static final String SCHEDULE_OS_UPDATE_FOR_DEVICE="scheduleOsUpdateForDevice";
    public static final String GET_OS_UPDATE_FOR_DEVICE="getOsUpdateStatusForDevice";
    public static final String AVAILABLE_OS_UPDATES="AvailableOSUpdates";
    public static final String OS_UPDATE_STATUS="OSUpdateStatus";
    
    public static final String OS_UPDATE_POLICY = "OsUpdatePolicy";
    public static final String REMOVE_OS_UPDATE_POLICY = "RemoveOsUpdatePolicy";
    public static final String NAT_STATUS_UPDATE = "NATStatusUpdate";
    //ChromeOS OS Update command
    public static final String CHROME_OS_UPDATE_POLICY="ChromeOsUpdatePolicy";
    public static final String REMOVE_CHROME_OS_UPDATE_POLICY="RemoveChromeOsUpdatePolicy";
    public static final String REMOTE_DEBUG="RemoteDebug";
    public static final String CLEAR_APP_DATA_COMMAND = "ClearAppData";
    
    public static final String FILE_DEPLOYMENT_STATUS = "FileDeploymentStatus";

    public static final String BLACKLISTED_APP_LIST="BlacklistAppList";
    public static final String BLACKLISTED_APPS="BlacklistedApps";
    
    public static final String PAUSE_KIOSK_COMMAND = "PauseKioskCommand";
    public static final String RESUME_KIOSK_COMMAND = "ResumeKioskCommand";
    public static final String KIOSK_COMMAND  = "KioskCommand";
    public static final String SECURITY_INFO = "SecurityInfo";
    public static final String CERTIFICATE_LIST = "CertificateList";
    public static final String INSTALLED_APPLICATION_LIST = "InstalledApplicationList";
    public static final String FETCH_APPLE_AGENT_DETAILS = "FetchAppleAgentDetails";
    public static final String MANAGED_APPLICATION_LIST = "ManagedApplicationList";
    public static final String DEVICE_INFORMATION = "DeviceInformation";
	public static final String PROFILE_LIST = "ProfileList";
	public static final String PROVISIONING_PROFILE_LIST = "ProvisioningProfileList";
    
    public static final String SYNC_PRIVACY_SETTINGS = "SyncPrivacySettings";
    public static final String PRIVACY_SETTINGS = "PrivacySettings";
    /**
     * Each FETCH_* key names one privacy item. Their texts do not always follow the field names:
     * FETCH_INSTALLED_APPS is "FetchAppInfo", and FETCH_IMSI is "FetchImsi" while FETCH_IMEI is
     * "FetchIMEI".
     */
    public static final String FETCH_IMEI = "FetchIMEI";
    public static final String FETCH_IMSI = "FetchImsi";
    public static final String FETCH_SERIAL_NUMBER = "FetchSerialNumber";
    public static final String FETCH_DEVICE_NAME = "FetchDeviceName";
    public static final String FETCH_PHONE_NUMBER = "FetchPhoneNumber";
    public static final String FETCH_INSTALLED_APPS = "FetchAppInfo";
    public static final String FETCH_LOCATION = "FetchLocation";
    public static final String RECENT_USERS_REPORT = "RecentUserReporting";
    /**
     * DEVICE_STATE_REPORT's text is "DeviceReportingEnabled", and RECENT_USERS_REPORT's is
     * "RecentUserReporting".
     */
    public static final String DEVICE_STATE_REPORT = "DeviceReportingEnabled";
    public static final String DISABLE_WIPE = "DisableWipe";
    public static final String DISABLE_REMOTE_CONTROL = "DisableRemoteControl";
    public static final String VIEW_PRIVACY_SETTINGS = "ViewPrivacySettings";

    public static final String FETCH_MAC_ADDRESS = "FetchMacAddress";
    public static final String FETCH_USER_INSTALLED_CERTS = "FetchUserInstalledCerts";
    public static final String DISABLE_CLEAR_PASSCODE="DisableClearPasscode";
    public static final String FETCH_WIFI_SSID = "FetchWifiSSID";

    public static final String SWITCH_WORK_MODE = "SwitchWorkMode";
    public static final String SWITCH_MODE_TARGET_MODE_ID = "TargetModeID";
    public static final String SWITCH_MODE_TIME_STAMP = "TimeStamp";

    /**
     * Remote action ids run 0 through 14 with no gaps or repeats, so a new action needs 15 or
     * above to stay unique. They are numbered separately from SHUTDOWN_ACTION, RESTART_ACTION and
     * CLEAR_APP_DATA_ACTION at the end of the class: restart is 8 here but 1 there, and shutdown
     * is 9 here but 0 there.
     */
    public static final int DEVICE_LOCK_ID  = 0;
    public static final int ERASE_DEVICE_ID = 1;
    public static final int CORPORATE_WIPE_ID  = 2;
    public static final int CLEAR_PASSCODE_ID = 3;
    public static final int GET_LOCATION_ID = 4;
    public static final int RESET_PASSCODE_ID = 5; 
    
    public static final int DEVICE_RING_ID = 6; 
    
    public static final int PLAY_LOST_MODE_SOUND_ID = 7;
    public static final int RESTART_DEVICE_ID = 8;
    public static final int SHUTDOWN_DEVICE_ID = 9;


    public static final int ANDROID_REMOTE_SESSION_ID = 10;
    
    public static final int PAUSE_KIOSK_OPERATION_ID = 11;
    public static final int RESUME_KIOSK_OPERATION_ID = 12;
    public static final int MAC_UNLOCK_USER_ACCOUNT_ID = 13;
    public static final int MAC_FILEVAULT_PRK_ROTATE_ID = 14;

    public static final String APP_NAME = "AppName";
    public static final String APP_VERSION = "AppVersion";
    /**
     * APP_VERSION_CODE and APK_VERSION_CODE (further down) both hold "VersionCode", so either
     * constant reads or writes the same entry in a map keyed by string.
     */
    public static final String APP_VERSION_CODE = "VersionCode";
    public static final String PACKAGE_NAME = "PackageName";	 
	public static final String APP_URL = "AppUrl";
	public static final String APP_ABSOLUTE_URL = "AbsoluteUrl";
	public static final String CUSTOMIZED_APP_URL ="CustomizedURL";
	public static final String DISPLAY_IMAGE_URL = "DisplayImageUrl";
	public static final String APP_CATEGORY = "AppCategory";
	public static final String APP_TYPE = "AppType";
	public static final String APP_STATUS = "AppStatus";
	public static final String PACKAGE_TYPE = "PackageType";
	public static final String COLLECTION_ID = "CollectionID";
	public static final String APP_DESCRIPTION = "AppDescription";
	public static final String INSTALL_APPS = "InstallApps";
	public static final String MANAGED_APPS = "ManagedApps";
	public static final String APP_INSTALL = "AppInstall";
	public static final String APP_REMOVE = "AppRemove";
	public static final String APP_STATE = "AppState";
	public static final String APP_SUPPPORTED_DEVICES = "SupportedDevices";
	public static final String FULL_IMAGE_LOC = "FullImageLoc";
	public static final String APP_CHECKSUM = "AppCheckSum";
    public static final String COLLECT_FEEDBACK="CollectFeedback";
	/**
	 * App state codes are 1, 2 and 4. No constant here has the value 3, so a state of 3 matches
	 * none of them.
	 */
	public static final int APP_STATE_INSTALLED = 1;
	public static final int APP_STATE_REMOVED = 2;
	public static final int APP_STATE_REMOVE_CANCELLED=4;
	public static final String IS_INSTALLED = "IsInstalled";
	public static final String IS_MARKED_FOR_DELETE = "IsMarkedForDelete";
	public static final String DO_NOT_UNINSTALL = "DoNotAllowUninstallation";
	
	/**
	 * APP_FAILED's text is just "Failed", so it equals any other constant or input whose text is
	 * "Failed".
	 */
	public static final String USER_INSTALLED_APP = "UserInstalledApp";    //No I18N
	public static final String MANAGED = "Managed";                        // No I18N
	public static final String MANAGED_BUT_UNINSTALLED = "ManagedButUninstalled"; // No I18N
	public static final String REMOVED = "Removed";                        // No I18N
	public static final String USER_REJECTED_UNINSTALLATION = "UserRejectedUninstallation"; // No I18N
	public static final String APP_FAILED = "Failed";                      // No I18N
	public static final String RETRY_LIMIT = "RetryLimit";
	public static final String QUEUED_TO_INSTALL = "QueuedToInstall";
    public static final String LOCATION_SERVICES = "LocationServices";
    /**
     * LOCATION_INTERVAL's text is "ContactInterval", which does not share the "Location" prefix of
     * its neighbours.
     */
    public static final String LOCATION_INTERVAL = "ContactInterval";
    public static final String LOCATION_ACCURACY = "LocationAccuracy";
    public static final String LOCATION_SETTINGS = "LocationSettings";
    public static final String LOCATION_RADIUS   = "LocationRadius";
    
    public static final String IS_LOCATION_SETTINGS_ENABLED = "IsLocationSettingsEnabled";
    public static final String IS_PRECISE_LOCATION_ENABLED = "IsPreciseLocationEnabled";
    public static final String DEVICE_LOCATION_SETTINGS_STATUS = "DeviceLocationSettingsStatus";
    /**
     * The location permission states form the codes 0 through 4, though they are declared out of
     * order: settings disabled 0, precise disabled 1, disabled for the app 2, allowed while the
     * app is open 3, allowed once 4.
     */
    public static final int PRECISE_LOCATION_DISABLED = 1;
    public static final int LOCATION_SETTINGS_DISABLED = 0;
	 public static final int LOCATION_SERVICE_DISABLED_FOR_APP = 2;
	    public static final int LOCATION_SERVICE_ALLOWED_WHILE_APP_OPEN = 3;
	    public static final int LOCATION_SERVICE_ALLOWED_ONCE = 4;
    
	public static final String IDENTIFIERS = "Identifiers";
	public static final String LOCATION_TRACKING_SETTING    = "LocationTrackingSetting";
    public static final String IS_LOCATION_HISTORY_ENABLED  = "IsLocationHistoryEnabled";
    public static final String LOCATION_UPDATION_TIME       = "LocationUpdationTime";
    public static final String LOCATION_DATA_CHUNK_SIZE     = "LocationChunkSize";
    /**
     * The history flag uses 1 for enabled and 0 for disabled, and the fetching-method codes reuse
     * 1 (Android API) and 0 (Play services), so a bare 1 or 0 can only be read through the key
     * that carries it.
     */
    public static final int LOCATION_HISTORY_ENABLED  = 1;
    public static final int LOCATION_HISTORY_DISABLED = 0;
    public static final int ANDROID_API_LOCATION_FETCHING_METHOD  = 1;
    public static final int PLAY_SERVICE_LOCATION_FETCHING_METHOD = 0;
    public static final String LOCATION_TRACKING_METHOD     = "LocationTrackingMethod";
    
    public static final String DOCS_VIEW_COUNT = "DocViewCount";
    public static final String DOCS_SAVED_COUNT = "DocSaveCount";
    public static final String REGISTRATION_STATUS_UPDATE = "RegistrationStatusUpdate";
    public static final String DEREGISTRATION_STATUS_UPDATE = "DeRegistrationStatusUpdate";
    public static final String REGISTRATION_TYPE = "RegistrationType";   
    public static final String ENROLLMENT_ID = "EnrollmentID";    
    
    /**
     * Each upgrade text joins a request name and a Collection=name pair with a semicolon; the two
     * texts differ only in the final digit, 4 or 5.
     */
    public static final String UPGRADE_MOBILE_CONFIG4 = "InstallProfile;Collection=UpgradeMobileConfig4";    
    public static final String UPGRADE_MOBILE_CONFIG5 = "InstallProfile;Collection=UpgradeMobileConfig5";    
    /**
     * Relative paths that end in "appId=", so the app id goes on as the last query value; id 42
     * gives "/installAppReq.mobileapps?isAppUpgrade=true&appId=42". The _OLD form differs only in
     * using "mobapps" where this one has "mobileapps".
     */
    public static final String IOS_APP_UPGRADE_URL = "/installAppReq.mobileapps?isAppUpgrade=true&appId=";
    public static final String IOS_APP_UPGRADE_URL_OLD = "/installAppReq.mobapps?isAppUpgrade=true&appId=";
    
    /**
     * The numeric order of these command states does not follow their names: SENT is 8 while
     * SUCCESS is 2, and TIME_OUT is -1. Test them for equality rather than with < or >.
     * NOT_APPLICABLE, at 1000, sits well outside the -1 to 8 range.
     */
    public static final int COMMAND_FAILED       =  0;
    public static final int COMMAND_INITIATED    =  1;
    public static final int COMMAND_SUCCESS      =  2;
    public static final int COMMAND_TIME_OUT     = -1;
    public static final int COMMAND_NO_HISTORY   =  3;
    public static final int COMMAND_INPROGRESS   =  4;
    public static final int COMMAND_NOTIFIED = 5;
    public static final int COMMAND_SUSPENDED=6;
    public static final int COMMAND_SCHEDULED=7;
    public static final int COMMAND_SENT = 8;
    public static final int COMMAND_NOT_APPLICABLE = 1000;
    
    public static final String AGENT_MIGRATE_STATUS = "AgentMigrationStatus";
    
    public static final String WAKEUP_SETTINGS = "WakeUpSettings";
    public static final String DEVICE_WAKEUP_POLICY = "DeviceWakeUpPolicy";
    public static final String POLLING_INTERVAL_MIN = "PollingIntervalMinutes";
    public static final String INITIAL_POLLING_INTERVAL_MIN = "InitialPollingIntervalSeconds";
    public static final String INITIAL_RETRIES = "InitialRetries";
    
    public static final String GCM_PROJECTID="GCMProjectId";
    public static final String FCM_PROJECT_ID="FCMProjectId";
    public static final String FCM_APP_ID="FCMAppId";
    public static final String FCM_APIKEY="FCMApiKey";

    /**
     * The wake-up texts "OnDemand", "FCM" and "GCM" are short values; ONDEMAND_PROVIDER's text,
     * "OnDemandPolicy", does not equal WAKEUP_ONDEMAND.
     */
    public static final String WAKEUP_ONDEMAND="OnDemand";
    public static final String FCM_WAKEUP="FCM";
    public static final String GCM_WAKEUP="GCM";

    public static final String ONDEMAND_PROVIDER = "OnDemandPolicy";

    public static final String COMPLIANCE_RULES = "ComplianceRules";
    public static final String CORPORATE_WIPE_ROOTED_DEVICE = "CorporateWipeOnRootedDevice";
    public static final String WIPE_INTEGRITY_FAILED_DEVICE = "WipeIntegrityFailedDevices";
    public static final String WIPE_CTS_FAILED_DEVICE = "WipeCTSFailedDevices";
    public static final String RESOURCE_LIST = "RresourceList";
    public static final String COMMAND_ID = "CommandID";
    public static final String COMMAND_REPOSITORY_TYPE = "CMDRepType";
    
    /**
     * App type codes 1 to 3 each name one type, while APP_TYPE_ALL is -1, outside that range, so
     * it never collides with a real type code.
     */
    public static final int APP_TYPE_USER_INSTALLED = 1;
    public static final int APP_TYPE_DEFAULT_INSTALLED = 2;
	public static final int APP_TYPE_DISTRIBUTED_MDM = 3;
	public static final int APP_TYPE_ALL = -1;
    
    public static final String APP_LIST = "AppList";
    public static final String PRELOADED_APPS = "PreloadedApps";
	public static final String APK_DOWNLOAD_URL = "APKDownloadURL";
    public static final String APK_VERSION_NAME = "VersionName";
    public static final String APK_VERSION_CODE = "VersionCode";
    public static final String EVENT_NAME = "EventName";
    public static final String EVENT_TRIGGERED_NAME = "EventTriggeredTime";
    /**
     * The two event values are upper snake case ("LOCATION_TURNED_ON", "LOCATION_TURNED_OFF"),
     * unlike the camel-case key names beside them; EVENT_TRIGGERED_NAME's text is
     * "EventTriggeredTime".
     */
    public static final String EVENT_LOCATION_TURNED_ON = "LOCATION_TURNED_ON";
    public static final String EVENT_LOCATION_TURNED_OFF = "LOCATION_TURNED_OFF";
    public static final String ENROLLMENT_URL = "EnrollmentURL";
    /**
     * QR_ENROLLMENT_URL's text is "QR_URL", which is unrelated to ENROLLMENT_URL's
     * "EnrollmentURL".
     */
    public static final String QR_ENROLLMENT_URL = "QR_URL";
    public static final String ANDROID_PLAYSTORE_URL = "AndroidPlayStoreUrl";
    public static final String SERVER_NAME = "ServerName";
    public static final String SERVER_PORT = "ServerPort";
    public static final String DISCOVER_URL ="DiscoverURL";
    public static final String DISCOVERY_SERVICES = "Services";
    public static final String ANDROID_ENROLLMENT_IS_ONPRIMISE = "IsOnPremise";
    
    public static final String CONTENT_MGMT_SETTINGS = "ContentMgmtSettings";
    public static final String IS_CONTENT_REPO_ENABLED = "isContentRepoEnabled";
    public static final String TERMS_OF_USE = "TermsOfUse";
    public static final String SHOW_CUSTOM_TERMS = "ShowCustomTermsOfUse";
    /**
     * DEFAULT_LANG ("Default") and INPUT_TYPE ("Type") are short, generic texts that can equal
     * keys from unrelated data, and URLS is "LocalizedURLS".
     */
    public static final String DEFAULT_LANG = "Default";
    public static final String URLS = "LocalizedURLS";
    public static final String INPUT_TYPE = "Type";
    public static final String ENROLLED_USER_DETAILS = "EnrolledUserDetails";
    
    public static final String DEVICE_COMPLIANCE = "DeviceCompliance";
    public static final String REMOVE_DEVICE_COMPLIANCE = "RemoveDeviceCompliance";
    public static final String DEVICE_ALERTS = "DeviceAlerts";
    public static final String ALERTS = "Alerts";
    public static final String ALERT_TYPE = "AlertType";
    public static final String RESOURCE_ID = "ResourceId";
    public static final String LOST_MODE_COMMAND = "LostModeCommand";
    /**
     * COUNTRY_CODE is upper snake case and VOLUME is lowercase "volume"; each must be matched with
     * that exact case.
     */
    public static final String COUNTRY_CODE = "COUNTRY_CODE";
    public static final String VOLUME = "volume";

    public static final String PAYLOAD = "Payload";
    
    /**
     * The bulk action keys are lowercase snake case ("device_action_id", "group_action_id"), and
     * the plural keys "devices" and "groups" are distinct from the singular GROUP ("group").
     */
    public static final String DEVICE_ACTION_ID = "device_action_id";
    public static final String GROUP_ACTION_ID = "group_action_id";
    public static final String GROUP = "group";
    public static final String DEVICES = "devices";
    public static final String GROUPS = "groups";
    public static final String USER_INVOKED = "USER_INVOKED"; //No I18N
    public static final String BATTERY_CONFIGURATION = "BATTERY_CONFIGURATION";
    /**
     * The product is worked out in int at compile time: 7*24 = 168, *60 = 10,080, *60 = 604,800,
     * *1000 = 604,800,000, which is seven days in milliseconds and below Integer.MAX_VALUE
     * (2,147,483,647). Multiplying it by 4 or more in int arithmetic overflows, so widen it to
     * long before scaling.
     */
    public static final int BULK_ACTION_TIME_LIMIT = 7*24*60*60*1000;
    public static final String UPDATE_TOKEN = "UpdateToken";
    
    //Android Inventory Error Handling
    public static final String SCANNING_SUCCESSFUL = "mdm.scan.scanning_successful";
    public static final String SCAN_INITIATED = "dc.patch.apd.scan_initiated";
    public static final String SCANNING_INPROGRESS = "dc.common.SCANNING_IN_PROGRESS";
    public static final String SCAN_TIMEOUT = "dc.db.mdm.scan.remarks.scan_time_out";

    /**
     * The SafetyNet pair and the Play Integrity pair are parallel credential and response keys,
     * and INTEGRITY_API is a separate key of its own.
     */
    public static final String SAFETY_NET_CREDENTIALS = "SafetyNetCredentials";
    public static final String SAFETY_NET_RESPONSE = "SafetyNetResponse";
	
	public static final String PLAY_INTEGRITY_DATA = "PlayIntegrityData";
    public static final String PLAY_INTEGRITY_RESPONSE = "PlayIntegrityResponse";
    public static final String INTEGRITY_API = "IntegrityAPI";

    public static final String WIPE_REASON = "WipeReason";
    public static final String WIPE_DETAILS = "ReasonForWipe";
    public static final String WIPE_I18_KEY = "WipeReasonI18Key";
    public static final String WIPE_FB_TEXT = "WipeReasonFallback";

    /**
     * Wipe reason code 1 goes with INTEGRITY_FAILED_I18 and INTEGRITY_FAILED_FB, and code 2 with
     * CTS_FAILED_I18 and CTS_FAILED_FB. The _I18 texts are dotted keys, while the _FB texts are
     * complete English sentences.
     */
    public static final int WIPE_REASON_INTEGRITY_FAILED = 1;
    public static final int WIPE_REASON_CTS_FAILED = 2;
    public static final String INTEGRITY_FAILED_I18 = "mdm.agent.wipe.integrity_failed";
    public static final String CTS_FAILED_I18 = "mdm.agent.wipe.cts_failed";
    public static final String INTEGRITY_FAILED_FB = "The device failed the basic integrity check and doesn't comply with the organization's requirements for management.";
    public static final String CTS_FAILED_FB = "The device failed the CTS(compatibility check) check and doesn't comply with the organization's requirements for management.";
    
    //announcement support
    public static final String ANNOUNCEMENT = "Announcement";
    /**
     * REMOVE_ANNOUNCEMENT's text "Remove_Announcement" contains an underscore, unlike the other
     * announcement texts, and must be matched with it.
     */
    public static final String REMOVE_ANNOUNCEMENT="Remove_Announcement";
    public static final String ANNOUNCEMENT_READ="AnnouncementRead";
    public static final String ANNOUNCEMENT_ACK="AnnouncementAck";
    public static final String ANNOUNCEMENT_SETTINGS="AnnouncementSettings";
    public static final String IS_ANNOUNCEMENT_ENABLED="IsAnnouncementEnabled";
    
    public static final String REVOKE_MANAGEMENT = "RevokeManagement"; //No I18N
    public static final String BATTERY_UPDATE    = "BatteryStatusUpdate"; //No I18N Battery constant

    
    public static final String SYNC_DEVICE_DETAILS    	= "SyncDeviceDetails";   //No I18N Sync Device Details Settings
    public static final String WIFI_SSID_MSG = "WifiSsidMsg"; //No I18N Wifi Ssid Settings
    public static final String FCM_AGENT_SETTING = "FCMAgentSettings";
    public static final String SYNC_ANNOUNCEMENT_META="SyncAnnouncementMeta"; // No I18N Sync Announcement Settings
    public static final String SYNC_ANNOUNCEMENT_ACK="SyncAnnouncementAck";// No I18N Sync Announcement ack
    public static final String SYNC_ANNOUNCEMENT = "SyncAnnouncement";
    //USM constants
    
	public static final String URL_MIGRATE = "MigrateUrl";

    
    public static final String ANDROID_PASSCODE_RECOVERY_COMMAND = "AndroidPasscodeRecoveryCommand";
    
    public static final String RESTRICTION_PROFILE_STATUS = "RestrictionProfileStatus";
    public static final String PROFILE_STATUS = "ProfileStatus";

    public static final String SHARED_DEVICE_RESTRICTION = "SharedDeviceRestrictions";
    public static final String REMOVE_SHARED_DEVICE_RESTRICTION = "RemoveSharedDeviceRestrictions";
    
	/**
	 * The action codes 0, 1 and 2 line up with positions in BULK_COMMAND_LIST: index 0 holds
	 * SHUTDOWN_DEVICE, 1 holds RESTART_DEVICE and 2 holds CLEAR_APP_DATA_COMMAND, so
	 * BULK_COMMAND_LIST[RESTART_ACTION] yields "RestartDevice". Reordering either side breaks that
	 * match.
	 */
	public static final int SHUTDOWN_ACTION = 0;
	public static final int RESTART_ACTION = 1;
	public static final int CLEAR_APP_DATA_ACTION = 2;
	
	/**
	 * Filled during class initialisation from the three constants, giving {"ShutDownDevice",
	 * "RestartDevice", "ClearAppData"}; as with any array, final fixes only the reference, not the
	 * elements.
	 */
	public static final String[] BULK_COMMAND_LIST = {SHUTDOWN_DEVICE,RESTART_DEVICE,CLEAR_APP_DATA_COMMAND};
	
	public static final String AMAPI_ENROLLMENT_SYNC = "AMAPIEnrollmentSync";
	public static final String IS_ACCOUNT_DRIVEN_USER_ENROLLMENT = "isAccountDrivenUserEnrollment";
    public static final String COMPLETE_SHARED_DEVICE_USER_AUTH = "CompleteSharedDeviceUserAuth";

	public static final String AGENT_MASTER_KEY = "AgentMasterKey";

    /**
     * Arrays.asList gives a fixed-size list over "AssetScan" and "DeviceInformation". Calling add
     * or remove throws UnsupportedOperationException, and contains compares with equals, so
     * "assetscan" is not a member.
     */
    public static final List<String> SCAN_COMMANDS = Arrays.asList(ASSET_SCAN, DEVICE_INFORMATION);

    /**
     * Multi-user command and key texts; LOGOUT_USER is "LogOutUser" with a capital O, and
     * LOGOUT_DELETE_ACTION is a separate key, "LogoutDeleteAction".
     */
    public static final class MultiUserCommands{
        public static final String USER_LIST = "UserList";
        public static final String SHARED_DEVICE_CONFIGURATION = "SharedDeviceConfiguration";
        public static final String LOGOUT_USER = "LogOutUser";
        public static final String DELETE_USER = "DeleteUser";
        public static final String LOGOUT_DELETE_ACTION ="LogoutDeleteAction";
    }

    public static final class MacCommandConstants{
		public static final String MAC_USER_LOGIN_UPDATE = "ManagedUserLoginUpdate";
	}

    /**
     * Holds a single key, "NotifyUser".
     */
    public static class RestartOptions{
        public static final String NOTIFY_USER = "NotifyUser";
    }

    /**
     * These keys are lowercase snake case. USERNAME here is "username", which is a different key
     * from the outer USER_NAME ("UserName").
     */
    public static class DeleteUserCommandConstants{
        public static final String DELETE_ALL_USERS = "delete_all_users";
        public static final String USERNAME = "username";
        public static final String FORCE_DELETION = "force_deletion";
    }

    /**
     * The notification permission codes are 0 for not determined, 1 for denied and 2 for
     * authorized, declared out of numeric order; the three string fields are key texts separate
     * from those codes.
     */
    public static class IosAppNotificationRegistrationConstants {
        public static final String IOS_APP_DEVICE_TOKEN_REGISTRATION =  "DeviceTokenRegistration";

        public static final String IOS_APP_DEVICE_TOKEN = "DeviceToken";

        public static final String IOS_APP_NOTIFICATION_SERVICE_TYPE =  "NotificationServiceType";

        public static final int IOS_APP_NOTIFICATION_PERMISSION_DENIED = 1;

        public static final int IOS_APP_NOTIFICATION_PERMISSION_NOT_DETERMINED = 0;

        public static final String IOS_APP_NOTIFICATION_PERMISSION_STATUS = "NotificationPermissionStatus";

        public static final int IOS_APP_NOTIFICATION_PERMISSION_AUTHORIZED = 2;
    }
}
