/*
 * Lazily creates one ScheduleDBBackupService by reflection and caches it in a static field. The
 * implementation is picked by server role: probe, summary or standalone. Both methods are static
 * synchronized, so they share one lock and never interleave on the cached field. resetObjects
 * clears the cache and rebuilds it at once, and the license listener calls it.
 */
package com.me.ems.onpremise.database.api.v1.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DBBackupServiceFactoryProvider
{
    /**
     * Package-private constructor; callers use only the static methods.
     */
    DBBackupServiceFactoryProvider() {
    }

    private static final Logger LOGGER = Logger.getLogger("ScheduleDBBackup");
    private static final String DB_BACKUP_SERVICE_STANDALONE = "com.me.ems.onpremise.database.api.v1.service.ScheduleDBBackupServiceImpl";
    private static final String DB_BACKUP_SERVICE_SUMMARY = "com.me.ems.onpremise.database.summaryserver.summary.SSScheduleDBBackupServiceImpl";
    private static final String DB_BACKUP_SERVICE_PROBE = "com.me.ems.onpremise.database.summaryserver.probe.PSScheduleDBBackupServiceImpl";
    /**
     * Shared cached instance. It is null before the first successful creation and after a failed
     * one.
     */
    private static ScheduleDBBackupService dbBackupService;
    
    public static synchronized void resetObjects() {
        DBBackupServiceFactoryProvider.dbBackupService = null;
        // Rebuilds at once, so the reset fully completes while the lock is still held.
        getDBBackupServiceObject();
    }
    
    public static synchronized ScheduleDBBackupService getDBBackupServiceObject() {
        try {
            if (DBBackupServiceFactoryProvider.dbBackupService == null) {
                DBBackupServiceFactoryProvider.LOGGER.log(Level.INFO, "'ScheduleDBBackupServiceImpl' Object is null, Hence creating a new Object.");
                // The probe check comes first, so a server that reports both roles gets the probe
                // implementation.
                if (SyMUtil.isProbeServer()) {
                    DBBackupServiceFactoryProvider.dbBackupService = (ScheduleDBBackupService)Class.forName("com.me.ems.onpremise.database.summaryserver.probe.PSScheduleDBBackupServiceImpl").newInstance();
                    DBBackupServiceFactoryProvider.LOGGER.log(Level.INFO, "'ScheduleDBBackupServiceImpl' Object is created with Probe Server Implementation.");
                }
                else if (SyMUtil.isSummaryServer()) {
                    DBBackupServiceFactoryProvider.dbBackupService = (ScheduleDBBackupService)Class.forName("com.me.ems.onpremise.database.summaryserver.summary.SSScheduleDBBackupServiceImpl").newInstance();
                    DBBackupServiceFactoryProvider.LOGGER.log(Level.INFO, "'ScheduleDBBackupServiceImpl' Object is created with Summary Server Implementation.");
                }
                else {
                    DBBackupServiceFactoryProvider.dbBackupService = (ScheduleDBBackupService)Class.forName("com.me.ems.onpremise.database.api.v1.service.ScheduleDBBackupServiceImpl").newInstance();
                    DBBackupServiceFactoryProvider.LOGGER.log(Level.INFO, "'ScheduleDBBackupServiceImpl' Object is created with Standalone DC Implementation.");
                }
            }
        }
        catch (final ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            DBBackupServiceFactoryProvider.LOGGER.log(Level.SEVERE, "Exception in getting ScheduleDBBackupServiceImpl Object", e);
        }
        return DBBackupServiceFactoryProvider.dbBackupService;
    }
}
