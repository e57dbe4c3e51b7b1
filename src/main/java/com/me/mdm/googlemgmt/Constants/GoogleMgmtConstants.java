/*
 * Groups the string and integer constants of the Google management integration into static nested
 * classes by topic, such as enrollment, applications, inventory, commands, security, certificates,
 * Wi-Fi and Play Store mode. Other classes read them directly. CommandResponseBuilder treats
 * InventoryConstants.ASSET_SCAN_USER_INVOKED as an asset-scan command, and GoogleMgmtManager picks
 * a queue processor from the service-type integers. Every member is a static final field set from
 * a literal, except EnrollmentConstants.TOKEN_VALIDITY, which is computed when that nested class
 * is initialized.
 */
package com.me.mdm.googlemgmt.Constants;

import com.me.mdm.server.enrollment.MDMEnrollmentOTPHandler;

/**
 * Constants for Google Mgmt integration
 */

public class GoogleMgmtConstants {

    // REST CALL RESPONSE CONSTANTS
    public static final String ENTERPRISES = "enterprises";
    /**
     * Names used with REST call responses. JSONObject key lookups are case-sensitive, so a name
     * such as Customer or enrollmentTokenID must be used exactly as spelled here.
     */
    public static final String CUSTOMER = "Customer";
    public static final String ENROLLMENT_TOKENS = "enrollmentTokens";
    public static final String ENROLLMENT_TOKEN_ID = "enrollmentTokenID";
    public static final String DEVICES = "devices";
    public static final String DEVICE_ID = "deviceId";
    public static final String POLICIES = "policies";

    // Google Mgmt Service Type
    public static final int AMAPI_MGMT = 1; //Android Management
    /**
     * GoogleMgmtManager.getQueueProcessor maps only AMAPI_MGMT and PLAYEMM_MGMT to a processor.
     * CHROME_MGMT, or any other number, gets null there, so a caller passing it must handle the
     * null.
     */
    public static final int PLAYEMM_MGMT = 2; //Play EMM -Android for work App Restriction Mgmt
    public static final int CHROME_MGMT = 3; // Chrome Browser Mgmt

    // Google Mgmt Device Types
    public static final int DEVICE_TYPE_MOBILE = 1; // Mobile device

    //Google REST response error message
    public static final String ERROR_MESSAGE = "ErrorMessage";
    /**
     * Held as a boxed Integer. 500 is above the range that Integer.valueOf must cache, so two
     * separately boxed 500 values may fail ==. Comparisons should unbox the value or use equals.
     */
    public static final Integer MAX_RESOURCES_PER_BATCH = 500;
    public static final String COMMAND_WIPE = "Wipe";
    public static final String GOOGLE_POLICY_NAME = "AMDPC";
    public static final String POLICY_SYNC_TASK = "PolicySyncTask";

    public static class EnrollmentConstants {
        public static final String DEFAULT_AM_POLICY = "MDMDefaultAMPolicy";
        /**
         * Not final, and computed once when EnrollmentConstants is first initialized. The
         * handler's OTP expire time is divided by 1000 and given an s suffix, so 900000 becomes
         * "900s". A later change to the expire time does not reach this field. If the handler
         * lookup throws, EnrollmentConstants fails to initialize and later use of this field
         * raises an error. Compile-time constants such as ONE_TIME_USAGE are inlined, so reading
         * them does not trigger the lookup.
         */
        public static String TOKEN_VALIDITY = MDMEnrollmentOTPHandler.getInstance().getOTPExpireTime()/1000 + "s";
        /**
         * PERSONAL_USAGE and CORPORATE_USAGE are strings, while GMGMT_PERSONAL_USAGE and
         * GMGMT_CORPORATE_USAGE are separate integers. Nothing here converts between the two
         * forms.
         */
        public static final String PERSONAL_USAGE = "PERSONAL_USAGE_ALLOWED";
        public static final String CORPORATE_USAGE = "PERSONAL_USAGE_DISALLOWED";
        public static final boolean ONE_TIME_USAGE = true;
        public static final int GMGMT_PERSONAL_USAGE = 2;
        public static final int GMGMT_CORPORATE_USAGE = 1;
        public static final String ADDITIONAL_DATA = "additionalData";
        public static final String LAST_ENROLLED_TIME = "LAST_ENROLLED_TIME";

        public static final String ENROLLMENT_TOKEN_KEY = "com.google.android.apps.work.clouddpc.EXTRA_ENROLLMENT_TOKEN";
    }

