package com.me.ems.framework.uac.factory;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.framework.uac.api.v1.model.UserAccountPolicy;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

/**
 * Reads and saves the user account policy. UserAccountPolicyFactoryProvider picks the implementation by server role and loads it by class name.
 */
public interface UserAccountPolicyService {
    UserAccountPolicy getUserAccountPolicyDetails() throws APIException;

    Response saveUserAccountPolicyDetails(UserAccountPolicy userAccountPolicy, User user, HttpServletRequest httpServletRequest) throws APIException;
}
