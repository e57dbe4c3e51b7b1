/*
 * Implements the framework's REST API hooks for this product: turning a request's API key into an
 * auth model, picking the integration servlet path, checking resource ownership, edition and
 * license validity, and role-based authorization. Before an API call runs, preInvoker classifies
 * the caller by user agent or integration name, increments a usage-tracking counter and writes a
 * fixed-width row to a separate access log. Role lookups go through a shared cache keyed by login
 * ID and fall back to the database through the account ID. postDCStatustoSDP pushes a status
 * message over HTTP to whichever service-desk or asset integration is enabled. The ownership
 * checks set a thread-local flag that lifts customer filtering around their reads and then set it
 * back.
 */
package com.adventnet.sym.server.dcapi.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.sdp.SdpRequestImpl;
import com.adventnet.sym.server.util.SyMUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.akm.onpremise.akmexception.AKMException;
import com.me.ems.onpremise.apikeymgmt.core.util.APIKeyMgmtUtil;
import com.me.devicemanagement.framework.server.apikeymgmt.AuthUserDOModel;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.RestAPIOptionals;
import com.me.devicemanagement.framework.server.license.FreeEditionHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.metracker.METrackParamManager;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.server.util.FrameworkStatusCodes;
import com.me.devicemanagement.framework.webclient.api.util.DMApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state besides the static logger; shared state lives in the singletons, the
 * role cache and the customer thread-local.
 */
public class ApiImpl extends RestAPIOptionals implements DMApi {

	private static Logger logger = Logger.getLogger(ApiImpl.class.getName());

	/**
	 * When fromSDP is "true" (any case), the key comes from the apiKey parameter, falling back to
	 * the Authorization header if that is null or empty; otherwise only the header is read. Both
	 * branches build an intermediate model, serialize its framework part to JSON with Jackson and
	 * convert it back through the validator chosen by the boolean flag. An AKMException yields
	 * null instead of propagating; any other exception reaches the caller.
	 */
	@Override
	public AuthUserDOModel getAPIKeyDO(HttpServletRequest servletRequest) throws Exception {
		AuthUserDOModel authUserDOModel = null;
		try {
			String fromsdp = servletRequest.getParameter("fromSDP");
			String apiKey = null;
			if (fromsdp != null && fromsdp.equalsIgnoreCase("true")) {
				apiKey = servletRequest.getParameter("apiKey");
				if (apiKey == null || apiKey.isEmpty()) {
					apiKey = servletRequest.getHeader("Authorization");
				}
				authUserDOModel = APIKeyMgmtUtil.setAuthDoModel(apiKey, servletRequest);
				ObjectMapper objectMapper = new ObjectMapper();
				authUserDOModel = ApiFactoryProvider.getApiKeyValidations(true).convertToAuthDOModel(objectMapper.writeValueAsString(authUserDOModel.getAuthFWDOModel()));
			} else {
				apiKey = servletRequest.getHeader("Authorization");
				authUserDOModel = APIKeyMgmtUtil.setAuthDoModel(apiKey, servletRequest);
				ObjectMapper objectMapper = new ObjectMapper();
				authUserDOModel = ApiFactoryProvider.getApiKeyValidations(false).convertToAuthDOModel(objectMapper.writeValueAsString(authUserDOModel.getAuthFWDOModel()));
			}
			return authUserDOModel;
		} catch (AKMException e) {
			return null;
		}
	}
    
