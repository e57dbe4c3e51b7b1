/*
 * Serves the on-premise remote desktop API calls: connection details and chat status for a viewing
 * session, re-checking a user's password against a domain or a local account, usage counters,
 * web-server settings edits, run-as credential lookups, and preparing and streaming
 * screen-recording videos. The class keeps no instance state, so every call stands alone and
 * delegates to singleton handlers and utility classes. Most methods turn any failure into a
 * DCAPIException with status 500. Screen recordings need their calls in order:
 * extractRDSScreenRecVideoFile starts extraction, getExtractionStatus reports progress, and
 * downloadExtractedVideoFile streams the temp file the extraction produced and then deletes it.
 */
package com.me.dcop.remotecontrol.api.v1.service;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCCredentialManager;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.medc.MEDCTrackerRDSImpl;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.tools.RDSChatHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.ToolsArchiveUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.core.SingleConfigUtil;
import com.me.dc.tools.remotecontrol.api.v1.core.RDSHandler;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.dconpremise.server.tools.ScreenRecordingUtil;
import com.me.dconpremise.start.util.DCWebServerUtil;
import com.me.dcop.factory.RDSOnPremiseInterface;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.winaccess.ADAccessProvider;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil;
import com.me.ems.framework.common.api.utils.FileStreamingOutput;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.internal.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless implementation of RDSOnPremiseInterface, so one instance can serve concurrent
 * requests; all sharing happens in the static logger and the singletons it calls.
 */
public class RDSOnPremiseService implements RDSOnPremiseInterface {
	
    /**
     * Simple class name, passed to SyMLogger.error and used as the "Class::method - " prefix in
     * log lines.
     */
    private static String sourceClass = RDSOnPremiseService.class.getSimpleName();
    /**
     * Named "RDSLogger" so these messages land in the same log as the other remote desktop classes
     * that use that name; protected so subclasses write there too.
     */
    protected static Logger logger = Logger.getLogger("RDSLogger");

