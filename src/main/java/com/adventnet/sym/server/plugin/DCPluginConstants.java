/*
 * Holds shared string keys, integer codes and literal values that the plugin code uses for request
 * parameters, response fields and error reporting. Every member is a public static final
 * compile-time constant. Java inlines such values into the classes that read them, so after
 * changing a value those classes must also be rebuilt.
 */
package com.adventnet.sym.server.plugin;

public class DCPluginConstants {
	
	public static final String UPDATE_MAIL_SETTINGS="updateMailSettings";
	public static final String ADD_REMOTE_OFFIE="addRemoteOffice";
	public static final String REMOTE_OFFIE_NAME= "remoteOfficeName";
	public static final String ACCOUNT_NAME= "accountName";
	public static final String OLD_REMOTE_OFFIE_NAME="oldRemoteOfficeName";
	public static final String DEFAULT_SITE="defaultSite";
	public static final String REMOTE_OFFICE_DETAIL="remoteOfficeDetail";
	public static final String REMOTE_OFFICE_ID="remoteOfficeId";
	public static final String ADD_CUSTOMER="addAccount";
	public static final String UPDATE_CUSTOMER="updateAccount";
	/**
	 * Holds the same string as ACCOUNT_NAME, so both constants address one field. Writing a value
	 * under each one overwrites the first value rather than adding a second field.
	 */
	public static final String CUSTOMER_NAME="accountName";
	public static final String OLD_ACCOUNT_NAME="oldAccountName";
	public static final String EMAIL_ID="supportEmail";
	public static final String CUSTOMER_DETAIL="accountDetail";
	public static final String INTEGRATED_CUSTOMER_ID="integratedCustomerId";
	public static final String INTEGRATED_RO_ID="integratedROId";
	public static final String SCOPE="scope";
	public static final int SDP_SCOPED=2;
	public static final int EC_SCOPED=1;
	public static final String IS_ACTIVE="isActive";
	public static final String CUSTOMER_ID="customerId";
	public static final String INTEGRATED_RO_NAME="integratedROName";
	public static final String INTEGRATED_CUSTOMER_NAME="integratedCustomerName";
	public static final String REPLICATION_POLICY_ID="replicationPolicyID";
	/**
	 * The key is the plain word "action", so it shares a field with any other value stored under
	 * "action" in the same JSON object.
	 */
	public static final String CUSTOMER_ACTION="action";
	
	public static final String PRODUCT_NAME="productName";
	
	public static final String IS_RENAME ="isRename";
	
	//update user mapping request params
	public static final String UPDATE_MAPPING="updateMapping";
	public static final String DELETE_MAPPING="deleteMapping";
	
	//error codes
	public static final int SUCCESS_ERROR_CODE = -1;
	public static final int FAILURE_ERROR_CODE = 2000;
	public static final int USER_LIMIT_REACHED_ERROR_CODE = 2001;
	public static final int USER_ALREADY_PRESENT_IN_EC = 2004;
	public static final int SDP_USERMAPPING_REMOVAL_ERROR_CODE = 2005;
	public static final int FEATURE_NOT_AVAILABLE_ERROR_CODE = 95000;
	/**
	 * These two codes fill the gap between 2001 and 2004 above. Together the 2000-series runs from
	 * 2000 to 2005 with no repeats, so a new code needs a value that is not yet taken.
	 */
	public static final int INTEGRATION_NOT_ENABLED = 2002;
	public static final int INVENTORY_NOT_ENABLED =2003;
	
	//return type
	public static final String STRING_OPERATIONSTATUS = "OPERATIONSTATUS";
	public static final String STRING_SUCCESS  = "Success";
	public static final String STRING_FAILURE  = "Failure";
	public static final String STRING_MESSAGE ="MESSAGE";
	public static final String DC_SERVER_START ="DCServerStart";

	public static final String REQUESTER_NAME = "requesterName";
	public static final String REQUEST_ID = "requestID";
	public static final String STATUS = "status";
	public static final String MESSAGE = "message";
	
	//response
	public static final String STRING_FAILED = "Failed";

	//check plugin for login
	public static final String IS_PLUGIN_LOGIN_STARING = "isPuginLogin";
	public static final String PLUGIN_LOGIN = "PLUGIN_LOGIN";
	public static final String MSP_BUNDLED = "MSP_BUNDLED";

	public static final String SKIP_CUSTOMER_ASSOCIATION = "SKIP_CUSTOMER_ASSOCIATION";
	
}
