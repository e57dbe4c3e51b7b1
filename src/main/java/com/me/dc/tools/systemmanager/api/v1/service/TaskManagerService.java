/*
 * Serves task-manager requests about startup programs on a managed computer: reading one
 * RemoteStartupPrograms entry and setting its STATUS to Enabled or Disabled. Both methods first
 * check that the gateway session exists and was started by the requesting user, compared ignoring
 * case, and reject the call with UNAUTHORIZED otherwise. The entry is selected by RESOURCE_ID
 * together with UNIQUE_ID and read through the persistence layer. Any failure other than a
 * DCAPIException becomes an INTERNAL_SERVER_ERROR.
 */
package com.me.dc.tools.systemmanager.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.toolsgateway.systemmanager.SMSession;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class TaskManagerService {

    private static String sourceClass = TaskManagerService.class.getName();
    private static Logger logger = Logger.getLogger("SystemManagerLogger");

    /**
     * Expects sessionId, userName, resourceID and uniqueID as strings. Returns processName, user
     * and description of the matching entry, or an empty map when no row matches.
     */
    public Map getStartupProgActions(Map tmParamsMap) throws DCAPIException {

        Map resMap = new HashMap();
        try{
            String sessionID = (String) tmParamsMap.get("sessionId");
            String requestedUser = (String) tmParamsMap.get("userName");

            SMSession smSession = null;
            smSession = (SMSession) GatewaySessionManager.getInstance().getSessionObject(2, sessionID);
            if(smSession == null){
                logger.log(Level.WARNING, "TaskManagerService: No session found for {0}", requestedUser);
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
            } else {
                String sessionInitiator = smSession.getInitiatorName();
                // Same ownership rule as SharesService: a case-insensitive name match is enough,
                // and a null userName is rejected.
                if(!sessionInitiator.equalsIgnoreCase(requestedUser)){
                    logger.log(Level.WARNING, "TaskManagerService: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser,sessionInitiator});
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
                }
            }

            String resourceID = (String) tmParamsMap.get("resourceID");
            String uniqueID = (String) tmParamsMap.get("uniqueID");

            // Long.valueOf throws NumberFormatException on a missing or non-numeric id, which the
            // generic catch reports as a 500.
            Criteria startupCrit = new Criteria(Column.getColumn("RemoteStartupPrograms", "RESOURCE_ID"), Long.valueOf(resourceID), QueryConstants.EQUAL);
            startupCrit = startupCrit.and(new Criteria(Column.getColumn("RemoteStartupPrograms", "UNIQUE_ID"), Long.valueOf(uniqueID), QueryConstants.EQUAL));
            DataObject startupDO = SyMUtil.getPersistence().get("RemoteStartupPrograms", startupCrit);
            if (!startupDO.isEmpty()) {
                // The row lookup reuses the query criteria, so only an entry matching both ids is
                // taken from the data object.
                Row startupRow = startupDO.getRow("RemoteStartupPrograms", startupCrit);
                String processName = (String) startupRow.get("PROCESS_NAME");
                String startupUser = (String) startupRow.get("USER");
                String description = (String) startupRow.get("DESCRIPTION");

                resMap.put("processName", processName);
                resMap.put("user", startupUser);
                resMap.put("description", description);
            }

            return resMap;

        }
        catch (DCAPIException e) {
            throw e;
        }
        catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "startupProgActions", "startupProgActions : Exception occurred - startupProgActions() :", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error" , new String[0]);
        }

    }

    /**
     * Unlike getStartupProgActions, this method reads the session id under the key sessionID, so
     * callers must use that spelling. The enableStartupAction value may be a Boolean or a string,
     * since only its toString form is used.
     */
    public void updateStartupProgActions (Map tmParamsMap) throws DCAPIException {

        try{
            String sessionID = (String) tmParamsMap.get("sessionID");
            String requestedUser = (String) tmParamsMap.get("userName");
            SMSession smSession = null;
            smSession = (SMSession) GatewaySessionManager.getInstance().getSessionObject(2, sessionID);
            if(smSession == null){
                logger.log(Level.WARNING, "TaskManagerService: No session found for {0}", requestedUser);
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
            } else {
                String sessionInitiator = smSession.getInitiatorName();
                if(!sessionInitiator.equalsIgnoreCase(requestedUser)){
                    logger.log(Level.WARNING, "TaskManagerService: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser,sessionInitiator});
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
                }
            }
            String updateValue = "";
            String resourceID = (String) tmParamsMap.get("resourceID");
            String uniqueID = (String) tmParamsMap.get("uniqueID");
            // Boolean.valueOf on the string form is true only for "true" in any letter case, so
            // "TRUE" gives Enabled while "yes" or "1" gives Disabled; a missing value throws
            // NullPointerException and becomes a 500.
            boolean update = Boolean.valueOf(tmParamsMap.get("enableStartupAction").toString());
            updateValue = (update) ? "Enabled" : "Disabled";

            Criteria startupCrit = new Criteria(Column.getColumn("RemoteStartupPrograms", "RESOURCE_ID"), Long.valueOf(resourceID), QueryConstants.EQUAL);
            startupCrit = startupCrit.and(new Criteria(Column.getColumn("RemoteStartupPrograms", "UNIQUE_ID"), Long.valueOf(uniqueID), QueryConstants.EQUAL));
            DataObject startupDO = SyMUtil.getPersistence().get("RemoteStartupPrograms", startupCrit);
            if (!startupDO.isEmpty()) {
                Row startupRow = startupDO.getRow("RemoteStartupPrograms", startupCrit);
                // Setting the column alone does not persist it; updateRow records the change in
                // the data object and the persistence update below writes it.
                startupRow.set("STATUS", updateValue);
                startupDO.updateRow(startupRow);
            }
            // Runs whether or not a row was found, and the method raises no error of its own when
            // no entry matches the ids.
            SyMUtil.getPersistence().update(startupDO);

            return;

        }
        catch (DCAPIException e) {
            throw e;
        }
        catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "updateStartupProgActions", "updateStartupProgActions : Exception occurred - updateStartupProgActions() :", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error" , new String[0]);
        }


    }



}
