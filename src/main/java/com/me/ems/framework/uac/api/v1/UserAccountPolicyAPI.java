package com.me.ems.framework.uac.api.v1;

import com.me.ems.framework.uac.api.v1.model.UserAccountPolicy;

/**
 * The product's part of the user account policy (ApiFactoryProvider.getUserAccountPolicyUtil()):
 * completes a policy read from the table, checks a submitted one and puts a saved one in force.
 */
public interface UserAccountPolicyAPI {
    UserAccountPolicy fetchUserAccountPolicy(UserAccountPolicy userAccountPolicy) throws Exception;

    boolean isUserAccountPolicyDetailsValid(UserAccountPolicy userAccountPolicy) throws Exception;

    void activateUserAccountPolicy(UserAccountPolicy userAccountPolicy) throws Exception;
}
