/*
 * Backs internal patch-management settings: each public method flips one flag or starts one
 * maintenance job, then answers with an InternalSettingsResponse made of a status string and a
 * remark. The remark is sometimes an i18n key and sometimes plain or resolved text. Status strings
 * differ between methods ("success", "Failed", "fail", "failure", "remarks"), so callers should
 * not expect one failure value. Flag updates usually write the patch DB parameter first, then
 * metadata, then regenerate the metadata. Methods share no state besides the two loggers, and many
 * record a key/remarks map through SecurityOneLineLogger in a finally block. On errors, some
 * methods throw DCAPIException with HTTP 500 and others return a failure response.
 */
package com.me.dcop.patch.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.task.CustomerDBSyncTask;
import com.adventnet.sym.server.patch.task.DiffScanMismatchFileGenTask;
import com.adventnet.sym.server.patch.task.TestEnvSync;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.v1.model.settings.InternalSettingsResponse;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.uems.patch_mgmt.cleanup_settings.api.v1.model.CleanupSettings;
import com.me.uems.patch_mgmt.cleanup_settings.api.v1.service.PatchCleanupSettingsService;
import com.me.uems.patch_mgmt.cleanup_settings.util.PatchCleanupSettingsUtil;
import com.me.uems.patch_mgmt.deployment.troubleshooting.util.DeploymentTroubleshootingUtil;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Holds no per-request state, only the two loggers, so a fresh instance per call behaves the same
 * as a shared one.
 */
public class PatchInternalService {
    /**
     * logger takes diagnostics and failures; actionLogger records user-triggered actions and is
     * written only by includeSupersededPatches.
     */
    private Logger logger;
    private Logger actionLogger;
    
    public PatchInternalService(){
        logger = Logger.getLogger("PatchManagementLogger");
        actionLogger = Logger.getLogger("PatchActionLogger");
    }
    
