package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.ApplicationReport;
import com.google.api.services.androidmanagement.v1.model.Device;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The apps that the Android Management API reports on a device (Device.applicationReports) become
 * the device's installed apps: one MdAppDetails row an app version of the customer, and the
 * device's MdInstalledAppResourceRel rows, scope 1 when the apps are in a work profile.
 */
public class ApplicationReportHandler {
	Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

	/**
	 * A device without reports keeps its rows; otherwise its rows are replaced by the apps it
	 * reports, apps reported REMOVED left out.
	 */
	public void handleApplicationReports(Long resourceId, String udid, Device device, Long customerId) throws Exception {
		List<ApplicationReport> reports = device.getApplicationReports();
		if (reports == null) {
			logger.log(Level.INFO, "No application reports for device {0}", udid);
			return;
		}
		int scope = "PROFILE_OWNER".equals(device.getManagementMode()) ? 1 : 0;
		DataAccess.delete("MdInstalledAppResourceRel", new Criteria(Column.getColumn("MdInstalledAppResourceRel", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
		DataObject installedDO = DataAccess.constructDataObject();
		for (ApplicationReport report : reports) {
			if ("REMOVED".equals(report.getState())) {
				continue;
			}
			Row installedRow = new Row("MdInstalledAppResourceRel");
			installedRow.set("RESOURCE_ID", resourceId);
			installedRow.set("APP_ID", getAppId(report, customerId));
			installedRow.set("SCOPE", scope);
			installedDO.addRow(installedRow);
		}
		DataAccess.add(installedDO);
		logger.log(Level.INFO, "Installed apps of device {0} updated: {1} apps", new Object[]{udid, installedDO.size("MdInstalledAppResourceRel")});
	}

	/** The id of the customer's Android app of this package and version, added when new. */
	private Long getAppId(ApplicationReport report, Long customerId) throws Exception {
		Criteria appCriteria = new Criteria(Column.getColumn("MdAppDetails", "IDENTIFIER"), report.getPackageName(), QueryConstants.EQUAL)
				.and(new Criteria(Column.getColumn("MdAppDetails", "APP_VERSION"), report.getVersionName(), QueryConstants.EQUAL))
				.and(new Criteria(Column.getColumn("MdAppDetails", "PLATFORM_TYPE"), 2, QueryConstants.EQUAL))
				.and(new Criteria(Column.getColumn("MdAppDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
		DataObject appDO = DataAccess.get("MdAppDetails", appCriteria);
		if (appDO.isEmpty()) {
			Row appRow = new Row("MdAppDetails");
			appRow.set("IDENTIFIER", report.getPackageName());
			appRow.set("APP_NAME", report.getDisplayName());
			appRow.set("APP_VERSION", report.getVersionName());
			appRow.set("PLATFORM_TYPE", 2);
			appRow.set("CUSTOMER_ID", customerId);
			appDO.addRow(appRow);
			DataAccess.add(appDO);
		}
		return (Long) appDO.getFirstValue("MdAppDetails", "APP_ID");
	}
}
