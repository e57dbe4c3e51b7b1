/*
 * Applies a service action sent for a system manager session to the stored CurrentServicesList
 * row, so the recorded run state or start-up type matches the action. The caller must be the
 * initiator of the type 2 gateway session, compared ignoring case. Only then is the row for the
 * resource and service name read, changed and written back.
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

public class ServicesService {
		
	private static String sourceClass = ServicesService.class.getName();
	
	private static Logger logger = Logger.getLogger("SystemManagerLogger");
	
	/**
	 * Returns isUpdateSuccess true whenever no exception occurs; failures surface as a
	 * DCAPIException rather than false.
	 */
	public Map updateServicesStatus(Map serParamsMap) throws DCAPIException {
		Map resMap = new HashMap();
		try {
			Boolean isUpdateSuccess = Boolean.TRUE;
			String resourceID = (String) serParamsMap.get("resourceID");
			String action = (String) serParamsMap.get("serviceActionType");
			String serviceName = (String) serParamsMap.get("serviceName");
			String sessionID = (String) serParamsMap.get("sessionID");
			String requestedUser = (String) serParamsMap.get("userName");
			SMSession smSession = null;
			smSession = (SMSession) GatewaySessionManager.getInstance().getSessionObject(2, sessionID);
			String sessionInitiator = smSession != null ? smSession.getInitiatorName() : null;
			if (sessionInitiator == null || !sessionInitiator.equalsIgnoreCase(requestedUser)) {
				logger.log(Level.WARNING, "ServicesService: {0} Unauthorized to Access the Session of {1}", new Object[]{requestedUser, sessionInitiator});
				throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
			}
			// The resource ID is matched as the raw string from the request map, together with the
			// exact service name.
			Criteria criteria = new Criteria(Column.getColumn("CurrentServicesList", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			if(criteria!=null)
			{
				criteria = criteria.and(new Criteria(Column.getColumn("CurrentServicesList", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL));
			}
			if(criteria!=null)
			{				
				DataObject d = SyMUtil.getPersistence().get("CurrentServicesList", criteria);
				Row r = d.getRow("CurrentServicesList");
				// Service control actions update the run state, numeric actions update the start-up type
				if(action.equalsIgnoreCase("-s"))
				{
					r.set("SERVICE_STATUS", "Running");
				}
				else if (action.equalsIgnoreCase("-t"))
				{
					r.set("SERVICE_STATUS", "Stopped");					
				}
				else if (action.equalsIgnoreCase("-r"))
				{
					// -r records Running just as -s does.
					r.set("SERVICE_STATUS", "Running");					
				}
				else if (action.equalsIgnoreCase("2"))
				{
					r.set("START_UP_TYPE", "Auto");
				}
				else if (action.equalsIgnoreCase("3"))
				{
					r.set("START_UP_TYPE", "Manual");					
				}
				else if (action.equalsIgnoreCase("4"))
				{
					r.set("START_UP_TYPE", "Disabled");					
				}
				// An action code outside the six handled ones leaves the row unchanged, but the
				// row is still written back.
				d.updateRow(r);
				SyMUtil.getPersistence().update(d);
			}
			resMap.put("isUpdateSuccess", isUpdateSuccess);
			return resMap;
		} catch (DCAPIException e) {
			throw e;
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "ServicesService::updateServicesStatus", "updateServicesStatus : Exception occurred - updateServicesStatus() :", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error", new String[0]);
		}
	}
}
