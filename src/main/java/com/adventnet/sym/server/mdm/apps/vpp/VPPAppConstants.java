/*
 * Holds the shared constant values for volume-purchase app handling: int codes for assignment
 * kinds, registration and license states, device support, platform and API versions, and error
 * numbers, plus String keys, status words, service URL key names, file names and two fixed config
 * endpoints. Every member is public static final, so callers read them straight from the class and
 * no instance state exists. All values but one are literals; the migration failure directory is
 * computed during class initialisation from DCMetaDataUtil. Several int groups reuse the same
 * small numbers, so a code only has meaning together with the group it was taken from.
 */
package com.adventnet.sym.server.mdm.apps.vpp;

import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;

/**
 * Has only constant fields and no methods; the implicit constructor exists, but an instance
 * carries nothing the static members don't.
 */
public class VPPAppConstants {
	
	/**
	 * Two assignment kinds, 1 and 2; the same pair is reused by REGISTERED and ASSOCIATED, by user
	 * and device based assignment, and by the V1 and V2 API markers, so compare only against
	 * constants of the same group.
	 */
	public static final int VPP_ASSIGNMENT = 1;
	public static final int VPP_APP_ASSIGNMENT = 2;
	
	/**
	 * Registration codes run contiguously from 0 to 5, but numeric order is not lifecycle order:
	 * REGISTRATION_FAILED is 4, above RETIRED at 3, so tests such as greater-than do not express
	 * progress.
	 */
	public static final int YET_TO_REGISTER = 0;
	public static final int REGISTERED = 1;
	public static final int ASSOCIATED = 2;
	public static final int RETIRED = 3;
	public static final int REGISTRATION_FAILED = 4;
	public static final int RETIRE_FAILED = 5;
	
	/**
	 * The -1 value sits below the 0 to 2 range used for available, associated and refunded, so it
	 * cannot collide with any of those three states.
	 */
	public static final int LICENSE_STATUS_AS_OTHERS=-1;
	public static final int LICENSE_AVAILABLE=0;
	public static final int LICENSE_ASSOCIATED=1;
	public static final int LICENSE_REFUNDED=2;
	/**
	 * Asset flags use 0 for removed and 1 for available, the reverse of LICENSE_AVAILABLE, which
	 * is 0.
	 */
	public static final int ASSET_REMOVED = 0;
	public static final int ASSET_AVAILABLE = 1;
	
	public static final String RETRY_AFTER = "VPPRetryAfter";
	
	/**
	 * Display words for states; RETIERED_STR keeps that spelling in its name while its value is
	 * spelled Retired, so search by the identifier, not the word.
	 */
	public static final String REGISTERED_STR = "Registered";
	public static final String ASSOCIATED_STR="Associated";
	public static final String REFUNDED_STR="Refunded";
	public static final String RETIERED_STR = "Retired";
	public static final String DELETED_STR = "Deleted";
	
	
	/**
	 * Field names for service requests and responses; the Str-suffixed keys are distinct from
	 * their plain counterparts, for example clientUserId versus clientUserIdStr, so one map can
	 * carry both.
	 */
	public static final String S_TOKEN = "sToken";
	public static final String CLIENT_USER_ID_STR = "clientUserIdStr";
	public static final String CLIENT_USER_ID = "clientUserId";//Used in VPP new APIs
	public static final String MANAGED_APPLE_ID = "managedAppleId";//Used in VPP new APIs
	public static final String USER_ID = "userId";
	public static final String ADAM_ID = "adamId";
	public static final String ADAM_ID_STR = "adamIdStr";
	public static final String PRICING_PARAM = "pricingParam";
	/**
	 * Value strings named for the PRICING_PARAM key; as plain upper-case literals they match only
	 * exact case-sensitive text under String.equals.
	 */
	public static final String PRICING_PARAM_STDQ = "STDQ";
	public static final String PRICING_PARAM_PLUS = "PLUS";
	public static final String ASSIGNED_ONLY = "assignedOnly";
	public static final String PRODUCT_TYPE_ID = "productTypeId";
	public static final String PRODUCT_TYPE_NAME = "productTypeName";
	/**
	 * Batch keys come in associate and disassociate pairs; the client user id variants hold names
	 * ending in Strs, which differ from their constant names, so match payloads against the
	 * literal.
	 */
	public static final String ASSOCIATE_SERIAL_NUMBERS = "associateSerialNumbers";
	public static final String ASSOCIATE_CLIENT_USER_IDS = "associateClientUserIdStrs";
	public static final String DISASSOCIATE_SERIAL_NUMBERS = "disassociateSerialNumbers";
	public static final String DISASSOCIATE_CLIENT_USER_IDS = "disassociateClientUserIdStrs";
	public static final String DISASSOCIATE_LICENSE_IDS = "disassociateLicenseIdStrs";
	public static final String ASSOCIATIONS="associations";
	public static final String DISASSOCIATIONS = "disassociations";
	
