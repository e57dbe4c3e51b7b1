package com.me.devicemanagement.framework.server.admin;

/**
 * Listener told of credential changes, handed out by DCApiFactoryProvider.getCredentialListenerAPIForOSD().
 */
public interface CredentialListener {
}
