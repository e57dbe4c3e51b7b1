/*
 * Reads and writes user account policy settings kept as POLICY_KEY/POLICY_VALUE rows in the
 * UserAccountPolicy table. Reading builds a UserAccountPolicy from those rows and passes it to the
 * factory-provided util's fetchUserAccountPolicy, which produces the result. Saving first asks the
 * same util to validate the input. It then updates one existing row per submitted key, persists
 * all changes in one call, activates the policy through the util and logs events. Unexpected
 * errors become a generic 500 APIException.
 */
package com.me.ems.framework.uac.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.CoreUserAccountPolicyUtil;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.framework.uac.api.v1.model.UserAccountPolicy;
import com.me.ems.framework.uac.factory.UserAccountPolicyService;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

public class UserAccountPolicyServiceImpl implements UserAccountPolicyService{

	Logger logger = Logger.getLogger("UserManagementLogger");

	public UserAccountPolicy getUserAccountPolicyDetails() throws APIException
	{		
		try
		{
			DataObject userAccountPolicyDO = CoreUserAccountPolicyUtil.getUserAccountPolicyDO();
			Iterator<Row> userPolicyIter = userAccountPolicyDO.getRows("UserAccountPolicy");
			// The model is built from every policy row; the util's fetch returns the object the
			// caller receives.
			UserAccountPolicy userAccountPolicy = new UserAccountPolicy(userPolicyIter);
			return ApiFactoryProvider.getUserAccountPolicyUtil().fetchUserAccountPolicy(userAccountPolicy);
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Exception occurred in getUserAccountPolicyDetails", e);
			throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0005", "ems.rest.api.internal_error");
		}
	}

	@Override
	public Response saveUserAccountPolicyDetails(UserAccountPolicy userAccountPolicy, User user, HttpServletRequest httpServletRequest) throws APIException {
		try
		{
			// A validation failure is reported as a 500 with GENERIC0002, not as a 400.
			if(!ApiFactoryProvider.getUserAccountPolicyUtil().isUserAccountPolicyDetailsValid(userAccountPolicy))
			{
				throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0002", "ems.admin.uac.user_accnt_policy_keys_missing");
			}
			DataObject userAccountPolicyDO = CoreUserAccountPolicyUtil.getUserAccountPolicyDO();
			// Each entry maps a policy key to its new value; only rows already stored under that
			// key are changed, and no rows are added.
			Iterator<Map.Entry<String, Object>> policyIterator = userAccountPolicy.getNotificationEventDetailsMap().entrySet().iterator();
			while(policyIterator.hasNext())
			{
				Map.Entry<String, Object> accountPolicy  = policyIterator.next();
				Row userAccountPolicyRow =  userAccountPolicyDO.getRow("UserAccountPolicy", new Criteria(Column.getColumn("UserAccountPolicy", "POLICY_KEY"), accountPolicy.getKey(), QueryConstants.EQUAL));
				userAccountPolicyRow.set("POLICY_VALUE",accountPolicy.getValue());
				userAccountPolicyDO.updateRow(userAccountPolicyRow); 
			}
			// All key changes are persisted by this one update call, after the loop has changed
			// the rows.
			SyMUtil.getPersistence().update(userAccountPolicyDO);
			// Activation runs only after the update succeeded, since any exception above skips it.
			ApiFactoryProvider.getUserAccountPolicyUtil().activateUserAccountPolicy(userAccountPolicy);
			// Event 729 is logged in both branches; only the message key depends on the session
			// expiry flag.
			if(userAccountPolicy.getIsSessionExpiryConfigurable())
			{
				DCEventLogUtil.getInstance().addEvent(729, user.getName(), null, "ems.user.security.session_expiry_is_configurable", true, null);
			}
			else{
				DCEventLogUtil.getInstance().addEvent(729, user.getName(), null, "ems.user.security.session_expiry_not_configurable", true, null);
			}
			// Event 731 is logged on every successful save, after event 729.
			DCEventLogUtil.getInstance().addEvent(731, user.getName(), null, "ems.user.security.user_account_policy_modified", true, null);
			return Response.accepted().build();
		}
		catch(APIException e)
		{
			// APIExceptions keep their own status and codes; only other exceptions are turned into
			// GENERIC0005.
			throw e;
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Exception in save userAccountPolicy",e);
			throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0005", "ems.rest.api.internal_error");
		}
	}	
}
