/*
 * Exposes API handlers that read user, login, API-key and resource data through the persistence
 * layer and return it as JSON or a plain key string. Each request handler reads its inputs from
 * the APIRequest parameter map or the underlying servlet request. It builds select queries or
 * calls the user-handler helpers, and most handlers catch exceptions by logging to the
 * user-management logger and returning whatever JSON was built up to that point. API keys sent
 * back in JSON pass through getEncodedKey first. Shared state is limited to the lazily created
 * singleton, the logger and two integer constants handed to the credential factory.
 */
package com.adventnet.sym.server.dcapi.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.SoMComputerUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataCollectorAPI{

	/**
	 * Stays null until the first getInstance call, which then stores and keeps returning the
	 * created object.
	 */
	public static UserDataCollectorAPI userDataCollectorAPI = null;

	private static Logger userMgmtLogger = Logger.getLogger("UserManagementLogger");
	
	/**
	 * Passed as the second argument to fetchOrAddAndFetchAPICredentials when a key is fetched or
	 * created for a technician login.
	 */
	public static final Integer USER_AUTOMATIC = 2;
	
	/**
	 * Passed instead of USER_AUTOMATIC when the key is fetched or created for the SDP user in
	 * fetchAPIKeyForSDPUser.
	 */
	public static final Integer SDP_AUTOMATIC = 102;
	
	public static UserDataCollectorAPI getInstance()
	{
		userDataCollectorAPI = (userDataCollectorAPI == null) ? new UserDataCollectorAPI():userDataCollectorAPI;
		return userDataCollectorAPI;
	}
	
	/**
	 * Builds one JSON object per entry from DCCoreUserHandler.getDCUsers, copying the login fields
	 * and adding an email address looked up by USER_ID. A JSONException on one user is logged and
	 * that user is left out, while the loop goes on with the rest.
	 */
	public JSONArray fetchAvailableUsers(APIRequest apiRequest)
	{
		JSONArray userDetailsArray = new JSONArray(); 
		ArrayList userList = DCCoreUserHandler.getDCUsers();
		
		Iterator userItr = userList.iterator();
		while(userItr.hasNext())
		{
			Hashtable userDetailsHash  = (Hashtable)userItr.next();
			JSONObject userDetails = new JSONObject();
			try{
			    userDetails.put("LOGIN_ID" , userDetailsHash.get("LOGIN_ID"));
			    // LOGIN_ID must be present in every entry, because toString is called on it to
			    // give the string form.
			    userDetails.put("LOGIN_ID_STRING" , userDetailsHash.get("LOGIN_ID").toString());
			    userDetails.put("NAME" , userDetailsHash.get("NAME"));
			    userDetails.put("DOMAINNAME" , userDetailsHash.get("DOMAINNAME"));
			    userDetails.put("ROLE" , userDetailsHash.get("ROLE"));
			    userDetails.put("USER_ID" , userDetailsHash.get("USER_ID"));
			    // The USER_ID entry must hold a Long for this cast to succeed.
			    Long user_id = (Long)userDetailsHash.get("USER_ID");
			    String email = DMUserHandler.getUserEmailID(user_id);
			    userDetails.put("EMAIL", email);
			    userDetailsArray.put(userDetails);
			}
			catch(JSONException e)
			{
				userMgmtLogger.log(Level.SEVERE,"Exception while collecting user details via API: "+e);
			}
		}
				
		return userDetailsArray;
	}
	
	
	/**
	 * Returns the DC users that have no row in SDPDCMappedUser. It first collects every mapped
	 * login ID through an inner join, then keeps only the users whose LOGIN_ID is not in that
	 * list. For example, with users 1, 2 and 3 and only 2 mapped, the array holds users 1 and 3.
	 * Any exception is logged and the array built so far is returned.
	 */
	public JSONArray getDCSDPMappedUsers(APIRequest apiRequest)
	{
		JSONArray userDetailsArray = new JSONArray(); 
		ArrayList userList = DCCoreUserHandler.getDCUsers();
		
		Iterator userItr = userList.iterator();
		
		try{
			SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaLogin"));
			Join userLoginJoin = new Join("AaaLogin", "SDPDCMappedUser",
		            new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"},Join.INNER_JOIN);
			selectQuery.addJoin(userLoginJoin);
			selectQuery.addSelectColumn(new Column("AaaLogin","LOGIN_ID"));
			
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			Iterator loginRows = dataObject.getRows("AaaLogin");
			// Filled with Long values; contains relies on equals, so a user's LOGIN_ID only
			// matches if it is also a Long.
			ArrayList mappeduserList = new ArrayList();
			while(loginRows.hasNext())
	        {
				Row loginrow = (Row) loginRows.next();
				Long loginID    = (Long) loginrow.get("LOGIN_ID");
				mappeduserList.add(loginID);
	        }
			
			while(userItr.hasNext())
			{
				Hashtable userDetailsHash  = (Hashtable)userItr.next();
				JSONObject userDetails = new JSONObject();
				
				if(!mappeduserList.contains(userDetailsHash.get("LOGIN_ID"))){
					userDetails.put("LOGIN_ID" , userDetailsHash.get("LOGIN_ID"));
					userDetails.put("NAME" , userDetailsHash.get("NAME"));
					userDetails.put("DOMAINNAME" , userDetailsHash.get("DOMAINNAME"));
					userDetails.put("ROLE" , userDetailsHash.get("ROLE"));
					userDetailsArray.put(userDetails);
				}
				
			}
		}
		catch(Exception e)
		{
			userMgmtLogger.log(Level.SEVERE,"Exception while collecting user details via API: "+e);
		}
		return userDetailsArray;
	}
	
	/**
	 * Resolves a login from the "user" and "domain" parameters and returns its encoded API key
	 * under TECH_LOGIN_ID and APIKEY. If that fails, it returns STATUS and MESSAGE fields instead.
	 */
	public JSONObject fetchAPIKeyForSDPUser(APIRequest apiRequest)
	{
		JSONObject apiDetails =  new JSONObject();
		HashMap parameterList = apiRequest.getParameterList();
		
		String userName = (String) parameterList.get("user");
		String domainName = (String) parameterList.get("domain");
		
		if(CustomerInfoUtil.getInstance().isMSP()) {
			// Set before the login lookups so that on an MSP setup they are not restricted to the
			// current customer.
			CustomerInfoThreadLocal.setSkipCustomerFilter("true");
		}
		
		// A null domain or the "-" marker skips translation to the managed domain name and is
		// passed to the lookup as given.
		if(domainName!= null && !domainName.equalsIgnoreCase("-")) { 
			domainName = SoMADUtil.getInstance().getManagedDomain(domainName);
		}
		
		String defaultPluginLoginName = "admin";
		Long loginID = DMUserHandler.getLoginIdForUser(userName, domainName);
		if(loginID == null) {
			// When no login matches, a request for "administrator" or "admin" with no domain falls
			// back to the built-in "admin" login. On a summary server, that fallback login is only
			// used if it is active.
			if(userName != null && domainName == null && (userName.equalsIgnoreCase("administrator") || userName.equalsIgnoreCase("admin")))
			{
				if(com.adventnet.sym.server.util.SyMUtil.isSummaryServer())
				{
					loginID = DMUserHandler.getLoginIdForUserIfActive(defaultPluginLoginName, domainName);
				}
				else
				{
					loginID = DMUserHandler.getLoginIdForUser(defaultPluginLoginName, domainName);
				}
			}
		} 
		else if(com.adventnet.sym.server.util.SyMUtil.isSummaryServer()) {
			Long appId = SolutionUtil.getInstance().getIntegratedApplicationId("HelpDesk");
			Criteria criteria = new Criteria(new Column("IntegratedApplicationUsers", "LOGIN_ID"), loginID,QueryConstants.EQUAL).and(new Criteria(new Column("IntegratedApplicationUsers", "APPLICATION_ID"), appId,QueryConstants.EQUAL));
			SelectQuery selectQuery = new SelectQueryImpl(new Table("IntegratedApplicationUsers")); 
    		selectQuery.addSelectColumn(Column.getColumn("IntegratedApplicationUsers", "*"));
    		selectQuery.setCriteria(criteria);
    		
    		DataObject dataObject = null;
    
    		try {
    			dataObject = com.adventnet.sym.server.util.SyMUtil.getPersistence().get(selectQuery);
    			Row integratedUserRow =dataObject.getRow("IntegratedApplicationUsers");
				// A found login with no integration row for the HelpDesk application ends the
				// method at once with an error, and no key is fetched.
				if (integratedUserRow == null) {
					apiDetails.put("STATUS", "Error");
		    		apiDetails.put("MESSAGE", "Requested User is not integrated in Desktop Central");
		    		return apiDetails;
				}
    		}
    		catch (DataAccessException e) {
    			userMgmtLogger.log(Level.SEVERE,"Exception while checking for user in integratedapplicationusers table", e);
    			// Clearing the login on a database failure sends control to the "not in
    			// DesktopCentral" error below.
    			loginID = null;
    		}
		}
		try{
			
		    if(loginID != null)
		    {
		    	String apiKey = ApiFactoryProvider.getFetchOrAddAndFetchAPICredentials(true).fetchOrAddAndFetchAPICredentials(loginID,SDP_AUTOMATIC);

			    // A null key leaves the returned object empty, with neither key fields nor a
			    // STATUS.
			    if(apiKey != null)
			    {
			    	apiDetails.put("TECH_LOGIN_ID" , loginID);
			    	apiDetails.put("APIKEY" , getEncodedKey(apiKey));
			    }
		    }
		    else {
		    	apiDetails.put("STATUS" , "Error");
		    	apiDetails.put("MESSAGE" , "Requested User is not in DesktopCentral");
		    }
		}
		catch(Exception ex)
		{
			userMgmtLogger.log(Level.SEVERE,"Exception while collecting API Key details via API: "+ex);
		}
		return apiDetails;
	}
	
	/**
	 * Issues a key for the technician given by "techloginid", but only if the requesting login in
	 * "loginid" is in the admin role. The admin check applies to the requester, not to the
	 * technician.
	 */
	public JSONObject fetchAPIKeyForTech(APIRequest apiRequest)
	{
		JSONObject apiDetails =  new JSONObject();
		HashMap parameterList = apiRequest.getParameterList();
		
		Long loginID = (Long)parameterList.get("loginid");
		String techIDStr = (String)parameterList.get("techloginid");
		// Parsing happens outside the try block, so a missing or non-numeric techloginid throws
		// NumberFormatException to the caller instead of producing an error response.
		Long techID = Long.valueOf(techIDStr);
		
		try{
			
		    if(DCCoreUserHandler.isUserInAdminRole(loginID))
		    {
		    	String apiKey = ApiFactoryProvider.getFetchOrAddAndFetchAPICredentials(false).fetchOrAddAndFetchAPICredentials(techID,USER_AUTOMATIC);

			    if(apiKey != null)
			    {
			    	apiDetails.put("TECH_LOGIN_ID" , techID);
			    	apiDetails.put("APIKEY" , getEncodedKey(apiKey));
			    }
		    }
		    else {
		    	apiDetails.put("STATUS" , "Error");
		    	apiDetails.put("MESSAGE" , "Requested User is not an admin");
		    }
		}
		catch(Exception ex)
		{
			userMgmtLogger.log(Level.SEVERE,"Exception while collecting API Key details via API: "+ex);
		}
		return apiDetails;
	}
	
	/**
	 * API to check if specific user loggedOn /managing specific resource.
	 */
	public JSONObject isUserManagingResource(APIRequest apiRequest) 
	{
	    
	    // Resolves the managed computer's resource ID from its name, domain, the current customer
	    // ID and uniqueValue, then asks whether the login manages it. On any exception, the
	    // response comes back without the isUserManagingResource key.
	    HashMap parameterList = apiRequest.getParameterList();
	    Long loginID = (Long)parameterList.get("loginid");
	    String resourceName = (String)parameterList.get("resourcename");
	    String domainName = (String)parameterList.get("domainname");
	    String uniqueValue = (String)parameterList.get("uniqueValue");
	    
	    JSONObject responseJSON = new JSONObject();
	    try
	    {   
	        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
	        Long resourceID =
	            SoMComputerUtil
	            .getInstance()
	            .getManagedCompResourceId(
	                    new Computer(resourceName, domainName, customerId, uniqueValue, null));
	        boolean isUserManagingComp = DCCoreUserHandler.isUserManagingComputer(loginID, resourceID);
	        responseJSON.put("isUserManagingResource", isUserManagingComp);
	    }
	    catch(Exception e)
	    {
	        userMgmtLogger.log(Level.SEVERE,"Exception while checking if user is Managing Resource "+e);
	    }
	    
	    return responseJSON;
	}
	
	/**
	 * Looks up the users recorded for a resource, keyed by the resourceid text exactly as
	 * received. For example, "501" gives {"501": [...]}. An empty list gives a STATUS/MESSAGE
	 * error, and a non-numeric ID is caught, giving an empty object.
	 */
	public JSONObject fetchUsersforComputer(APIRequest apiRequest){
		
		JSONObject userDetails =  new JSONObject();
		try{
		    HashMap parameterList = apiRequest.getParameterList();
			String resourceID = (String) parameterList.get("resourceid");
			List resourceUserList = DCChatUtil.getInstance().getUsersListForResource(Long.valueOf(resourceID));
			if(resourceUserList.isEmpty())
			{
				userDetails.put("STATUS" , "Error");
				userDetails.put("MESSAGE" , "User is not available for that computer");
			}
			else{
				userDetails.put(resourceID , resourceUserList);
			}
		}
		catch(Exception e)
		{
			userMgmtLogger.log(Level.SEVERE,"Exception while getting the user names for particular computer "+e);
		}
		return userDetails;
	}
	
	/**
	 * Returns the raw, unencoded key for a technician. It first looks for a stored row of the REST
	 * service type in APIKeyDetails and uses the first row found. Only when none exists does it
	 * confirm the login exists in AaaLogin and then fetch or create a key with USER_AUTOMATIC. It
	 * returns null when the login does not exist or any step throws.
	 */
	public String fetchAPIKeyForTech(Long techUserID){
		    String apiKey = null;
			
			int serviceTypeForRestAPI = 301; // service type of REST API keys
			try {
				SelectQuery apiKeyDetailsSelect = new SelectQueryImpl(Table.getTable("APIKeyDetails"));
				apiKeyDetailsSelect.addSelectColumn(Column.getColumn("APIKeyDetails", "LOGIN_ID"));
				apiKeyDetailsSelect.addSelectColumn(Column.getColumn("APIKeyDetails", "APIKEY"));
				apiKeyDetailsSelect.addSelectColumn(Column.getColumn("APIKeyDetails", "SERVICE_TYPE"));
				Criteria loginIDCrit = new Criteria(Column.getColumn("APIKeyDetails", "LOGIN_ID"), techUserID, QueryConstants.EQUAL, Boolean.FALSE);
				Criteria serviceTypeCrtiteria = new Criteria(Column.getColumn("APIKeyDetails", "SERVICE_TYPE"), serviceTypeForRestAPI, QueryConstants.EQUAL, Boolean.FALSE);
				Criteria crit = loginIDCrit.and(serviceTypeCrtiteria);
				apiKeyDetailsSelect.setCriteria(crit);
				DataObject apiKeyDO = com.adventnet.sym.server.util.SyMUtil.getPersistence().get(apiKeyDetailsSelect);
				if(apiKeyDO != null && !apiKeyDO.isEmpty()){
					Row apiKeyDetails = apiKeyDO.getFirstRow("APIKeyDetails");
					apiKey = (String) apiKeyDetails.get("APIKEY");
				}else{
					Criteria techIdCriteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), techUserID, QueryConstants.EQUAL, Boolean.FALSE);
					// Stops before the credential factory for login IDs that have no AaaLogin row,
					// so no key is created for them.
					if(!DCCoreUserHandler.isUserAvailable(techIdCriteria)){
						return apiKey;
					}
					apiKey = ApiFactoryProvider.getFetchOrAddAndFetchAPICredentials(false).fetchOrAddAndFetchAPICredentials(techUserID, USER_AUTOMATIC);
				}
			} catch (Exception ex) {
				userMgmtLogger.log(Level.SEVERE,"Exception while collecting api key details via API: "+ex);
			}
		    return apiKey;
	}
	
	/**
	 * Sorts the roles authorized for the login's account into read, write and admin lists by name
	 * suffix. For example, a role named ReportRead goes to "read", while a name with none of the
	 * three suffixes is dropped. Unlike the other handlers, exceptions propagate to the caller.
	 */
	public JSONObject getUserPermissions(APIRequest apiRequest) throws Exception{
		HashMap parameterList = apiRequest.getParameterList();
		Long loginId = (Long)parameterList.get("loginid");
		JSONObject userPermissionObj = new JSONObject();
		SelectQuery selectQuery = DCCoreUserHandler.getLoginAccountQuery();
		Criteria criteria = new Criteria(new Column("AaaLogin", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
		selectQuery.setCriteria(criteria);
		
		DataObject dataObject = com.adventnet.sym.server.util.SyMUtil.getPersistence().get(selectQuery);
		Row accountRow = null;
		Long accountId = null;
		// With no matching login, accountId stays null and is still passed to
		// getAuthorizedRolesForAccId.
		if(!dataObject.isEmpty())
		{
			accountRow = dataObject.getRow("AaaAccount");
			accountId = (Long) accountRow.get("ACCOUNT_ID");
		}
		Map<String, Long> authorizedRoleMap = DMUserHandler.getAuthorizedRolesForAccId(accountId);
		List readPriv = new ArrayList();
		List writePriv = new ArrayList();
		List adminPriv = new ArrayList();
		for(Map.Entry<String, Long> roleEntry : authorizedRoleMap.entrySet()) 
		{
			String roleName = roleEntry.getKey();
			if(roleName.endsWith("Read"))
				readPriv.add(roleName);
			else if(roleName.endsWith("Write"))
				writePriv.add(roleName);
			else if(roleName.endsWith("Admin"))
				adminPriv.add(roleName);	
		}
		
		userPermissionObj.put("read", readPriv);
		userPermissionObj.put("write", writePriv);
		userPermissionObj.put("admin", adminPriv);
		return userPermissionObj;
	}
	
	/**
	 * Finds the computers where the AD user with the given email is the active logged-on user. A
	 * user is matched by resource name within the same domain.
	 */
	public JSONObject getResourceBasedOnUserEmail(APIRequest apiRequest)
	{
		HttpServletRequest httpServletRequest = apiRequest.getHttpServletRequest();
		JSONObject responseJson = new JSONObject();
	 	try
        {
	 		String userEmail = httpServletRequest.getParameter("email");
        	SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));       	            

            // subQuery2 yields the matching AD user's resource ID, name and domain. subQuery1
            // yields the AgentContact resource IDs whose ACTIVE_LOGGED_ON_USERS text equals that
            // user's name.
            SelectQuery subQuery1 = new SelectQueryImpl(Table.getTable("AgentContact"));
        	SelectQuery subQuery2 = new SelectQueryImpl(Table.getTable("ADUser"));
            subQuery2.addJoin(new Join("ADUser", "Resource", new String[] {"RESOURCE_ID"}, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            subQuery2.addSelectColumn(Column.getColumn("ADUser", "RESOURCE_ID"));
            subQuery2.addSelectColumn(Column.getColumn("Resource", "NAME"));
            subQuery2.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            subQuery2.setCriteria(new Criteria (Column.getColumn("ADUser", "EMAIL_ADDR"),userEmail , QueryConstants.EQUAL , false));
            DerivedTable derivedTable2 = new DerivedTable("ADUSER_RESOURCE_JOIN_WITH_EMAIL",subQuery2);

        	subQuery1.addJoin(new Join(Table.getTable("AgentContact"),derivedTable2, new String[] {"ACTIVE_LOGGED_ON_USERS"}, new String[] {"NAME"},Join.INNER_JOIN));
        	subQuery1.addSelectColumn(Column.getColumn("AgentContact", "RESOURCE_ID"));  
        	DerivedTable derivedTable1 = new DerivedTable("AGENTCONTACT_temp2", subQuery1); 
        	
        	// Joining on both derived tables keeps only resources that are in the AD user's domain
        	// and that appear in the AgentContact result.
        	query.addJoin(new Join(Table.getTable("Resource"),derivedTable2,new String[] {"DOMAIN_NETBIOS_NAME"},new String[] {"DOMAIN_NETBIOS_NAME"},Join.INNER_JOIN));
        	query.addJoin(new Join(Table.getTable("Resource"), derivedTable1,  new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        	query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        	query.addSelectColumn(Column.getColumn("Resource", "NAME"));
        	query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_TYPE"));
        	DataObject dataObject = com.adventnet.sym.server.util.SyMUtil.getPersistence().get(query);
        	dataObject.size("Resource");
        	String resourceType;
        	
    		// Each row writes to the same keys, so with several matching resources the last row's
    		// ID and name are returned. No rows leaves the response empty, without a status.
    		if (dataObject != null)
            {
                Iterator resource = dataObject.getRows("Resource");
                while (resource.hasNext())
                {
                    Row row = (Row) resource.next();
                    
                    Long resourceId = (Long) row.get("RESOURCE_ID");
                    resourceType = row.get("RESOURCE_TYPE").toString();
                    String resourceName = row.get("NAME").toString();
                    
                    if(resourceId != null) {
                    	
		                 	responseJson.put("status", "success"); 
		                 	responseJson.put("resourceId", resourceId);
				            // RESOURCE_TYPE is compared as text. Only "1" adds resourceType
				            // "computer", and any other type simply leaves the key unset.
				            if(resourceType.equals("1")){
				            	
				            	responseJson.put("resourceType", "computer");
				            }
				            responseJson.put("resourceName", resourceName);
            		}
                    else
                    {
                    	responseJson.put("status", "error");
                    }
            	}
       		}
        }
        catch (Exception e)
        {
        	userMgmtLogger.log(Level.SEVERE,"Exception while getting the resource lastly used by the user : " ,e);
			// Setting the error status gets its own try because JSONObject.put declares
			// JSONException.
			try {
				responseJson.put("status", "error");
			}
			catch(Exception ex) {
				userMgmtLogger.log(Level.SEVERE,"Exception occurred while construction JSON : " ,e);
			}
        }	
		return responseJson;
	}	

	/**
	 * Base64-encodes the key's bytes in the platform default charset; null passes through
	 * unchanged. For example, "abc" becomes "YWJj".
	 */
	public static String getEncodedKey(String apiKey)
	{
		if(apiKey != null)
		{
			apiKey = Base64.encodeBase64String(apiKey.getBytes());
		}
		return apiKey;
	}
	
}
