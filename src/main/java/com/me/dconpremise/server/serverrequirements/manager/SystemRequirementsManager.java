/*
 * Checks whether the server host, and the SQL Server host when the database is MSSQL, meet
 * hardware requirements sized from the licensed computer count, and shows or hides an alert to
 * match. At construction it loads a hardware snapshot from SystemInfo.conf, or gathers and writes
 * one, asks the reader for the requirements that fit the computer count, and hands both property
 * sets to the calculator. Refresh, restart, migration and license hooks push changed properties
 * into the calculator and then call checkAndAlertMinimumSystemRequirement. The four JSON sections
 * shown to users are cached in fields, cleared when resources change and rebuilt lazily by the
 * getters. A tracking summary built from the same properties is exported to a store and to
 * install.conf.
 */
package com.me.dconpremise.server.serverrequirements.manager;

import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.me.dc.common.api.utils.I18N;
import com.me.dconpremise.server.serverrequirements.constants.HardwareStatus;
import com.me.dconpremise.server.serverrequirements.constants.SystemReqResponseConstant;
import com.me.dconpremise.server.serverrequirements.constants.SystemRequirementsConstants;
import com.me.dconpremise.server.serverrequirements.entity.RemarkStatus;
import com.me.dconpremise.server.serverrequirements.entity.SystemReqMeTrackData;
import com.me.dconpremise.server.serverrequirements.utils.ServerRequirementsHelper;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.onpremise.server.scalability.ScalabilityOnPremiseUtil;
import com.me.devicemanagement.onpremise.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.me.dconpremise.server.serverrequirements.constants.SystemRequirementsConstants.*;

/**
 * Reached through getInstance; each instance owns the calculator and the cached JSON sections,
 * while the reader is static and reassigned on every construction.
 */
public class SystemRequirementsManager {

	/**
	 * Filled on the first getInstance call; the constructor never assigns it, so an instance built
	 * with new is separate from this one.
	 */
	public static SystemRequirementsManager systemRequirementsManager = null;

	private static final Logger LOGGER = Logger.getLogger("SysStatusLogger");

	/**
	 * Count used in place of an Unlimited license, so requirements for Unlimited are sized as for
	 * 250 computers.
	 */
	private static final String MIN_COMPUTER_COUNT = "250";

	/**
	 * Static but assigned in the constructor; calculateRequirements(String) calls into it, so it
	 * has to be set before that call runs.
	 */
	private static SystemRequirementsReader systemRequirementsReader;

	private SystemRequirementsCalculator systemRequirementsCalculator;

	/**
	 * Cached response sections returned by the matching getters; null means build again on the
	 * next get, and VM resource changes set the server and SQL entries back to null.
	 */
	private JSONObject serverDetails = null;
	private JSONObject sqlServerDetails = null;
	private JSONObject networkDetails = null;
	private JSONObject dsServerDetails = null;

	/**
	 * Resolved once, when the class loads, from the server.home system property; the file keeps
	 * the detected hardware and computer count across restarts so changes can be detected.
	 */
	private static final String SYSTEM_INFO_FILE_PATH = System.getProperty("server.home") + File.separator + "conf"
			+ File.separator + "SystemInfo.conf";

	/**
	 * Lazy creation on first use; every later call returns the same instance, including one whose
	 * constructor failed part way.
	 */
	public static SystemRequirementsManager getInstance() {
		if (systemRequirementsManager == null) {
			systemRequirementsManager = new SystemRequirementsManager();
		}
		return systemRequirementsManager;
	}

	/**
	 * Order matters here: the reader must be fetched first because calculateRequirements(String)
	 * uses it, and the calculator is created last from both property sets. On an empty snapshot it
	 * logs and returns without creating the calculator; any exception is logged only.
	 */
	public SystemRequirementsManager() {
		try {
			systemRequirementsReader = SystemRequirementsReader.getInstance();
			Properties availableProps = loadSystemInformation();
			if (availableProps.isEmpty()) {
				LOGGER.log(Level.SEVERE, "Available system properties file is empty");
				return;
			}
			// The value is a decimal count such as "125" or the word "Unlimited", as written by
			// fetchSystemProperties.
			String computerCount = availableProps.getProperty(COMPUTER_COUNT.getValue());
			Properties requirementProps = calculateRequirements(computerCount);
			if (requirementProps == null) {
				throw new Exception("Properties files are missing");
			}
			systemRequirementsCalculator = SystemRequirementsCalculator.getInstance(availableProps, requirementProps,
					systemRequirementsReader);
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception in getting SystemInfo conf file", e);
		}
	}

