package com.me.dc.server.factory;

/**
 * Patch graph data, handed out by DCApiFactoryProvider.getPatchGraphAPI().
 */
public interface PatchGraphAPI {
}
