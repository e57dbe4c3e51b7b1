/*
 * Routes reads and deletes of queued agent data between RocksDB hashes and files on disk, and
 * clears a processed item's queue bookkeeping. A per-queue location hash, keyed by bare file name,
 * picks the store: the value "rocks" (any case) sends readFile and deleteFile to the content hash,
 * while any other value or none sends them to the given disk path. deleteFile then drops the
 * location entry, so a later readFile for that name goes to disk. deleteDBEntry clears the item
 * from the file-name, execution and extension hashes, trims the per-resource file list and
 * decrements the queue tracker.
 */
package com.me.devicemanagement.onpremise.server.rocksdb;

import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.queue.DCQueueConstants;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHelper;
import com.me.devicemanagement.framework.server.queue.DCQueueMetaData;
import com.me.devicemanagement.onpremise.server.queue.metrack.MeTrackQueueDetails;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

public class RocksQueueHelper implements DCQueueConstants,DCQueueHelper
{
	/**
	 * Queue metadata whose queueName, queueTableName and queueExtnTableName build every hash name
	 * used here.
	 */
	private final DCQueueMetaData qMetaData; 
	private final String agentDataLocation;
	private final String rocksAgentDataFilenameSet;
	private static Logger rocksLogger = Logger.getLogger("RocksLogger");
	private final String sourceClass = RocksQueueHelper.class.getName();
	
	
	/**
	 * Hash names are fixed per queue: for queue "Q" the location hash is "AGENTFILELOCATION_Q" and
	 * the content hash is "FILENAME_Q".
	 */
	public RocksQueueHelper(DCQueueMetaData qMetaDataFromQueue){
		qMetaData = qMetaDataFromQueue;
		agentDataLocation = "AGENTFILELOCATION_"+qMetaData.queueName;
		rocksAgentDataFilenameSet = "FILENAME_"+qMetaData.queueName;
	}
	
	
	/**
	 * Only the bare file name is used as the hash field, so "/data/q/a.txt" and "a.txt" look up
	 * the same entry, while the full path is still used on disk. Any exception from the lookup or
	 * from either read, including a missing file, is logged here and null is returned.
	 */
	@Override
	public String readFile(String filePath) throws Exception {
		String fileName = FilenameUtils.getName(filePath);
		String line = null;
		
		try {
			
			if(RocksDBServerUtil.getInstance().hget(agentDataLocation, fileName) != null && RocksDBServerUtil.getInstance().hget(agentDataLocation, fileName).equalsIgnoreCase("rocks")){
				line =  readFileFromRocks(fileName);
			}
			else{
				line = readFileFromDisk(filePath);
			}
			
			} 
		catch (Exception ex) 
		{
			rocksLogger.log(java.util.logging.Level.SEVERE, "Exception in readFile for file {0} : {1}", new Object[]{fileName,ex});
		}
		 
		return line;
	}
	
