/*
 * Collects the string constants the API layer uses for error codes, error and success messages,
 * integration request parameters and JSON response keys. Extending SoMDCAPIConstants lets callers
 * reach the inherited constants and these through one class name. Every code is declared as a
 * String, and most codes have a message constant of related name.
 */
package com.adventnet.sym.server.dcapi.util;

import com.me.dc.som.core.SoMDCAPIConstants;

public class DCAPIConstants  extends SoMDCAPIConstants{

	/**
	 * These are key names, not values. The codes below are Strings, so anything stored under
	 * error_code from them is text such as "6001", not a number.
	 */
	public static final String ERROR_CODE = "error_code";
	public static final String ERROR_DESCRIPTION = "error_description";

	//Configuration Deployment error codes
	public static final String TEMPLATE_NOT_AVAILABLE="6001";
	/**
	 * Codes here run 6001 to 6006 without gaps. The message constants further down use different
	 * names, e.g. UNKNOWN_ERROR_CONFIG_DESC for UNKNOWN_ERROR_CONFIG and INVALID_TARGET_TYPE_STR
	 * for INVALID_TARGET_TYPE, so search by meaning when adding a pair.
	 */
	public static final String USER_NOT_IN_ROLE_FOR_CONFIG="6002";
	public static final String UNKNOWN_ERROR_CONFIG="6003";
	public static final String MANDATORY_FIELD_NOT_AVAIL="6004";
	public static final String USER_TEMPLATE_NOT_SUPPORTED = "6005";
	public static final String INVALID_TARGET_TYPE = "6006";

	//Report API error codes
	public static final String TABLE_ID_NULL="15000";
	/**
	 * Report codes run 15000 to 15006, and each has a twin named by appending _MESSAGE, except
	 * MODULE_NAME_NULL, which has none in this class.
	 */
	public static final String MODULE_ID_NULL="15001";
	public static final String USER_RESTRICTED_TO_MODULE="15002";
	public static final String TABLE_NOT_AVAILABLE="15003";
	public static final String CONSENT_NOT_ENABLED="15004";
	public static final String NOT_SUPPORTED_FOR_MSP="15005";
	public static final String MODULE_NAME_NULL="15006";

	//Configuration Deployment error messages
	public static final String TEMPLATE_ID_IS_EMPTY="Template Id is Empty or invalid";
	/**
	 * TEMPLATE_ID_IS_EMPTY, INVALID_TEMPLATE_ID and PLATFORM_NAME_IS_EMPTY have no code constant
	 * of their own in this class.
	 */
	public static final String INVALID_TEMPLATE_ID="Invalid Template_id.";
	public static final String USER_NOT_CONTAIN_CONFIG_WRITE_ROLE_DESC = "User is not authenticated to add Configuration";
	public static final String UNKNOWN_ERROR_CONFIG_DESC = "Unknown error while deploying configuration.";
	public static final String PLATFORM_NAME_IS_EMPTY = "OS Name is Empty or invalid";
	public static final String USER_TEMPLATE_NOT_SUPPORTED_STR = "Deploying user template to specific users not supported";
	public static final String INVALID_TARGET_TYPE_STR = "invalid target type";
	  
	//Report API error messages
	public static final String TABLE_ID_NULL_MESSAGE="TableID is not present in the request";
	public static final String MODULE_ID_NULL_MESSAGE="TableID is invalid";
	public static final String USER_RESTRICTED_TO_MODULE_MESSAGE = "User does not have privileges over this table" ;
	public static final String TABLE_NOT_AVAILABLE_MESSAGE ="Table is not available in this version";
	public static final String CONSENT_NOT_ENABLED_MESSAGE="Report API Consent not enabled. Please enable and continue";
	public static final String NOT_SUPPORTED_FOR_MSP_MESSAGE="Report API not available for MSP yet..!";
	/**
	 * CUSTOMER_NOT_VALID_MESSAGE has no matching code constant here.
	 */
	public static final String CUSTOMER_NOT_VALID_MESSAGE = "Access denied - Customer ID is invalid";
	 
	//General API error codes
	public static final String ERROR_INITATE_SCAN_FOR_COMPUTER_CODE = "1019";
	/**
	 * These codes are not consecutive: 1019 to 1022, then 1027, 1028 and 1030. Each has a _MESSAGE
	 * twin below built from the same stem, e.g. ERROR_ADD_METERING_RULE_CODE and
	 * ERROR_ADD_METERING_RULE_MESSAGE.
	 */
	public static final String ERROR_INITIATE_SCAN_FOR_ALL_COMPUTERS_CODE = "1020";
	public static final String ERROR_SCHEDULE_INVENTORY_SCAN_CODE = "1021";
	public static final String ERROR_ADD_METERING_RULE_CODE = "1022";
	public static final String ERROR_CREATE_SOFTWARE_GROUP_CODE = "1027";
	public static final String ERROR_ADD_SOFTWARES_TO_GROUP_CODE= "1028";
	public static final String ERROR_CREATE_SOFTWARE_CATEGORY_CODE = "1030";
	 
