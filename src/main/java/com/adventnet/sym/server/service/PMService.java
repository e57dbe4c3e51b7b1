/*
 * Runs the patch-management service through the framework's lifecycle callbacks and performs
 * one-time patch setup. synchronousCreate registers the patch REST controllers. synchronousStart
 * loads the on-premise or SAS handler class by reflection. asynchronousStart then replaces that
 * handler with the one from DCApiFactoryProvider, and synchronousDestroy tears down whichever
 * handler was assigned last. handleSystem registers a SoM listener. handleOrg runs a fixed
 * sequence of setup steps inside one try block, so a failure in one step skips every step after
 * it.
 */
package com.adventnet.sym.server.service;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.PatchDownloadUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.PopulateViewFiltersUtil;
import com.adventnet.sym.server.patch.util.SoMListenerImpl;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.common.core.DCProvider;
import com.me.dc.patch.api.jersey.PatchJerseyControllers;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.service.AbstractServiceImpl;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;
import com.me.ecp.deployment_policy.util.DeploymentTemplateHandler;
import com.me.ems.framework.common.core.JerseyControllerLoader;
import com.me.uems.patch_mgmt.cleanup_settings.util.PatchStoreCleanupXmlGenerator;
import com.me.uems.patch_mgmt.deployment.troubleshooting.util.DeploymentTroubleshootingUtil;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMService extends AbstractServiceImpl {

	private Logger logger = null;

	/**
	 * Static, so it is shared by all instances; it is assigned only by the two start methods, and
	 * synchronousDestroy expects one of them to have run first.
	 */
	private static ServiceHandlerAPI handlerObj = null;

	/**
	 * Fully qualified names resolved with Class.forName at start time, so a missing class surfaces
	 * as ClassNotFoundException thrown out of synchronousStart.
	 */
	private static String onPremiseHandler = "com.me.dconpremise.server.service.PMServiceHandler";
	private static String cloudHandler = "com.me.dccloud.server.service.PMServiceHandler";

	public PMService() {
		this.logger = Logger.getLogger(PMService.class.getName());
	}

	@Override
	public void synchronousCreate(final DataObject serviceDO) throws Exception {
		this.logger.log(Level.INFO, "Creating PMService...");
		// Passes a method reference rather than controller instances, so the loader obtains the
		// patch controller classes under the DCAPI provider when it needs them.
		JerseyControllerLoader.getInstance().addControllerClasses(DCProvider.DCAPI, PatchJerseyControllers::patchJerseyControllers);
	}

	@Override
	public void synchronousStart() throws Exception {
		this.logger.log(Level.INFO, "Starting PM Service...");
		// The instance is fetched and discarded so that any setup done by getInstance happens
		// before the static isSAS() check.
		CustomerInfoUtil.getInstance();
		if (!CustomerInfoUtil.isSAS()) {
			// newInstance needs a public no-argument constructor, and the cast fails with
			// ClassCastException if the loaded class does not implement ServiceHandlerAPI.
			handlerObj = (ServiceHandlerAPI) Class.forName(onPremiseHandler).newInstance();
			handlerObj.synchronousInitiate();
		} else {
			handlerObj = (ServiceHandlerAPI) Class.forName(cloudHandler).newInstance();
			handlerObj.synchronousInitiate();
		}
	}

	@Override
	public void asynchronousStart() throws Exception {
		this.logger.log(Level.INFO, "Inside asynchronousStart of PMService");
		// Overwrites the reflectively created handler, so synchronousInitiate and
		// asynchronousInitiate may run on different objects.
		handlerObj = DCApiFactoryProvider.getPMServiceHandler();
		handlerObj.asynchronousInitiate();
	}

	@Override
	public void synchronousStop() throws Exception {
		this.logger.log(Level.INFO, "Stopping PM Service...");
	}

	@Override
	public void synchronousDestroy() throws Exception {
		this.logger.log(Level.INFO, "Destroying PM Service...");
		handlerObj.destroy();
	}

	public void handleSystem() {
		try {
			{
				// A failure here is logged rather than rethrown, so the service keeps starting
				// without the listener.
				final SoMHandler somHandler = SoMHandler.getInstance();
				final SoMListenerImpl somListener = new SoMListenerImpl();
				somHandler.addSoMListener(somListener);
			}
		} catch (Exception e) {
			this.logger.log(Level.SEVERE, "Exception occured while starting the service PMService", e);
		}
	}

	public void handleOrg() {
		try {
			// Generate deployment-policies xml if it does not exist yet (non-MSP only)
			generateDefaultPolicyXML();
			// Placed after the policy XML step and before the store-location update; an exception
			// here skips everything below it in handleOrg.
			PatchDBHandler.getInstance().updateStaticVariables(null);
			// Update PatchStoreLocation accordingly if patch direct download is enabled
			updateDSPatchStoreLocation();
			PatchDownloadUtil.getInstance().updateDownloadWindowValuesForDS();
			// Generate xml for patch store cleanup
			final PatchStoreCleanupXmlGenerator patchStoreCleanupXmlGenerator = new PatchStoreCleanupXmlGenerator();
			patchStoreCleanupXmlGenerator.generateXML();
			// The flag must be exactly "true" (case-sensitive); "TRUE" leaves the filters in
			// place. Deleting the parameter after the filters means the cleanup runs only once.
			final String value = PatchUtil.getInstance().getPatchDBParameter("SystemHealthFiltersPopulated");
			if (value != null && value.equals("true")) {
				final PopulateViewFiltersUtil viewFilter = PopulateViewFiltersUtil.getInstance();
				viewFilter.deleteEachSystemHealthViewFilter();
				final PatchUtil patchUtil = PatchUtil.getInstance();
				patchUtil.deletePatchDBDetailsParam("SystemHealthFiltersPopulated");
			}
			final String scopeSummaryGenerated = SyMUtil.getSyMParameter("Full_Summary_for_Summary_Scope_Generated");
			final String generateFullSummary = SyMUtil.getSyMParameter("GENERATE_FULL_SUMMARY");
			// Runs only when GENERATE_FULL_SUMMARY matches "Yes" in any case and the done-flag is
			// missing or "No". For example, "yes" with a null flag runs it, while a flag of "Yes"
			// or any other value skips it.
			if (generateFullSummary != null && generateFullSummary.equalsIgnoreCase("Yes") && (scopeSummaryGenerated == null || scopeSummaryGenerated.equalsIgnoreCase("No"))) {
				final PatchReportHandler reportHandler = new PatchReportHandler();
				final Properties prop = new Properties();
				prop.put("userName", "DC-SYSTEM-USER");
				prop.put("IS_FULL_SUMMARY", "true");
				reportHandler.updatePatchStatus(prop);
				// Set only after updatePatchStatus returns; if that call throws, the catch skips
				// this line and the summary is attempted again on the next run.
				SyMUtil.updateSyMParameter("Full_Summary_for_Summary_Scope_Generated", "Yes");
			}
			DeploymentTroubleshootingUtil.getInstance().reinitDeploymentTSExport();
		} catch (Exception e) {
			this.logger.log(Level.SEVERE, "Exception occured while starting the service PMService", e);
		}
	}

	private void generateDefaultPolicyXML() {
		try {
			// For MSP setups nothing is generated here.
			final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			this.logger.log(Level.INFO, "generateDefaultPolicyXML isMSP : " + isMSP);
			if (!isMSP) {
				final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
				final DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
				// For customer 5 the path is
				// <clientDataDir>/5/deployment-policies/deployment-policies.xml, using the
				// platform separator.
				final String metaDataXMLFile = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerId + File.separator + "deployment-policies" + File.separator + "deployment-policies.xml";
				// The existence check keeps this idempotent. The creation time is updated before
				// the XMLs are generated, and both happen only when the file is absent.
				if (!ApiFactory.getFileAccessAPI().isFileExists(metaDataXMLFile)) {
					this.logger.log(Level.INFO, "Updating DC Default Policies creation and modified time to current time for  customerId : " + customerId);
					tempHandler.updateDefaultPoliciesCreationTime(customerId);
					this.logger.log(Level.INFO, "generateDefaultPolicyXML customerId : " + customerId);
					tempHandler.generateDeploymentSettingsXMLs(customerId);
					this.logger.log(Level.INFO, "generateDefaultPolicyXML generateDeploymentSettingsXMLs completed");
				}
			}
		} catch (Exception ee) {
			// Printed to standard error instead of the logger, and swallowed, so handleOrg
			// continues with the next step.
			ee.printStackTrace();
		}
	}

	private void updateDSPatchStoreLocation() {
		try {
			if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
				// Stored literally with its placeholder token; the Java escape yields a single
				// backslash between the segments.
				final String storeLoc = "<DS_INSTALL_DIR>\\replication\\store";
				SyMUtil.updateSyMParameter("storedir", storeLoc);
				this.logger.log(Level.INFO, "Updated patchStoreLocation for direct download enabled DS!");
			}
		} catch (Exception e) {
			// Only the exception message is logged, appended directly after the text with no stack
			// trace.
			this.logger.log(Level.SEVERE, "Exception while updating patchStoreLocation for direct download" + e.getMessage());
		}
	}

}
