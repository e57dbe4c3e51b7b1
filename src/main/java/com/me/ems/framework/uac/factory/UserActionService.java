package com.me.ems.framework.uac.factory;

/**
 * Actions on user accounts. UserActionFactoryProvider picks the implementation by server role and loads it by class name.
 */
public interface UserActionService {
}
