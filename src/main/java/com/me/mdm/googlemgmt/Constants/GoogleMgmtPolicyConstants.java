/*
 * Holds string constants for building and reading device policies. The top-level fields are
 * camelCase policy keys, and nested groups hold upper-case enumerated values (app install type,
 * auto-update mode, permission policy, delegated scope) and dotted "applications." paths for
 * update masks. Nothing here holds state or runs logic, and callers use these strings as they are,
 * so each value must match its remote spelling exactly. Every field is a compile-time constant, so
 * Java inlines it into the calling classes, and a changed value reaches those classes only after
 * they are recompiled.
 */
package com.me.mdm.googlemgmt.Constants;

public class GoogleMgmtPolicyConstants {

	/**
	 * Capitalised "PolicyName", unlike the camelCase keys below and unlike
	 * GoogleMgmtRequestFields.Policies.NAME ("policyName"). JSON keys are case-sensitive, so the
	 * two strings never name the same key.
	 */
	public static final String POLICY_NAME = "PolicyName";
	
	/**
	 * The Disabled, Enabled, Allowed or Required ending is part of each key string, so a key must
	 * be copied whole rather than rebuilt from a feature name.
	 */
	public static final String ADD_USER_DISABLED = "addUserDisabled";
	public static final String ADJUST_VOLUME_DISABLED = "adjustVolumeDisabled";
	public static final String APPLICATIONS = "applications";
	public static final String SYSTEM_UPDATE = "systemUpdate";
	public static final String AUTO_TIME_REQUIRED = "autoTimeRequired";
	public static final String BLOCK_APPS_ENABLED = "blockApplicationsEnabled";
	public static final String BLUETOOTH_CONFIG_DISABLED	= "bluetoothConfigDisabled";
	public static final String BLUETOOTH_CONTACT_SHARE_DISABLED = "bluetoothContactSharingDisabled";
	public static final String BLUETOOTH_DISABLED = "bluetoothDisabled";
	public static final String CAMERA_DISABLED = "cameraDisabled";
	public static final String CELL_BROADCAST_CONFIG_DISABLED = "cellBroadcastsConfigDisabled";
	public static final String CREATE_WINDOW_DISABLED = "createWindowsDisabled";
	public static final String CRED_CONFIG_DISABLED = "credentialsConfigDisabled";
	public static final String DATA_ROAMING_DISABLED = "dataRoamingDisabled";
	public static final String DEBUGGING_FEATURES_ALLOWED = "debuggingFeaturesAllowed";
	public static final String ENSURE_VERIFY_APPS_ENABLED = "ensureVerifyAppsEnabled";
	public static final String FACTORY_RESET_DISABLED = "factoryResetDisabled";
	public static final String FUN_DISABLED = "funDisabled";
	public static final String INSTALL_APPS_DISABLED = "installAppsDisabled";
	public static final String INSTALL_UNKNOWN_SOURCES_ALLOWED = "installUnknownSourcesAllowed";
	public static final String KEYGUARD_DISABLED = "keyguardDisabled";
	public static final String KIOSK_CUSTOM_LAUNCHER_ENABLED = "kioskCustomLauncherEnabled";
	public static final String MOBILE_NETWORKS_CONFIG_DISABLED =  "mobileNetworksConfigDisabled";
	public static final String MODIFY_ACCOUNTS_DISABLED = "modifyAccountsDisabled";
	public static final String MOUNT_PHYSICAL_MEDIA_DISABLED = "mountPhysicalMediaDisabled";
	public static final String NETWORK_ESCAPE_HATCH_ENABLED = "networkEscapeHatchEnabled";
	public static final String NETWORK_RESET_DISABLED = "networkResetDisabled";
	public static final String OUTGOING_BEAM_DISABLED = "outgoingBeamDisabled";
	public static final String OUTGOING_CALLS_DISABLED = "outgoingCallsDisabled";
	public static final String REMOVE_USER_DISABLED = "removeUserDisabled";
	public static final String SAFE_BOOT_DISABLED = "safeBootDisabled";
	public static final String SCREEN_CAPTURE_DISABLED = "screenCaptureDisabled";
	public static final String SET_USER_ICON_DISABLED = "setUserIconDisabled";
	public static final String SET_WALLPAPER_DISABLED = "setWallpaperDisabled";
	public static final String SHARE_LOCATION_DISABLED = "shareLocationDisabled";
	public static final String SKIP_FIRST_USE_HINTS_ENABLED = "skipFirstUseHintsEnabled";
	public static final String SMS_DISABLED	= "smsDisabled";
	public static final String STATUS_BAR_DISABLED = "statusBarDisabled";
	public static final String TETHERING_CONFIG_DISABLED = "tetheringConfigDisabled";
	public static final String UNINSTALL_APPS_DISABLED = "uninstallAppsDisabled";
	public static final String UN_MUTE_MICROPHONE_DISABLED = "unmuteMicrophoneDisabled";
	public static final String USB_FILE_TRANSFER_DISABLED = "usbFileTransferDisabled";
	public static final String USB_MASS_STORAGE_ENABLED = "usbMassStorageEnabled";
	public static final String VPN_CONFIG_DISABLED = "vpnConfigDisabled";
	public static final String WIFI_CONFIG_DISABLED ="wifiConfigDisabled";
	/**
	 * Several constant names shorten or drop plurals that the values keep, as here ("Configs") and
	 * in createWindowsDisabled, cellBroadcastsConfigDisabled and bluetoothContactSharingDisabled.
	 * Only the string value is sent or matched, never the constant name.
	 */
	public static final String WIFI_CONFIG_LOCKDOWN_ENABLED = "wifiConfigsLockdownEnabled";
	
