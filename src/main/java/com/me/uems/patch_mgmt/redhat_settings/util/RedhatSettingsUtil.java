/*
 * Keeps Red Hat nomination, credential, checksum and plugin-status records in the database, and
 * rebuilds the RHYumCacheDetails XML and metadata that agents read. When a nomination is removed,
 * or a plugin status report changes an agent's subscription status, the DB rows are written first
 * and then generateRedhatNominationXML(Long) runs. That method reads the customer's
 * NominatedAgents and RHEditionInNw rows and merges them. It hands the result to the DataObject
 * overload, which writes the file, registers it, then regenerates per-domain and master metadata.
 * State shared between calls is the lazily created instance, the logger and the org-cache entry
 * for CNSupportServer.
 */
package com.me.uems.patch_mgmt.redhat_settings.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.NominatedRedhatAgentsCache;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedhatSettingsUtil {

	/**
	 * Created on the first getInstance call and reused afterwards; the static XML methods never
	 * touch it.
	 */
	private static RedhatSettingsUtil redhatSettingsUtil = null;
	private static Logger logger = Logger.getLogger("PatchManagementLogger");

	public static RedhatSettingsUtil getInstance() {
		if (redhatSettingsUtil == null) {
			redhatSettingsUtil = new RedhatSettingsUtil();
		}
		return redhatSettingsUtil;
	}

	/**
	 * Removes the agent from the redhat nomination table
	 */
	public void removeRedhatNomination(final Long resourceId, final Properties props) throws Exception {
		// CUSTOMER_ID must be present and numeric, or Long.parseLong throws and the exception
		// reaches the caller before anything is deleted.
		final Long customer_id = Long.parseLong(props.getProperty("CUSTOMER_ID"));
		final String os_edition = props.getProperty("OS_EDITION");

		final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("NominatedAgents"));
		Criteria criteria = new Criteria(Column.getColumn("NominatedAgents", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
		// With no OS_EDITION, every nomination row of the resource is removed; with one, only rows
		// of that edition are removed.
		if(os_edition != null){
			criteria = criteria.and(new Criteria(Column.getColumn("NominatedAgents", "OS_EDITION"), os_edition, QueryConstants.EQUAL, false));
		}

		selectQuery.setCriteria(criteria);

		// All columns are fetched so the loaded rows are complete for deleteRow and the later
		// update.
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		final DataObject nominatedDO = SyMUtil.getPersistence().get(selectQuery);
		if(nominatedDO != null && !nominatedDO.isEmpty()){
			final Iterator iter = nominatedDO.getRows("NominatedAgents");
			while(iter.hasNext()){
				Row nominatedRow = (Row) iter.next();
				logger.log(Level.INFO, "removing nominated Row " + nominatedRow);
				nominatedDO.deleteRow(nominatedRow);
			}
			// The deletions are persisted before the XML is rebuilt, because the rebuild re-reads
			// NominatedAgents and would otherwise still include the removed rows.
			SyMUtil.getPersistence().update(nominatedDO);
			generateRedhatNominationXML(customer_id);
			// The cache entry is keyed by resource only, so it is dropped even when just one
			// edition's row was removed.
			NominatedRedhatAgentsCache.getInstance().remove(resourceId);
		} else {
			// Nothing was found, so no XML is regenerated and the cache is left as is.
			logger.log(Level.SEVERE, "removeRedhatNomination : Computer not nominated, but removal request sent");
		}
	}

	/**
	 * Any exception in these steps is logged and swallowed, so files written by earlier steps stay
	 * in place when a later step fails.
	 */
	public static void generateRedhatNominationXML(DataObject nominatedDO, Long customer_id){
		try {
			String directory = DCMetaDataUtil.getInstance().getClientDataDir(customer_id) + File.separator +"patch";
			String filename = DCMetaDataUtil.getInstance().getMetaDataFileNameForKey("RHYumCacheDetails");
			String filepath = directory+File.separator+filename;
			// Relative path used for the master repository entry; for customer 5 on Unix it is
			// client-data/5/patch, while the file itself goes under the customer's client data
			// directory.
			String webpath = "client-data"+File.separator+customer_id+File.separator+"patch";
			DCMetaDataUtil.getInstance().generateXMLFile(nominatedDO, filepath, "RHYumCacheDetails");
			DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("RHYumCacheDetails", webpath, filename, DCMetaDataUtil.DS_GLOBAL_DATA, customer_id);
			List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp(customer_id);
			int mdSize = managedDomains.size();
			// Each managed domain of the customer gets its metadata entry updated and its metadata
			// regenerated, using DOMAIN_NETBIOS_NAME from the domain properties.
			for (int s = 0; s < mdSize; s++) {
				Properties prop = (Properties) managedDomains.get(s);
				String domain_name = (String) prop.get("DOMAIN_NETBIOS_NAME");
				DCMetaDataUtil.getInstance().addOrUpdateMetaData("RHYumCacheDetails", customer_id.longValue(), domain_name);
				DCMetaDataUtil.getInstance().generateMetaData(customer_id, domain_name, false);
			}
			// Runs after all per-domain metadata so the master metadata is built last.
			DCMetaDataUtil.getInstance().generateMasterMetaData(customer_id);
		} catch (Exception ex){
			logger.log(Level.SEVERE, "Exception at generateRedhatNominationXML " + ex);
		}
	}

	public boolean isSettingEnabled() {
		// A cached value is returned as is; the DB is read only when the cache has no entry.
		Boolean enabled = CacheAccess.getBooleanImpl().OrgCache.key("CNSupportServer").get();
		if (enabled == null) {
			// Boolean.parseBoolean yields false for a null or any value other than "true" (case
			// ignored), and that false is cached too.
			enabled = Boolean.parseBoolean(PatchUtil.getInstance().getPatchDBParameter("CNSupportServer"));
			CacheAccess.getBooleanImpl().OrgCache.key("CNSupportServer").set(enabled);
		}
		return enabled;
	}

	public boolean isRedHatPatchSelected(Long patchID) {
		// Wraps the single id so the array overload's IN query does the check.
		return isRedHatPatchSelected(new Long[]{patchID});
	}

	public boolean copyToInternetServerUpdateDBFolder(String sourcePath, String destinationPath, boolean isFile) throws Exception {
		try {
			// When the setting is off, nothing is copied and false is returned.
			boolean isCNSupportServerParamEnabled = isSettingEnabled();
			if (!isCNSupportServerParamEnabled) {
				return false;
			}
			// The source existence check is made only when isFile is true; for directories the
			// copy API decides.
			if (isFile && !new File(sourcePath).exists()) {
				logger.log(Level.INFO, "File not Exists:: {0}", sourcePath);
				return false;
			}
			return ApiFactoryProvider.getFileAccessAPI().copyDirectory(sourcePath, destinationPath);
		} catch (Exception e) {
			// Every failure, including one from isSettingEnabled, is rethrown wrapped with this
			// message.
			throw new Exception("Failed to copy files to updatedb folder.", e);
		}
	}

	/**
	 * True only when a PackageInfo row has this PACKAGE_ID and FLAVOR_ID 32; a missing row or any
	 * exception gives false.
	 */
	public boolean isRedHatDepPatchSelected(Long packageID) {
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PackageInfo"));
			selectQuery.addSelectColumn(Column.getColumn("PackageInfo", "PACKAGE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("PackageInfo", "FLAVOR_ID"));
			Criteria criteria = new Criteria(Column.getColumn("PackageInfo", "PACKAGE_ID"), packageID, QueryConstants.EQUAL);
			Criteria criteria1 = new Criteria(Column.getColumn("PackageInfo", "FLAVOR_ID"), 32, QueryConstants.EQUAL);
			criteria = criteria.and(criteria1);
			selectQuery.setCriteria(criteria);
			DataObject dobj = ApiFactory.getEPMPersistence().get(selectQuery);
			if (dobj.isEmpty()) {
				return false;
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception isRedHatDepPatchSelected method : ", ex);
			return false;
		}
		return true;
	}

	public HashMap<String, String> getchecksumFromPackageInfo(Long packageId) {
		// Returned empty when no row matches or the query fails, so callers must handle missing
		// keys.
		HashMap<String, String> checksum = new HashMap<>();
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PackageInfo"));
			Column checksumCol = Column.getColumn("PackageInfo", "CHECKSUM");
			Column checksumTypeCol = Column.getColumn("PackageInfo", "CHECKSUM_TYPE");
			Column packageIDCol = Column.getColumn("PackageInfo", "PACKAGE_ID");
			selectQuery.addSelectColumn(packageIDCol);
			selectQuery.addSelectColumn(checksumCol);
			selectQuery.addSelectColumn(checksumTypeCol);
			Criteria crt = new Criteria(Column.getColumn("PackageInfo", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
			selectQuery.setCriteria(crt);
			DataObject dobj = ApiFactory.getEPMPersistence().get(selectQuery);
			if (!dobj.isEmpty()) {
				// Only the first matching row is read; a null column value is stored as null under
				// its key.
				Row row = dobj.getFirstRow("PackageInfo");
				checksum.put("CHECKSUM", (String) row.get("CHECKSUM"));
				checksum.put("CHECKSUM_TYPE", (String) row.get("CHECKSUM_TYPE"));
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception in getting check sum from PMPatchLocationExtn : ", e);
		}
		return checksum;
	}

	/**
	 * Overwrites CHECKSUM and CHECKSUM_TYPE of the package row; a missing row means no write, and
	 * errors are only logged.
	 */
	public void updateDependencyPackageChecksum(Long packageId, String checksum, String checksumType) {
		DataObject packageInfoDO = null;
		try {
			packageInfoDO = getPackageInfoDO(packageId);
			if (!packageInfoDO.isEmpty()) {
				Row packageInfoRow = packageInfoDO.getRow("PackageInfo");
				packageInfoRow.set("CHECKSUM", checksum);
				packageInfoRow.set("CHECKSUM_TYPE", checksumType);
				packageInfoDO.updateRow(packageInfoRow);
				SyMUtil.getPersistence().update(packageInfoDO);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "EXCEPTION OCCURRED WHILE UPDATING DEPENDENCY PACKAGE CHECKSUM", ex);
		}
	}

	public void updateRedhatPluginStatus(final Long resourceId, Properties statusProps){
		try {
			// Only resources that already have a NominatedAgents row are updated; reports from
			// other resources are logged and dropped.
			final DataObject statusDO = DBUtil.getDataObjectFromDB("NominatedAgents","RESOURCE_ID",resourceId);
			if(statusDO != null && !statusDO.isEmpty()) {
				// STATUS is required; if it is missing or not numeric, parseInt throws, the catch
				// logs it and no row is written.
				int sync_status = Integer.parseInt(statusProps.getProperty("STATUS"));
				boolean updateRHXML = false;
				Row statusRow = statusDO.getFirstRow("NominatedAgents");
				// The XML is regenerated only when the reported subscription status differs from
				// the stored one, e.g. stored 1 and reported 0.
				if (statusProps.containsKey("SUBSCRIPTION_STATUS")) {
					int old_subs_status = (Integer) statusRow.get("SUBSCRIPTION_STATUS");
					int new_subs_status = Integer.parseInt(statusProps.getProperty("SUBSCRIPTION_STATUS"));
					if(old_subs_status != new_subs_status){
						updateRHXML = true;
					}
					statusRow.set("SUBSCRIPTION_STATUS", new_subs_status);
				}
				statusRow.set("SYNC_STATUS", sync_status);
				// An absent ERROR_CODE resets the column to 0, so a previous error does not
				// persist across reports.
				if(statusProps.containsKey("ERROR_CODE")) {
					statusRow.set("ERROR_CODE", Integer.parseInt(statusProps.getProperty("ERROR_CODE")));
				} else {
					statusRow.set("ERROR_CODE", 0);
				}
				String remarkStr = statusProps.getProperty("REMARKS");
				// The remark string is split by I18NUtil; element 0 goes to REMARKS and element 1
				// to REMARK_ARGS.
				String[] remarks = I18NUtil.parseI18NString(remarkStr);
				statusRow.set("REMARKS", remarks[0]);
				statusRow.set("REMARK_ARGS", remarks[1]);
				statusRow.set("REMARKS_EN", statusProps.getProperty(("REMARKS_EN")));
				// Only status 6 updates LAST_SUCCESSFUL_SYNC_TIME; other statuses keep the
				// previous value.
				if(sync_status == 6){
					statusRow.set("LAST_SUCCESSFUL_SYNC_TIME", System.currentTimeMillis());
				}
				// One timestamp feeds both columns, so NEXT_SYNC_TIME is always exactly 5,400,000
				// ms after LAST_SYNC_TIME.
				long currentTime = System.currentTimeMillis();
				statusRow.set("LAST_SYNC_TIME", currentTime);
				// next sync is expected 90 minutes later
				statusRow.set("NEXT_SYNC_TIME", currentTime+(90*60*1000));
				statusDO.updateRow(statusRow);
				logger.log(Level.SEVERE, "updateRedhatPluginStatus row {0}", statusRow);
				SyMUtil.getPersistence().update(statusDO);
				if(updateRHXML) {
					// Runs after the DB update so the regenerated XML reads the new subscription
					// status; the customer is taken as the max CUSTOMER_ID of the resource's
					// Resource rows.
					Long customer_id = (Long) DBUtil.getMaxOfValue("Resource", "CUSTOMER_ID", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
					generateRedhatNominationXML(customer_id);
				}
			} else {
				logger.log(Level.INFO, "Redhat Plugin Status received for resource_id " + resourceId + " which is not in NominatedAgents");
			}
		} catch (Exception ex){
			logger.log(Level.SEVERE,"Exception in updateRedhatPluginStatus ", ex);
		}
	}

	public Properties getRedHatCredentials() {
		// A null customer adds no filter, so the lookup spans all customers.
		return getRedHatCredentials(null);
	}

	public Properties getRedHatCredentials(Long customerID) {
		Properties credentials = new Properties();
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("RedhatCredentials"));
			selectQuery.addSelectColumn(Column.getColumn("RedhatCredentials", "RH_USERNAME"));
			selectQuery.addSelectColumn(Column.getColumn("RedhatCredentials", "CRED_ID"));
			selectQuery.addSelectColumn(Column.getColumn("RedhatCredentials", "RH_PASSWORD"));
			selectQuery.addSelectColumn(Column.getColumn("RedhatCredentials", "CUSTOMER_ID"));
			selectQuery.addSelectColumn(Column.getColumn("RedhatCredentials", "COOKIE"));
			selectQuery.addSelectColumn(Column.getColumn("RedhatCredentials", "COOKIE_VERSION"));
			// Sorting on CRED_ID with Range(0, 1) limits the result to one row, so a single
			// credential record comes back even if several match.
			SortColumn orderByCredId = new SortColumn(Column.getColumn("RedhatCredentials", "CRED_ID"), false);
			selectQuery.addSortColumn(orderByCredId);
			Range range = new Range(0, 1);
			selectQuery.setRange(range);
			if (customerID != null) {
				selectQuery.setCriteria(new Criteria(Column.getColumn("RedhatCredentials", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			}
			DataObject dobj = ApiFactory.getEPMPersistence().get(selectQuery);
			if (dobj.isEmpty()) {
				// Returns null, not empty Properties, when nothing matches; the catch also returns
				// null.
				return null;
			}
			Row row = dobj.getFirstRow("RedhatCredentials");
			String redHatUser = (String) row.get("RH_USERNAME");
			String redHatPass = (String) row.get("RH_PASSWORD");
			String cookie = (String) row.get("COOKIE");
			Long cookieVersion = (Long) row.get("COOKIE_VERSION");
			credentials.put("redHatUser", redHatUser);
			credentials.put("redHatPass", redHatPass);
			credentials.put("cookie", cookie);
			credentials.put("cookieVersion", cookieVersion);
			credentials.put("customerID", row.get("CUSTOMER_ID"));
			return credentials;
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception in getRedHatCredentials: ", ex);
			return null;
		}
	}

	/**
	 * Returns true only after the update is stored; false when the customer has no credential row
	 * or on any exception.
	 */
	public boolean updateRedHatCookie(String cookie, Long customerId) {
		boolean status = false;
		try {
			Criteria custIdCri = new Criteria(new Column("RedhatCredentials", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			DataObject RHCred = DataAccess.get("RedhatCredentials", custIdCri);
			if (RHCred != null && !RHCred.isEmpty()) {
				Row redHatAccount = RHCred.getRow("RedhatCredentials");
				redHatAccount.set("COOKIE", cookie);
				// COOKIE_VERSION holds whole seconds: 12,345,678 ms becomes 12,345 through integer
				// division.
				redHatAccount.set("COOKIE_VERSION", (System.currentTimeMillis() / 1000));
				RHCred.updateRow(redHatAccount);
				DataAccess.update(RHCred);
				status = true;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in updateRedHatCookie ", e);
		}
		return status;
	}

	/**
	 * Returns false at once when DownloadManager.proxyType is 3.
	 */
	public boolean isRedhatMessageBoxRequired(Long resource_id, Long customer_id) {
		if (DownloadManager.proxyType == 3) {
			return false;
		}
		boolean isReq = false;
		try {
			// A null edition means the resource is not a managed OS flavor 32 computer, so no
			// message box is required.
			String os_edition = getRedhatOSEdition(resource_id);
			if (os_edition != null) {
				SelectQuery nominatedQuery = new SelectQueryImpl(Table.getTable("NominatedAgents"));
				nominatedQuery.addJoin(new Join("NominatedAgents", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
				nominatedQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
				Criteria customerCriteria = new Criteria(new Column("Resource", "CUSTOMER_ID"), customer_id, QueryConstants.EQUAL);
				// True results only when the customer has no agent with subscription status 1 and
				// managed status 61 for the same edition as this resource.
				Criteria nominatedCriteria = new Criteria(new Column("NominatedAgents", "SUBSCRIPTION_STATUS"), 1, QueryConstants.EQUAL);
				nominatedCriteria = nominatedCriteria.and(new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL));
				nominatedCriteria = nominatedCriteria.and(new Criteria(new Column("NominatedAgents", "OS_EDITION"), os_edition, QueryConstants.EQUAL));
				nominatedCriteria = nominatedCriteria.and(customerCriteria);
				nominatedQuery.addSelectColumn(Column.getColumn(null, "*"));
				nominatedQuery.setCriteria(nominatedCriteria);
				if (DBUtil.getRecordCount(nominatedQuery) <= 0) {
					isReq = true;
				}
			}
		} catch (Exception ex) {
			// Errors leave isReq false, so a failed check hides the message box.
			logger.log(Level.SEVERE, "Exception at isRedhatMessageBoxRequired : ", ex);
		}
		return isReq;
	}

	/**
	 * Customer-level check that ignores edition: true when the customer has at least one computer
	 * with OSFLAVOR_ID 32 and MANAGED_STATUS 61, but no managed nominated agent with subscription
	 * status 1.
	 */
	public boolean isRedhatMessageBoxRequired(Long customer_id) {
		if (DownloadManager.proxyType == 3) {
			return false;
		}
		boolean isReq = false;
		// Built once outside the try and shared by both queries; both join Resource, so the column
		// resolves in each.
		Criteria customerCritera = new Criteria(new Column("Resource", "CUSTOMER_ID"), customer_id, QueryConstants.EQUAL);
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
			query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[]{"OSFAMILY_ID"}, Join.INNER_JOIN));
			Criteria criteria = new Criteria(new Column("OSFamily", "OSFLAVOR_ID"), 32, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL));
			criteria = criteria.and(customerCritera);
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn(null, "*"));
			if (DBUtil.getRecordCount(query) > 0) {
				SelectQuery nominatedQuery = new SelectQueryImpl(Table.getTable("NominatedAgents"));
				nominatedQuery.addJoin(new Join("NominatedAgents", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
				nominatedQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
				Criteria nominatedCriteria = new Criteria(new Column("NominatedAgents", "SUBSCRIPTION_STATUS"), 1, QueryConstants.EQUAL);
				nominatedCriteria = nominatedCriteria.and(new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL));
				nominatedCriteria = nominatedCriteria.and(customerCritera);
				nominatedQuery.addSelectColumn(Column.getColumn(null, "*"));
				nominatedQuery.setCriteria(nominatedCriteria);
				if (DBUtil.getRecordCount(nominatedQuery) <= 0) {
					isReq = true;
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception at isRedhatMessageBoxRequired : ", ex);
		}
		return isReq;
	}

	public static void generateRedhatNominationXML(Long customer_id){
		try {
			// The log text describes proxy type 3 as no internet; in that case the XML is neither
			// written nor updated.
			if (DownloadManager.proxyType == 3) {
				logger.log(Level.INFO, "Skip rh-yum-cache-details.xml as proxy type is no internet");
				return;
			}
			final SelectQuery nominationQuery = new SelectQueryImpl(Table.getTable("NominatedAgents"));
			nominationQuery.addJoin(new Join("NominatedAgents", "Resource", new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
			nominationQuery.addSelectColumn(Column.getColumn("NominatedAgents", "RESOURCE_ID"));
			nominationQuery.addSelectColumn(Column.getColumn("NominatedAgents", "OS_EDITION"));
			nominationQuery.addSelectColumn(Column.getColumn("NominatedAgents", "SUBSCRIPTION_STATUS"));
			nominationQuery.addSelectColumn(Column.getColumn("NominatedAgents", "OS_VERSION"));
			// Nominated agents are tied to the customer only through the Resource join, because
			// NominatedAgents is filtered by Resource.CUSTOMER_ID.
			nominationQuery.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customer_id, QueryConstants.EQUAL));
			DataObject nominatedDO = SyMUtil.getPersistence().get(nominationQuery);

			SelectQuery rhEditionQuery = new SelectQueryImpl(Table.getTable("RHEditionInNw"));
			rhEditionQuery.addSelectColumn(Column.getColumn("RHEditionInNw", "RH_EDITION_ID"));
			rhEditionQuery.addSelectColumn(Column.getColumn("RHEditionInNw", "CUSTOMER_ID"));
			rhEditionQuery.addSelectColumn(Column.getColumn("RHEditionInNw", "ARCHITECTURE"));
			rhEditionQuery.addSelectColumn(Column.getColumn("RHEditionInNw", "OS_VERSION"));
			rhEditionQuery.addSelectColumn(Column.getColumn("RHEditionInNw", "OS_EDITION"));
			rhEditionQuery.setCriteria(new Criteria(Column.getColumn("RHEditionInNw", "CUSTOMER_ID"), customer_id, QueryConstants.EQUAL));
			DataObject rhEditionDO = SyMUtil.getPersistence().get(rhEditionQuery);

			// Merging puts both tables into one DataObject, so the generated XML carries
			// nominations and network editions together.
			nominatedDO.merge(rhEditionDO);
			generateRedhatNominationXML(nominatedDO, customer_id);
		} catch (Exception ex){
			logger.log(Level.SEVERE,"Exception at generateRedhatNominationXML " + ex);
		}
	}

	/**
	 * True when any given id is a PMPatchType row with PLATFORM_ID 3 and a PatchToFlavor row with
	 * FLAVORID 32; the criterion on FLAVORID drops patches with no flavor row despite the left
	 * join.
	 */
	public boolean isRedHatPatchSelected(Long[] patchID) {
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PMPatchType"));
			Join patchToFlavorJoin = new Join("PMPatchType", "PatchToFlavor", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
			selectQuery.addJoin(patchToFlavorJoin);
			selectQuery.addSelectColumn(Column.getColumn("PMPatchType", "PATCHID"));
			selectQuery.addSelectColumn(Column.getColumn("PMPatchType", "PLATFORM_ID"));
			selectQuery.addSelectColumn(Column.getColumn("PatchToFlavor", "FLAVORID"));
			Criteria criteria = new Criteria(Column.getColumn("PMPatchType", "PATCHID"), patchID, QueryConstants.IN);
			Criteria criteria1 = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), 3, QueryConstants.EQUAL);
			Criteria criteria2 = new Criteria(Column.getColumn("PatchToFlavor", "FLAVORID"), 32, QueryConstants.EQUAL);
			criteria = criteria.and(criteria1).and(criteria2);
			selectQuery.setCriteria(criteria);
			DataObject dobj = ApiFactory.getEPMPersistence().get(selectQuery);
			if (dobj.isEmpty()) {
				return false;
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception isRedHatPatchSelected method : ", ex);
			return false;
		}
		return true;
	}

	/**
	 * Returns every PackageInfo row for the id; the caller uses its first row.
	 */
	private DataObject getPackageInfoDO(Long packageId) throws Exception {
		Criteria crit = new Criteria(Column.getColumn("PackageInfo", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
		DataObject getPackageInfoDO = SyMUtil.getPersistence().get("PackageInfo", crit);
		return getPackageInfoDO;
	}

	public String getRedhatOSEdition(final Long resource_id) {
		String os_edition = null;
		// A null id returns null before any query runs.
		if(resource_id == null) return null;

		SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
		query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("ManagedComputer", "PatchMgmtOSInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[]{"OSFAMILY_ID"}, Join.INNER_JOIN));
		Criteria managedStatusCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
		Criteria redhatFlavorCriteria = new Criteria(Column.getColumn("OSFamily", "OSFLAVOR_ID"), 32, QueryConstants.EQUAL);
		Criteria resourceCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resource_id, QueryConstants.EQUAL);
		query.setCriteria(managedStatusCriteria.and(redhatFlavorCriteria).and(resourceCriteria));

		query.addSelectColumn(Column.getColumn(null, "*"));
		try {
			final DataObject computersDO = SyMUtil.getPersistence().get(query);
			// Stays null when the resource is not a managed computer of OS flavor 32.
			if (!computersDO.isEmpty()) {
				Iterator iter = computersDO.getRows("Computer");
				while (iter.hasNext()) {
					Row compRow = (Row) iter.next();
					// The lookup is by resource_id, so every Computer row sees the same service
					// pack row.
					Row pmosRow = computersDO.getRow("PatchMgmtOSInfo", new Criteria(Column.getColumn("PatchMgmtOSInfo", "RESOURCE_ID"), resource_id, QueryConstants.EQUAL));
					// Without a PatchMgmtOSInfo row, "unknown" matches neither keyword and only
					// OS_NAME decides.
					String sp_name = "unknown";
					if(pmosRow != null){
						sp_name = ((String) pmosRow.get("SERVICE_PACK")).toLowerCase();
					}
					String os_name = ((String) compRow.get("OS_NAME")).toLowerCase();
					// "workstation" is tested before "server", so a name holding both gives
					// workstation; for example "Linux Server 8" gives server and a name with
					// neither keyword gives client. With several Computer rows, the last one
					// decides.
					if (os_name.contains("workstation") || sp_name.contains("workstation")) {
						os_edition = "workstation";
					} else if (os_name.contains("server") || sp_name.contains("server")) {
						os_edition = "server";
					} else {
						os_edition = "client";
					}
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception in getRedhatOSEdition for resource_id " + resource_id, ex);
		}
		return os_edition;
	}
}