	public static final String BATCH_TOKEN = "batchToken";
	/**
	 * Three distinct keys, errorNumber, errorMessage and errorCode, so reading one never yields
	 * the others.
	 */
	public static final String ERROR_NUMBER = "errorNumber";
	public static final String ERROR_MESSAGE = "errorMessage";
	public static final String ERROR_CODE="errorCode";
	public static final String INVITE_CODE = "inviteCode";
	public static final String INVITE_URL = "inviteUrl";
	public static final String IS_IRREVOCABLE = "isIrrevocable";
	/**
	 * STATUS is a key while AVAILABLE is a value, written with a capital A unlike the lower-case
	 * key names around it.
	 */
	public static final String STATUS = "status";
	public static final String AVAILABLE = "Available";
	public static final String USER = "user";
	public static final String DEVICE = "device";
	public static final String USERS="users";
	public static final String LICENSES = "licenses";
	public static final String LICENSE_ID = "licenseId";
	public static final String LICENSE_ID_STR = "licenseIdStr";
	public static final String SERIAL_NUMBER = "serialNumber";
	public static final String SINCE_MODIFIED_TOKEN = "sinceModifiedToken";
	

	public static final String ITS_ID_HASH = "itsIdHash";
	public static final String ID_HASH = "idHash";
	public static final String INCLUDE_LICENSE_COUNTS = "includeLicenseCounts";
	public static final String CLIENT_CONTEXT = "clientContext";
	public static final String ORGANIZATION_ID_HASH = "organizationIdHash";
	
	/**
	 * ERROR_STATUS is 0, the same number as YET_TO_REGISTER, LICENSE_AVAILABLE, ASSET_REMOVED,
	 * VPP_APP_NO_STATUS and VPP_ENTERPRISE_STORE_PLATFORM, so it is told apart only by context.
	 */
	public static final int ERROR_STATUS = 0;
	
