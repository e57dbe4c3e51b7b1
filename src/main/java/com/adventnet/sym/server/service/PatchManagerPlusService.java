/*
 * Runs the Patch Manager Plus service lifecycle and trims the product to its patch-only form. The
 * start and destroy callbacks follow the same pattern as PMService. synchronousStart creates the
 * on-premise or SAS handler by reflection. asynchronousStart replaces it with the factory handler,
 * and synchronousDestroy calls destroy on the last one assigned. handleOrg works only on non-MSP
 * setups. It turns off user-logon tracking for the default customer, records and applies the
 * remote-access add-on state, and restricts user modules and roles unless that add-on is both
 * applicable and enabled. handleOrg has no try block, so its exceptions reach the caller.
 */
package com.adventnet.sym.server.service;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.util.PMPServiceUtil;
import com.adventnet.sym.server.userlogon.UserLogonUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.tools.common.api.v1.util.RAPAddonUtil;
import com.me.devicemanagement.framework.server.roles.handler.RoleHandlerImpl;
import com.me.devicemanagement.framework.server.service.AbstractServiceImpl;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchManagerPlusService extends AbstractServiceImpl {

	private Logger logger = null;

	/**
	 * Static field of this class, separate from PMService's handler; destroy is called on whatever
	 * the start methods last stored here.
	 */
	private static ServiceHandlerAPI handlerObj = null;

	private static String onPremiseHandler = "com.me.dconpremise.server.service.PMPServiceHandler";
	private static String cloudHandler = "com.me.dccloud.server.service.PMPServiceHandler";

	public PatchManagerPlusService() {
		this.logger = Logger.getLogger(PatchManagerPlusService.class.getName());
	}

	@Override
	public void synchronousCreate(final DataObject serviceDO) throws Exception {
		this.logger.log(Level.INFO, "_____________________________________________________________________________________________");
		this.logger.log(Level.INFO, "Creating PatchManagerPlusService Service...");
		this.logger.log(Level.INFO, "_____________________________________________________________________________________________");

	}

	@Override
	public void synchronousStart() throws Exception {
		this.logger.log(Level.INFO, "_____________________________________________________________________________________________");
		this.logger.log(Level.INFO, "Starting PatchManagerPlusService Service...");
		this.logger.log(Level.INFO, "_____________________________________________________________________________________________");

		// The instance is discarded; only its retrieval before the static isSAS() check matters.
		CustomerInfoUtil.getInstance();
		if (!CustomerInfoUtil.isSAS()) {
			handlerObj = (ServiceHandlerAPI) Class.forName(onPremiseHandler).newInstance();
			handlerObj.synchronousInitiate();
		} else {
			handlerObj = (ServiceHandlerAPI) Class.forName(cloudHandler).newInstance();
			handlerObj.synchronousInitiate();
		}
	}

	@Override
	public void asynchronousStart() throws Exception {
		this.logger.log(Level.INFO, "Inside asynchronousStart method of PatchManagerPlusService");
		// Replaces the handler built in synchronousStart, so synchronous and asynchronous
		// initiation can target different objects.
		handlerObj = DCApiFactoryProvider.getPMPServiceHandler();
		handlerObj.asynchronousInitiate();

	}

	@Override
	public void synchronousStop() throws Exception {
		this.logger.log(Level.INFO, "_____________________________________________________________________________________________");
		this.logger.log(Level.INFO, "Stoping PatchManagerPlusService Service...");
		this.logger.log(Level.INFO, "_____________________________________________________________________________________________");

	}

	@Override
	public void synchronousDestroy() throws Exception {
		this.logger.log(Level.INFO, "_____________________________________________________________________________________________");
		this.logger.log(Level.INFO, "Destroying PatchManagerPlusService Service...");
		this.logger.log(Level.INFO, "_____________________________________________________________________________________________");
		// Requires a prior start; otherwise handlerObj is still null.
		handlerObj.destroy();
	}

	public void handleSystem() {

	}

	public void handleOrg() {
		this.logger.log(Level.INFO, "Disabling the schedulers of Inventory, RDS, ChatHistory, ToolsLog, MDMSchedules, ADScheduler, CleanULH");

		// Everything below is gated on this value, so MSP setups change nothing here.
		final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();

		final RAPAddonUtil rapAddonUtil = RAPAddonUtil.getInstance();

		if (!isMSP) {
			final Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
			UserLogonUtil.getInstance().disableUserLogonTracking(customerID);
			// Stores the add-on state as the string "true" or "false" before the scheduler and
			// module steps read it again.
			CustomerInfoUtil.setIsRAPEnabledProperty(rapAddonUtil.isRAPAddonEnabled() ? "true" : "false");

			if (rapAddonUtil.isRAPAddonEnabled()) {
				// The scheduler is enabled here when the add-on is on, and this method never
				// disables it.
				rapAddonUtil.enableOrDisableRAPScheduler(true);
			}

			// Trimming is skipped only when the add-on is both applicable and enabled. For
			// example, applicable=true with enabled=false still trims, and so does
			// applicable=false.
			if (!rapAddonUtil.isRAPAddonApplicable() || !rapAddonUtil.isRAPAddonEnabled()) {
				// call the utility only if rap addon is not applicable or not enabled
				PMPServiceUtil.retainOnlyPMPUserModules();
				PMPServiceUtil.hideAdvSearchParams();
				// Runs after the module list is reduced, so role handling sees the trimmed
				// modules.
				RoleHandlerImpl.getInstance().handleUserModuleRoles();
			}
		}
	}

}
