/*
 * Clears and rebuilds the cached backup service whenever the license changes, so the
 * implementation is chosen again from the current server role.
 */
package com.me.ems.onpremise.database.api.v1.factory;

import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DBBackupLicenseListener implements LicenseListener
{
    private static final Logger LOGGER = Logger.getLogger("ScheduleDBBackup");
    
    public void licenseChanged(final LicenseEvent licenseEvent)
    {
        DBBackupServiceFactoryProvider.resetObjects();
        DBBackupLicenseListener.LOGGER.log(Level.INFO, "Objects of ProbeMgmtFactoryProvider were reset");
    }
}
