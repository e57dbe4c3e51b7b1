/*
 * Turns patch-download REST requests into work on the patch store. fileDownload collects patch IDs
 * and schedules a download task through scheduleNow. It then registers a WebSocket listener for
 * that task, both on the MessageBoard and in the shared WebSocketListenerHolder, and returns the
 * details a client needs to connect. The redownload, delete and dependency methods share one
 * pattern: they preset a failed status map, reject an empty ID list, delegate to
 * PatchDownloadUtils, mark success and write a security log line in finally.
 * processMissingPatchDataFile reads an uploaded JSON file, returns the patch IDs listed in it and
 * stores its agent package rows in batches in which no package ID repeats.
 */
package com.me.dcop.patch.api.v1.service;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.message.MessageBoard;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.listener.WebSocketListener;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.listener.WebSocketListenerImpl;
import com.me.dc.patch.util.Utils;
import com.me.dc.patch.websocket.WebSocketListenerHolder;
import com.me.dcop.patch.util.PatchDownloadUtils;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.websockets.KeyGenerator;
import com.me.devicemanagement.framework.start.util.WebServerUtil;
import com.me.devicemanagement.onpremise.server.websockets.WebSocketUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.common.api.utils.FileAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.json.JSONArray;
import org.json.JSONObject;

	/**
	 * Holds no request state of its own; the only shared mutable state it changes is the listener
	 * map and list inside the WebSocketListenerHolder singleton.
	 */
	public class PatchDownloadService {
			
	   private static Logger logger = Logger.getLogger("PatchManagementLogger");
       /**
        * Records who started each redownload, delete or download action and with what request
        * data, apart from the diagnostic messages sent to logger.
        */
       private Logger actionLogger = Logger.getLogger("PatchActionLogger");
       
       /**
        * Shared by all calls, and used only to turn an uploaded file ID into a path in
        * processMissingPatchDataFile.
        */
       private static final FileAccess fileAccess = new FileAccess();
   
      public static HashMap<String,WebSocketListener> listenerMap=null;  
      
      /**
       * Returns a map with the keys listener, clientID, wsPort, wssPort, useSsl and ticket. Any
       * exception, including the one thrown when scheduling fails, is rethrown as a 500
       * DCAPIException carrying the original message.
       */
      public HashMap fileDownload(HashMap downloadOptions, UriInfo uriInfo) throws DCAPIException 
          {
	    HashMap map = new HashMap();
	       try {
	    		 // Boolean.parseBoolean returns false for a missing key, so a request without this
	    		 // flag takes the explicit patch list branch.
	    		 boolean isUpdateDownloadedPatches= Boolean.parseBoolean((String)downloadOptions.get("isUpdateDownloadedPatches"));
	             boolean isReDownload= false;
	    		 ArrayList<Long> patchList=new ArrayList();  
	    		// In this branch the request's patchList is ignored and isReDownload stays false;
	    		// IDs come from the location rows of not-downloaded missing patches and of
	    		// not-downloaded dependency missing patches.
	    		if(isUpdateDownloadedPatches){
	    			EPMPatchUtil patchUtil=EPMPatchUtil.getInstance();
	    			DataObject dataObject= patchUtil.getNotDownloadedMissingPatchDO();
	    			DataObject depDataObject=patchUtil.getNotDownloadedDependencyMissingPatchDO();
	    			if (dataObject != null) {
                  	       Iterator iterate = dataObject.getRows("PMPatchLocation");
                  	       while(iterate.hasNext()) {
                  	    	   Row locationRow=(Row)iterate.next();
                  	    	   Long actualPatch = (Long) locationRow.get("PATCHID");
                  	    	   // The contains check keeps each PATCHID once, even when several
                  	    	   // location rows share it or it appears in both data objects.
                  	    	   if(!patchList.contains(actualPatch))
                      	    	patchList.add(actualPatch);	   
                  	       }
	    			}
                  	 if(depDataObject != null) {
	    				 Iterator iterate = depDataObject.getRows("PMPatchLocation");
                  	       while(iterate.hasNext()) {
                  	    	   Row locationRow=(Row)iterate.next();
                  	    	   Long actualPatch = (Long) locationRow.get("PATCHID");
                  	    	   if(!patchList.contains(actualPatch))
                      	    	patchList.add(actualPatch);
                  	       }
                  	 }
	    		}
	    		else{
	    			// Entries are strings of the form id_suffix; for example ["101_1", "101_2",
	    			// "205_1"] becomes [101, 205].
	    			patchList=convertArrayToLong((ArrayList)downloadOptions.get("patchList"));
	    			isReDownload =  Boolean.parseBoolean((String)downloadOptions.get("isReDownload"));
	    		}
	    		String opType=Integer.toString(3);
	    		Long taskId = null;
					// scheduleNow returns null when the executor throws, and that case is turned
					// into a 500 error straight away.
					taskId = scheduleNow(patchList,opType, String.valueOf(isReDownload),null,downloadOptions);
					if (taskId == null) {
						throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, 500L, "Download task could not be scheduled", new String[0]);
					}
	          	MessageBoard messageBoard = MessageBoard.getInstance();
	            // The listener is keyed by the new task ID, so MessageBoard messages for this task
	            // reach it.
	            WebSocketListener listener = new WebSocketListenerImpl(taskId);
	            messageBoard.registerListener(taskId, listener);
	            
	            WebSocketListenerHolder webSocketListenerHolder = WebSocketListenerHolder.getInstance();
                // The holder is a shared singleton, so its map and list are created and changed
                // only under this lock; the list keeps insertion order so the oldest key can be
                // found.
                synchronized (webSocketListenerHolder) {
                if (webSocketListenerHolder.listenerMap == null) {
                    webSocketListenerHolder.listenerMap = new HashMap<>();
                    webSocketListenerHolder.listenerList = new ArrayList<>();
                }
                // The same hashCode is returned to the client as "listener" and bound into the
                // ticket below, which lets a socket connection be matched to this entry.
                String listenerHashCode = "PDS_WS_LISTENER" + String.valueOf(listener.hashCode());
                // Checked before the put: with 101 entries, the oldest key is removed and the new
                // one added, leaving 101.
                if (webSocketListenerHolder.listenerMap.size() > 100) {
                    logger.log(Level.INFO, "websocket listener request is greater than 100");
                    String listenerkey = webSocketListenerHolder.listenerList.get(0);
                    webSocketListenerHolder.listenerMap.remove(listenerkey);
                    webSocketListenerHolder.listenerList.remove(0);
                    logger.log(Level.INFO, "websocket listener first request removed");
                }
                webSocketListenerHolder.listenerMap.put(listenerHashCode, listener);
                webSocketListenerHolder.listenerList.add(listenerHashCode);
                }
                map.put("listener", listener.hashCode());
	            map.put("clientID", KeyGenerator.generateRandomID());
	            
	            Properties webServerProps = WebServerUtil.getWebServerSettings();
	            map.put("wsPort", webServerProps.getProperty("ws.port"));
	            map.put("wssPort", webServerProps.getProperty("wss.port"));
	            // True only when the request URI scheme is https, compared without regard to case.
	            map.put("useSsl", uriInfo.getRequestUri().getScheme().equalsIgnoreCase("https"));
	            // The ticket is issued for the PATCH_DL_STATUS channel with the listener parameter
	            // set to this listener's hashCode.
	            String ticket = WebSocketUtil.generateTicket("PATCH_DL_STATUS", "listener", String.valueOf(listener.hashCode()));
	            map.put("ticket", ticket);
	            
	            // Dependency patches of the selected patches are scheduled as a second task with
	            // the same options; its returned task ID is not used, so no listener is registered
	            // for it.
	            ArrayList depPatchesList = EPMPatchUtil.getInstance().getDependencyPatchesList(patchList);
	    		if(depPatchesList!=null){
	    			scheduleNow(depPatchesList,opType, String.valueOf(isReDownload),null,downloadOptions);
	    		}
	    		
	    		return map;
		    } catch(Exception e) { 
		    	e.printStackTrace();
		    	// Callers receive only a generic 500 status with the exception message; the stack
		    	// trace goes to standard error above.
		    	throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, 500L, e.getMessage(), new String[0]); 
		    }
    }
	   
	   /**
	    * Exceptions are logged but not rethrown, so the caller sees status "failed". The finally
	    * block writes the security log line on every path, including the early return for an empty
	    * list.
	    */
	   public HashMap fileRedownload(Map downloadfileList,String userName)throws DCAPIException{
	    	HashMap hashMap = new HashMap();
	    	HashMap<String,String> logData = new HashMap<>();
	    	actionLogger.log(Level.INFO, "Redownload initiated for :: "+downloadfileList+"  by ::"+userName);
	    	// File IDs are read from the depFileList entry of the request map.
	    	List<Long> fileList = Utils.getMapasList(downloadfileList, "depFileList");
	    	logData.put("filesList",String.valueOf(fileList));
	    	hashMap.put("status", "failed");
	    	hashMap.put("message", "ReDownload initiation failed");
	    	try{	
	    	   if(fileList == null || fileList.isEmpty()){
	    		   logData.put("remarks","FileList is empty to redownload files");
		           logger.log(Level.INFO,"Insufficent Data or Resource list is not valid");
		       	   return hashMap;
		    	}
	    	   // The value may be null when the key is absent and is passed on unchanged; a
	    	   // non-Boolean value throws ClassCastException, which is caught below and reported
	    	   // as failed.
	    	   Boolean forceDownload = (Boolean) downloadfileList.get("forceDownload");
	    	   PatchDownloadUtils.getInstance().reDownloadFile(fileList,userName,forceDownload);	
		       hashMap.put("status", "success");
		       hashMap.put("message", "ReDownload Successfully");
		       logData.put("remarks","ReDownload task inititated successfully");
	    	}
            catch(Exception e){
            	logData.put("remarks","error occurred while redownloading file");
 		        logger.log(Level.WARNING,"Patch Management : Exception occured while Redownload files",e);
            }
            finally {
        		SecurityOneLineLogger.log("Patch Management", "File Download", logData.toString(), Level.INFO);
        	}
	      return hashMap; 
       }
	   
	    /**
	     * Reports success only when deleteFile returns true; a false result leaves the failed
	     * status, and the log line then carries only the file list.
	     */
	    public HashMap fileDelete(Map deletefileList,String userName)throws DCAPIException{
	    	HashMap hashMap = new HashMap();
	    	HashMap<String,String> logData = new HashMap<>();
	    	actionLogger.log(Level.INFO, "fileDelete initiated for :: "+deletefileList+"  by ::"+userName);
	    	List<Long> fileList = Utils.getMapasList(deletefileList, "depFileList");
	    	logData.put("fileList",String.valueOf(fileList));
	    	hashMap.put("status", "failed");
	    	hashMap.put("message", "Delete initiation failed");
	    	try{	
	    	   if(fileList == null || fileList.isEmpty()){
	    		   logData.put("remarks","fileList is empty");
		           logger.log(Level.INFO,"Insufficent Data or Resource list is not valid");
		       	   return hashMap;
		    	}
	    		if(PatchDownloadUtils.getInstance().deleteFile(fileList)){
	    		    hashMap.put("status", "success");
	    	        hashMap.put("message", "File successfully deleted");
	    	        logData.put("remarks","Files deleted successfully");
	    		}
	    	}
            catch(Exception e){
            	logData.put("remarks","error occurred while deleting files");
 		        logger.log(Level.WARNING,"Patch Management : Exception occured while deleting files",e);
            }
            finally {
        		SecurityOneLineLogger.log("Patch Management", "Downloadloaded File Deletion", logData.toString(), Level.INFO);
        	}
	      return hashMap; 
      }
	    
	    /**
	     * Unlike fileDelete, success here means only that deleteDependencyFile returned without
	     * throwing.
	     */
	    public HashMap deleteDependencies(Map dependencyList,String userName)throws DCAPIException{
	    	HashMap hashMap = new HashMap();
	    	HashMap<String,String> logData = new HashMap<>();
	    	actionLogger.log(Level.INFO, "fileDelete initiated for :: "+dependencyList+"  by ::"+userName);
	    	List<Long> depeList = Utils.getMapasList(dependencyList, "depFileList");
	    	logData.put("dependencyList",String.valueOf(depeList));
	    	hashMap.put("status", "failed");
	    	hashMap.put("message", "Delete initiation failed");
	    	try{	
	    	   if(depeList == null || depeList.isEmpty()){
		           logger.log(Level.INFO,"Insufficent Data or Resource list is not valid");
		           logData.put("remarks","Dependency list is empty");
		       	   return hashMap;
		    	}
	    		
	    	    PatchDownloadUtils.getInstance().deleteDependencyFile(depeList);	
			    hashMap.put("status", "success");
			    hashMap.put("message", "Dependency package successfully deleted");
			    logData.put("remarks","Dependency package successfully deleted");
	    		
			}
            catch(Exception ex){
            	logData.put("remarks","error occurred while delete dependencies");
 		        logger.log(Level.WARNING,"Patch Management : Exception occured while delete dependencies",ex);
            }
            finally {
        		SecurityOneLineLogger.log("Patch Management", "Downloadloaded Package Deletion", logData.toString(), Level.INFO);
        	}
	      return hashMap; 
       }
	    
	    /**
	     * Accepts dependency file IDs, patch IDs or both, and rejects the request only when both
	     * lists are null or empty. With forceDownload set, the work is queued as an asynchronous
	     * scheduler task; otherwise it goes directly to PatchDownloadUtils.
	     */
	    public HashMap downloadDependencies(Map dloaddependencyList,String userName)throws DCAPIException{
	    	HashMap hashMap = new HashMap();
	    	HashMap<String,String> logData = new HashMap<>();
	    	actionLogger.log(Level.INFO, "Redownload initiated for :: "+dloaddependencyList+"  by ::"+userName);
	    	List<Long> depeList = Utils.getMapasList(dloaddependencyList, "depFileList");
	    	List<Long> PatchList = Utils.getMapasList(dloaddependencyList, "patchList");
	    	hashMap.put("status", "failed");
	    	hashMap.put("message", "RedownloadDependency initiation failed");
	    	try{	
	    	   if((depeList == null || depeList.isEmpty()) && (PatchList == null || PatchList.isEmpty())){
	    		   logData.put("remarks","empty list provided");
		           logger.log(Level.INFO,"Insufficent Data or Resource list is not valid");
		       	   return hashMap;
		    	}
	    	   Boolean forceDownload = (Boolean) dloaddependencyList.get("forceDownload");
	    	   // Boolean.TRUE.equals treats a missing or null forceDownload as false, so such
	    	   // requests take the direct download path below.
	    	   if(Boolean.TRUE.equals(forceDownload)){
	    		   HashMap taskInfoMap = new HashMap();
	    		   taskInfoMap.put("taskName", "DependencyDownloadTask");
	    		   taskInfoMap.put("schedulerTime", System.currentTimeMillis());
	    		   taskInfoMap.put("forceDownload", forceDownload);
	    		   Properties userProps = new Properties();
		    	   // If both lists are given, neither branch runs and the task is queued without a
		    	   // packagesList property.
		    	   if(depeList != null && PatchList == null){
		    		   userProps.put("packagesList", (new PatchConfigUtil()).getPackagesWithFlavor(depeList));
		    	   }
		    	   if(PatchList != null && depeList == null){
		    		   // Resolve the dependencies of this patch list and add them to userProps.
		    		   ArrayList patchArrayList = new ArrayList();
		    		   patchArrayList.addAll(PatchList);
		    		   // The resolved dependency IDs replace depeList, so the package list below
		    		   // is built from them.
		    		   depeList =PatchUtil.getInstance().downloadDependenciesForLinux(patchArrayList, false);
		    		   userProps.put("packagesList", (new PatchConfigUtil()).getPackagesWithFlavor(depeList));
		    	   }
		    	   
		    	   // Success is reported once the task is handed to the scheduler, before any
		    	   // download has run.
		    	   ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.DependencyDownloadTask", taskInfoMap, userProps);
	    	   }
	    	   else
	    	       PatchDownloadUtils.getInstance().downloadDependencyFile(depeList,PatchList);	
			    hashMap.put("status", "success");
			    hashMap.put("message", "Dependency package successfully Redownloaded");
			    logData.put("remarks","dependencies download initiated");
	    	}
            catch(Exception ex){
            	logData.put("remarks","error occurred while downloading");
 		        logger.log(Level.WARNING,"Patch Management : Exception occured while Redownload dependencies",ex);
            }
            finally {
        		SecurityOneLineLogger.log("Patch Management", "Patch Download", logData.toString(), Level.INFO);
        	}
	      return hashMap; 
      }
	   
	   /**
	    * The failed status is set inside the try after reading patchStr, so if that entry is not
	    * an ArrayList the returned map has no status or message at all.
	    */
	   public HashMap deletePatches(Map patchesMap ,Long customerID,String owner)throws DCAPIException{
	    	HashMap hashMap = new HashMap();
	    	HashMap<String,String> logData = new HashMap<>();
	    	try{	
	    		 actionLogger.log(Level.INFO, "PatchDelete initiated for :: "+patchesMap);
	    		 // Unlike the other actions, patch IDs are read from the patchStr entry as a raw
	    		 // list and passed to patchDelete with the owner and customer ID.
	    		 ArrayList patchList= (ArrayList)patchesMap.get("patchStr");
		    	 logData.put("patches",String.valueOf(patchList));
		    	 hashMap.put("status", "failed");
		    	 hashMap.put("message", "PatchDelete initiation failed");
	    	   if(patchList == null || patchList.isEmpty()){
	    		    logData.put("remarks","PatchList is empty");
		    	    logger.log(Level.INFO,"Insufficent Data or Resource list is not valid");
		       	    return hashMap;
		    	}
	    	   PatchDownloadUtils.getInstance().patchDelete(patchList,owner,customerID);	
			   hashMap.put("status", "success");
			   hashMap.put("message", "Patches successfully deleted");
			   logData.put("remarks","Patches successfully deleted");
	    	}
            catch(Exception ex){
       	       logData.put("remarks","error occurred while deleting patches from store");
 		       logger.log(Level.WARNING,"Patch Management : Exception occured while Redownload dependencies",ex);
            }
            finally {
        		SecurityOneLineLogger.log("Patch Management", "Downloaded Patches Deletion", logData.toString(), Level.INFO);
        	}
	      return hashMap; 
      }
	  
	    /**
	     * Each element must be a String. Only the text before the first underscore is parsed, and
	     * an element with no underscore is parsed whole. Duplicates collapse: ["7_1", "7_3"] gives
	     * [7]. A non-numeric prefix throws NumberFormatException, which fileDownload reports as a
	     * 500 error.
	     */
	    private ArrayList convertArrayToLong(ArrayList arrayList){
 		   ArrayList list=new ArrayList();
 		   for(Object object:arrayList){
 			  String[] splitPatchWithlang =((String)object).split("_"); 
 			  Long actualPatch=Long.parseLong(splitPatchWithlang[0]);
 			  if(!list.contains(actualPatch)){
 				    list.add(actualPatch);
 			  }
 		   }
 		   return list;
 		}
	    
	    /**
	     * Packs the arguments into the Properties that DCTaskExecutor.executeNow reads. It returns
	     * the new task ID, or null when executeNow throws; downloadOptions must not be null.
	     */
	    public Long scheduleNow(List patchList,String opType,String downloadAgain,String email, HashMap downloadOptions){
	        Properties prop = new Properties();
	        prop.put("operationType", opType);
	        prop.put("downloadAgain", downloadAgain);
	        prop.put("patches", patchList);
	        String downloadHistoryId = (String)downloadOptions.get("dloadhistoryId");
	        // A download history ID is optional, but when present dloadtaskId must also be present
	        // and numeric; otherwise Long.valueOf throws, and nothing here catches it.
	        if(downloadHistoryId!=null && !downloadHistoryId.equalsIgnoreCase("")) {
	        	prop.put("dloadhistoryId", Long.valueOf(downloadHistoryId));
	        	String downloadTask = (String)downloadOptions.get("dloadtaskId");
	        	prop.put("dloadtaskId", Long.valueOf(downloadTask));
	        }
	        // forceDownload is added only when the request supplied it, so a missing value is
	        // never stored as false.
	        Boolean forceDownload = (Boolean)downloadOptions.get("forceDownload");
	        if(forceDownload!=null) {
	        	prop.put("forceDownload", forceDownload);
	        }
	        if(email!=null){
	            prop.put("email", email);
	        }
	        try {
	            // If the login name cannot be read, the failure is logged and the task is still
	            // scheduled without a userName property.
	            String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
	            prop.put("userName", userName);
	        } catch(Exception ex) {
	            logger.log(Level.SEVERE, "Exception in getting login name : ",ex);
	        }
	        DCTaskExecutor scheduler = new DCTaskExecutor();
	        try {
	        	Long taskId = scheduler.executeNow(prop);	
	        	return taskId;
	        } catch(Exception ex) {
	        	logger.log(Level.INFO,"Exception : ",ex);
	        	return null;
	        }
	    }
	    
	    /**
	     * Expects fileID and fileName in props. It returns either selectedPatches or an error map
	     * (statuscode, errorCode, errorMsg) instead of throwing. Runtime exceptions other than
	     * those caught below, such as a JSON parse failure, are not caught here.
	     */
	    public HashMap processMissingPatchDataFile(HashMap props)
	    {
	    		HashMap hashMap = new HashMap();
	    		try {
				Long fileID = (Long)props.get("fileID");
				String fileName = (String)props.get("fileName");
				// The name check requires both the downloadUrlJson marker and a .txt ending; any
				// other file falls through to the 400 error below.
				if(fileName!=null && fileName.contains("downloadUrlJson") && fileName.endsWith(".txt")) {
					// The uploaded file is looked up under the default customer, not a customer
					// taken from the request.
					String fileLocation = fileAccess.getFilePath(fileID,CustomerInfoUtil.getInstance().getDefaultCustomer(),"PatchMgmt");
					ArrayList<Long> patchIDs = new ArrayList<>();
					String content = ApiFactoryProvider.getFileAccessAPI().readFileIntoString(fileLocation);
					JSONObject requestObject = new JSONObject(content);

					// A missing data or pkgInfoFromAgent key is treated as an empty array, so a
					// file with neither returns an empty selectedPatches list and writes nothing.
					JSONArray patchJsonArray = (requestObject.has("data")) ? requestObject.getJSONArray("data") : new JSONArray();
					JSONArray pkgInfoArray = (requestObject.has("pkgInfoFromAgent")) ? requestObject.getJSONArray("pkgInfoFromAgent") : new JSONArray();
					

					// Every data element must carry a numeric PATCHID; IDs are collected in file
					// order without removing duplicates.
					for( int i = 0; i < patchJsonArray.length(); i++ ) {
						JSONObject patchObject = patchJsonArray.getJSONObject(i);
						patchIDs.add(patchObject.getLong("PATCHID"));
					}


					List<JSONObject> pkgInfoList = new ArrayList<>();
					for (int i = 0; i < pkgInfoArray.length(); i++) {
						JSONObject pkgObject = pkgInfoArray.getJSONObject(i);
						pkgInfoList.add(pkgObject);
					}


					// Entries are grouped by PACKAGE_ID, so all rows for one package end up in the
					// same stack.
					Map<Long, List<JSONObject>> groupedElements = pkgInfoList.stream()
						.collect(Collectors.groupingBy(obj -> obj.getLong("PACKAGE_ID"), Collectors.toList()));

					Map<Long, Stack<JSONObject>> mappedElements = new HashMap<>();

					for( Long key : groupedElements.keySet()) {
						Stack<JSONObject> stack = new Stack<>();
						// pop takes the last-added entry first, so the rows of one package are
						// written in reverse of their order in the file.
						stack.addAll(groupedElements.get(key));
						mappedElements.put(key, stack);
					}

					// take one entry per package id in each pass, so a batch never holds duplicate package ids;
					// repeat until all stacks are empty
					while(true) {
					 
					    List<JSONObject> batch = new ArrayList<>();

					    // Example: package 10 with entries a and b, and package 20 with entry c,
					    // give the batches {b, c} and then {a}. The third pass finds every stack
					    // empty and stops.
					    for( Long key : mappedElements.keySet()) {
					    	Stack<JSONObject> stack = mappedElements.get(key);
						if(stack.isEmpty()) {
						    continue;
						}

						batch.add(stack.pop());
   					    }
					    if(batch.isEmpty()) {
						break;
					    }

					    // update	
					    DataObject packageInfoFromAgentDO = new WritableDataObject();
					    for(JSONObject pkgObject : batch) {
					    	// Each field is read with a typed getter, so a missing or wrongly
					    	// typed field in any entry throws before that batch is written.
					    	Row packageInfoFromAgentRow = new Row("PackageInfoFromAgent");
						packageInfoFromAgentRow.set("PACKAGE_ID", pkgObject.getLong("PACKAGE_ID"));
						packageInfoFromAgentRow.set("PACKAGE_NAME", pkgObject.getString("PACKAGE_NAME"));
						packageInfoFromAgentRow.set("PATCH_ID", pkgObject.getLong("PATCH_ID"));
						packageInfoFromAgentRow.set("PRODUCT_ID", pkgObject.getLong("PRODUCT_ID"));
						packageInfoFromAgentRow.set("URL", pkgObject.getString("URL"));
						packageInfoFromAgentRow.set("SIZE", pkgObject.getLong("SIZE"));
						packageInfoFromAgentRow.set("CHECKSUM", pkgObject.getString("CHECKSUM"));
						packageInfoFromAgentRow.set("CHECKSUM_TYPE", pkgObject.getString("CHECKSUM_TYPE"));
						packageInfoFromAgentRow.set("FLAVOR_ID", pkgObject.getInt("FLAVOR_ID"));

						packageInfoFromAgentDO.addRow(packageInfoFromAgentRow);
					    }

					    logger.log(Level.INFO, "Performing batch update to tables, dependency package list size: {0}", batch.size());

					    // Each batch is written in its own call, so batches already written stay
					    // in place if a later batch fails.
					    PatchUtil.getInstance().updateDepPackageDetails(packageInfoFromAgentDO, 37);
					}

					hashMap.put("selectedPatches", patchIDs);
					return hashMap; 
				}
				logger.log(Level.WARNING,"Exception in validating uploaded file, given file is not downloadUrlJson.txt");
				// This APIException is caught by the handler just below, so the caller receives a
				// 400 status code in the returned map instead of an exception.
				throw new APIException(Response.Status.BAD_REQUEST, "IAM0003", I18N.getMsg("dc.patch.upload.invalid_file"));
			}catch(APIException e) {
				hashMap.put("statuscode",e.getHttpStatus().getStatusCode());
				hashMap.put("errorCode",e.getErrorCode());
				hashMap.put("errorMsg",e.getErrorMsg());
			}catch(DataAccessException e){
				// Database failures are reported as status 500 with the generic message "Failed";
				// the details go only to the log.
				hashMap.put("statuscode", Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
				hashMap.put("errorMsg", "Failed");
				logger.log(Level.SEVERE, "Exception while performing closed network missing patches download.", e);
			} 
			return hashMap;
		}
	    
		}
