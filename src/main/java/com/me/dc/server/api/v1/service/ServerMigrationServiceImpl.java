/*
 * Server migration service behind the REST API: it reports whether migration can be configured,
 * saves settings as a generated migrate conf file, reverts them, and builds downloadable steps.
 * The server parameter ConfigureNewServerasOld ties the calls together. Reads merge saved
 * migration props only while the parameter is present, saving sets it to false, and reverting
 * deletes it along with the conf file. Each failure outside downloadMigrationSteps is logged and
 * rethrown as a DCAPIException with an operation-specific code.
 */
package com.me.dc.server.api.v1.service;

import com.adventnet.persistence.fos.FOS;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.server.core.ServerMigrationApiUtil;
import com.me.dc.server.factory.ServerMigrationService;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.devicemanagement.onpremise.start.util.ServerMigrationUtil;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class ServerMigrationServiceImpl implements ServerMigrationService {
	protected static Logger logger = Logger.getLogger(ServerMigrationServiceImpl.class.getName());

	@Override
	public Map getMigrationDetails() throws DCAPIException {
		// ConcurrentHashMap rejects null values, so a null put into this map, here or by the
		// helpers that fill it, throws and ends as the get-details error.
		Map migrationDetails = new ConcurrentHashMap();
		try {
			migrationDetails.put("isStrictModeEnabled", SecurityUtil.getTrustedCommunicationStatus());
			// Both counts are fetched before the FOS check, so a failure in either one fails the
			// whole read even when FOS is enabled.
			int managedCompCount = SoMUtil.getInstance().getManagedComputersCount(null);
			int managedDeviceCount = LicenseProvider.getInstance().getMDMLicenseAPI().getManagedDeviceCount();
			// With FOS enabled, only isStrictModeEnabled and isFOSEnabled are returned, and
			// isCompOrDeviceManaged is absent rather than false.
			if (FOS.isEnabled()) {
				migrationDetails.put("isFOSEnabled", true);
			} else if ((managedCompCount > 0) || (managedDeviceCount > 0)) {
				// Current server settings are added when at least one computer or one mobile
				// device is managed, e.g. 0 computers and 3 devices still take this branch.
				migrationDetails.put("isCompOrDeviceManaged", true);
				ServerMigrationApiUtil.getCurrentServerSettings(migrationDetails);
				// Saved migration values are merged whenever the parameter reads as non-null,
				// whatever its value, so a read after a save still includes them, because the save
				// sets the parameter to false.
				if (SyMUtil.getServerParameter("ConfigureNewServerasOld") != null) {
					ServerMigrationApiUtil.getMigrationDetailsFromProps(migrationDetails);
				}
			} else {
				migrationDetails.put("isCompOrDeviceManaged", false);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while getting the Server Migration details.", e);
			throw new DCAPIException(DCAPIErrorCodes.MIGRATION_GET_DETAILS_ERROR, "dc.admin.server.migration.get_details_failed");
		}
		return migrationDetails;
	}

	@Override
	public Response saveMigrationSettings(Map migrationDetails)
			throws DCAPIException {
		try {
			logger.log(Level.INFO, "xxxxxxxxxxxxxx SERVER MIGRATION SETTINGS xxxxxxxxxxxxxxxxxxxxxx");
			// The full details are logged only at FINE, while the derived rewrite props are logged
			// at INFO.
			logger.log(Level.FINE, "Migration details :: {0}", migrationDetails);
			Properties modRewriteProps = ServerMigrationApiUtil.getModRewriteProps(migrationDetails);
			logger.log(Level.INFO, "Mod Rewrite Props :: {0}", modRewriteProps);
			// The conf file is generated before the parameter is written, so a generation failure
			// leaves the parameter unchanged.
			ServerMigrationApiUtil.generateMigrateConf(modRewriteProps);
			SyMUtil.updateServerParameter("ConfigureNewServerasOld", String.valueOf(false));
			logger.log(Level.INFO, "xxxxxxxxxxxxx SERVER MIGRATION CONFIGURED!!  xxxxxxxxxxxxxxxxx");
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while saving the server migration settings.", e);
			throw new DCAPIException(DCAPIErrorCodes.MIGRATION_SAVE_ERROR, "dc.admin.server.migration.save_details_failed");
		}
		return Response.status(Response.Status.CREATED).build();
	}

	@Override
	public Response revertMigrationSettings() throws DCAPIException {
		try {
			logger.log(Level.INFO, "xxxxxxxxxxxxxx REVERT SERVER MIGRATION SETTINGS xxxxxxxxxxxxxxx");
			// Uses the framework SyMUtil rather than the imported one, and runs before the file
			// delete, so the parameter is already removed even if deleting the file fails.
			com.me.devicemanagement.framework.server.util.SyMUtil.deleteServerParameter("ConfigureNewServerasOld");
			String migrateConfFile = ServerMigrationUtil.getMigrateConfFile();
			FileAccessAPI fileAPI = ApiFactory.getFileAccessAPI();
			// A false result is only logged, and the revert still returns 200.
			boolean status = fileAPI.deleteFile(migrateConfFile);
			logger.log(Level.INFO, "Migration conf-file deleted? :: {0}", status);
			logger.log(Level.INFO, "xxxxxxxxxxxxxx REVERT SERVER MIGRATION SETTINGS xxxxxxxxxxxxxxx");
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while reverting migration settings :: ", e);
			throw new DCAPIException(DCAPIErrorCodes.MIGRATION_REVERT_ERROR, "dc.admin.server.migration.revert_failed");
		}
		return Response.ok().build();
	}

	@Override
	public Response downloadMigrationSteps() throws DCAPIException {
		// No try block here, so any exception from the helper reaches the caller as thrown,
		// without logging in this class.
		return new ServerMigrationApiUtil().generateMigrationHtml();
	}
}
