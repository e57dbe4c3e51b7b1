/*
 * Keeps JSON objects under string keys in one file, ScalabilityMETracking.json in the server's
 * logs folder. Store and delete each read the whole file, change it and write it back. Both are
 * synchronized on the class so these rewrites do not interleave, while reads are not synchronized.
 */
package com.me.devicemanagement.onpremise.server.scalability;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.scalability.ScalabilityUtil;

import java.io.File;
import java.util.logging.Level;

import org.json.JSONObject;

public class ScalabilityOnPremiseUtil extends ScalabilityUtil{
	
	public static final String METRACK_JSON = "ScalabilityMETracking.json";
	/**
	 * Resolved once at class initialization from the server home.
	 */
	public static final String METRACK_JSON_FILE_PATH = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "logs"+File.separator+METRACK_JSON;
	
	/**
	 * Creates the file if missing and treats empty content as an empty object; an existing key is
	 * replaced. For a file {"a":{}}, storing key "b" writes {"a":{},"b":{...}}. Failures are only
	 * logged.
	 */
	public static synchronized void storeMETrackData(String meTrackKey, JSONObject meTrackJSON) {
		try{
			JSONObject meTrackData = new JSONObject();
			if(!ApiFactoryProvider.getFileAccessAPI().isFileExists(METRACK_JSON_FILE_PATH)){
				ApiFactoryProvider.getFileAccessAPI().createNewFile(METRACK_JSON_FILE_PATH);
			}
			String existingData = ApiFactoryProvider.getFileAccessAPI().readFileIntoString(METRACK_JSON_FILE_PATH);
			if(existingData!=null && !existingData.equalsIgnoreCase("")){
				meTrackData = new JSONObject(existingData);
			}
			meTrackData.put(meTrackKey, meTrackJSON);
			FileAccessUtil.writeDataInFileInServer(METRACK_JSON_FILE_PATH, meTrackData.toString());
		}catch(Exception e){
			scalabilityLogger.log(Level.WARNING, "Exception while storing metrackdata", e);
		}
	}
	/**
	 * Returns null when the file is missing, empty or lacks the key. Nothing is caught here, so
	 * malformed content or a value that is not an object raises a JSONException to the caller.
	 */
	public static JSONObject getMETrackData(String meTrackKey){
		JSONObject meTrackJSON = null;
		if(ApiFactoryProvider.getFileAccessAPI().isFileExists(METRACK_JSON_FILE_PATH)){
			String existingData = ApiFactoryProvider.getFileAccessAPI().readFileIntoString(METRACK_JSON_FILE_PATH);
			if(existingData!=null && !existingData.isEmpty()){
				JSONObject existingJSONData = new JSONObject(existingData);
				if(existingJSONData.has(meTrackKey)){
					meTrackJSON = existingJSONData.getJSONObject(meTrackKey);
				}
				else{
					scalabilityLogger.log(Level.INFO, "Empty JSON for : {0}", meTrackKey);
				}
			}
			else{
				scalabilityLogger.log(Level.INFO, "File empty : {0}", METRACK_JSON);
			}
		}
		else{
			scalabilityLogger.log(Level.INFO, "File not exist : {0}", METRACK_JSON);
		}
		return meTrackJSON;
	}
	/**
	 * Returns true also when there was nothing to remove, and false only when reading, parsing or
	 * writing throws.
	 */
	public static synchronized boolean deleteMETrackData(String meTrackKey){
		boolean deletedStatus =true;
		try{
			if(ApiFactoryProvider.getFileAccessAPI().isFileExists(METRACK_JSON_FILE_PATH)){
				String existingData = ApiFactoryProvider.getFileAccessAPI().readFileIntoString(METRACK_JSON_FILE_PATH);
				if(existingData!=null && !existingData.isEmpty()){
					JSONObject existingJSONData = new JSONObject(existingData);
					if(existingJSONData.has(meTrackKey)){
						existingJSONData.remove(meTrackKey);
						FileAccessUtil.writeDataInFileInServer(METRACK_JSON_FILE_PATH, existingJSONData.toString());
					}
					else{
						scalabilityLogger.log(Level.INFO, "Empty JSON for : {0}", meTrackKey);
					}
				}
				else{
					scalabilityLogger.log(Level.INFO, "File empty : {0}", METRACK_JSON);
				}
			}
			else{
				scalabilityLogger.log(Level.INFO, "File not exist : {0}", METRACK_JSON);
			}
		}catch(Exception e){
			deletedStatus = false;
			scalabilityLogger.log(Level.SEVERE, "Exception while deleteMETrackData", e);
		}
		return deletedStatus;
	}
}
