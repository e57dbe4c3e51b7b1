/*
 * Lazily creates and caches one MaintenanceWindowService, choosing the probe, summary or default
 * implementation by server role in that order. It instantiates the class by reflection from names
 * written inline. The getter is named for server settings but returns this maintenance window
 * service.
 */
package com.me.dcop.maintenance.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MaintenanceServiceFactoryProvider {
    private static Logger logger = Logger.getLogger(MaintenanceServiceFactoryProvider.class.getName());
    /**
     * This cached instance is shared by all callers. It stays null until a reflective creation
     * succeeds and is never reset once set.
     */
    private static MaintenanceWindowService maintenanceWindowService = null;

    public static MaintenanceWindowService getServerSettingsService() {
        try {
            if(maintenanceWindowService == null) {
                if(SyMUtil.isProbeServer()) {
                    maintenanceWindowService = (MaintenanceWindowService) Class.forName("com.me.dcop.maintenance.summaryserver.probe.api.v1.service.PSMaintenanceWindowServiceImpl").newInstance();
                } else if(SyMUtil.isSummaryServer()) {
                    maintenanceWindowService = (MaintenanceWindowService) Class.forName("com.me.dcop.maintenance.summaryserver.summary.api.v1.service.SSMaintenanceWindowServiceImpl").newInstance();
                } else {
                    maintenanceWindowService = (MaintenanceWindowService) Class.forName("com.me.dcop.maintenance.api.v1.service.MaintenanceWindowServiceImpl").newInstance();
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            // Failures are logged and swallowed, so callers can receive null, and the next call
            // retries creation.
            logger.log(Level.SEVERE, "Exception in getting MaintenanceWindowServiceObject", e);
        }
        return maintenanceWindowService;
    }
}
