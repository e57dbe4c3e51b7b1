/*
 * Acts on a DB-sync details JSON read through PatchDBSyncApi.getFileDetails, which has up to three
 * sections: "dbsyncstop" halts or reopens sync, "patches_stop_deployment" lists patch and product
 * ids per platform for deployment-stop files, and "forcesync" can trigger a forced sync. Each
 * section carries a status_update_time, and the last handled time is stored as a force-sync param
 * (stop_sync_time, deployment_stop_time, force_sync_time). A section is acted on only when its
 * time differs from the stored one, so rereading an unchanged file does nothing. initiateUpdate
 * first calls updateDatabase for the stop and deployment sections, then handles force sync itself.
 * Non-SAS servers also record console message state.
 */
package com.me.dc.patch.core.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.factory.PatchDBSyncApi;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBSyncUtil
{
	public static DBSyncUtil dbSyncUtil = null;
	static Logger logger = Logger.getLogger("PatchManagementLogger");
	/**
	 * Order sets platform ids as index + 1: windows 1, mac 2, linux 3. Both file generation and
	 * addGlobalMetaDataForDeployment depend on it.
	 */
	public static final List<String> listOfPlatforms = Arrays.asList("windows-deployment","mac-deployment","linux-deployment");
	public static final String SYNC_STOP_TIME = "stop_sync_time";
    public static final String SYNC_START_TIME = "force_sync_time";
    public static final String DEPLOYMENT_STOP_TIME = "deployment_stop_time";
    public static final String SYNC_STOP = "dbsyncstop";
    public static final String CONSOLE_MESSAGE = "console_message";
    public static final String CONSOLE_URL = "console_url";
    public static final String CONSOLE_STATE = "console_state";
    public static final String STATUS_UPDATE_TIME = "status_update_time";
    public static final String MESSAGE = "message";
    public static final String KB_URL = "kb_url";
    public static final String DBSYNCFILE = "dbsync-details.json";
    /**
     * Return codes of checkForPatches.
     */
    public static final int DEPLOYMENT_CLEAN = 1;
    public static final int DEPLOYMENT_ADDITION = 2;
    public static final int DEPLOYMENT_NO_CHANGE = 3;
    public static final String CHANGES_IN_FORCE_SYNC = "ChangesOccuredInSync";
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String FORCE_SYNC = "ForceSync";
    public static final String SYNC_FORCE = "forcesync";
    public static final String PATCH_IDS = "patch_id";
    public static final String PRODUCT_IDS = "product_id";
    public static final String WAS_SYNC_INITIATED = "syncInitiated";
    public static final String STOP_SYNC_STATUS = "stop_sync_status";
    public static final String DEPLOYMENT_STOP_STATUS = "deployment_status";
    public static final String DEPLOYMENT_STOP = "patches_stop_deployment";
    public static final String STOP_SYNC_MESSAGE_TIME = "stop_time_in_server";
    public static final String FORCE_SYNC_MESSAGE_TIME = "sync_initiated_time";

	
	/**
	 * Always true on SAS, although the DB is still queried first. Otherwise true only when the
	 * stored version is strictly greater. Example: stored "1500" with version 1400 gives true, and
	 * with 1500 gives false. A missing value falls back to "0", so any version of 0 or more gives
	 * false. A non-numeric stored value throws NumberFormatException.
	 */
	public static boolean checkVersion(Long version)
	{		
		String Version = getVersion("0");
		if ( CustomerInfoUtil.isSAS() ) {
			return true;
		}
		if(Version!=null && Long.parseLong(Version)>version)
		{
			return true;
		}
		return false;
	}
	/**
	 * Returns defaultValue both when no row exists and when the read fails, since getVersionFromDB
	 * returns null in both cases.
	 */
	public static String getVersion(String defaultValue)
	{
		String value = getVersionFromDB();
		return value == null ? defaultValue : value;
	}
	
	/**
	 * Reads PARAM_VALUE from the first PatchReportDetails row whose PARAM_NAME is
	 * LATEST_DB_UPDATED_TIME. Returns null on no row or any exception.
	 */
	public static String getVersionFromDB()
	{
		String paramKey = "LATEST_DB_UPDATED_TIME";
		try 
		{
			Column col = Column.getColumn("PatchReportDetails", "PARAM_NAME");
			Criteria criteria = new Criteria(col, paramKey, QueryConstants.EQUAL, false); //No I18N
			DataObject sharefolderDO = DataAccess.get("PatchReportDetails", criteria); //No I18N
			if (sharefolderDO.isEmpty()) {
				return null;
			}
			Row firstRow = sharefolderDO.getFirstRow("PatchReportDetails"); //No I18N
			String paramValue = (String) firstRow.get("PARAM_VALUE");
			return paramValue;
		}
		catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while retrieving Patch Report Parameter:"+paramKey+" from DB.", ex); //No I18N
			return null;
		}	
	}
	public void initiateUpdate()
	{
		try {
			PatchDBSyncApi patchDBSyncApi = DCApiFactoryProvider.getPatchDBSyncApi();
			// Passing true keeps updateDatabase from marking the force-sync time as seen, so the
			// comparison below can still see a new entry.
			JSONObject dbSyncDetails = updateDatabase(true);
			if(dbSyncDetails == null)
	    	{
	    		return;
	    	}
	    	if(dbSyncDetails.has(SYNC_FORCE))
	    	{
	    		// A stored dbsyncstop param of "true" suppresses forced sync entirely, and
	    		// force_sync_time is not updated.
	    		if(DCApiFactoryProvider.getPatchDBSyncApi().getForceSyncParams(SYNC_STOP, "false").equalsIgnoreCase("true")){
	    			return;
	    		}
	    		JSONObject forceSyncDetails = dbSyncDetails.getJSONObject(SYNC_FORCE);
	    		String status = String.valueOf(forceSyncDetails.get("force_sync_status"));
	    		String updateTime = String.valueOf(forceSyncDetails.get(STATUS_UPDATE_TIME));
	    		String message = String.valueOf(forceSyncDetails.get(MESSAGE));
	    		String url = String.valueOf(forceSyncDetails.get(KB_URL));
	    		// A non-numeric issue_time throws here and ends in the outer catch, before any
	    		// params are written.
	    		long userVersion = Long.parseLong(String.valueOf(forceSyncDetails.get("issue_time")));
	    		// Only a forcesync entry whose update time differs from the stored force_sync_time
	    		// is processed.
	    		if(!DCApiFactoryProvider.getPatchDBSyncApi().getForceSyncParams(SYNC_START_TIME, "0").equalsIgnoreCase(updateTime))
	    		{
	    			boolean wasSyncInitiated = Boolean.valueOf(DCApiFactoryProvider.getPatchDBSyncApi().getForceSyncParams(WAS_SYNC_INITIATED, "false"));
	    			boolean optIn = Boolean.valueOf(DCApiFactoryProvider.getPatchDBSyncApi().getForceSyncParams("enable_force_sync", "true"));
	    			// On SAS this bypasses the version test, which checkVersion also passes on
	    			// SAS.
	    			if(CustomerInfoUtil.isSAS()) {
	    				wasSyncInitiated = true;
	    			}
	    			// Sync qualifies when the server's DB version is newer than issue_time, or a
	    			// sync was already initiated, and status is "true". Example: issue_time 1400
	    			// with stored version 1500 and status "true" qualifies.
	    			if((checkVersion(userVersion) || wasSyncInitiated) && status.equalsIgnoreCase(TRUE)) {
	    				if(optIn) {
	    					// The time is stored before initiateSync, so an exception in the sync
	    					// still marks this entry as handled and it is not retried.
	    					DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams(SYNC_START_TIME, updateTime);
		    				logger.log(Level.INFO, "DB Sync Force Initiated by ME team.");
		    				logger.log(Level.INFO,message);
		    				patchDBSyncApi.initiateSync(message);
			    			if(!CustomerInfoUtil.isSAS())
			    			{
			    				patchDBSyncApi.addForceSyncParams(CONSOLE_STATE,"3");
			    				patchDBSyncApi.addForceSyncParams(CONSOLE_MESSAGE, message);
			    				patchDBSyncApi.addForceSyncParams(CONSOLE_URL,url);
			    				MessageProvider.getInstance().unhideMessage("CONSOLE_MSG");
								patchDBSyncApi.addForceSyncParams(FORCE_SYNC_MESSAGE_TIME, String.valueOf(System.currentTimeMillis()));
			    				// Clears the initiated flag after a forced sync, but only on
			    				// non-SAS servers.
			    				DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams(WAS_SYNC_INITIATED, "false");
			    			}  					
	    				}
	    				else {
	    					// Opt-out still stores the time, so the entry is not offered again.
	    					DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams(SYNC_START_TIME, updateTime);
		    				logger.log(Level.INFO,"Force sync required for server but skipped due to customer opt out.");
		    				if(!CustomerInfoUtil.isSAS())
							{
		    					patchDBSyncApi.addForceSyncParams(FORCE_SYNC_MESSAGE_TIME, String.valueOf(System.currentTimeMillis()));
								patchDBSyncApi.addForceSyncParams(CONSOLE_STATE,"3");
			    				MessageProvider.getInstance().unhideMessage("CONSOLE_MSG");
							}
	    				}
	    			}
	    			else {
	    				// Every branch stores the update time, so each forcesync entry is
	    				// evaluated exactly once.
	    				DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams(SYNC_START_TIME, updateTime); 
	    				if(!CustomerInfoUtil.isSAS())
						{
	    					patchDBSyncApi.addForceSyncParams(FORCE_SYNC_MESSAGE_TIME, String.valueOf(System.currentTimeMillis()));
							patchDBSyncApi.addForceSyncParams(CONSOLE_STATE,"4");
						}
	    				logger.log(Level.INFO, "No Force Sync Performed for this server");
	    			}
	    				
	    		}   			    			
	    	}
		}
		catch (Exception ex) {
			logger.log(Level.INFO,"Exception in Update",ex);
		}			
	}
	
	/**
	 * Rereads the file. Returns NO_CHANGE when there is no file or the deployment time matches the
	 * stored one. Returns ADDITION as soon as any platform has a patch or product id, and CLEAN
	 * when all three platforms are empty. Throws if the deployment section or a platform entry is
	 * missing; updateDatabase calls this only when the section exists.
	 */
	public int checkForPatches()
	{
		logger.log(Level.INFO, "Checking for patches/products for deployment stop");
		PatchDBSyncApi patchDBSyncApi = DCApiFactoryProvider.getPatchDBSyncApi();
		JSONObject dbSyncDetails = patchDBSyncApi.getFileDetails();
		if(dbSyncDetails!=null)
    	{
    		JSONObject deploymentDetails = dbSyncDetails.getJSONObject(DEPLOYMENT_STOP);
    		String updateTime = String.valueOf(deploymentDetails.get(STATUS_UPDATE_TIME));
    		int emptyPlatformEntries = 0;
    		if(!DCApiFactoryProvider.getPatchDBSyncApi().getForceSyncParams(DEPLOYMENT_STOP_TIME, "0").equalsIgnoreCase(updateTime)) {
	    		for(String platform : listOfPlatforms)
	    		{
	    			JSONObject platformDetails = (JSONObject) deploymentDetails.get(platform);
	    			JSONArray patchJSON = platformDetails.getJSONArray(PATCH_IDS);
	    			JSONArray productsJSON = platformDetails.getJSONArray(PRODUCT_IDS);
	    			List<Object> listOfPatches = patchJSON.toList();
	    			List<Object> listOfProducts = productsJSON.toList();
	    			if(listOfPatches.isEmpty() && listOfProducts.isEmpty())
	    			{
	    				emptyPlatformEntries++;
	    			}
	    			else {
	    				// Early return, so later platforms are not inspected.
	    				return DEPLOYMENT_ADDITION;
	    			}
	    		}
	    		// Reaching this point means every platform was empty, since any non-empty one
	    		// returned above.
	    		if(emptyPlatformEntries == listOfPlatforms.size()) {
	    			logger.log(Level.INFO,"No Data present for Deployment Stop Files Addition");
	    			return DEPLOYMENT_CLEAN;
	    		}
    		}	
    	}
		return DEPLOYMENT_NO_CHANGE;
	}
	
	
	/**
	 * Writes one file per platform holding Patch_Ids and Product_Ids, numbered by list position.
	 * It does not compare the stored time itself. When the call is not from sync, it stores
	 * deployment_stop_time and regenerates global metadata. When it is from sync, it stores the
	 * time under ChangesOccuredInSync instead, leaving deployment_stop_time unchanged.
	 */
	public void generateDeploymentStopFiles(boolean checkIfFromSync)
	{
		logger.log(Level.INFO, "Generating Deployment stop files");
		PatchDBSyncApi patchDBSyncApi = DCApiFactoryProvider.getPatchDBSyncApi();
		JSONObject dbSyncDetails = patchDBSyncApi.getFileDetails();
		if(dbSyncDetails!=null)
    	{
    		JSONObject deploymentDetails = dbSyncDetails.getJSONObject(DEPLOYMENT_STOP);
    		String updateTime = String.valueOf(deploymentDetails.get(STATUS_UPDATE_TIME));
    		// This local shadows the static field but refers to the same list, so indexOf gives
    		// the same ids.
    		List<String> listOfPlatforms = DBSyncUtil.listOfPlatforms;
				for(String platform : DBSyncUtil.listOfPlatforms)
				{
					JSONObject platformDetails = (JSONObject) deploymentDetails.get(platform);
	    			JSONArray patchJSON = platformDetails.getJSONArray(PATCH_IDS);
	    			JSONArray productsJSON = platformDetails.getJSONArray(PRODUCT_IDS);
	    			List<Object> listOfPatches = patchJSON.toList();
	    			List<Object> listOfProducts = productsJSON.toList();
	    			JSONObject fileContent = new JSONObject();
	    			fileContent.put("Patch_Ids", listOfPatches);
	    			fileContent.put("Product_Ids", listOfProducts);
	    			int platformId = listOfPlatforms.indexOf(platform)+1;
	    			DCApiFactoryProvider.getPatchDBSyncApi().generateDeploymentStopFiles(platformId,fileContent,checkIfFromSync);
	    			logger.log(Level.INFO, "Deployment Stop Files generated for platform : "+ platform);
    			}
				if(!checkIfFromSync)
				{
					DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams(DEPLOYMENT_STOP_TIME, updateTime);
					DCApiFactoryProvider.getPatchDBSyncApi().generateGlobalMetaDataFiles();  
				}
				else
				{
					DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams(CHANGES_IN_FORCE_SYNC, updateTime);
				}
    	}
		
	}
	/**
	 * Returns null when there is no details file, otherwise the same object it read. The stop
	 * section is always handled, and the deployment section only when its status is "true" and
	 * checkForPatches reports ADDITION. A CLEAN result generates nothing and leaves
	 * deployment_stop_time unchanged.
	 */
	public JSONObject updateDatabase(boolean checkIfFromScheduler) throws Exception
	{
		PatchDBSyncApi patchDBSyncApi = DCApiFactoryProvider.getPatchDBSyncApi();
    	JSONObject dbSyncDetails = patchDBSyncApi.getFileDetails();
    	if(dbSyncDetails!=null)
    	{
    		if(dbSyncDetails.has(SYNC_STOP))
        	{
        		JSONObject syncStopDetails = dbSyncDetails.getJSONObject(SYNC_STOP);
        		stopSyncActions(syncStopDetails);    		
        	}
        	if(dbSyncDetails.has(DEPLOYMENT_STOP))
        	{	
        		JSONObject deploymentDetails = dbSyncDetails.getJSONObject(DEPLOYMENT_STOP);
        		String status = String.valueOf(deploymentDetails.get(DEPLOYMENT_STOP_STATUS));
        		if(status.equalsIgnoreCase(TRUE)) {
        			if(checkForPatches() == DEPLOYMENT_ADDITION)
        			{
        				generateDeploymentStopFiles(false);
        			}
        		}
        	}
        	// For non-scheduler callers the force-sync time is only marked as seen, with no sync.
        	// A later initiateUpdate therefore skips that entry.
        	if(dbSyncDetails.has(SYNC_FORCE) && !checkIfFromScheduler)
        	{
        		JSONObject forceSyncDetails = dbSyncDetails.getJSONObject(SYNC_FORCE);
        		String updateTime = String.valueOf(forceSyncDetails.get(STATUS_UPDATE_TIME));
        		if(!DCApiFactoryProvider.getPatchDBSyncApi().getForceSyncParams(SYNC_START_TIME, "0").equalsIgnoreCase(updateTime)) {
        			DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams(SYNC_START_TIME, updateTime);
        		}    			    			
        	}
        	return dbSyncDetails;	
    	}
		return null; 
	}
	
	/**
	 * getString throws if any of the four keys is missing. A status other than "true" or "false",
	 * in any case, does nothing and leaves stop_sync_time unchanged, so the entry is re-examined
	 * next time.
	 */
	public void stopSyncActions(JSONObject syncStopDetails)
	{
		PatchDBSyncApi patchDBSyncApi = DCApiFactoryProvider.getPatchDBSyncApi();
		String status = syncStopDetails.getString(STOP_SYNC_STATUS);
		String updateTime = syncStopDetails.getString(STATUS_UPDATE_TIME);
		String message = syncStopDetails.getString(MESSAGE);
		String url = syncStopDetails.getString(KB_URL);
		if(!DCApiFactoryProvider.getPatchDBSyncApi().getForceSyncParams(SYNC_STOP_TIME, "0").equalsIgnoreCase(updateTime)) {	    		
			if(status.equalsIgnoreCase(TRUE)){
				// The time is stored before stopSync runs, so a failure there still marks the
				// entry as handled.
				DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams(SYNC_STOP_TIME, updateTime);
				if(!CustomerInfoUtil.isSAS())
    			{
    				patchDBSyncApi.addForceSyncParams(CONSOLE_MESSAGE, message);
    				patchDBSyncApi.addForceSyncParams(CONSOLE_URL,url);
    				patchDBSyncApi.addForceSyncParams(CONSOLE_STATE, "1");
    				MessageProvider.getInstance().unhideMessage("CONSOLE_MSG");
					patchDBSyncApi.addForceSyncParams(STOP_SYNC_MESSAGE_TIME, String.valueOf(System.currentTimeMillis()));
    			}
				patchDBSyncApi.stopSync(message, status,"dc.patch.db_sync_page.syncHalted.content");
				logger.log(Level.INFO, "DB Sync Stop Flag updated.");
			}
    		else if(status.equalsIgnoreCase(FALSE)){
    			// The reopen path updates no console params and unhides no message.
    			DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams(SYNC_STOP_TIME, updateTime);
    			patchDBSyncApi.stopSync(message, status,"Sync has been reopened.");
    			logger.log(Level.INFO, "DB Sync Stop Flag updated.");
    		}	    			
    	}
		
	}
	
	/**
	 * Expects platformId 1 to 3. Example: 2 gives key "mac-deployment-stop" and file
	 * "mac-deployment-stop.json". Any other id throws IndexOutOfBoundsException.
	 */
	public void addGlobalMetaDataForDeployment(int platformId)
	{
		Properties props = new Properties();
		 String platform = listOfPlatforms.get(platformId-1);
		 String dataKey = platform+"-stop";
		 String dataFileName = dataKey + ".json";
		 props.put("DATA_KEY", dataKey); // No I18N
		 props.put("DATA_FILE_NAME", dataFileName); // No I18N
		 props.put("DATA_STATUS",0);
	     props.put("DATA_FILE_PATH", "client-data/patch-resources"); //No I18N
	     props.put("ORDER_OF_REPLICATION", 21);	   
	     props.put("PLATFORM", platformId);  // No I18N	
	     DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData(props);
	}
	

}
