/*
 * Scheduled task that runs vendor discovery for automatic software grouping and records the
 * outcome in inventory parameters. Nothing happens while the feature is disabled. Without a
 * successful software catalog sync, it records failure without running discovery. Both outcome
 * methods store the start time captured in executeTask together with a SUCCESS or FAILURE status.
 */
package com.adventnet.sym.server.inventory.task;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.me.dc.inventory.api.v1.service.InvVendorDiscoveryService;
import com.me.dc.inventory.core.InvAutoSoftGroupUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvVendorDiscoveryTask implements SchedulerExecutionInterface {
	private static Logger logger = Logger.getLogger("SoftwareGroupLogger");
    private static String sourceClass = "InvVendorDiscoveryTask";
    /**
     * Set at the start of each run and read by both outcome methods; it stays 0 if they are called
     * before executeTask.
     */
    private Long startTime = 0l;

	@Override
	public void executeTask(Properties props) {
		if(InvAutoSoftGroupUtil.isFeatureEnabled()) {
			startTime = System.currentTimeMillis();
			final String sourceMethod = "executeTask";//NO I18N
			if(!InvAutoSoftGroupUtil.isSoftwareCatalogSynced()) {
				SyMLogger.warning(logger, sourceClass, sourceMethod, "No Successful Software Catalog sync, aborting InvVendorDiscoveryTask...");
				markAsFailure();
			} else {
				InvVendorDiscoveryService vendorDiscoveryService = new InvVendorDiscoveryService();
				try {
					SyMLogger.info(logger, sourceClass, sourceMethod, "***********InvVendorDiscoveryTask started.***********");//NO I18N
					vendorDiscoveryService.executeVendorDiscoveryWithAutoTime();
					markAsSuccess();
					SyMLogger.info(logger, sourceClass, sourceMethod, "***********InvVendorDiscoveryTask ended.***********");//NO I18N
				} catch(Exception ex) {
					SyMLogger.error(logger, sourceClass, sourceMethod, "InvVendorDiscoveryTask failed. ", ex);
					// Exceptions from discovery are logged and recorded as a failure, not
					// rethrown.
					markAsFailure();
				}
			}
		}
	}

	public void markAsFailure() {
		InvDBUtil.getInstance().updateInvParameter("VENDOR_DISCOVERY_START", String.valueOf(startTime));
		InvDBUtil.getInstance().updateInvParameter("VENDOR_DISCOVERY_STATUS", "FAILURE");
	}

	public void markAsSuccess() {
		logger.log(Level.INFO, "InvVendorDiscoveryTask -success -millis:{0}", (System.currentTimeMillis() - startTime));
		InvDBUtil.getInstance().updateInvParameter("VENDOR_DISCOVERY_START", String.valueOf(startTime));
		InvDBUtil.getInstance().updateInvParameter("VENDOR_DISCOVERY_STATUS", "SUCCESS");
	}
}
