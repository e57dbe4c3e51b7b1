/*
 * Central string keys for a customer management API. FUN_ values name the operations a request can
 * ask for, and PARAM_ and count keys name request and response fields. The remaining strings name
 * CSV import state, a logo file, a task class and a time format. The class holds only public
 * static final String constants and one nested enum, so it keeps no state and is read purely by
 * reference.
 */
package com.me.dc.msp.utils;

public class DCAPICustomerConstants {
	/**
	 * Keys under which an error code and a readable error message are placed in an API response.
	 */
	public static final String RESPONSE_ERROR_CODE  = "errorCode";

	public static final String RESPONSE_ERROR_MSG = "errorMsg";
	/**
	 * Operation names whose values do not always mirror the constant names, for example
	 * FUN_LICENSE_LIMIT is "allotLimit" and FUN_REMOVE_ASSOCIATED_USERS is "removeUsers".
	 */
	public static final String FUN_CREATE_CUSTOMER  = "createCustomer";

	public static final String FUN_UPDATE_CUSTOMER = "updateCustomer";
	public static final String FUN_DELETE_CUSTOMER = "deleteCustomer";
	public static final String FUN_INVOKE_LISTENER = "invokeListener";
	public static final String FUN_LICENSE_LIMIT = "allotLimit";
	public static final String FUN_ASSOCIATE_USERS = "associateUsers";
	public static final String FUN_REMOVE_ASSOCIATED_USERS = "removeUsers";
	public static final String FUN_REBRAND_CUSTOMER = "rebrand";
	public static final String FUN_SCHEDULE_DOMAIN_SYNC = "scheduleSync";

	/**
	 * Field names are matched as exact strings, so "customerName" and "CustomerName" would be
	 * different fields.
	 */
	public static final String PARAM_CUSTOMER_NAME = "customerName";
	public static final String SCOPE = "scope";
	public static final String PARAM_CUSTOMER_EMAIL = "customerEmail";
	public static final String PARAM_COMPANY_NAME = "companyName";
	public static final String PARAM_ACCOUNT_HEAD_NAME = "accountHeadName";
	public static final String PARAM_DESCRIPTION = "description";
	public static final String PARAM_DOOR_NO = "doorNo";
	public static final String PARAM_CITY = "city";
	public static final String PARAM_COUNTRY = "country";
	public static final String PARAM_FAX = "fax";
	public static final String PARAM_PHONE_NO = "phoneNo";
	public static final String PARAM_LANDMARK = "landmark";
	public static final String PARAM_POSTAL_CODE = "postalCode";
	public static final String PARAM_STATE = "state";
	public static final String IS_DC_CUSTOMER = "isDCCustomer";
	public static final String PARAM_STREET = "street";
	public static final String PARAM_ADDRESS = "address";
	public static final String PARAM_WEBSITE = "website";
	public static final String PARAM_COMPUTER_LIMIT = "computerLimit";
	public static final String PARAM_MOBILE_DEVICE_LIMIT = "mobileDeviceLimit";
	public static final String PARAM_ASSOCIATED_USER = "associatedUser";
	public static final String PARAM_ASSIGNED_USER = "assignedUsers";
	public static final String PARAM_TIME_ZONE = "timeZone";
	public static final String PARAM_CUSTOMER_ID = "customerID";
	public static final String PARAM_MDM_CUSTOMER_ID = "mdmCustomerID";
	public static final String PARAM_CUSTOM_LOGO_ENABLED = "isCustomLogoEnabled";
	/**
	 * PARAM_ASSOCIATE_USER_ID and PARAM_USER_ID share the value "userID", so both address the same
	 * entry in any map or JSON object.
	 */
	public static final String PARAM_ASSOCIATE_USER_ID =	"userID";
	public static final String PARAM_USER_ROLE = "userRole";
	public static final String PARAM_USER_NAME = "userName";
	public static final String PARAM_USER_ID = "userID";
	public static final String PARAM_ONLY_CUSTOMER = "onlyCustomer";
	public static final String PARAM_LOGO_FILE_NAME = "customerLogo"; 
	public static final String PARAM_CUSTOMER_LOGO_REBRANDED = "isCustomerLogoRebranded";
	public static final String PARAM_AGENT_LOGO_FILE_NAME = "rebrandedAgentLogo";
	public static final String PARAM_AGENT_LOGO_REBRANDED = "isAgentLogoRebranded";
	public static final String PARAM_RESET_CUSTOM_LOGO = "resetWebServerLogo";
	public static final String PARAM_RESET_AGENT_ICON = "resetAgentIcon";
	/**
	 * The ALLOTTED constants use "allocated" in their values, so the field actually sent or read
	 * is "allocatedComputerCount", not "allottedComputerCount".
	 */
	public static final String PARAM_ALLOTTED_COMPUTER_COUNT = "allocatedComputerCount";
	public static final String PARAM_ALLOTTED_DEVICE_COUNT = "allocatedDeviceCount";
	public static final String PARAM_ALLOTTED_ENDPOINT_COUNT = "allocatedEndpointCount";
	public static final String PARAM_MANAGED_COMPUTER_COUNT = "managedComputerCount";
	public static final String PARAM_REMAINING_COMPUTER_COUNT = "remainingComputerCount";
	public static final String PARAM_REMAINING_ENDPOINT_COUNT = "remainingEndpointCount";
	public static final String PARAM_OTHER_MANAGED_COMPUTER_COUNT = "otherManagedComputerCount";
	public static final String PARAM_OTHER_MANAGED_ENDPOINT_COUNT = "otherManagedEndpointCount";
	/**
	 * The LICENSE count values start with a capital letter, unlike the other count keys, so they
	 * must be written exactly as "LicenseComputerCount", "LicenseDeviceCount" and
	 * "LicenseEndpointCount".
	 */
	public static final String PARAM_LICENSE_COMPUTER_LIMIT = "LicenseComputerCount";
	public static final String PARAM_MANAGED_DEVICE_COUNT = "managedDeviceCount";
	public static final String PARAM_MANAGED_ENDPOINT_COUNT = "managedEndpointCount";
	public static final String PARAM_REMAINING_DEVICE_COUNT = "remainingDeviceCount";
	public static final String PARAM_OTHER_MANAGED_DEVICE_COUNT = "otherManagedDeviceCount";
	public static final String PARAM_LICENSE_DEVICE_COUNT = "LicenseDeviceCount";
	public static final String PARAM_LICENSE_ENDPOINT_COUNT = "LicenseEndpointCount";
	public static final String PARAM_CUSTOMER_NAME_AVAILABLE = "isCustomerNameAvailable";
	public static final String PARAM_DEFAULT_CUSTOM_LOGO= "defaultCustomLogo";
	public static final String PARAM_LICENSE_LIMIT_EXCEEDED ="isLicenseLimitExceeded";
	public static final String DEFAULT_RO_ID="defaultROID";
	public static final String IS_ALLOCATION_LIMIT_MODEL="isAllocationLimitModel";
	
