package com.me.dc.server.factory;

import com.me.dc.integration.mdm.mdmactions.LicenseAction;
import org.json.JSONObject;

/**
 * What the SoM module asks of other modules, handed out by SoMApiFactoryProvider.getSoMDependenciesApi().
 */
public interface SoMDependenciesApi {

    /** The modern management side's answer to a licence action, e.g. its usage details. */
    JSONObject licenseListener(LicenseAction action);
}
