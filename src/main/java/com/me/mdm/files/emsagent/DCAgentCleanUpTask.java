/*
 * Scheduled cleanup that runs only while the "EnableDCAgentCleanUpTask" feature parameter is on,
 * and removes upload-repository folders and pkg files that no MdPackageToAppData row of a customer
 * refers to. For each customer, getAppDetailsDO loads the package ids, app ids and pkg file names
 * from the database. deleteJunkDCAgent then walks the three-level tree under getPackageFolderPath
 * (package folder, app folder, files) and deletes whatever those lists do not contain.
 * initDCAgentCleanUpTask queues this class on the async pool.
 */
package com.me.mdm.files.emsagent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.files.FileFacade;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCAgentCleanUpTask implements SchedulerExecutionInterface {

     
    private Logger logger = Logger.getLogger("MDMAppMgmtLogger");
    
    @Override
    public void executeTask(Properties properties) {    
        logger.log(Level.INFO, "inside DCAgentCleanUpTask execute task ");
        try {
            Boolean isNeedToExecute = MDMFeatureParamsHandler.getInstance().isFeatureEnabled("EnableDCAgentCleanUpTask");
            if (isNeedToExecute) {
                Long cids[] = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
                if(cids !=null){
                    for (Long customerID : cids) {
                        deleteJunkDCAgent(customerID);
                    }
                }
            }
            // The flag is cleared even when it was already off, but only if no exception was
            // thrown; a failed run keeps it set, so the next scheduled run tries again.
            MDMFeatureParamsHandler.updateMDMFeatureParameter("EnableDCAgentCleanUpTask", false);
        } catch (Exception ex) {
        // An exception from any customer ends the loop, so the remaining customers are skipped in
        // this run.
        logger.log(Level.SEVERE, "error in deleting AppSource_ folder - {}", ex);
        }
    }
    	
    // Removes package folders, app folders and pkg files under the app repository that are no longer referenced in the DB
    private void deleteJunkDCAgent(Long customerId) throws Exception {
        DataObject appDetailsDO = getAppDetailsDO(customerId);
        // Ids are turned into strings with String.valueOf so they can be compared directly with
        // folder names on disk.
        Iterator appDetailsItr = appDetailsDO.getRows("MdPackageToAppData");
        List<String> packageIds = new ArrayList<>();
        List<String> appIds = new ArrayList<>();
        List<String> pkgFiles = new ArrayList<>();
        while(appDetailsItr.hasNext()){
            Row packageRow = (Row) appDetailsItr.next();
            packageIds.add(String.valueOf(packageRow.get("PACKAGE_ID")));
            appIds.add(String.valueOf(packageRow.get("APP_ID")));
            String appFileLoc = (String) packageRow.get("APP_FILE_LOC");
            // Only the file name is kept, not the path. A pkg file named in any row of the
            // customer is therefore kept in whichever app folder it sits.
            if(!MDMUtil.isStringEmpty(appFileLoc) && appFileLoc.endsWith("pkg")){
                String fileName=ApiFactoryProvider.getFileAccessAPI().getFileName(appFileLoc);
                pkgFiles.add(fileName);
            }
        }
         String appRepoFolder = getPackageFolderPath(customerId);
         File parentFolder = new File(appRepoFolder);
         File[] packageFolders = parentFolder.listFiles();
         // listFiles returns null when the folder is missing or is not a directory, so a customer
         // without an upload folder is skipped.
         if(packageFolders == null){
             return;
         }
         for (File packageFolder : packageFolders) {
            String packageId = packageFolder.getName();
            // A folder is deleted only when its name is all digits and is not a known package id.
            // With packageIds ["5"], folder "12" is deleted, folder "5" is descended into, and a
            // non-numeric folder such as "tmp" is also descended into rather than deleted.
            if(!packageIds.contains(packageId) && packageId.matches("^[0-9]+$")) {
                String packagePath = packageFolder.getPath();
                // Each delete also requires FileFacade.isSafePathToDelete to accept the path.
                if (packageFolder.exists() && packageFolder.isDirectory() && FileFacade.getInstance().isSafePathToDelete(packagePath)) {
                logger.log(Level.INFO, "Deleting DCAgent files pkg for packageId -  {0}", packageId);
                FileFacade.getInstance().deleteFile(packagePath);
                }
            } else {
                File[] appIdFolders = packageFolder.listFiles();
                if(appIdFolders == null){
                    continue;
                }
                for(File appIdFolder : appIdFolders){
                    String appId = appIdFolder.getName();
                    // App ids are checked against every app id of the customer, not only the app
                    // ids that belong to this package.
                    if(!appIds.contains(appId) && appId.matches("^[0-9]+$")) {
                        String appIdPath = appIdFolder.getPath();
                        if (appIdFolder.exists() && appIdFolder.isDirectory() && FileFacade.getInstance().isSafePathToDelete(appIdPath)) {
                        logger.log(Level.INFO, "Deleting DCAgent files pkg for appId -  {0}", appId);
                        FileFacade.getInstance().deleteFile(appIdPath);
                        }
                    } else {
                        File[] appFiles = appIdFolder.listFiles();
                        // This is null when the entry is a plain file rather than a folder, and
                        // that entry is left alone.
                        if(appFiles == null){
                            continue;
                        }
                        for(File appFile : appFiles){
                            String appName = appFile.getName();
                            // Only names ending in "pkg" are candidates. With pkgFiles ["a.pkg"],
                            // "b.pkg" is deleted, while "a.pkg" and "b.apk" are kept.
                            if(appName.endsWith("pkg") && !pkgFiles.contains(appName)){
                                String appFilePath = appFile.getPath();
                                if (appFile.exists() && !appFile.isDirectory() && FileFacade.getInstance().isSafePathToDelete(appFilePath)) {
                                logger.log(Level.INFO, "Deleting DCAgent files pkg inside appId -  {0}", appName);
                                FileFacade.getInstance().deleteFile(appFilePath);
                                }
                            }
                        }
                    }
                }
            }          
         }
    }
    
    private String getPackageFolderPath(Long customerId) throws Exception{
        String installationDir = SyMUtil.getInstallationDir();
        // For customer 7 this gives <install>/agent-files/MDM/apprepository/7/appupload.
        return installationDir + File.separator + "agent-files" + File.separator + "MDM" + File.separator + "apprepository"
                + File.separator + customerId + File.separator + "appupload";
    }
    
    private DataObject getAppDetailsDO(Long customerId) throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MdAppGroupDetails"));
        // Because this is an inner join, app groups with no package rows add nothing, so their
        // folders count as unreferenced.
        selectQuery.addJoin(new Join("MdAppGroupDetails", "MdPackageToAppData", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
        selectQuery.setCriteria(new Criteria(Column.getColumn("MdAppGroupDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppData", "PACKAGE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppData", "APP_GROUP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppData", "APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppData", "APP_FILE_LOC"));
        // The returned DataObject holds the MdPackageToAppData rows that deleteJunkDCAgent
        // iterates.
        return MDMUtil.getPersistence().get(selectQuery);
    }

	public void initDCAgentCleanUpTask() {
		HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("taskName", "DCAgentCleanUpTask");
        taskInfoMap.put("poolName", "asynchThreadPool");
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        Properties taskProperties = new Properties();
        // The task is started by class name on asynchThreadPool with empty properties, and
        // executeTask does not read them.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.mdm.files.emsagent.DCAgentCleanUpTask", taskInfoMap, taskProperties, "asynchThreadPool");
	}
}