	/**
	 * This is a non-static inner class, but its String fields are compile-time constants, so they
	 * are read as GoogleMgmtPolicyConstants.AppInstallType.KIOSK with no enclosing instance. The
	 * same holds for the other nested groups.
	 */
	public class AppInstallType {
		public static final String INSTALL_TYPE_UNSPECIFIED = "INSTALL_TYPE_UNSPECIFIED";
		public static final String PREINSTALLED = "PREINSTALLED";
		public static final String FORCE_INSTALLED = "FORCE_INSTALLED";
		public static final String BLOCKED = "BLOCKED";
		public static final String AVAILABLE = "AVAILABLE";
		public static final String REQUIRED_FOR_SETUP = "REQUIRED_FOR_SETUP";
		public static final String KIOSK = "KIOSK";
	}
	
	public class AutoUpdateMode {
		public static final String AUTO_UPDATE_MODE_UNSPECIFIED = "AUTO_UPDATE_MODE_UNSPECIFIED";
		public static final String AUTO_UPDATE_DEFAULT = "AUTO_UPDATE_DEFAULT";
		public static final String AUTO_UPDATE_HIGH_PRIORITY = "AUTO_UPDATE_HIGH_PRIORITY";
		public static final String AUTO_UPDATE_POSTPONED = "AUTO_UPDATE_POSTPONED";
	}
	
	/**
	 * The values drop the PERMISSION_POLICY_ prefix that the constant names carry, so the strings
	 * are just PROMPT, GRANT and DENY.
	 */
	public class PermissionPolicy {
		public static final String PERMISSION_POLICY_PROMPT = "PROMPT";
		public static final String PERMISSION_POLICY_GRANT = "GRANT";
		public static final String PERMISSION_POLICY_DENY ="DENY";
	}
	
	/**
	 * Eight scope strings, and in each case the value equals the constant name. This class imposes
	 * no order or combination rule on them.
	 */
	public class DelegatedScope {
		public static final String CERT_INSTALL ="CERT_INSTALL";
		public static final String MANAGED_CONFIGURATIONS ="MANAGED_CONFIGURATIONS";
		public static final String BLOCK_UNINSTALL ="BLOCK_UNINSTALL";
		public static final String PERMISSION_GRANT ="PERMISSION_GRANT";
		public static final String PACKAGE_ACCESS ="PACKAGE_ACCESS";
		public static final String ENABLE_SYSTEM_APP ="ENABLE_SYSTEM_APP";
		public static final String NETWORK_ACTIVITY_LOGS ="NETWORK_ACTIVITY_LOGS";
		public static final String SECURITY_LOGS ="SECURITY_LOGS";
	}
	
	/**
	 * Each value is the APPLICATIONS key above, a dot, and one per-app field name; for example
	 * INSTALL_TYPE is "applications" + "." + "installType". A new per-app path keeps this form to
	 * line up with that key.
	 */
	public class ApplicationPolicyUpdateMask {
		public static final String PACKAGE_NAME = "applications.packageName";
		public static final String INSTALL_TYPE = "applications.installType";
		public static final String PERMISSION_GRANTS = "applications.permissionGrants";
		public static final String MANAGED_CONFIGURATION = "applications.managedConfiguration";
		public static final String DELEGATED_SCOPE = "applications.delegatedScopes";
		public static final String ACCESSIBLE_TRACK_IDS = "applications.accessibleTrackIds";
		public static final String AUTO_UPDATE_MODE = "applications.autoUpdateMode";
		public static final String DISABLED = "applications.disabled";
	}
}