    @Override
	public Map<String, Object> getConnectionDetails(Long resourceId, String protocol, String userName, String clientIP, Long loginId, String isAlreadyConnectTech, String sdpTicketId, boolean forceViewOnly, HttpServletRequest servletRequest) throws DCAPIException {
		// Formatted once as "RDSOnPremiseService::getConnectionDetails - " and passed as the {0}
		// argument of the log calls below.
		String sourceMethod=String.format("%s::%s - ", sourceClass, "getConnectionDetails");
		try {
			logger.log(Level.INFO, "{0}################### Get RDS connection details ################", sourceMethod);
			// The account ID comes from the authenticated request context, not from the loginId
			// argument; both are handed to the handler.
			Long accountId=ApiFactoryProvider.getAuthUtilAccessAPI().getAccountID();
			logger.log(Level.INFO, "{0} -> Viewing Desktop starts for UserName : {1}", new Object[]{sourceMethod,userName});
			logger.log(Level.FINE, "Resource ID : {0}, client IP {1}",new Object[]{resourceId, clientIP});
			// RDSHandler builds the base map; the keys added below are written into that same map.
			Map<String,Object> connDetailsMap =RDSHandler.getInstance().getRdsConnection(resourceId, loginId, accountId, protocol, userName, isAlreadyConnectTech, clientIP, forceViewOnly);
			// Ticket fields are added only when the request came with a ticket ID; without one,
			// neither sdpTicketID nor isWorklogSupported appears in the result.
			if(sdpTicketId!=null) {
				connDetailsMap.put("sdpTicketID", sdpTicketId);
				Properties props = SolutionUtil.getInstance().getServerSettings("HelpDesk");
			    if(props!=null){
			        Boolean isEnabled = (Boolean)props.get("IS_ENABLED");
			        Boolean sdpRDSEnabled = SolutionUtil.getInstance().isRDSIntegrationMode();
			        // Worklog support needs both the HelpDesk IS_ENABLED setting and the RDS
			        // integration mode; if the HelpDesk settings are missing (props null), the
			        // flag is left out entirely rather than set to false.
			        if(isEnabled && sdpRDSEnabled) {
			        	connDetailsMap.put("isWorklogSupported", Boolean.TRUE);
			        } else {
			        	connDetailsMap.put("isWorklogSupported", Boolean.FALSE);
			        }
			    }
			}
			// Echoes the caller's login ID back, which the client can send again on later calls
			// for the same session.
			connDetailsMap.put("loginID", loginId);
			return connDetailsMap;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[]{});
		}
	}
    
    @Override
	public Map<String, Object> getChatStatus(String userName, Long userId, String techSessionId) throws DCAPIException {
        Map<String, Object> rdsChatStatus = new HashMap<String, Object>();
        try {
            // The chat handler returns one shared status table; only its "To_be_Start" entry is
            // read here.
            HashMap chatFullHash = RDSChatHandler.getInstance().getRDSChatStatusForThread();
            HashMap toBeStartHash = (HashMap) chatFullHash.get("To_be_Start");
            //If this flag is not empty, then we need to start the thread.
            if (toBeStartHash != null && !toBeStartHash.isEmpty()) {
                // Pending chats: chatStatusInfo is a JSONArray built for this user and technician
                // session.
                JSONArray jsonArray = RDSChatHandler.getInstance().getJSONForToBeStartHash(toBeStartHash, userName, techSessionId);
                rdsChatStatus.put("chatStatusInfo", jsonArray);
            } else {
                // No pending chats: chatStatusInfo becomes a map with a single boolean
                // chatThreadStatus, so clients must handle both shapes under the same key.
                boolean isChatThreadRunningForTech = RDSChatHandler.getInstance().isTechAlreadyInitRDSChat(userId, techSessionId);
                Map<String, Object> chatThreadStatusMap = new HashMap<String, Object>();
                chatThreadStatusMap.put("chatThreadStatus", isChatThreadRunningForTech);
                rdsChatStatus.put("chatStatusInfo", chatThreadStatusMap);
            }
            return rdsChatStatus;
        } catch (Exception exp) {
            RDSOnPremiseService.logger.log(Level.SEVERE, "Exception while checking RDS chat status", exp);
    		throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[]{});
        }
	}

	@Override
	public Map validatePassword(Map paramsMap) throws DCAPIException {
		Map resMap = new HashMap();
		try{
			// The password arrives Base64-encoded under encodedPassword; a missing
			// encodedPassword, loginName or domainName key throws NullPointerException here, which
			// is reported as a 500.
			String password = Base64.decodeAsString(paramsMap.get("encodedPassword").toString());
			String loginName = paramsMap.get("loginName").toString();
			String domainName = paramsMap.get("domainName").toString();
			Boolean isValid = Boolean.FALSE;
			// A domain name of "-" (any case) marks a local account; any other value is treated as
			// a domain NetBIOS name.
			if((domainName != null) && (!domainName.equalsIgnoreCase("-"))){
				//this is AD user so do AD validation
				isValid = validateADUser(loginName, domainName, password);
			} else {
				//DC user - local aaa user
				isValid = validateDCUser(loginName, password);
			}
			// Both validators return false instead of throwing on lookup or validation errors, so
			// a wrong password and a failed lookup both give isValid false with status 200.
			resMap.put("isValid", isValid);
		}catch(Exception e){
			SyMLogger.error(logger, sourceClass, "validatePassword", "validatePassword : Exception occoured in validatePassword()....", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[]{});
		}
		return resMap;
	}
	
	/**
	 * Looks up the domain's stored connection data, then asks ADAccessProvider to bind with the
	 * given credentials. Returns false when the domain is not managed, when validation reports a
	 * non-zero error code, or when any exception occurs.
	 */
	public Boolean validateADUser(String loginName,String domainName, String password){
	   Boolean isValid = Boolean.FALSE;
	   try{
			DataObject domainDo = getDomainInfoDataObject(domainName);   
			// An empty result means no managed domain matches this NetBIOS name, so validation is
			// skipped and false is returned.
			if (!domainDo.isEmpty()) {
				Row domainRow = domainDo.getFirstRow("ManagedDomain");
				String adDomainName = (String)domainRow.get("AD_DOMAIN_NAME");
				String dcName = (String)domainRow.get("DC_NAME");
				Boolean isSSL =false;
				int portNo = 0;
				// ManagedDomainConfig is left-joined and may be missing; then the defaults isSSL
				// false and port 0 are passed to the provider unchanged.
				if (domainDo.containsTable("ManagedDomainConfig")) {
					Row domainConfRow = domainDo.getFirstRow("ManagedDomainConfig");
					if (domainConfRow != null) {
						isSSL = (Boolean)domainConfRow.get("USE_SSL");
						portNo = (Integer)domainConfRow.get("PORT_NO");
					}
				}
				int errorcode = ADAccessProvider.getInstance().validatePasswordWithErrorCode(domainName, adDomainName, dcName, loginName, password,isSSL, portNo);
				// Error code 0 is the only value taken as success; every other code leaves isValid
				// false.
				if(errorcode == 0){
					isValid = Boolean.TRUE;
				}
			}
	   }catch(Exception ex){
		   logger.log(Level.SEVERE, "Exception while validating domain " + domainName , ex);
	   }
	   return isValid;
	}
	
	/**
	 * Re-hashes the given password with the salt and algorithm stored in the account's AaaPassword
	 * row and compares the result with the stored hash, so the plain password is never read back
	 * from storage.
	 */
	public Boolean validateDCUser(String loginName,String password){
	   Boolean isValid = Boolean.FALSE;
	   try{
		   String serviceName = SYMClientUtil.getServiceName(loginName);
		   // The service name is derived from the login name and is needed to pick the right
		   // account record.
		   DataObject accountDO = AuthDBUtil.getAccountDO(loginName, serviceName);
		   // If no account or password row exists, the reads below fail, the exception is logged,
		   // and the method returns false.
		   Row passRow = accountDO.getFirstRow("AaaPassword");
           String salt = (String) passRow.get("SALT");
           String algorithm = (String) passRow.get("ALGORITHM");
           String oldPassword = (String) passRow.get("PASSWORD");
           String newPassword = AuthUtil.getEncryptedPassword(password, salt, algorithm);
            // The comparison is an exact string match of the two encrypted forms; the same salt
            // and algorithm must be used on both sides for a correct password to match.
            if (oldPassword.equals(newPassword)) {
                isValid = Boolean.TRUE;
            }
	   }catch(Exception ex){
		   logger.log(Level.SEVERE, "Exception while validating DC user", ex);
	   }
	   return isValid;
	}
	/**
	 * Loads the Resource row whose DOMAIN_NETBIOS_NAME equals the given name, together with its
	 * ManagedDomain row and, where present, its ManagedDomainConfig row.
	 */
	private DataObject getDomainInfoDataObject(String strNetBIOSName) throws Exception
    {
        Table baseTable = new Table("Resource");
        Column col = new Column("Resource", "DOMAIN_NETBIOS_NAME");
        Criteria criteria = new Criteria(col, strNetBIOSName, QueryConstants.EQUAL, false);
        SelectQuery query = new SelectQueryImpl(baseTable);
        // Inner join: a Resource without a ManagedDomain row is dropped, so only managed domains
        // can match.
        query.addJoin(new Join("Resource", "ManagedDomain", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        // Left join keeps domains that have no config row; validateADUser checks for that table
        // before reading it.
        query.addJoin(new Join("ManagedDomain", "ManagedDomainConfig", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
        // Selects every column of all three tables, since the caller reads fields from both
        // ManagedDomain and ManagedDomainConfig.
        query.addSelectColumn(new Column(null, "*"));
        query.setCriteria(criteria);
        DataObject dobj = SyMUtil.getPersistence().get(query);
        return dobj;
    }
	
	@Override
	public void getRDSRunAsMETracking(String trackingType) throws DCAPIException {
	    logger.log(Level.INFO,"Entering getRDSRunAsMETracking...");
	    try{
		if(trackingType != null){
		    if(trackingType.equals("QL_RUNAS_SELECT_USER")){
			MEDCTrackerRDSImpl.incrementMETrackParamValues("QlRunasSelectUserCount");
		    }
		    else if(trackingType.equals("QL_RUNAS_ADD_USER")){
			MEDCTrackerRDSImpl.incrementMETrackParamValues("QlRunasAddUserCount");
		    }
		    else if(trackingType.equals("QL_RUNAS_SELECT_COMMAND")){
			MEDCTrackerRDSImpl.incrementMETrackParamValues("QlRunasSelectCommandCount");
		    }
		}
		return;
	    }catch(Exception e){
		SyMLogger.error(logger, sourceClass, "getRDSRunAsMETracking", "getRDSRunAsMETracking : Exception occurred in getRDSRunAsMETracking()....", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[]{});
	    }
	}
	
	@Override
	public void updateFileTransferPortStatus(String paramName, String paramValue, DCUser dcUser) throws DCAPIException {
	    logger.log(Level.INFO, "Entering fileTransferPortOperation...");
	    try{
		// The parameter name is compared case-insensitively; any other name is only logged and
		// nothing is changed.
		if(paramName.equalsIgnoreCase("fileTransferPort")){
		    String userName = dcUser.getName();
			Boolean isAdmin = dcUser.isAdminUser();
			// Only admin users may change the setting; a non-admin request is logged and returns
			// normally, so the caller sees no error.
			if(isAdmin) {
				//for authorized users
				if(paramValue != null){
				    Properties wsSettingsProps = WebServerUtil.getWSSettingsProps();
				    // Only "true" or "false" in any case are accepted, and the value is stored as
				    // received, so "TRUE" is written as "TRUE".
				    if(paramValue.equalsIgnoreCase("true") || paramValue.equalsIgnoreCase("false")){
					wsSettingsProps.setProperty("DisableFTPort", paramValue);
					// The whole properties set is written back, so the change persists in the web
					// server settings file.
					WebServerUtil.storeWSSettingsProps(wsSettingsProps);
					logger.log(Level.INFO, " Updated WSSettings.conf for File Transfer. Value - {0} by {1}",
						new Object[]{paramValue, userName});
				    }
				    else{
					logger.log(Level.INFO, "Wrong value found in for Disable File Transfer. Value  - {0} by {1}",
						new Object[]{paramValue, userName});
				    }
				}
			} 
			else {
				logger.log(Level.INFO, "Insufficient privileged user tried to Disable File Transfer. Value - {0} by {1}",
					new Object[]{paramValue, userName});
			}
		}
		else{
		    logger.log(Level.INFO, "Unrecognized param Name {0} by {1}",
			new Object[]{paramValue, paramName});
		}
		return;
	    }catch(Exception ex){
		SyMLogger.error(logger, sourceClass, "showRDSSettings", "showRDSSettings : Exception occoured in showRDSSettings()....", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[]{});
	    }
	}
	
	@Override
	public void editWsSettings(Map wsParams) throws DCAPIException {
	    logger.log(Level.INFO, "editWsSettings - Editting WS Settings Conf file");
	    try{
		// Missing wsKey or wsValue entries throw NullPointerException here, which is reported as a
		// 500.
		String wsKey = wsParams.get("wsKey").toString();
		String wsValue = wsParams.get("wsValue").toString();
		Properties wsProps = DCWebServerUtil.getWSSettingsProps();
		if((wsProps != null) && (wsKey != null)){
		    logger.log(Level.INFO, "editWsSettings - Updating {0} : {1}", new Object[]{wsKey, wsValue}); 
		    // Only keys that already exist in the settings are updated; an unknown key is logged
		    // and nothing new is added, which keeps requests from creating arbitrary settings.
		    if(wsProps.getProperty(wsKey) != null){
			wsProps.setProperty(wsKey, wsValue);
			DCWebServerUtil.storeWSSettingsProps(wsProps);
		    }
		    else{
			logger.log(Level.INFO, "editWsSettings - Requested param name not found in WS Settings");
		    }
		}
		else{
		    logger.log(Level.SEVERE, "editWsSettings - Unable to retrieve WS Settings props");
		}
		return;
	    }catch(Exception e){
		SyMLogger.error(logger, sourceClass, "editWsSettings", "editWsSettings : Exception occurred in editWsSettings()....", e);
		throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[]{});
	    }
	}
	
	@Override
	public void setViewerValue(String viewer, Long customerId, HttpServletRequest servletRequest) throws DCAPIException {
		try{
		    // The technician is the account of the authenticated request, so each technician keeps
		    // a separate viewer type per customer.
		    Long techID = ApiFactoryProvider.getAuthUtilAccessAPI().getAccountID();
		    Properties prop = new Properties();
	    	// Properties rejects a null value, so a null viewer throws here and is reported as a
	    	// 500.
	    	prop.put("VIEWER_TYPE", viewer);
	    	RDSUtil.getInstance().updateRCSettingsTechMapping(customerId, techID, prop);
		    return;
		}catch(Exception e){
			SyMLogger.error(logger, sourceClass, "setPromptUser", "Exception occoured in setPromptUser()....", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[]{});
		}
	}
	
	@Override
	public Map<String, Object> getClipboardData(String sessionIDStr, String viewerIDStr) throws DCAPIException {
		try {
			// Both IDs arrive as strings; a non-numeric value throws NumberFormatException,
			// reported as a 500.
			long sessionId = Long.parseLong(sessionIDStr);
			long viewerId = Long.parseLong(viewerIDStr);
			Map<String, Object> cbMap = RDSHandler.getInstance().getClipboardDataInTomcatGateway(sessionId,viewerId);
			return cbMap;
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "getClipboardData", "Exception occurred in getClipboardData()....", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[]{});
		} 
	}
	
	@Override
	public void toolsRDSActions(Map<String, Object> rdsParams) throws DCAPIException {
	    logger.log(Level.INFO, "toolsRDSActions - Performing the actions for Tools and RDS");
	    try{
		// A missing action, rdsKey or rdsValue throws NullPointerException here, reported as a
		// 500.
		String action = rdsParams.get("action").toString();
		String rdsKey = rdsParams.get("rdsKey").toString();
		String rdsValue = rdsParams.get("rdsValue").toString();
		Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		// "mmActions" must match exactly while "closeMojaveMessage" matches in any case; any other
		// action is accepted and does nothing.
		if(action.equals("mmActions") ||action.equalsIgnoreCase("closeMojaveMessage")){
			// The key and value are stored per technician, using the login ID of the authenticated
			// request.
			ToolsCommonUtil.getInstance().setToolsTechParam(technicianID,rdsKey,rdsValue);
		}
		return;
	    }catch(Exception e){
		SyMLogger.error(logger, sourceClass, "toolsRDSActions", "Exception occurred in toolsRDSActions()....", e);
		throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[]{});
	    }
	}
	
	@Override
	public Map<String, Object> getRDSRunAsUserCredentials(DCUser dcUser, String requestType, String credentialName) throws DCAPIException {
		logger.log(Level.INFO,"Entering RDSRunAsCredentialDetails...");
		Map<String, Object> resMap = new HashMap<String, Object>();
		Long loginID=dcUser.getLoginID();
		try{
			// Without a login ID nothing is looked up and the empty map is returned.
			if(loginID != null){
				JSONObject outputJSON = new JSONObject();
				// requestType picks the result: "1" gives run-as domains, "3" gives the
				// write-permission flag, "5" checks a credential name, "2" gives the user's domain
				// credentials, and any other value gives the MSP variant of those credentials; a
				// null requestType throws and is reported as a 500.
				switch(requestType){
					case "1":
						JSONArray jsonPropArray = new JSONArray();
						List<String> domainNameList = RDSHandler.getInstance().getRunAsDomainsList();
						for(String s : domainNameList){
							jsonPropArray.put(s);
						}
						outputJSON.put("domainListDO", jsonPropArray);
						break;
					case "3":
						boolean hasAdminRole = dcUser.isAdminUser();
						// hasAdminRole is true for admins or for holders of Tool_RDS_Write, so the
						// key reflects write permission rather than admin status alone.
						boolean isRDSWriteUser = dcUser.isUserInRole("Tool_RDS_Write");
						if(!hasAdminRole){
							hasAdminRole = isRDSWriteUser;
						}
						outputJSON.put("hasAdminRole", hasAdminRole);
						break;
					case "5":
						boolean credNameExist = false;
						Long credId = 0L;
						try {
				            // The credential is looked up by exact name through
				            // DCCredentialManager.
				            DataObject credDO = new DCCredentialManager().getCredentialDO(new Criteria(Column.getColumn("Credential", "CREDENTIAL_NAME"), (Object)credentialName, QueryConstants.EQUAL, false));
				            if (!credDO.isEmpty()) {
				                credId = (Long)credDO.getFirstValue("Credential", "CREDENTIAL_ID");
				            } else {
				                logger.log(Level.SEVERE, "Credential ID not obtained for Name {0}", credentialName);
				            }
				        }
				        catch (DataAccessException ex) {
				            logger.log(Level.SEVERE, "DataAccessException in getCredentialID for credentialName" + credentialName + " throws exception", (Throwable)ex);
				        }
						// credId stays 0 when the name is not found or the lookup fails, so
						// isCredNameValid is false; any found ID (e.g. 42) gives true.
						credNameExist = (credId!=0) ? true : false;
						outputJSON.put("isCredNameValid", credNameExist);
						break;
					default:
						Map<String, List<Properties>> domainUserCredentialDOMap =null;
						if(requestType.equals("2")){
							domainUserCredentialDOMap = new DCCredentialManager().getDomainTypeCredentialForUser(loginID);//non-msp users
						} else {
							domainUserCredentialDOMap = RDSHandler.getInstance().getMSPDomainUserCredentialDOProps(loginID);
						}
						// jsonPropArray was declared in case "1" and shares the switch block's
						// scope, so it must be assigned fresh here before use.
						jsonPropArray = new JSONArray();
						// Every Properties entry of every domain becomes one flat JSON object of
						// column name to value; the domain key itself is not included.
						for (Map.Entry<String, List<Properties>> entry : domainUserCredentialDOMap.entrySet()) {
							List<Properties> propValuesList = entry.getValue();
							for(Properties properties : propValuesList){
								org.json.simple.JSONObject jsonPropertiesDO = new org.json.simple.JSONObject();
								Set<Object> keyColumnNames = properties.keySet();
								for(Object keyColumnName : keyColumnNames){
									String columnName = (String)keyColumnName;
									logger.log(Level.SEVERE, "The column Name is {0}.", columnName);
									jsonPropertiesDO.put(columnName, properties.getProperty(columnName));
								}
								jsonPropArray.put(jsonPropertiesDO);
							}
						}
						outputJSON.put("credentialDO", jsonPropArray);
						break;
				}
				// The JSON result is converted into the returned map; only the key written by the
				// chosen case is present.
				resMap = SingleConfigUtil.toMap(outputJSON);
			}
		}catch(Exception e){
			SyMLogger.error(logger, sourceClass, "getRDSRunAsUserCredentials", "Exception occurred in getRDSRunAsUserCredentials()....", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[]{});
		}
		return resMap;
		
	}
	
	@Override
	public Map<String,Object> getRDSRunAsMETracking(Map<String, Object> rdsParams) throws DCAPIException {
	    logger.log(Level.INFO,"Entering getRDSRunAsMETracking...");
		Map<String,Object> outMap = new HashMap<>();
		outMap.put("isSuccess",false);
		String trackingType = (String)rdsParams.get("trackingType");
	    try{
		if(trackingType != null){
		    switch (trackingType) {
				case "QL_RUNAS_SELECT_USER":
					MEDCTrackerRDSImpl.incrementMETrackParamValues("QlRunasSelectUserCount");
					break;
				case "QL_RUNAS_ADD_USER":
					MEDCTrackerRDSImpl.incrementMETrackParamValues("QlRunasAddUserCount");
					break;
				case "QL_RUNAS_SELECT_COMMAND":
					MEDCTrackerRDSImpl.incrementMETrackParamValues("QlRunasSelectCommandCount");
					break;
				default:
					break;
			}
			outMap.put("isSuccess",true);
		}
		return outMap;
	    }catch(Exception e){
		SyMLogger.error(logger, sourceClass, "getRDSRunAsMETracking", "Exception occurred in getRDSRunAsMETracking()....", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[]{});
	    }
	}
	
	@Override
	public Map<String,Object> getRDSRunAsDomainsAndCreds(String credentialID) throws DCAPIException {
		logger.log(Level.INFO,"Entering getRDSRunAsDomainsAndCreds...");
		// The ID is parsed outside the try block, so a non-numeric value throws
		// NumberFormatException to the caller instead of a DCAPIException; a null ID yields
		// isSuccess false.
		Long credId = credentialID != null ? Long.valueOf(Long.parseLong(credentialID)) : null;
		JSONObject outputJSON = new JSONObject();
		outputJSON.put("isSuccess",false);
		try{
			if(credId != null){
				// Fetches, per domain name, the properties of the run-as credentials for this
				// credential ID.
				Map<String, List<Properties>> domainUserCredentialDOMap = RDSHandler.getInstance().getRunAsDomainUserCredentialDOProps(Long.parseLong(credId.toString()));
				JSONArray jsonPropArray = new JSONArray();
				for (Map.Entry<String, List<Properties>> entry : domainUserCredentialDOMap.entrySet()) {
					List<Properties> propValuesList = entry.getValue();
					for(Properties properties : propValuesList){
						JSONObject jsonPropertiesDO = new JSONObject();
						// Unlike the flat listing in getRDSRunAsUserCredentials, each object here
						// carries its domain name.
						jsonPropertiesDO.put("domainName", entry.getKey());
						String credPassword = "--";
						int credEncType = 0;
						Set<String> keys = properties.stringPropertyNames();
						for(String key : keys){
							// CredPassword and CredEncType are held back from the output; the
							// encryption type is needed to decrypt the password, so both must be
							// read before the decrypt call below.
							if(key.equals("CredPassword")){
								credPassword = properties.getProperty(key);
							} else if(key.equals("CredEncType")){
								credEncType = Integer.parseInt(properties.getProperty(key));
							} else {
								jsonPropertiesDO.put(key, properties.getProperty(key));
							}
						}
						if (credPassword != null) {
							// The decrypted password replaces the stored one; the encryption type
							// defaults to 0 when CredEncType is absent.
							jsonPropertiesDO.put("CredPassword", ApiFactoryProvider.getCryptoAPI().decrypt(credPassword, credEncType));
						}
						jsonPropArray.put(jsonPropertiesDO);
					}
				}
				// isSuccess is set only after every entry was converted; any failure above skips
				// it and throws instead.
				outputJSON.put("isSuccess",true);
				outputJSON.put("credentialDO", jsonPropArray);
			}
		}catch(Exception e){
			SyMLogger.error(logger, sourceClass, "getRDSRunAsDomainsAndCreds", "Exception occurred in getRDSRunAsDomainsAndCreds()....", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[]{});
		}
		return SingleConfigUtil.toMap(outputJSON);
	}
	
	
	@Override
	public void extractRDSScreenRecVideoFile(Long resourceID, Long connectionId, Long customerId, DCUser dcUser, HttpServletRequest servletRequest) throws DCAPIException {
		
		String sourceMethod = "RemoteControlService::extractRDSScreenRecVideoFile";
		Map resMap = new HashMap();
		try{
			String videoPath = null;
			// Admins may extract any recording; other users must be tied to this connection's
			// recording.
			if(!dcUser.isAdminUser()){
				boolean isAuthorizedRequest = ToolsCommonUtil.getInstance().isAuthorizedUserForVideoFile(connectionId, dcUser.getName());
				if(!isAuthorizedRequest){
					throw new DCAPIException(Response.Status.UNAUTHORIZED,DCAPIErrorCodes.UNAUTHORIZED_ACCESS, "dc.rest.authentication.unauthorized", new String[] {});
				}
			}
			ScreenRecordingUtil screenRecordingUtil = new ScreenRecordingUtil();
			// The compressed recording path comes from the database for this customer and
			// connection.
			videoPath = screenRecordingUtil.getCompressedFilePathFromDB(customerId,connectionId);
			String archivePath = ToolsArchiveUtil.generateArchiveName(videoPath);
			// A password-protected archive beside the video marks the protected flow; it is
			// unpacked with the customer's compression password before decryption and extraction,
			// which both need the unpacked file.
			boolean isPassProtectedFlow = ApiFactoryProvider.getFileAccessAPI().isFileExists(archivePath);
			ToolsArchiveUtil archive = new ToolsArchiveUtil(ToolsCommonUtil.getInstance().getCompressPassword(customerId));
			if(isPassProtectedFlow){
				archive.decompress(archivePath);
			}
			// The path may change here, so the returned path is the one handed to extraction.
			videoPath = screenRecordingUtil.handleFileDecryptionIfApplicable(videoPath,resourceID);
			// Extraction starts here; its progress is read through getExtractionStatus before
			// downloading.
			screenRecordingUtil.startFileExtraction(videoPath, customerId, connectionId);
			logger.log(Level.FINE, "{0}VideoPath in temp Folder : {1}",
					new Object[] { sourceMethod, videoPath });
			return;
		}catch(DCAPIException e){
			throw e;
		}catch(Exception e){
			SyMLogger.error(logger, sourceClass, "extractRDSScreenRecVideoFile", "extractRDSScreenRecVideoFile : Exception occoured in extractRDSScreenRecVideoFile()....", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[]{});
		}
	}
	
	@Override
	public Map<String, Object> getExtractionStatus(Long resourceID, Long connectionId, Long customerId, HttpServletRequest servletRequest) throws DCAPIException {
		ScreenRecordingUtil screenRecordingUtil = new ScreenRecordingUtil();
		Map resMap = screenRecordingUtil.getExtractionStatus(resourceID, customerId, connectionId);
		return resMap;
		
	}
	
	@Override
	public Response downloadExtractedVideoFile(Long resourceID, String connectionId,Long customerID, DCUser dcUser, HttpServletRequest servletRequest,HttpServletResponse servletResponse) throws DCAPIException {
		String sourceMethod = "RemoteControlService::downloadExtractedVideoFile";
		logger.log(Level.FINEST, "{0} --> Method starts  here..", sourceMethod);
		Response response = null;
		Response.ResponseBuilder responseBuilder = null;
		try{
			if(!dcUser.isAdminUser()){
				boolean isAuthorizedRequest = ToolsCommonUtil.getInstance().isAuthorizedUserForVideoFile(Long.valueOf(connectionId), dcUser.getName());
				if(!isAuthorizedRequest){
					// Here an unauthorised user gets a 401 response object instead of an
					// exception, since this method returns a Response.
					return DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED,DCAPIErrorCodes.UNAUTHORIZED_ACCESS, "dc.rest.authentication.unauthorized", new String[] {});
				}
			}
			ScreenRecordingUtil screenRecordingUtil = new ScreenRecordingUtil();
			// Path of the file extracted into the temp folder by extractRDSScreenRecVideoFile for
			// this resource, customer and connection.
			String rdsScrRecFilePath = screenRecordingUtil.getScreenRecAVIFilePathTemp(resourceID, customerID,Long.valueOf(connectionId));
			// If extraction has not produced the file yet, a 500 is thrown; the generic handler
			// below rethrows it as a new 500.
			if(!ApiFactoryProvider.getFileAccessAPI().isFileExists(rdsScrRecFilePath)){
				logger.log(Level.INFO, "File is not available in the path.");
				throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[]{});
			}
			final File file = new File(rdsScrRecFilePath);
			String fileName = file.getName();
			// The size is read before streaming so Content-Length can be set; the file is deleted
			// after it is sent.
			String fileSize = Long.toString(ApiFactoryProvider.getFileAccessAPI().getFileSize(rdsScrRecFilePath));
			// Wraps the normal file streaming so the temp file is deleted in the finally block,
			// whether the write completes or the client drops the connection; a failed delete is
			// only logged, so the download still counts as sent.
			final FileStreamingOutput fileStream = new FileStreamingOutput(file){
				@Override
				public void write(OutputStream output)
						throws IOException {
				try{
					super.write(output);
				} finally {
					try{
						ApiFactory.getFileAccessAPI().deleteFile(file.getPath());
					}catch(Exception ex){
						logger.log(Level.INFO, "Excpetion while deleting file", ex);
					}
					}
				}
			};
			
			// Content-Disposition makes browsers save the file under its own name, and X-FileName
			// gives that name to API clients as well.
			response = Response.ok()
					.header("Content-Disposition", "attachment; filename=\"" + fileName + "\"")
					.header("Content-Length", fileSize).header("X-FileName", fileName)
					.entity(fileStream).build();
			return response;
		}catch(Exception e){
			SyMLogger.error(logger, sourceClass, "downloadExtractedVideoFile", "downloadExtractedVideoFile : Exception occoured in downloadExtractedVideoFile()....", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[]{});
		}
	}
}
