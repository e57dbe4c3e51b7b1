/*
 * Holds percent-delimited placeholder tokens for server, device, user, enrollment, network and
 * asset values. The class has only string constants; no code here reads or replaces them.
 */
package com.adventnet.sym.server.mdm.util;

public class DynamicConstants {
	
	/**
	 * Each value includes its surrounding percent signs, so a match against template text has to
	 * use the whole token, not the bare name.
	 */
	public static final String DY_SERVER_NAME = "%ServerName%";
	public static final String DY_SERVER_PORT = "%ServerPort%";
	/**
	 * %udid% and %deviceudid% are two separate strings, and neither one matches the other.
	 */
	public static final String DY_UDID = "%udid%";
	public static final String DY_DEVICE_UDID = "%deviceudid%";
	public static final String DY_RESOURCE_ID = "%resourceid%";
	/**
	 * The token text reads license_pack_enabled even though the constant name mentions a language
	 * pack; any match goes by the text.
	 */
	public static final String DY_LANGUAGE_PACK_ENABLED = "%license_pack_enabled%";
	public static final String DY_ENROLLMENT_REQ_ID = "%erid%";
	/**
	 * DEVICE_NAME and DY_DEVICE_NAME hold different tokens that differ only by an underscore, so
	 * they cannot be swapped for each other.
	 */
	public static final String DEVICE_NAME = "%device_name%";
	public static final String DY_DEVICE_AUTH_TOKEN = "%device_authtoken%";
	public static final String DY_AUTH_TOKEN = "%authtoken%";
	/**
	 * Unlike most tokens here, this one mixes upper and lower case, so an exact comparison must
	 * keep that case.
	 */
	public static final String DY_DEVICE_SCOPE = "%device_SCOPE%";
	public static final String DY_DEVICE_NAME = "%devicename%";
	public static final String DY_PROFILE_ID = "%profileId%";
	public static final String DY_USER_NAME = "%username%";
	public static final String DY_UPN = "%upn%";
	public static final String DY_EMAIL = "%email%";
	public static final String DY_DOMAIN_NAME = "%domainname%";
	public static final String DY_SERIAL_NUMBER = "%serialnumber%";
	public static final String DY_IMEI = "%imei%";
	public static final String DY_EAS_ID = "%easid%";
	public static final String DY_APN_USER_NAME = "%apn_username%";
	public static final String DY_APN_PASSWORD = "%apn_password%";
	public static final String DY_APN_IDENTIFIER = "%apn_identifier%";
	public static final String DY_FIRST_NAME = "%firstname%";
	public static final String DY_MIDDLE_NAME = "%middlename%";
	public static final String DY_LAST_NAME = "%lastname%";
	public static final String DY_DISPLAY_NAME = "%displayname%";
	public static final String DY_TOKEN_NAME = "%token_name%";
	public static final String DY_TOKEN_VALUE = "%token_value%";
	public static final String DY_SERVICES_DICT = "%services%";
	public static final String DY_SCHEDULE_OS_UPDATE = "%os_prodkey%";
	public static final String DY_ASSET_TAG = "%asset_tag%";
	public static final String DY_ASSET_OWNER = "%asset_owner%";
	public static final String DY_OFFICE = "%office%";
	public static final String DY_GROUP = "%group%";
	public static final String DY_ORGANIZATION = "%organization_name%";
	public static final String DY_DEVICE_MODEL = "%model%";
	public static final String DY_DEVICE_NUMBER = "%devicenumber%";
	public static final String DY_SCHEDULE_OS_VERSION = "%os_version%";
	public static final String DY_WIFI_MAC = "%wifi_mac%";
	public static final String DY_ETHERNET_MAC = "%ethernet_mac%";
	public static final String DY_BLUETOOTH_MAC = "%bluetooth_mac%";
	public static final String DY_CHALLENGE_PASSWORD = "%challenge_password%";
    public static final String DY_ZEROTRUST_SAN ="%zerotrust_san%";
	public static final String DY_ZEROTRUST_PASSWORD = "%zerotrust_password%";
	/**
	 * The token is spelled last_distributred_time, and an exact-text match must use that spelling.
	 */
	public static final String DY_ANNOUNCEMENT_DISTRIBUTED_TIME = "%last_distributred_time%";
	public static final String DY_FILEVAULT_PERSONAL_RECOVEY_KEY = "%filevault_personal_recovery_key%";
	public static final String DY_MUID = "%muid%";
	public static final String DY_EMAIL_USER_NAME = "%email_username%";
	/**
	 * This is the only token here with a dot inside it.
	 */
	public static final String DY_USER_PHONE_NUMBER = "%user.phone_number%";
	public static final String DY_PHONE_NUMBER_PRIMARY="%phone_number_primary%";
	public static final String DY_PHONE_NUMBER_SECONDARY="%phone_number_secondary%";
	public static final String DY_DEVICE_MODEL_NAME = "%model_name%";
	
}
