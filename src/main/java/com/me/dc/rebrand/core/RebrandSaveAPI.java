package com.me.dc.rebrand.core;

/**
 * Saves rebranding, handed out by DCApiFactoryProvider.getRebrandSaveAPI().
 */
public interface RebrandSaveAPI {
}