	/*
	* Read data from DB 
	* return agent data 
	*/
	public String readFileFromRocks(String fileName){
	 String sourceMethod = "readFileFromRocks";
	 String record = "";
	 try
	 {
		 // If this call throws, null is returned.
		 record = RocksDBServerUtil.getInstance().hget(rocksAgentDataFilenameSet, fileName);	
		 SyMLogger.info(rocksLogger, sourceClass, sourceMethod, "Agent data has been read from rocks successfully." +
							"FileName: "+fileName);
	 }catch(Exception ex){
		 SyMLogger.error(rocksLogger, sourceClass, sourceMethod, "Caught exception while reading data from rocks DB: "+fileName, ex);		
		 record = null;
	 }
		return record;
	   
	}
	
	
	/**
	 * Line terminators are lost because readLine strips them and nothing is appended between
	 * lines, so a file holding "ab\ncd" returns "abcd". A missing file is rethrown without
	 * logging; other failures are logged and then rethrown.
	 */
	public String readFileFromDisk(String filePath) throws Exception{
		 String sourceMethod = "readFileFromDisk";
		
		 try (FileReader fileReader = new FileReader(filePath)) {
			    try(BufferedReader bufferedReader = new BufferedReader(fileReader)){
			    	 StringBuilder stringBuilder = new StringBuilder();
			            String line;
			            while ((line = bufferedReader.readLine()) != null) {
			                stringBuilder.append(line);
			            }
			    	
			   SyMLogger.debug(rocksLogger, sourceClass, sourceMethod, "Agent data has been read from file successfully. FilePath: " +filePath);
			   String finalString = stringBuilder.toString();			
			   return finalString;
			    }
				
		 } 
		 catch (FileNotFoundException ex) {
			 	throw ex;
		} 
		catch (Exception ex) {
			 SyMLogger.error(rocksLogger, sourceClass, sourceMethod, "Exception in readFileFromDisk: " +filePath, ex);	
			 throw ex;
		}
	   
	}
	
	
	/**
	 * Dispatches the same way as readFile. If the lookup throws, no delete happens, the marker
	 * stays and false is returned.
	 */
	@Override
	public boolean deleteFile(String filePath) 
	{
		String sourceMethod = "deleteFile";
		String fileName = FilenameUtils.getName(filePath);
		boolean fileDeleteStatus = false;
		try 
		{
			if(RocksDBServerUtil.getInstance().hget(agentDataLocation, fileName) != null && RocksDBServerUtil.getInstance().hget(agentDataLocation,fileName).equalsIgnoreCase("rocks"))
			{
				fileDeleteStatus=deleteFileFromRocks(fileName);
			}
			else {
				fileDeleteStatus=deleteFileFromDisk(filePath);
			}
			
			// Runs after either branch and even when the delete returned false.
			RocksDBServerUtil.getInstance().hdel(agentDataLocation, fileName);
		} 
		catch (Exception ex) 
		{
			SyMLogger.error(rocksLogger, sourceClass, sourceMethod, "Caught exception while deleting data from Rocks DB "+fileName, ex);
		}
		
		return fileDeleteStatus;
	}

	@Override
	public String unCompressString(DCQueueData dcQData) {
		return null;
	}
	
	/**
	 * Returns the result of removing the field from the content hash; on an exception it logs the
	 * hash and file name and returns false.
	 */
	public boolean deleteFileFromRocks(String fileName) 
	{
			String sourceMethod = "deleteFileFromRocks";
			SyMLogger.debug(rocksLogger, sourceClass, sourceMethod, "Going to delete file: " + fileName);
			boolean result = Boolean.FALSE;
			try
			{
				result = RocksDBServerUtil.getInstance().hdel(rocksAgentDataFilenameSet, fileName);
				SyMLogger.debug(rocksLogger, sourceClass, sourceMethod, "Deleted file: " + fileName + " Location :Rocks" + " Result: " + result);
			}
			catch(Exception ex)
			{
				SyMLogger.error(rocksLogger, sourceClass, sourceMethod, "Caught exception while deleting file: "+fileName , ex);
				SyMLogger.info(rocksLogger, sourceClass, sourceMethod, "File deletion failed ==> "
					+ "key : "+rocksAgentDataFilenameSet +"File Name : "+fileName);
			}
			return result;
	}
	
