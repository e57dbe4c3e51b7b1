/*
 * Finishes a CIS compliance database sync for every customer from the Windows and Linux execution
 * statuses carried on the sync bean. Each platform that did not report 1 gets a fresh metadata
 * timestamp. The two statuses are then folded into one, which decides whether success, in-sync or
 * failure details are written to report parameters, crawler parameters and console messages. When
 * the compliance DB changed, generateSupersedeData rebuilds policy group data for customers with
 * new superseding policies and advances the stored release time. Exceptions in the main path go to
 * onException, and a closing block then clears the in-progress flag before the same bean is
 * returned.
 */
package com.me.dc.compliance.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.task.PatchDBSyncBean;
import com.adventnet.sym.server.patch.task.UpdateDBTaskUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.compliance.api.v1.service.ComplianceDataService;
import com.me.dc.compliance.core.utils.ComplianceSummaryUtil;
import com.me.dc.compliance.core.utils.ComplianceUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.vulnerability.core.handler.VMPApplicationAddOnHandler;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomerCISComplianceSyncTask {
	private static Logger logger = Logger.getLogger("PatchManagementLogger");
	private static Logger reportlogger = Logger.getLogger("PatchReportsLogger");
	private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
	private static Logger autopatchlogger = Logger.getLogger("AutomaticPatchDeploymentLogger");
	/**
	 * Overwritten with the bean's task id on every call to performCustomerSpecificSync.
	 */
	private Long taskId=null;


	/**
	 * Returns the bean it was given, after setting its remarks and its DB-changed flag, and on an
	 * exception its running flag. Most exceptions are caught here rather than thrown.
	 */
	public PatchDBSyncBean performCustomerSpecificSync(PatchDBSyncBean dbSyncProps) throws Exception 
    {
        int windowsexecutionStatus = dbSyncProps.getWindowsexecutionStatus();
        int linuxexecutionStatus = dbSyncProps.getLinuxexecutionStatus();
        int executionStatus = dbSyncProps.getExecutionStatus();
        dbSyncProps.isOfflineMetaGenReq();
        boolean isVulnerabilityDBChanged = dbSyncProps.isVulnerabilityDBChanged();
        String userName = dbSyncProps.getUserName();
        taskId = dbSyncProps.getTaskID();
        DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();
        PatchUtil patchUtil = PatchUtil.getInstance();
        ComplianceSummaryUtil complianceSummaryUtil=  ComplianceSummaryUtil.getInstance();
        try {
        	VMPApplicationAddOnHandler medbConfigurationHandler = new VMPApplicationAddOnHandler();
        	 // Status codes: 0 = DB updated, 1 = DB already in sync, anything else = failure
        	 if(VMPApplicationAddOnHandler.isVulnerabilityEnabled()){
		        if (windowsexecutionStatus != 1) {
		        	// Seconds since the epoch, as a string, become the parameter value, and the
		        	// metadata is regenerated right after so it carries the new value.
		        	Long startTime = new Long(System.currentTimeMillis() / 1000l);
		            String mdParamName = "ComplianceResources";
		            String mdParamValue = startTime.toString();
		        	dcmetautil.addOrUpdateMetaDataParam(mdParamName, mdParamValue, true);
		        	dcmetautil.generateMetaData(true);
		        	// When both platforms differ from 1, the Linux assignment below overwrites
		        	// this one unless this one is a failure, which is kept. If both are 1, or
		        	// vulnerability support is off, the status passed in on the bean is kept.
		        	executionStatus = windowsexecutionStatus;	        		        	
		        
		        }
		        if (linuxexecutionStatus != 1) {
		        	Long startTime = new Long(System.currentTimeMillis() / 1000l);
		            String mdParamName = "LinuxComplianceResources";
		            String mdParamValue = startTime.toString();
		        	dcmetautil.addOrUpdateMetaDataParam(mdParamName, mdParamValue, true);
		        	dcmetautil.generateMetaData(true);
		        	// Worked cases: Windows 0 and Linux 2 give 2. Windows 3 and Linux 0 keep 3.
		        	// Windows 1 and Linux 0 give 0, taken from this line because the Windows block
		        	// was skipped.
		        	if (windowsexecutionStatus == 0 || windowsexecutionStatus == 1) {
		        		executionStatus = linuxexecutionStatus;
		        	}
		        
		        }
        	 }
		        // A combined status of 0 forces the changed flag on, even when the bean arrived
		        // with it off, so supersede data is regenerated below.
		        if (executionStatus == 0) {
		                isVulnerabilityDBChanged = true;
		                dbSyncProps.setVulnerabilityDBChanged(true);
		            }        
		        // The flag may also arrive already true from the bean, so regeneration can run
		        // even when the combined status is a failure.
		        if (isVulnerabilityDBChanged  ) {
				        	logger.log(Level.INFO, "Compliance DB Changed. Hence generating supersede reports");
						    String isRetryInProgress = DBCrawlerSyncUtil.getStaticCrawlerParam("CIS_DB_SYNC_RETRY_INPROGRESS");
						    // The retry flag is reset only when it holds exactly "true"; a missing
						    // value leaves it untouched.
						    if("true".equals(isRetryInProgress)){
						    	DBCrawlerSyncUtil.updateStaticCrawlerParam("CIS_DB_SYNC_RETRY_INPROGRESS", "false");
						    }
				           logger.log(Level.INFO, "DB Changes took place,so started generating reports.");		         
				            generateSupersedeData();		
				}
        
		        // After a successful or in-sync run, the stored failure markers from earlier runs
		        // are removed so they no longer describe the current state.
		        if (executionStatus == 1 || executionStatus == 0)
		        {
		        		DBCrawlerSyncUtil.deleteStaticCrawlerParam("CIS_DOWNLOAD_FAILED_CRS_URL");
		        		DBCrawlerSyncUtil.deleteStaticCrawlerParam("CIS_CHECKSUM_MISMATCH_CRS_URL");		        		
		        		SyMUtil.deleteSyMParameter("CIS_SYNC_FAILED_BY_DISK_SPACE");
		        }
		        String remarks;              
			// Unlike the in-sync branch, the success branch also regenerates customer metadata.
			// The changed flag was already set above and is set again here.
			if (executionStatus == 0) {
				UpdateDBTaskUtil.getInstance().handleForDirectDownload();			  	
				PatchUtil.getInstance().generateCustomerMetaPostDBSync();				
				isVulnerabilityDBChanged = true;
		        dbSyncProps.setVulnerabilityDBChanged(true);
				remarks = "vmp.updatedb.Compliance_info_update_success";
				UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "COMPLETED", true, I18N.getMsg(remarks),
						userName);
				// This time is stored in milliseconds, while the metadata parameters above use
				// seconds.
				complianceSummaryUtil.updateCISReportParameter("CIS_LATEST_DB_UPDATED_TIME", new Long(System.currentTimeMillis()).toString());
				complianceSummaryUtil.updateCISReportParameter("CIS_LAST_UPDATE_STATUS", "dc.common.SUCCESS");
				complianceSummaryUtil.updateCISReportParameter("CIS_LAST_UPDATE_REPORT", "[i18n]"+remarks+"[/i18n]");
				DBCrawlerSyncUtil.updateStaticCrawlerParam("cis_db_update", "true");
				MessageProvider.getInstance().hideMessage("CIS_DB_NOT_UPTODATE");
				MessageProvider.getInstance().hideMessage("CIS_DB_SYNC_FAILED");
				DCApiFactoryProvider.getCISDBSyncApi().updateDefaultProxyDetails();
			} else if (executionStatus == 1) {
				// The in-sync branch records the same success status, time and hidden messages as
				// the updated case, but uses different remarks and skips customer metadata
				// regeneration.
				remarks = "vmp.updatedb.Compliance_DB_IN_SYNC";
				UpdateDBTaskUtil.getInstance().handleForDirectDownload();
				UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "COMPLETED", true, I18N.getMsg(remarks),
						userName);
				complianceSummaryUtil.updateCISReportParameter("CIS_LATEST_DB_UPDATED_TIME", new Long(System.currentTimeMillis()).toString());
				complianceSummaryUtil.updateCISReportParameter("CIS_LAST_UPDATE_STATUS", "dc.common.SUCCESS");
				complianceSummaryUtil.updateCISReportParameter("CIS_LAST_UPDATE_REPORT", "[i18n]"+remarks+"[/i18n]");
				DBCrawlerSyncUtil.updateStaticCrawlerParam("cis_db_update", "true");
				MessageProvider.getInstance().hideMessage("CIS_DB_NOT_UPTODATE");
				MessageProvider.getInstance().hideMessage("CIS_DB_SYNC_FAILED");
				DCApiFactoryProvider.getCISDBSyncApi().updateDefaultProxyDetails();
			} else {
				// On failure, no updated time is written; only the status, report text and error
				// details change.
				remarks = "dc.vul.common.CIS_DB_UPDATE_FAILED";
				complianceSummaryUtil.updateCISReportParameter("CIS_LAST_UPDATE_STATUS", "dc.common.FAILURE");
				DCApiFactoryProvider.getCISDBSyncApi().sendCISDbSyncFailMsg(I18N.getMsg(remarks), true);
				complianceSummaryUtil.updateCISReportParameter("CIS_LAST_UPDATE_REPORT", "[i18n]"+remarks+"[/i18n]");
				UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "FAILED", true, I18N.getMsg(remarks), userName);
				// The error fields fall back to "-1" for the code and empty strings for the rest.
				// All four are skipped when the bean has no sync result.
				Properties syncResult = dbSyncProps.getSyncResult();
				if (syncResult != null) {
					complianceSummaryUtil.updateCISReportParameter("CIS_LAST_UPDATE_ERROR_CODE", syncResult.getProperty("CIS_LAST_UPDATE_ERROR_CODE", "-1"));
					complianceSummaryUtil.updateCISReportParameter("CIS_LAST_DB_UPDATE_ERROR_MSG_KEY", syncResult.getProperty("CIS_LAST_DB_UPDATE_ERROR_MSG_KEY", ""));
					complianceSummaryUtil.updateCISReportParameter("CIS_LAST_DB_UPDATE_ERROR_MSG_ARGS", syncResult.getProperty("CIS_LAST_DB_UPDATE_ERROR_MSG_ARGS", ""));
					complianceSummaryUtil.updateCISReportParameter("CIS_LAST_DB_UPDATE_DOWNLOAD_FAILED_URL", syncResult.getProperty("CIS_LAST_DB_UPDATE_DOWNLOAD_FAILED_URL", ""));
				}
			}
			// Each of the three branches above assigns remarks, so it is always set here.
			dbSyncProps.setRemarks(remarks);
				
			// Kept in its own try so a failure to log or resolve the message cannot reach the
			// outer catch and be recorded as a sync failure.
			try {
				Logger crslogger = Logger.getLogger("CRSLogger");
				crslogger.log(Level.INFO, "Patch DB Sync completed with remarks : {0}", I18N.getMsg(remarks));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		  
	  } catch (Exception excep) {
		    // Only this path clears the bean's running flag.
		    onException(excep, userName);
		    dbSyncProps.setUpdateRunning(Boolean.FALSE);
       }
	  // This runs both after normal completion and after a caught exception. Proxy settings are
	  // pushed to the download manager only when the local DB update value on the bean is
	  // non-null.
	  try{
		  	DBCrawlerSyncUtil.updateStaticCrawlerParam("cis_dbupdate_inprogress","false");
		  	ComplianceUtil.getInstance().checkToShowSyncNowMsg();
	  		if(dbSyncProps.getIsLocalDBUpdate()!= null){
				DownloadManager dwnManager = DownloadManager.getInstance();
				Properties proxyDetails = patchUtil.getProxyConfiguration();		
				dwnManager.setProxyConfiguration(proxyDetails);
			}
	        
		} catch (Exception  ee){
			ee.printStackTrace();
		}
		return dbSyncProps;
    }
  
	
	/**
	 * Uses the stored CIS release time to refresh superseded and built-in profile lists, then runs
	 * one query per customer. It regenerates that customer's policy group data when the query
	 * finds rows. Finally it stores the newest CISPolicyDetails timestamp as the next release
	 * time.
	 */
	private void generateSupersedeData() {
		
		try{
			String paramName = "CIS_LAST_RELEASE_TIME";
			String lastReleaseTime = DCApiFactoryProvider.getPatchDBSyncApi().getLastReleaseTime("CIS_LAST_RELEASE_TIME");
			logger.log(Level.INFO, " CIS_LAST_RELEASE_TIME : "+lastReleaseTime);
			// With no stored release time, the per-customer pass is skipped, but the release time
			// is still recorded below.
			if(lastReleaseTime != null){
				List policyGrpIdLst  = ComplianceUtil.getInstance().populateSupersededProfilesList(Long.valueOf(lastReleaseTime));
				ComplianceUtil.getInstance().populateBuiltInNewProfilesList(Long.valueOf(lastReleaseTime));
				ArrayList custList = (ArrayList)CustomerInfoUtil.getInstance().getCustomerInfoList();
				for(int i=0; i<custList.size(); i++){
					Properties custProp = (Properties)custList.get(i);
					Long custId = (Long)custProp.get("CUSTOMER_ID");

					// Rows survive these inner joins only when a superseding policy leads through
					// a superseded profile to a custom policy group; the criteria below then
					// restrict them to one customer.
					SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PolicySupersede"));
					Join policsupersede_to_policy = new Join("PolicySupersede", "XCCDFPolicyToProfiles",
							new String[] { "SUPERCEDE_POLICYID" }, new String[] { "POLICYID" }, Join.INNER_JOIN);
					selectQuery.addJoin(policsupersede_to_policy);
					Join policy_Profile_Supersede = new Join("XCCDFPolicyToProfiles", "ProfileSupersede",
							new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" }, Join.INNER_JOIN);
					selectQuery.addJoin(policy_Profile_Supersede);
					Join profile_supersede_to_custompolicygrp = new Join("ProfileSupersede", "CustomPolicyGrpToProfiles",
							new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" }, Join.INNER_JOIN);
					selectQuery.addJoin(profile_supersede_to_custompolicygrp);
					
					Join custompolicygrp_to_custompolicygrpdetails = new Join("CustomPolicyGrpToProfiles", "CustomPolicyGrpDetails",
							new String[] { "POLICY_GRP_ID" }, new String[] { "POLICY_GRP_ID" }, Join.INNER_JOIN);
					selectQuery.addJoin(custompolicygrp_to_custompolicygrpdetails);
					
					

					// Compares UPDATED_TIME with the last release time using operator 5, and is
					// combined with the customer filter.
					Criteria cr1 = new Criteria(Column.getColumn("PolicySupersede", "UPDATED_TIME"), lastReleaseTime, 5);
					Criteria cr2 = new Criteria(Column.getColumn("CustomPolicyGrpDetails", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
					selectQuery.setCriteria((cr1.and(cr2)));
					selectQuery.addSelectColumn(Column.getColumn(null, "*"));
					DataObject supersedeDO = SyMUtil.getPersistence().get(selectQuery);
					// The group id list computed once before the loop is passed unchanged for
					// every customer that has matching rows.
					if(!supersedeDO.isEmpty()){
						ComplianceDataService.getInstance().generatePolicyGrpJsonCreate(custId, policyGrpIdLst);
					}
				}
			}
			
			Long cislastReleasedTime = null;
			// Runs in its own try so a failure here does not undo or skip the per-customer work
			// above. The next run compares against the value stored here.
			try {
				SelectQuery cisPolicyDetailsQry = new SelectQueryImpl(Table.getTable("CISPolicyDetails"));
				cislastReleasedTime = (Long) PatchUtil.getInstance().getMaxOfValue(cisPolicyDetailsQry, "CISPolicyDetails", "TIMESTAMP", null);
				DCApiFactoryProvider.getPatchDBSyncApi().setLastReleaseTime(paramName, cislastReleasedTime.toString());
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
	
	}
	
/**
 * Marks the last update as failed and sends the full exception trace as the failure message. The
 * report text appends the exception message after the i18n key.
 */
private void onException(Exception excep, String userName) {   
    ComplianceSummaryUtil.getInstance().updateCISReportParameter("CIS_LAST_UPDATE_STATUS", "dc.common.FAILURE");
    DCApiFactoryProvider.getCISDBSyncApi().sendCISDbSyncFailMsg(SyMUtil.getExceptionTrace(excep).toString(), true);
    ComplianceSummaryUtil.getInstance().updateCISReportParameter("CIS_LAST_UPDATE_REPORT", "[i18n]vmp.updatedb.Failed_to_Update_the_Compliance_1[/i18n]"+excep.getMessage());
    excep.printStackTrace();
}
}