	//General API error messages
	public static final String ERROR_INITATE_SCAN_FOR_COMPUTER_MESSAGE = "Problem in initiating inventory scan for the given devices.";
	public static final String ERROR_INITIATE_SCAN_FOR_ALL_COMPUTERS_MESSAGE = "Problem in initiating inventory scan for all the computers.";
	public static final String ERROR_SCHEDULE_INVENTORY_SCAN_MESSAGE = "Unable to schedule inventory scan for given time.";
	public static final String ERROR_ADD_METERING_RULE_MESSAGE = "Could not create new metering rule for given inputs.";
	public static final String ERROR_CREATE_SOFTWARE_GROUP_MESSAGE = "Could not create new software group.";
	public static final String ERROR_ADD_SOFTWARES_TO_GROUP_MESSAGE = "Problem in adding the softwares to given group.";
	public static final String ERROR_CREATE_SOFTWARE_CATEGORY_MESSAGE = "Problem in creating new software category";

	//Success message
	public static final String SUCCESS_GET_WARRANTY_INFO_MESSAGE = "Successfully fetched warranty information for the given computers.";
	/**
	 * The success texts reuse the stems of the error messages with a SUCCESS_ prefix.
	 * SUCCESS_GET_WARRANTY_INFO_MESSAGE is the only one without an error counterpart here.
	 */
	public static final String SUCCESS_INITATE_SCAN_FOR_COMPUTER_MESSAGE ="Successfully initiated inventory scan for the given devices.";
	public static final String SUCCESS_INITIATE_SCAN_FOR_ALL_COMPUTERS_MESSAGE ="Successfully initiated inventory scan for all the computers.";
	public static final String SUCCESS_SCHEDULE_INVENTORY_SCAN_MESSAGE="Successfully schdeuled inventory scan for given time.";
	public static final String SUCCESS_ADD_METERING_RULE_MESSAGE ="Successfully created new metering rule for given inputs.";
	public static final String SUCCESS_CREATE_SOFTWARE_GROUP_MESSAGE ="Successfully created new software group.";
	public static final String SUCCESS_ADD_SOFTWARES_TO_GROUP_MESSAGE ="Successfully added the softwares to given group.";
	public static final String SUCCESS_CREATE_SOFTWARE_CATEGORY_MESSAGE ="Successfully created new software category";
	
	

	//Customer creation error codes and messages
	public static final String CUSTOMER_CREATION_FAILED="7001";
	/**
	 * Only one code, 7001, exists for customer creation, and none of the messages below has a code
	 * constant of its own. The character limits live only inside the texts: 100 for name and
	 * website, 250 for company and description, 50 for email and most address fields, 20 for
	 * postal code, and 30 for landline and fax. A changed limit therefore also means editing the
	 * matching string.
	 */
	public static final String CUSTOMER_NAME_MANDATORY_DESC="Customer name is mandatory";
	public static final String CUSTOMER_NAME_LENGTH_LIMIT="Customer Name should not exceed 100 characters";
	public static final String CUSTOMER_NAME_INVALID_CHAR="Customer Name contains an invalid combination of symbols and alphanumeric characters. Please make a different entry";
	public static final String COMPANY_NAME_LENGTH_LIMIT="Company Name should not exceed 250 characters";
	public static final String DESCRIPTION_LENGTH_LIMIT="Description should not exceed more than 250 characters.";
	public static final String EMAILID_LENGTH_LIMIT="Email ID cannot exceed 50 characters";
	public static final String INVALID_CUSTOMER_EMAIL="Specify a valid Email-ID";
	public static final String WEBSITE_LENGTH_LIMIT="Website cannot exceed 100 characters";
	public static final String DOOR_NO_LENGTH_LIMIT="Door No. cannot exceed 50 characters";
	public static final String STREET_LENGTH_LIMIT="Street cannot exceed 50 characters";
	public static final String LANDMARK_LENGTH_LIMIT="Landmark cannot exceed 50 characters";
	public static final String CITY_LENGTH_LIMIT="City cannot exceed 50 characters";
	public static final String POSTALCODE_LENGTH_LIMIT="PostalCode cannot exceed 20 characters";
	public static final String INVALID_POSTALCODE="Specify a valid Postal Code";
	public static final String STATE_LENGTH_LIMIT="State cannot exceed 50 characters";
	public static final String COUNTRY_LENGTH_LIMIT="Country cannot exceed 50 characters";
	public static final String LANDLINE_LENGTH_LIMIT="Landline cannot exceed 30 characters";
	public static final String FAX_LENGTH_LIMIT="Fax cannot exceed 30 characters";
	public static final String INVALID_LANDLINE="Specify a valid Landline";
	public static final String INVALID_FAX="Specify a valid fax";
	public static final String CUSTOMER_EMAIL_MANDATORY_DESC="Customer Email ID is mandatory";
	public static final String COMPUTER_LIMIT_INVALID_DESC="Mentioned Computer Limit is invalid";
	public static final String MOBILE_DEVICE_LIMIT_INVALID_DESC="Mentioned Mobile device limit is invalid";
	public static final String CUSTOMER_CREATION_FAILED_DESC="Unknown error occurred while creating the customers";
	/**
	 * The two Free Edition messages cover allocating computer or mobile device limits, separate
	 * from the invalid-limit messages just above.
	 */
	public static final String COMPUTER_LIMIT_NOT_FREE_EDITION = "Computers limit cannot be allocated in a Free Edition";
	public static final String MOBILEDEVICE_NOT_FREE_EDITION = "Mobile devices limit cannot be allocated in a Free Edition";
	
