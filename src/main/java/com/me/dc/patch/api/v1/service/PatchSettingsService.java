package com.me.dc.patch.api.v1.service;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDownloadUtil;
import com.adventnet.sym.server.patch.util.PatchResourceSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.MSPAuthorizationUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.v1.dao.DownloadSettingsDao;
import com.me.dc.patch.api.v1.dao.DownloadSettingsDaoImpl;
import com.me.dc.patch.api.v1.dao.DownloadWindowDao;
import com.me.dc.patch.api.v1.dao.DownloadWindowDaoImpl;
import com.me.dc.patch.api.v1.model.settings.cleanupSettings.DownloadSettings;
import com.me.dc.patch.api.v1.model.settings.cleanupSettings.DownloadWindow;
import com.me.dc.patch.util.ApprovePatchesUtil;
import com.me.dc.patch.util.PatchUtils;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.sql.SQLProvider;
import com.me.uems.patch_mgmt.decline_patch.core.PatchDeclineHandler;
import com.me.uems.patch_mgmt.decline_patch.util.PatchDeclineDataProvider;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;
import com.me.uems.patch_mgmt.system_health_policy.util.SystemHealthPolicyUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

public class PatchSettingsService {
    
    private Logger actionLogger = Logger.getLogger("PatchActionLogger");
    private DCEventLogUtil dcEventLogUtil=DCEventLogUtil.getInstance();
    private Logger reportlogger = Logger.getLogger("PatchReportsLogger");
    private Logger logger = Logger.getLogger("PatchManagementLogger");
    private Logger patchSummarylogger = Logger.getLogger("PatchSummaryLogger");
    PatchDownloadUtil patchDownloadUtil = PatchDownloadUtil.getInstance();
    
    public HashMap getTechSummaryGeneration(Long customerId, Long loginId){
        HashMap hashMap=new HashMap();
        String patchreportstatus = SyMUtil.getSyMParameter("patch_report_inprogress");
        if(patchreportstatus != null && patchreportstatus.equals("true")){
            hashMap.put("status", "inProgress");
        }else{
            boolean isTechSummaryReq = PatchUtil.getInstance().isTechSummaryRequired(loginId, customerId);
            hashMap.put("status", isTechSummaryReq ? "required" : "notRequired");
        }
        return hashMap;
    }

