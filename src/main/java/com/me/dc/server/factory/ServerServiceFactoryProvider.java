/*
 * Picks one ServerMigrationService implementation by loading a class by name according to the
 * server's role, then caches it.
 */
package com.me.dc.server.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerServiceFactoryProvider {

    private static Logger logger = Logger.getLogger(ServerServiceFactoryProvider.class.getName());

    /**
     * Set on the first successful call and returned on later calls; it stays null for as long as
     * loading fails.
     */
    private static ServerMigrationService migrationService = null;

    public static ServerMigrationService getServerMigrationService() {
        try {
            if (migrationService == null) {
                // The probe role is checked first, so a server reporting both probe and summary
                // gets the probe implementation; a server with neither role gets the default
                // class.
                if (SyMUtil.isProbeServer()) {
                    migrationService = (ServerMigrationService) Class.forName("com.me.dc.server.summaryserver.probe.api.v1.service.PSServerMigrationServiceImpl").newInstance();
                } else if (SyMUtil.isSummaryServer()) {
                    migrationService = (ServerMigrationService) Class.forName("com.me.dc.server.summaryserver.summary.api.v1.service.SSServerMigrationServiceImpl").newInstance();
                } else {
                    migrationService = (ServerMigrationService) Class.forName("com.me.dc.server.api.v1.service.ServerMigrationServiceImpl").newInstance();
                }
            }
        } catch (ClassNotFoundException|IllegalAccessException|InstantiationException e) {
            // Failure is only logged, so the method returns null and the next call tries to load
            // the class again.
            logger.log(Level.SEVERE, "Exception in getting ServerMigrationServiceObject", e);
        }
        return migrationService;
    }
}