    /**
     * Extends how many months of superseded patches are kept. The checks run in a fixed order:
     * payload present, vulnerability/VMP available, neither direct-download mode on, superseded
     * feature enabled, then months within 4..12. Each failed check returns a "Failed" response
     * with an i18n key as its remark and changes nothing. Once every check passes, the method
     * saves the new month count, queues an asynchronous task with the settings diff, and widens
     * the cleanup period to match.
     */
    public InternalSettingsResponse includeSupersededPatches(DCUser supersededPatchUser, Map<String, String> payload) throws DCAPIException {
        try{
            HashMap<String, String> logData = new HashMap<>();
            logData.put("key", "includeSupersededPatches");
            InternalSettingsResponse internalSettingsResponse=new InternalSettingsResponse();
            // Stays 0 only on the early-return path; every later use reads the parsed payload
            // value.
            int months = 0;
            // A null map, an empty map or a map without "months" are all treated alike and share
            // the generic failure key.
            if(payload==null || payload.isEmpty() || !payload.containsKey("months"))
            {
                internalSettingsResponse.setStatus("Failed");
                internalSettingsResponse.setRemarks("dc.patch.internal.includeSuperseded_failure");
                logData.put("remarks", "Payload ");
                return internalSettingsResponse;
            }
            else{
                // A non-numeric value such as "six" throws NumberFormatException, which the catch
                // turns into a generic 500 rather than a "Failed" response.
                months = Integer.parseInt(payload.get("months"));
            }
            // Passes if either the vulnerability add-on is enabled or the product is VMP; it fails
            // only when both are false.
            if(!CustomerInfoUtil.isVulnerabilityEnabled() && !CustomerInfoUtil.isVMPProduct()){
                    internalSettingsResponse.setStatus("Failed");
                    internalSettingsResponse.setRemarks("dc.patch.internal.superseded_patches_vmp_not_enabled");
                    logData.put("remarks", "VMP Addon not enabled");
                    return internalSettingsResponse;
            }
            // FPDirectDownload is stored as a string parameter, so only a value that
            // Boolean.parseBoolean reads as true (case-insensitive "true") blocks here.
            if(PatchUtil.getInstance().isDSDirectDownloadEnabled() || Boolean.parseBoolean(PatchUtil.getInstance().getPatchDBParameter("FPDirectDownload"))){
                    internalSettingsResponse.setStatus("Failed");
                    internalSettingsResponse.setRemarks("dc.patch.internal.superseded_patches_direct_download_enabled");
                    logData.put("remarks", "DS_DIRECT_DOWNLOAD or FP_DIRECT_DOWNLOAD is enabled");
                return internalSettingsResponse;
            }
            if(!PatchDBHandler.isSupersededPatchesEnabled()){
                internalSettingsResponse.setStatus("Failed");
                internalSettingsResponse.setRemarks("dc.patch.internal.superseded_patches_not_enabled");
                logData.put("remarks", "Superseded Patches feature Not Enabled in PatchDataBaseSettings");
                return internalSettingsResponse;
            }
            else if(months<4 || months >12 ){
                internalSettingsResponse.setStatus("Failed");
                internalSettingsResponse.setRemarks("dc.patch.internal.includeSuperseded_failure");
                logData.put("remarks", "Payload has to be Send");
                return internalSettingsResponse;
            }
            // supersededPatchUser must be non-null; its name is also recorded below as the task
            // owner.
            actionLogger.log(Level.INFO, "Superseded patches Extension invoked by user - {0}! for Months - {1}", new Object[]{supersededPatchUser.getName(),months});
            // This copy of the stored settings gets the new SUPERSEDED_MONTHS value. The diff on
            // the next line compares a fresh read of the stored settings against it.
            JSONObject patchdatabaseJSON1=PatchDBHandler.getInstance().getPatchDataBaseSetting();
            patchdatabaseJSON1.put("SUPERSEDED_MONTHS",months);
            // The diff is computed before addOrUpdatePatchDataBaseSettings stores the new value,
            // so it compares the old stored settings with the requested ones.
            JSONObject diffJSON = PatchDBHandler.getInstance().getChangedUpdatesJson(PatchDBHandler.getInstance().getPatchDataBaseSetting(), patchdatabaseJSON1);
            Properties pro = new Properties();
	 	 	pro.setProperty("OPERATION_TYPE", String.valueOf(2));
	 	 	// The DataObject returned by the save goes to the async task as "patchDBDO", together
	 	 	// with the owner and the diff.
	 	 	pro.put("patchDBDO", PatchDBHandler.getInstance().addOrUpdatePatchDataBaseSettings(patchdatabaseJSON1));
	 	 	// Refreshes the in-memory copies after the save, so readers of the static values see
	 	 	// the new month count.
	 	 	PatchDBHandler.getInstance().updateStaticVariables(patchdatabaseJSON1);
	 	 	pro.put("owner", supersededPatchUser.getName());
	 	 	pro.put("diffJson", diffJSON);
	 	 	// The task runs asynchronously, so a "success" reply does not mean the task has
	 	 	// finished.
	 	 	PatchUtil.getInstance().executeAsAsynTask(pro);
            PatchCleanupSettingsService ps=new PatchCleanupSettingsService();
            CleanupSettings cleanupSettings = ps.getCleanupSettings();
            // Picks the cleanup period from months. For example, months=5 gives 6 and months=9
            // gives 12. The default of 3 is never kept, because months below 4 were already
            // rejected.
            int months_to_delete=3;
            if((months>6)){
                months_to_delete=12;
            }
            else if((months>3)&&(months<=6)){
                months_to_delete=6;
            }
            cleanupSettings.setDeleteByPeriod(months_to_delete);
            // Superseded cleanup is turned off in the same saved cleanup settings that carry the
            // new deletion period.
            cleanupSettings.setSupersedeCleanup(false);
            PatchCleanupSettingsUtil.addOrUpdateCleanupSettings(cleanupSettings);
            MessageProvider.getInstance().unhideMessage("SUPERSEDED_PATCH_SUPPORT_EXTENSION_ENABLED");
			internalSettingsResponse.setStatus("success");
            // On success the remark is resolved text with the month count filled in, unlike the
            // failure branches, which return raw keys.
            internalSettingsResponse.setRemarks(I18N.getMsg("dc.patch.internal.superseded_patches_extended_months", new Object[]{String.valueOf(months)}));
			return internalSettingsResponse;
        }
		catch (Exception ex) {
            // Every exception becomes the same 500 error, validation parse errors included; the
            // cause is neither logged nor passed on.
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "An internal server has occurred", new String[0]);
        }
    }

	/**
	 * Enabling is refused when the superseded-patches extension is supported; disabling always
	 * goes ahead. The flag is written to the patch DB parameter, the server metadata and the
	 * master metadata for all customers, and each metadata set is regenerated after its write. The
	 * finally block writes the security log on every path, including the early refusal and
	 * exceptions.
	 */
	public InternalSettingsResponse updateFPDirectDownloadStatus(boolean enable) throws DCAPIException{
        HashMap<String, String> logData = new HashMap<>();
        logData.put("key", "FPDirectDownload");
        try{
            InternalSettingsResponse internalSettingsResponse = new InternalSettingsResponse();
            // Only the enable request is checked, so turning the flag off is always allowed.
            if(PatchDBHandler.isSupersededPatchesExtensionSupported() && enable){
                internalSettingsResponse.setStatus("Failed");
                logData.put("remarks", "DS Direct Download has not been enabled");
                internalSettingsResponse.setRemarks("dc.patch.internal.fp_direct_download_not_enabled");
                return internalSettingsResponse;
            }
            // Status is set before the writes; if any write throws, this response is dropped and a
            // DCAPIException is thrown instead.
            internalSettingsResponse.setStatus("success");
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            String status = enable ? "true" : "false";
            PatchUtil.getInstance().setPatchDBParam("FPDirectDownload", status);
            metaDataUtil.addOrUpdateMetaDataParam("FPDirectDownload", status, true);
            // Server metadata is regenerated before the all-customers master metadata is updated
            // and regenerated below.
            metaDataUtil.generateMetaData(true);

		 	metaDataUtil.addOrUpdateMasterMetaDataParamForAllCustomers("FPDirectDownload", status);
		 	metaDataUtil.generateMasterMetaDataForAllCustomers();
             if(enable){
                logData.put("remarks","FPDirectDownload has been enabled");
                internalSettingsResponse.setRemarks("dc.patch.internal.fp_direct_download_enabled");
            }
            else{
                logData.put("remarks","FPDirectDownload has been disabled");
                internalSettingsResponse.setRemarks("dc.patch.internal.fp_direct_download_disabled");
            }
            return internalSettingsResponse;
        }
        catch (Exception ex) {
            logData.put("remarks","An internal server has occurred");
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "An internal server has occurred", new String[0]);
        }
        finally {
			SecurityOneLineLogger.log("Patch Management","Internal Settings" ,logData.toString(), Level.INFO); 
        }
    }

    /**
     * Same guard as updateFPDirectDownloadStatus: enabling is refused when the superseded-patches
     * extension is supported. The actual persistence is delegated to
     * PatchUtil.updateDSDirectDownloadStatus.
     */
    public InternalSettingsResponse updateDSDirectDownloadStatus(boolean enable) throws DCAPIException{
        HashMap<String, String> logData = new HashMap<>();
        logData.put("key", "DSDirectDownload");
        try{
            InternalSettingsResponse internalSettingsResponse = new InternalSettingsResponse();
            if(PatchDBHandler.isSupersededPatchesExtensionSupported() && enable){
                internalSettingsResponse.setStatus("Failed");
                logData.put("remarks", "DS Direct Download has not been enabled");
                internalSettingsResponse.setRemarks("dc.patch.internal.ds_direct_download_not_enabled");
                return internalSettingsResponse;
            }
            // Any exception thrown here is turned into the generic 500 by the catch below, after
            // its remark is recorded for the finally log.
            PatchUtil.getInstance().updateDSDirectDownloadStatus(enable);
            internalSettingsResponse.setStatus("success");
            if(enable){
                logData.put("remarks","DS Direct Download has been enabled");
                internalSettingsResponse.setRemarks("dc.patch.internal.ds_direct_download_enabled");
            }
            else{
                logData.put("remarks", "DS Direct Download has been disabled");
                internalSettingsResponse.setRemarks("dc.patch.internal.ds_direct_download_disabled");
            }
            return internalSettingsResponse;
        }
        catch (Exception ex) {
            logData.put("remarks","An internal server has occurred");
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "An internal server has occurred", new String[0]);
        }
        finally {
			SecurityOneLineLogger.log("Patch Management","Internal Settings" ,logData.toString(), Level.INFO); 
        } 
    }
    
    /**
     * Starts a patch DB sync from local data under the system user. A task-details row is created
     * first, because the generated TASK_ID has to be passed to the executor. The "isLocalDBUpdate"
     * flag is what separates this from the test-environment sync in customizedUpdateDB.
     */
    public InternalSettingsResponse updateDBWithLocalData() throws DCAPIException
    {
        HashMap<String, String> logData = new HashMap<>();
        logData.put("key", "updateDBWithLocalData");
        try {
            String userName ="DC-SYSTEM-USER"; 
            
            Properties properties = new Properties();
            properties.put("operationType", 5);
            properties.put("userName", userName);
            // Creates and stores the task row; the TASK_ID read just below exists only after this
            // call.
            DataObject taskDetailsDO =  TaskUtil.getInstance().createTaskDetailsDO(properties);
            Row taskRow = taskDetailsDO.getRow("TaskDetails"); 
            Long taskID = (Long) taskRow.get("TASK_ID");
            properties.put("taskId", taskID);
            properties.put("isLocalDBUpdate", "true");
            DCTaskExecutor taskScheduler = new DCTaskExecutor();
            taskScheduler.executeNow(properties);
            logData.put("remarks","Patch DB Sync initiated with local data");
            // Reports the sync as initiated; the outcome of the task itself is not reflected here.
            return new InternalSettingsResponse("success", "dc.patch.internal.sync_initiated_with_data");
        } catch (Exception ex) {
            logData.put("remarks","An internal server has occurred");
            logger.log(Level.SEVERE, null, ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "An internal server has occurred", new String[0]);
        }
        finally {
			SecurityOneLineLogger.log("Patch Management","Internal Settings" ,logData.toString(), Level.INFO); 
        }
    }

    /**
     * Writes the same true/false value under both CustomerRoSummaryValue and RoSummaryEnabled.
     * There is no try block, so a failure in modifyClientROStatus reaches the caller as-is and no
     * security log is written. Each branch logs before returning.
     */
    public InternalSettingsResponse updateROSummaryStatus(boolean enable){
        HashMap<String, String> logData = new HashMap<>();
        logData.put("key", "updateROSummary");
        PatchUtil patchUtil = PatchUtil.getInstance();
        String status = enable ? "true" : "false";
        patchUtil.modifyClientROStatus("CustomerRoSummaryValue", status);
        patchUtil.modifyClientROStatus("RoSummaryEnabled", status);
        if(enable){
            logData.put("remarks","RO Summary has been enabled");
            SecurityOneLineLogger.log("Patch Management","Internal Settings" ,logData.toString(), Level.INFO); 
            return new InternalSettingsResponse("success", "dc.patch.internal.ro_summary_enabled");
        }
        logData.put("remarks","RO Summary has been disabled");
        SecurityOneLineLogger.log("Patch Management","Internal Settings" ,logData.toString(), Level.INFO); 
        return new InternalSettingsResponse("success", "dc.patch.internal.ro_summary_disabled");

    }

    /**
     * Failures are caught and printed, and answered with status "Failed".
     */
    public InternalSettingsResponse updateNewGZipFlowStatus(boolean enable) {
        // The value pushed to the master metadata is read back from the patch DB parameter just
        // written, not taken from the local status string.
        DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();
        HashMap<String, String> logData = new HashMap<>();
        logData.put("key", "NewGZipFlow");
        String status = enable ? "true" : "false";
        try {
            PatchUtil.getInstance().setPatchDBParam("NewGZipFlow", status);
            dcMetaDataUtil.addOrUpdateMasterMetaDataParamForAllCustomers("NewGZipFlow",
                    PatchUtil.getInstance().getPatchDBParameter("NewGZipFlow"));
            dcMetaDataUtil.generateMasterMetaDataForAllCustomers();
        }
        catch (Exception e) {
            logData.put("remarks","update NewGZipFlow status is failed.An internal error occurred");
            e.printStackTrace();
            return new InternalSettingsResponse("Failed", "update NewGZipFlow status is failed.An internal error occurred");
        }
        // status comes straight from enable, so this matches the enable argument.
        if(status.equalsIgnoreCase("true")) {
            return new InternalSettingsResponse("success", "dc.patch.internal.newgzip_enabled");
        }
        else {
            return new InternalSettingsResponse("success", "dc.patch.internal.newgzip_disabled");
        }
    }

    /**
     * Unlike NewGZipFlow, this writes only the server metadata, not the master metadata for all
     * customers. A failed write is answered with status "Failed".
     */
    public InternalSettingsResponse updateBIOSPasswordProtectionSettings(boolean enable){
        DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();
        HashMap<String, String> logData = new HashMap<>();
        logData.put("key", "BIOSPasswordProtectionSettings");
        String status = enable ? "true" : "false";
        try {
            logger.log(Level.INFO,"addMetaParams for key = "+"BIOSPasswordProtectionSettings"+"addMetaParams for value = "+status);
            PatchUtil.getInstance().setPatchDBParam( "BIOSPasswordProtectionSettings", status);
            // Only the server-side metadata parameter and file are updated here, with
            // generateMetaData(false).
            dcMetaDataUtil.addOrUpdateMetaDataParam("BIOSPasswordProtectionSettings", status);
            dcMetaDataUtil.generateMetaData(false);
        }
        catch (Exception e) {
            logData.put("remarks","updateBIOSPasswordProtectionSettings is failed.An internal error occurred");
            logger.log(Level.WARNING, "updateBIOSPasswordProtectionSettings is failed.An internal error occurred", e);
            return new InternalSettingsResponse("Failed", "updateBIOSPasswordProtectionSettings is failed.An internal error occurred");
        }
        if(status.equalsIgnoreCase("true")) {
            return new InternalSettingsResponse("success", "dc.patch.internal.bios_password_protection_enabled");
        }
        else {
            return new InternalSettingsResponse("success", "dc.patch.internal.bios_password_protection_disabled");
        }
    }

    /**
     * Passing true stores "true" under DisableDSLogSwitch. As with NewGZipFlow, a failed write is
     * answered with status "Failed".
     */
    public InternalSettingsResponse disableDSLogSwitch(boolean disable){
        DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();
        HashMap<String, String> logData = new HashMap<>();
        logData.put("key", "DisableDSLogSwitch");
        String status = disable ? "true" : "false";
        try {
            PatchUtil.getInstance().setPatchDBParam("DisableDSLogSwitch", status);
            // As with NewGZipFlow, the master metadata value is read back from the patch DB
            // parameter, so it matches what was stored.
            dcMetaDataUtil.addOrUpdateMasterMetaDataParamForAllCustomers("DisableDSLogSwitch",
                    PatchUtil.getInstance().getPatchDBParameter("DisableDSLogSwitch"));
            dcMetaDataUtil.generateMasterMetaDataForAllCustomers();
        }
        catch (Exception e) {
            logData.put("remarks","updating disable DS log Switch is failed. An Internal error occured");
            e.printStackTrace();
            return new InternalSettingsResponse("Failed", "updating disable DS log Switch is failed. An Internal error occured");
        }
        if(status.equalsIgnoreCase("true")) {
            return new InternalSettingsResponse("success", "dc.patch.internal.ds_log_switch_enabled");
        }
        else {
            return new InternalSettingsResponse("success", "dc.patch.internal.ds_log_switch_disabled");
        }
    }

    /**
     * Removes files in the patch store directory that no PatchStoreLocation row refers to. The
     * store path comes from the "storedir" SystemParams row and is checked before anything is
     * deleted. Office365 directories at the top level are deleted first. Each file whose bare name
     * is not among the referenced names is then deleted and recorded as a deleted patch. Any
     * exception ends in a "fail" response, and the security log is written in every case.
     */
    public InternalSettingsResponse deleteJunkFiles(){
        HashMap<String, String> logData = new HashMap<>();
        logData.put("key", "deleteJunkFiles");
        try {
            // The default location is <server home>/webapps/DesktopCentral/store; it is used only
            // to exempt that exact path from the character check below.
            String defaultStorePath=ApiFactoryProvider.getUtilAccessAPI().getServerHome()+File.separator+"webapps"+File.separator+"DesktopCentral"+File.separator+"store";
            Row r;
	 	 	DataObject DO;
	 	 	ArrayList<String> requiredFiles=new ArrayList<String>();
	 	 	int count=0;
            Criteria c=new Criteria(new Column("SystemParams", "PARAM_NAME"), "storedir", QueryConstants.EQUAL);
	 	 	DO=DataAccess.get("SystemParams",c);
	 	 	r=DO.getRow("SystemParams");
	 	 	String storeDir=r.get("PARAM_VALUE").toString();
				// A custom path with suspicious characters, or any path that PatchUtil reports as
				// restricted, aborts before any deletion. The thrown exception ends in the "fail"
				// response. The comparison with the default path ignores case.
				if(((!storeDir.equalsIgnoreCase(defaultStorePath)) && FileAccessUtil.isPathHasVulnerableChars(storeDir)) || PatchUtil.getInstance().isRestrictedStorePath(storeDir)) {
				 	 	logger.log(Level.WARNING, "Vulnerability in file path from system param table:{0}",  new Object[]{storeDir});
				     	throw new Exception("Vulnerability in file name"+storeDir);
				 }
	 	 	// file names still referenced by the patch store are kept
	 	 	DO=DataAccess.get("PatchStoreLocation",(Criteria)null); 
	 	 	Iterator it=DO.getRows("PatchStoreLocation");
	 	 	while(it.hasNext())
	 	 	{
	 	 	 	r=(Row)it.next();
	 	 	 	// Only the part after the last File.separator is kept, so "patches/win/kb123.msu" is
	 	 	 	// stored as "kb123.msu", and a path with no separator is kept whole. The matching
	 	 	 	// below uses this bare name and is case-sensitive, because ArrayList.contains uses
	 	 	 	// String.equals.
	 	 	 	String storeFileName[]=r.get("STORE_PATH").toString().split(Pattern.quote(File.separator));
	 	 	 	requiredFiles.add(storeFileName[storeFileName.length-1]);
	 	 	}
	 	 	File destFile=new File(storeDir);
				// If storeDir is not a listable directory, listFiles returns null and the loop
				// below throws, which also ends in the "fail" response.
				File[] fileList = destFile.listFiles();
				for(int iterator=0;iterator<fileList.length;iterator++) {
				 	 	// The match is case-sensitive and applies only to direct children that are
				 	 	// directories. File.delete removes a directory only when it is empty.
				 	 	if(fileList[iterator].isDirectory() && fileList[iterator].getName().contains("Office365")) {
				 	 	 	fileList[iterator].delete();
				 	 	 	logger.log(Level.INFO,"deleted office folder "+fileList[iterator].getName());
				 	 	}
            }
	 	 	// Each listed entry is reduced to its last path segment below, so it can be compared
	 	 	// with the bare names collected from PatchStoreLocation.
	 	 	ArrayList files=ApiFactory.getFileAccessAPI().getAllFilesList(storeDir, null,null);
	 	 	for(int iterator=0;iterator<files.size();iterator++)
	 	 	{
	 	 	 	
	 	 	 	String file=files.get(iterator).toString();
	 	 	 	String splits[]=file.split(Pattern.quote(File.separator));
	 	 	 	file=splits[splits.length-1];
	 	 	 	// A file is kept if any referenced store path ends in the same name, whatever
	 	 	 	// directory that referenced path points to.
	 	 	 	if(!requiredFiles.contains(file))
	 	 	 	{
	 	 	 	 	
					// The delete path is rebuilt from storeDir and the bare name, not taken from
					// the listed entry.
					file=storeDir+File.separator+file;
					ApiFactory.getFileAccessAPI().deleteFile(file);
	 	 	// Records the deleted path so the patch is tracked as deleted after its file is
	 	 	// removed.
	 	 	EPMPatchUtil.getInstance().addOrUpdateDeletedPatches(file);
	 	 	 	 	count++;
	 	 	}
            }
            logData.put("remarks","Junk Files Deleted Successfully");
            return new InternalSettingsResponse("success", "dc.patch.internal.deleted_junk_files");
        }
        catch (Exception e) {
            logData.put("remarks","Junk Files Deletion Failed.An internal error occurred");
             e.printStackTrace();
        } 
        finally{
            SecurityOneLineLogger.log("Patch Management","Internal Settings" ,logData.toString(), Level.INFO);
        }
        // Reached only after an exception was caught, because the try block returns on success.
        return new InternalSettingsResponse("fail", "dc.patch.internal.deleted_junk_files_fail");
    }

	/**
	 * Forces metadata files to be fetched again. Every DefinitionMetaData row except the four
	 * named definitions gets version -1, and every LocalCRSModuleData row except the four listed
	 * module ids gets version 0. No sync is started here; the success remark asks the user to
	 * start one.
	 */
	public InternalSettingsResponse initiateMetaFilesReDownload(){
		try{
            UpdateQueryImpl definitionMetaUpdate = new UpdateQueryImpl("DefinitionMetaData");
            UpdateQueryImpl localCRSMetaUpdate = new UpdateQueryImpl("LocalCRSModuleData");
            // NOT_IN means the listed definitions keep their current versions, and every other
            // definition row is reset.
            Criteria metaFilesNameCri = new Criteria(Column.getColumn("DefinitionMetaData", "DEFINITION_NAME"), new String[]{"windows-details", 
            "mac-details", "linux-details", "softwaremgmt-details" }, QueryConstants.NOT_IN);
            // The listed module ids are likewise excluded, and every other CRS module row is
            // reset.
            Criteria metaIdCri = new Criteria(Column.getColumn("LocalCRSModuleData", "CRS_MODULE_ID"), new int[]{8, 10, 65, 31 }, QueryConstants.NOT_IN);
            definitionMetaUpdate.setCriteria(metaFilesNameCri);
            localCRSMetaUpdate.setCriteria(metaIdCri);
            // resetting the stored versions forces the meta files to be fetched again on the next sync
            definitionMetaUpdate.setUpdateColumn("DEFINITION_VERSION",-1);
            localCRSMetaUpdate.setUpdateColumn("CRS_MODULE_VERSION",0);
            // The two updates are separate calls, run definition metadata first; an exception from
            // either gives the "fail" response.
            DataAccess.update(definitionMetaUpdate);
            DataAccess.update(localCRSMetaUpdate);
            logger.log(Level.INFO,"Modified data versions successfully");
            return new InternalSettingsResponse("success", "Modified data versions successfully please initiate a DB Sync");
	}catch(Exception e){
            e.printStackTrace();
            return new InternalSettingsResponse("fail", "Modifying data version failed");
        }
    }

    /**
     * Starts a test-environment DB sync as strUpdtor. If a DB update is already in progress, it
     * returns at once with status "remarks"; that early return comes before the try, so no
     * security log is written. Otherwise it marks "testsync", updates module and scan-module DB
     * versions, and deletes all tables in the EnterprisePatchManager module. Only after those
     * steps does it create and run the sync task. The steps before the try are not caught here, so
     * their exceptions reach the caller.
     */
    public InternalSettingsResponse customizedUpdateDB(String strUpdtor) throws DCAPIException{
        HashMap<String, String> logData = new HashMap<>();
        String dbupdate_inprogress=DBCrawlerSyncUtil.getStaticCrawlerParam("dbupdate_inprogress");
		// Any stored value other than "false" (case-insensitive) counts as running; a missing
		// parameter counts as idle.
		if(dbupdate_inprogress!=null &&!dbupdate_inprogress.equalsIgnoreCase("false")){
            logData.put("remarks","DB Update already running");
            return new InternalSettingsResponse("remarks", "DB Update already running");
        }
        DBCrawlerSyncUtil.updateStaticCrawlerParam("testsync","true");
		DBSyncHandler dbSyncHandler = DBSyncHandler.getInstance();
        dbSyncHandler.updateDBVersionForModules();
        dbSyncHandler.updateDBVersionForScanModules();
        // Runs before the task is created, so a failure while creating the task leaves the module
        // tables already deleted.
        DCApiFactoryProvider.getPatchDBSyncApi().deleteAllTablesInModule("EnterprisePatchManager");
        logger.log(Level.INFO, "Test Environment DB Sync Initiated");
        try{
            Properties properties = new Properties();
            properties.put("operationType", 5);
            properties.put("userName", strUpdtor);
            // The same operationType 5 task as updateDBWithLocalData, but without the
            // isLocalDBUpdate flag.
            DataObject taskDetailsDO =  TaskUtil.getInstance().createTaskDetailsDO(properties);
            Row taskRow = taskDetailsDO.getRow("TaskDetails"); 
	    	Long taskID = (Long) taskRow.get("TASK_ID");
            properties.put("taskId", taskID);
            DCTaskExecutor taskScheduler= new DCTaskExecutor();
            taskScheduler.executeNow(properties);
            logData.put("remarks","Test Environment DB Sync Initiated successfully");
        }
        catch(DataAccessException ex)
        {
            logData.put("remarks","An internal error occurred "+ex);
            Logger.getLogger(PatchInternalService.class.getName()).log(Level.SEVERE, null, ex);
            return new InternalSettingsResponse("fail", "Test Environment DB Sync failed");
        }
	 	catch(Exception ex)
	 	{
            logData.put("remarks","An internal error occurred "+ex);
            Logger.getLogger(PatchInternalService.class.getName()).log(Level.SEVERE, null, ex);
            return new InternalSettingsResponse("fail", "Test Environment DB Sync failed");
        }
        finally
        {
            SecurityOneLineLogger.log("Patch Management","DB Sync", logData.toString(), Level.INFO); 
        }
        // Reached only when the try block completed without an exception.
        return new InternalSettingsResponse("success", "Test Environment DB Sync Initiated successfully");
    }

    /**
     * Returns the comparison map from TestEnvSync only once the "testsyncexecuted" crawler
     * parameter exists. Otherwise it returns a one-entry map whose "status" explains that no test
     * sync has run.
     */
    public HashMap comparingSyncData(){
        HashMap hashMap=null;
        if(DBCrawlerSyncUtil.getStaticCrawlerParam("testsyncexecuted")!=null){
      		 TestEnvSync testEnvSync=new TestEnvSync();
  		 	 hashMap=testEnvSync.CompareNewAndOldData();
        }
        else{
            hashMap=new HashMap();
            hashMap.put("status", "Test Environment Sync is not initiated");
            }
        return hashMap;
    }

    /**
     * disable defaults to "true" when the payload is null or has no "disable" key. The raw string
     * is handed to updateAcceptPatchFromStoreParam unchanged. For the remark, only a
     * case-insensitive "true" counts as disabled, so a value like "no" is reported as restriction
     * enabled.
     */
    public InternalSettingsResponse updateAllowCopyPaste(Map<String, String> payload) throws DCAPIException{
        HashMap<String, String> logData = new HashMap<>();
        String disable = payload == null ? "true" : payload.getOrDefault("disable","true");
        logData.put("key", "RestrictCopyPastePatch");
        try{
			 InternalSettingsResponse internalSettingsResponse = new InternalSettingsResponse();
			 CustomerDBSyncTask customerDBSyncTask = new CustomerDBSyncTask();
			 customerDBSyncTask.updateAcceptPatchFromStoreParam(disable);
			 internalSettingsResponse.setStatus("success");
			 if(disable.equalsIgnoreCase("true")){
                logData.put("remarks","Copy-Paste restriction has been disabled");
                internalSettingsResponse.setRemarks("Copy-Paste restriction has been disabled");
            }
			else{
	            logData.put("remarks","Copy-Paste restriction has been enabled");
                internalSettingsResponse.setRemarks("Copy-Paste restriction has been enabled");
            }
		 	return internalSettingsResponse;
        }
	 	catch (Exception ex) {
            logData.put("remarks","An internal server has occurred");
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "An internal server has occurred", new String[0]);
        }
        finally {
            SecurityOneLineLogger.log("Patch Management","Internal Settings" ,logData.toString(), Level.INFO); 
        }
     }
     
     /**
      * With isAll, collectionId is ignored and a DeploymentTSTask is scheduled asynchronously for
      * every collection, with priority-based full sync and the internal-settings marker set.
      * Otherwise the single collection's type is looked up, the collection is checked against the
      * current customer, and its post-sync data is updated. Only that update is guarded by a try,
      * so exceptions from the lookup or validation reach the caller.
      */
     public InternalSettingsResponse runPostTroubleshootDeploymentSync(long collectionId, boolean isAll){                           
		   if(isAll){
				   Properties taskProps=  new Properties();
				   taskProps.setProperty("FULL_SYNC_BASED_ON_PRIORITY", "true");
				   taskProps.setProperty("INTERNAL_SETTINGS", "true");
		           HashMap taskInfoMap = new HashMap();
				   taskInfoMap.put("taskName", "DeploymentTSTask");
		           // The scheduler time is the current time, which asks for the task to run right
		           // away.
		           taskInfoMap.put("schedulerTime", System.currentTimeMillis());
				   ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.uems.patch_mgmt.deployment.troubleshooting.task.DeploymentTSTask",taskInfoMap,taskProps,null);
		   		return new InternalSettingsResponse("success", "Post View Sync Update Initiated for All Collections");
		   }
		   else {
		   
		   // The type is looked up before validation, so it is fetched even for a collection that
		   // then fails the customer check.
		   int collectionType = DeploymentTroubleshootingUtil.getManualOrAPDCollectionType(collectionId);
		   if(DeploymentTroubleshootingUtil.getInstance().validateCollectionForCustomer(collectionId)){
			   ArrayList<Long> collections = new ArrayList<Long>();
			   collections.add(collectionId);
			   try {
                DeploymentTroubleshootingUtil.getInstance().updatePatchDeployedForColln(collectionType,collections);
                }catch(Exception e){
                	logger.log(Level.SEVERE,"Exception while updating post sync data for collection : {0}",collectionId);
                	return new InternalSettingsResponse("Failed", "Post View Sync Update Failed for collection : "+collectionId);	
                }
			   return new InternalSettingsResponse("success", "Post View Sync Updated for collection : "+collectionId);
			}
		   else {
				   return new InternalSettingsResponse("Failed", "Recheck the provided collection id info : "+collectionId);
			   	}
		   } 
     }
     
     /**
      * payload must be non-null; a missing "option" returns "failure". Options are matched
      * case-sensitively: "create" and "delete" manage the diff-scan mismatch scheduler, and
      * anything else returns "failure". A false result from either scheduler call is reported with
      * status "remarks", meaning the schedule already exists or does not exist.
      */
     public InternalSettingsResponse enableScheduleForDiffScanFailure(Map<String, String> payload){
           String option = payload.get("option");
           if(option == null){
               return new InternalSettingsResponse("failure", "Please check the input structure");
           }
           InternalSettingsResponse internalSettingsResponse = new InternalSettingsResponse();
           DiffScanMismatchFileGenTask diffScanMismatchFileGenTask = new DiffScanMismatchFileGenTask();
           try{
               boolean statusOfOperation;
               switch(option){
                   case "create":
                       statusOfOperation = diffScanMismatchFileGenTask.createDiffScanScheduler();
                       // false means createDiffScanScheduler found an existing schedule, so
                       // nothing new was made.
                       if(statusOfOperation==false)
                       {
                            internalSettingsResponse.setStatus("remarks");
                            internalSettingsResponse.setRemarks("Schedule already created");
                            return internalSettingsResponse;
                       }
                       internalSettingsResponse.setStatus("success");
                       internalSettingsResponse.setRemarks("Scheduler created successfully.");
                       break;
                       
                      
                   case "delete":
                       boolean statusOfScheduler = diffScanMismatchFileGenTask.deleteDiffScanScheduler();
                       if(statusOfScheduler){
                           internalSettingsResponse.setStatus("success");
                           internalSettingsResponse.setRemarks("Scheduler deleted successfully.");
                       }
                       else {
                            internalSettingsResponse.setStatus("remarks");
                            internalSettingsResponse.setRemarks("Schedule not yet created or deleted already.");
                            return internalSettingsResponse;     
                       }
                       break;
                   default:
                            internalSettingsResponse.setStatus("failure");
                            internalSettingsResponse.setRemarks("Invalid input. Please check input format.");
                            return  internalSettingsResponse;
                       
               }
           }
           catch(Exception e){
               logger.log(Level.SEVERE, "Exception in creating scheduler for diff scan failure", e);
               internalSettingsResponse.setStatus("failure");
               internalSettingsResponse.setRemarks("Exception in creating scheduler for diff scan failure");
               
           }
           return internalSettingsResponse;
         
     }
     
     /**
      * count must be at least 5 (count > 4), so 4 or less is rejected with "Failed" and nothing is
      * stored. Each remark is resolved i18n text with the collection id appended. The finally
      * block logs the end marker on every path.
      */
     public InternalSettingsResponse updateGeneratedReportSExportHistoryCount(Long collectionID, int count){
		String methodName = "updateGeneratedReportSExportHistoryCount";
		logger.log(Level.INFO, "--------------Updating generated Reports Export History Count started----------------");
		try{
			if(count>4){
				DeploymentTroubleshootingUtil.getInstance().updateGeneratedReportsHistoryCount(collectionID,count);
				return new InternalSettingsResponse("success",I18N.getMsg("dc.pmp.deployment.ts.export.up_hist_success", new Object[0])+" for collection : "+collectionID);
			} 
			else return new InternalSettingsResponse("Failed",I18N.getMsg("dc.pmp.deployment.ts.export.less_than_four", new Object[0])+" for collection : "+collectionID);
		} catch(Exception ex){
			logger.log(Level.SEVERE, "Exception Occured in method"+methodName, ex);
			return new InternalSettingsResponse("Failed",I18N.getMsg("dc.pmp.deployment.ts.export.up_his_failed", new Object[0])+" for collection : "+collectionID);
		} finally{
			logger.log(Level.INFO, "--------------Updating generated Reports Export History Count finished----------------");
		}
	 }
 
     
}
