package com.me.dc.rebrand.core;

import java.util.Map;

/**
 * Saves rebranding, handed out by DCApiFactoryProvider.getRebrandSaveAPI().
 */
public interface RebrandSaveAPI {

    /** Saves the web console's branding (request-style keys: customerID, dcLogo, doorNo ... email). */
    boolean save(Map rebrandDetails) throws Exception;

    /** The contact details under the column names (DOOR_NO ... EMAIL) and the customers' agent branding ("customerList"). */
    Map getRebrandDetails() throws Exception;

    /** Saves an MSP customer's web console logo (customerID, dcLogo). */
    boolean saveWebconsoleMSP(Map rebrandDetails) throws Exception;
}