	/**
	 * Returns the stored snapshot when the file holds one; otherwise gathers live values and
	 * writes them to the file, so that the next start reads them back.
	 */
	private static Properties loadSystemInformation() throws IOException {
		LOGGER.log(Level.INFO, "loading system info configuration");
		File sysInfoFile = new File(SYSTEM_INFO_FILE_PATH);
		Properties existingProps = new Properties();
		if (!sysInfoFile.exists()) {
			LOGGER.log(Level.INFO, "System information file is not available, so creating a new file");
			// If the file can't be created, live values are returned without being written; if it
			// is created, the properties stay empty and fall through to the write below.
			if (!sysInfoFile.createNewFile()) {
				return fetchSystemProperties();
			}
		} else {
			try (FileInputStream fis = new FileInputStream(SYSTEM_INFO_FILE_PATH)) {
				existingProps.load(fis);
				LOGGER.log(Level.INFO, "System properties: {0}", existingProps);
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "Exception in reading SystemInfo conf file", e);
			}
		}
		// An existing file that fails to load or holds no entries is handled like a new one and
		// rewritten.
		if (!existingProps.isEmpty()) {
			return existingProps;
		}
		// The stream truncates the file before the new values are gathered; a failure while
		// gathering or storing is only logged, and whatever was gathered is still returned.
		try (FileOutputStream fos = new FileOutputStream(SYSTEM_INFO_FILE_PATH)) {
			LOGGER.log(Level.INFO, "System configuration file is empty");
			existingProps = fetchSystemProperties();
			existingProps.store(fos, null);
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception in writing SystemInfo conf file", e);
		}
		return existingProps;
	}

	/**
	 * Builds a full snapshot: the computer count from the license, server hardware, database
	 * location and type, and SQL Server hardware when the database is MSSQL.
	 */
	private static Properties fetchSystemProperties() {
		Properties sysInfoProps = new Properties();
		String computerCount = DCLicenseHandler.getInstance().getNoOfComutersManaged();
		// A missing server license count is treated as "0", so the total is then the managed
		// computer count alone.
		String serverCount = (DCLicenseHandler.getInstance().getNoOfServersLicense() == null) ? "0" :
				DCLicenseHandler.getInstance().getNoOfServersLicense();
		// An Unlimited server license makes the whole count "Unlimited"; otherwise the two counts
		// are added, for example 100 computers and 25 servers store "125".
		if (serverCount.equalsIgnoreCase("Unlimited")) {
			sysInfoProps.put(COMPUTER_COUNT.getValue(), "Unlimited");
		}
		else {
			sysInfoProps.put(COMPUTER_COUNT.getValue(), Integer.parseInt(computerCount) + Integer.parseInt(serverCount)+"");
		}
		Properties currentServerInfo = SystemConfigurations.calculateServerInfo();
		sysInfoProps.putAll(currentServerInfo);
		boolean isRemoteDB = DBUtil.isRemoteDB();
		LOGGER.log(Level.INFO, "is this remote DB ?: {0} ", isRemoteDB);
		sysInfoProps.put(IS_REMOTE_DB.getValue(), "" +isRemoteDB);
		String dbName = DBUtil.getActiveDBName();
		boolean isMSSQL = dbName.equalsIgnoreCase("mssql");
		LOGGER.log(Level.INFO, "Is MSSQL: {0}", isMSSQL);
		// SQL Server hardware is collected only for MSSQL; for other databases no IS_MSSQL key is
		// written at all.
		if (isMSSQL) {
			sysInfoProps.put(IS_MSSQL.getValue(), "true");
			Properties sqlProperties = SystemConfigurations.calculateSQLServerInfo();
			sysInfoProps.putAll(sqlProperties);
		}
		// The remote PostgreSQL flag is set only for a remote database that is not MSSQL; a local
		// non-MSSQL database gets neither flag.
		if (isRemoteDB && !isMSSQL) {
			sysInfoProps.put(IS_REMOTE_PG.getValue(), "true");
		}
		LOGGER.log(Level.INFO, "System Configuration properties : {0}", sysInfoProps);
		return sysInfoProps;
	}

	/**
	 * Converts the count string to an int, stores it on the reader and returns the requirement
	 * properties the reader derives from it. A null or non-numeric count, or any reader failure,
	 * is logged and gives null.
	 */
	private static Properties calculateRequirements(String computerCountStr) {
		LOGGER.log(Level.INFO, "calculating system requirements");
		Properties requirementProps = null;
		try {
			LOGGER.log(Level.INFO, "Computer Count: {0}", computerCountStr);
			// "Unlimited" in any letter case becomes 250 before parsing; "400" parses to 400.
			int computerCount = Integer.parseInt(computerCountStr.equalsIgnoreCase("Unlimited") ? MIN_COMPUTER_COUNT : computerCountStr);
			systemRequirementsReader.setComputerCount(computerCount);
			LOGGER.log(Level.INFO, "calculating requirement based on computer count");
			requirementProps = systemRequirementsReader.calcRequiredBasedOnCompCount();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while calculateRequirements:", e);
		}
		return requirementProps;
	}

	/**
	 * Runs on refresh and only looks at hosts recorded as virtual machines, where cores, threads
	 * and RAM can change without a restart. Changed values are gathered into newProps and the
	 * matching cached section is cleared.
	 */
	public void checkForVMResourceChangeOnRefresh() {
		LOGGER.log(Level.INFO, "checking Vm resource changes");
		try {
			boolean isFeatureDisabled = !(ServerRequirementsHelper.isFeatureEnabled());
			if (isFeatureDisabled) {
				LOGGER.log(Level.INFO, "This server is not eligible for system requirement feature");
				return;
			}
			// The stored snapshot, as held by the calculator, is the baseline that current
			// readings are compared with.
			Properties availableProps = SystemRequirementsCalculator.getAvailableProps();
			Properties newProps = new Properties();
			String isVMStr = availableProps.getProperty(SERVER_IS_VM.getValue());
			String isSQLVMStr = availableProps.getProperty(SQL_SERVER_IS_VM.getValue());
			boolean isVM = Boolean.parseBoolean(isVMStr);
			boolean isSQLVM = Boolean.parseBoolean(isSQLVMStr);
			LOGGER.log(Level.INFO, "Is Server VM = {0}, Is SQL VM = {1}", new Object[]{isVM, isSQLVM});
			if (isVM) {
				Properties currentProcessorProperties = SystemConfigurations.getCurrentProcessor(SystemRequirementsConstants.DESKTOP_CENTRAL_SERVER);
				// Values are compared as strings ignoring case, so a count read as "4" against a
				// stored "4" counts as unchanged.
				boolean isCoresChanged = !(currentProcessorProperties.getProperty(SERVER_CORE_COUNT.getValue()).
						equalsIgnoreCase(availableProps.getProperty(SERVER_CORE_COUNT.getValue())));

				boolean isThreadChanged = !(currentProcessorProperties.getProperty(SERVER_THREAD_COUNT.getValue()).
						equalsIgnoreCase(availableProps.getProperty(SERVER_THREAD_COUNT.getValue())));

				if (isCoresChanged || isThreadChanged) {
					LOGGER.log(Level.INFO, "Server VM Processor changed! - Going to check for Minimum System Requirement");
					newProps.putAll(currentProcessorProperties);
					// Clearing the cache makes getServerDetails build the section again from the
					// updated properties.
					serverDetails = null;
				}
				Properties currRamProperties = SystemConfigurations.checkRamChanges(SystemRequirementsConstants.DESKTOP_CENTRAL_SERVER);
				String currentRam = currRamProperties.getProperty(SERVER_RAM.getValue());
				String previouslyPresentRam = availableProps.getProperty(SERVER_RAM.getValue());
				boolean isRamChanged = !(currentRam.equalsIgnoreCase(previouslyPresentRam));
				if (isRamChanged) {
					newProps.putAll(currRamProperties);
					serverDetails = null;
				}
			}
			if (isSQLVM) {
				Properties currSqlProcessorProps = SystemConfigurations.getCurrentProcessor(SystemRequirementsConstants.SQL_SERVER);
				boolean isSQLCoresChanged = !(currSqlProcessorProps.getProperty(SQL_SERVER_CORE_COUNT.getValue()).
						equalsIgnoreCase(availableProps.getProperty(SQL_SERVER_CORE_COUNT.getValue())));

				boolean isSQLThreadsChanged = !(currSqlProcessorProps.getProperty(SQL_SERVER_THREAD_COUNT.getValue()).
						equalsIgnoreCase(availableProps.getProperty(SQL_SERVER_THREAD_COUNT.getValue())));
				if (isSQLCoresChanged || isSQLThreadsChanged) {
					LOGGER.log(Level.INFO, "SQL Server VM Processor changed! - Going to check for Minimum System Requirement");
					newProps.putAll(currSqlProcessorProps);
					sqlServerDetails = null;
				}
				Properties currSqlRamProps = SystemConfigurations.checkRamChanges(SystemRequirementsConstants.SQL_SERVER);
				boolean isSqlRamChanged = !(currSqlRamProps.getProperty(SQL_SERVER_RAM.getValue()).
						equalsIgnoreCase(availableProps.getProperty(SQL_SERVER_RAM.getValue())));
				if (isSqlRamChanged) {
					newProps.putAll(currSqlRamProps);
					sqlServerDetails = null;
				}
			}
			// Requirements are not recomputed here, since the computer count is unchanged; only
			// the available side is updated before the check.
			if (!newProps.isEmpty()) {
				systemRequirementsCalculator.updateProperty(newProps);
				checkAndAlertMinimumSystemRequirement(false);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while checkForVMResourceChangeOnRefresh", e);
		}
	}

	/**
	 * Shows the alert when the server or SQL Server falls short and hides it otherwise; a disabled
	 * feature or any exception hides it as well. With recalculateAll true, the whole snapshot and
	 * the requirements are rebuilt before the check.
	 */
	public void checkAndAlertMinimumSystemRequirement(boolean recalculateAll) {

		try {
			boolean isFeatureDisabled = !(ServerRequirementsHelper.isFeatureEnabled());
			if (isFeatureDisabled) {
				ServerRequirementsHelper.disableAlertBox();
				return;
			}
			if (recalculateAll) {
				LOGGER.log(Level.INFO, "Recalculating all the requirements ");
				calculateRequirements();
			}
			// This call also rebuilds the cached server and SQL sections as a side effect.
			boolean isSatisfied = isMinimumRequirementSatisfied();
			if (!isSatisfied) {
				ServerRequirementsHelper.enableAlertBox();
			} else {
				ServerRequirementsHelper.disableAlertBox();
			}
			// Both property sets are logged after the decision, so the log shows the values the
			// check was made on.
			Properties availableProperties = SystemRequirementsCalculator.getAvailableProps();
			Properties requirementProperties = systemRequirementsCalculator.getRequirementProps();
			ServerRequirementsHelper.logSystemDetails(availableProperties, requirementProperties);
		} catch (Exception e) {
			ServerRequirementsHelper.disableAlertBox();
			LOGGER.log(Level.SEVERE, "Exception while checkAndAlertMinimumSystemRequirement - Hiding Alert message", e);
		}
	}

	/**
	 * Replaces the whole snapshot, recomputes requirements from the refreshed computer count and
	 * rebuilds all four cached sections.
	 */
	private void calculateRequirements() {

		Properties properties = fetchSystemProperties();
		// The fresh values are merged first so that the computer count read back below is the
		// current one.
		systemRequirementsCalculator.updateProperty(properties);
		Properties availableProperties = SystemRequirementsCalculator.getAvailableProps();
		String computerCount = availableProperties.getProperty(COMPUTER_COUNT.getValue());
		Properties requirementProps = calculateRequirements(computerCount);
		systemRequirementsCalculator.setRequirementProps(requirementProps);
		serverDetails = getServerDetailJSON();
		sqlServerDetails = getSQLServerDetailJSON();
		networkDetails = getNetworkDetailsJSON();
		dsServerDetails = getDsServerDetailJSON();
	}

	/**
	 * True only when the server section reports SUFFICIENT and the SQL section is either absent or
	 * also SUFFICIENT. Both sections are built again on each call and stored in the cache fields.
	 */
	private boolean isMinimumRequirementSatisfied() {

		boolean serverStatus = false, sqlServerStatus;
		serverDetails = getServerDetailJSON();
		sqlServerDetails= getSQLServerDetailJSON();
		// A null server section, returned when its build failed, makes this line throw; callers
		// catch that, and checkAndAlertMinimumSystemRequirement then hides the alert.
		int serverStatusCode = (int)serverDetails.get(SystemReqResponseConstant.STATUS_CODE.getKey());
		if (HardwareStatus.valueOfCode(serverStatusCode) == HardwareStatus.SUFFICIENT) {
			serverStatus = true;
		}
		// No SQL Server details means the database is not MSSQL, so nothing to check there
		if (sqlServerDetails == null) {
			sqlServerStatus = true;
		} else {
			int sqlServerStatusCode = (int)sqlServerDetails.get(SystemReqResponseConstant.STATUS_CODE.getKey());
			if (HardwareStatus.valueOfCode(sqlServerStatusCode) == HardwareStatus.SUFFICIENT){
				sqlServerStatus = true;
			}
			else {
				sqlServerStatus = false;
			}
		}
		return serverStatus && sqlServerStatus;
	}

	/**
	 * Stores the flag as the server parameter text "true" or "false"; only the license upgrade
	 * path calls it.
	 */
	private void setSysReqValidationEnabled(boolean isEnabled) {
		SyMUtil.updateServerParameter("VALIDATE_MINIMUM_SYS_REQUIREMENT", String.valueOf(isEnabled));
		LOGGER.log(Level.INFO, "Set VALIDATE_MINIMUM_SYS_REQUIREMENT : {0}", isEnabled);
	}

	/**
	 * Builds the server section from the calculator's processor, RAM and disk remarks; the overall
	 * status comes from the calculator combining the three remark codes. Any exception gives null.
	 */
	public JSONObject getServerDetailJSON() {
		try {
			JSONObject serverStatus = new JSONObject();
			String titleStr = SystemRequirementsConstants.DESKTOP_CENTRAL_SERVER.getValue();
			JSONArray infoArray = new JSONArray();

			RemarkStatus processorInfo = systemRequirementsCalculator.getServerProcessorInfo();
			int processorStatus = processorInfo.getRemarksStatus();
			RemarkStatus ramInfo = systemRequirementsCalculator.getServerRAMInfo();
			int ramStatus = ramInfo.getRemarksStatus();
			RemarkStatus hardDiskInfo = systemRequirementsCalculator.getServerHardDiskInfo();
			int diskStatus = hardDiskInfo.getRemarksStatus();
			HardwareStatus status = systemRequirementsCalculator.getServerStatusCode(ramStatus,processorStatus,diskStatus);

			// Each remark is turned into JSON through its getters, in the fixed order processor,
			// RAM, disk.
			infoArray.put(new JSONObject(processorInfo));
			infoArray.put(new JSONObject(ramInfo));
			infoArray.put(new JSONObject(hardDiskInfo));

			serverStatus.put(SystemReqResponseConstant.TITLE.getKey(), titleStr);
			serverStatus.put(SystemReqResponseConstant.STATUS_CODE.getKey(), status.getStatusCode());
			serverStatus.put(SystemReqResponseConstant.STATUS_MESSAGE.getKey(), status.getMessage());
			serverStatus.put(SystemReqResponseConstant.INFO.getKey(), infoArray);
			return serverStatus;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getServerDetailJSON ", e);
			return null;
		}
	}

	/**
	 * Builds the section only when nothing is cached; a failed build leaves null, so the next call
	 * tries again.
	 */
	public JSONObject getServerDetails() {
		if (serverDetails == null) {
			serverDetails = getServerDetailJSON();
		}
		return serverDetails;
	}

	/**
	 * Returns null when the active database is not MSSQL, which isMinimumRequirementSatisfied
	 * reads as nothing to check.
	 */
	public JSONObject getSQLServerDetailJSON() {
		try {
			boolean isMSSQL = (DBUtil.getActiveDBName()).equalsIgnoreCase("mssql");
			if (!isMSSQL) {
				return null;
			}
			JSONObject serverStatus = new JSONObject();
			String titleStr = SystemRequirementsConstants.SQL_SERVER.getValue();
			JSONArray infoArray = new JSONArray();
			RemarkStatus processorInfo = systemRequirementsCalculator.getSQLServerProcessorInfo();
			int processorStatus = processorInfo.getRemarksStatus();
			RemarkStatus ramInfo = systemRequirementsCalculator.getSQLServerRAMInfo();
			int ramStatus = ramInfo.getRemarksStatus();
			RemarkStatus hardDiskInfo = systemRequirementsCalculator.getSQLServerHardDiskInfo();
			int diskStatus = hardDiskInfo.getRemarksStatus();
			// The edition remark is shown as a fourth entry but does not take part in the status,
			// which uses only RAM, processor and disk.
			RemarkStatus editionInfo = systemRequirementsCalculator.getSQLServerEditionInfo();
			HardwareStatus status = systemRequirementsCalculator.getServerStatusCode(ramStatus,processorStatus,diskStatus);
			infoArray.put(new JSONObject(processorInfo));
			infoArray.put(new JSONObject(ramInfo));
			infoArray.put(new JSONObject(hardDiskInfo));
			infoArray.put(new JSONObject(editionInfo));

			serverStatus.put(SystemReqResponseConstant.TITLE.getKey(), titleStr);
			serverStatus.put(SystemReqResponseConstant.STATUS_CODE.getKey(), status.getStatusCode());
			serverStatus.put(SystemReqResponseConstant.STATUS_MESSAGE.getKey(), status.getMessage());
			serverStatus.put(SystemReqResponseConstant.INFO.getKey(), infoArray);
			return serverStatus;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getSQLServerDetailJSON ", e);
			return null;
		}
	}

	/**
	 * Fixed informational section with status INFORMATION: a localized text entry and a link
	 * entry. The "#{LINK_0}" placeholder in details matches the placeHolder value and the LINK_0
	 * key in attributes, which is how the link is tied to its text.
	 */
	public JSONObject getNetworkDetailsJSON() {
		try {
			JSONObject serverStatus = new JSONObject();
			String titleStr = SystemRequirementsConstants.NETWORK_REQUIREMENT.getValue();
			HardwareStatus status = HardwareStatus.INFORMATION;
			String statusMsg = status.getMessage();
			JSONArray infoArray = new JSONArray();
			JSONObject details1 = new JSONObject();
			details1.put("details", I18N.getMsg("dc.rest.api.server.system_requirement.nwRequirement_content1"));
			JSONObject details2 = new JSONObject();
			details2.put("details", "#{LINK_0}");
			JSONObject attributeObj = new JSONObject();
			JSONObject linkObj = new JSONObject();
			linkObj.put("linkText", "Learn more");
			linkObj.put("placeHolder", "#{LINK_0}");
			linkObj.put("target", "_blank");
			linkObj.put("type", "link");
			linkObj.put("url", "https://www.vendor.example/products/desktop-central/bandwidth-requirement.html");
			attributeObj.put("LINK_0", linkObj);
			details2.put("attributes", attributeObj);
			infoArray.put(details1);
			infoArray.put(details2);
			serverStatus.put(SystemReqResponseConstant.TITLE.getKey(), titleStr);
			serverStatus.put(SystemReqResponseConstant.STATUS_CODE.getKey(), status.getStatusCode());
			serverStatus.put(SystemReqResponseConstant.STATUS_MESSAGE.getKey(), statusMsg);
			serverStatus.put(SystemReqResponseConstant.INFO.getKey(), infoArray);
			return serverStatus;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getNetworkDetailsJSON ", e);
			return null;
		}
	}

	/**
	 * Lazy cache like getServerDetails; the section does not depend on hardware, so nothing ever
	 * clears it.
	 */
	public JSONObject getNetworkDetails() {
		if (networkDetails == null) {
			networkDetails = getNetworkDetailsJSON();
		}
		return networkDetails;
	}

	public JSONObject getDsServerDetails() {
		if (dsServerDetails == null) {
			dsServerDetails = getDsServerDetailJSON();
		}
		return dsServerDetails;
	}

	/**
	 * Informational section whose two entries depend on the license edition, with status
	 * INFORMATION either way. In each branch only the second entry carries the LINK_0 attributes.
	 */
	public JSONObject getDsServerDetailJSON() {
		try {
			JSONObject serverStatus = new JSONObject();
			String titleStr = SystemRequirementsConstants.DISTRIBUTION_SERVER.getValue();
			HardwareStatus status = HardwareStatus.INFORMATION;
			String statusMsg = status.getMessage();
			JSONArray infoArray = new JSONArray();
			// The professional edition gets edition-comparison text and link; other editions get
			// distribution server text and a replication link.
			boolean isProfessionalEdition = LicenseProvider.getInstance().isProfessionalEdition();
			JSONObject details1 = new JSONObject();
			if (isProfessionalEdition) {
				details1.put("details","#{LINK_0} " + I18N.getMsg("dc.rest.api.server.system_requirement.prof_edition_ds_content1"));
				infoArray.put(details1);
				JSONObject details2 = new JSONObject();
				details2.put("details", "#{LINK_0} " +I18N.getMsg("dc.rest.api.server.system_requirement.prof_edition_ds_content2"));
				JSONObject attributeObj = new JSONObject();
				JSONObject linkObj = new JSONObject();
				linkObj.put("linkText", "Learn more");
				linkObj.put("placeHolder", "#{LINK_0}");
				linkObj.put("target", "_blank");
				linkObj.put("type", "link");
				linkObj.put("url", "https://www.vendor.example/products/desktop-central/edition-comparison-matrix.html");
				attributeObj.put("LINK_0", linkObj);
				details2.put("attributes", attributeObj);
				infoArray.put(details2);
			}
			else {
				details1.put("details", I18N.getMsg("dc.rest.api.server.system_requirement.disserver_content1"));
				infoArray.put(details1);
				JSONObject details2 = new JSONObject();
				details2.put("details", "#{LINK_0} " +I18N.getMsg("dc.rest.api.server.system_requirement.disserver_content2"));
				JSONObject attributeObj = new JSONObject();
				JSONObject linkObj = new JSONObject();
				linkObj.put("linkText", "Learn more");
				linkObj.put("placeHolder", "#{LINK_0}");
				linkObj.put("target", "_blank");
				linkObj.put("type", "link");
				linkObj.put("url", "https://www.vendor.example/products/desktop-central/distribution-server-data-replication.html");
				attributeObj.put("LINK_0", linkObj);
				details2.put("attributes", attributeObj);
				infoArray.put(details2);
			}

			serverStatus.put(SystemReqResponseConstant.TITLE.getKey(), titleStr);
			serverStatus.put(SystemReqResponseConstant.STATUS_CODE.getKey(), status.getStatusCode());
			serverStatus.put(SystemReqResponseConstant.STATUS_MESSAGE.getKey(), statusMsg);
			serverStatus.put(SystemReqResponseConstant.INFO.getKey(), infoArray);
			return serverStatus;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while getDisServerDetailJSON", e);
			return null;
		}
	}

	/**
	 * Run on restart. Server and database migrations are each checked and, when found, handled
	 * through checkIfSystemReqSatisfiesOn; the general hardware comparison runs only when neither
	 * migration was found.
	 */
	public void checkForSystemConfigurationChanges() {
		try {
			LOGGER.log(Level.INFO, "Checking for System configuration changes on server restart");
			Map<SystemRequirementsConstants, String> serverMigrationMap = systemRequirementsCalculator.checkForServerMigration();
			// A missing flag parses as false, so a map without the key means no migration.
			boolean isServerMigrated = Boolean.parseBoolean(serverMigrationMap.get(SERVER_MIGRATION));
			if (isServerMigrated) {
				String lastMigrationTime = serverMigrationMap.get(LAST_SERVER_MIGRATION_UPDATED_TIME);
				checkIfSystemReqSatisfiesOn(SERVER_MIGRATION, lastMigrationTime);
			}

			Map<SystemRequirementsConstants, String> dbMigration = systemRequirementsCalculator.checkForDBMigration();
			boolean isDBMigrated = Boolean.parseBoolean(dbMigration.get(DB_SERVER_CHANGE));
			if (isDBMigrated) {
				String lastMigrationTime = dbMigration.get(LAST_DB_MIGRATION_UPDATED_TIME);
				checkIfSystemReqSatisfiesOn(DB_SERVER_CHANGE, lastMigrationTime);
			}

			if (!isDBMigrated && !isServerMigrated) {
				Properties availableProperties = SystemRequirementsCalculator.getAvailableProps();
				// A detected hardware change leads to a full rebuild of the snapshot and the
				// requirements before the alert check.
				boolean recalculateAll = SystemConfigurations.checkForHardwareChanges(availableProperties);
				if (recalculateAll) {
					checkAndAlertMinimumSystemRequirement(true);
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while checkForSystemConfigurationChanges", e);
		}
	}

	/**
	 * Refreshes only the properties the action affects, pushes them into the calculator and then
	 * runs the shared alert check without a full recalculation. Failures are logged together with
	 * the action.
	 */
	public void checkIfSystemReqSatisfiesOn(SystemRequirementsConstants action, String paramValue) {
		Properties properties = new Properties();
		try {
			switch (action) {
				// The license count can change here, so requirements are recomputed as well and
				// validation is switched on.
				case LICENSE_UPGRADE -> {
					LOGGER.log(Level.INFO, "License upgraded! - Going to check for Minimum System Requirement");
					setSysReqValidationEnabled(Boolean.TRUE);
					String computerCountStr = DCLicenseHandler.getInstance().getNoOfComutersManaged();
					String serverCount = (DCLicenseHandler.getInstance().getNoOfServersLicense() == null) ? "0" :
							DCLicenseHandler.getInstance().getNoOfServersLicense();
					// Same total as fetchSystemProperties: 500 computers and 50 servers give
					// "550", and an Unlimited server license gives "Unlimited".
					String totalCountStr = serverCount.equalsIgnoreCase("Unlimited") ? "Unlimited" :
							(Integer.parseInt(computerCountStr) + Integer.parseInt(serverCount))+"";
					properties.setProperty(COMPUTER_COUNT.getValue(), totalCountStr);
					systemRequirementsCalculator.updateProperty(properties);
					LOGGER.log(Level.INFO, "current computer count after license is upgraded: {0}", computerCountStr);
					Properties requirementProps = calculateRequirements(totalCountStr);
					systemRequirementsCalculator.setRequirementProps(requirementProps);
				}
				// Records the migration time and server hardware; the computer count and database
				// properties are kept as they were.
				case SERVER_MIGRATION -> {
					LOGGER.log(Level.INFO, "Server Migrated! - Going to check for Minimum System Requirement");
					properties.setProperty(LAST_SERVER_MIGRATION_UPDATED_TIME.getValue(), paramValue);
					Properties serverProps = SystemConfigurations.calculateServerInfo();
					properties.putAll(serverProps);
					systemRequirementsCalculator.updateProperty(properties);
				}
				// Records the migration time and the new database location and type, with SQL
				// Server hardware added only for MSSQL.
				case DB_SERVER_CHANGE -> {
					LOGGER.log(Level.INFO, "DB Server Migrated! - Going to check for Minimum System Requirement");
					properties.setProperty(LAST_DB_MIGRATION_UPDATED_TIME.getValue(), paramValue);
					boolean isRemoteDB = DBUtil.isRemoteDB();
					properties.put(IS_REMOTE_DB.getValue(), "" +isRemoteDB);
					boolean isMSSQL = (DBUtil.getActiveDBName()).equalsIgnoreCase("mssql");
					properties.setProperty(IS_MSSQL.getValue(), isMSSQL + "");
					if (isMSSQL) {
						Properties sqlServerProps = SystemConfigurations.calculateSQLServerInfo();
						properties.putAll(sqlServerProps);
					}
					systemRequirementsCalculator.updateProperty(properties);
				}
				// Other actions change no properties but still reach the alert check below.
				default -> {
				}
			}
			// Runs after every case, because the arrow form of switch has no fall-through and each
			// case ends here.
			checkAndAlertMinimumSystemRequirement(false);
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while checkIfSystemReqSatisfiesOn action : {0}: {1}",
					new Object[]{action, e});
		}
	}

	/**
	 * The stored computer count fills the localized title and can be the word "Unlimited".
	 */
	public String getTitle() {
		Properties availableProps = SystemRequirementsCalculator.getAvailableProps();
		return I18N.getMsg("dc.rest.api.server.system_requirement.title",
						new Object[]{availableProps.getProperty(COMPUTER_COUNT.getValue())});
	}

	public String getDescription() {
		return I18N.getMsg("dc.rest.api.server.system_requirement.description");
	}

	/**
	 * Adds STATUS, "1" when the requirements are met and "0" otherwise, to the available
	 * properties and builds the tracking data from them. On any failure the empty object created
	 * above is exported instead. Its JSON and system info string are both stored, and the JSON
	 * text is returned.
	 */
	public static String getMeTrackData() {
		SystemReqMeTrackData systemReqMeTrackData = new SystemReqMeTrackData();
		Properties availableProps = SystemRequirementsCalculator.getAvailableProps();
		try {
			boolean status = SystemRequirementsManager.getInstance().isMinimumRequirementSatisfied();
			availableProps.put(STATUS.getValue(), String.valueOf(status ? 1 : 0 ));
			systemReqMeTrackData = ServerRequirementsHelper.buildMeTrackData(availableProps);
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception in building MeTrack Data", e);
		}

		// This point is reached on success and on failure, so both stores are always written.
		JSONObject json = systemReqMeTrackData.getJSONObject();
		ScalabilityOnPremiseUtil.storeMETrackData("System_Info_Queries", json); // No I18N
		storeSystemInfoString(systemReqMeTrackData.getSystemInfoString());
		return json.toString();
	}

	/**
	 * Writes the string under the SysInfo key of install.conf in the server's conf folder; a
	 * failed write is only logged.
	 */
	public static void storeSystemInfoString(String infoStr) {
		try {
			String installConfPath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "install.conf"; // No I18N
			Properties props = new Properties();
			props.put("SysInfo", infoStr); // No I18N
			FileAccessUtil.storeProperties(props, installConfPath, true, null);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception occurred : ", ex);
		}
	}
}
