/*
 * Scheduler task that reads OPERATION_TYPE from its properties and, only for ENABLE_DCP_AGENT,
 * asks the DCMAddonHandler singleton to enable the DCP driver for USB configuration. Any other
 * value is logged and then ignored.
 */
package com.me.dc.server.addons.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.smp.dcm.core.addon.DCMAddonHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCMAddonAgentStatusUpdateTask implements SchedulerExecutionInterface {
	
	Logger logger = Logger.getLogger("DCMLogger");

	@Override
	public void executeTask(Properties props) {
		try {
			String operationType = props.getProperty("OPERATION_TYPE");
			logger.log(Level.INFO, "DCMAddonAgentStatusUpdateTask : OPERATION_TYPE -> {0}", operationType);
			// A missing OPERATION_TYPE leaves operationType null, so equals throws
			// NullPointerException here; the catch below logs it and the task ends with no effect.
			if(operationType.equals("ENABLE_DCP_AGENT")) {
				enableDCPDriverForUSBConfiguration();
			}
		}
		catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception occurred in Class : DCMAddonAgentStatusUpdateTask ::  Method : executeTask. ",ex);
		}
	}

	/**
	 * Logs and swallows any exception from the handler, so the catch in executeTask never sees one
	 * from this call.
	 */
	public void enableDCPDriverForUSBConfiguration() {
		try {
			logger.log(Level.INFO, "enableDCPDriverForUSBConfiguration : From server startup");
			DCMAddonHandler.getInstance().enableDCPDriverForUSBConfiguration();
		}
		catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception occurred in Class : DCMAddonAgentStatusUpdateTask ::  Method : enableDCPDriverForUSBConfiguration.",ex);
		}
		
	}

}
