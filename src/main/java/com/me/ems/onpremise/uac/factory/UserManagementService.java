package com.me.ems.onpremise.uac.factory;

/**
 * Manages the users of the console. UserManagementFactoryProvider picks the implementation by server role and loads it by class name.
 */
public interface UserManagementService {
}
