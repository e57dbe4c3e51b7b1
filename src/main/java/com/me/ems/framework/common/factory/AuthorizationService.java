package com.me.ems.framework.common.factory;

/**
 * Authorizes REST API requests. AuthorizationFactoryProvider picks the implementation by server role and loads it by class name.
 */
public interface AuthorizationService {
}