    public static class ApplicationConstants {
        public static final String APPLICATION_SOURCE_UNSPECIFIED = "APPLICATION_SOURCE_UNSPECIFIED";
        public static final String SYSTEM_APP_FACTORY_VERSION = "SYSTEM_APP_FACTORY_VERSION";
        public static final String SYSTEM_APP_UPDATED_VERSION = "SYSTEM_APP_UPDATED_VERSION";
        public static final String INSTALLED_FROM_PLAY_STORE = "INSTALLED_FROM_PLAY_STORE";
        /**
         * These keys mix case styles (appname, packageName, VersionCode). Each must be used
         * exactly as written, because JSON keys are case-sensitive.
         */
        public static final String APP_NAME = "appname";
        public static final String PACKAGE_NAME = "packageName";
        public static final String VERSION_CODE = "VersionCode";
        public static final String VERSION_NAME = "VersionName";
        
        public static final String APP_LIST = "AppList";
    }

    public static class InventoryConstants {
        /**
         * CommandResponseBuilder.updateCommandResponseType matches this value case-insensitively,
         * along with AssetScan. Both produce a CommandResponse whose ResponseType is AssetScan,
         * while CommandUUID keeps the command as passed, for example AssetScan;USER_INVOKED.
         */
        public static final String ASSET_SCAN_USER_INVOKED = "AssetScan;USER_INVOKED";
        public static final String ADB = "Adb";
        public static final String DEVELOPER_SETTINGS = "DeveloperSettings";
        public static final String UNKNOWN_SOURCES = "UnknownSources";

        public static final String DEVICE_STATE_UNSPECIFIED = "DEVICE_STATE_UNSPECIFIED";
        public static final String ACTIVE = "ACTIVE";
        public static final String DISABLED = "DISABLED";
        public static final String DELETED = "DELETED";
        public static final String PROVISIONING = "PROVISIONING";

        /**
         * The constant name UPDATE_DETAILS differs from its value OsUpdateDetails, so search by
         * the value when tracing where that key is written or read.
         */
        public static final String SOFTWARE_DETAILS = "SoftwareDetails";
        public static final String UPDATE_DETAILS = "OsUpdateDetails";
        public static final String NETWORK_DETAILS = "NetworkDetails";
        public static final String SECURITY_DETAILS = "SecurityDetails";
        public static final String DEVICE_DETAILS = "DeviceDetails";

        public static final String RAM_MEASURED = "RAM_MEASURED";
        public static final String INTERNAL_STORAGE_MEASURED = "INTERNAL_STORAGE_MEASURED";
        public static final String EXTERNAL_STORAGE_DETECTED = "EXTERNAL_STORAGE_DETECTED";
        public static final String EXTERNAL_STORAGE_MEASURED = "EXTERNAL_STORAGE_MEASURED";
        public static final String EXTERNAL_STORAGE_REMOVED = "EXTERNAL_STORAGE_REMOVED";
        public static final String BATTERY_LEVEL_COLLECTED = "BATTERY_LEVEL_COLLECTED";
    }

    public static class DeviceConstants {
        public static final String DEVICE_OWNER = "DEVICE_OWNER";
        public static final String PROFILE_OWNER = "PROFILE_OWNER";
    }

    public static class ApplicationEventType {
        public static final String INSTALLED = "INSTALLED";
        public static final String CHANGED = "CHANGED";
        public static final String DATA_CLEARED = "DATA_CLEARED";
        public static final String REMOVED = "REMOVED";
        public static final String REPLACED = "REPLACED";
        public static final String RESTARTED = "RESTARTED";
        public static final String PINNED = "PINNED";
        public static final String UNPINNED = "UNPINNED";
    }

    /**
     * These reuse the INSTALLED and REMOVED strings of ApplicationEventType. Equal strings compare
     * equal, so a value alone cannot show which class it came from.
     */
    public static class ApplicationState {
        public static final String INSTALLED = "INSTALLED";
        public static final String REMOVED = "REMOVED";
    }

    public static class DpcType {
        public static final int ME_MDM_DPC = 1;
        public static final int GOOGLE_ADP_DPC = 2;
    }

    public static class CommandConstants {
        /**
         * These values differ from the command names that CommandResponseBuilder matches
         * (DeviceLock, ResetPasscode, ClearPasscode), so the two sets of strings are not
         * interchangeable.
         */
        public static final String DEVICE_LOCK="LOCK";
        public static final String RESET_PASSCODE="RESET_PASSWORD";
        public static final String CLEAR_PASSCODE_FLAG="REQUIRE_ENTRY";
    }

    public static class NonComplianceReason {
        public static final String APP_NOT_INSTALLED="APP_NOT_INSTALLED";
        public static final String APP_NOT_UPDATED="APP_NOT_UPDATED";
    }