	/**
	 * Returns File.delete's result, which is false when the file is absent or cannot be removed;
	 * exceptions are logged, not thrown.
	 */
	public boolean deleteFileFromDisk(String filePath) {
		String sourceMethod = "deleteFile";
		SyMLogger.debug(rocksLogger, sourceClass, sourceMethod, "Going to delete file: " + filePath);
		boolean result = false;
		try {
			File dataFile = new File(filePath);
			result = dataFile.delete();
			SyMLogger.debug(rocksLogger, sourceClass, sourceMethod, "Deleted file: " + filePath + " Location: File " + " Result: " + result);
		} catch (Exception ex) {
			SyMLogger.error(rocksLogger, sourceClass, sourceMethod, "Caught exception while deleting file: " + filePath, ex);
			SyMLogger.info(rocksLogger, sourceClass, sourceMethod, "File deletion failed ==> " + "Q : " + this.qMetaData.queueName + "||" + "File Name : " + filePath);
		}
		return result;
	}
	@Override
	public void deleteDBEntry(DCQueueData qData,boolean isFileDeleted,DCQueueMetaData qMetadata) 
	{
		// Both hashes are named from the instance metadata, while the tracker below uses the queue
		// name of the passed metadata.
		String execQ = "EXECUTION_"+qMetaData.queueName;				
		String fileNameQ = "ROCKS_Q_FILENAME_"+qMetaData.queueName;
		try{						
			boolean delStatus =  RocksDBServerUtil.getInstance().hdel(fileNameQ, qData.fileName);
			boolean execDelStatus = RocksDBServerUtil.getInstance().hdel(execQ,qData.fileName);
			// Stays true when the queue has no extension table, so only the two deletes above then
			// decide success.
			boolean extnDelStatus = Boolean.TRUE;
			Long rid = null;
			// The priority reference id is used unless extension data is present, in which case
			// its RESOURCE_ID replaces it.
			if(qData.priorityQRefTableData != null){
				rid = (Long)qData.priorityQRefTableData.get("REFERENCE_ID");
			}
			if(qMetaData.queueExtnTableName != null){
				if(qData.queueExtnTableData != null){
					rid = (Long)qData.queueExtnTableData.get("RESOURCE_ID");
				}
				extnDelStatus = RocksDBServerUtil.getInstance().hdel(qMetaData.queueExtnTableName, qData.fileName);
			}
			// The per-resource entry holds a serialized list of file names. Its head is removed,
			// not the entry matching qData.fileName, so ["a","b"] becomes ["b"]; a missing or
			// null-deserialized value is replaced by a serialized empty list.
			if(rid != null) {
				String extnDataCache = qMetaData.queueTableName +"_"+"EXTN_DATA";
				String currValue = RocksDBServerUtil.getInstance().hget(extnDataCache, rid.toString());				
				List<String> fileNameList = new ArrayList<>();
				if(currValue != null){
					Object result = RocksDBServerUtil.getInstance().deserialize(currValue);				
					if(result != null){
						fileNameList =(List<String>)result;
						if(!fileNameList.isEmpty()){
							fileNameList.remove(0);							
						}
					}else{
						rocksLogger.log(java.util.logging.Level.INFO, "QNEW Empty list in RocksQueueHelper for {0}", rid);
					}
				}else{
					rocksLogger.log(java.util.logging.Level.INFO, "QNEW - deleteDBEntry - Curr Value is null!");
				}				
				String newValue = RocksDBServerUtil.getInstance().serialize(fileNameList);
				RocksDBServerUtil.getInstance().hset(extnDataCache, rid.toString(), newValue);				
				rocksLogger.log(java.util.logging.Level.INFO, "QNEW - deleteDBEntry - Curr Value : {0}, New Value : {1}",new Object[]{currValue,newValue});				
			}
			if(delStatus && execDelStatus && extnDelStatus){
				rocksLogger.log(java.util.logging.Level.FINEST, "Delete from Queue : Success");
			}else{
				rocksLogger.log(java.util.logging.Level.INFO, "Delete from Queue : Failed");
			}
			
			// Runs even when a delete above failed, but is skipped when any earlier step throws,
			// such as a non-Long id or a failed list cast.
			MeTrackQueueDetails.getInstance().decrementQueueTracker(qMetadata.queueName);
		}catch(Exception e){
			rocksLogger.log(java.util.logging.Level.WARNING, "Error while deleting key: ",e);
		}
	}
}
