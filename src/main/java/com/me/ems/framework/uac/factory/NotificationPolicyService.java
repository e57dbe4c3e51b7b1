/*
 * Saves a notification policy submitted through the REST API for the requesting user, and returns
 * the HTTP response.
 */
package com.me.ems.framework.uac.factory;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.NotificationPolicy;
import com.me.ems.framework.uac.api.v1.model.User;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

public interface NotificationPolicyService {
    Response saveNotificationPolicyDetails(NotificationPolicy notificationPolicy, User user, HttpServletRequest httpServletRequest) throws APIException;
}
