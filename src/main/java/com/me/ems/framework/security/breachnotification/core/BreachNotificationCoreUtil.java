package com.me.ems.framework.security.breachnotification.core;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shared rules of the security advisory notification: when the stored recipients are due for a
 * review, and which user an event is logged under.
 */
public class BreachNotificationCoreUtil {
	public static Logger logger = Logger.getLogger("SecurityLogger");
	private static BreachNotificationCoreUtil instance = null;

	public static BreachNotificationCoreUtil getInstance() {
		if (instance == null) {
			instance = new BreachNotificationCoreUtil();
		}
		return instance;
	}

	/**
	 * True once REVIEW_PERIOD_DURATION days have passed since the recipients were last saved.
	 */
	public boolean getReviewStatus(long lastUserUpdateTime) {
		return SyMUtil.getCurrentTime() - lastUserUpdateTime >= TimeUnit.DAYS.toMillis(BreachNotificationConstants.REVIEW_PERIOD_DURATION);
	}

	/**
	 * The logged-in user, or the system user when no user is logged in.
	 */
	public String getUserName() {
		try {
			Long loginId = DMUserHandler.getLoginId();
			if (loginId != null) {
				String userName = DMUserHandler.getUserName(loginId);
				if (userName != null) {
					return userName;
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while getting the user name", ex);
		}
		return BreachNotificationConstants.DC_SYSTEM_USER;
	}
}
