package com.me.dc.server.factory;

/**
 * User account management, handed out by DCApiFactoryProvider.getUserAccountManagementAPI().
 */
public interface UserAccountManagementAPI {
}