	public static final String CUSTOMER_MODULE = "Customer_Mgmt";
	
	public static final String FILE_ID = "fileID";
	
	public static final String CAP_USER_LIST = "userList";
	public static final String CAP_ASSOCIATED_USER_LIST = "associatedUserList";
	/**
	 * A fixed file name, unlike PARAM_LOGO_FILE_NAME, whose value "customerLogo" is a field name.
	 */
	public static final String CUSTOMER_LOGO_FILE_NAME = "customer-logo.png";
	
	/**
	 * The import task is named by its fully qualified class name as a string rather than a class
	 * reference, so renaming or moving that class is not caught at compile time.
	 */
	public static final String IMPORT_TASK_CLASS_NAME = "com.adventnet.sym.server.admin.task.AsynImportFromCSVTask";
	public static final String IS_EMPTY_CSV_FILE = "isEmptyCSVFile";
	public static final String CSV_IMPORT_SUMMARY = "csvImportSummary";
	public static final String CSV_IMPORT_IN_PROGRESS = "csvImportInProgress";
	
	/**
	 * Keys for the counts in a CSV customer import summary, stored under short generic names such
	 * as "totalCount".
	 */
	public static final String CUSTOMER_IMPORT_SUCCESS_COUNT = "successCount";
	public static final String CUSTOMER_IMPORT_TOTAL_COUNT = "totalCount";
	public static final String CUSTOMER_IMPORT_FAILURE_COUNT = "failureCount";
	public static final String CONTENT = "content";
	public static final String IS_SUMMARY_CLEARED = "isSummaryCleared";
	public static final String CSV_READER = "reader";
	public static final String OPERATION_TYPE = "operationType";
	public static final String SCHEDULER_TIME = "schedulerTime";
	
	/**
	 * Pattern for 24-hour time with seconds, so 2:05:09 in the afternoon is written "14:05:09".
	 */
	public static final String USER_TIME_FORMAT = "HH:mm:ss";
	public static final String PARAM_REMOTEOFFICE_COUNT = "roCount";
	/**
	 * Three outcomes of an allocation check, with LESS_THAN_MANAGED kept apart from INVALID so
	 * callers can tell the two cases apart.
	 */
	public enum AllocationStatus{
		OK, LESS_THAN_MANAGED, INVALID
	}
}
