/*
 * Declares the contract for patch and vulnerability database sync against CRS, covering the
 * download of meta and data files, sync status tracking, and deployment and offline meta files.
 * Many methods are keyed by an update type string, which ties together the running flag, last
 * release time, temp folder and table list for one kind of sync. It holds no code, so storage and
 * ordering are left to implementations.
 */
package com.me.dc.server.factory;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public interface PatchDBSyncApi
{
	/**
	 * Returns an int result instead of declaring exceptions, so callers must inspect the returned
	 * code to learn whether the download worked.
	 */
	public int downloadFileFromCRS(String relativePath,String destFile,Properties prop,DBSyncHandler moduleHandler,String currentDBBuildName, String offlineMetaName);

	public String getPatchEncryptionKey();

	public String getCRSBaseUrl();

	public String getCRSMetaXMLStorePath();

	public void updateDefaultProxyDetails();

	public void DownloadFailedPatches(ArrayList existingPatches,String updateType);

	public void resetDailyLogonCount() throws Exception;

	public boolean syncOldData();

	public void addStaticFileToDB(String id,String file_obj_str) throws Exception;

	public void addEntryForCustomer(String accountID,String accountName,Integer accountType,String serverName,String serverIP) throws Exception;

	public void sendPatchDbSyncFailMsg(String title,String errorMessage,boolean flag);

	public int downloadCRSMetaXML(String filePath, Properties prop, DBSyncHandler objCrsHandler);

	public boolean isDbCorrupted();

	/**
	 * isSyncRunning and setSyncRunning form a pair of accessors for a flag kept per update type,
	 * so both calls must use the same update type string.
	 */
	public boolean isSyncRunning(String syncUpdateType);

	public void setSyncRunning(String syncUpdateType, boolean presentStatus);
	
	/**
	 * The release time is passed and returned as a String, using the same per-update-type pairing
	 * as the running flag.
	 */
	public String getLastReleaseTime(String updateType);

	public void setLastReleaseTime(String updateType,String lastDownloadedReleaseTime);

	public DataObject getGlobalMetaDataDo(Criteria crMainCriteria) throws DataAccessException;

	public String getPatchDBSyncNextScheduledTime(String vulCvssVersion, boolean isOnDemandSync);

	/**
	 * Returns a raw HashMap and reports failure through DCAPIException, unlike the download
	 * methods, which return int codes.
	 */
	public HashMap initiatePatchDBSync(String updateType) throws DCAPIException;

	public boolean isOnDemandVulDBSyncAllowed() throws DCAPIException;

	public void stopSync( String crsResponse, String updateType, String agentId );

	public void initiateSync(String crsBaseUrl);

	void generateDeploymentStopFiles(int deploymentType, JSONObject deploymentInfo, boolean isAddFile);
	
	public void generateGlobalMetaDataFiles();
	
	/**
	 * Pairs with addForceSyncParams below; both take the same CRS base URL and update type.
	 */
	public String getForceSyncParams(String crsBaseUrl,String updateType);

	void addForceSyncParams(String crsBaseUrl, String updateType);

	public JSONObject getFileDetails();

	public int downloadSyncStopFile(boolean isOnDemand);

	void addDeploymentFilesToCustomerSpace(int deploymentType, JSONObject deploymentMetaData);

	void checkAndInitiateOfflineMetaDownload( SoMEvent[] events);
	
	public void deleteTempFolder(String tempPath);

	public boolean isCloudPlatform();

	public String getTempFolder(String syncUpdateType) throws Exception;

	public boolean isDBSyncRunning(String metaFileMappingName);

	public HashMap getOfflineMetaUpdateDetails();

	public boolean downloadPatchMgmtUpdates(boolean isDBSync);

	public JSONObject readPatchMgmtUpdatesFile();

	/**
	 * Despite its name, the argument is a String, not a boolean.
	 */
	public String getPatchMgmtUpdatesFileMeta(String isSeverityUpdatesNeeded);

	public void setPatchMgmtUpdatesFileMeta(String key, String value);

	public JSONObject getPatchMgmtFileContent();

	ArrayList<String> getTableList(String updateType) throws Exception;

	public void deleteAllTablesInModule(String updateType);
}
