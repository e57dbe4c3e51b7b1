/*
 * Serves REST-layer requests about remote shares on a managed computer: reading one share's
 * details, listing the permissions of its members, and deleting stored share, session and
 * open-file records for a resource. Each public method that takes a session id first looks up the
 * gateway session. It rejects the call with UNAUTHORIZED unless that session exists and was
 * started by the requesting user, compared ignoring case. Reads and deletions then go through the
 * RemoteSharesSessionsHandler singleton or the persistence layer. Any failure other than a
 * DCAPIException is logged and turned into an INTERNAL_SERVER_ERROR DCAPIException, and the class
 * keeps no per-instance state.
 */
package com.me.dc.tools.systemmanager.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.tools.shares.RemoteSharesSessionsHandler;
import com.adventnet.sym.server.toolsgateway.systemmanager.SMSession;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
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

public class SharesService {

    /**
     * Class name passed to SyMLogger.error so that each logged failure carries its source class.
     */
    private static String sourceClass = SharesService.class.getName();
    /**
     * Named logger shared with TaskManagerService, so both services write to the same log channel.
     */
    private static Logger logger = Logger.getLogger("SystemManagerLogger");

    /**
     * Expects string values under resourceID, uniqueID, sessionId and userName. After the session
     * check it delegates to getShareDetails, so it returns null rather than throwing when no
     * RemoteSharesList row matches the ids.
     */
    public Map getshareDetails (Map shareParamsMap) throws DCAPIException {

        try {
            String resourceID = (String) shareParamsMap.get("resourceID");
            String uniqueID = (String) shareParamsMap.get("uniqueID");
            String sessionID = (String) shareParamsMap.get("sessionId");
            String requestedUser = (String) shareParamsMap.get("userName");

            SMSession smSession = null;
            // Looks up the session in the gateway store; an unknown or absent id yields null,
            // which is reported as UNAUTHORIZED rather than as a server error.
            smSession = (SMSession) GatewaySessionManager.getInstance().getSessionObject(2, sessionID);
            if(smSession == null){
                logger.log(Level.WARNING, "SharesService: No session found for {0}", requestedUser);
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
            } else {
                String sessionInitiator = smSession.getInitiatorName();
                // Ownership check: the caller's userName must equal the session initiator ignoring
                // case, so "Admin" may use a session started by "admin"; a null userName never
                // matches and is rejected.
                if(!sessionInitiator.equalsIgnoreCase(requestedUser)){
                    logger.log(Level.WARNING, "SharesService: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser,sessionInitiator});
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
                }
            }

            // Both ids are parsed only after authorization; a missing or non-numeric id throws
            // NumberFormatException, which the generic catch below maps to a 500.
            return getShareDetails(new Long(uniqueID), new Long(resourceID));

        }
        catch (DCAPIException e) {
            // Rethrown unchanged so authorization failures keep their UNAUTHORIZED status instead
            // of being rewrapped by the generic catch.
            throw e;
        }
        catch (Exception e) {
            // Any other failure, including the RuntimeException that getShareDetails wraps around
            // its own errors, is logged with its stack trace and reported to the client only as an
            // internal error.
            SyMLogger.error(logger, sourceClass, "SharesService::getshareDetails", "getshareDetails : Exception occurred - getshareDetails() :", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INSUFFICIENT_DATA, "dc.mdm.db.agent.location.error_msg.internal_error" , new String[0]);
        }
    }

    /**
     * Applies the same session ownership check as getshareDetails, with the ids passed as separate
     * arguments. The boolean result is whatever the handler's deleteShareDetails returns.
     */
    public boolean removeShare(String resourceID, String requestedUser, String sessionID) throws DCAPIException {

        try {
            SMSession smSession = null;
            smSession = (SMSession) GatewaySessionManager.getInstance().getSessionObject(2, sessionID);
            if(smSession == null){
                logger.log(Level.WARNING, "SharesService: No session found for {0}", requestedUser);
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
            } else {
                String sessionInitiator = smSession.getInitiatorName();
                if(!sessionInitiator.equalsIgnoreCase(requestedUser)){
                    logger.log(Level.WARNING, "SharesService: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser,sessionInitiator});
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
                }
            }

            // Only the resource id reaches the handler, with no share name or unique id; a
            // non-numeric value fails to parse and becomes a 500.
            return RemoteSharesSessionsHandler.getInstance().deleteShareDetails(new Long(resourceID));
        }
        catch (DCAPIException e) {
            throw e;
        }
        catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "SharesService::removeShare", "removeShare : Exception occurred - removeShare() :", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INSUFFICIENT_DATA, "dc.mdm.db.agent.location.error_msg.internal_error" , new String[0]);
        }
    }