	public static final String VPP_COUNTRY_CODE = "countryCode";
	public static final String VPP_SET_NEW_CLIENT_CONTEXT = "toSetNewClientContext";//In case of clientConfig, user can set a new clientContext
	/**
	 * Keys whose values cap the size of one associate or disassociate batch; the caps themselves
	 * are not set in this class.
	 */
	public static final String VPP_MAX_ASSOCIATE_LICENSE_COUNT = "maxBatchAssociateLicenseCount";
	public static final String VPP_MAX_DISASSOCIATE_LICENSE_COUNT = "maxBatchDisassociateLicenseCount";
	/**
	 * VPP_V2_SERVICE_URLS_LAST_SYNC_TIME further down is a separate key, so the two API versions
	 * keep separate last sync times.
	 */
	public static final String VPP_SERVICE_URLS_LAST_SYNC_TIME = "VppServiceUrlsLastSyncTime";
	public static final String ASSETS = "assets";
	public static final String ASSIGNMENTS = "assignments";
	public static final String ASSIGNED_COUNT = "assignedCount";
	public static final String AVAILABLE_COUNT = "availableCount";
	public static final String RETIRED_COUNT = "retiredCount";
	/**
	 * APP and BOOK are capitalised type words, unlike the camel-case keys around them.
	 */
	public static final String APP = "App";
	public static final String BOOK = "Book";
	public static final String DEVICE_ASSIGNABLE = "deviceAssignable";
	public static final String TOTAL_COUNT = "totalCount";
	public static final String REVOCABLE = "revocable";
	public static final String PRODUCT_TYPE = "productType";
	
	
	//VPP Service URLs str
	public static final String REGISTER_VPP_USER_SRV = "registerUserSrvUrl";
	/**
	 * These hold key names, not URLs; the addresses they stand for are not held in this class.
	 */
	public static final String INVITATION_EMAIL = "invitationEmailUrl";
	public static final String EDIT_USER_SRV = "editUserSrvUrl";
	public static final String RETIRE_VPP_USER_SRV = "retireUserSrvUrl";
	public static final String GET_VPP_USERS_SRV = "getUsersSrvUrl";
	public static final String GET_VPP_USER_SRV = "getUserSrvUrl";
	public static final String GET_VPP_LICENSES_SRV = "getLicensesSrvUrl";
	public static final String VPP_CLIENT_CONFIG_SRV = "clientConfigSrvUrl"; 
	public static final String MANAGE_VPP_LICENSES_BY_ADAMID_SRV = "manageVPPLicensesByAdamIdSrvUrl";
	public static final String GET_VPP_ASSETS_SRV = "getVPPAssetsSrvUrl";
	public static final String VPP_SERVICE_CONFIG_SRV = "VPPServiceConfigSrv";
	public static final String GET_VPP_LICENSE_FOR_ADAMID = "getVPPLicensesSrvForAdamId";
	public static final String CONTENT_METADATA_LOOKUP_URL = "contentMetadataLookupUrl";
	public static final String NOTIFY_DISASSOCIATION = "notifyDisassociation";
	
	
	/**
	 * Markers delimited by percent signs; a literal text replace only matches when the template
	 * holds the exact marker, both percent signs included.
	 */
	public static final String INVITECODE_PLACEHOLDER = "%inviteCode%";
	public static final String INVITE_URL_PLACEHOLDER = "%invitationUrl%";
	//VPP error codes
	public static final int USER_ALREADY_RETIRED=9618;
	/**
	 * Positive error numbers, each distinct; the locally defined errors further down are all
	 * negative, so the two sets can never collide.
	 */
	public static final int LICENSE_ALREADY_ASSIGNED = 9616;
	public static final int LICENSE_NOT_ASSOCIATED = 9619;
	public static final int STOKEN_REVOKED = 9625;
	public static final int STOKEN_EXPIRED=9621;
	public static final int NO_LICENSE_TO_ASSOCIATE =9610;
	public static final int VPP_INVALID_ARGUMENT = 9602;
	public static final int INTERNAL_ERROR = 9603;
	public static final int LICENSE_NOT_AVAILABLE = 9709;

	

	//VPP App Sync Constants
	public static final String VPP_SYNC_STATUS = "VppSync_Status";//No I18N
	/**
	 * Computed once during class initialisation by calling
	 * DCMetaDataUtil.getInstance().getClientDataParentDir(); since this is not a compile-time
	 * constant, reading it loads the class and runs that call, and if the call throws,
	 * initialisation fails and later uses needing the class fail too. The value uses backslash
	 * separators and ends with one, so a file name such as vppMigrationFailureDetails.txt can be
	 * appended directly.
	 */
	public static final String VPP_APP_MIGRATION_FAILURE_DETAILS_FILE_PATH = DCMetaDataUtil.getInstance().getClientDataParentDir() + "\\mdm\\iOS\\vpp\\";
	public static final String VPP_APP_MIGRATION_FAILURE_DETAILS_FILE_NAME = "vppMigrationFailureDetails.txt";//No I18N
	public static final String VPP_USER_TO_DEVICE_FAILURE_FILE_NAME = "vppUserToDeviceFailureDetails.txt"; // no I18N
	/**
	 * IS_VPP_APP_MIGRATION_FAILURE is a key, while the four strings after it are the status words
	 * Download, Sync, Completed and Failed.
	 */
	public static final String IS_VPP_APP_MIGRATION_FAILURE = "IsVppAppMigrationFailed";
	public static final String VPP_APPS_DOWNLOAD_STATUS = "Download";
	public static final String VPP_APPS_SYNC_STATUS = "Sync";
	public static final String VPP_APPS_COMPLETE_STATUS = "Completed";
	public static final String VPP_APPS_FAILED_STATUS = "Failed";
	/**
	 * The VppSync_ prefix groups the sync counter and remarks keys; NO_STATUS is a value rather
	 * than a key and contains a space.
	 */
	public static final String VPP_SYNC_TOTAL_COUNT = "VppSync_TotalCount";
	public static final String VPP_SYNC_COMPLETED_COUNT = "VppSync_CompletedCount";
	public static final String VPP_SYNC_FAILED_COUNT = "VppSync_FailedCount";
	public static final String NO_STATUS = "No Status";
	public static final String VPP_SYNC_REMARKS = "VppSync_Remarks";

