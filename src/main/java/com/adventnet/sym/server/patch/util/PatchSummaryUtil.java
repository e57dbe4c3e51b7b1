/*
 * Applies agent patch-scan diffs and keeps diff-scan settings and scope patch reports current.
 * populatePatchScanDiffDetails first uses isFullScanRequired to confirm the agent's previous scan
 * time matches the server's. Then, in one user transaction, it applies the delete section before
 * the new and changed sections, routing vulnerability and misconfiguration tables to the
 * vulnerability API and building other rows locally. A mismatch or failure leads to a diff-failure
 * mark or an on-demand full scan. Other methods publish diff settings as per-customer XML metadata
 * and regenerate scope reports after database syncs, health-setting changes and superseded
 * patches, chunking patch IDs 1000 at a time.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.report.ScopePatchReportHandler;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.dc.core.featureflags.PatchFeatureFlags;
import com.me.dc.vulnerability.core.factory.SMPAPIFactoryProvider;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.DBHandlerFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.summaryscope.utils.SummaryScopeConstants;
import com.me.ems.framework.summaryscope.utils.SummaryScopeUtil;
import com.me.uems.patch_mgmt.system_health_policy.util.SystemHealthPolicyUtil;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.IteratorUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PatchSummaryUtil
{
    /**
     * Instance logger for report and summary messages. queueLogger below receives scan-queue and
     * diff-processing errors from both static and instance methods, and scanlogger gets one line
     * for each time-mismatch full scan.
     */
    private Logger logger = Logger.getLogger("PatchReportsLogger");
    private static Logger queueLogger = Logger.getLogger("PatchQueueLogger");
    private static Logger scanlogger = Logger.getLogger("PatchScanLogger");
    /**
     * Shared instance created on the first getInstance call; the constructor is package-private,
     * so code outside the package reaches this class through getInstance.
     */
    private static PatchSummaryUtil patchsummaryutil = null;
    private static String sourceClass = "PatchSummaryUtil";
    /**
     * Chunk size for the IN lists built in deletePatchRowsForScopes and
     * getScopeListForSupercededPatch, so no single delete or select carries more than 1000 patch
     * IDs.
     */
    private int batchSize = 1000;
    
    /**
     * Resolved once in the constructor and used by the diff-processing methods to record scan
     * status and scan completion.
     */
    PatchUtil patchutil = null;
	
    PatchSummaryUtil() {
		patchutil = PatchUtil.getInstance();
	}
    
    public static PatchSummaryUtil getInstance()
    {
        if (patchsummaryutil == null)
        {
            patchsummaryutil = new PatchSummaryUtil();
        }
        return patchsummaryutil;
    }
    
    /**
     * Stores the two diff-scan switches and the change time, then republishes them through
     * updateDiffScanSettingsXML. That writes the XML and metadata entries but, unlike
     * updateDiffSettings, does not call generateMetaData and does not limit domains to those with
     * managed computers.
     */
    public static void updateDiffSettingsWithoutMetaGeneration(String enableDiff, String enableOneTimeFull)
    {
        addOrUpdatePatchDBDetails("ENABLE_DIFF_SCAN", enableDiff);
        addOrUpdatePatchDBDetails("ENABLE_ONE_TIME_FULL_SCAN", enableOneTimeFull);
        // The change time is stored as epoch seconds, not milliseconds: a clock reading of
        // 12,345,678 ms is saved as the string 12345.
        addOrUpdatePatchDBDetails("FULL_SCAN_UPDATED_TIME", Long.toString(System.currentTimeMillis() / 1000));
        updateDiffScanSettingsXML();
    }

    /**
     * Reads the three diff-scan parameters and, for each customer, writes them to
     * patch-diff-scan-settings.xml in that customer's client data directory, registers the Windows
     * and mac metadata names for every managed domain of the customer, and points both master
     * repository entries at the same file. Nothing is written when none of the parameters exist,
     * and any failure is printed and swallowed, so callers cannot tell whether publishing
     * happened.
     */
    private static void updateDiffScanSettingsXML() {
    	try {
	    	SelectQuery query = new SelectQueryImpl(new Table("PatchDBDetails"));
        	Criteria criteria = new Criteria(Column.getColumn("PatchDBDetails", "PARAM_NAME"), new String[]{"ENABLE_DIFF_SCAN","ENABLE_ONE_TIME_FULL_SCAN","FULL_SCAN_UPDATED_TIME"}, QueryConstants.IN);
        	query.setCriteria(criteria);
        	query.addSelectColumn(new Column("PatchDBDetails", "PARAM_ID"));
        	query.addSelectColumn(new Column("PatchDBDetails", "PARAM_NAME"));
       		query.addSelectColumn(new Column("PatchDBDetails", "PARAM_VALUE"));
       		// The parameters are read back from the table, so the XML mirrors the stored values
       		// rather than the arguments of the calling method.
       		DataObject dobj = SyMUtil.getPersistence().get(query);
        	if (!dobj.isEmpty()) {
    			Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
    			for (Long customerId : customerIds) {
    				DCMetaDataUtil metadatautil = DCMetaDataUtil.getInstance();
    				String clientdatadir = metadatautil.getClientDataDir(customerId);
    				String fileName = clientdatadir + File.separator + "patch-diff-scan-settings.xml";
    				DCMetaDataUtil.getInstance().generateXML(dobj, fileName, "patch-diff-scan-settings");
    				// Domain names are looked up per customer, so each customer's metadata is
    				// registered only against domains of that customer's own resources.
    				Criteria  domainCrt =    new Criteria(new Column("Resource","CUSTOMER_ID"), customerId, QueryConstants.EQUAL) ;
    				List  domainNames = SoMADUtil.getInstance().getManagedDomainNames(domainCrt);
    				for (int iterator=0; iterator<domainNames.size();iterator++) {
    					metadatautil.addOrUpdateMetaData("patch-diff-scan-settings", customerId.longValue(), domainNames.get(iterator).toString());
    					metadatautil.addOrUpdateMetaData("patch-diff-scan-settings-mac", customerId.longValue(), domainNames.get(iterator).toString());
    				}
    				// Both the Windows and the mac repository entries point at the one XML file
    				// under client-data and the customer ID; only the registered names differ.
    				metadatautil.addOrUpdateMasterRepository("patch-diff-scan-settings", "client-data"+File.separator+customerId, "patch-diff-scan-settings.xml", 300,
        																	customerId);
    				metadatautil.addOrUpdateMasterRepository("patch-diff-scan-settings-mac", "client-data"+File.separator+customerId, "patch-diff-scan-settings.xml", 300,
    				        														customerId);
    			}
            }
       } catch (Exception e) {
    	   e.printStackTrace();
       }
    }
    
    /**
     * Entry point for one agent's diff scan. When the times match and the agent did not flag
     * isNoDiff, deletes, inserts and updates run inside a user transaction that is committed
     * before the scan status is written; the status write and the summary scheduling after it run
     * outside that transaction. Any exception triggers a rollback attempt and the same fallback as
     * a time mismatch, and is then rethrown, so the caller still sees the failure after a full or
     * diff-failure scan has been arranged.
     */
    public void populatePatchScanDiffDetails(JSONObject patchData, JSONObject agentData, Long resourceID) throws Exception
    {
    	String sourceMethod = "populatePatchScanDiffDetails";
    	
        try
        {
        	// This runs before the transaction begins. A missing prevScanTime throws here and
        	// reaches the catch block, where a rollback is attempted even though no transaction
        	// was begun; a failure of that rollback is only logged.
        	boolean isFullScanRequired = isFullScanRequired(agentData, resourceID);
        	boolean isRebootScan = false;
        	// Any SCAN_TYPE containing Reboot marks a reboot scan. That flag is passed to the
        	// install-status recomputation, and on the no-diff path it is the only case that
        	// recomputes install status at all.
        	if(agentData.has("SCAN_TYPE")) {
        		
        		String scanType = agentData.get("SCAN_TYPE").toString();
        		
        		if(scanType!=null && scanType.contains("Reboot")) {
        			
        			isRebootScan = true;
        		}
        	}
        	// ESU status is stored before the time check is acted on, so it is recorded even when
        	// the diff is discarded for a full scan. A non-integer value throws
        	// NumberFormatException into the fallback path.
        	if(agentData.has("ESU_ACTIVATION_STATUS")) {
        		String statusStr = agentData.get("ESU_ACTIVATION_STATUS").toString();
        		Integer status = Integer.parseInt(statusStr);
        		PatchUtil.getInstance().addOrUpdateESUActivationStatus(resourceID, status);
        	}
    		if(!isFullScanRequired)
    		{
    			boolean isNoDiff =false;
    			// Only the exact string 1 sets isNoDiff; any other value, or a missing key, treats
    			// the payload as carrying changes.
    			if(agentData.has("isNoDiff")) {
    				String isNoDiffParam = agentData.get("isNoDiff").toString();
    				if(isNoDiffParam!=null && isNoDiffParam.equals("1")) {
    					isNoDiff =true;
    				}
			}
    			if(!isNoDiff) {
            	// Deletes run before adds and updates, so for locally handled tables a row that is
            	// removed and re-sent in the same payload ends up present rather than deleted.
            	SyMUtil.getUserTransaction().begin();
            	if(patchData.has("1")) {
            		JSONObject deletePatchData = patchData.getJSONObject("1");
            		delPatchScanDiffData(deletePatchData, resourceID);
            	}
            	if(patchData.has("0")) {
            		JSONObject newPatchData = patchData.getJSONObject("0");
            		addorUpdatePatchScanDiffData(newPatchData, resourceID);
            	}
            	// Changed rows use the same builder as new rows; whether a row already exists is
            	// decided inside createAddorUpdateDataObject.
            	if(patchData.has("2")) {
            		JSONObject udpatePatchData = patchData.getJSONObject("2");
            		addorUpdatePatchScanDiffData(udpatePatchData, resourceID);
            	}
            	if(resourceID!=null)
            	{      
            		PatchConfigUtil configUtil = new PatchConfigUtil();
            		logger.log(Level.INFO, "populatePatchScanDiffDetails : Going to update InstallPatchStatus & ResourceDeploymentStatus");
            		// Install status is recomputed only when some section touched
            		// AffectedPatchStatus or DeclinedAffPatchStatus, but the resource deployment
            		// status is refreshed on every diff that reaches this point.
            		if((patchData.has("0")&&(patchData.getJSONObject("0").has("AffectedPatchStatus")|| patchData.getJSONObject("0").has("DeclinedAffPatchStatus")))
            			||(patchData.has("1")&&(patchData.getJSONObject("1").has("AffectedPatchStatus")|| patchData.getJSONObject("1").has("DeclinedAffPatchStatus")))
            			|| (patchData.has("2") && (patchData.getJSONObject("2").has("AffectedPatchStatus")|| patchData.getJSONObject("2").has("DeclinedAffPatchStatus"))))
            		{
            			configUtil.updateInstallPatchStatusAfterScan(resourceID, isRebootScan, Boolean.TRUE);
            		}
            		configUtil.addOrUpdateResDeployStatus(resourceID);
            		logger.log(Level.INFO, "populatePatchScanDiffDetails : Updated InstallPatchStatus & ResourceDeploymentStatus");
            	}
            	
            	// currScanTime is parsed before the commit, so a payload without it throws inside
            	// the transaction and everything applied above is rolled back.
            	Long agentScanTime = Long.valueOf(agentData.get("currScanTime").toString());
            	// After this commit the table changes are durable. If a later step throws, the
            	// catch block's rollback cannot undo them, yet the fallback scan is still
            	// arranged.
            	SyMUtil.getUserTransaction().commit();
            	// Records completion with the agent's own scan time; the argument after null is 1
            	// here but 0 on the no-diff path below.
            	this.patchutil.updateClientScanStatus(resourceID, 
    			 		  		 	   		  		  2, 
							  		 	   		  	  228, 
							  		 	   		  	  "dc.patch.util.Scanning_completed"+"successfully",
							  		 	   		  	  null, 
							  		 	   		  	  1, agentScanTime);
            		// CUSTOMER_ID must be present and numeric. Failing that throws after the
            		// commit, so the table changes remain while the fallback scan is still
            		// arranged.
            		Long customerID=Long.valueOf(agentData.get("CUSTOMER_ID") .toString());
            		ArrayList resList = new ArrayList();
	        		resList.add(resourceID);
            	// Both scheduler flags come from patch report details as strings. A missing value
            	// counts as false, and Boolean.parseBoolean turns anything other than a
            	// case-insensitive true into false.
            	String noResSS = PatchResourceSummaryUtil.getPatchReportDetails("noResourceSummarySchedulerExec");
				String fallBack = PatchResourceSummaryUtil.getPatchReportDetails("fallBackResSummary");
	        	
				Boolean noResSummaryScheduler = noResSS == null ? Boolean.FALSE : Boolean.parseBoolean(noResSS);
				Boolean fallBackFlag = fallBack == null ? Boolean.FALSE : Boolean.parseBoolean(fallBack);
				Boolean isResSummaryCompleted = Boolean.FALSE;
	        		// When either flag is set, a resource and deployment summary task is queued
	        		// asynchronously on patchPool for this resource. isResSummaryCompleted records
	        		// that, so the manual-scan branch below does not queue a second task.
	        		if(noResSummaryScheduler || fallBackFlag) {
	        			Properties prop = new Properties();
				    	prop.put("resourceID", resourceID);
				    	prop.put("customerID", customerID);
				    	prop.put("METHOD_EXECUTOR", "initiateResourceAndDeploymentSummaryForResourceID");
						prop.put("isScan", Boolean.TRUE);
						prop.put("triggerDeploymentSummary", Boolean.TRUE);
						HashMap taskMapInfo = new HashMap();
						taskMapInfo.put("taskName", "PatchSummaryTrigger");
						taskMapInfo.put("poolName", "patchPool");
						taskMapInfo.put("schedulerTime", System.currentTimeMillis());
	        			
	        		    Logger patchSummarylogger = Logger.getLogger("PatchSummaryLogger");
	        		    patchSummarylogger.log(Level.INFO, "Initiating RDS for ResourceID: {0} :: TriggerPoint: OnDemand Scan", new Object[]{resourceID});
	        		    ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.util.PatchResourceSummaryGenTask", taskMapInfo, prop, "patchPool");
	        		    isResSummaryCompleted=Boolean.TRUE;
						
	        		}
	        		
	        		// On this path manual scans always get exactly one summary task, queued either
	        		// above or here. Scans of other types queue nothing when both flags are off.
	        		if(agentData.has("SCAN_TYPE")) {
                		
                		String scanType = agentData.get("SCAN_TYPE").toString();
                		
                		if(scanType!=null && scanType.contains("Manual")) {
                			
                			if(!isResSummaryCompleted) {
                				Properties prop = new Properties();
                				prop.put("resourceID", resourceID);
                				prop.put("customerID", customerID);
                				prop.put("METHOD_EXECUTOR", "initiateResourceAndDeploymentSummaryForResourceID");
                				prop.put("isScan", Boolean.TRUE);
                				prop.put("triggerDeploymentSummary", Boolean.TRUE);
                				HashMap taskMapInfo = new HashMap();
                				taskMapInfo.put("taskName", "PatchSummaryTrigger");
                				taskMapInfo.put("poolName", "patchPool");
                				taskMapInfo.put("schedulerTime", System.currentTimeMillis());
                				
                				Logger patchSummarylogger = Logger.getLogger("PatchSummaryLogger");
                				patchSummarylogger.log(Level.INFO, "Initiating RDS for ResourceID: {0} :: TriggerPoint: OnDemand Scan", new Object[]{resourceID});
                				ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.util.PatchResourceSummaryGenTask", taskMapInfo, prop, "patchPool");
                			}
                		
                		}
	        		}
	        		
    		}
			else {
	        		
				// Reached when the agent reports no differences. No transaction is opened and no
				// table rows change, and install and deployment status are recomputed only for
				// reboot scans.
				if(isRebootScan && resourceID!=null)
				{      
					PatchConfigUtil configUtil = new PatchConfigUtil();
					logger.log(Level.INFO, "populatePatchScanDiffDetails : Going to update InstallPatchStatus & ResourceDeploymentStatus");
					if((patchData.has("0")&&(patchData.getJSONObject("0").has("AffectedPatchStatus")|| patchData.getJSONObject("0").has("DeclinedAffPatchStatus")))
						||(patchData.has("1")&&(patchData.getJSONObject("1").has("AffectedPatchStatus")|| patchData.getJSONObject("1").has("DeclinedAffPatchStatus")))
						|| (patchData.has("2") && (patchData.getJSONObject("2").has("AffectedPatchStatus")|| patchData.getJSONObject("2").has("DeclinedAffPatchStatus"))))
					{
						configUtil.updateInstallPatchStatusAfterScan(resourceID, isRebootScan, Boolean.TRUE);
					}
					configUtil.addOrUpdateResDeployStatus(resourceID);
					logger.log(Level.INFO, "populatePatchScanDiffDetails : Updated InstallPatchStatus & ResourceDeploymentStatus");
				}
				
				// Scan status is recorded with the agent's time, and then deletePatchScanError is
				// called for the resource; the diff path above does not make that call.
				Long agentScanTime = Long.valueOf(agentData.get("currScanTime").toString());
				this.patchutil.updateClientScanStatus(resourceID, 
						 		  		 	   		  		  2, 
									  		 	   		  	  228, 
									  		 	   		  	  "dc.patch.util.Scanning_completed"+"successfully",
									  		 	   		  	  null, 0, agentScanTime);
				PatchUtil.deletePatchScanError(resourceID);
			}
    		}
    		else
            {
                // Time mismatch, so the diff cannot be applied to the server data. If the
                // PatchDBDetails parameter diff_scan_fail_schedule_enabled is true in any letter
                // case, the stored agent time is overwritten and the scan status is set to a
                // diff-failure message instead of scanning now; otherwise a full on-demand scan is
                // queued at once.
                queueLogger.log(Level.INFO,"Prev scan time from agent and server mismatch, hence initiating full scan");
                String isDiffScanSchedulerEnabled = PatchUtil.getInstance().getPatchDBParameter("diff_scan_fail_schedule_enabled");
                if (isDiffScanSchedulerEnabled != null && isDiffScanSchedulerEnabled.equalsIgnoreCase("true")) {
                    queueLogger.log(Level.INFO,"Diff scan scheduler enabled so initiating scan via diff scan fail process. Full scan update will occur on next refresh cycle.");
                    markFailureForAgentDiffScan(resourceID);
                    PatchUtil.getInstance().updateClientScanStatus(resourceID,
                            0,
                            226,
                            "dc.common.DIFF_SCAN_FAILED");
                }
                else {
                    initiateOnDemandScan(resourceID);
                }
            }
        }
        catch (Exception e)
        {
            // A rollback is attempted first, so that partial deletes or inserts from this payload
            // are discarded before the fallback is arranged.
            SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while processing Patch Scan Diff JSON. ", e);
            e.printStackTrace();
            try
            {
                SyMUtil.getUserTransaction().rollback();
            }
            catch (Exception ee)
            {
                SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while rolling back, while processing Patch Scan Diff JSON. ", ee);
                ee.printStackTrace();
            }
            String isDiffScanSchedulerEnabled = PatchUtil.getInstance().getPatchDBParameter("diff_scan_fail_schedule_enabled");
            if (isDiffScanSchedulerEnabled != null && isDiffScanSchedulerEnabled.equalsIgnoreCase("true")) {
                queueLogger.log(Level.INFO,"Diff scan scheduler enabled so initiating scan via diff scan fail process. Full scan update will occur on next refresh cycle.");
                markFailureForAgentDiffScan(resourceID);
                PatchUtil.getInstance().updateClientScanStatus(resourceID,
                        0,
                        226,
                        "dc.common.DIFF_SCAN_FAILED");
            }
            else {
                initiateOnDemandScan(resourceID);
            }
            throw e;
        }
    }
    
    /**
     * Applies one section of the diff, new or changed rows, table by table. Each key is a table
     * name. Object values go either to the vulnerability API or to createAddorUpdateDataObject.
     * Array values go to the vulnerability API only for the listed names, and other array tables
     * are ignored. Built rows are written after each table, and updatePatchScanComplete runs in
     * the finally block whether or not the section succeeds.
     */
    public void addorUpdatePatchScanDiffData(JSONObject patchData, Long resourceID) throws Exception
    {
    	DataObject dataObject = new WritableDataObject();
    	String sourceMethod = "addPatchScanDiffData";
    	
        try
        {
        	Iterator<String> keys = patchData.keys();
        	
        	while (keys.hasNext())
            {
        		// The type of the value decides the route: objects hold keyed rows, and arrays are
        		// passed whole to the vulnerability API.
        		String tableName = keys.next();
	        	if (patchData.get(tableName) instanceof JSONObject)
	            {
	            	JSONObject tableRows = patchData.getJSONObject(tableName);
	            	// contains matches any table name that includes these fragments, so every name
	            	// containing, for example, DeclinedResToVuln is routed to the vulnerability
	            	// API. The other names use case-insensitive or exact equality.
	            	Boolean vulnTables = (tableName.equalsIgnoreCase("ResourceToVulnerability") || tableName.equalsIgnoreCase("ResourceToServerVulnerabilities") || tableName.equalsIgnoreCase("ResVulAffProd") || tableName.equals("ResourceToWebHardening") || tableName.contains("DeclinedResToVuln") || tableName.contains("DeclinedResToMSSoftware") || tableName.contains("DeclinedResToWebHardening") || tableName.equalsIgnoreCase("DeclinedResToServerVuln"));
	            	Boolean mcTables = (tableName.equalsIgnoreCase("ResMCDetails") || tableName.contains("DeclinedResToMCDetails"));
	            	if(!vulnTables && !mcTables) {
	            		dataObject = createAddorUpdateDataObject(tableRows, tableName, resourceID);
	            	}
	            	else {
	            		try {
	            			SyMLogger.info(Logger.getLogger("ApiLogger"),PatchSummaryUtil.class.getName(),"addorUpdatePatchScanDiffData","API call from PatchSummaryUtil to update diff data of table: "+tableName);
	            			// Routed rows are written by the vulnerability API itself; nothing is
	            			// added to dataObject on this path.
	            			SMPAPIFactoryProvider.getVulnerabilityAPI().createAddorUpdateDataObject(tableRows, tableName, resourceID);
	            		}
	            		catch (Exception ex) {
	            			SyMLogger.info(Logger.getLogger("ApiLogger"),PatchSummaryUtil.class.getName(),"addorUpdatePatchScanDiffData","VMP not present. Proceed to PMP");
	            		}
	            	}
	            }
	            else if (patchData.get(tableName) instanceof JSONArray) {
	            	JSONArray tableArray = patchData.getJSONArray(tableName);
	            	// Array payloads are handed over only for these names; any other array-valued
	            	// table is skipped without a write.
	            	Boolean vulnTables = (tableName.equals("ResWebProdDetails") || tableName.equals("ResDBProdDetails"));
	            	Boolean mcTables = (tableName.equals("DupResMCAdminUsers") || tableName.equals("DupResMCAVStatus") || tableName.equals("DupResMCTPFirewallStatus") || tableName.equals("DupResMCFirewallStatus") || tableName.equals("DupResMCBitLockerStatus") || tableName.equals("DupResMCShareDetails") || tableName.equals("ResMCAdminUsers") || tableName.equals("ResMCAVStatus") || tableName.equals("ResMCTPFirewallStatus") || tableName.equals("ResMCFirewallStatus") || tableName.equals("ResMCBitLockerStatus") || tableName.equals("ResMCShareDetails") || tableName.equals("ResourceToPortInfo") || tableName.equals("DupResMCLinuxEncryptionStatus") || tableName.equals("DupResMCLinuxSecurityModule"));
	            	if(vulnTables || mcTables) {
	            		try {
	            			SyMLogger.info(Logger.getLogger("ApiLogger"),PatchSummaryUtil.class.getName(),"addorUpdatePatchScanDiffData","API call from PatchSummaryUtil to update full diff data of table: "+tableName);
	            			SMPAPIFactoryProvider.getVulnerabilityAPI().createAddorUpdateDataObject(tableArray, tableName, resourceID);
	            		}
	            		catch (Exception ex) {
	            			SyMLogger.info(Logger.getLogger("ApiLogger"),PatchSummaryUtil.class.getName(),"addorUpdatePatchScanDiffData","VMP not present. Proceed to PMP");
	            			// Rethrowing here stops the remaining tables of the section and,
	            			// through populatePatchScanDiffDetails, rolls back the whole diff
	            			// transaction.
	            			throw ex; 
	            		}
	            	}
	            }
	        	// Writing and then resetting after each table keeps one table's rows from being
	        	// written again with the next. dataObject stays empty for routed tables because
	        	// they do not reassign it.
	        	if(dataObject != null && !dataObject.isEmpty()) {
	        		DataAccess.update(dataObject);
	        		dataObject = new WritableDataObject();
	        	}
            }
        }
        catch (Exception e)
        {
            SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while adding/updating new Data from Patch Scan Diff JSON. ", e);
            e.printStackTrace();
            throw e;
        }
        finally {
        	// Runs even when a table fails and the exception is rethrown, so scan completion is
        	// recorded before the caller's rollback.
        	patchutil.updatePatchScanComplete(resourceID);
        }
    }
    
    /**
     * Builds a DataObject of rows to insert or update for one diff table, reading existing rows to
     * choose between update and insert. Only AffectedPatchStatus and DeclinedAffPatchStatus (both
     * skipped when denyRequestForVMPProfessionalEdition is true), ResourceToMSSoftware and
     * ResourceAppLanguage are handled; keys of any other table are consumed and an empty object is
     * returned. The caller persists the result, but ResourceToMSSoftware deletions and
     * DeletedAffPatchStatus updates are written directly here.
     */
    public DataObject createAddorUpdateDataObject(JSONObject tableRows, String tableName, Long resourceID) throws Exception
    {
    	DataObject dataObject = new WritableDataObject(); 
    	try {
    		Iterator<String> keys = tableRows.keys();
    		// One timestamp is shared by all AffectedPatchStatus rows built in this call.
    		Long currentTime = System.currentTimeMillis();
    		List patchList = new ArrayList();
    		while (keys.hasNext())
    		{
    			// A fresh Row for each key. For ResourceAppLanguage it goes unused, because one
    			// row per language is built below.
    			Row row = new Row(tableName);
    			if(tableName.equals("AffectedPatchStatus") && !(PatchFeatureFlags.getInstance().denyRequestForVMPProfessionalEdition())){
    				// Keys are patch IDs and values are status IDs, for example {"1025":"3"}.
    				// STATUS_ID and UPDATED_TIME are set only after the lookup, so the row used to
    				// find an existing record carries just the resource and patch ID.
    				String patchID = keys.next();
    				String statusID = tableRows.get(patchID).toString();
    				row.set("RESOURCE_ID", resourceID);
    				row.set("PATCH_ID", Long.valueOf(patchID));
    				DataObject existingDataObject = DataAccess.get("AffectedPatchStatus", row);
    				row.set("STATUS_ID", Integer.valueOf(statusID));
    				row.set("UPDATED_TIME",currentTime);
    				if (existingDataObject != null && !existingDataObject.isEmpty())
    				{
    					// The first existing record found becomes the accumulator itself. Later
    					// ones are merged into it, and new records are added to the same object,
    					// so one update writes them all.
    					existingDataObject.updateRow(row);
    					if (dataObject.isEmpty())
    					{
    						dataObject = existingDataObject;
    					}
    					else {
    						dataObject.merge(existingDataObject);
    					}
    				}
    				else
    				{
    					dataObject.addRow(row);
    				}
    			}
    			else if(tableName.equals("ResourceToMSSoftware")) {
    				// Keys are product IDs and values are service pack IDs. Unlike the status
    				// tables, SERVICEPACKID is set before the lookup. A found row is deleted at
    				// once through DataAccess rather than through the returned object, and the new
    				// row is then added in every case.
    				String productID = keys.next();
    				String servicePackID = tableRows.get(productID).toString();
    				row.set("RESOURCE_ID", resourceID);
    				row.set("PRODUCTID", Integer.valueOf(productID));
    				row.set("SERVICEPACKID", Integer.valueOf(servicePackID));
    				DataObject existingDataObject = DataAccess.get("ResourceToMSSoftware", row);
    				if (existingDataObject != null && !existingDataObject.isEmpty())
    				{
    					Row deleteRow = existingDataObject.getFirstRow("ResourceToMSSoftware");
    					DataAccess.delete("ResourceToMSSoftware", deleteRow);
    				}
    				dataObject.addRow(row);
    			}	
    			else if(tableName.equals("DeclinedAffPatchStatus") && !(PatchFeatureFlags.getInstance().denyRequestForVMPProfessionalEdition())){
    				// Same lookup and merge as AffectedPatchStatus but without UPDATED_TIME. Each
    				// patch ID is also collected, so that all of them can be recorded in
    				// DeletedAffPatchStatus once the loop ends.
    				String patchID = keys.next();
    				patchList.add(patchID);
    				String statusID = tableRows.get(patchID).toString();
    				row.set("RESOURCE_ID", resourceID);
    				row.set("PATCH_ID", Long.valueOf(patchID));
    				DataObject existingDataObject = DataAccess.get("DeclinedAffPatchStatus", row);
    				row.set("STATUS_ID", Integer.valueOf(statusID));
    				if (existingDataObject != null && !existingDataObject.isEmpty())
    				{
    					existingDataObject.updateRow(row);
    					if (dataObject.isEmpty())
    					{
    						dataObject = existingDataObject;
    					}
    					else {
    						dataObject.merge(existingDataObject);
    					}
    				}
    				else
    				{
    					dataObject.addRow(row);
    				}
    			}
    			else if(tableName.equals("ResourceAppLanguage")) {
    				// The value is an object with SERVICE_PACK_ID and a comma-separated
    				// LANGUAGE_ID, and one row is built per language. For
    				// {"101":{"SERVICE_PACK_ID":"3","LANGUAGE_ID":"1,5"}} two rows are built, for
    				// languages 1 and 5, each skipped if that exact row already exists.
    				// LANGUAGE_ID is stored as the split string.
    				String productID = keys.next();
    				JSONObject appLangInfo = tableRows.getJSONObject(productID);
    				String servicePackID = appLangInfo.get("SERVICE_PACK_ID").toString();
    				String[] langIDs = appLangInfo.get("LANGUAGE_ID").toString().split(",");
    			    List languageIDList = Arrays.asList(langIDs);
    			    if(languageIDList != null && !languageIDList.isEmpty())
    			    {
	    				for(Iterator langIter = languageIDList.iterator();langIter.hasNext();)
	    				{
		    				Row ralRow = new Row(tableName);
		    				ralRow.set("RESOURCE_ID", resourceID);
		    				ralRow.set("PRODUCT_ID", Long.valueOf(productID));
		    				ralRow.set("SERVICE_PACK_ID", Long.valueOf(servicePackID));
		    				ralRow.set("LANGUAGE_ID", langIter.next());
		    				DataObject existingDataObject = DataAccess.get("ResourceAppLanguage", ralRow);
		    				if (existingDataObject != null && !existingDataObject.isEmpty())
		    				{
		    					continue;
		    				}
		    				dataObject.addRow(ralRow);
	    				}
    			    }
    			}
    			else
    			{
    				// For any other table the key must still be consumed; without this next() the
    				// while loop would never end.
    				keys.next();
    			}
    		}
    		// Runs once after the loop with every declined patch ID of this call, so they share a
    		// single DeletedAffPatchStatus update.
    		if(patchList != null && patchList.size() > 0 && tableName.equalsIgnoreCase("DeclinedAffPatchStatus") && !(PatchFeatureFlags.getInstance().denyRequestForVMPProfessionalEdition())){
    			addOrUpdateDeletedAffPatchStatus(resourceID, patchList);
    		}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    		throw e;
    	}
    	return dataObject;
    }
    
    /**
     * Applies the delete section of a diff. Only object-valued tables are read: array values are
     * ignored and PatchMgmtOSInfo is skipped. The vulnerability and misconfiguration names go to
     * the vulnerability API, and everything else goes to deleteRowsForJSON. These routing lists
     * differ from those in addorUpdatePatchScanDiffData: an object-valued ResMCAdminUsers goes to
     * the vulnerability API here but to the local builder on the add path, so a change to one list
     * does not carry over.
     */
    public void delPatchScanDiffData(JSONObject patchData, Long resourceID) throws Exception
    {
    	String sourceMethod = "delPatchScanDiffData";
    	
        try
        {
        	Iterator<String> keys = patchData.keys();
        	
        	while (keys.hasNext())
            {
        		String tableName = keys.next();
	        	if (patchData.get(tableName) instanceof JSONObject)
	            {
	            	JSONObject tableRows = patchData.getJSONObject(tableName);
	            	Boolean vulnTables = (tableName.equalsIgnoreCase("ResourceToVulnerability") || tableName.equalsIgnoreCase("ResourceToServerVulnerabilities") || tableName.equalsIgnoreCase("ResVulAffProd") || tableName.equalsIgnoreCase("DeclinedResToVuln") || tableName.equalsIgnoreCase("DeclinedResToServerVuln") || tableName.equalsIgnoreCase("DeclinedResToWebHardening") || tableName.equalsIgnoreCase("DeclinedResToMSSoftware"));
	            	Boolean mcTables = (tableName.equalsIgnoreCase("ResMCDetails") || tableName.contains("ResMCAdminUsers") || tableName.contains("ResMCAVStatus") || tableName.equalsIgnoreCase("ResourceToWebHardening") || tableName.contains("DeclinedResToMCDetails"));
	            	if(tableName.equalsIgnoreCase("PatchMgmtOSInfo")) {
	            		continue;
	            	}
	            	if(!vulnTables && !mcTables) {
	            		deleteRowsForJSON(tableRows, tableName, resourceID);
	            	}
	            	else {
	            		try {
	            			SyMLogger.info(Logger.getLogger("ApiLogger"),PatchSummaryUtil.class.getName(),"delPatchScanDiffData","API call from PatchSummaryUtil to delete diff scan data for table: "+tableName);
	            			SMPAPIFactoryProvider.getVulnerabilityAPI().deleteRowsForJSON(tableRows, tableName, resourceID);
	            		}
	            		catch (Exception ex) {
	            			SyMLogger.info(Logger.getLogger("ApiLogger"),PatchSummaryUtil.class.getName(),"delPatchScanDiffData","VMP not present. Proceed to PMP");
	            		}
	            	}
	            }
            }
        }
        catch (Exception e)
        {
            SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while deleting the Data obtained from Patch Scan Diff JSON. ", e);
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Deletes ResourceAppLanguage rows per product: rows of this resource with the product ID, its
     * SERVICE_PACK_ID and any of its comma-separated LANGUAGE_IDs. For product 101 with service
     * pack 3 and languages 1,5, one delete removes rows (101, 3, 1) and (101, 3, 5). The product
     * ID is turned back into a string from the Integer array, so it must match a key of tableRows
     * exactly.
     */
    private void deleteResAppLangRows(Integer prodList[], JSONObject tableRows, String tableName, Long resourceID) throws Exception {
    	String sourceMethod = "deleteResAppLangRows";
    	try {
    		// Every delete built below is bounded to this resource.
    		Criteria resCrit = new Criteria(Column.getColumn(tableName, "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
    		int iter = 0;
    		while(iter < prodList.length) {
    			Criteria criteria = new Criteria();
    			String productID = String.valueOf(prodList[iter++]);
    			JSONObject appLangInfo = tableRows.getJSONObject(productID);
				String servicePackID = appLangInfo.get("SERVICE_PACK_ID").toString();
				String[] langIDs = appLangInfo.get("LANGUAGE_ID").toString().split(",");
			    List languageIDList = Arrays.asList(langIDs);
    			Criteria prodCrit = new Criteria(Column.getColumn("ResourceAppLanguage", "PRODUCT_ID"), productID, QueryConstants.EQUAL);
    			Criteria spCrit = new Criteria(Column.getColumn("ResourceAppLanguage", "SERVICE_PACK_ID"), servicePackID, QueryConstants.EQUAL);
    			Criteria langCrit = new Criteria(Column.getColumn("ResourceAppLanguage", "LANGUAGE_ID"), languageIDList.toArray(), QueryConstants.IN);
    			criteria = resCrit.and(prodCrit.and(spCrit.and(langCrit)));
    			// One delete statement is issued for each product ID.
    			DataAccess.delete(tableName, criteria);
    		}
    	}
    	catch (Exception e)
        {
            SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while deleting the ResourceAppLanguage Data obtained from Patch Scan Diff JSON. ", e);
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Deletes diff rows for the locally handled tables, keyed by the JSON keys.
     * AffectedPatchStatus and DeclinedAffPatchStatus delete by resource and PATCH_ID, with
     * AffectedPatchStatus deletions first recorded in DeletedAffPatchStatus. ResourceToMSSoftware
     * deletes by PRODUCTID, and ResourceAppLanguage goes to deleteResAppLangRows. Other tables get
     * no delete. Non-numeric keys throw NumberFormatException from the converters, and every
     * failure is logged and rethrown.
     */
    public void deleteRowsForJSON(JSONObject tableRows, String tableName, Long resourceID) throws Exception {
    	
    	String sourceMethod = "deleteRowsForJSON";
    	
        try
        {
        	Iterator<String> keys = tableRows.keys();
        	List patchList = new ArrayList();
        	
        	// The keys are copied to a list once, because the same IDs feed both the
        	// DeletedAffPatchStatus record and the delete criteria.
        	patchList = IteratorUtils.toList(keys);
        	
        	// ResourceAppLanguage keys are parsed as Integer product IDs and turned back into
        	// strings to look up each product's object.
        	if(tableName.equals("ResourceAppLanguage")) {
        		deleteResAppLangRows(convertStringToIntegerArray((String[])patchList.toArray(new String[patchList.size()])), tableRows, tableName, resourceID);
        	}
        	else {
        	Criteria criteria = new Criteria(Column.getColumn(tableName, "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
        	if (tableName.equals("AffectedPatchStatus") || tableName.equals("DeclinedAffPatchStatus"))
            {
        		if(tableName.equals("AffectedPatchStatus")) {
        			// Deletions are recorded before the delete, and only for AffectedPatchStatus.
        			// Failures inside addOrUpdateDeletedAffPatchStatus are swallowed, so the
        			// delete below still runs.
        			addOrUpdateDeletedAffPatchStatus(resourceID, patchList);
        		}
                // PATCH_ID keys are parsed as longs, while the ResourceToMSSoftware branch below
                // parses PRODUCTID keys as ints.
                Criteria patchCrit = new Criteria(Column.getColumn(tableName, "PATCH_ID"), convertStringToLongArray((String[])patchList.toArray(new String[patchList.size()])), QueryConstants.IN);
                criteria = criteria.and(patchCrit);
                DataAccess.delete(tableName, criteria);
            }
        	else if(tableName.equals("ResourceToMSSoftware")) {
        		Criteria prodCrit = new Criteria(Column.getColumn("ResourceToMSSoftware", "PRODUCTID"), convertStringToIntegerArray((String[])patchList.toArray(new String[patchList.size()])), QueryConstants.IN);
        		criteria = criteria.and(prodCrit);
        		// Rows of products not listed in the keys are kept.
        		DataAccess.delete(tableName, criteria);
        	}
        }
    }
        catch (Exception e)
        {
            SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while deleting the Data obtained from Patch Scan Diff JSON. ", e);
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Upserts one DeletedAffPatchStatus row per patch for the resource with the current time. One
     * query loads the existing rows for all given patches; each patch then either refreshes
     * UPDATED_TIME on its row or adds a new row, and a single update writes them all. For patches
     * 7 and 9 where only 7 exists, row 7 gets the new time and row 9 is inserted. Errors,
     * including non-numeric IDs, are logged and swallowed.
     */
    public void addOrUpdateDeletedAffPatchStatus(Long resourceID,List patchList) {
    	try {
    	Long[] patchesList = convertStringToLongArray((String[])patchList.toArray(new String[patchList.size()]));
    	if(patchesList != null){
    		Long currentTime = System.currentTimeMillis();
        	DataObject dataObject = new WritableDataObject();
       		Criteria resCriteria = new Criteria(Column.getColumn("DeletedAffPatchStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
       		Criteria patchCriteria = new Criteria(Column.getColumn("DeletedAffPatchStatus", "PATCH_ID"), patchesList, QueryConstants.IN);  		
       		dataObject = DataAccess.get("DeletedAffPatchStatus", resCriteria.and(patchCriteria));
       		for (int i =0; i < patchesList.length; i++)
            {
                Long patchID = patchesList[i];
                Criteria resCrit = new Criteria(Column.getColumn("DeletedAffPatchStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                Criteria patchCrit = new Criteria(Column.getColumn("DeletedAffPatchStatus", "PATCH_ID"), patchID, QueryConstants.EQUAL);
                Criteria criteria = resCrit.and(patchCrit);
                // Filtering the loaded object in memory avoids one query per patch.
                Row existingRow = dataObject.getRow("DeletedAffPatchStatus", criteria);
                if (existingRow != null)
                {
                    existingRow.set("UPDATED_TIME", currentTime);
                    dataObject.updateRow(existingRow);
                }
                else
                {
                    Row row = new Row("DeletedAffPatchStatus");
                    row.set("PATCH_ID", patchID);
                    row.set("RESOURCE_ID", resourceID);
                    row.set("UPDATED_TIME", currentTime);
                    dataObject.addRow(row);
                }
            }
       		// An empty object is not written.
       		if(dataObject != null && !dataObject.isEmpty()) {
        		DataAccess.update(dataObject);
        	}
    		}
    	}
    	
    	catch(Exception e) {
    		SyMLogger.error(queueLogger, sourceClass, "addOrUpdateDeletedAffPatchStatus", "Exception while adding the Data to deletedaffpatchstatus table. ", e);
    		e.printStackTrace();
    	}
    }    
    
    /**
     * Parses each string with Long.parseLong into an array of the same length, so {"12","340"}
     * becomes {12, 340}. A null array, or a non-numeric, blank or out-of-range element, throws;
     * the exception is logged and rethrown, so no partial array is ever returned.
     */
    public Long[] convertStringToLongArray(String[] numbers) throws Exception {
    	
    	String sourceMethod = "convertStringToLongArray";
    	try {
    		Long[] result = new Long[numbers.length];
            for (int i = 0; i < numbers.length; i++) {
                result[i] = Long.parseLong(numbers[i]);
            }
            return result;
   
    	}
    	 catch (Exception e)
         {
             SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while converting the list obtained from to be deleted Patch Scan Diff JSON. ", e);
             e.printStackTrace();
             throw e;
         }
    }
    
    /**
     * Integer counterpart of convertStringToLongArray. Values beyond the int range, such as
     * 3000000000, throw NumberFormatException, which is logged and rethrown.
     */
    public Integer[] convertStringToIntegerArray(String[] numbers) throws Exception {
    	
    	String sourceMethod = "convertStringToIntegerArray";
    	try {
    		Integer[] result = new Integer[numbers.length];
            for (int i = 0; i < numbers.length; i++) {
                result[i] = Integer.parseInt(numbers[i]);
            }
            return result;
   
    	}
    	 catch (Exception e)
         {
             SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while converting the list obtained from to be deleted Patch Scan Diff JSON. ", e);
             e.printStackTrace();
             throw e;
         }
    }
    
    /**
     * Decides whether a diff can be applied. It returns false only when a PatchClientScanStatus
     * row exists for the resource and its LAST_SCAN_TIME_AGENT equals the agent's prevScanTime.
     * Agent 1650 against server 1650 gives false; agent 1650 against server 1700, or no server
     * row, gives true and logs a mismatch line with the resource's customer, name and domain. A
     * missing or non-numeric prevScanTime, or a null server time, throws and is rethrown.
     */
    public boolean isFullScanRequired(JSONObject agentData, Long resourceID) throws Exception
    {
    	String sourceMethod = "isFullScanRequired";
    	boolean isFullScanRequired=true;
    	Long prevScanTime=null;
    	// -11 only marks the log output when no server row exists; it is never compared.
    	Long scanTimeServer=-11L;
    	
    	try
    	{
	    	prevScanTime=Long.valueOf(agentData.get("prevScanTime").toString());
	    
	    	Criteria criteria = new Criteria(new Column("PatchClientScanStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
	    	// Only the first PatchClientScanStatus row found for the resource is read.
	    	DataObject dataObject = DataAccess.get("PatchClientScanStatus", criteria);
	    	if (dataObject!=null && !dataObject.isEmpty() ) {
	    		Row scanRow = dataObject.getFirstRow("PatchClientScanStatus");
	    		scanTimeServer = (Long) scanRow.get("LAST_SCAN_TIME_AGENT");
	    		queueLogger.log(Level.INFO,"isFullScanRequired : Time in server : "+scanTimeServer);
	    		// Compared with longValue, so equal times held in different Long objects still
	    		// match.
	    		if (scanTimeServer.longValue() == prevScanTime.longValue() ){
	    			isFullScanRequired=false;
	    		}
	    	}
	    	else
	    	{
	    		queueLogger.log(Level.INFO,"isFullScanRequired : Time in server is empty");
	    	}    	
	    	
	    	queueLogger.log(Level.INFO,"isFullScanRequired : Time posted by agent :"+String.valueOf(prevScanTime));
	    	if (isFullScanRequired) {
		    	// Resource details are fetched only to write the mismatch line to the scan log.
		    	HashMap res = SoMUtil.getInstance().getResourceHashMap(resourceID);
		    	scanlogger.log(Level.INFO, res.get("CUSTOMER_ID") + "\t" + res.get("NAME")+"\t"+res.get("DOMAIN_NETBIOS_NAME")
		    				+"\t[agent:"+prevScanTime+"|server:"+scanTimeServer+"]+ TimeMismatch FullScan initiated");
	    	}
	    	return isFullScanRequired;
    	}
    	catch(Exception e)
    	{
    		SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while checking if isFullScanRequired. ", e);
    		e.printStackTrace();
    		throw e;
    	}
    }
    
     /**
      * Queues an immediate scan task for a single resource as DC-SYSTEM-USER. A task details
      * record is created first, because its TASK_ID must be placed in the properties before
      * DCTaskExecutor.executeNow runs. A null resourceID still proceeds, with an empty device list
      * and COUNTER 0. Errors are logged and swallowed, so callers such as
      * populatePatchScanDiffDetails cannot tell whether the scan was queued.
      */
     public static void initiateOnDemandScan(Long resourceID)
    {
    	String sourceMethod = "initiateOnDemandScan";
    	ArrayList deviceList = new ArrayList();
    	
    	try
    	{
    		if(resourceID!=null)
    		{
    			deviceList.add(resourceID);
    		}
    		queueLogger.log(Level.INFO,"Patch Management : going to initiate scan for clients "+deviceList);
    		Properties properties = new Properties();
    		properties.put("devices", deviceList);
    		properties.put("COUNTER", new Integer(deviceList.size()));
    		properties.put("operationType", new Integer(4));
    		properties.put("isAgentInstall", false);
    		properties.put("userName", "DC-SYSTEM-USER");
    		properties.put("SCAN_TYPE", "1");
    		properties.put("WAIT_SCAN_TIMEOUT","false");
    		
    		// The task details record is created under the login ID of the system user.
    		Long loginID = DMUserHandler.getUserID("DC-SYSTEM-USER");
    		properties.put("techId",loginID);
    		DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(properties);
            Row taskRow = taskDetailsDO.getRow("TaskDetails");
            Long taskID = (Long) taskRow.get("TASK_ID");
            properties.put("taskId", taskID);
            properties.put("isFromScheduler", false);
            DCTaskExecutor taskScheduler = new DCTaskExecutor();
    		// The same properties object, now carrying taskId, is handed to executeNow.
    		taskScheduler.executeNow(properties);
    		queueLogger.log(Level.INFO,"Patch Management : Patch Data Fetching for"+deviceList+" successfully initiated!!!");
    	}
    	catch(Exception ex)
    	{
    		SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception during initiating on demand scan : "+deviceList, ex);
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Stores the diff-scan switches and change time like updateDiffSettingsWithoutMetaGeneration,
     * but publishes through generateDiffScanSettingsXML, which limits domains to those with
     * managed computers and regenerates each customer's metadata.
     */
    public static void updateDiffSettings(String enableDiff, String enableOneTimeFull)
    {
        try
        {
            addOrUpdatePatchDBDetails("ENABLE_DIFF_SCAN", enableDiff);
            addOrUpdatePatchDBDetails("ENABLE_ONE_TIME_FULL_SCAN", enableOneTimeFull);
            addOrUpdatePatchDBDetails("FULL_SCAN_UPDATED_TIME", Long.toString(System.currentTimeMillis() / 1000));
            generateDiffScanSettingsXML();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Upserts one PatchDBDetails parameter by PARAM_NAME: it inserts a row when none exists and
     * otherwise overwrites PARAM_VALUE. Errors are printed and swallowed, so a failed write leaves
     * the old value without telling the caller.
     */
    public static void addOrUpdatePatchDBDetails(String paramName, String paramValue)
    {
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchDBDetails"));
            selectQuery.addSelectColumn(Column.getColumn("PatchDBDetails",
                    "*"));
            Criteria criteria = new Criteria(Column.getColumn("PatchDBDetails",
                                                              "PARAM_NAME"),
                                             paramName, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null)
            {
                if (dataObject.isEmpty())
                {
                    Row row = new Row("PatchDBDetails");
                    row.set("PARAM_NAME", paramName);
                    row.set("PARAM_VALUE", paramValue);
                    dataObject.addRow(row);
                }
                else
                {
                    // When several rows share the name, only the first is updated.
                    Row row = dataObject.getFirstRow("PatchDBDetails");
                    row.set("PARAM_VALUE", paramValue);
                    dataObject.updateRow(row);
                }
                if (!dataObject.isEmpty())
                {
                    DataAccess.update(dataObject);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Publishes the diff-scan parameters for one customer, or for every customer when customerID
     * is null. The XML file is rewritten for each customer. With a null netBiosName, the metadata
     * names are registered for all of that customer's domains that have managed computers, and the
     * full metadata is regenerated. A named domain is handled only if it belongs to the customer;
     * otherwise only the XML is rewritten. Nothing happens when no parameters are stored, and
     * errors are printed and swallowed.
     */
    public static void generateDiffScanSettingsXML(String netBiosName, Long customerID)
    {
        try
        {
            SelectQuery query =
                new SelectQueryImpl(new Table("PatchDBDetails"));
            Criteria criteria =
                new Criteria(Column.getColumn("PatchDBDetails", "PARAM_NAME"),
                             new String[] {
                "ENABLE_DIFF_SCAN", "ENABLE_ONE_TIME_FULL_SCAN",
                "FULL_SCAN_UPDATED_TIME" }, QueryConstants.IN);
            query.setCriteria(criteria);
            query.addSelectColumn(new Column("PatchDBDetails", "PARAM_ID"));
            query.addSelectColumn(new Column("PatchDBDetails", "PARAM_NAME"));
            query.addSelectColumn(new Column("PatchDBDetails", "PARAM_VALUE"));
            DataObject dobj = SyMUtil.getPersistence().get(query);
                DCMetaDataUtil metadatautil = DCMetaDataUtil.getInstance();
                if(!dobj.isEmpty())
                {
	                Long[] customerIds;
	                if(customerID == null)
	                {
	                    customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
	                }
	                else 
	                {
	                    customerIds = new Long[] { customerID };
	                }
	                for(Long customerId : customerIds)
	                {
	                    String clientdatadir = metadatautil.getClientDataDir(customerId);
	                    String fileName      = clientdatadir + File.separator + "patch-diff-scan-settings.xml";
	                    DCMetaDataUtil.getInstance().generateXML(dobj, fileName, "patch-diff-scan-settings");
	                    Criteria domainCrt = new Criteria(new Column("Resource","CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
	                    // Domains without managed computers are left out, so no metadata is
	                    // registered for them.
	                    domainCrt = domainCrt.and(new Criteria(Column.getColumn("ManagedDomain",
                                "HAS_MANAGED_COMPUTERS"),
               Boolean.TRUE, QueryConstants.EQUAL));
	                    List domainNames = SoMADUtil.getInstance().getManagedDomainNames(domainCrt);
	                    if(netBiosName ==  null)
	                    {
	                    	// Converted to a set, so a domain name listed twice registers once.
	                    	Set<String> domains = new HashSet<String>(domainNames);
	                        metadatautil.addOrUpdateMetaData("patch-diff-scan-settings", customerId.longValue(),domains );
		                    metadatautil.addOrUpdateMetaData("patch-diff-scan-settings-mac", customerId.longValue(), domains);
		                    metadatautil.addOrUpdateMasterRepository("patch-diff-scan-settings", "client-data" + File.separator + customerId, "patch-diff-scan-settings.xml", 300, customerId);
		                    metadatautil.addOrUpdateMasterRepository("patch-diff-scan-settings-mac", "client-data" + File.separator + customerId, "patch-diff-scan-settings.xml", 300, customerId);
			                    metadatautil.generateMetaData(customerId,true);
	                    }
	                    else if(domainNames.contains(netBiosName))
	                    {
	                        metadatautil.addOrUpdateMetaData("patch-diff-scan-settings", customerId.longValue(), netBiosName);
	                        metadatautil.addOrUpdateMetaData("patch-diff-scan-settings-mac", customerId.longValue(), netBiosName);
	                        metadatautil.addOrUpdateMasterRepository("patch-diff-scan-settings", "client-data"+File.separator+customerId, "patch-diff-scan-settings.xml", 300,
	        	                        																				customerId);
	        	        metadatautil.addOrUpdateMasterRepository("patch-diff-scan-settings-mac", "client-data"+File.separator+customerId, "patch-diff-scan-settings.xml", 300,
	        	        		                                                                                        customerId);
	        	        DCMetaDataUtil.getInstance().generateMetaData(customerId,netBiosName);
	                    }
	                }
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Convenience form that covers all customers and all domains.
     */
    public static void generateDiffScanSettingsXML()
    {
        generateDiffScanSettingsXML(null, null);
    }
    
    /**
     * Runs a resource-only patch summary synchronously through PatchReportHandler for the given
     * customer and resources. The list must hold Long values because it is copied into a Long
     * array. Any failure, including an ArrayStoreException from that copy, is logged as a warning
     * and not rethrown.
     */
    public void summaryGenerationForResource(ArrayList resourceList, Long customerID) throws Exception
    {
        try
        {
            Properties prop = new Properties();
            Properties summaryProp = new Properties();
            summaryProp.put("customerId", customerID);
            summaryProp.put("IS_ONLY_RESOURCE_SUMMARY", "true");
            summaryProp.put("resourceList", ((Long[])resourceList.toArray(new Long[resourceList.size()])));
            logger.log(Level.INFO, "Generating patch summary after resource scan");
            PatchReportHandler prh = new PatchReportHandler();
            prh.patchScanSummaryGen(summaryProp);
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Exception while generating summary for the resource:"+resourceList+" Details: {0}", e);
        }
    }
    
    /**
     * Splits str with String.split, so delim is a regular expression: splitting 1.2.3 on a plain
     * dot yields no elements, whereas the pattern \. yields 1, 2 and 3. The pieces are added as
     * Strings, and a null str is caught, returning an empty list.
     */
    public ArrayList convertAsLongArrayList(String str, String delim)
    {
        ArrayList list = new ArrayList();
        try
        {
            String[] strList = str.split(delim);
            for (Object str1 : strList)
            {
                list.add(str1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return list;
    }
    
    /**
     * Regenerates patch summaries after a DB sync. A sync time of -1 triggers a full summary;
     * otherwise only the superseded, no-config and deleted patches since that time are handled.
     * @param lastSyncTime
     */
    public void generateSummaryAfterDBSync(Long lastSyncTime)
    {
        try
        {
        	// A null lastSyncTime fails the unboxing comparison; the exception is logged and
        	// nothing is regenerated.
        	if(lastSyncTime != -1){
        		Long[] patchList = getSupercededPatchList(lastSyncTime);
        		Long[] noConfigPatchList = getNoConfigPatchList(lastSyncTime);
        		Long[] deletedPatches = getDeletedPatches(lastSyncTime);
        		// IDs from the three queries are concatenated without removing duplicates. Each
        		// query returns null when it finds nothing or fails, so each array is checked
        		// before use.
        		ArrayList patchesList = new ArrayList();
        		if(patchList != null){
        			for (Long patchlist : patchList)
                        {
                            patchesList.add(patchlist);
                        }
        		}
        		if(noConfigPatchList != null){
        			for (Long patchlist : noConfigPatchList)
                        {
                            patchesList.add(patchlist);
                        }
        		}
        		if(deletedPatches != null){
        			for (Long patchlist : deletedPatches)
                        {
                            patchesList.add(patchlist);
                        }
        		}
        		patchList = ((Long[])patchesList.toArray(new Long[patchesList.size()]));
        		logger.log(Level.INFO, "Going to generate summary after DB sync ");
        		if(patchList!=null && patchList.length > 0)
            	{
                	logger.log(Level.INFO, "Going to generate summary after DB sync for the suprceded patches size: "+patchList.length+" and list: "+patchList );
                	// Superseded, no-config and deleted patches all go through the
                	// superseded-patch refresh, across every customer in the database.
                	Long[] custArray=CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
                	updateTechSummaryForSupersededPatches(patchList, custArray);
            	}        		
        	}else{
        		// Full path: all patch status is regenerated as DC-SYSTEM-USER, and
        		// IS_FULL_SUMMARY_REQUIRED is then cleared, so updateFullSummaryIfRequired does
        		// not run a second full summary.
        		logger.log(Level.INFO, "Going to generate full summary after DB sync");
        		PatchReportHandler reportHandler = new PatchReportHandler();
    			Properties prop = new Properties();
    			prop.put("userName", "DC-SYSTEM-USER");
    			prop.put("IS_FULL_SUMMARY", "true");
    			reportHandler.updatePatchStatus(prop);
    			updatePatchReportDetails("IS_FULL_SUMMARY_REQUIRED", "false");
        	}       	
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Problem while generating summary after DB sync", e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the distinct IDs of patches whose PatchDetails.UPDATED is later than lastSyncTime
     * and whose Patch row has ISSUPERCEDED equal to 1. It returns null when there are none or the
     * query fails, so callers must check for null.
     */
    public Long[] getSupercededPatchList(Long lastSyncTime)
    {
        Long[] patchList = null;
        try {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchDetails"));
        Column patchCol = Column.getColumn("PatchDetails", "PATCHID");
        selectQuery.setDistinct(true);
        Criteria criteria = new Criteria(Column.getColumn("PatchDetails", "UPDATED"), lastSyncTime, QueryConstants.GREATER_THAN);
        Criteria joinCrit1 = new Criteria(Column.getColumn("PatchDetails", "PATCHID"), Column.getColumn("Patch", "PATCHID"), QueryConstants.EQUAL);
        Criteria joinCrit2 = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 1, QueryConstants.EQUAL);
        joinCrit1 = joinCrit1.and(joinCrit2);
        Join join = new Join("PatchDetails", "Patch", joinCrit1, Join.INNER_JOIN);
        selectQuery.addJoin(join);
        selectQuery.setCriteria(criteria);
        selectQuery.addSelectColumn(patchCol);
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);   
                if (!dataObject.isEmpty()) {
                	patchList = PatchUtil.getInstance().getLongArrayFromDO(dataObject,"PatchDetails","PATCHID");
        }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        return patchList;
    }
    
    /**
     * Same shape as getSupercededPatchList, but it joins PMPatchType and keeps patches whose
     * STATUS is 1.
     */
    public Long[] getNoConfigPatchList(Long lastSyncTime)
    {
        Long[] patchList = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchDetails"));
            Column patchCol = Column.getColumn("PatchDetails", "PATCHID");
            selectQuery.setDistinct(true);
            Criteria criteria = new Criteria(Column.getColumn("PatchDetails", "UPDATED"), lastSyncTime, QueryConstants.GREATER_THAN);
            Criteria joinCrit1 = new Criteria(Column.getColumn("PatchDetails", "PATCHID"), Column.getColumn("PMPatchType", "PATCHID"), QueryConstants.EQUAL);
            Criteria joinCrit2 = new Criteria(Column.getColumn("PMPatchType", "STATUS"), 1, QueryConstants.EQUAL);
            joinCrit1 = joinCrit1.and(joinCrit2);
            Join join = new Join("PatchDetails", "PMPatchType", joinCrit1, Join.INNER_JOIN);
            selectQuery.addJoin(join);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(patchCol);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);   
                    if (!dataObject.isEmpty()) {
                    	patchList = PatchUtil.getInstance().getLongArrayFromDO(dataObject,"PatchDetails","PATCHID");
            }
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            return patchList;
        }
    
    /**
     * lastSyncTime is not used, so each call returns every orphaned patch ID, or null when there
     * is none or the query fails.
     */
    public Long[] getDeletedPatches(Long lastSyncTime)
    {
        Long[] patchList = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ScopeAffPatchStatus"));
            Column patchCol = Column.getColumn("ScopeAffPatchStatus", "PATCH_ID");
            selectQuery.setDistinct(true);
            // Patches still referenced in ScopeAffPatchStatus but no longer present in Patch
            Criteria criteria = new Criteria(Column.getColumn("Patch", "PATCHID"), null, QueryConstants.EQUAL);
            Criteria joinCrit1 = new Criteria(Column.getColumn("ScopeAffPatchStatus", "PATCH_ID"), Column.getColumn("Patch", "PATCHID"), QueryConstants.EQUAL);
            Join join = new Join("ScopeAffPatchStatus", "Patch", joinCrit1, Join.LEFT_JOIN);
            selectQuery.addJoin(join);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(patchCol);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);   
                    if (!dataObject.isEmpty()) {
                    	patchList = PatchUtil.getInstance().getLongArrayFromDO(dataObject,"ScopeAffPatchStatus","PATCH_ID");
            }
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            return patchList;
        }
    
    /**
     * Collects TECH_ID from each Row of the iterator, skipping null rows, then removes duplicates
     * while keeping first-seen order. An element that is not a Row ends the loop with a printed
     * exception, and the IDs gathered so far are returned without deduplication.
     */
    public ArrayList getTechListFromItr(Iterator itr) {
    	ArrayList  techList = new ArrayList();
    	try {
        while(itr.hasNext())
        {
            Row row = (Row) itr.next();
            if(row != null) {
            	Long techID = (Long) row.get("TECH_ID");
            	techList.add(techID);
            }
        }
        if(techList != null && !techList.isEmpty()) {
        	techList = removeDuplicatesInArrayList(techList);
        }
    }
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return techList;
    }
    
    /**
     * Refreshes the scope reports touched by the given patches. Scopes are looked up before
     * deletePatchRowsForScopes clears ScopeAffPatchStatus, because the lookup joins that same
     * table; swapping the order would find no scopes to refresh. Scopes are grouped by type and
     * each group is regenerated with updateScopePatchReports, after which remote-office scopes get
     * branch-office processing. customerIDs is not read. Errors are printed and swallowed.
     */
    public void updateTechSummaryForSupersededPatches(Long[] patchList, Long[] customerIDs)
    {
        try
        {
            logger.log(Level.FINEST, "updateTechSummaryForSupersededPatches invoked");
            Map<Long, Integer> scopeMap = getScopeListForSupercededPatch(patchList);
            ScopePatchReportHandler srh = new ScopePatchReportHandler();
            deletePatchRowsForScopes(patchList);
            HashMap<Integer,ArrayList<Long>> scopeTypeTosummaryScopeId = new HashMap<Integer,ArrayList<Long>>();
            List<Long> boScopes = new ArrayList<Long>();
            // Scopes 10 and 11 of one type and 20 of another give two groups, {10, 11} and {20},
            // so updateScopePatchReports is called twice.
            for(Long scopeId : scopeMap.keySet()){
            	Integer scopeType = scopeMap.get(scopeId);
            	if(!scopeTypeTosummaryScopeId.containsKey(scopeType)) {
            		    scopeTypeTosummaryScopeId.put(scopeType, new ArrayList<Long>());
            		}
            	scopeTypeTosummaryScopeId.get(scopeType).add(scopeId);
            	// Remote-office scopes are also collected separately, for
            	// performBranchOfficeRelatedOperations after all report updates.
            	if(scopeType == SummaryScopeConstants.REMOTE_OFFICE) {
            		boScopes.add(scopeId);
            	}
            }
            Set<Integer> SCOPETYPE  = scopeTypeTosummaryScopeId.keySet();
            ArrayList<Long> scopeTypeScopeList = null;
            for (Integer type1 : SCOPETYPE) {
                    scopeTypeScopeList  =   scopeTypeTosummaryScopeId.get(type1);
                    Long[] scopelistall = scopeTypeScopeList.toArray(new Long[scopeTypeScopeList.size()]);
                    logger.log(Level.FINE, "updateTechSummaryForSupersededPatches for ScopeType:: "+type1+ " updateTechSummaryForSupersededPatches::scope list :: "+Arrays.toString(scopelistall));
                    srh.updateScopePatchReports(scopelistall,type1);
            }
            if(boScopes.size() > 0) {
            	srh.performBranchOfficeRelatedOperations(boScopes);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns true when the submitted health settings differ from the stored AdvSysHealthSettings
     * row. Any of the three flags differing gives true. When all three match and third-party
     * inclusion is on, the submitted TP_LIST is compared with the stored application IDs. Without
     * a stored row, the stored flags count as false. A flag missing from properties throws, and
     * the method then returns false.
     */
    public boolean isFullSummaryRequiredAfterHeathSettings(Properties properties,Long custID){
    	boolean isRequired = false;
		try
		{	
	    	DataObject advSettingsDO = SystemHealthPolicyUtil.getInstance().getHealthAdvDO(custID);
	    	Boolean is_excl_tp = (Boolean) properties.get("TPEXCLUDE");
	    	Boolean is_incl_tp = (Boolean) properties.get("TPINCLUDE");   	
	    	Boolean is_incl_app = (Boolean) properties.get("CONSIDERAPPROVED");
	    	Boolean is_excl_tp_db = false;
	    	Boolean is_incl_tp_db = false;
	    	Boolean is_incl_app_db = false;
	    	if (advSettingsDO != null && !advSettingsDO.isEmpty())
	        { 		
				Row row = advSettingsDO.getFirstRow("AdvSysHealthSettings");
				if(row != null) {
					is_excl_tp_db = (Boolean) row.get("IS_EXCLUDE_TP");
					is_incl_tp_db = (Boolean) row.get("IS_INCLUDE_TP_CONFIGURED");
					is_incl_app_db = (Boolean) row.get("IS_INCL_ONLY_APPROVED_PATCH");
				}
	        }
	    	if(is_excl_tp.equals(is_excl_tp_db)&&is_incl_tp.equals(is_incl_tp_db)&&is_incl_app.equals(is_incl_app_db)){
	    		if(is_incl_tp){
	            	String[] TPList = (String[]) properties.get("TP_LIST");
	                Long[] TP_List = null;
	                if((TPList != null)&&(TPList.length>0))
	                {
	                    TP_List = convertStringToLongArray(TPList);
	                    Long[] TP_List_DB = null;
	                    List appList = new ArrayList();
	                    DataObject inclAppDO = SystemHealthPolicyUtil.getInstance().getInclTPAppDO(custID);
	                    if((inclAppDO != null) && (!inclAppDO.isEmpty())){
	                    	Iterator itr = inclAppDO.getRows("IncludedTPAppForHealthCalc");
	                        while(itr.hasNext())
	                        {
	                            Row appRow = (Row) itr.next();
	                            appList.add((Long) appRow.get("APPLICATION_ID"));
	                        }
	                    }
	                    if((appList != null)&&(appList.size()>0)){
		                    TP_List_DB = (Long[]) appList.toArray(new Long[appList.size()]);
		                    // The stored IDs are sorted before Arrays.equals, which compares
		                    // position by position, so the submitted list matches only when it
		                    // holds the same IDs in ascending order. When either list is empty, no
		                    // difference is reported.
		                    Arrays.sort(TP_List_DB);
		                 	if(!(Arrays.equals(TP_List, TP_List_DB))){
		                 		isRequired = true;
		                    }
	                    }
	                }
	            }
	    	}else{
	    		isRequired = true;
	    	}    
      }
		catch (Exception exp) {
		exp.printStackTrace();
		}
      	return isRequired;
    }
    
    /**
     * Only writes an info log line; neither argument is read.
     */
    public void updateTechSummaryForNewPatches(Long[] patchList,Long[] customerIDs)
    {
        try
        {
            SyMLogger.info(logger, sourceClass, "generateCustomersSummary", "Updated AffectedPatchStatus(Tech/cust) Table");			
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        
    }
    
    /**
     * Regenerates scope patch reports for every summary scope linked to the given technicians,
     * plus each listed customer's own summary scope. Scope types come from SummaryScopeDefn, and a
     * customer scope not found there is added as CUSTOMER_OR_ALL_MANAGED_COMP. Only the customer,
     * technician, custom-group and remote-office types are regenerated; other types are grouped
     * but skipped. Remote-office scopes also get branch-office processing. Errors are printed and
     * swallowed.
     */
    public void updateScopeReportsForTechList(ArrayList techList, Long[] custIDs) {
        try
        {
        	ScopePatchReportHandler srh = new ScopePatchReportHandler();
        	Map<Long, Integer> scopeMap = new HashMap<Long, Integer>();
        	
        	SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SummaryScopeDefn"));
			selectQuery.addJoin(new Join("SummaryScopeDefn", "TechnicianScopeRel", new String[]{"SUMMARY_SCOPE_ID" }, new String[]{"SUMMARY_SCOPE_ID"}, Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("SummaryScopeDefn", "*"));
			selectQuery.setCriteria(new Criteria(Column.getColumn("TechnicianScopeRel", "TECH_ID"), techList.toArray(new Long[techList.size()]), QueryConstants.EQUAL));
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if(dataObject != null && !dataObject.isEmpty()){
				Iterator<Row> sumScpDefRowItr = dataObject.getRows("SummaryScopeDefn");
				while(sumScpDefRowItr.hasNext()){
					Row sumScpDefRow = sumScpDefRowItr.next();
					scopeMap.put((Long)sumScpDefRow.get("SUMMARY_SCOPE_ID"),(Integer)sumScpDefRow.get("SCOPE_TYPE"));
				}
			}
			
			// Each customer's own summary scope is added, so customer-wide reports are refreshed
			// even when no listed technician is linked to that scope.
			for (Long custId : custIDs) {
				Long summaryScopeId = PatchUtil.getInstance().getSummaryScopeIdForCustomer(custId);
				// A type read from SummaryScopeDefn takes precedence; the default type is used
				// only when the customer scope was not found through the technicians.
				if(!scopeMap.containsKey(summaryScopeId)) {
					scopeMap.put(summaryScopeId, SummaryScopeConstants.CUSTOMER_OR_ALL_MANAGED_COMP);
				}
			}
        	HashMap<Integer,ArrayList<Long>> ScopeTypeTosummaryScopeId = new HashMap<Integer,ArrayList<Long>>();
            List<Long> boScopes = new ArrayList<Long>();
            for(Long scopeId : scopeMap.keySet()){
            	Integer scopeType = scopeMap.get(scopeId);
            	if(!ScopeTypeTosummaryScopeId.containsKey(scopeType)) {
            		ScopeTypeTosummaryScopeId.put(scopeType, new ArrayList<Long>());
            	}
            	ScopeTypeTosummaryScopeId.get(scopeType).add(scopeId);
            	if(scopeType == SummaryScopeConstants.REMOTE_OFFICE) {
            		boScopes.add(scopeId);
            	}
            }
            Set<Integer> SCOPETYPE  = ScopeTypeTosummaryScopeId.keySet();
            ArrayList<Long> ScopeListallmanagcomp = null;
            ArrayList<Long> ScopeListtech = null;
            ArrayList<Long> ScopeListccg = null;
            ArrayList<Long> ScopeListro = null;
            // The four type checks are independent ifs, so a type matching none of them is not
            // regenerated.
            for (Integer type1 : SCOPETYPE) {
                if(type1.equals(SummaryScopeConstants.CUSTOMER_OR_ALL_MANAGED_COMP)){
                    ScopeListallmanagcomp  =   ScopeTypeTosummaryScopeId.get(type1);
                    Long[] scopelistall = ScopeListallmanagcomp.toArray(new Long[ScopeListallmanagcomp.size()]);
                        srh.updateScopePatchReports(scopelistall,type1);
                    }
                    if(type1.equals(SummaryScopeConstants.TECHNICIAN)){
                    	ScopeListtech = ScopeTypeTosummaryScopeId.get(type1);
                        Long[] scopelist = ScopeListtech.toArray(new Long[ScopeListtech.size()]);
                        srh.updateScopePatchReports(scopelist,type1);
                    }
                    if(type1.equals(SummaryScopeConstants.CUSTOM_GROUP)){
                    	ScopeListccg = ScopeTypeTosummaryScopeId.get(type1);
                        Long[] scopelistcg = ScopeListccg.toArray(new Long[ScopeListccg.size()]);
                        srh.updateScopePatchReports(scopelistcg,type1);
                    }
                    if(type1.equals(SummaryScopeConstants.REMOTE_OFFICE)){
                    	ScopeListro = ScopeTypeTosummaryScopeId.get(type1);
                        Long[] scopelistro = ScopeListro.toArray(new Long[ScopeListro.size()]);
                        srh.updateScopePatchReports(scopelistro,type1);
                    }
            }
            if(boScopes.size() > 0) {
            	srh.performBranchOfficeRelatedOperations(boScopes);
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        
    }
    
    /**
     * Reads the WINDOWS_LAST_RELEASE_TIME crawler parameter through a direct RelationalAPI
     * connection and parses it as a long. It returns -1 when the parameter is absent or
     * unparsable, or on any failure. The connection and data set are closed in finally, and a
     * close failure is only logged at debug level.
     */
    public Long getPrevSyncTime(){
    	Long prevSyncTime = -1l;
    	Connection conn = null;
    	DataSet ds = null;
    	try {
    		SelectQuery sq = new SelectQueryImpl(Table.getTable("StaticCrawlerParams"));
	    	Column col = new Column("StaticCrawlerParams", "PARAM_VALUE");
	    	sq.addSelectColumn(col);
	    	Criteria criteria = new Criteria(Column.getColumn("StaticCrawlerParams", "PARAM_NAME"), "WINDOWS_LAST_RELEASE_TIME", QueryConstants.EQUAL);
			sq.setCriteria(criteria);			
            RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sq,conn);
			// Only the first result row is read.
			if(ds != null && ds.next()){
    			prevSyncTime = Long.parseLong((String) ds.getValue(1));
    		}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}finally {
    		try {
    			if(conn != null) {
    				conn.close();
    			}
    			if(ds != null) {
    				ds.close();
    			}
    		}
    		catch (Exception e) {
    			SyMLogger.debug(logger, sourceClass, "getPrevSyncTime", "Could not close the connection!!"+e);
    		}
    	}
    	return prevSyncTime;
    }
    
    /**
     * Recomputes resource health for the customer, then refreshes scope reports for every login
     * holding PatchMgmt_Read or Report_Read.
     */
    public void generateSummaryAfterHealthSettings(Long custID){
    	try	
    	{
    		PatchReportHandler patchReportHandler=new PatchReportHandler();
    		patchReportHandler.updateResourceHealthStatus(custID, null);
    		ArrayList techArray=DMUserHandler.getLoginIDsForAAARoleName("PatchMgmt_Read");
    		ArrayList reportTechArray=DMUserHandler.getLoginIDsForAAARoleName("Report_Read");
    		// The contains check keeps each login once: with [1, 2] and [2, 3] the list becomes
    		// [1, 2, 3].
    		if(reportTechArray.size()>0){
    			for(int rt=0;rt<reportTechArray.size();rt++){
    				Long reportReadTechId=(Long) reportTechArray.get(rt);
    				if(!techArray.contains(reportReadTechId)){techArray.add(reportReadTechId);}
    			}
    		}
    		// The shared instance does the refresh, whichever instance called this method.
    		getInstance().updateScopeReportsForTechList(techArray,new Long[]{custID});	
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Reads LAST_TECH_SUMMARY_TASK_TIME from PatchReportDetails as a long, or -1 when it is
     * missing. DeletedPatchStatusCleanup derives its cutoff from this value.
     */
    public Long getLastTechSummaryTaskTime() {
    	Long summaryTime = -1l;
    	try {
    		Criteria criteria = new Criteria(Column.getColumn("PatchReportDetails", "PARAM_NAME"), "LAST_TECH_SUMMARY_TASK_TIME", QueryConstants.EQUAL);
    		DataObject dataObject = DataAccess.get("PatchReportDetails", criteria);
    		if(dataObject != null && !dataObject.isEmpty()) {
    			Row row = dataObject.getFirstRow("PatchReportDetails");
    			// PARAM_VALUE must hold a numeric string; otherwise the exception is printed and
    			// -1 is returned.
    			if(row != null){
    				summaryTime =  Long.valueOf((String)row.get("PARAM_VALUE"));
    			}
    		}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	return summaryTime;
    }
    
    /**
     * Counts ManagedComputer rows in the successful-scan data set for the customer, login and
     * time. A null or empty set, or a reported size of -1, gives 0.
     */
    public static Integer getSuccessfullyScannedComputersCount(Long customerID, Long loginID, Long summaryTime) {
    		PatchUtil.getInstance();
			DataObject dobj = PatchUtil.getSucessFulScanDiffDO(customerID, loginID, summaryTime,Boolean.FALSE);
			Integer size=0;
			if(dobj!=null && !dobj.isEmpty()){
				size = dobj.size("ManagedComputer");
				size = (size.intValue() != -1 ) ? size.intValue() : 0 ;
			}
			return size;
    }
    
    /** Stores the time when the summary generation was initiated.. 
     * @param currentTime
     */
    public void setLastTechSummaryTaskTime(String currentTime) {
    	try {
    		if(currentTime != null && !currentTime.equals("")){
    			Criteria criteria = new Criteria(Column.getColumn("PatchReportDetails", "PARAM_NAME"), "LAST_TECH_SUMMARY_TASK_TIME", QueryConstants.EQUAL);
        		DataObject dataObject = DataAccess.get("PatchReportDetails", criteria);
        		if(dataObject != null && !dataObject.isEmpty()) {
        			Row row = dataObject.getFirstRow("PatchReportDetails");
        			if(row != null){
        				row.set("PARAM_VALUE", currentTime);
        				dataObject.updateRow(row);
        			}
        		}
        		else {
        			Row row = new Row("PatchReportDetails");
        			row.set("PARAM_NAME", "LAST_TECH_SUMMARY_TASK_TIME");
        			row.set("PARAM_VALUE", currentTime);
        			dataObject.addRow(row);
        		}
        		DataAccess.update(dataObject);
        		logger.log(Level.INFO, "setLastTechSummaryTaskTime::time is ::"+currentTime);
    		}
    	} 	
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Removes duplicates in place while keeping first-occurrence order through LinkedHashSet, so
     * [5, 3, 5, 7, 3] becomes [5, 3, 7]. The same list object is returned.
     */
    public ArrayList removeDuplicatesInArrayList(ArrayList listItems) {
    	try {
    		Set dupeRemovedList = new LinkedHashSet(listItems);       
    		listItems.clear();
    		listItems.addAll(dupeRemovedList);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	return listItems;
    }
    
    /**
     * Refreshes counts in the ScopePatchReports row of the technician's summary scope, restricted
     * to the customer's scope on MSP setups, and only when computers have scanned successfully
     * since the relevant summary time. summaryType 13 refreshes health and affected-patch counts
     * against REPORT_GENERATED_ON, 11 only affected-patch counts against PATCH_SUMMARY_TIME, and
     * 12 only health counts against SYSTEM_SUMMARY_TIME. Any other value updates nothing, though
     * the loaded report is still saved.
     */
    public void checkAndUpdateTechReports(Long techID ,Long customerID, Integer summaryType) {
        try {
    		int scanCount=0;
    		HashMap detailsMap = new HashMap();
    		boolean isupdated = false;
    		Long updatedTime = System.currentTimeMillis();
    		String timeColumn = "REPORT_GENERATED_ON";
    		ScopePatchReportHandler srh = new ScopePatchReportHandler();
    		
    		// detailsMap is passed to the ScopePatchReportHandler count updaters with the
    		// customer, table, scope and scope type keys set here and below.
    		detailsMap.put("CUST_ID",new Long[]{customerID});
    		DataObject patchReportDO = SyMUtil.getPersistence().constructDataObject();
    		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SummaryScopeDefn"));
    		selectQuery.addJoin(new Join("SummaryScopeDefn", "TechnicianScopeRel", new String[]{"SUMMARY_SCOPE_ID" }, new String[]{"SUMMARY_SCOPE_ID"}, Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("TechnicianScopeRel", "TECH_ID"), techID, QueryConstants.EQUAL);
			// On MSP setups the criteria add the customer's summary scope, so only that scope of
			// the technician matches.
			if(CustomerInfoUtil.getInstance().isMSP()){
				criteria = criteria.and(new Criteria(Column.getColumn("TechnicianScopeRel", "SUMMARY_SCOPE_ID"), PatchUtil.getInstance().getSummaryScopeIdForCustomer(customerID), QueryConstants.EQUAL));
			}			
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(Column.getColumn("SummaryScopeDefn", "*"));
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if(dataObject != null && !dataObject.isEmpty()){
				// getRow yields a single row, so when several scopes match only that one is
				// refreshed.
				Row summaryScopeDefnRow = dataObject.getRow("SummaryScopeDefn");
				if(summaryScopeDefnRow != null){
					Long scopeId = (Long) summaryScopeDefnRow.get("SUMMARY_SCOPE_ID");
					int scopeType = (Integer) summaryScopeDefnRow.get("SCOPE_TYPE");
					detailsMap.put("TABLE_NAME", "ScopePatchReports");
		        	detailsMap.put("SCOPE_ID", new Long[]{scopeId});
		        	detailsMap.put("SCOPE_TYPE", scopeType);
		        	patchReportDO = SyMUtil.getPersistence().get("ScopePatchReports", new Criteria(Column.getColumn("ScopePatchReports", "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.EQUAL));
		        	
		        	if(summaryType.intValue() == 13) {
		        		Long summaryTime = getLastSummaryGenrateTime(techID, customerID, "REPORT_GENERATED_ON");
		        		scanCount = getSuccessfullyScannedComputersCount(customerID, techID, summaryTime);
		        		if(scanCount>0){
		        			srh.updateResourceHealthCount(patchReportDO, detailsMap);
		        			srh.updateAffectedPatchCount(patchReportDO, detailsMap);
		        		}
		        	}else if(summaryType.intValue() == 11) {
		        		Long summaryTime = getLastSummaryGenrateTime(techID, customerID, "PATCH_SUMMARY_TIME");
		        		scanCount = getSuccessfullyScannedComputersCount(customerID, techID, summaryTime);
		        		if(scanCount>0){
		        			srh.updateAffectedPatchCount(patchReportDO, detailsMap);
		        		}          		
		        	}else if(summaryType.intValue() == 12) {
		        		Long summaryTime = getLastSummaryGenrateTime(techID, customerID, "SYSTEM_SUMMARY_TIME");
		        		scanCount = getSuccessfullyScannedComputersCount(customerID, techID, summaryTime);
		        		if(scanCount>0){
		        			srh.updateResourceHealthCount(patchReportDO, detailsMap);
		        		}
		        	}
		        	SyMUtil.getPersistence().update(patchReportDO);
				}
			}        	
        }
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Returns the given time column of the first ScopePatchReports row for the technician's scope,
     * narrowed to the customer's scope on MSP setups when customerId is given. It returns -1 when
     * no row exists or on failure, and null when the column itself is null.
     */
    public Long getLastSummaryGenrateTime(Long loginID, Long customerId, String timeColumn){
    	Long techSummaryTime = -1l;
    	try {
    		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ScopePatchReports"));
            selectQuery.addSelectColumn(Column.getColumn("ScopePatchReports", "*"));
            selectQuery.addJoin(new Join("ScopePatchReports", "TechnicianScopeRel", new String[]{"SUMMARY_SCOPE_ID" }, new String[]{"SUMMARY_SCOPE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("TechnicianScopeRel", "TECH_ID"), loginID, QueryConstants.EQUAL);
            if(customerId != null && CustomerInfoUtil.getInstance().isMSP()){
            	criteria = criteria.and(new Criteria(Column.getColumn("TechnicianScopeRel", "SUMMARY_SCOPE_ID"), PatchUtil.getInstance().getSummaryScopeIdForCustomer(customerId), QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
    		DataObject dObj = SyMUtil.getPersistence().get(selectQuery);
    		if(!dObj.isEmpty()) {
    			Row tempRow = dObj.getFirstRow("ScopePatchReports");
    			techSummaryTime = (Long)tempRow.get(timeColumn);
    		}
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return techSummaryTime;
    }
    
    /**
     * Deletes DeletedAffPatchStatus rows by comparing UPDATED_TIME with a cutoff 30 days
     * (2,592,000,000 ms) before the last tech summary task time, using query operator code 6. With
     * a last summary time of 5,000,000,000 the cutoff is 2,408,000,000. Errors are printed and
     * swallowed.
     */
    public void DeletedPatchStatusCleanup() {
    	try {
    	Long monthTime=2592000000L;
    	Long lastSummaryGeneratedTime = getInstance().getLastTechSummaryTaskTime();
    	Long oldPatchesTime = lastSummaryGeneratedTime - monthTime;
    	Criteria criteria = new Criteria(Column.getColumn("DeletedAffPatchStatus", "UPDATED_TIME"), oldPatchesTime, 6);
    	DataAccess.delete(criteria);
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    }
    
    /**
     * Sets the named time column, and DB_UPDATED_TIME to now, on the TechnicianPatchReports row
     * for the technician and customer in one update query. No matching row means no change, and
     * errors are printed and swallowed. timeColumn must name a real column of that table.
     */
    public void updateTechSummaryTime(Long techID , Long customerID , String timeColumn , Long summaryTime) {
    	try {
    		UpdateQuery updateQuery = new UpdateQueryImpl("TechnicianPatchReports");
            Criteria techCrit = new Criteria(Column.getColumn("TechnicianPatchReports", "TECH_ID"), techID, QueryConstants.EQUAL);
            Criteria custCrit = new Criteria(Column.getColumn("TechnicianPatchReports", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            Criteria criteria = techCrit.and(custCrit);
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn(timeColumn, summaryTime);
            updateQuery.setUpdateColumn("DB_UPDATED_TIME",System.currentTimeMillis());
            SyMUtil.getPersistence().update(updateQuery);
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * A pending full summary takes priority: it regenerates everything and clears
     * IS_FULL_SUMMARY_REQUIRED. Otherwise, if no remote-office scope has a report yet,
     * remote-office summaries are generated, for each customer's branch-office scopes on MSP
     * setups and for all remote-office scopes on other setups.
     */
    public void updateFullSummaryIfRequired() {
    	try {
    		if(isFullSummaryRequired()) {
    			PatchReportHandler reportHandler = new PatchReportHandler();
                Properties prop = new Properties();
                prop.put("userName", "DC-SYSTEM-USER");
                prop.put("IS_FULL_SUMMARY", "true");
                reportHandler.updatePatchStatus(prop);
                updatePatchReportDetails("IS_FULL_SUMMARY_REQUIRED","false");
    		}
    		else if (isROSummaryRequired()) {
    			ScopePatchReportHandler srh = new ScopePatchReportHandler();
    			Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
    			if (isMSP)
                {
    				Long[] custArray = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
    				// A null customer array skips remote-office generation on MSP setups.
    				if(custArray != null) {
    					List<Long> boScopeIds = PatchUtil.getInstance().getBOScopesForCustomerIds(custArray);
    					srh.generateScopeSummary(boScopeIds.toArray(new Long[boScopeIds.size()]), SummaryScopeConstants.REMOTE_OFFICE.intValue());
    				}
                }
                else
                {
    				// Non-MSP setups regenerate every REMOTE_OFFICE scope known to
    				// SummaryScopeUtil.
    				List<Long> boScopeIds = SummaryScopeUtil.getInstance().getAllScopeIdsByScopeType(SummaryScopeConstants.REMOTE_OFFICE);
    				srh.generateScopeSummary(boScopeIds.toArray(new Long[boScopeIds.size()]), SummaryScopeConstants.REMOTE_OFFICE.intValue());
                }

    		}
    		
    	}
        catch (Exception exp) {
		exp.printStackTrace();
		}
    }
    
    /**
     * True only when the stored IS_FULL_SUMMARY_REQUIRED value is true in any letter case, since
     * Boolean.valueOf maps every other string, and null, to false.
     */
    public boolean isFullSummaryRequired() {
    	boolean isRequired = false;
    	try {
    		
    		Criteria criteria = new Criteria(Column.getColumn("PatchReportDetails", "PARAM_NAME"), "IS_FULL_SUMMARY_REQUIRED", QueryConstants.EQUAL);
    		DataObject dataObject = DataAccess.get("PatchReportDetails", criteria);
    		if(dataObject != null && !dataObject.isEmpty()) {
    			Row row = dataObject.getFirstRow("PatchReportDetails");
    			if(row != null){
    				isRequired =  Boolean.valueOf((String)row.get("PARAM_VALUE"));
    			}
    		}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	return isRequired;
    }  
    
    /**
     * True when no ScopePatchReports row joins to a REMOTE_OFFICE summary scope, that is, when no
     * remote-office report exists yet. A query failure returns false.
     */
    public boolean isROSummaryRequired() {
    	boolean isRequired = false;
    	try {
    		SelectQuery selectQuery =  new SelectQueryImpl(Table.getTable("ScopePatchReports"));
    		Criteria roScopeCriteria = new Criteria(Column.getColumn("SummaryScopeDefn", "SCOPE_TYPE"), SummaryScopeConstants.REMOTE_OFFICE, QueryConstants.EQUAL);
			// The scope-type filter is part of the join criteria, so only reports of remote-office
			// scopes join.
			Criteria scopepatchreportsJoinCriteria = roScopeCriteria.and(new Criteria(Column.getColumn("ScopePatchReports", "SUMMARY_SCOPE_ID"), Column.getColumn("SummaryScopeDefn", "SUMMARY_SCOPE_ID"),QueryConstants.EQUAL));
			selectQuery.addJoin(new Join("ScopePatchReports", "SummaryScopeDefn", scopepatchreportsJoinCriteria, Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("ScopePatchReports", "*"));
    		DataObject dataObject = DataAccess.get(selectQuery);
    		if(dataObject == null || dataObject.isEmpty()) {
    			isRequired = true;
    		}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	return isRequired;
    	
    }
    
    /**
     * Replaces a PatchReportDetails parameter: the existing first row is deleted and a fresh row
     * inserted, rather than updated in place. PARAM_VALUE is set after the lookup, so the lookup
     * row carries only PARAM_NAME. Errors are printed and swallowed.
     */
    public void updatePatchReportDetails(String paramName, String paramValue) {
 	   try {
 		Row row = new Row("PatchReportDetails");  
 		row.set("PARAM_NAME", paramName);
 		DataObject dataObject = new WritableDataObject();
 		DataObject existingDataObject = DataAccess.get("PatchReportDetails", row);
 		row.set("PARAM_VALUE", paramValue);
 		if (existingDataObject != null && !existingDataObject.isEmpty())
 		{
 			Row deleteRow = existingDataObject.getFirstRow("PatchReportDetails");
 			DataAccess.delete("PatchReportDetails", deleteRow);
 		}
 		dataObject.addRow(row);
 		DataAccess.update(dataObject);
 	   	}catch(Exception e) {
 	   		e.printStackTrace();
 	   	}
    }
    
    /**
     * USER_ID form of getUsersForResourceIDs; getLoginIDsForResourceIDs below is the LOGIN_ID
     * form.
     */
    public List getUserIDsForResourceIDs(Long[] resourceIDs, List aaaRoleNameList)
	{		
		return getUsersForResourceIDs(resourceIDs, aaaRoleNameList, false);
	}
	public List getLoginIDsForResourceIDs(Long[] resourceIDs, List aaaRoleNameList)
	{		
		return getUsersForResourceIDs(resourceIDs, aaaRoleNameList, true);
	}
	/**
	 * Collects users holding any of the given roles who are tied to the resources, returning
	 * LOGIN_ID or USER_ID according to is_LoginID. The first query finds users mapped to the
	 * resources through UserResourceMapping. The second, run only for a non-empty resource array,
	 * finds users whose technician scopes are linked to customers, limited on MSP setups to the
	 * customers owning the resources. Results are merged in a set, so duplicates collapse and
	 * order is not kept. Errors are logged, and whatever was collected is returned.
	 */
	public List getUsersForResourceIDs(Long[] resourceIDs, List aaaRoleNameList, Boolean is_LoginID)
	{		
		String selectedColumn = is_LoginID ? "LOGIN_ID" : "USER_ID";
		// A null role list throws here, before the try block, so that failure reaches the caller.
		String[] aaaRoleNameListAsArray = (String[])aaaRoleNameList.toArray(new String[aaaRoleNameList.size()]);
		Iterator managedUsersIterator = null;
		Row managedUsersRow = null;
		DataObject managedUsersDO = null;
		
		Set resourceManagedUsers = new HashSet(); //No I18N 
		SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaLogin"));
		selectQuery.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN));
		SelectQuery subQuery = new SelectQueryImpl(Table.getTable("AaaAuthorizedRole"));
		Criteria joinCrit = new Criteria(new Column("AaaAuthorizedRole", "ROLE_ID"), new Column("AaaRole", "ROLE_ID"),QueryConstants.EQUAL);
		joinCrit = joinCrit.and(new Criteria(new Column("AaaRole", "NAME"), aaaRoleNameListAsArray, QueryConstants.IN));
		subQuery.addJoin(new Join("AaaAuthorizedRole", "AaaRole", joinCrit, Join.INNER_JOIN));
		subQuery.addSelectColumn(new Column("AaaAuthorizedRole", "ACCOUNT_ID"));
		DerivedTable derivedTable = new DerivedTable("SubAaaAuthorizedRole",subQuery);
		selectQuery.addJoin(new Join(Table.getTable("AaaAccount"),derivedTable, new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, Join.INNER_JOIN));
		selectQuery.addSelectColumn(new Column("AaaLogin", "LOGIN_ID"));
		selectQuery.addSelectColumn(new Column("AaaLogin", "USER_ID"));
		// Cloned before the UserResourceMapping join and its criteria are added, so the
		// scope-based query starts from the role and account joins only.
		SelectQuery allManagedQuery = (SelectQuery) selectQuery.clone();
		Criteria criteria=null;
		
		boolean isMSP =  CustomerInfoUtil.getInstance().isMSP();
		selectQuery.addJoin(new Join("AaaLogin", "UserResourceMapping", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN));
		
		Column userResIdCol =new Column("UserResourceMapping", "RESOURCE_ID");
		userResIdCol.setDataType("BIGINT");
		criteria = new Criteria(userResIdCol,resourceIDs, QueryConstants.IN);
		
		selectQuery.setCriteria(criteria);
		// Grouping by the selected login and user IDs collapses the repeated rows that the
		// resource join produces for each mapped resource.
		GroupByClause groupByClause = new GroupByClause(selectQuery.getSelectColumns()); 
		selectQuery.setGroupByClause(groupByClause);
		
			try {
				String sqlQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
				managedUsersDO = SyMUtil.getPersistence().get(selectQuery);
				if(managedUsersDO != null){
					managedUsersIterator = managedUsersDO.getRows("AaaLogin");
					while(managedUsersIterator.hasNext()) {
						managedUsersRow = (Row)managedUsersIterator.next();
						resourceManagedUsers.add(managedUsersRow.get(selectedColumn));
					}
				}
				
				if(resourceIDs.length>0){
					allManagedQuery.addJoin(new Join("AaaLogin", "TechnicianScopeRel", new String[]{"LOGIN_ID"}, new String[]{"TECH_ID"}, Join.INNER_JOIN));
					allManagedQuery.addJoin(new Join("TechnicianScopeRel", "CustomerScopeRel", new String[]{"SUMMARY_SCOPE_ID"}, new String[]{"SUMMARY_SCOPE_ID"}, Join.INNER_JOIN));
					
					if(isMSP) {
						// The customer filter is skipped so the Resource lookup sees every
						// customer's resources; the finally block resets it to false whenever
						// isMSP is true.
						CustomerInfoThreadLocal.setSkipCustomerFilter("true");
						SelectQuery selectQuery1 = new SelectQueryImpl(Table.getTable("Resource"));
						selectQuery1.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
						Column resIdCol = new Column("Resource", "RESOURCE_ID");
						resIdCol.setDataType("BIGINT");
						selectQuery1.setCriteria(new Criteria(resIdCol,resourceIDs, QueryConstants.IN));
						GroupByClause groupByClause1 = new GroupByClause(selectQuery1.getSelectColumns()); 
						selectQuery1.setGroupByClause(groupByClause1);
						// Derived table of the distinct customer IDs that own the resources,
						// joined to CustomerScopeRel so that only scopes of those customers
						// remain.
						DerivedTable derivedTable1 = new DerivedTable("Resource", selectQuery1);
						allManagedQuery.addJoin(new Join(Table.getTable("CustomerScopeRel"), derivedTable1, new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"},Join.INNER_JOIN));
					}
					groupByClause = new GroupByClause(allManagedQuery.getSelectColumns());
					allManagedQuery.setGroupByClause(groupByClause);
					managedUsersDO = SyMUtil.getPersistence().get(allManagedQuery);
					if(managedUsersDO != null){
						managedUsersIterator = managedUsersDO.getRows("AaaLogin");
						while(managedUsersIterator.hasNext()) {
							managedUsersRow = (Row)managedUsersIterator.next();
							resourceManagedUsers.add(managedUsersRow.get(selectedColumn));
						}
					}
					
					
				}
				
			} catch (Exception exception) {
				logger.log(Level.SEVERE,"Error in get Users for Query",exception);				
			} finally {
				if(isMSP) {
					CustomerInfoThreadLocal.setSkipCustomerFilter("false");
				}
			}
		
	
		return new ArrayList(resourceManagedUsers);

	}
    
    /**
     * Deletes ScopeAffPatchStatus and ScopeAffSystemCount rows for the patches in chunks of
     * batchSize. For 2,350 patches the chunks hold 1000, 1000 and 350 IDs, the last size being
     * 2350 minus 2000. A failure stops the remaining chunks and is logged.
     */
    private void deletePatchRowsForScopes(Long[] patchList){
	    try{
	    	logger.log(Level.INFO,"Entered deletePatchRowsForTechnicianAndCustomer method.  PatchList Size is "+patchList.length); 
	    	for(int patchListIndex = 0; patchListIndex < patchList.length; patchListIndex += batchSize)
            {
                int arrSize = patchListIndex+batchSize < patchList.length ? batchSize: (patchList.length - patchListIndex);
                Long[] patchSubList = new Long[arrSize];
                System.arraycopy(patchList, patchListIndex, patchSubList, 0, arrSize);
                
                Criteria delCriteria1 = new Criteria(Column.getColumn("ScopeAffPatchStatus", "PATCH_ID"), patchSubList, QueryConstants.IN);
                Criteria delCriteria2 = new Criteria(Column.getColumn("ScopeAffSystemCount", "PATCH_ID"), patchSubList, QueryConstants.IN);
                
                // ScopeAffPatchStatus rows go through DataAccess and ScopeAffSystemCount rows
                // through the DB handler, one chunk at a time.
                DataAccess.delete(delCriteria1);
        		DBHandlerFactoryProvider.getDBHandler().delete(delCriteria2);
            }
        }catch(Exception exp){
        	logger.log(Level.SEVERE,"Exception occurred while deleting Patch Rows for Customer and Technician.  Exception is "+exp.getMessage());
            logger.log(Level.SEVERE,"StackTrace Details :: ",exp);
        }
	   }	   
	
	/**
	 * Maps each summary scope ID that has ScopeAffPatchStatus rows for any given patch to its
	 * SCOPE_TYPE, querying in chunks of batchSize; a scope found in several chunks appears once. A
	 * failure ends the loop and returns what was gathered so far.
	 */
	private Map<Long, Integer> getScopeListForSupercededPatch(Long[] patchList){
	        Set<Long> scoDefnIDList = new HashSet<Long>();
	        Map<Long, Integer> scopeMap = new HashMap<Long, Integer>();
	        try
	        {
	        	for(int patchListIndex = 0; patchListIndex < patchList.length; patchListIndex += batchSize)
                {
                    int arrSize = patchListIndex+batchSize < patchList.length ? batchSize: (patchList.length - patchListIndex);
                    Long[] patchSubList = new Long[arrSize];
                    System.arraycopy(patchList, patchListIndex, patchSubList, 0, arrSize);
		        
		            SelectQuery sq = new SelectQueryImpl(Table.getTable("SummaryScopeDefn"));
		            sq.addJoin(new Join("SummaryScopeDefn", "ScopeAffPatchStatus", new String[]{"SUMMARY_SCOPE_ID" }, new String[]{"SUMMARY_SCOPE_ID"}, Join.INNER_JOIN));
		            Criteria crit = new Criteria(Column.getColumn("ScopeAffPatchStatus", "PATCH_ID"), patchSubList, QueryConstants.IN);
		            sq.addSelectColumn(Column.getColumn("SummaryScopeDefn", "*"));
		            sq.setCriteria(crit);
		            DataObject techDataObject = SyMUtil.getPersistence().get(sq);
		            // The generated SQL is logged for each chunk.
		            String sql = RelationalAPI.getInstance().getSelectSQL(sq);
		            logger.log(Level.INFO, "Query is "+ sql );
		            if (!techDataObject.isEmpty())
		            {
		                Iterator itr = techDataObject.getRows("SummaryScopeDefn");
		                while(itr.hasNext())
		                {
		                    Row summaryScopeDefnRow = (Row) itr.next();
		                    scopeMap.put((Long)summaryScopeDefnRow.get("SUMMARY_SCOPE_ID"),(Integer)summaryScopeDefnRow.get("SCOPE_TYPE"));
		                }
		            }
                }
	        }
	        catch(Exception exp)
	        {
	        	logger.log(Level.SEVERE,"Exception occurred in Method  getScopeListForSupercededPatch.  Exception is "+exp.getMessage());
	            logger.log(Level.SEVERE,"StackTrace :: ",exp);   
	        }
	        return scopeMap;
	    }
	   
    /**
     * Returns the scope's REPORT_GENERATED_ON when severity counts need regenerating, or null when
     * they are current. Regeneration is needed when no ScopeSeverityPatchCnt row exists, when its
     * LAST_UPDATED_TIME is null, or when that time differs: report 900 with severity 800 returns
     * 900, and both at 900 returns null. A missing report row, or a failure, also returns null.
     */
    public Long isSeverityCntSummaryGenRequired(Long summaryScopeId) {
    	Long lastUpdatedTime = null;
    	try {
    		
    		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ScopePatchReports"));    		
    		Criteria joinCrit1 = new Criteria(Column.getColumn("ScopePatchReports","SUMMARY_SCOPE_ID"), Column.getColumn("ScopeSeverityPatchCnt","SUMMARY_SCOPE_ID") , QueryConstants.EQUAL);
			Join join = new Join("ScopePatchReports", "ScopeSeverityPatchCnt", joinCrit1, Join.LEFT_JOIN);
			selectQuery.addJoin(join);
			selectQuery.addSelectColumn(Column.getColumn("ScopePatchReports", "*"));
			selectQuery.addSelectColumn(Column.getColumn("ScopeSeverityPatchCnt", "*"));
			Criteria techCrit = new Criteria(Column.getColumn("ScopePatchReports", "SUMMARY_SCOPE_ID"), summaryScopeId, QueryConstants.EQUAL);
            selectQuery.setCriteria(techCrit);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            String sqlQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            if(dataObject != null && !dataObject.isEmpty()) {
            	// Because of the left join, sevRow is null when the scope has no severity count
            	// row.
            	Row reportRow = dataObject.getRow("ScopePatchReports");
            	Row sevRow = dataObject.getRow("ScopeSeverityPatchCnt");
            	if(reportRow != null) {
            		Long reportsLastUpdatedTime = (Long) reportRow.get("REPORT_GENERATED_ON");
            		if(sevRow == null || sevRow.get("LAST_UPDATED_TIME") == null ||  !reportsLastUpdatedTime.equals((Long) sevRow.get("LAST_UPDATED_TIME"))) {
            			lastUpdatedTime=reportsLastUpdatedTime; 
            		}
            	}
            }
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	return lastUpdatedTime;   	
    }

    /**
     * Overwrites the stored agent scan time with the fixed value 5001, so the next diff passes
     * isFullScanRequired only if the agent's prevScanTime equals that value. Errors are logged and
     * swallowed.
     */
    public void markFailureForAgentDiffScan(Long resourceId){
        UpdateQuery updateQuery=new UpdateQueryImpl("PatchClientScanStatus");
        updateQuery.setUpdateColumn("LAST_SCAN_TIME_AGENT", 5001);
        Criteria criteria=new Criteria(new Column("PatchClientScanStatus","RESOURCE_ID"),resourceId, QueryConstants.EQUAL);
        updateQuery.setCriteria(criteria);
        try
        {
            SyMUtil.getPersistence().update(updateQuery);
        }
        catch (Exception e){
            logger.log(Level.SEVERE,"Exception in updating PATCHCLIENTSCANSTATUS while marking diff scan failure");
        }
    }
}