    public static class InstallationFailureReason {
        public static final String INSTALLATION_FAILURE_REASON_UNKNOWN="INSTALLATION_FAILURE_REASON_UNKNOWN";
        public static final String IN_PROGRESS="IN_PROGRESS";
        public static final String NOT_FOUND="NOT_FOUND";
        public static final String NOT_COMPATIBLE_WITH_DEVICE="NOT_COMPATIBLE_WITH_DEVICE";
        public static final String NOT_AVAILABLE_IN_COUNTRY="NOT_AVAILABLE_IN_COUNTRY";
        public static final String NOT_ENROLLED="NOT_ENROLLED";
        public static final String USER_INVALID="USER_INVALID";
    }

    public static class SystemUpdateType {
        public static final String AUTOMATIC = "AUTOMATIC";
        public static final String WINDOWED = "WINDOWED";
        public static final String POSTPONE = "POSTPONE";
    }

    public static class Security {
        public static final String POSTURE_UNSPECIFIED = "POSTURE_UNSPECIFIED";
        public static final String SECURE = "SECURE";
        public static final String AT_RISK = "AT_RISK";
        public static final String POTENTIALLY_COMPROMISED = "POTENTIALLY_COMPROMISED";

        public static final String SECURITY_RISK_UNSPECIFIED = "SECURITY_RISK_UNSPECIFIED";
        public static final String UNKNOWN_OS = "UNKNOWN_OS";
        public static final String COMPROMISED_OS = "COMPROMISED_OS";
        public static final String HARDWARE_BACKED_EVALUATION_FAILED = "HARDWARE_BACKED_EVALUATION_FAILED";
    }

    public static class ConnectedWorkAndPersonalApp {
        public static final String CONNECTED_WORK_AND_PERSONAL_APP_UNSPECIFIED = "CONNECTED_WORK_AND_PERSONAL_APP_UNSPECIFIED";
        public static final String CONNECTED_WORK_AND_PERSONAL_APP_DISALLOWED = "CONNECTED_WORK_AND_PERSONAL_APP_DISALLOWED";
        public static final String CONNECTED_WORK_AND_PERSONAL_APP_ALLOWED = "CONNECTED_WORK_AND_PERSONAL_APP_ALLOWED";
    }
    
    public static class CertificateMgmt{
    	public static final String FILE_TYPE_X509 ="X509";
        public static final String FILE_TYPE_PKCS12 ="PKCS12";
        public static final String SERVER_CA_REFS = "ServerCARefs";
        public static final String CLIENT_CA_REF = "ClientCertRef";
        public static final String CERT_TYPE = "Type";
        public static final String ROOT_CERTIFICATE = "Authority";
        public static final String SERVER_CERTIFICATE = "Server";
        public static final String CLIENT_CERTIFICATE = "Client";
    }

	public static class WiFi{
		public static final String OUTER_EAP ="WPA-EAP";
		public static final String OUTER_PROTOCOL ="Outer";
		public static final String INNER_PROTOCOL ="Inner";
		public static final String INNER_MSCHAPv2 ="MSCHAPv2";
		public static final String INNER_PAP ="PAP";
		public static final String OUTER_PEAP ="PEAP";
		public static final String OUTER_TLS ="EAP-TLS";
		public static final String OUTER_TTLS ="EAP-TTLS";
		public static final String GUID ="GUID";
		public static final String MAC_ADDRESS_RANDOMIZATION_MODE ="MACAddressRandomizationMode";
		public static final String HARDWARE_ADRRESS ="Hardware";
		public static final String AUTOMATIC_ADDRESS ="Automatic";

		public static final String DOMAIN_SUFFIX_MATCH ="DomainSuffixMatch";
	}
	
	public static class  Restriction{
		public static final String ALLOW_INSTALL_DEVICE_WIDE = "ALLOW_INSTALL_DEVICE_WIDE";
		public static final String ALLOW_INSTALL_IN_PERSONAL_PROFILE_ONLY = "ALLOW_INSTALL_IN_PERSONAL_PROFILE_ONLY";
		public static final String DISALLOW_INSTALL = "DISALLOW_INSTALL";
		public static final String UNTRUSTED_APPS_POLICY_UNSPECIFIED = "UNTRUSTED_APPS_POLICY_UNSPECIFIED";
	}
	
	public static class  PlayStoreMode{
		public static final String PLAY_STORE_MODE_UNSPECIFIED = "PLAY_STORE_MODE_UNSPECIFIED";
		/**
		 * The names and values differ: RESTRICTED_ACCESS holds WHITELIST and ALL holds BLACKLIST.
		 * Code comparing against a value must use these constants rather than a literal built from
		 * the constant name.
		 */
		public static final String RESTRICTED_ACCESS = "WHITELIST";
		public static final String ALL = "BLACKLIST";
	}
}
