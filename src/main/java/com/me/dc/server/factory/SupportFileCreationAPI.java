package com.me.dc.server.factory;

/**
 * Support file creation, handed out by DCApiFactoryProvider.getSupportFileCreationAPI().
 */
public interface SupportFileCreationAPI {
}
