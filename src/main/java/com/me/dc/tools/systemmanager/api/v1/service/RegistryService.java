/*
 * Serves the registry and export REST operations for the system manager tools. viewKeyValueData
 * and removeKeyValueData look up the registry gateway session by its ID. They reject any caller
 * whose name differs from the session initiator, ignoring case, before touching data;
 * getMailSendStatus runs the same check only when a session is found. Mail preferences are read
 * and written per customer in SystemManagerExportSettings. Export downloads resolve a stored file
 * location from SystemManagerExportHistory through getRegistryFilePath and stream the file back.
 * The class keeps no per-request state; its static logger and sourceClass are shared by all calls.
 */
package com.me.dc.tools.systemmanager.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.tools.registry.RemoteRegistryDataHandler;
import com.adventnet.sym.server.toolsgateway.registry.RRSession;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.core.SingleConfigUtil;
import com.me.dc.tools.factory.Registryinterface;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistryService implements Registryinterface {

	/**
	 * Passed to SyMLogger.error as the source class of each logged failure.
	 */
	private static String sourceClass = RegistryService.class.getName();
	
	/**
	 * Protected so subclasses log to the same SystemManagerLogger channel.
	 */
	protected static Logger logger = Logger.getLogger("SystemManagerLogger");

	/**
	 * Builds the mail dialog state for a registry session. It uses the user's own contact email
	 * when one is set, and otherwise the customer's stored receiver address, which is then marked
	 * editable. Along the way it sets the session's mail-send flag to true.
	 */
	@Override
	public Map getMailSendStatus(String sessionID, Long customerID, Long loginId, String requestedUser) throws DCAPIException {
		try {
			RRSession rrSession = null;
			rrSession = (RRSession) GatewaySessionManager.getInstance().getSessionObject(9, sessionID);
			if (rrSession != null) {
				String sessionInitiator = rrSession.getInitiatedUserName();
				// The comparison ignores case, so 'Admin' and 'admin' count as the same user.
				if (!sessionInitiator.equalsIgnoreCase(requestedUser)) {
					logger.log(Level.WARNING, "RegistryService: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser, sessionInitiator});
					throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
				}
			}
			Boolean isEditable = Boolean.FALSE;
			Long userID = null;
			// The login ID is mapped to a user ID because the contact lookup is keyed by user ID.
			userID = DMUserHandler.getUserIdForLoginId(loginId);
			JSONObject respJSON = new JSONObject();
			rrSession = (RRSession) GatewaySessionManager.getInstance().getSessionObject(9, sessionID);
			rrSession.setMailSendStatus(true);
			Properties userContactProp = SoMUserHandler.getContactInfoProp(userID);
			String userMailID = (String)userContactProp.get("EMAIL_ID");
			// A missing or empty contact email falls back to the customer's RECEIVER_MAIL setting,
			// and isEditable records that the address came from settings rather than the user
			// profile.
			if(userMailID == null || userMailID.equals(""))
			{
				userMailID = (String) DBUtil.getValueFromDB("SystemManagerExportSettings", "CUSTOMER_ID", customerID, "RECEIVER_MAIL");
				isEditable = Boolean.TRUE;
			}
			Integer isNotifyEnabled = (Integer) DBUtil.getValueFromDB("SystemManagerExportSettings", "CUSTOMER_ID", customerID, "IS_NOTIFY_MAIL");
			// A customer without a settings row yields null here, which is treated as 0. Only the
			// value 1 maps to true, so a stored 2 would also report false.
			if(isNotifyEnabled == null)
			{
				isNotifyEnabled = 0;
			}
			
			respJSON.put("isNotifyEnabled", isNotifyEnabled == 1 ? Boolean.TRUE:Boolean.FALSE);
			respJSON.put("isEditable", isEditable);

			respJSON.put("emailId", userMailID);
			Boolean ismailServerConfigured =  ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
			// mailStatus is always reported true, whatever the mail server state; that state is
			// reported separately as mailServerConfigured.
			respJSON.put("mailStatus", Boolean.TRUE);
			respJSON.put("mailServerConfigured", ismailServerConfigured);
			return SingleConfigUtil.toMap(respJSON);
		} catch (DCAPIException e) {
			throw e;
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "RegistryService::getMailSendStatus", "getMailSendStatus : Exception occurred - getMailSendStatus() :", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[0]);
		}
	}
	
	
	/**
	 * Stores the recipient address for a customer. It updates the existing
	 * SystemManagerExportSettings row, or inserts one keyed by the customer ID when none exists.
	 * It returns true on success, and any persistence failure becomes an internal-error
	 * DCAPIException rather than false.
	 */
	@Override
	public boolean updateMailSendStatus(Map paramsMap, Long cusID, String requestedUser) throws DCAPIException {
		try {
			Criteria criteria = new Criteria(Column.getColumn("SystemManagerExportSettings", "CUSTOMER_ID"), cusID, QueryConstants.EQUAL);
			DataObject DO = SyMUtil.getPersistence().get("SystemManagerExportSettings", criteria);
			String recipientAddress = (String) paramsMap.get("recipientAddress");
			if (!DO.isEmpty()) {
				Row settingsRow = DO.getRow("SystemManagerExportSettings", criteria);
				// The update branch changes only RECEIVER_MAIL, so IS_NOTIFY_MAIL and other stored
				// columns keep their values.
				settingsRow.set("RECEIVER_MAIL", recipientAddress);
				DO.updateRow(settingsRow);
				SyMUtil.getPersistence().update(DO);
			} else {
				// A new row sets only CUSTOMER_ID and RECEIVER_MAIL; other columns take whatever
				// defaults the table defines.
				Row sysMgrHistDetRow = new Row("SystemManagerExportSettings");
				sysMgrHistDetRow.set("CUSTOMER_ID", cusID);
				sysMgrHistDetRow.set("RECEIVER_MAIL", recipientAddress);
				DO.addRow(sysMgrHistDetRow);
				SyMUtil.getPersistence().add(DO);
			}
			return true;
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "RegistryService::updateMailSendStatus", "updateMailSendStatus : Exception occurred - updateMailSendStatus() :", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[0]);
		}
		
	}

	/**
	 * Returns one registry value for the session's resource, looked up by uniqueID, resourceID and
	 * sessionID. These are parsed with new Long, so a non-numeric value throws
	 * NumberFormatException and ends as an internal error.
	 */
	@Override
	public Map viewKeyValueData(Map regParams) throws DCAPIException {
		try {
			String uniqueID = (String) regParams.get("uniqueID");
			String sessionID = (String) regParams.get("sessionID");
			String resourceID = (String) regParams.get("resourceID");
			String requestedUser = (String) regParams.get("userName");
			RRSession rrSession = null;
			rrSession = (RRSession) GatewaySessionManager.getInstance().getSessionObject(9, sessionID);
			String sessionInitiator = rrSession != null ? rrSession.getInitiatedUserName() : null;
			// A missing session gives a null initiator, which fails this test and is reported as
			// unauthorized.
			if (sessionInitiator == null || !sessionInitiator.equalsIgnoreCase(requestedUser)) {
				logger.log(Level.WARNING, "RegistryService: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser, sessionInitiator});
				throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
			}
			JSONObject valueDataJSON = new JSONObject();
			String registryTableName = "RemoteRegistryKeyValue";
			DataObject regValueDO = RemoteRegistryDataHandler.getInstance().getRegistryDataValueDO(new Long(uniqueID), new Long(resourceID),new Long(sessionID));
			Row row=null;
			if(regValueDO !=null && !regValueDO.isEmpty())
			{
				row = regValueDO.getRow(registryTableName);
				String valueData = (String) row.get("VALUE_DATA");
				// Data containing the :DC:EXCEEDED: marker is reported as isValid false with no
				// name or data, yet status stays SUCCESS. FAILURE is reserved for the case where
				// no row matches.
				if(valueData.contains(":DC:EXCEEDED:"))
				{
					valueDataJSON.put("isValid", false);
				}
				else
				{
					valueDataJSON.put("isValid", true);
					valueDataJSON.put("valueData", (String) row.get("VALUE_DATA"));
					valueDataJSON.put("valueName", (String) row.get("VALUE_NAME"));
				}
				valueDataJSON.put("status", "SUCCESS");
			}
			else
			{
				valueDataJSON.put("status", "FAILURE");
			}
			return SingleConfigUtil.toMap(valueDataJSON);
		} catch (DCAPIException e) {
			throw e;
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "RegistryService::viewKeyValueData", "viewKeyValueData : Exception occurred - viewKeyValueData() :", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[0]);
		}
	}

	/**
	 * Deletes the value at keyPath for the resource within the session, after the same initiator
	 * check. It returns whatever the data handler reports.
	 */
	@Override
	public Boolean removeKeyValueData(Map regParams) throws DCAPIException {
		try {
			String sessionID = (String) regParams.get("sessionID");
			String resourceID = (String) regParams.get("resourceID");
			String keyPath = (String) regParams.get("keyPath");
			String requestedUser = (String) regParams.get("userName");
			RRSession rrSession = null;
			rrSession = (RRSession) GatewaySessionManager.getInstance().getSessionObject(9, sessionID);
			String sessionInitiator = rrSession != null ? rrSession.getInitiatedUserName() : null;
			if (sessionInitiator == null || !sessionInitiator.equalsIgnoreCase(requestedUser)) {
				logger.log(Level.WARNING, "RegistryService: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser, sessionInitiator});
				throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
			}
			// resourceID and sessionID are parsed as longs here, so non-numeric input becomes an
			// internal error.
			return RemoteRegistryDataHandler.getInstance().deleteKeyValueData(new Long(resourceID), keyPath, Long.valueOf(sessionID));
		} catch (DCAPIException e) {
			throw e;
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "RegistryService::removeKeyValueData", "removeKeyValueData : Exception occurred - removeKeyValueData() :", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[0]);
		}
		
	}

	/**
	 * Collects the disabled flags for the command prompt and file manager tools for this customer
	 * and admin scope. A key is added only when its tool appears in the list, so callers must
	 * handle an absent key. Boolean.valueOf makes any status other than 'true' (in any case)
	 * false, and a repeated entry overwrites the earlier one.
	 */
	@Override
	public Map showRemoteRegistry(Long cusID,Boolean isAdmin) throws DCAPIException {
		String sourceMethod = "showRemoteRegistry";
		logger.log(Level.INFO, "{0} - Entered!",sourceMethod);  
		Map pageDetails = new HashMap();
		try 
		{
			JSONArray disableJSONArray = ToolsCommonUtil.getInstance().getDisabledToolsList(cusID,isAdmin);
			for(int itr=0;itr<disableJSONArray.length();itr++)
			{
				JSONObject jsonObj = (JSONObject)disableJSONArray.get(itr);
				if((jsonObj.getString("DISABLED_TOOL")).equals("COMMAND_PROMPT"))
				{
					pageDetails.put("isCommandPromtDisabled",Boolean.valueOf(jsonObj.getString("DISABLED_STATUS")));
				}
				else if((jsonObj.getString("DISABLED_TOOL")).equals("FILE_MANAGER"))
				{
					pageDetails.put("isFileManagerDisabled",Boolean.valueOf(jsonObj.getString("DISABLED_STATUS")));
				}
			}
			return pageDetails;
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "RegistryService::showRemoteRegistry", "showRemoteRegistry : Exception occurred - showRemoteRegistry() :", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[0]);
		}
	}

	/**
	 * Streams an exported registry file as an attachment after resolving its location for this
	 * user through getRegistryFilePath. The stored location, minus its prefix, is appended
	 * directly to the canonical server home. After the prefix it must therefore begin with a
	 * separator to form a valid path.
	 */
	@Override
	public Response openRegistryExportFile(String resourceID, String uniqueID, DCUser dcUser, HttpServletRequest servletRequest,HttpServletResponse servletResponse) throws DCAPIException {
		String sourceMethod = "RegistryService::openRegistryExportFile";
		logger.log(Level.FINEST, "{0} --> Method starts  here..", sourceMethod);
		Response.ResponseBuilder responseBuilder = null;
		try {
			Long fLength = 0L;
			String registryFilePath = getRegistryFilePath(Long.valueOf(resourceID), Long.valueOf(uniqueID), dcUser);
			// An empty path covers three cases: no matching history row, a row owned by another
			// user when the caller is not an admin, or a failed lookup. All three are reported as
			// unauthorized.
			if(registryFilePath.equals(""))
			{
				throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);		
			}
			// Drop the two-character prefix of the stored location before resolving it under server home
			registryFilePath = registryFilePath.substring(2, registryFilePath.length());
			// getCanonicalPath turns server.home into an absolute path without . or .. segments.
			// If resolution fails it throws IOException, which the generic handler below catches.
			String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
			String toolsSecDirPath = serverHome + registryFilePath;
			// The file name is the text after the last backslash, so a path ending in
			// exports\r1.reg gives r1.reg. With no backslash, lastIndexOf returns -1, the start
			// index becomes 0, and the whole path is used.
			String fileName = toolsSecDirPath.substring(toolsSecDirPath.lastIndexOf("\\") + 1, toolsSecDirPath.length());
			if(ApiFactoryProvider.getFileAccessAPI().isFileExists(toolsSecDirPath))
			{
				File file = new File(toolsSecDirPath);
				fLength = file.length();
				responseBuilder = Response.ok(file);
				Response.ok(file);
				responseBuilder.header("Content-Disposition", "attachment; filename="+
                        "\""+fileName+"\"");
		        responseBuilder.header("Content-Length", Long.toString(fLength));
		        responseBuilder.header("X-FileName", fileName);
				return responseBuilder.build();
			}
			else
			{
				logger.log(Level.INFO, "File is not available in the path.");
				throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[0]);
			}
		} catch (DCAPIException e) {
			throw e;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "{0} --> Exception occurred in ..{1}", new Object[]{sourceMethod, e});
			return null;
		}
	}
	
	/**
	 * Looks up FILE_LOCATION in the export history row that matches the unique and resource IDs.
	 * Non-admin users are further limited to rows whose DC_USER_NAME equals their name. It returns
	 * an empty string when no row matches or the query throws, and the caller treats that as not
	 * authorized. If several rows match, the first row the data object returns is used.
	 */
	private String getRegistryFilePath(Long resourceID, Long uniqueID, DCUser dcUser) {
		String historyFilePath = "";
		try {
			Criteria crit= new Criteria(Column.getColumn("SystemManagerExportHistory", "UNIQUE_ID"), uniqueID, QueryConstants.EQUAL);
			crit= crit.and(new Criteria(Column.getColumn("SystemManagerExportHistory", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
			if(!dcUser.isAdminUser())
			{
				crit= crit.and((new Criteria(Column.getColumn("SystemManagerExportHistory", "DC_USER_NAME"), dcUser.getName(), QueryConstants.EQUAL, Boolean.FALSE)));
			}
			DataObject dobj = SyMUtil.getPersistence().get("SystemManagerExportHistory", crit);
			if (dobj != null && !dobj.isEmpty()) {
				Row chatHistoryRow = dobj.getRow("SystemManagerExportHistory", crit);
				historyFilePath=(String) chatHistoryRow.get("FILE_LOCATION");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception in getRegistryFilePath - ", ex);
		}
		
		return historyFilePath;
	}

	
}
