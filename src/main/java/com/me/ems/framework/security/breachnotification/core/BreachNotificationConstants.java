/*
 * Holds shared constants for breach notification: mail service states, status codes, event log
 * IDs, security advisory status values, record field names, JSON keys, message strings and log
 * texts. The offline advisory utility reads the status values, the offline event IDs and the
 * offline JSON keys to build its results and event log entries.
 */
package com.me.ems.framework.security.breachnotification.core;

public class BreachNotificationConstants {
	
	/**
	 * Three mail service states numbered 0 to 2: off, modified and on.
	 */
	public static final int MAIL_SERVICE_OFF = 0;	
	
	public static final int MAIL_SERVICE_MODIFIED = 1;	
	
	public static final int MAIL_SERVICE_ON = 2;	
	
	public static final int HTTP_SUCCESS_CODE = 200;
	
	public static final int CREATOR_POST_SUCCESS_CODE = 3000;
	
	public static final int REVIEW_PERIOD_DURATION = 90;
	
	/**
	 * Event log IDs run consecutively from 11101, and the offline mail IDs 11104 to 11106 are
	 * chosen by advisory status: add, update and review.
	 */
	public static final int BREACH_NOTIFICATION_DB_UPDATE_EVENT_ID = 11101;
	
	public static final int BREACH_NOTIFICATION_CREATOR_UPDATE_SUCCESS_EVENT_ID = 11102;
	
	public static final int BREACH_NOTIFICATION_CREATOR_UPDATE_FAILURE_EVENT_ID = 11103;
	
	public static final int OFFLINE_ADVISORY_MAIL_ADD_EVENT_ID = 11104;
	public static final int OFFLINE_ADVISORY_MAIL_UPDATE_EVENT_ID = 11105;
	public static final int OFFLINE_ADVISORY_MAIL_REVIEW_EVENT_ID = 11106;
	
	//Types for Security Advisory
	public static final int SECURITY_ADVISORY_STATUS_ADD = 0;	
	
	public static final int SECURITY_ADVISORY_STATUS_MODIFY = 1;	
	
	public static final int SECURITY_ADVISORY_STATUS_REVIEW = 2;	
	
	public static final int SECURITY_ADVISORY_STATUS_CREATOR_FAIL = 3;
	
	public static final String EMAIL_FIELD = "Customer_Email";
	
	public static final String IP_ADDRESS_FIELD = "IP_Address";
	
	public static final String BUILD_VERSION_FIELD = "Build_Version";
	
	public static final String INSTALLATION_ID_FIELD = "Installation_ID";
	
	public static final String PRODUCT_NAME_FIELD = "Product_Name";
	
	public static final String DOMAIN_FIELD = "Domain_Address";
	
	public static final String LAST_UPDATE_TIME_FIELD = "Last_Update_Time";
	
	public static final String IS_SILENT_UPDATE_ENABLED = "isSilentUpdateEnabled";	
	
	public static final String SGS_VERSION = "SGS_Version";
	
	public static final String ID_FIELD = "ID";
	
	public static final String UNIQUE_ID_FIELD = "UniqueID";
	
	/**
	 * JSON_KEY_EMAIL carries the array of stored addresses in the offline info map, and the entry
	 * is absent on probe servers.
	 */
	public static final String JSON_KEY_EMAIL = "emailAddress";
	
	public static final String JSON_KEY_NAT_ADDRESS = "natAddress";
	
	public static final String JSON_KEY_BUILD_VERSION = "buildVersion";
	
	public static final String JSON_KEY_LAST_UPDATE_TIME = "lastUpdateTime";
	
	public static final String JSON_KEY_SECURITY_ADVISORY_STATUS = "securityAdvisoryStatus";
	
	public static final String JSONAPI_KEY_DATA = "data";
	
	public static final String JSONAPI_KEY_CODE = "code";	
	
	public static final String PRODUCT_CODE = "productcode";
	
	public static final String BUILD_NUMBER = "buildnumber";
	
	/**
	 * Pattern of day, abbreviated month name, four-digit year and 24-hour time to the second.
	 */
	public static final String CREATOR_DATE_FORMAT = "dd-MMM-yyyy HH:mm:ss";
	
	public static final String DC_SYSTEM_USER = "DC-SYSTEM-USER";
	
	public static final String DEFAULT_UNIQUE_FORM_ID = "--";
	
	public static final String DEFAULT_VALUE = "--";
	
	/**
	 * Holds the same string as JSON_KEY_EMAIL, so both names address the same map entry.
	 */
	public static final String JSON_KEY_EMAIL_ADDRESS = "emailAddress";
	
	public static final String JSON_KEY_SEND_NOTIFICATION = "sendNotification";
	
	public static final String JSON_KEY_NOTIFICATION_MESSAGE = "notificationMessage";
	
	public static final String JSON_KEY_FORM_URL = "formUrl";
	
	public static final String UPDATE_STATUS = "updateStatus";
	
	public static final String MESSAGE_EMAIL_NOT_PRESENT = "Email Id not present";
	
	public static final String MESSAGE_DETAILS_NOT_UPDATED = "Details Not Updated";
	
	public static final String MESSAGE_DETAILS_UPDATED = "Details Updated";
	
	/**
	 * Log message texts; the offline utility logs FRAMEWORK_EXCEPTION_STRING when reading the
	 * advisory status fails.
	 */
	public static final String FRAMEWORK_EXCEPTION_STRING = "Exception occurred at BreachNotificationFrameworkImpl";
	
	public static final String ONPREMISE_EXCEPTION_STRING = "Exception occurred at BreachNotificationOnpremiseImpl";
	
	public static final String UNKNOWNHOST_EXCEPTION_STRING = "UnknownHostException exception occurred ";
	
	public static final String EXCEPTION_STRING = "Exception occurred in BreachNotificationService";
	
	/**
	 * Keys of the offline tracking object: a boolean for whether any address is stored and, only
	 * when it is true, the address count.
	 */
	public static final String OFFLINE_SECURITY_ADVISORY_MAIL_PROVIDED = "mailIDsProvided";
	
	public static final String OFFLINE_SECURITY_ADVISORY_MAIL_COUNT = "mailIDsCount";
	
	public static final String EOS_SCHEDULER_FAIL_MAIL_CONFIGURE = "EOSNotifySchedulerFail_MailConfig";
	
	public static final String EOS_SCHEDULER_FAIL_EMPTY_TO_ADDRESS = "EOSNotifySchedulerFail_EmptyToAddress";
	
	public static final String EOS_SCHEDULER_FAIL_UNKNOWN = "EOSNotifySchedulerFail_Unknown";


}
