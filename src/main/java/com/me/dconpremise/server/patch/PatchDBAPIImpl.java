package com.me.dconpremise.server.patch;

import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.api.PatchDBAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The patch database behind ApiFactoryProvider.getPatchDBAPI(): the sync goes through the
 * on-demand patch DB sync (PatchDBSyncApi.initiatePatchDBSync), by the system user.
 */
public class PatchDBAPIImpl implements PatchDBAPI {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");

    @Override
    public void updateDBSync() {
        try {
            LOGGER.log(Level.INFO, "Patch DB sync: {0}", DCApiFactoryProvider.getPatchDBSyncApi().initiatePatchDBSync("DC-SYSTEM-USER"));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while initiating the patch DB sync", e);
        }
    }
}
