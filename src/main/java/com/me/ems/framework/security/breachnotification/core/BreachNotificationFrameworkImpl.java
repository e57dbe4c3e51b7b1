/*
 * Serves the security advisory notification API by handing storage to
 * OfflineBreachNotificationCoreUtil: reading returns its stored details, and saving replaces the
 * recipients, then returns the status message merged with a fresh read.
 */
package com.me.ems.framework.security.breachnotification.core;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.security.breachnotification.api.v1.factory.BreachNotificationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

/**
 * The security advisory notification service: the recipients of the advisory mails are kept in
 * the OfflineBreachNotification table and read back with their review status.
 */
public class BreachNotificationFrameworkImpl implements BreachNotificationService {

	@Override
	public Map getNotificationDetails() throws APIException {
		return OfflineBreachNotificationCoreUtil.getInstance().getOfflineBreachNotifyInfo();
	}

	@Override
	public Map setNotificationDetails(Map notificationData, HttpServletRequest request) throws APIException {
		// A null body and a body whose email entry is missing or not a list are both rejected with
		// 400 before anything is stored.
		Object emailAddress = notificationData == null ? null : notificationData.get(BreachNotificationConstants.JSON_KEY_EMAIL_ADDRESS);
		if (!(emailAddress instanceof List)) {
			logger.warning(BreachNotificationConstants.MESSAGE_EMAIL_NOT_PRESENT);
			throw new APIException(Response.Status.BAD_REQUEST, "GENERIC0003", "ems.rest.api.invalid_input");
		}
		// The list is copied, so the update does not share the caller's list.
		OfflineBreachNotificationCoreUtil.getInstance().updateOfflineNotifyMailIdsDetails(new ArrayList((List) emailAddress));
		Map result = new HashMap();
		result.put(BreachNotificationConstants.UPDATE_STATUS, BreachNotificationConstants.MESSAGE_DETAILS_UPDATED);
		// The fresh details are added after the status, so a key present in both takes the stored
		// value.
		result.putAll(getNotificationDetails());
		return result;
	}
}
