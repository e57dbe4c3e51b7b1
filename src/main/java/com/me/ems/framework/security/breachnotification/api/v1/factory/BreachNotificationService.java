/*
 * Contract that the REST controller reaches through ApiFactoryProvider: one call reads the stored
 * notification details and one stores submitted details, and each reports failures as
 * APIException.
 */
package com.me.ems.framework.security.breachnotification.api.v1.factory;

import com.me.ems.framework.common.api.utils.APIException;

import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public interface BreachNotificationService {

	public static Logger logger = Logger.getLogger("SecurityLogger");

	public Map getNotificationDetails() throws APIException;
	
	public Map setNotificationDetails(Map notificationData, HttpServletRequest request) throws APIException;

	
}