	public static final String VPP_OTHER_MDM_CLIENT_CONTEXT = "VPPOtherMDMClientContext";
	/**
	 * Ends with an equals sign so a count can be appended to form a name=value pair.
	 */
	public static final String VPP_LICENSES_REQUIRED = "LicensesRequired=";
	
	public static final int USER_BASED_ASSIGNMENT = 1;
	public static final int DEVICE_BASED_ASSIGNMENT = 2;
	
	public static final int DEVICE_SUPPORT_IPHONE_AND_IPAD = 1;
	/**
	 * Device support codes start at 1, leaving 0 unassigned in this group.
	 */
	public static final int DEVICE_SUPPORT_IPHONE_ONLY = 2;
	public static final int DEVICE_SUPPORT_IPAD_ONLY = 3;
	public static final String DEFAULT_VPP_COUNTRY_CODE = "US";
	
	//Error codes and info
	public static final int VPP_ERROR_SERVICE_UNAVAILABLE = -503;
	/**
	 * Locally defined error numbers -506 to -503, contiguous and negative, which keeps them apart
	 * from the positive service error numbers above.
	 */
	public static final int VPP_ERROR_RETRY_AFTER_NOT_EXCEEDED = -504;
	public static final int VPP_ERROR_APP_NOT_FOUND = -505;
	public static final int VPP_UNKNOWN_ERROR = -506;

	public static final String VPP_ERROR_APP_NOT_FOUND_DESC = "APP NOT FOUND";
	/**
	 * This and VPP_ERROR_SERVICE_UNAVAILABLE_MSG_FOR_APP hold dotted keys rather than readable
	 * sentences, unlike the messages next to them.
	 */
	public static final String VPP_ERROR_CONTACT_SUPPORT = "mdm.vpp.sync.failureCommonMessage";
	/**
	 * Ends with a trailing space and no period so a wait time can be appended; the NOTIME variant
	 * below is a complete sentence.
	 */
	public static final String VPP_ERROR_SERVICE_UNAVAILABLE_MSG = "Unable to distribute Apps at the moment. Apple Server is busy, try again after ";
	public static final String VPP_ERROR_SERVICE_UNAVAILABLE_MSG_NOTIME = "Unable to distribute Apps at the moment. Apple Server is busy, try again after some time.";
	public static final String VPP_ERROR_SERVICE_UNAVAILABLE_MSG_FOR_APP = "mdm.vpp.appleServerBusy";
	public static final String VPP_ERROR_NO_CONNECTION = "Could not connect to Apple Server. Check your internet connection or try again later.";

	public static final String IS_VPP_BENEFITS_SKIPPED_ON_ADDING_APP = "isVppSkippedWhenAddingApp";

	public static final String IOS_APP_NOT_PURCHASED_FROM_PORTAL = "iosAppsNotPurchasedFromPortal";
	public static final String IS_USER_TO_DEVICE_CHECK_NEEDED = "IsUserToDeviceCheckNeeded";

