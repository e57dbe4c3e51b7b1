/*
 * Reads and writes the user notification policy. It is loaded as one DataObject from
 * NotificationPolicyUtil and spans the UserNotificationPolicy, UserNotification,
 * UserNotificationMail and UserNotificationMobile tables. Reading fills a NotificationPolicy only
 * when the policy row is active. Saving needs a configured mail server and recipients who are
 * admin users. It then rewrites the event, mail and mobile rows and logs an event. Unexpected
 * failures become a generic 500 APIException; APIExceptions raised on purpose pass through
 * unchanged.
 */
package com.me.ems.framework.uac.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.NotificationPolicyUtil;
import com.me.ems.framework.uac.api.v1.model.NotificationEventsModel;
import com.me.ems.framework.uac.api.v1.model.NotificationPolicy;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.framework.uac.factory.NotificationPolicyService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

public class NotificationPolicyServiceImpl implements NotificationPolicyService {

	Logger logger = Logger.getLogger("UserManagementLogger");

	public NotificationPolicy getNotificationPolicyDetails() throws APIException
	{
		NotificationPolicy notificationPolicy = new NotificationPolicy();
		try
		{
			DataObject notifyDO = new NotificationPolicyUtil().getNotificationPolicyDO();
			// An empty DataObject or an inactive policy returns a NotificationPolicy with nothing
			// set, not null.
			if(!notifyDO.isEmpty())
			{
				// The active flag is read from the first policy row in the DataObject.
				java.lang.Boolean isActive = (java.lang.Boolean)notifyDO.getFirstValue("UserNotificationPolicy","IS_ACTIVE");
				if(isActive)
				{
					Iterator<Row> mailIter = notifyDO.getRows("UserNotificationMail");
					List<String> notifyMailList = new ArrayList<>();
					while(mailIter.hasNext())
					{
						Row notifyMailRow = mailIter.next();
						notifyMailList.add((String) notifyMailRow.get("EMAIL_ADDRESS"));
					}
					notificationPolicy.setNotificationMails(notifyMailList);
					Iterator<Row> mobileIter = notifyDO.getRows("UserNotificationMobile");
					List<Long> notifyMobileList = new ArrayList<>();
					while(mobileIter.hasNext())
					{
						Row notifyMailRow = mobileIter.next();
						// Each mobile row adds one user ID; the variable name is reused from the
						// mail loop.
						notifyMobileList.add((Long) notifyMailRow.get("USER_ID"));
					}
					notificationPolicy.setAppNotifyUserIDs(notifyMobileList);
					Iterator<Row> eventIter = notifyDO.getRows("UserNotification");
					// The NotificationEventsModel constructor turns the event rows into the model.
					notificationPolicy.setNotificationEvents(new NotificationEventsModel(eventIter));
				}
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Exception occurred in getNotificationPolicyDetails", e);
			throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0005", "ems.rest.api.internal_error");
		}
		return notificationPolicy;
	}

	@Override
	public Response saveNotificationPolicyDetails(NotificationPolicy notificationPolicy,User user, HttpServletRequest httpServletRequest) throws APIException {
		try{
			// The mail server check runs first, so an unconfigured server fails with SMTP002
			// before the payload is looked at.
			if(!ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured())
			{
				throw new APIException("SMTP002");
			}

			if(!isNotificationPolicyDetailsValid(notificationPolicy))
			{
				throw new APIException(Response.Status.BAD_REQUEST, "NOT001", "ems.admin.uac.invald_notification_param");
			}
			// saveNotificationPolicy reports failure as false rather than throwing; that case
			// becomes GENERIC0002.
			if(saveNotificationPolicy(notificationPolicy))
			{
				// The event is logged only after the save returned true.
				DCEventLogUtil.getInstance().addEvent(733, user.getName(), null, "ems.user.security.notification_policy_modified", true, null);

				return Response.accepted().build();
			}
			else{
				throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0002", "ems.admin.uac.notification_policy_not_saved");
			}
		}
		catch(APIException e)
		{
			// APIExceptions are rethrown as they are, so their specific codes are not replaced by
			// the generic one below.
			throw e;
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Exception in saveNotificationPolicyDetails",e);
			throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0005", "ems.rest.api.internal_error");
		}
	}

	/**
	 * Valid only when events are present, the mail list is non-empty, every mail is among the
	 * admin users' emails, and every app user ID maps to a login in an admin role. A request with
	 * only app user IDs and no mails is rejected, because isNotificationMailsEmpty is then true.
	 * If one of two mails is missing from the admin list, the loop stops and the result is false.
	 */
	private boolean isNotificationPolicyDetailsValid(NotificationPolicy notificationPolicy) throws Exception {

		boolean areValuesNotNull = notificationPolicy.getNotificationEvents()!=null&&
				(notificationPolicy.getNotificationMails()!=null || notificationPolicy.getAppNotifyUserIDs()!=null);
		boolean isNotificationMailsEmpty = notificationPolicy.getNotificationMails() == null || notificationPolicy.getNotificationMails().isEmpty();
		boolean areMailIDsInAdminRoles = true;
		if(!isNotificationMailsEmpty)
		{
			ArrayList<String> adminUsersEmail = DMUserHandler.getAdminUsersEmails();
			for(String mail : notificationPolicy.getNotificationMails())
			{
				if(!adminUsersEmail.contains(mail))
				{
					areMailIDsInAdminRoles = false;
					break;
				}
			}
		}
		boolean areUserIDsInAdminRoles = true;
		if(notificationPolicy.getAppNotifyUserIDs() != null)
		{
			for(long userID: notificationPolicy.getAppNotifyUserIDs())
			{
				// Each user ID is mapped to its login and then checked for the admin role, so each
				// ID needs a lookup.
				if(!DMUserHandler.isUserInAdminRole(DMUserHandler.getLoginIdForUserId(userID))){
					areUserIDsInAdminRoles = false;
					break;
				}
			}
		}

		return (areValuesNotNull && !isNotificationMailsEmpty && areUserIDsInAdminRoles && areMailIDsInAdminRoles);
	}

	/**
	 * Returns false after logging when any step throws, and true otherwise.
	 */
	private boolean saveNotificationPolicy(NotificationPolicy notificationPolicy) 
	{
		try
		{
			NotificationEventsModel notificationEvents = notificationPolicy.getNotificationEvents();
			List<String> notificationMails = notificationPolicy.getNotificationMails();
			List<Long> appNotifyUserids = notificationPolicy.getAppNotifyUserIDs();
			DataObject notifyDO = new NotificationPolicyUtil().getNotificationPolicyDO();
			Row notifyPolicyRow = notifyDO.getRow("UserNotificationPolicy");

			// When no policy row exists, nothing is written and true is still returned.
			if(notifyPolicyRow != null)
			{
				Long notifyPolicyID = (Long) notifyPolicyRow.get("NOTIFICATION_ID");
				// Saving always marks the policy active.
				notifyPolicyRow.set("IS_ACTIVE", true);
				notifyDO.updateRow(notifyPolicyRow);

				// One UserNotification row is written per map entry, keyed by the policy ID and
				// the notification type.
				for(Map.Entry<String, String> notificationEventsMap : notificationEvents.getNotificationEventDetailsMap().entrySet())
				{
					Row notifyEventsRow = new Row("UserNotification");
					notifyEventsRow.set("NOTIFICATION_ID", notifyPolicyID);
					notifyEventsRow.set("NOTIFICATION_TYPE", notificationEventsMap.getKey());
					notifyEventsRow.set("NOTIFICATION_VALUE", notificationEventsMap.getValue());
					notifyDO.updateRow(notifyEventsRow);
				}

				if(!notificationMails.isEmpty())
				{
					// Stored mails for this policy are deleted before the submitted ones are
					// added, so the list replaces the old one.
					notifyDO.deleteRows("UserNotificationMail", new Criteria(Column.getColumn("UserNotificationMail", "NOTIFICATION_ID"), notifyPolicyID, QueryConstants.EQUAL));
					for(int i=0;i<notificationMails.size();i++)
					{
						Row notifyMailsRow = new Row("UserNotificationMail");
						notifyMailsRow.set("NOTIFICATION_ID", notifyPolicyID);
						notifyMailsRow.set("EMAIL_ADDRESS", notificationMails.get(i));
						notifyDO.addRow(notifyMailsRow);
					}
				}
				// Mobile rows are cleared and persisted with the first update, so a null or empty
				// user list leaves no app recipients.
				notifyDO.deleteRows("UserNotificationMobile", new Criteria(Column.getColumn("UserNotificationMobile", "NOTIFICATION_ID"), notifyPolicyID, QueryConstants.EQUAL));
				SyMUtil.getPersistence().update(notifyDO);

				if(appNotifyUserids != null && !appNotifyUserids.isEmpty())
				{
					for(int i=0 ; i<appNotifyUserids.size() ; i++)
					{
						Row notifyMobileRow = new Row("UserNotificationMobile");
						notifyMobileRow.set("NOTIFICATION_ID", notifyPolicyID);
						notifyMobileRow.set("USER_ID", appNotifyUserids.get(i));
						notifyDO.addRow(notifyMobileRow);
					}
					// This second update persists only the mobile rows added just above.
					SyMUtil.getPersistence().update(notifyDO);

				}
			}
			return true;
		}catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Exception occurred in getNotificationPolicyDO", ex);
			return false;
		}
	}
}
