/*
 * Shared constants for the Red Hat settings feature: REST path segments, versioned vendor media
 * types, property keys for account, resource and status values, and integer sync-status codes.
 */
package com.me.uems.patch_mgmt.redhat_settings.onpremise.constants;

public class RedhatSettingsConstants {
	
	//URLS
	public static final String REDHAT = "/redhat";
	/**
	 * Each path segment starts with a slash, so it can be concatenated straight after REDHAT or
	 * another segment without adding a separator.
	 */
	public static final String ACCOUNT										= "/account";
	public static final String SUBSCRIPTION_VALID_STATUS					= "/subscriptionValidStatus";
	public static final String VALIDATE_NOMINATION_PATH						= "/validateNomination";
	public static final String NOMINATION									= "/nomination";
	
	//Media types
	public static final String APPLICATION_ACCOUNT 			= "application/account.v1+json";
	/**
	 * These media types carry a v1 version inside the string, so changing the suffix changes the
	 * exact value that has to match.
	 */
	public static final String APPLICATION_SUBSCRIPTIONSTATUS = "application/subscriptionstatus.v1+json";
	public static final String APPLICATION_RH_COMPUTERS		= "application/rh_computers.v1+json";
	public static final String APPLICATION_SYNC = "application/sync.v1+json";
	public static final String APPLICATION_NOMINATION = "application/nomination.v1+json";
	
	//Sub URLs
	public static final String COMPUTER_LIST =  "/computersList";
	public static final String INITIATE_ON_DEMAND_SYNC = "/initiateOnDemandSync";
	
	public static final Long RH_FAMILY_ID = 5001L;
	
	//Prop key
	
	public static final String REDHAT_ACCOUNT = "redhatAccount.";
	public static final String VALIDATE_NOMINATION = "validateNomination.";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String NON_SUBSCRIBED_USERNAME  = "non_subscribed_username";
	public static final String NON_SUBSCRIBED_PASSWORD  = "non_subscribed_password";
	public static final String SERVER_RESOURCE_ID = "serverResourceID";
	public static final String WORKSTATION_RESOURCE_ID = "workstationResourceID";
	public static final String CLIENT_RESOURCE_ID = "clientResourceID";
	public static final String SERVER_RESOURCE_NAME = "serverResourceName";
	public static final String WORKSTATION_RESOURCE_NAME = "workstationResourceName";
	public static final String CLIENT_RESOURCE_NAME = "clientResourceName";
	public static final String SERVER = "server";
	public static final String WORKSTATION = "workstation";
	public static final String CLIENT = "client";
	/**
	 * Only the first letter of the resource word is lowercase after the prefix, as in
	 * nonSubscribedserverResourceName, and a lookup must use this exact case.
	 */
	public static final String NONSUBSCRIBED_SERVER_RESOURCE_NAME = "nonSubscribedserverResourceName";
	public static final String NONSUBSCRIBED_WORKSTATION_RESOURCE_NAME = "nonSubscribedworkstationResourceName";
	public static final String NONSUBSCRIBED_CLIENT_RESOURCE_NAME = "nonSubscribedclientResourceName";
	public static final String PROXY_CONFIG_STATUS = "proxyConfigStatus";
	public static final String EXTERNAL_TOOL_STATUS = "externalToolStatus";
	public static final String REDHAT_AGENT_STATUS = "redhatAgentStatus";
	public static final String SYNC_STATUS = "syncStatus";
	/**
	 * This is the same word as SYNC_STATUS with a leading slash, used as a path segment rather
	 * than as a property key.
	 */
	public static final String SYNC_STATUS_PATH = "/syncStatus";
	public static final String RESOURCE_ID = "resourceID";
	public static final String RESPONSE = "response";
	public static final String VALID = "valid";
	public static final String INITIATED_RESOURCE_IDS = "initiatedResourceIDs";
	
	//Sync status
	public static final int REDHAT_SYNC_SUCCESS = 6;
	public static final int REDHAT_SYNC_INPROGRESS = 3;
	public static final int REDHAT_SYNC_FAILURE = 7;
}
