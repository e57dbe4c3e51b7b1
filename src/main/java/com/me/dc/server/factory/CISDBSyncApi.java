package com.me.dc.server.factory;

/**
 * CIS compliance database sync operations, handed out by DCApiFactoryProvider.getCISDBSyncApi().
 */
public interface CISDBSyncApi {
}
