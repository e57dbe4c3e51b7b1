/*
 * Serves the remote file manager API: renaming, deleting and describing files recorded in the
 * RemoteFileDetails table, recording connection errors, and building the parameters for the file
 * manager page. The session-bound methods first look up an FMSession in GatewaySessionManager by
 * the request's session ID. They reject with 401 a caller whose user name differs, ignoring case,
 * from the session initiator, and skip that check when no session is found. Rename and delete then
 * go to RemoteFileManagerHandler, while detail requests validate each file ID and query the table
 * directly. DCAPIException passes through unchanged, and other exceptions become internal-error
 * responses.
 */
package com.me.dc.tools.systemmanager.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.tools.filemanager.RemoteFileManagerHandler;
import com.adventnet.sym.server.toolsgateway.filemanager.FMSession;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.core.SingleConfigUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.metracker.METrackParamManager;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.simple.JSONObject;

public class FileManagerService {
	/**
	 * Passed as the class argument to every SyMLogger.error call in this class.
	 */
	private static String sourceClass = FileManagerService.class.getName();
	private static Logger logger = Logger.getLogger("SystemManagerLogger");

	/**
	 * A control to perform rename file operation on Agent side.
	 *
	 * @param renameParamsMap containing information about resourceID, fileID, sessionID, newFileName & userName
	 * @param customerID
	 * @return boolean value whether rename successful or not.
	 * @throws DCAPIException
	 */
	public boolean renameFile(Map renameParamsMap, final Long customerID) throws DCAPIException {
		try {
			String resourceID = (String) renameParamsMap.get("resourceID");
			String fileID = (String) renameParamsMap.get("fileID");
			String sessionID = (String) renameParamsMap.get("sessionID");
			String newFileName = (String) renameParamsMap.get("newFileName");
			String requestedUser = (String) renameParamsMap.get("userName");
			FMSession fmSession = null;
			// Every method here looks sessions up under the same key, 12. A null result means no
			// session matched, so the ownership check is skipped and the request goes on with the
			// supplied session ID.
			fmSession = (FMSession) GatewaySessionManager.getInstance().getSessionObject(12, sessionID);
			if (fmSession != null) {
				String sessionInitiator = fmSession.getInitiatorName();
				// A null requestedUser never matches, so it yields 401. "Admin" and "admin" are
				// treated as the same user.
				if (!sessionInitiator.equalsIgnoreCase(requestedUser)) {
					logger.log(Level.WARNING, "FileManagerService: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser, sessionInitiator});
					throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized");
				}
			}
			// If either ID is missing, the handler is never called and the method falls through to
			// return false.
			if (resourceID != null && fileID != null) {
				logger.log(Level.INFO, "resource id - {0} - fileID - {1}", new Object[]{resourceID, fileID});
				// The handler's boolean becomes the API result; newFileName is passed as given and
				// may be null.
				return RemoteFileManagerHandler.getInstance().renameFileInDB(resourceID, sessionID, fileID,
						customerID, newFileName);
			}
		} catch (DCAPIException e) {
			// Rethrown as is so the 401 keeps its status instead of being turned into a 500 by the
			// generic catch below.
			throw e;
		} catch (Exception e) {
			// Any other failure, including a ClassCastException from a non-String map value, ends
			// here and becomes a 500.
			SyMLogger.error(logger, sourceClass, "FileManagerService::renameFile", "renameFile : Exception occurred - renameFile() :", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}
		// Reached only when resourceID or fileID is null.
		return Boolean.FALSE;
	}

	/**
	 * A control to perform delete file operation on Agent side.
	 *
	 * @param deleteParamsMap containing information about resourceID, fileID, sessionId & userName
	 * @param customerID
	 * @return boolean value whether delete successful or not.
	 * @throws DCAPIException
	 */
	public boolean deleteFile(Map deleteParamsMap, final Long customerID) throws DCAPIException {
		try {
			String resourceID = (String) deleteParamsMap.get("resourceID");
			String fileID = (String) deleteParamsMap.get("fileID");
			// This key is spelled "sessionId", unlike "sessionID" in the other methods, so callers
			// must send that spelling.
			String sessionID = (String) deleteParamsMap.get("sessionId");
			String requestedUser = (String) deleteParamsMap.get("userName");
			FMSession fmSession = null;
			// The audit record is built before the ownership check but is written at the log call
			// below only once both checks pass.
			final JSONObject securityLoggerObject = new JSONObject();
			fmSession = (FMSession) GatewaySessionManager.getInstance().getSessionObject(12, sessionID);
			securityLoggerObject.put("Operation", "Delete File");
			securityLoggerObject.put("File Id", fileID);
			securityLoggerObject.put("Resource Id", resourceID);
			securityLoggerObject.put("Tool", "File_Manager");
			if (fmSession != null) {
				final String sessionInitiator = fmSession.getInitiatorName();
				if (!sessionInitiator.equalsIgnoreCase(requestedUser)) {
					logger.log(Level.WARNING, "FileManagerService: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser, sessionInitiator});
					throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized");
				}
			}
			if (resourceID != null && fileID != null) {
				logger.log(Level.INFO, "resource id - {0} - fileID - {1}", new Object[]{resourceID, fileID});
				// The security log records the delete attempt before the handler reports whether
				// it succeeded.
				SecurityOneLineLogger.log("Tools_Management", "System_Manager", securityLoggerObject, Level.INFO);
				return RemoteFileManagerHandler.getInstance().deleteFileInDB(resourceID, sessionID, fileID,
						customerID);
			}
		} catch (DCAPIException e) {
			throw e;
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "FileManagerService::deleteFile", "deleteFile : Exception occurred - deleteFile() :", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}
		// Reached only when resourceID or fileID is null.
		return Boolean.FALSE;
	}

	/**
	 * Fetches the stored details of the given files.
	 *
	 * @param getFileDetailsParamsMap containing information about resourceID, fileIDs, sessionID & userName
	 * @return List of file details, or null if resourceID is missing
	 * @throws DCAPIException
	 */
	public List getFileDetails(Map getFileDetailsParamsMap) throws DCAPIException {
		try {
			String resourceID = (String) getFileDetailsParamsMap.get("resourceID");
			// Expects an ArrayList of numeric strings. A null list or a non-numeric entry fails in
			// the conversion below and becomes a 500.
			ArrayList<String> idList = (ArrayList<String>) getFileDetailsParamsMap.get("fileIDs");
			String sessionID = (String) getFileDetailsParamsMap.get("sessionID");
			String requestedUser = (String) getFileDetailsParamsMap.get("userName");
			FMSession fmSession = null;
			fmSession = (FMSession) GatewaySessionManager.getInstance().getSessionObject(12, sessionID);
			if (fmSession != null) {
				String sessionInitiator = fmSession.getInitiatorName();
				if (!sessionInitiator.equalsIgnoreCase(requestedUser)) {
					logger.log(Level.WARNING, "FileManagerService: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser, sessionInitiator});
					throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized");
				}
			}
			// Example: ["15","22"] becomes {15L, 22L}, and an empty list gives an empty array.
			Long[] fileIDs = idList.stream().map(n -> Long.valueOf(n)).toArray(n -> new Long[n]);
			// Each ID must have some RemoteFileDetails row, whatever its resource or session. An
			// unknown ID yields 401. An empty array passes this check.
			if(!validateFileIDs(fileIDs)){
				logger.log(Level.INFO, "resource id - {0} - fileID - {1}", new Object[]{resourceID, fileIDs});
				throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized");
			}
			// fileIDs always comes from toArray and so is never null here, which leaves resourceID
			// alone to decide; a null resourceID leads to the null return below.
			if (resourceID != null && fileIDs != null) {
				// The private overload swallows its own errors and returns an empty array, so a
				// database failure there reaches the caller as an empty list, not a 500. With no
				// IDs, its fileIDs[0] access fails inside that catch, which also gives an empty
				// list.
				return SingleConfigUtil.toList(getFileDetails(resourceID, sessionID, fileIDs));
			}
		} catch (DCAPIException e) {
			throw e;
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "FileManagerService::getFileDetails", "getFileDetails : Exception occurred - getFileDetails() :", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}
		return null;
	}


	/**
	 * Tracks a connection error for the session, or increments the ME track param when there is no session.
	 *
	 * @param getMETracktParamsMap containing information about sessionID, userName & metrack param
	 * @throws DCAPIException
	 */
	public void updateMETrack(Map getMETracktParamsMap) throws DCAPIException {

		// "trackError" names the tracking parameter to record.
		String paramToInc = (String) getMETracktParamsMap.get("trackError");
		String sessionID = (String) getMETracktParamsMap.get("sessionID");
		String requestedUser = (String) getMETracktParamsMap.get("userName");
		FMSession fmSession = null;
		// The lookup and the ownership check sit outside the try, so a 401 propagates directly and
		// a failure here is not turned into a 500.
		fmSession = (FMSession) GatewaySessionManager.getInstance().getSessionObject(12, sessionID);
		if (fmSession != null) {
			String sessionInitiator = fmSession.getInitiatorName();
			if (!sessionInitiator.equalsIgnoreCase(requestedUser)) {
				logger.log(Level.WARNING, "FileManagerService: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser, sessionInitiator});
				throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized");
			}
		}
		try {
			// With a live session the error is stored on the session object; without one, the ME
			// track counter is incremented at once.
			if (fmSession != null) {
				fmSession.setConErrorTrackParam(paramToInc);
			} else {
				METrackParamManager.incrementMETrackParams(paramToInc);
			}

		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "FileManagerService::updateMETrack", "updateMETrack : Exception occurred - updateMETrack() :", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}

	}

	/**
	 * Builds the page parameters for the remote file manager.
	 *
	 * @param loginId
	 * @param customerID
	 * @param isSecure whether the SSL port is to be used
	 * @return map of page parameters
	 * @throws DCAPIException
	 */
	public Map showRemoteFileManager(Long loginId, Long customerID, boolean isSecure) throws DCAPIException {

		Map pageParamsMap = new HashMap();
		try {
			String sourceMethod = "FileManagerService::showRemoteFileManager - ";
			logger.log(Level.INFO, "{0}Entered", sourceMethod);
			String fmCompMessage = ToolsCommonUtil.getInstance().getToolsTechParamValue(loginId, "SHOW_FM_COMP_MESSAGE");
			// The check is case-sensitive. A missing value (null) or exactly "true" shows the
			// message, and any other value hides it, so "false" or "TRUE" gives FALSE.
			if (fmCompMessage != null && !fmCompMessage.equals("true")) {
				pageParamsMap.put("showFmCompMsg", Boolean.FALSE);
			} else {
				pageParamsMap.put("showFmCompMsg", Boolean.TRUE);
			}
			int webServerPort;
			// The port is chosen by isSecure and returned as a string.
			if (isSecure) {
				webServerPort = ApiFactoryProvider.getUtilAccessAPI().getSSLPort();
			} else {
				webServerPort = ApiFactoryProvider.getUtilAccessAPI().getWebServerPort();
			}
			pageParamsMap.put("serverPort", String.valueOf(webServerPort));

			// Defaults used when no prompt configuration exists: prompt "0", timeout "30", message
			// "--".
			String userPromptStr = "0";
			String userPromptTimeout = "30";
			String userPromptMessage = "--";
			HashMap userPromptHash = ToolsCommonUtil.getInstance().getUserConfirmationPromptHash(customerID, 12);
			if (userPromptHash != null && !userPromptHash.isEmpty()) {
				// A non-empty map that lacks one of these keys throws a NullPointerException on
				// toString, which the catch turns into an error response.
				userPromptStr = userPromptHash.get("PROMPT_SETTINGS").toString();
				userPromptTimeout = userPromptHash.get("TIMEOUT").toString();
				userPromptMessage = userPromptHash.get("MESSAGE").toString();

			}

			if (userPromptHash == null) {
				userPromptHash = new HashMap();
			}
			// The three keys are added to the map returned by getUserConfirmationPromptHash, next
			// to its original entries, and that same map is returned.
			userPromptHash.put("userPrompt", userPromptStr);
			userPromptHash.put("userPromptTimeout", userPromptTimeout);
			userPromptHash.put("userPromptMessage", userPromptMessage);
			pageParamsMap.put("userPromptDetails", userPromptHash);
			return pageParamsMap;
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "FileManagerService::showRemoteFileManager", "showRemoteFileManager : Exception occurred - showRemoteFileManager() :", e);
			// This method reports the INSUFFICIENT_DATA code, whereas the other methods use
			// INTERNAL_ERROR.
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INSUFFICIENT_DATA, "dc.mdm.db.agent.location.error_msg.internal_error");
		}
	}

	/**
	 * Loads the RemoteFileDetails rows that match the given file IDs, resource and session, and
	 * maps each row to a JSON object. Any exception is logged and the array built so far is
	 * returned, usually empty. Causes include a non-numeric resID or sessID, an empty ID array and
	 * a database error.
	 */
	private JSONArray getFileDetails(String resID, String sessID, Long fileIDs[]) {
		JSONArray fileDetJSONArray = new JSONArray();
		try {
			Criteria criteria = null;
			// Several IDs use IN, and a single ID uses EQUAL. For example, {15,22} gives FILE_ID
			// IN (15,22), and {15} gives FILE_ID = 15.
			if (fileIDs.length > 1) {
				criteria = new Criteria(Column.getColumn("RemoteFileDetails", "FILE_ID"), fileIDs, QueryConstants.IN);
			} else {
				criteria = new Criteria(Column.getColumn("RemoteFileDetails", "FILE_ID"), fileIDs[0], QueryConstants.EQUAL);
			}
			// resID and sessID must parse as longs; otherwise a NumberFormatException is thrown
			// and the catch below handles it.
			criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "RESOURCE_ID"), Long.valueOf(resID), QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "SESSION_ID"), Long.valueOf(sessID), QueryConstants.EQUAL));
			DataObject renameFileDO = SyMUtil.getPersistence().get("RemoteFileDetails", criteria);
			Row renameFileRow;
			if (renameFileDO != null && !renameFileDO.isEmpty()) {
				// The fetched rows are read back through the same criteria used for the query.
				final Iterator fileDetailsItr = renameFileDO.getRows("RemoteFileDetails", criteria);
				while (fileDetailsItr.hasNext()) {
					renameFileRow = (Row) fileDetailsItr.next();
					String fileName = (String) renameFileRow.get("FILE_NAME");
					String fileNameDir = (String) renameFileRow.get("DIRECTORY_PATH");
					Boolean isDirectory = (Boolean) renameFileRow.get("IS_DIRECTORY");
					Long fileIDVal = (Long) renameFileRow.get("FILE_ID");
					// The size is stored and returned as a string, with no numeric conversion.
					String actualFileSizeInBytes = (String) renameFileRow.get("ACTUAL_FILE_SIZE");
					Boolean isHidden = (Boolean) renameFileRow.get("IS_HIDDEN");
					org.json.JSONObject fileDetailsJSON = new org.json.JSONObject();
					fileDetailsJSON.put("fileName", fileName);
					fileDetailsJSON.put("directoryPath", fileNameDir);
					fileDetailsJSON.put("isDirectory", isDirectory);
					fileDetailsJSON.put("fileID", fileIDVal);
					fileDetailsJSON.put("actualFileSize", actualFileSizeInBytes);
					fileDetailsJSON.put("isHidden", isHidden);
					fileDetJSONArray.put(fileDetailsJSON);
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, " Exception while getFileDetails - ", ex);
		}
		return fileDetJSONArray;
	}

	/**
	 * Returns false at the first ID with no RemoteFileDetails row and true when all have rows,
	 * including for an empty array. Each ID costs one lookup in the cached persistence of
	 * com.adventnet.sym.server.util.SyMUtil, matched on FILE_ID alone. DataAccessException
	 * propagates to the caller.
	 */
	public boolean validateFileIDs(Long[] fileIDs) throws DataAccessException{
		for(Long fileID : fileIDs) {
			DataObject dataObject = com.adventnet.sym.server.util.SyMUtil.getCachedPersistence().get("RemoteFileDetails", new Criteria(Column.getColumn("RemoteFileDetails", "FILE_ID"), fileID, QueryConstants.EQUAL));
			if(dataObject.isEmpty()){
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}

}