    /**
     * Authorizes like removeShare, then asks the handler to delete the stored session records for
     * the resource and returns the handler's result unchanged.
     */
    public boolean removeSession(String resourceID, String requestedUser, String sessionID) throws DCAPIException {

        try {
            SMSession smSession = null;
            smSession = (SMSession) GatewaySessionManager.getInstance().getSessionObject(2, sessionID);
            if(smSession == null){
                logger.log(Level.WARNING, "SharesService: No session found for {0}", requestedUser);
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
            } else {
                String sessionInitiator = smSession.getInitiatorName();
                if(!sessionInitiator.equalsIgnoreCase(requestedUser)){
                    logger.log(Level.WARNING, "SharesService: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser,sessionInitiator});
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
                }
            }

            return RemoteSharesSessionsHandler.getInstance().deleteSessionDetails(new Long(resourceID));
        }
        catch (DCAPIException e) {
            throw e;
        }
        catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "SharesService::removeSession", "removeSession : Exception occurred - removeSession() :", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INSUFFICIENT_DATA, "dc.mdm.db.agent.location.error_msg.internal_error" , new String[0]);
        }
    }

    /**
     * Authorizes like removeShare, then asks the handler to delete the stored open-file records
     * for the resource and returns the handler's result unchanged.
     */
    public boolean removeOpenFiles(String resourceID, String requestedUser, String sessionID) throws DCAPIException {

        try {
            SMSession smSession = null;
            smSession = (SMSession) GatewaySessionManager.getInstance().getSessionObject(2, sessionID);
            if(smSession == null){
                logger.log(Level.WARNING, "SharesService: No session found for {0}", requestedUser);
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
            } else {
                String sessionInitiator = smSession.getInitiatorName();
                if(!sessionInitiator.equalsIgnoreCase(requestedUser)){
                    logger.log(Level.WARNING, "SharesService: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser,sessionInitiator});
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
                }
            }

            return RemoteSharesSessionsHandler.getInstance().deleteOpenFilesDetails(new Long(resourceID));
        }
        catch (DCAPIException e) {
            throw e;
        }
        catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "SharesService::removeOpenFiles", "removeOpenFiles : Exception occurred - removeOpenFiles() :", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INSUFFICIENT_DATA, "dc.mdm.db.agent.location.error_msg.internal_error" , new String[0]);
        }
    }

    /**
     * Builds a two-part response. sharedPermissionsDetails holds the per-user permission maps from
     * getShareMembersDetails, and shareDetails holds the name, path and user limit of the share
     * found by uniqueID and resourceID. If that lookup finds no row, shareDetails is an empty map
     * while the member list is still returned.
     */
    public Map shareMemeberDetails(Map shareParamsMap) throws DCAPIException {

        Map sharesMap = new HashMap();
        Map resMap = new HashMap();
        try {
            String sessionID = (String) shareParamsMap.get("sessionId");
            String requestedUser = (String) shareParamsMap.get("userName");

            SMSession smSession = null;
            smSession = (SMSession) GatewaySessionManager.getInstance().getSessionObject(2, sessionID);
            if(smSession == null){
                logger.log(Level.WARNING, "SharesService: No session found for {0}", requestedUser);
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
            } else {
                String sessionInitiator = smSession.getInitiatorName();
                if(!sessionInitiator.equalsIgnoreCase(requestedUser)){
                    logger.log(Level.WARNING, "SharesService: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser,sessionInitiator});
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
                }
            }

            // The ids are read only after the session check, so an unauthorized caller never
            // triggers a database query.
            String resourceID = (String) shareParamsMap.get("resourceID");
            String uniqueID = (String) shareParamsMap.get("uniqueID");
            String shareName = (String) shareParamsMap.get("shareName");

            // Members are matched by resource id and the share name from the request, while the
            // share row below is matched by uniqueID; the two lookups are independent of each
            // other.
            List shareMembersList = getShareMembersDetails(new Long(resourceID), shareName);

            String shareTableName = "RemoteSharesList";
            DataObject shareMemDO = RemoteSharesSessionsHandler.getInstance().getShareDataObject(new Long(uniqueID), new Long(resourceID));
            if(!shareMemDO.isEmpty()){
                // Takes the RemoteSharesList row from the data object; the shareName echoed back
                // comes from the request, not from this row.
                Row row = shareMemDO.getRow(shareTableName);

                sharesMap.put("shareName", shareName);
                sharesMap.put("sharePath", row.get("SHARE_PATH"));
                sharesMap.put("maxAllowed", row.get("MAX_USER_LIMIT"));
            }

            // Updates a usage counter through the handler before responding; a failure here turns
            // the whole call into a 500 even though the data was already read.
            RemoteSharesSessionsHandler.getInstance().incrementMETrackValues(8888);

            resMap.put("sharedPermissionsDetails", shareMembersList);
            resMap.put("shareDetails", sharesMap);
            return resMap;

        }
        catch (DCAPIException e) {
            throw e;
        }
        catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "SharesService::getshareDetails", "getshareDetails : Exception occurred - getshareDetails() :", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INSUFFICIENT_DATA, "dc.mdm.db.agent.location.error_msg.internal_error" , new String[0]);
        }
    }

    /**
     * Maps the RemoteSharesList row for the given ids to response keys; the user limit goes under
     * maxUserLimit here, whereas shareMemeberDetails uses maxAllowed. When nothing matches it logs
     * at SEVERE and returns null. Any exception is wrapped in a RuntimeException for the caller to
     * handle.
     */
    public Map getShareDetails(Long uniqueID, Long resourceID){

        Map sharesMap = new HashMap();
        try{

            String tableName = "RemoteSharesList";
            DataObject resultDO = RemoteSharesSessionsHandler.getInstance().getShareDataObject(uniqueID, resourceID);
            Row row = null;
            if(!resultDO.isEmpty()){
                row = resultDO.getRow(tableName);
                String shareName = (String)row.get("SHARE_NAME");
                sharesMap.put("shareName",shareName);
                String shareDescrip = (String)row.get("SHARE_DESCRIPTION");
                sharesMap.put("shareDescription",shareDescrip);
                String shareType = (String)row.get("SHARE_TYPE");
                sharesMap.put("shareType",shareType);
                String sharePermission = (String)row.get("SHARE_PERMISSION");
                sharesMap.put("sharePermission",sharePermission);
                String sharePath = (String)row.get("SHARE_PATH");
                sharesMap.put("sharePath",sharePath);
                // The cast requires MAX_USER_LIMIT to come back as a String; any other type throws
                // ClassCastException, which the catch wraps like every other failure here.
                String userLimit = (String)row.get("MAX_USER_LIMIT");
                sharesMap.put("maxUserLimit",userLimit);
                return sharesMap;
            }
            logger.log(Level.SEVERE,"No Rows Found for given Share");
            // Callers get null rather than an empty map, and getshareDetails passes that null
            // straight back to its own caller.
            return null;
        }



        catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getShareDetails - ",ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reads the RemoteShareMembers rows for the resource and share name and turns each into a map
     * holding sharedUserName plus up to three permission keys. For full control, write and read,
     * an access flag of 1 gives Allow, and a flag of 0 gives Deny only when the matching deny flag
     * is 1. Otherwise the key is left out: FULL_ACCESS=0 with DENY_FULL=0 produces no
     * hasFullControl entry. No matching rows yields an empty list.
     */
    public List getShareMembersDetails(Long resourceID, String shareName){

        List remShareMemPermList = new ArrayList();
        try{

            String tableName1="RemoteShareMembers";
            Criteria shareCriteria = new Criteria(new Column(tableName1 ,"RESOURCE_ID"), resourceID , QueryConstants.EQUAL);
            shareCriteria = shareCriteria.and(new Criteria(new Column(tableName1,"SHARE_NAME"), shareName, QueryConstants.EQUAL, false));
            DataObject resultDO= SyMUtil.getPersistence().get(tableName1, shareCriteria);

            String allowPerm="Allow";
            String denyPerm="Deny";

            Iterator it = resultDO.getRows(tableName1);
            while(it.hasNext()){
                Row row = (Row)it.next();
                HashMap shareMemHash=new HashMap();
                shareMemHash.put("sharedUserName", row.get("USER_NAME"));

                Integer fullAccess=(Integer)row.get("FULL_ACCESS");
                // Comparing the Integer with 1 unboxes it, so a null FULL_ACCESS value throws
                // NullPointerException, which the catch wraps in a RuntimeException; the other
                // flags below behave the same way.
                if(fullAccess == 1){
                    shareMemHash.put("hasFullControl",allowPerm);
                }
                else if(fullAccess == 0){
                    Integer denyFull=(Integer)row.get("DENY_FULL");
                    if(denyFull == 1){
                        shareMemHash.put("hasFullControl",denyPerm);
                    }
                }
                Integer changeAccess=(Integer)row.get("CHANGE_ACCESS");
                if(changeAccess == 1){
                    shareMemHash.put("hasWriteAccess",allowPerm);
                }
                else if(changeAccess == 0){
                    Integer denyChange=(Integer)row.get("DENY_CHANGE");
                    if(denyChange == 1){
                        shareMemHash.put("hasWriteAccess",denyPerm);
                    }
                }
                Integer readAccess=(Integer)row.get("READ_ACCESS");
                if(readAccess == 1){
                    shareMemHash.put("hasReadAccess",allowPerm);
                }
                else if(readAccess == 0){
                    Integer denyRead=(Integer)row.get("DENY_READ");
                    if(denyRead == 1){
                        shareMemHash.put("hasReadAccess",denyPerm);
                    }
                }
                // Every row adds one entry, even when none of its flags produced a permission key
                // and the map holds only the user name.
                remShareMemPermList.add(shareMemHash);
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception while getShareDataObject - ",ex);
            throw new RuntimeException(ex);
        }

        return remShareMemPermList;
    }



}
