package com.me.ems.framework.uac.factory;

/**
 * Reads and saves the password policy. PasswordPolicyFactoryProvider picks the implementation by server role and loads it by class name.
 */
public interface PasswordPolicyService {
}