    public HashMap getPatchDeclineOperation(){
        HashMap hashMap=new HashMap();
        String dbStatus = SyMUtil.getSyMParameter("decline_patch_inprogress");
        hashMap.put("inProgress", "true".equals(dbStatus));
        return hashMap;
    }
    public HashMap approvePatches(HashMap patchesMap, DCUser dcUser, boolean isApprove, Long custID) throws DCAPIException {
        HashMap updateStatus = new HashMap();
        HashMap logData = new HashMap();
        PatchReportHandler reportHandler = new PatchReportHandler();
        PatchDeclineHandler patchDeclineHandler = new PatchDeclineHandler();
        String schedulerFallBack = PatchResourceSummaryUtil.getPatchReportDetails("fallBackResSummary");
        Boolean resSumFallBack = schedulerFallBack == null ? Boolean.FALSE : Boolean.parseBoolean(schedulerFallBack);
         try {
            ArrayList patchesList = (ArrayList) patchesMap.get("patches");
            ArrayList customersList = (ArrayList) patchesMap.get("customers");
            if(!CustomerInfoUtil.getInstance().isMSP()){
                customersList = new ArrayList(); 
                customersList.add(String.valueOf(custID));
            }
            if (patchesList == null || patchesList.isEmpty() || customersList == null || customersList.isEmpty()) {
                logData.put("Patches", patchesList);
                logData.put("CustomersList", customersList);
                logData.put("Remarks", "Patches/Cutomers list is empty");
                throw new DCAPIException(DCAPIErrorCodes.INSUFFICIENT_DATA, "Patches/Cutomers list is empty");
            }
             if (CustomerInfoUtil.getInstance().isMSP()) {
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
                boolean isAccessible = MSPAuthorizationUtil.getInstance().isCustomerListAccessible(customersList, dcUser.getUserID());
                CustomerInfoThreadLocal.setSkipCustomerFilter("false");
                if (!isAccessible) {
                    logData.put("Patches", patchesList);
                    logData.put("UserID", dcUser.getUserID());
                    logData.put("Remarks", "The user is not authorized to perform this operation!");
                    throw new DCAPIException(DCAPIErrorCodes.UAC_UNAUTHORIZED, "The user is not authorized to perform this operation!");
                }

            }
            
            // Removing Duplicates from the patches List.
            patchesList = (ArrayList) patchesList.stream().distinct().collect(Collectors.toList());
            actionLogger.log(Level.INFO, (isApprove ? "approve" : "unapprove") + " patches for : Patches {0} : Customers {1}", new Object[]{patchesList, customersList});
            Long[] patchesArray = new Long[patchesList.size()];
            for (int i = 0; i < patchesList.size(); i++) {
                patchesArray[i] = Long.parseLong((String) patchesList.get(i));
            }
            String patches = Arrays.toString(patchesArray);
            Long userID = dcUser.getUserID();
            String userName = dcUser.getName();
            Long loginID = dcUser.getLoginID();
            boolean isAllManaged = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            if (!isAllManaged) {
                throw new DCAPIException(DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "Verify if the user is granted permissions to manage all computers!");
            }
            
            // Setting Patch DecLine/Approve status as In Progress
            SyMUtil.updateSyMParameter("decline_patch_inprogress", "true");
            
            for (Object customerObj : customersList) {
                Long customerId = Long.parseLong((String) customerObj);
                Boolean isOnlyApprovedPatchConsideredForHealth=Boolean.FALSE;
                Boolean summaryGenerated=false;
                boolean isManualPatchApproveEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
                if (isManualPatchApproveEnabled){
                    DataObject healthSettingsDO = SystemHealthPolicyUtil.getInstance().getHealthAdvDO(customerId);
                    if(!healthSettingsDO.isEmpty()){
                       Row healthRow = healthSettingsDO.getFirstRow("AdvSysHealthSettings");
                       isOnlyApprovedPatchConsideredForHealth = (Boolean) healthRow.get("IS_INCL_ONLY_APPROVED_PATCH");
                    }
                }
                
                ArrayList affectedResources = PatchUtil.getInstance().getAffectedResources(patchesList,customerId);
                
                List actualdeclinedPatchList = patchDeclineHandler.getDeclinedPatchListInGivenPatches(customerId, patchesArray); 
                if (actualdeclinedPatchList != null) {
                    Long allComputerGroupId = CustomGroupingHandler.getAllManagedGroupResourceId(customerId, 1);
                    patchDeclineHandler.removeFromDeclinedPatches((Long[]) actualdeclinedPatchList.toArray(new Long[actualdeclinedPatchList.size()]), customerId, allComputerGroupId);
                    patchDeclineHandler.addOrUpDateDeclinedPatchGroup(allComputerGroupId, userID, "--");
                    patchDeclineHandler.generateDeclinedPatchesXML(customerId);
                    ArrayList declinedAffPatches = PatchUtil.getInstance().getDeclinedAffectedPatches(actualdeclinedPatchList, customerId);
                    if (declinedAffPatches.size() > 0) {
                        ArrayList cloneddecaffectedPatches = (ArrayList) declinedAffPatches.clone();
                        ArrayList decaffectedResources = PatchUtil.getInstance().getDecAffectedResources(cloneddecaffectedPatches,customerId);
                        RelationalAPI relapi = RelationalAPI.getInstance();
                        int actualDeclinedSize = declinedAffPatches.size();
                        StringBuilder deleteDeclinedPatchesBuilder = new StringBuilder();
                        for (int i = 0; i < actualDeclinedSize; i++) {
                            if (i < actualDeclinedSize - 1) {
                                deleteDeclinedPatchesBuilder.append(declinedAffPatches.get(i).toString()).append(",");
                            } else {
                                deleteDeclinedPatchesBuilder.append(declinedAffPatches.get(i).toString());
                            }
                        }
                        String deleteDeclinedPatches = deleteDeclinedPatchesBuilder.toString();
                        Properties variableProps = new Properties();
                        variableProps.setProperty("%PATCH_LIST%", deleteDeclinedPatches);
                        variableProps.setProperty("%CUSTOMER_ID%", String.valueOf(customerId));
                        String insertSQL = SQLProvider.getInstance().getSQLString(6003, variableProps);
                        relapi.execute(insertSQL);
                        String deleteSQL = SQLProvider.getInstance().getSQLString(6002, variableProps);
                        relapi.execute(deleteSQL);
                        if (!PatchDBHandler.isSupersededPatchesEnabled()) {
                            List<Long> latestPatches = new ArrayList<>();
                            for (Object obj : declinedAffPatches) {
                                latestPatches.add((Long) obj);
                            }
                            patchDeclineHandler.removeSupersededPatchesFromMissing(customerId, latestPatches, null);
                        }
                    
                       MessageProvider.getInstance().hideMessage("EXCLUDE_PATCH_NOT_CONFIGURED");
                       for(int i=0; i<decaffectedResources.size();i++){
                           if(!affectedResources.contains(decaffectedResources.get(i))){
                               affectedResources.add(decaffectedResources.get(i));
                           }
                       }
                    
                       reportlogger.log(Level.INFO, "Generating patch summary after removing already declined patches during approve patches ");
                       Properties props = new Properties();
                       props.put("userName", userName);
                       props.put("customerId", customerId);
                       props.put("IS_PATCH_SUMMARY", "true");
                       props.put("PATCH_LIST", cloneddecaffectedPatches);
                       props.put("RESOURCE_LIST", affectedResources);
                       if(resSumFallBack){
                           reportHandler.updatePatchStatus(props);
                       }
                       HashMap taskMapInfo = new HashMap();
                       taskMapInfo.put("taskName", "PatchSummaryTrigger");
                       taskMapInfo.put("poolName", "patchPool");
                       taskMapInfo.put("schedulerTime", System.currentTimeMillis());
                       props.put("METHOD_EXECUTOR", "initiateResourceAndDeploymentSummaryGenByRes");
                       props.put("resourceIdList", affectedResources);
                       props.put("isScan", Boolean.FALSE);
                       patchSummarylogger.log(Level.INFO, "Initiating RDS for Patch List: {0} :: TriggerPoint: Patch Approved/NotApproved",new Object[]{cloneddecaffectedPatches.toString()});
                       ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.util.PatchResourceSummaryGenTask", taskMapInfo, props,"patchPool");
                        summaryGenerated = true;
                    }
                }
               
                if(isApprove){
                 ArrayList unapprovedPatches = ApprovePatchesUtil.getInstance().getNotApprovedPatchListInGivenPatches(customerId, patchesArray);
                  if(unapprovedPatches !=null && unapprovedPatches.size() >0){
                      ApprovePatchesUtil.getInstance().unApprovePatches((Long[]) unapprovedPatches.toArray(new Long[unapprovedPatches.size()]), customerId);
                      ApprovePatchesUtil.getInstance().approvePatches((Long[]) unapprovedPatches.toArray(new Long[unapprovedPatches.size()]), customerId, userID);
                      patchDeclineHandler.generateXMLforAllComputersGroup(customerId);
                      String i18n = "dc.patch.approvePatch.approve_patch_success";
                      dcEventLogUtil.addEvent(3102, userName,null, i18n, unapprovedPatches.toString(), false, customerId);
                      
                      actionLogger.log(Level.INFO, "Approve Patch List is ::" + unapprovedPatches + "for customer ::" + customerId);
                      
                      String taskClassName = "com.adventnet.sym.server.patch.task.AsynPatchTask";
                      HashMap taskInfoMap = new HashMap();
                      taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                      Properties taskProps = new Properties();
                      taskProps.put("customerID", customerId);
                      taskProps.put("OPERATION_TYPE", "101");
                      taskProps.put("patchesList", (Long[]) unapprovedPatches.toArray(new Long[unapprovedPatches.size()]));
                      taskProps.put("approvalSettings", false);
                      taskProps.put("type", 1);
                      taskProps.put("loginId", dcUser.getLoginID());
                      ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
                      
                      logData.put("Patches", unapprovedPatches);
                      logData.put("Remarks", "Patches are approved successfully");
                      logData.put("Approved By", userID);
                  }else{
                      actionLogger.log(Level.INFO, "All Patches are already approved for customer ::" + customerId);
                      logData.put("Remarks", "All Patches are already approved");
                  }
               }else{
                actionLogger.log(Level.INFO, "Un Approve Patch List is ::" + patches + "for customer ::" + customerId);
                ApprovePatchesUtil.getInstance().unApprovePatches(patchesArray, customerId);
                patchDeclineHandler.generateXMLforAllComputersGroup(customerId);
                logData.put("Patches", patches);
                logData.put("Remarks", "Patches are unapproved successfully");
                logData.put("Approved By", userID);
                String i18n = "dc.patch.approvePatch.unapprove_patch_success";
                dcEventLogUtil.addEvent(3102,userName,null,i18n,patches,false,customerId);
                
                if (isManualPatchApproveEnabled) {
                    logger.log(Level.INFO, "Modifying test group collection version after unapproving patches");
                    new PatchConfigUtil().updateTestGroupCollnVersion(patchesArray, customerId);
                }
                
                String taskClassName = "com.adventnet.sym.server.patch.task.AsynPatchTask";
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                Properties taskProps = new Properties();
                taskProps.put("customerID", customerId);
                taskProps.put("OPERATION_TYPE", "101");
                taskProps.put("patchesList", patchesArray);
                taskProps.put("approvalSettings", false);
                taskProps.put("type", 2);
                taskProps.put("loginId", dcUser.getLoginID());
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
               
               }
               if (!summaryGenerated) {
                    if(resSumFallBack && isOnlyApprovedPatchConsideredForHealth){
                        Properties prop = new Properties();
                        prop.put("userName", userName);
                        prop.put("customerId", customerId);
                        prop.put("IS_FULL_SUMMARY", "true");
                        prop.put("RESOURCE_LIST", affectedResources);
                        reportlogger.log(Level.INFO, "Generating patch summary after again as only approved patches considered for health ");
                        reportHandler.updatePatchStatus(prop);
                    }
                    HashMap taskMapInfo = new HashMap();
                    taskMapInfo.put("taskName", "PatchSummaryTrigger");
                    taskMapInfo.put("poolName", "patchPool");
                    taskMapInfo.put("schedulerTime", System.currentTimeMillis());
                    Properties props = new Properties();
                    props.put("METHOD_EXECUTOR", "initiateResourceAndDeploymentSummaryGenByPatch");
                    props.put("patchIdList", patchesList);
                    props.put("isScan", Boolean.FALSE);
                    props.put("userName", userName);
                    props.put("IS_FULL_SUMMARY", "true");
                    props.put("RESOURCE_LIST", affectedResources);
                    props.put("customerId", customerId);
                    patchSummarylogger.log(Level.INFO, "Initiating RDS for Patch List: {0} :: TriggerPoint: Patch Approved/NotApproved",new Object[]{patchesList.toString()});
                    ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.util.PatchResourceSummaryGenTask", taskMapInfo, props, "patchPool");
                }
                PatchUtil.getInstance().generateCpsXml(customerId);
            }
            updateStatus.put("status", "success");
            updateStatus.put("message", I18N.getMsg("dc.patch.approvePatch.approve_patch_success", new Object[]{patches}));
            
        } catch (DCAPIException ex) {
            logData.put("Patches", patchesMap.toString());
            if (isApprove) {
                logData.put("REMARKS", "Error while performing approve action");
            } else {
                logData.put("REMARKS", "Error while performing unapprove action");
            }
            throw ex;
        }catch (Exception ex) {
            logData.put("Patches", patchesMap.toString());
            if (isApprove) {
                logData.put("REMARKS", "Error while performing approve action");
            } else {
                logData.put("REMARKS", "Error while performing unapprove action");
            }
            actionLogger.log(Level.SEVERE, "Error in Approving patches", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }finally{
            String Operation = isApprove ? "Approve Patch" : "Un Approve Patch";
            SecurityOneLineLogger.log("Patch Management", Operation, logData.toString(), Level.INFO);

            // Resetting the inprogress status
            SyMUtil.updateSyMParameter("decline_patch_inprogress", "false");
        }
      return updateStatus;
    }

    private boolean isCGAccessibleForUser(Long userId, Long loginId,  List customGroupIds, List customers)
    {

        if (CustomerInfoUtil.getInstance().isMSP()) {
            int groupCategory = 0;
            if(customGroupIds.size()==1){
                 groupCategory = CustomGroupingHandler.getCustomGroupCategory(Long.parseLong((String)customGroupIds.get(0)));
            }
            if(groupCategory == 10)
            {
                 CustomerInfoThreadLocal.setSkipCustomerFilter("true");
                 boolean isAccessible = MSPAuthorizationUtil.getInstance().isCustomerListAccessible(customers, userId);
                 CustomerInfoThreadLocal.setSkipCustomerFilter("false");
                 return isAccessible;
            }
            else{
                for(Object customerIdObj : customers){
                    Long customerId = Long.parseLong(customerIdObj.toString());
                    try {
                        if(!MSPAuthorizationUtil.getInstance().isAccessible(customGroupIds, customerId, userId, 11)){
                            return false;
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Error occurred while authorization for patch decline group : " + customGroupIds, e);
                    }    
                }
                return true;
            }
        } else {
            return DCCoreUserHandler.isUserInRole(loginId, "All_Managed_Computer");
        }
    }

    public HashMap declinePatches(HashMap patchesMap, Long customerId, DCUser dcUser) throws DCAPIException{

        Long userID = dcUser.getUserID();
        Long loginID = dcUser.getLoginID();
        List selectedCustomerList = (ArrayList)patchesMap.get("customers");
        List selectedCGList = (ArrayList)patchesMap.get("customGroupID");
        HashMap logData = new HashMap();
        boolean isAllManaged = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
        if (!isAllManaged) {
            throw new DCAPIException(DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "Verify if the user is granted permissions to manage all computers!");
        }
        if (selectedCustomerList == null || selectedCustomerList.isEmpty()){
            selectedCustomerList = new ArrayList(); 
            selectedCustomerList.add(String.valueOf(customerId));
        }
        if(selectedCustomerList.size() >1 && selectedCGList != null && selectedCGList.size()>1){
            throw new DCAPIException(DCAPIErrorCodes.INVALID_DATA, "Multiple Customers can be selected for All Computer Group" );
        }
       if(selectedCGList != null && !selectedCGList.isEmpty()){

            if(!isVaidMultipleCG(selectedCGList)){
                throw new DCAPIException(DCAPIErrorCodes.INVALID_DATA, "All Computer Groups cannot be selected with other Custom Groups" );

            }
            
            if (!isCGAccessibleForUser(userID, loginID, selectedCGList, selectedCustomerList)) {
                throw new DCAPIException(DCAPIErrorCodes.UAC_UNAUTHORIZED, "The user is not authorized to perform this operation!");

            }
            HashMap updateStatus = new HashMap();
            PatchReportHandler reportHandler = new PatchReportHandler();

            // Setting Patch Decline status as In Progress
            SyMUtil.updateSyMParameter("decline_patch_inprogress", "true");
            
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            PatchDeclineHandler patchDeclineHandler = new PatchDeclineHandler();
            try{
                String userName = dcUser.getName();
                String description = "--";
                if(patchesMap.get("description") !=null){
                    description = (String)patchesMap.get("description");
                }
                ArrayList patchesToDecline = (ArrayList)patchesMap.get("patches");
                if(patchesToDecline ==null || patchesToDecline.isEmpty()){
                     throw new DCAPIException(DCAPIErrorCodes.INSUFFICIENT_DATA, "Patches list is empty" );
                }
                Long customGroupId=null;
                int groupCategory = 0;
                logger.log(Level.INFO, "decline patches called with : {0}" , new Object[]{patchesMap});
                if(selectedCGList.size()==1){
                    customGroupId = Long.valueOf((String)selectedCGList.get(0));
                }
                if(customGroupId != null){
                    groupCategory = CustomGroupingHandler.getCustomGroupCategory(customGroupId);
                }
                long desc_id = 0L;
                List<Long> newDeclinePatchList = new ArrayList<>();
                for(Object customerObj : selectedCustomerList)
                {
                    HashMap<Long, List<Long>> cgToDeclinePatchMap = new HashMap<>();
                    List<Long> affectedCgList = new ArrayList<>();
                    String customer = (String)customerObj;
                    customerId = Long.parseLong(customer);
                    newDeclinePatchList = patchDeclineHandler.getToBeDeclinedPatchList(customerId,patchesToDecline);
                    if(newDeclinePatchList.size()>0)
                    {
                        logger.log(Level.INFO, "These are new patches to be declined patch List : {0}" , newDeclinePatchList);
                        //Checking for Group Category. Here, groupCategory = 10 represents the CustomGroup is an AllcomputerGroup.
                       if(groupCategory != 10){

                            int customGroupCount = selectedCGList.size();
                            int patchIdCount = newDeclinePatchList.size();
                            int partitionSize = (int)Math.ceil((customGroupCount*patchIdCount)/5000.0);
                            Set<Long> newDeclinePatchId = new HashSet<>();
                            int cgSplitSize = customGroupCount/partitionSize;
                            if(customGroupCount%partitionSize > 0){
                                    partitionSize++;
                            }
                            List<Long> clonedCGList = new ArrayList<>();
                            clonedCGList.addAll(selectedCGList.stream()
                                    .mapToLong(id -> Long.parseLong(id.toString()))
                                    .boxed()
                                    .collect(Collectors.toList()));
                            logger.log(Level.INFO, "Total number of Partition : {0}, Custom Groups per partition : {1}" , new Object[]{partitionSize, cgSplitSize});
                            for(int i=0; i<partitionSize; i++){
                                List<Long> segmentedCGList = new ArrayList<>();
                                int split = cgSplitSize;
                                if(clonedCGList.size()<cgSplitSize){
                                        split = clonedCGList.size();
                                }
                                for(int j=0; j<split; j++){
                                        segmentedCGList.add(clonedCGList.get(j));
                                }
                                if(segmentedCGList.size()>0){

                                    cgToDeclinePatchMap = patchDeclineHandler.getDeclinedPatchToMultipleCG(segmentedCGList,newDeclinePatchList,customerId);
                                    if(cgToDeclinePatchMap.size()>0){
                                        patchDeclineHandler.addOrUpdateMultipleDeclinedGroups(segmentedCGList, userID, description);
                                        if (desc_id == 0L){
                                            desc_id = patchDeclineHandler.setDecsIdForDeclinedPatches(description);
                                        }
                                        patchDeclineHandler.addDeclinePatchForMultipleGroup(cgToDeclinePatchMap,customerId,userID,desc_id);
                                        affectedCgList.addAll(cgToDeclinePatchMap.keySet());
                                        logger.log(Level.INFO, "The segmentedCGList for iteration : {0} is {1}" , new Object[]{i, segmentedCGList});
                                        //To avoid usage of CGs which have already been queried.
                                        clonedCGList.removeAll(segmentedCGList);
                                        if(newDeclinePatchId.size()< newDeclinePatchList.size() && cgToDeclinePatchMap.size()>0){
                                            for (List<Long> valueList: cgToDeclinePatchMap.values()){
                                                newDeclinePatchId.addAll(valueList);
                                            }
                                        }
                                    }
                                    else{
                                        logger.log(Level.INFO, "There CG to Patch Hashmap is empty, no new Patches to Decline for the current CG batch {0}" , segmentedCGList);
                                    }
                                }
                                if(clonedCGList.isEmpty()){
                                    break;
                                }
                            }
                            newDeclinePatchList = new ArrayList(newDeclinePatchId);
                        }
                        else{
                             customGroupId = CustomGroupingHandler.getAllManagedGroupResourceId(customerId, 1);
                             cgToDeclinePatchMap.put(customGroupId, newDeclinePatchList);
                             affectedCgList.add(customGroupId);
                             patchDeclineHandler.addOrUpDateDeclinedPatchGroup(customGroupId, userID, description);
                             desc_id = patchDeclineHandler.setDecsIdForDeclinedPatches(description);
                             Long[] newDeclinePatches = newDeclinePatchList.toArray(new Long[newDeclinePatchList.size()]);
                             patchDeclineHandler.addToDeclinedPatches(newDeclinePatches, customerId, userID,customGroupId,desc_id);
                             logger.log(Level.INFO, "The patches are declined for All Computer Group, ID => {0}" , customGroupId);  
                        }
                        int actualSize = newDeclinePatchList.size();
                        if (actualSize > 0) {
                            Long[] newPatch = newDeclinePatchList.toArray(new Long[newDeclinePatchList.size()]);
                            List approvedNewPatches = new ArrayList(newDeclinePatchList);
                            if(groupCategory != 10){
                                approvedNewPatches = new PatchConfigUtil().getApprovedPatchListOnlyPatches(customerId, newPatch);
                            }
                             String i18n = "dc.patch.declinepatch.declined_patch_success";
                             String taskClassName = "com.adventnet.sym.server.patch.task.AsynPatchTask";
                             HashMap taskInfoMap = new HashMap();
                             taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                             Properties taskProps = new Properties();
                             taskProps.put("customerID", customerId);
                             taskProps.put("OPERATION_TYPE", "101");
                             taskProps.put("patchesList", (Long[])approvedNewPatches.toArray(new Long[approvedNewPatches.size()]));
                             taskProps.put("approvalSettings", false);
                             taskProps.put("type", 3);
                             taskProps.put("loginId", loginID);
                            if(groupCategory==10){
                                taskProps.put("isDecline",true);
                                taskProps.put("newPatch", newPatch);
                            }
                            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
                            if (groupCategory == 10) {
                                PatchDeclineHandler.removePartiallyDeclinedPatches(customerId, customGroupId, newPatch);
                                patchDeclineHandler.addToDeclinedPatchList(newPatch, customerId, userID);
                            }
                            boolean isManualPatchApproveEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
                            if (isManualPatchApproveEnabled) {
                                new PatchConfigUtil().removeDeclinedPatchesFromTestGroup(newPatch, customerId);
                            }
                            if(groupCategory == 10){
                                PatchUtil.getInstance().generateCpsXml(customerId);
                            }
                            patchDeclineHandler.generateDeclinedPatchesXML(customerId);
                            patchDeclineHandler.generateXMLforAllComputersGroup(customerId);
                            List<Long> nonDynamicCgList = PatchDeclineHandler.removeDynamicCustomGroup(affectedCgList, 2);
                            logger.log(Level.INFO, "CG List after removing Dynamic custom Groups :  {0}" , nonDynamicCgList);
                            if(!nonDynamicCgList.isEmpty()){
                                ArrayList affectedPatchesToDecline = new ArrayList();
                                if(groupCategory==10)
                                {
                                    affectedPatchesToDecline = PatchUtil.getInstance().getAffectedPatches(newDeclinePatchList, new Long[]{customerId}, null);
                                }
                                else{
                                    affectedPatchesToDecline = PatchDeclineDataProvider.getInstance().getAffectedPatchesForMultipleCG(newDeclinePatchList, new Long[]{customerId}, nonDynamicCgList);
                                }
                                int affectedPatchSize = affectedPatchesToDecline.size();
                                if (affectedPatchSize > 0) {
                                    ArrayList clonedaffectedPatches = (ArrayList) affectedPatchesToDecline.clone();
                                    ArrayList affectedResources;
                                    if(groupCategory==10){
                                         affectedResources = PatchUtil.getInstance().getAffectedResources(clonedaffectedPatches,customerId);
                                    }
                                    else{
                                        affectedResources = PatchDeclineDataProvider.getInstance().getAffectedResForMultipleCG(clonedaffectedPatches,customerId,nonDynamicCgList);
                                    }
                                    StringBuilder newlyDecPatchesBuilder = new StringBuilder();
                                    //Add to declinedaffectedpatchstatus
                                    for (Object patchIdOb : affectedPatchesToDecline) {
                                        if (newlyDecPatchesBuilder.length() > 0) {
                                            newlyDecPatchesBuilder.append(",");
                                        }
                                        newlyDecPatchesBuilder.append(patchIdOb);
                                    }
                                    String patchesStr = newlyDecPatchesBuilder.toString();
                                    actionLogger.log(Level.INFO, "Declined patch list is ::" + patchesStr + " for customer ::" + customerId);
                                    Properties variableProps = new Properties();
                                    variableProps.setProperty("%PATCH_LIST%", patchesStr);
                                    variableProps.setProperty("%CUSTOMER_ID%", String.valueOf(customerId));
                                    if(groupCategory == 10){
                                        String insertSQL = SQLProvider.getInstance().getSQLString(6004, variableProps);
                                        relationalAPI.execute(insertSQL);
                                        //Remove all Patches from affectedpatchstatus
                                        String deleteSQL = SQLProvider.getInstance().getSQLString(6001, variableProps);
                                        relationalAPI.execute(deleteSQL); 
                                    }
                                    else{
                                        List resourceList = (ArrayList)affectedResources.clone();
                                        do{
                                            int size = resourceList.size();
                                            logger.log(Level.INFO,"The CG resource list size for remaining : "+size);

                                            if(size>250)
                                            {
                                                size=250;
                                            }

                                            logger.log(Level.INFO,"The cg resource list size for sub query : "+size);
                                            StringBuilder resourceStrBuilder = new StringBuilder();
                                            for(int i=0;i<size;i++){

                                                Long resourceID = (Long)resourceList.get(0);
                                                resourceList.remove(0);
                                                if(i!=0)
                                                {
                                                    resourceStrBuilder.append(",");
                                                }
                                                resourceStrBuilder.append(resourceID);
                                            }

                                            String resourceStr = resourceStrBuilder.toString();

                                            if(!resourceStr.equalsIgnoreCase(""))
                                            {
                                                variableProps.setProperty("%RESOURCE_ID%", resourceStr);
                                                String insertSQL = SQLProvider.getInstance().getSQLString(6014,variableProps);
                                                relationalAPI.execute(insertSQL);
                                                //Remove the patches of these resources from affectedpatchstatus
                                                String deleteSQL = SQLProvider.getInstance().getSQLString(6015, variableProps);
                                                relationalAPI.execute(deleteSQL);
                                                logger.log(Level.INFO, "Moved Declined patches from affectedpatchstatus to declinedaffectedpatchstatus");
                                            }
                                        }while(resourceList.size()>0);
                                    }

                                   dcEventLogUtil.addEvent(3100,userName,null,i18n,patchesStr,false,customerId);
                                   MessageProvider.getInstance().hideMessage("EXCLUDE_PATCH_NOT_CONFIGURED");
                                   String schedulerFallBack = PatchResourceSummaryUtil.getPatchReportDetails("fallBackResSummary");
                                   Boolean resSumFallBack = schedulerFallBack == null ? Boolean.FALSE : Boolean.parseBoolean(schedulerFallBack);
                                   reportlogger.log(Level.INFO, "Generating patch summary after declining patches from missing patches page");
                                   Properties props = new Properties();
                                   props.put("userName", userName);
                                   props.put("customerId", customerId);
                                   props.put("IS_PATCH_SUMMARY", "true");
                                   props.put("PATCH_LIST", clonedaffectedPatches);
                                   props.put("RESOURCE_LIST", affectedResources);
                                   if(resSumFallBack){
                                       reportHandler.updatePatchStatus(props);
                                   }
                                   HashMap taskMapInfo = new HashMap();
                                   taskMapInfo.put("taskName", "PatchSummaryTrigger");
                                   taskMapInfo.put("poolName", "patchPool");
                                   taskMapInfo.put("schedulerTime", System.currentTimeMillis());
                                   props.put("METHOD_EXECUTOR", "initiateResourceAndDeploymentSummaryGenByRes");
                                   props.put("resourceIdList", affectedResources);
                                   props.put("isScan", Boolean.FALSE);
                                   patchSummarylogger.log(Level.INFO, "Initiating RDS for Patch List: {0} :: TriggerPoint: Patch Decline",new Object[]{clonedaffectedPatches.toString()});
                                   ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.util.PatchResourceSummaryGenTask", taskMapInfo, props, "patchPool");
                                }
                            }
                        } else {
                             actionLogger.log(Level.INFO, "There are no new Patches to Decline For the Custom Groups");
                        }  
                    } 
                    else{
                        actionLogger.log(Level.INFO, "There are no new Patches to Decline");
                    }
                }
                updateStatus.put("status", "success");
                updateStatus.put("message", I18N.getMsg("dc.patch.declined_patches_success", new Object[0]));
                logData.put("message","patches declined successfully");
                logData.put("patches",patchesToDecline);
                logData.put("cgId",customGroupId);
            }
            catch (DCAPIException ex) {
               logData.put("patches", (ArrayList) patchesMap.get("patches"));
               logData.put("message", "Error in Declining patches");
               logData.put("cgId",selectedCGList);
               throw ex;
            }
            catch (Exception ex) {
                logData.put("patches", (ArrayList) patchesMap.get("patches"));
                logData.put("message", "Error in Declining patches");
                logData.put("cgId",selectedCGList);
                actionLogger.log(Level.SEVERE, "Error in Declining patches", ex);
                throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
            }finally{
                SecurityOneLineLogger.log("Patch Management","Patch Decline", logData.toString(), Level.INFO);
                // Resetting the inprogress status
                SyMUtil.updateSyMParameter("decline_patch_inprogress", "false");
            }
            return updateStatus;
        }
       else{
           throw new DCAPIException(DCAPIErrorCodes.INSUFFICIENT_DATA, "CustomGroup is empty");
       }
    }

    private boolean isVaidMultipleCG(List<Object> selectedCGList){
        
        if(selectedCGList.size()>1){
            
            List<Long> customGroupList = new ArrayList<>();
            customGroupList.addAll(selectedCGList.stream().mapToLong(id -> Long.parseLong(id.toString())).boxed().collect(Collectors.toList()));
            Long[] customGroupArray = customGroupList.toArray(new Long[customGroupList.size()]);
            boolean isValid = PatchDeclineHandler.getInstance().isValidMultipleCGList(customGroupArray);
            return isValid;
            
        }else{
            return true;
        }
        
    }

    public HashMap getApprovalSettings(Long customerID) {
        
        HashMap hashMap=new HashMap();
        logger.log(Level.FINE, "Requested for patch database settings");
        HashMap approvalStatus = PatchUtils.getapprovalStatus(customerID);
        hashMap.put("patchApproval", PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerID, "PATCH_APPROVAL") ? "manual" : "automatic");
        if(approvalStatus.size()>0){
            hashMap.put("retainStatus", approvalStatus.get("RETAIN_STATUS"));
        }
        return hashMap;
    }

    public HashMap updateApprovalSettings(Long customerId, String owner, HashMap approvalMap) throws DCAPIException {

        boolean isManualApprovedEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
         DCEventLogUtil dcEventLogUtil=DCEventLogUtil.getInstance();
         if((Boolean)approvalMap.get("isManualApproval")){
             int retainStatus = (int)approvalMap.get("retainStatus");
             if (retainStatus == 0) {
                actionLogger.log(Level.INFO, "Unapproving all the patches for customer :" + customerId);
                ApprovePatchesUtil.getInstance().unApproveAllPatches(customerId);
                HashMap taskMapInfo = new HashMap();
                taskMapInfo.put("taskName", "PatchSummaryTrigger");
                taskMapInfo.put("poolName", "patchPool");
                taskMapInfo.put("schedulerTime", System.currentTimeMillis());
                Properties props = new Properties();
                props.put("METHOD_EXECUTOR", "initiateResourceAndDeploymentSummaryGenForAllResources");
                props.put("isScan", Boolean.FALSE);
                props.put("noUpdatePatchReport", Boolean.TRUE);
                props.put("customerID", customerId);
                Logger patchSummarylogger = Logger.getLogger("PatchSummaryLogger");
                patchSummarylogger.log(Level.INFO, "Initiating RDS for All Resources :: TriggerPoint: UnApprove All patches");
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.util.PatchResourceSummaryGenTask", taskMapInfo, props, "patchPool");

                } else if (retainStatus == 1&& !isManualApprovedEnabled) {
                    //all the patches that are not declined are set as approved in CustomerPatchStatus, only when 
                    //manual patch approval was not enabled before.
                    try {
                        Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                        ApprovePatchesUtil.getInstance().approveAllPatches(customerId,userID);
                        logger.log(Level.SEVERE,"Inserted All unDeclined patches as Approved into CustomerPatchStatus Table in TestGroup RetainApprovalStatus option update");
                    } catch (Exception e) {
                       logger.log(Level.SEVERE,"Exception occurred while inserting all unDeclined patches as approved into CustomerPatchStatus Table in TestGroupRetainApprovalStatus option update");
                    }
                }
                PatchUtil.getInstance().addOrUpdategenralPatchSettings(customerId, "PATCH_APPROVAL", true);
                PatchUtils.addOrUpdateApprovalStatus(customerId,retainStatus);
                try {
                    DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam("ManualApproveEnabled", "true", customerId, true);
                    DCMetaDataUtil.getInstance().addOrUpdateMasterMetaDataParam("ManualApproveEnabled", "true", customerId);
                } catch (SyMException exception) {
                    Logger.getLogger(PatchSettingsService.class.getName()).log(Level.SEVERE, null, exception);
                    throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
                }
                //eventlog
                actionLogger.log(Level.INFO, "Patch Approval Settings is Configured as Manual Approval for customer ::" + customerId);
                String i18n = "dc.patch.approve.manual_approve";
                String remarksArgs = null;
                try {
                    if(retainStatus==0){
                        remarksArgs = I18N.getMsg("dc.patch.approve.mark_as_unapprove", new Object[0]) + "@@@" + CustomerInfoUtil.getInstance().getCustomerName(customerId);
                    }else{
                        remarksArgs = I18N.getMsg("dc.patch.approve.retain_approval", new Object[0]) + "@@@" + CustomerInfoUtil.getInstance().getCustomerName(customerId);
                    }
                } catch (Exception ex) {
                        logger.log(Level.SEVERE,"Exception while getting customer name: ",ex);
                        throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
                    }
                dcEventLogUtil.addEvent(123, owner,null, i18n,remarksArgs, false, customerId);
              }else{
                Long userID = null;
                try {
                    userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                } catch (Exception ex) {
                    Logger.getLogger(PatchSettingsService.class.getName()).log(Level.SEVERE, null, ex);
                    throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
                }
                actionLogger.log(Level.INFO, "Approving all the patches for customer :" + customerId);
                ApprovePatchesUtil.getInstance().unApproveAllPatches(customerId);
                new PatchConfigUtil().deleteAllTestGroups(customerId, "DC-SYSTEM-USER");
                PatchUtil.getInstance().addOrUpdategenralPatchSettings(customerId, "PATCH_APPROVAL", false);
                PatchUtils.addOrUpdateApprovalStatus(customerId,null);
                try {
                    DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam("ManualApproveEnabled", "false", customerId, true);
                    DCMetaDataUtil.getInstance().addOrUpdateMasterMetaDataParam("ManualApproveEnabled", "false", customerId);
                    DCMetaDataUtil.getInstance().generateMetaData(customerId, true);
                } catch (SyMException exception) {
                    Logger.getLogger(PatchSettingsService.class.getName()).log(Level.SEVERE, null, exception);
                    throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
                }
                actionLogger.log(Level.INFO, "Patch Approval Settings is Configured as auto approval for customer ::" + customerId);
                String i18n = "dc.patch.approve.auto_approve";
                Object remarksArgs = null;
                try {
                    remarksArgs = CustomerInfoUtil.getInstance().getCustomerName(customerId);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE,"Exception while getting customer name:",ex);
                    throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
                }
                dcEventLogUtil.addEvent(123, owner, null, i18n,remarksArgs, false, customerId);
        }
        PatchUtil.getInstance().generateCpsXml(customerId);
        
        String taskClassName = "com.adventnet.sym.server.patch.task.AsynPatchTask";
        HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        Properties taskProps = new Properties();
        taskProps.put("customerID", customerId);
        taskProps.put("OPERATION_TYPE", "101");
        taskProps.put("approvalSettings", true);
        taskProps.put("type", -1);
        try {
            taskProps.put("loginId", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
        } catch (Exception ex) {
            Logger.getLogger(PatchSettingsService.class.getName()).log(Level.SEVERE, null, ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
        
        //Hide patch Approval alerts
        MessageProvider.getInstance().hideMessage("PATCH_APPROVAL_NOT_DONE");
        taskInfoMap = new HashMap();
        taskInfoMap.put("taskName", "PatchStatusUpdator");
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        taskInfoMap.put("poolName", "patchPool");
        Properties taskProp = new Properties();
        taskProp.put("customerID", customerId);
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.util.PatchStatusUpdator", taskInfoMap, taskProp);
        HashMap hashMap=new HashMap();
        HashMap approvalStatus = PatchUtils.getapprovalStatus(customerId);
        if(approvalStatus.size()>0){
            boolean isSettingsEnabled = (boolean)approvalStatus.get("PATCH_APPROVAL");
            hashMap.put("patchApproval",  isSettingsEnabled? "manual" : "automatic");
            hashMap.put("updatedTime", approvalStatus.get("UPDATED_TIME"));
            if(isSettingsEnabled){
                hashMap.put("retainStatus", approvalStatus.get("RETAIN_STATUS"));

            } 
        }
         SecurityOneLineLogger.log("Patch Management", "Approval Settings", hashMap.toString(), Level.INFO);
        return hashMap;
    }
    
    public void disableEmailSettings(String workflowName) throws Exception{
        String email = SyMUtil.getEMailAddress(workflowName);
        if (email != null) {
             SyMUtil.addOrUpdateEmailAddr(workflowName, false, email);
        } 
    }
    public void processEmailSettings(List<String> emailArr) throws DCAPIException
    {
        String workflowName = "AutoUpdateDBTask";
        String email = StringUtils.join(emailArr.toArray(), ",");
        try {
            SyMUtil.addOrUpdateEmailAddr(workflowName, true, email);           
        } catch (Exception ex) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        logger.log(Level.FINEST, "Provided Email has been set");  
    }

    /**
     * This method returns the status of downloadWindowsEnabled
     *
     * @return Boolean
     */
    public Boolean isDownloadWindowEnabled() throws DCAPIException {
        Boolean downloadWindowEnabled = false;
        try {
            downloadWindowEnabled = PatchDownloadUtil.getInstance().isWindowConfigured();
        } catch (Exception e) {
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        return downloadWindowEnabled;
    }

    /**
     * This method initiates the download based on the configured download window.
     *
     * @return Boolean
     * @throws DCAPIException
     */
    public Boolean initiateDownload() throws DCAPIException {
        Boolean initiateDownload = false;
        try {
            initiateDownload = PatchDownloadUtil.getInstance().initiateDownloadBasedonWindow();
        } catch (Exception e) {
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        return initiateDownload;
    }

    /**
     * This method returns the configured download settings along with the
     * download windows
     *
     * @return DownloadSettings
     * @throws DCAPIException
     */
    public DownloadSettings getDownloadSettings() throws DCAPIException {
        try {
            DownloadSettingsDao downloadSettingsDao = new DownloadSettingsDaoImpl();
            DownloadSettings downloadSettings = downloadSettingsDao.getDownloadSettings();
            DownloadWindowDao downloadWindowDao = new DownloadWindowDaoImpl();
            downloadSettings.setDownloadWindows(downloadWindowDao.getDownloadWindows());
            return downloadSettings;
        } catch (Exception e) {
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }

    /**
     * This method schedules the download failure notification
     *
     * @param downloadSettings
     * @return DownloadSettings
     */
    private DownloadSettings scheduleFailureNotification(DownloadSettings downloadSettings) {
        Long notifyTaskID = null;
        Long taskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule("patchDownloadFailureAlert");
        if (taskId != null) {
            SchedulerInfo.getInstance().removeScheduleForTask(taskId);
        }
        if (downloadSettings.getNotifyDownloadFailure() && !CustomerInfoUtil.isSAS()) {
            notifyTaskID = patchDownloadUtil.createFailureNotificationSchedule(downloadSettings.getTimeToNotifyDownloadFailure(), downloadSettings.getEmail());
        }
        downloadSettings.setNotifyTaskId(notifyTaskID);
        return downloadSettings;
    }

    /**
     * This method will configure the downloadWindows.
     *
     * @param downloadWindows
     * @throws DCAPIException
     */
    public void setDownloadWindows(List<DownloadWindow> downloadWindows) throws DCAPIException {
        try {
            DownloadWindowDao downloadWindowDao = new DownloadWindowDaoImpl();
            //If edited, it will directly update the db
            if (downloadWindowDao.getDownloadWindowCount() == 1 && downloadWindows.size() == 1) {
                downloadWindowDao.updateDownload(downloadWindows.get(0));
            } else {
                //Otherwise truncate the existing windows and add the submitted ones
                downloadWindowDao.truncateDownloadWindow();
                downloadWindowDao.addDownloadWindows(downloadWindows);
            }
            actionLogger.log(Level.INFO, "Download Windows have been added", downloadWindows.stream().map(DownloadWindow::toString).collect(Collectors.joining("; ")));
            CacheAccess.getBooleanImpl().OrgCache.key("HAS_FULL_DOWNLOAD_WINDOW").remove();
            patchDownloadUtil.scheduleDownloadWindow();
        } catch (Exception e) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_SERVER_ERROR, "Exception while setting DownloadWindows dc.rest.api_internal_error");
        }
    }

    /**
     * This method set the Download Settings input & schedule download window.
     *
     * @param downloadSettings
     * @throws DCAPIException
     */
    public void setDownloadSettings(DownloadSettings downloadSettings) throws DCAPIException {
        HashMap<String, String> logData = new HashMap<>();
        try {
            actionLogger.log(Level.INFO, "Download settings before updating and scheduling " + downloadSettings.toString());
            downloadSettings = scheduleFailureNotification(downloadSettings);
            DownloadSettingsDao downloadSettingsDao = new DownloadSettingsDaoImpl();
            downloadSettingsDao.updateDownloadSettings(downloadSettings);
            setDownloadWindows(downloadSettings.getDownloadWindows());
            actionLogger.log(Level.INFO, "Download settings successfully scheduled and updated " + downloadSettings.toString());
            if (downloadSettings.getDownloadAllMissingPatches() || downloadSettings.getDownloadApprovedMissingPatches()) {
                if (!ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("downloadApprovedMissingPatchesSchedule")) {
                    patchDownloadUtil.createDownloadApprovedMissingPatchesSchedule(downloadSettings.getDownloadApprovedMissingPatches());
                } else {
                    patchDownloadUtil.enableDownloadApprovedMissingPatchesSchedule(downloadSettings.getDownloadApprovedMissingPatches());
                }
                int proxy = DownloadManager.proxyType;
                //Scheduler task for DownloadAllMissingPatches should be stopped or disable
                if ((proxy == 3 || PatchUtil.getInstance().isDSDirectDownloadEnabled())) {
                    patchDownloadUtil.disableDownloadApprovedMissingPatchesSchedule();
                }
            } else {
                patchDownloadUtil.disableDownloadApprovedMissingPatchesSchedule();
            }
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            metaDataUtil.addOrUpdateMasterMetaDataParam("DOWNLOAD_WINDOW_ENABLED", String.valueOf(patchDownloadUtil.isWindowConfigured()), customerID);
            metaDataUtil.addOrUpdateMasterMetaDataParam("DOWNLOAD_ALL_MISSING_PATCHES", String.valueOf(patchDownloadUtil.getDownloadAllMissingPatchesValue()), customerID);
            metaDataUtil.addOrUpdateMasterMetaDataParam("DOWNLOAD_APPROVED_MISSING_PATCHES", String.valueOf(patchDownloadUtil.getDownloadApprovedMissingPatchesValue()), customerID);
            metaDataUtil.generateMasterMetaData(customerID);
            logData.put("remarks", "Download Window & Settings saved successfully");
        } catch (Exception e) {
            logData.put("remarks", "Error occurred whoile saving Download Window & Settings with" + e.getMessage());
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        } finally {
            SecurityOneLineLogger.log("Patch Management", "Download Window & Download Settings", logData.toString(), Level.INFO);
        }
    }

    /**
     * This method will fetch all approved patches
     *
     * @param customerId,pageNo,limit
     * @return Map
     * @throws QueryConstructionException, SQLException
     */
    public Map getAllApprovedPatches(Long customerId, Integer pageNo, Integer limit) throws SQLException, QueryConstructionException {
        boolean isManualApprovedEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
        if (!isManualApprovedEnabled) {
            return new HashMap<>();
        }
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomerPatchStatus"));
        selectQuery.addSelectColumn(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("CustomerPatchStatus", "PATCH_ID"));
        selectQuery.addSelectColumn(Column.getColumn("CustomerPatchStatus", "UPDATED_TIME"));

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        Criteria criteria = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), Integer.valueOf(211), QueryConstants.EQUAL);
        if (customerId != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        }
        selectQuery.setCriteria(criteria);
        if(pageNo!= null && limit != null){
            int offSet = ((pageNo.intValue() - 1) * limit.intValue());
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("CustomerPatchStatus", "PATCH_ID"), true));
            selectQuery.setRange(new Range(offSet + 1, limit.intValue()));
        }
        DataSet ds = null;
        Map<Long, List<Long>> map = new HashMap<>();
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectQuery, conn);
            while (ds.next()) {
                long updatedTime = Long.valueOf(ds.getValue(3) + "");
                if (map.containsKey(updatedTime)) {
                    List<Long> patchIds = map.get(updatedTime);
                    patchIds.add(Long.valueOf(ds.getValue(2) + ""));
                    map.put(updatedTime, patchIds);
                } else {
                    List<Long> patchIds = new ArrayList<>();
                    patchIds.add(Long.valueOf(ds.getValue(2) + ""));
                    map.put(updatedTime, patchIds);
                }
            }
        } catch(Exception ex){
            throw ex;
        }finally {
            conn.close();
            ds.close();
        }
        return map;
    }
    
}
