package com.me.ems.framework.common.factory;

/**
 * Authenticates REST API requests. AuthenticationFactoryProvider picks the implementation by server role and loads it by class name.
 */
public interface APIAuthenticationService {
}