    /**
     * Returns a relative servlet path. The v3 integration path is chosen only when integration
     * mode is on and the build number parses as a long that is above 13001, or at least 13000 on
     * an MSP setup. Example: build "13001" gives the plugin servlet outside MSP but the
     * integration servlet under MSP; a non-numeric build leaves buildno null and always gives the
     * plugin servlet.
     */
    @Override
	public String urltoValidateSDPticket() throws Exception
	{
		String servletStr = "";
		String sdpBuildNumber = SolutionUtil.getInstance().getSDPBuildNumber();
		Long buildno = null;
		try
		{
			buildno = Long.parseLong(sdpBuildNumber);
			logger.log(Level.INFO,"build number for SDP",sdpBuildNumber);
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"Exception while getting sdp build no");
		}
		boolean bServiceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
		if(bServiceDeskEnabled && sdpBuildNumber != null)
		{
			if (buildno != null && (buildno > 13001L || (CustomerInfoUtil.getInstance().isMSP() && buildno >= 13000L))) {
				servletStr = "api/v3/DCIntegrationServlet";
			} else {
				servletStr = "servlets/DCPluginServlet";
			}  
		}
		else
		{
			servletStr = "servlets/DCPluginServlet";
		}
		return servletStr;
	}

    /**
     * True only if the login manages every resource ID, and the loop stops at the first unmanaged
     * one. An empty list returns false because isManaged starts false. Elements must be Long or
     * the cast throws. Customer filtering is lifted for the checks so resources of any customer
     * are visible, then set back to "false".
     */
    @Override
	public boolean isResourcesManagedByTech(Long loginID, List resourceIDList)
	{
		boolean isManaged = false;		
		CustomerInfoThreadLocal.setSkipCustomerFilter("true");
		for (Object o : resourceIDList) {
			Long resId = (Long) o;
			isManaged = DCCoreUserHandler.isUserManagingComputer(loginID, resId);
			if (!isManaged) {
				break;
			}
		}
		CustomerInfoThreadLocal.setSkipCustomerFilter("false");  
		return isManaged;
	}
    
	/**
	 * Returns true as soon as any deny-list entry matches the current license; entries are
	 * compared by exact case through String.valueOf, and unknown names are ignored. "Trial"
	 * matches license type "T"; "Enterprise" matches only when the license is neither trial nor
	 * free and the product type is Enterprise. An empty list returns false.
	 */
	@Override
	public boolean isInvalidEdition(List denyEditionList) {
		String productType = LicenseProvider.getInstance().getProductType();
		String licenseType = LicenseProvider.getInstance().getLicenseType();
		for (Object o : denyEditionList) {
			switch (String.valueOf(o)) {
			case "Free":
				if (FreeEditionHandler.getInstance().isFreeEdition()) {
					return true;
				}
				break;
			case "Trial":
				if(licenseType.equalsIgnoreCase("T")) {
					return true;
				}
				break;
			case "Professional":
				if(LicenseProvider.getInstance().isProfessionalEdition()) {
					return true;
				}
				break;
			case "UEM":
				if(InvUtil.isUEMEdition()) {
					return true;
				}
				break;
			case "Enterprise":
				if(!(licenseType.equalsIgnoreCase("T") || licenseType.equalsIgnoreCase("F")) && productType.equalsIgnoreCase("Enterprise")) {
					return true;
				}
				break;
			}
		}
		return false;
	}

    /**
     * Joins ManagedComputer to Resource and fetches rows that match both the customer and the ID
     * list, returning true only when the ManagedComputer row count equals the list size. Example:
     * three IDs, one owned by another customer, give two rows and so false. A repeated ID also
     * yields fewer rows than the list size and returns false. customerID must parse as a long;
     * that failure, like any other, is logged and gives false after the filter is reset.
     */
    @Override
	public boolean isResourcesManagedByCustomer(String customerID, List resourceIDList) throws Exception {
		try {
			CustomerInfoThreadLocal.setSkipCustomerFilter("true");
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
			selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
			Criteria customerCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), Long.valueOf(customerID),
					QueryConstants.EQUAL);
			Criteria resourceListcrit = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"),
					resourceIDList.toArray(new Long[resourceIDList.size()]), QueryConstants.IN);
			selectQuery.setCriteria(customerCrit.and(resourceListcrit));
			int listLength = resourceIDList.size();
			DataObject resDO = DataAccess.get(selectQuery);
			// The filter is reset before the result is evaluated, so both the success path and the
			// catch path restore it.
			CustomerInfoThreadLocal.setSkipCustomerFilter("false");
			if ((resDO == null || resDO.isEmpty() || resDO.size("ManagedComputer") != listLength)) {
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured while checking the resource is managed by customer or not :", ex);
			CustomerInfoThreadLocal.setSkipCustomerFilter("false");
			return false;
		}
	}
	
	/**
	 * Picks a tracker class: the mobile-app class for the two mobile user agents, the third-party
	 * class for the listed user agents or integration names, otherwise the common class. A missing
	 * User-Agent becomes the string "null" through String.valueOf, so it matches none of these.
	 * The tracking key is module plus '.' plus operationName, or requestUri when no operation name
	 * is given.
	 */
	@Override
	public int preInvoker(HashMap parameterList, JSONObject apiDetails) {
		String userAgent = String.valueOf(parameterList.get("User-Agent"));
		String integParam="";
		try {
			if (apiDetails.has("integrationName")) {
				integParam = (String) apiDetails.get("integrationName");
			}
			String className = "com.adventnet.sym.server.medc.METrackerCommonAPIImpl";
			if(userAgent!=null && (userAgent.equalsIgnoreCase("DCMobileAppAndroid") || userAgent.equalsIgnoreCase("DCMobileAppiOS"))) {
				className = "com.adventnet.sym.server.medc.MEDCTrackerMobileAppImpl";
			}else if(userAgent!=null && (userAgent.equalsIgnoreCase("Freshservice") || userAgent.equalsIgnoreCase("ServiceNow") || userAgent.equalsIgnoreCase("DCSpiceworks")) || integParam!=null && (integParam.equalsIgnoreCase("Zendesk") || integParam.equalsIgnoreCase("Jira") || integParam.equalsIgnoreCase("JiraCloud") || integParam.equalsIgnoreCase("DCSpiceworks") || integParam.equalsIgnoreCase("Spiceworks") || integParam.equalsIgnoreCase("ServiceDeskPlus"))) {
				className = "com.adventnet.sym.server.medc.METrackerThirdPartyIntegImpl";		
			}
			String moduleName = (String) parameterList.get("module");
			String metrackParamName = null;
			String secondParamValue = null;
			if (apiDetails.has("operationName")) {
				secondParamValue = (String) apiDetails.get("operationName");
			}else {
				secondParamValue = (String) apiDetails.get("requestUri");
			}
			// Example: module "patch" with operation "installpatch" gives "patch.installpatch".
			// Concatenation always yields a non-null string, so the next check rests on
			// moduleName; without a module the method returns the no-content code without tracking
			// or logging.
			metrackParamName = moduleName + '.' + secondParamValue;
			
			if(metrackParamName != null && moduleName!=null && metrackParamName!=null) {
				Properties meTrackProps = new Properties();
				meTrackProps.put("meTrackClassName", className );
				meTrackProps.put("meTrackParamName", metrackParamName);
				meTrackProps.put("integrationName",integParam);
				meTrackProps.put("userAgent",userAgent);
				// For software-deployment addConfig, the modify flag and the first package's
				// operation_type are added; parameterList must hold a JSONArray under "packages"
				// with at least one element, and a JSONException from an empty array is caught and
				// returns no-content.
				if(metrackParamName.equalsIgnoreCase("swdeployment.addConfig")) {
					String toModify = (String) parameterList.get("modify");
					JSONArray packageArray = (JSONArray) parameterList.get("packages");
					JSONObject packageDetails = (JSONObject) packageArray.get(0);
					String operationType = packageDetails.get("operation_type").toString();
					meTrackProps.put("toModify",toModify);
					meTrackProps.put("operationType",operationType);
				}
				
				// For patch install or uninstall, the modify flag defaults to "false" when absent,
				// and the operation value is passed through as the operation type.
				if(metrackParamName.equalsIgnoreCase("patch.installpatch") || metrackParamName.equalsIgnoreCase("patch.uninstallpatch")) {
								
					if(parameterList.containsKey("modify")) {
						String toModify = String.valueOf(parameterList.get("modify"));						
						meTrackProps.put("toModify",toModify);
					} else {
						meTrackProps.put("toModify","false");
					}
					String operationType = (String) parameterList.get("operation");
					meTrackProps.put("operationType",operationType);
				}
				// The counter is incremented before the access log is written, so a missing
				// request_method in apiDetails throws JSONException after counting and the method
				// returns no-content.
				METrackParamManager.incrementMETrackParams(meTrackProps);
				
				//Generate API access log
				String requestMethod = apiDetails.get("request_method").toString();
				String userName = (String) parameterList.get("username");
				
				logAPIAccess(metrackParamName, integParam, userAgent, requestMethod, userName );
			} else {
				return FrameworkStatusCodes.NO_CONTENT_RESPONSE_CODE;
			}

		} catch (JSONException ex) {
			logger.log(Level.SEVERE, "Excepting occured in classifying and adding METracking from API ", ex);
			return FrameworkStatusCodes.NO_CONTENT_RESPONSE_CODE;
		}
		return FrameworkStatusCodes.SUCCESS_RESPONSE_CODE;
	
	}
	
	 /**
	  * Builds one pipe-separated row and pads after each field with SyMUtil.fillgaps so the
	  * columns line up under the log headers; each pad argument is the column width minus the
	  * value's length plus a 10-character gap. Example: "patch.installpatch" has 18 characters, so
	  * (22 - 18) + 10 = 14 is passed. A null requestMethod or userName throws, and the exception
	  * is only logged at INFO.
	  */
	 private void logAPIAccess(String metrackParamName, String integParam, String userAgent, String requestMethod, String userName) {
	    	try {
	    		Logger accessLogger = getAPIAccessLogger();
	    		
	    		int apiNameLen = 22;
	    		int apiMethodLen = 10;
	    		int apiUserLen = 20;
	    		int headerParamLen = 30;
	    		int gapLen = 10;

	    		String apiHeaderParam = "General"; 

    			String printStr = metrackParamName+"|||"; 
    			printStr = SyMUtil.fillgaps(printStr,(apiNameLen-metrackParamName.length())+gapLen);
    			printStr = printStr + requestMethod+"|||";
    			printStr = SyMUtil.fillgaps(printStr,(apiMethodLen-requestMethod.length())+gapLen);
    			printStr = printStr+userName+"|||";
    			printStr = SyMUtil.fillgaps(printStr,(apiUserLen-userName.length())+gapLen);
    			
    			// The last column shows the user agent for a smaller set of agents, else the
    			// integration name for the listed integrations, else "General"; these sets differ
    			// from the ones preInvoker uses to pick a tracker class.
    			if(userAgent!=null && (userAgent.equalsIgnoreCase("DCMobileAppAndroid") || userAgent.equalsIgnoreCase("DCMobileAppiOS") || userAgent.equalsIgnoreCase("ServiceNow") || userAgent.equalsIgnoreCase("DCSpiceworks"))) {
    				apiHeaderParam = userAgent;
    			} else if (integParam!=null && (integParam.equalsIgnoreCase("Freshservice") || integParam.equalsIgnoreCase("Zendesk") || integParam.equalsIgnoreCase("Jira") || integParam.equalsIgnoreCase("DCSpiceworks") || integParam.equalsIgnoreCase("Spiceworks") || integParam.equalsIgnoreCase("ServiceDeskPlus"))) {
    				apiHeaderParam = integParam;
    			}
    			
    			printStr =printStr + apiHeaderParam+"|||";
    			printStr = SyMUtil.fillgaps(printStr,(headerParamLen-apiHeaderParam.length())+gapLen);
	    		
	    		accessLogger.log(Level.INFO, printStr);
	    	
		}catch(Exception e) {
			logger.log(Level.INFO, "Exception occured while generating API Access Log :"+e);
		}
    }
	    
	
	/**
	 * Called on every access-log write; hands the file name, both header lines and the logger name
	 * to SyMUtil.dataPopulationFileHandling, then returns the logger of that name.
	 */
	private Logger getAPIAccessLogger(){
		String LOGGER_LINE1 = "     API_NAME                       METHOD                           USER                          USER-AGENT ";
		String LOGGER_LINE2 = "----------------------         ----------------             --------------------          ------------------------------";
		SyMUtil.dataPopulationFileHandling("dcapiaccesslog0.txt",LOGGER_LINE1,LOGGER_LINE2,"DCAPIAccessLogger");
		return Logger.getLogger("DCAPIAccessLogger");
	}
	
	/**
	 * API versions below 1.2 and a null roleNames always pass, and a non-numeric version throws
	 * NumberFormatException. Otherwise roleNames is split on commas with only the outer whitespace
	 * trimmed, so in "A, B" the second entry is " B" and will not match. The split names are
	 * intersected with the user's role names, and any overlap authorizes; example: required "A,B"
	 * with the user holding only "B" returns true.
	 */
	@Override
	public boolean getRolesAndCheckAuthorization(Long loginId, String roleNames, String apiVersion) throws Exception {
	 	//To handle backward compatibility. API's present in previous version shouldn't have any restriction. 
		float requestAPIVersion = Float.parseFloat(apiVersion);
		if(requestAPIVersion < 1.2) {
			return true;
		}
		if(roleNames == null) //API's doesn't request any roles
			return true;
		String[] roles =roleNames.trim().split(",");
		Map<String, Long> authorizedRoleMap = getRoleListForUser(loginId);
		List userRoleList = new ArrayList(authorizedRoleMap.keySet());
		userRoleList.retainAll(Arrays.asList(roles));
		if (userRoleList.size() >0) {
			return true;
		}
		else {
			return false;
		}	
	}

	/**
	 * The cache maps login ID to that user's role-name map. On a miss, roles are loaded through
	 * the account ID, demo mode strips write and admin roles, and the whole login map is put back.
	 * If no cache exists yet, a new map holding only this login is stored.
	 */
	public Map getRoleListForUser(Long loginId) throws Exception
	{
		Map<Long, Object> roleListForLoginId = new TreeMap<Long, Object>();
		Map<String, Long> authorizedRoleMap = new TreeMap<String, Long>();
		String cacheName = "API_USER_ROLE_CACHE";
		boolean isDataAvailableInCache = false; 
		if(ApiFactoryProvider.getCacheAccessAPI().getCache(cacheName, 2) != null)
		{
			roleListForLoginId = (Map)ApiFactory.getCacheAccessAPI().getCache(cacheName);
			if(roleListForLoginId.containsKey(loginId)) {
				isDataAvailableInCache = true;
				authorizedRoleMap = (Map)roleListForLoginId.get(loginId);
			}
		}		
		if(!isDataAvailableInCache) {
			authorizedRoleMap = DMUserHandler.getAuthorizedRolesForAccId(this.getAccountIdForLoginId(loginId));
			if(ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
				authorizedRoleMap = filterReadRolesForUser(authorizedRoleMap);
			}
			roleListForLoginId.put(loginId, authorizedRoleMap);
			ApiFactoryProvider.getCacheAccessAPI().putCache(cacheName, roleListForLoginId);
		}
		return authorizedRoleMap;	
	}
	 /**
	  * Uses the first AaaAccount row returned by the login-account query filtered to this login.
	  * Returns null when no row matches or when a DataAccessException is logged.
	  */
	 public Long getAccountIdForLoginId(Long loginId) {
			Long accountId = null;
			try{
				SelectQuery selectQuery = DCCoreUserHandler.getLoginAccountQuery();
				Criteria criteria = new Criteria(new Column("AaaLogin", "LOGIN_ID"), loginId,QueryConstants.EQUAL);
				selectQuery.setCriteria(criteria);
				DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
				Row accountRow = null;
				if(!dataObject.isEmpty()){
					accountRow = dataObject.getRow("AaaAccount");
					accountId = (Long)accountRow.get("ACCOUNT_ID");
				}
			}
			catch (DataAccessException ex) {
				logger.log(Level.SEVERE,"Exception while getting account ID for login ID",ex);
			}
			return accountId;
		}
	
	/**
	 * Removes, in place, every role whose name ends in "Write" or "Admin" and returns the same
	 * map. Keys are collected during iteration and removed afterwards, so the map is not changed
	 * while it is being iterated.
	 */
	private Map<String, Long> filterReadRolesForUser(Map<String, Long> authorizedRoleMap) {
		List rolesToRemove = new ArrayList();
		Iterator<Map.Entry<String, Long>> it = authorizedRoleMap.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, Long> entry = it.next();
			if(entry.getKey().endsWith("Write") || entry.getKey().endsWith("Admin")){
				rolesToRemove.add(entry.getKey());
			}
		}
		authorizedRoleMap.keySet().removeAll(rolesToRemove);
		return authorizedRoleMap;
	}
	
	/**
	 * Service-desk mode takes precedence over asset mode. Builds above 12003 (service desk) or
	 * 6971 (asset) get the v3 servlet URL, carrying the status code and URL-encoded message in the
	 * query string with no body. Older builds get /MEProductStatus with a JSON body of product,
	 * action, code, message and remarks, so remarks are sent only on that path. With neither mode
	 * enabled, baseURL stays empty, new URL("") throws, and the exception is logged.
	 */
	public void postDCStatustoSDP(int error_code, String message, String remarks)
    {
	    String line = null;
	    OutputStreamWriter osw = null;
	    BufferedReader rd = null;
        try
        {
        	boolean bServiceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
    		boolean bAssetExplorerEnabled = SolutionUtil.getInstance().isAEIntegrationMode();
    		String baseURL = "";
    		String authenticationKey = "";
    		if (bServiceDeskEnabled) {
    			String sdpBuildNumber = SolutionUtil.getInstance().getSDPBuildNumber();
    			Long buildno = null;
    			try {
    				buildno = Long.parseLong(sdpBuildNumber);
    			} catch (NumberFormatException e) {
    				logger.log(Level.INFO, "Exception while getting sdp build no");
    			}
    			if (sdpBuildNumber != null && buildno != null && buildno > 12003L) {
    				baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL() + "/api/v3/DCIntegrationServlet?operation=post_service_status&status_code=" + error_code+"&message="+URLEncoder.encode(String.valueOf(message), "UTF-8");
    			} else {
    				baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL() + "/MEProductStatus";
    			}
    			authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
    		} 
    		else if (bAssetExplorerEnabled) {
    			Long buildno = SdpRequestImpl.getInstance().getAndUpdateBuildNumberFromAE();
    			if (buildno!=null && buildno > 6971L) {
    				baseURL = SDPNotificationUtil.getInstance().getAssetExplorerBaseURL() + "/api/v3/DCIntegrationServlet?operation=post_service_status&status_code=" + error_code+"&message="+URLEncoder.encode(String.valueOf(message), "UTF-8");
    			} else {
    				baseURL = SDPNotificationUtil.getInstance().getAssetExplorerBaseURL() + "/MEProductStatus";
    			}
    			authenticationKey = SolutionUtil.getInstance().getServerSettings("AssetExplorer").getProperty("AUTHENDICATION_KEY");
    		}
    		logger.log(Level.INFO, "---------------------URL to post productstatus------------------" + baseURL);
    		URL urlObj = new URL(baseURL);
    		
    		JSONObject dcServiceResponse = new JSONObject();
			if (baseURL.contains("/MEProductStatus")) {
				dcServiceResponse.put("product_name", "DESKTOPCENTRAL");
				dcServiceResponse.put("action", "post_service_status");
				JSONObject response = new JSONObject();
				response.put("status_code", error_code);
				response.put("message", message);
				response.put("remarks", remarks);
				dcServiceResponse.put("value", response);
			}
    		URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, "application/json", true, true, true);
    		// The stored key is passed through Encoder.convertFromBase before it is set as the
    		// AUTHTOKEN header.
    		if (authenticationKey != null)
    			conn.setRequestProperty("AUTHTOKEN", Encoder.convertFromBase(authenticationKey));
    		// The output stream is opened even on the v3 path, where nothing is written to it.
    		osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
    		if (baseURL.contains("/MEProductStatus")) {
    			osw.write(dcServiceResponse.toString());
    			osw.flush();
    		}
            // Reading the response completes the exchange; the body is only logged and not parsed.
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer strbuff = new StringBuffer();
            while ((line = rd.readLine()) != null)
	        {
                strbuff.append(line);	            
	        }
            logger.log(Level.INFO, "---------------------Response from sdp/ae-----------------" + strbuff);
    		
        }
        catch(Exception e)
        {
        	logger.log(Level.SEVERE,"Exception while sending the Desktop Central service status to SDP");
        }
        finally
        {
        	// Each close has its own try, so a failing writer close does not stop the reader from
        	// closing.
        	try {
        		if (osw != null) {
        			osw.close();
        		}
        	} catch (Exception ex) {
        		logger.log(Level.WARNING, "Exception while closing the writer", ex);
        	}
        	try {
        		if (rd != null) {
        			rd.close();
        		}
        	} catch (Exception ex) {
        		logger.log(Level.WARNING, "Exception while closing the reader", ex);
        	}
        }
    }
	
	/**
	 * Looks up a mapping by both user name and domain name and returns the mapped name from the
	 * first matching row. The input userName is returned when nothing matches or when a lookup
	 * error is logged.
	 */
	public String getDCSDPMappedUserName(String userName, String domainName) {
		String pluginName = userName;
		try {
			Criteria criteria = new Criteria(new Column("SDPDCMappedUser", "SDPUSERNAME"), userName, QueryConstants.EQUAL);
			Criteria domainCrit = new Criteria(new Column("SDPDCMappedUser", "SDPDOMAINNAME"), domainName, QueryConstants.EQUAL);
			criteria = criteria.and(domainCrit);
			DataObject existingDO = DataAccess.get("SDPDCMappedUser", criteria);
			if(!existingDO.isEmpty()) {
				Row row = existingDO.getFirstRow("SDPDCMappedUser");
				pluginName = (String)row.get("DCUSERNAME");
			}
		}catch(Exception e) {
			logger.log(Level.SEVERE, "Error while getting the DCSDPMAPPEDUSER", e);
		}
		return pluginName;
	}
	
	/**
	 * Versions below 1.2 always pass. A free license is valid unless a free-edition forward is
	 * required. Other licenses are checked only when an expiry message is required and the expiry
	 * date is not "never": a trial fails when its evaluation days are negative, and any other
	 * license fails when its parsed expiry date is before now.
	 */
	@Override
	public boolean checkProductValidity(String apiVersion) {
		//To handle backward compatibility. API's present in previous version shouldn't have any restriction. 		
		float requestAPIVersion = Float.parseFloat(apiVersion);
		if(requestAPIVersion < 1.2) {
			return true;
		}
		String licenseType = LicenseProvider.getInstance().getLicenseType();
		if(licenseType != null && licenseType.equalsIgnoreCase("F")) {
			if(LicenseProvider.getInstance().isFreeEditionForwardRequired()) {
				return false;
			}else {
				return true;
			}
		}
		String expiryDate=LicenseProvider.getInstance().getProductExpiryDate();
		if(LicenseProvider.getInstance().isLicenseExpiryMsgRequired() && !"never".equals(expiryDate)) {
			long noOfDays=LicenseProvider.getInstance().getEvaluationDays();
			if(licenseType!=null && licenseType.equals("T")) { //Trial expired
				if(noOfDays<0) {
					return false;
				}
			}else{
				long expDate=DateTimeUtil.convertDateToLong(expiryDate," ");
				// Adding zero days leaves the calendar at the current instant, so the expiry date
				// is compared against the present time and not against the start of the day.
				Calendar cal = Calendar.getInstance();
				Date today = new Date();
				cal.setTime(today);
				cal.add(Calendar.DATE, 0);
				long thisDay = cal.getTime().getTime();
				if(expDate < thisDay) { //Expired subscription
					 return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Both login hooks are empty here, so calls to them have no effect.
	 */
	@Override
	public void mobileAppLoginEntry(JSONObject authenticateSummary, String userAgent){}
	@Override
	public void handlePostLogin(JSONObject authenticateSummary, String userAgent, String integrationName, String userName){}
	
	
	/**
	 * True only when inventory integration mode is on and the enabled integration, service desk
	 * first, reports status 1 for the login. The status defaults to -1, so no enabled integration
	 * or a logged exception gives false.
	 */
	@Override
	public boolean isHiddenUser(long loginId){
		boolean isIntegrationManagedUser = false;
		long sdpUserStatus = -1;
		try{
			if(!SolutionUtil.getInstance().isInvIntegrationMode()){
				return isIntegrationManagedUser;
			}
			boolean serviceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
			boolean assetExplorerEnabled = SolutionUtil.getInstance().isAEIntegrationMode();
			if(serviceDeskEnabled){
				sdpUserStatus = SolutionUtil.getInstance().getSDPUserStatus(loginId,"HelpDesk");
			}else if(assetExplorerEnabled){
				sdpUserStatus = SolutionUtil.getInstance().getSDPUserStatus(loginId,"AssetExplorer");
			}
		}catch(Exception e){
			logger.log(Level.WARNING,"Exception while Checking  Hidden User ",e);
		}
		if(sdpUserStatus == 1L){
			isIntegrationManagedUser =true;
		}
		return isIntegrationManagedUser;
	}
	
	/**
	 * Delegates directly to SolutionUtil with no extra checks.
	 */
	@Override
	public boolean isBundledIntegration() {
		return SolutionUtil.getInstance().isBundledIntegration();
	}
}