	/**
	 * WARNING, ERROR and SUCCESS further down are lower-case values, distinct from SUCCESS_MAP and
	 * FAILURE_MAP at the end of the class.
	 */
	public static final String DIFFERENT_CLIENT_CONTEXT = "differentClientContext";
	public static final String STORE_TO_VPP_MIGRATION_COUNT = "storeToVppMigrationCount";

	public static final String WARNING="warning";
	public static final String ERROR="error";
	public static final String SUCCESS="success";
	
	public static final String HOSTNAME = "hostname";
	public static final String GUID = "guid";
	public static final String IS_CLIENT_CONFIG_SET = "isClientConfigSet";
	public static final String SET_NEW_VPP_CLIENT_CONTEXT = "settingClientContext";
	/**
	 * A value with a space in it rather than a key, kept beside the hostname key above.
	 */
	public static final String OTHER_MDM_CLIENT_CONTEXT_HOSTNAME = "other MDM";
	/**
	 * Two separate keys, deviceSerialNumbers and deviceSerialNumbersList, so code writing one must
	 * read back the same one.
	 */
	public static final String DEVICE_SERIAL_NUMBERS = "deviceSerialNumbers";
	public static final String DEVICE_SERIAL_NUMBERS_LIST = "deviceSerialNumbersList";
	public static final String DEVICE_ID_LIST = "deviceIdList";
	public static final String APP_GROUP_ID = "appGroupID"; // No I18N
	public static final String COLLECTION_ID = "collectionId"; //No I18N
	public static final String APP_STORE_ID = "appStoreId";//No I18N
	
	//VPP V2 Constants
	public static final String CUSTOMER_ID = "customerId";//No I18N
	/**
	 * UNIQUE_ID maps to the short text uId, not to a word matching its constant name.
	 */
	public static final String ORGANIZATION_ID = "organizationId";//No I18N
	public static final String UNIQUE_ID = "uId";//No I18N
	public static final String LOCATION_NAME = "locationName";//No I18N
	public static final String LOCATION_ID = "locationId";//No I18N
	public static final String APPLEID = "appleId";//No I18N
	public static final String EMAIL = "email";//No I18N
	public static final String MISUSED_TOKEN_SYNC_COUNT = "misUsedTokenSyncCount";//No I18N
	/**
	 * The literal is spelled currentSycnLastProgess; payloads must use that exact spelling, not
	 * the one the constant name suggests.
	 */
	public static final String CURRENT_SYNC_LAST_PROGRESS = "currentSycnLastProgess";//No I18N
	public static final String DEFAULT_PLATFORM = "defaultPlatform";//No I18N
	
	//Store Ids
	public static final String PUBLIC_STORE_FILTER_VALUE = "itunes";//No I18N
	/**
	 * Lower-case filter values; APPLE_TV_PLATFORM_VALUE and MAC_OS_PLATFORM_VALUE share this group
	 * though their names say platform.
	 */
	public static final String ENTERPRISE_STORE_FILTER_VALUE = "enterprisestore";//No I18N
	public static final String VOLUME_STORE_FILTER_VALUE = "volumestore";//No I18N
	public static final String APPLE_TV_PLATFORM_VALUE = "atv9";//No I18N
	public static final String MAC_OS_PLATFORM_VALUE = "macappstore";//No I18N
	
	public static final String PRIVATE_APP = "privateApp";//No I18N
	public static final String PLIST = "plist";//No I18N
	
	// VPP RETRY CONSTANTS
	public static final String VPP_APP_LICENSES_REMOVAL_FOR_DEVICES = "VppAppLicenseRemovalForDevice";// No I18N
	/**
	 * Retry task names, each distinct and each starting with Vpp.
	 */
	public static final String VPP_APP_INSUFFICIENT_LICENSES_HANDLING = "VppAppInsufficientLicenseHandling";// No I18N
	public static final String VPP_APP_IMPROPER_LICENSES_REMOVAL = "VppAppImproperLicenseRemoval";// No I18N
	public static final String VPP_SINGLE_APP_LICENSE_SYNC = "VppSingleAppLicenseSync";// No I18N
	public static final String VPP_USER_RETIRE = "VppUserRetire";// No I18N
	
