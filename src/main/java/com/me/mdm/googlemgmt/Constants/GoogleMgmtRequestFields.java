/*
 * Groups field-name strings for device and policy requests in static nested classes. Devices holds
 * paths prefixed with "devices.", Device holds the same fifteen names without the prefix, and
 * Policies holds the policy-name key. The five deeper paths at the end of Devices have no
 * unprefixed twin in Device. All values are compile-time constants and are inlined into callers.
 */
package com.me.mdm.googlemgmt.Constants;

public class GoogleMgmtRequestFields {
	/**
	 * Each of the first fifteen values is "devices." plus the matching Device constant; for
	 * example STATE equals "devices." + Device.STATE. Adding a field to one class without the
	 * other breaks this one-to-one pairing.
	 */
	public static class Devices {
		public static final String NAME = "devices.name";
		public static final String ENROLLMENT_TIME = "devices.enrollmentTime";
		public static final String ENROLLMENT_TOKEN = "devices.enrollmentTokenData";
		public static final String STATE = "devices.state";
		public static final String MGMT_MODE = "devices.managementMode";
		public static final String APILEVEL = "devices.apiLevel";
		public static final String SECURITY_POSTURE = "devices.securityPosture";
		public static final String HARDWARE_INFO = "devices.hardwareInfo";
		public static final String SOFTWARE_INFO = "devices.softwareInfo";
		public static final String POWER_MGMT_EVENTS = "devices.powerManagementEvents";
		public static final String MEMORY_INFO = "devices.memoryInfo";
		public static final String MEMORY_EVENTS = "devices.memoryEvents";
		public static final String DEVICE_SETTINGS = "devices.deviceSettings";
		public static final String PASSWORD_POLICIES = "devices.appliedPasswordPolicies";
		public static final String APPLICATION_REPORTS = "devices.applicationReports";
		/**
		 * Three-segment paths that extend SOFTWARE_INFO or HARDWARE_INFO by one more name; for
		 * example "devices.hardwareInfo" + ".model" gives MODEL.
		 */
		public static final String ANDROID_VERSION = "devices.softwareInfo.androidVersion";
		public static final String ADP_VERSION_CODE = "devices.softwareInfo.androidDevicePolicyVersionCode";
		public static final String MODEL = "devices.hardwareInfo.model";
		public static final String SERIAL_NUMBER = "devices.hardwareInfo.serialNumber";
		public static final String ENTERPRISE_ID = "devices.hardwareInfo.enterpriseSpecificId";
		
	}

	public static class Device {
		public static final String NAME = "name";
		public static final String ENROLLMENT_TIME = "enrollmentTime";
		public static final String ENROLLMENT_TOKEN = "enrollmentTokenData";
		public static final String STATE = "state";
		public static final String MGMT_MODE = "managementMode";
		public static final String APILEVEL = "apiLevel";
		public static final String SECURITY_POSTURE = "securityPosture";
		public static final String HARDWARE_INFO = "hardwareInfo";
		public static final String SOFTWARE_INFO = "softwareInfo";
		public static final String POWER_MGMT_EVENTS = "powerManagementEvents";
		public static final String MEMORY_INFO = "memoryInfo";
		public static final String MEMORY_EVENTS = "memoryEvents";
		public static final String DEVICE_SETTINGS = "deviceSettings";
		public static final String PASSWORD_POLICIES = "appliedPasswordPolicies";
		public static final String APPLICATION_REPORTS = "applicationReports";
	}

	public static class Policies {
		public static final String NAME = "policyName";
	}

	/**
	 * Top-level keys that sit outside any nested group, spelled in camelCase.
	 */
	public static final String SHORT_SUPPORT_MESSAGE = "shortSupportMessage";
	public static final String LONG_SUPPORT_MESSAGE = "longSupportMessage";
}
