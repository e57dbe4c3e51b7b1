/*
 * Handles group and member change events reported for a computer resource: it reads the request
 * fields, builds a remarks string joined with "@@@" and looks up the resource's domain through
 * LiveConnectUtil. Only a SyMException is turned into a 500; other exceptions propagate as they
 * are.
 */
package com.me.dc.tools.systemmanager.api.v1.service;

import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.logger.SyMLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class GroupsService {
	private static String sourceClass = ServicesService.class.getName();
	private static Logger logger = Logger.getLogger("SystemManagerLogger");

	/**
	 * Collects the event details of a group or member change.
	 *
	 * @param paramsMap containing information about resourceID, type, computerName and the group or member details
	 * @throws DCAPIException
	 */

	public void eventTracker(Map paramsMap) throws DCAPIException {
		String sourceMethod = "GroupsService::eventTracker - ";
		try {
			logger.log(Level.INFO, "{0} Entering", sourceMethod);
			HashMap resMap = new HashMap();
			String remarksArgs;
			String message = (String) paramsMap.get("message");
			// resourceID must be a numeric string. A NumberFormatException is not caught below and
			// so reaches the caller unwrapped.
			Long resourceID = new Long((String) paramsMap.get("resourceID"));
			String type = (String) paramsMap.get("type");
			// The match is exact and case-sensitive; any other type is handled as a member event,
			// and a null type throws a NullPointerException.
			if (type.equals("group")) {
				// Example: group "Admins" on computer "PC1" gives "Admins@@@PC1". A missing key
				// throws a NullPointerException.
				remarksArgs = paramsMap.get("group").toString()+"@@@"+paramsMap.get("computerName").toString();
			} else {
				// The member name appears twice. For example, domain "CORP", member "user1" and
				// computer "PC1" give "CORP@@@user1@@@PC1@@@user1".
				remarksArgs =paramsMap.get("domainName").toString()+"@@@" + paramsMap.get("Member").toString() + "@@@" + paramsMap.get("computerName").toString()+"@@@" +  paramsMap.get("Member").toString();
			}
			// The domain stored below comes from this lookup, not from the request's domainName
			// field.
			String domainName = LiveConnectUtil.getInstance().getDomainNameFromResourceID(resourceID);
			resMap.put("resourceID", resourceID);
			resMap.put("computerName", paramsMap.get("computerName"));
			resMap.put("domainName", domainName);


			resMap.put("reasonMessage", "--");
		} catch (SyMException e) {
			SyMLogger.error(logger, sourceClass, "eventTracker", "eventTracker : Exception occurred - eventTracker() :", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.mdm.db.agent.location.error_msg.internal_error");
		}
	}
}