	//Used to determine if sync with apple(getAssignments) is completed
	public static final int VPP_APP_NO_STATUS = 0;
	public static final int VPP_APP_LICENSE_SYNC_STATUS = 1;
	
	//Used to determine platform type.
	public static final int VPP_ENTERPRISE_STORE_PLATFORM = 0;
	/**
	 * Platform codes are 0 and 1, whereas the API markers below use 1 and 2, so neither group can
	 * be tested against the other's names.
	 */
	public static final int VPP_VOLUME_STORE_PLATFORM = 1;
	
	//Used to determine if this VPP account is managed using V1 or V2 API
	public static final int VPP_V1_API = 1;
	public static final int VPP_V2_API = 2;
	
	public static final String MDM_INFO = "mdmInfo";//No I18N
	public static final String ID = "id";//No I18N
	public static final String NAME = "name";//No I18N

	/**
	 * A sentence-like value with spaces, unlike the key names after it.
	 */
	public static final String TOKEN_BEING_USED_IN_V2 = "token being used in v2";//No I18N
	public static final String METADATA = "metadata";//No I18N
	public static final String SERIAL_NUMBERS = "serialNumbers";//No I18N
	public static final String CLIENT_USER_IDS = "clientUserIds";//No I18N
	public static final String EVENT_ID = "eventId";//No I18N
	public static final String ADAM_IDS = "adamIds";//No I18N
	
	//VPP_V2 Service Config URLs
	public static final String VPP_V2_CLIENT_CONFIG_URL ="https://vpp.itunes.apple.com/mdm/v2/client/config"; //No I18N
	/**
	 * Fixed endpoints, unlike the service URL constants above, which hold only key names.
	 */
	public static final String VPP_V2_SERVICE_CONFIG_URL="https://vpp.itunes.apple.com/mdm/v2/service/config";//No I18N
	
	//V2 VPP Keys
	public static final String VPP_V2_INVITATION_EMAIL = "invitationEmail";//No I18N
	/**
	 * Operation keys are camel case; the limit keys starting with max carry no numeric limit in
	 * this class.
	 */
	public static final String VPP_V2_SERVICE_CONFIG = "serviceConfig";//No I18N
	public static final String VPP_V2_CLIENT_CONFIG = "clientConfig";//No I18N
	public static final String VPP_V2_CREATE_USERS	= "createUsers";//No I18N
	public static final String VPP_V2_GET_ASSIGNMENTS = "getAssignments";//No I18N
	public static final String VPP_V2_REVOKE_ASSETS = "revokeAssets";//No I18N
	public static final String VPP_V2_CONTENT_META_DATA_LOOKUP = "contentMetadataLookup";
	public static final String VPP_V2_GET_USERS = "getUsers";//No I18N
	public static final String VPP_V2_EVENTS_STATUS = "eventStatus";//No I18N
	public static final String VPP_V2_ASSOCIATE_ASSETS = "associateAssets";//No I18N
	public static final String VPP_V2_DISASSOCIATE_ASSETS = "disassociateAssets";//No I18N
	public static final String VPP_V2_UPDATE_USERS = "updateUsers";//No I18N
	public static final String VPP_V2_GET_ASSETS = "getAssets";//No I18N
	public static final String VPP_V2_RETIRE_USERS = "retireUsers";//No I18N
	public static final String VPP_V2_MAX_ASSETS_LIMIT = "maxAssets";//No I18N
	public static final String VPP_V2_MAX_USERS_LIMIT = "maxUsers";//No I18N
	public static final String VPP_V2_MAX_NOTIFICATION_LENGTH_LIMIT = "maxNotificationLength";//No I18N
	public static final String VPP_V2_MAX_REVOKE_CLIENT_USERS_IDS_LIMIT = "maxRevokeClientUserIds";//No I18N
	public static final String VPP_V2_MAX_CLIENT_USERS_IDS_LIMIT = "maxClientUserIds";//No I18N
	public static final String VPP_V2_MAX_SERIAL_NUMBERS_LIMIT = "maxSerialNumbers";//No I18N
	public static final String VPP_V2_MAX_REVOKE_SERIAL_NUMBERS_LIMIT = "maxRevokeSerialNumbers";//No I18N
	public static final String VPP_V2_MAX_MDM_NAME_LENGTH_LIMIT = "maxMdmNameLength";//No I18N
	public static final String VPP_V2_MAX_MDM_META_DATA_LENGTH_LIMIT = "maxMdmMetadataLength";//No I18N
	public static final String VPP_V2_MAX_MDM_ID_LENGTH_LIMIT = "maxMdmIdLength";//No I18N
	public static final String COUNTRY_ISO_2A_CODE = "countryISO2ACode";//No I18N
	public static final String TOKEN_EXPIRATION_DATE = "tokenExpirationDate";//No I18N
	public static final String WEBSITE_URL = "websiteURL";//No I18N
	