	//Deprecated discover API
	public static final String API_DISCOVER_DEPRECATED = "10003";
	/**
	 * One code, 10003, has two alternative descriptions. Both name version 1.3 as the cut-off, and
	 * the second tells the caller to upgrade the app instead of switching API version.
	 */
	public static final String API_DISCOVER_DEPRECATED_DESC_COMMON = "Requested API has been deprecated in versions lower than 1.3. Use the API in Version 1.3";
	public static final String API_DISCOVER_DEPRECATED_DESC_INTEG = "Requested API has been deprecated in versions lower than 1.3. Upgrade the app to proceed";

	//Device token error codes and messages
	public static final String ERROR_NO_USER_ID_FOR_DEVICE = "925001";
    /**
     * Codes run 925001 to 925009 and each has a _DESC twin. The exception is
     * ERROR_UPDATING_DEVICE_TOKEN, which pairs with ERROR_UPDATING_DEVICE_DESC, whose stem drops
     * _TOKEN.
     */
    public static final String ERROR_NO_DEVICE_TOKEN = "925002";
    public static final String ERROR_ADDING_DEVICE = "925003";
    public static final String ERROR_CLASS_CAST_EXCEPTION = "925004";
    public static final String ERROR_DEVICE_TOKEN_ALREADY_EXISTS = "925005";
    public static final String ERROR_REMOVING_DEVICE = "925006";
    public static final String ERROR_UPDATING_DEVICE_TOKEN = "925007";
    public static final String ERROR_NO_OLD_DEVICE_TOKEN = "925008";
    public static final String ERROR_DEVICE_TOKEN_DOES_NOT_EXIST = "925009";

    public static final String ERROR_NO_USER_ID_FOR_DEVICE_DESC = "No User ID found to map the device to";
	public static final String ERROR_NO_DEVICE_TOKEN_DESC = "No Device Token sent";
	public static final String ERROR_ADDING_DEVICE_DESC = "Error occurred while adding device token. Check DCAPI Log";
	public static final String ERROR_CLASS_CAST_EXCEPTION_DESC = "Error parsing data. Check whether correct input data is sent";
	public static final String ERROR_DEVICE_TOKEN_ALREADY_EXISTS_DESC = "Error device token already exists";
	public static final String ERROR_REMOVING_DEVICE_DESC = "Error occurred while removing device token. Check DCAPI Log";
	public static final String ERROR_UPDATING_DEVICE_DESC = "Error occurred while updating device token. Check DCAPI Log";
	public static final String ERROR_NO_OLD_DEVICE_TOKEN_DESC = "No Old Device Token sent";
	public static final String ERROR_DEVICE_TOKEN_DOES_NOT_EXIST_DESC = "Device token does not exist";
	/**
	 * DEVICE_UPDATED_SUCCESSFULLY and DEVICE_REMOVED_SUCCESSFULLY have no code constant.
	 */
	public static final String DEVICE_UPDATED_SUCCESSFULLY = "Device updated successfully";
	public static final String DEVICE_REMOVED_SUCCESSFULLY = "Device removed successfully";

	/**
	 * Common parameters used across Integration
	 */
	public static final String PARAM_INTEGRATION_PRODUCT_ID="integrationProductId";
	/**
	 * The values are camelCase parameter names. Changing a value changes the name read or written,
	 * while renaming the constant does not.
	 */
	public static final String PARAM_INTEGRATION_PRODUCT_CODE = "integrationProductCode";
	public static final String PARAM_INTEGRATION_PRODUCT_DISPLAY_NAME="integrationProductDisplayName";
	public static final String PARAM_INTEGRATION_CUSTOMER_ID="integrationCustomerId";
	public static final String PARAM_INTEGRATION_CUSTOMER_NAME = "integrationCustomerName";

	/*
	 * JSON response keys
	 */
	public static final String MESSAGE_TYPE="message_type";
	public static final String MESSAGE_RESPONSE = "message_response";
	public static final String METADATA = "metadata";
	public static final String PAGE = "page";
	public static final String PAGE_LIMIT = "pageLimit";
	/**
	 * The constant name and the key differ: PAGE_START_INDEX maps to pageIndex, not
	 * pageStartIndex.
	 */
	public static final String PAGE_START_INDEX = "pageIndex";
	public static final String TOTAL_RECORDS = "totalRecords";
	public static final String TOTAL_PAGES = "totalPages";
	/**
	 * LINKS, PREV and NEXT are only key names; no link format or page arithmetic is defined in
	 * this class.
	 */
	public static final String LINKS = "links";
	public static final String PREV = "prev";
	public static final String NEXT = "next";
	public static final String MESSAGE_VERSION = "message_version";
	public static final String RESPONSE_CODE="response_code";
}