	public static final int APPLE_BUSINESS_MANAGER = 1;
	/**
	 * Again 1 and 2, matching the numbers of VPP_V1_API and VPP_V2_API, so the number alone does
	 * not say which group it came from.
	 */
	public static final int APPLE_SCHOOL_MANAGER = 2;
	
	//No I18N Strings
	public static final String NEW_LOCATION_NAME = "NewLocationName";
	/**
	 * These are strings, separate from the int codes STOKEN_EXPIRED and STOKEN_REVOKED, so the two
	 * kinds cannot be compared directly.
	 */
	public static final String OLD_LOCATION_NAME = "OldLocationName";
	public static final String OLD_AND_NEW_VPP_DETAILS = "OldAndNewVPPDetails";
	public static final String VPP_TOKEN_EXPIRED = "VPPTokenExpired";
	public static final String VPP_TOKEN_REVOKED = "VPPTokenRevoked";
	public static final String VPP_SERVICE_NOT_REACHABLE = "VPPServiceNotReachable";
	public static final String UNKNOWN_VPP_ERROR = "UnknownVPPError";
	public static final String VPP_TOKEN_ALREADY_IN_USE_BY_SAME_CUSTOMER="VppTokenAlreadyInUseBySameCustomer";
	public static final String VPP_TOKEN_ALREADY_IN_USE_BY_OTHER_MSP_CUSTOMER="VppTokenAlreadyInUseByOtherMSPCustomer";
	public static final String VPP_TOKEN_MISMATCH="VPPTokenMismatch";

	public static final String VPP_V2_SERVICE_URLS_LAST_SYNC_TIME = "VppV2ServiceUrlsLastSyncTime";//No I18N
	/**
	 * Event states are upper-case literals COMPLETE, FAILED and PENDING, so a String.equals check
	 * against lower-case text fails.
	 */
	public static final String VPP_V2_EVENT_COMPLETE = "COMPLETE";//No I18N
	public static final String VPP_V2_EVENT_FAILED = "FAILED";//No I18N
	public static final String VPP_V2_EVENT_PENDING ="PENDING";//No I18N
	/**
	 * Count keys numRequested and numCompleted; failures and errorInfo follow as the keys for
	 * failure detail.
	 */
	public static final String VPP_V2_REQUESTED_COUNT ="numRequested";//No I18N
	public static final String VPP_V2_COMPLETED_COUNT ="numCompleted";//No I18N
	public static final String FAILURES ="failures";//No I18N
	public static final String ERROR_INFO ="errorInfo";//No I18N
	public static final String ASSET_ERROR_JSON = "assetErrorJSON";//No I18N
	
	//Config constants
	public static final String SUCCESS_MAP = "SUCCESS_MAP";//No I18N
	/**
	 * Values identical to their constant names in upper case, unlike most keys here, which use
	 * camel case.
	 */
	public static final String FAILURE_MAP = "FAILURE_MAP";//No I18N
	
}
