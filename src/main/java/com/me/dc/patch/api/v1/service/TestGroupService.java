/*
 * Exposes static service operations for patch test groups: listing them, creating or modifying
 * one, reading its details back, deleting, suspending and resuming it, and changing its
 * notification settings. Create and modify share one path. It runs the permission and input
 * checks, normalises the TestGroup, and builds config properties for ConfigRequestHandler, which
 * returns the collection id. That id then drives the patch list, download requests, alert
 * settings, approval settings and an auto-approval schedule. getTestGroupDetails reads the same
 * tables back into a TestGroup. Several operations collect remarks in a map and write it to
 * SecurityOneLineLogger in a finally block.
 */
package com.me.dc.patch.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.alerts.DCPushNotificationUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.MSPAuthorizationUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.service.ConfigDeployService;
import com.me.dc.configuration.api.v1.util.ConfigurationUtil;
import com.me.dc.patch.api.response.DCAPIErrorCodes;
import com.me.dc.patch.api.v1.model.deployment.TestGroup;
import com.me.dc.patch.api.v1.model.settings.PushNotificationSettings;
import com.me.dc.patch.core.TestGroupUtil;
import com.me.dc.patch.util.DeploymentUtils;
import com.me.dc.patch.util.PatchDownloadUtil;
import com.me.dc.patch.util.Utils;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.config.CollectionUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.ecp.deployment_policy.util.DeploymentPolicyAuthorizationUtil;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class TestGroupService {
    /**
     * General flow and error logger used by most methods; actionLogger is used only when a modify
     * finds the patch set unchanged, and patchLogger records patch-level outcomes such as
     * duplicates, approval settings and scheduler creation.
     */
    private static Logger logger      = Logger.getLogger("ConfigLogger");
    private static Logger actionLogger  = Logger.getLogger("PatchActionLogger");
    private static Logger patchLogger = Logger.getLogger("PatchManagementLogger");
    
    /**
     * Shared singleton that builds the base config Properties on write and reads the saved task
     * settings (days, updates, severities, application filters) back in getTestGroupDetails.
     */
    private static DeploymentUtils deploymentUtils = DeploymentUtils.getInstance();
    
    /**
     * Static helper shared by checkIfGroupExists and getTestGroupDetails; getTestGroupList and
     * addTestGroupPatchData create their own local instances instead.
     */
    private static PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
    
    /**
     * One exception object is built at class initialisation and thrown for every authorization
     * failure in this class, so each rejection carries the same status, error code and message
     * key, and its stack trace points at class setup rather than the rejecting method.
     */
    private static DCAPIException notAuthorizedAPIException = new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized");
    
    /**
     * Converts each Hashtable row from getTestGroupData into a map with the API's key names. A row
     * whose conversion throws is logged and left out, so the result can be shorter than the source
     * list. Example: a row with ID 7 and DLOAD_SUCCESS null becomes collectionID 7 and
     * downloadSuccessCount 0.
     */
    public static List getTestGroupList(Long customerId) {
        PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
        
        List<Map<String, Object>> result = new ArrayList<>();
        
        List <Hashtable> allTestGroupData = patchConfigUtil.getTestGroupData(customerId);
        
        for (Hashtable obj : allTestGroupData) {
            try {
                Map<String, Object> testGroup = new HashMap<>();
                
                testGroup.put("collectionID", obj.get("ID"));
                
                String customGroupName = (String) obj.get("NAME");
                // The custom group resource id is not in the row; it is resolved from the group
                // name, and any exception here drops the whole row through the catch below.
                testGroup.put("customGroupID", PatchConfigUtil.getCustomGroupResId(customGroupName));
                
                testGroup.put("customGroupName", obj.get("NAME"));
                testGroup.put("displayName", obj.get("DISPLAY_NAME"));
                testGroup.put("platformID", obj.get("PLATFORM"));
                
                // Missing download counts default to 0 so the response always carries a number for
                // them; the unapproved, total and status values below are copied as they are and
                // may be null.
                if (obj.get("DLOAD_SUCCESS") != null) {
                    testGroup.put("downloadSuccessCount", obj.get("DLOAD_SUCCESS"));
                }
                else {
                    testGroup.put("downloadSuccessCount", 0);
                }
                
                if (obj.get("DLOAD_FAIL") != null) {
                    testGroup.put("downloadFailedCount", obj.get("DLOAD_FAIL"));
                }
                else {
                    testGroup.put("downloadFailedCount", 0);
                }
                
                testGroup.put("unApprovedPatchesCount", obj.get("UNDER_TESTING"));
                testGroup.put("totalPatchesCount", obj.get("TOTAL_COUNT"));
                testGroup.put("collnStatus", obj.get("COLLN_STATUS"));
                result.add(testGroup);
            } catch(Exception ex){
                logger.log(Level.SEVERE, null , ex);
            }
        }
        
        return result;
    }
    
    /**
     * Delegates to the shared create/modify path with modify false, then adds a status message to
     * the map that already holds collectionId.
     */
    public static HashMap<String, String> createTestGroup(Long customerId, DCUser dcUser, TestGroup testGroup) throws DCAPIException {
        HashMap<String, String> response = createOrModifyTestGroup(customerId, dcUser, testGroup, false);
        response.put("status", "test group created successfully");
        return response;
    }
    
    /**
     * Same shared path with modify true; the TestGroup must carry the collectionID of the
     * collection being changed, which is checked for access and put into the config properties.
     */
    public static HashMap<String, String> modifyTestGroup(Long customerId, DCUser dcUser, TestGroup testGroup) throws DCAPIException {
        HashMap<String, String> response = createOrModifyTestGroup(customerId, dcUser, testGroup, true);
        response.put("status", "test group updated successfully");
        return response;
    }
    
    /**
     * Runs its checks in a fixed order: manual approval setting, all-computers role, custom group
     * access, collection access (modify only), model validity, the definitionUpdates flag,
     * duplicate platform (create only), policy platform match and policy access. These checks sit
     * before the try, so their DCAPIExceptions reach the caller as thrown rather than through the
     * catch blocks below. Only after all pass are the lists normalised and anything persisted.
     */
    private static HashMap<String, String> createOrModifyTestGroup(Long customerId, DCUser dcUser, TestGroup testGroup, boolean modify) throws DCAPIException {
        HashMap<String, String> response = new HashMap<>();
        // Holds the test group name and a remarks string for the security one-line log written in
        // the finally block of the try below.
        HashMap logData = new HashMap();
        logData.put("TGName", testGroup.getCustomGroupName());
        // Test groups can be created or changed only when the PATCH_APPROVAL general setting
        // reports enabled for this customer; otherwise the request is rejected with error 120008.
        boolean isManualPatchApproveEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
        if(!isManualPatchApproveEnabled){
            logData.put("remarks", "Test Group Creation/Modification is failed due to Automatic Patch Approval is Enabled");
            throw new DCAPIException(120008L, "Test Group Creation/Modification is failed due to Automatic Patch Approval is Enabled", new String[0]);
        }
        // The caller must hold the All_Managed_Computer role for create and modify alike.
        boolean allComputersManagingUser = DCCoreUserHandler.isUserInRole(dcUser.getLoginID(), "All_Managed_Computer");
        if(!allComputersManagingUser){
            logData.put("remarks", "Test Group Creation failed due to user is not managing all computer");
            throw notAuthorizedAPIException;
        }
        // Outside MSP mode this check always passes; in MSP mode it asks MSPAuthorizationUtil
        // whether the user may reach this custom group for this customer.
        boolean accessible = isCustomGroupAccessible(customerId, dcUser.getUserID(), testGroup.getCustomGroupResID());
        if(!accessible) {
            logData.put("remarks", "Test Group Creation failed due to user don't have access for this CG");
            throw notAuthorizedAPIException;
        }
        // Modify also needs access to the existing collection, because the change is applied to
        // that collection id.
        if(modify) {
            accessible = isCollectionAccessible(customerId, dcUser.getUserID(), testGroup.getCollectionID());
            if(!accessible) {
                logData.put("remarks", "Test Group Modification failed due to user don't have access for this TG");
                throw notAuthorizedAPIException;
            }
        }
        if(!testGroup.isValid()) {
            logData.put("remarks", "Test Group Creation/Modification failed due to provided test group data is invalid");
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,"Provided test group data is not valid");
        }
        // definitionUpdates is rejected on input even though getTestGroupDetails sets it when
        // update id 4 is stored, so a payload echoed from the details call must have it cleared
        // before being sent back.
        if(testGroup.isDefinitionUpdates()) {
            logData.put("remarks", "Invalid param definitionUpdates");
            throw new DCAPIException(DCAPIErrorCodes.INVALID_DATA,"Invalid param definitionUpdates. Please remove");
        }
        // A custom group may carry one test group per platform. Only create checks this, so a
        // modify keeps its own entry without matching itself as a duplicate.
        if(!modify && checkIfGroupExists(testGroup.getCustomGroupResID(), testGroup.getPlatformID())) {
            logData.put("remarks", "test group already exists for platform: "+testGroup.getPlatformID());
            patchLogger.log(Level.INFO, "Test Group ({0}) already exists for platform ID - {1}", new Object[] { testGroup.getCustomGroupName(), testGroup.getPlatformID() });
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, String.format("Test Group (%s) already exists for platform ID - %d", testGroup.getCustomGroupName(), testGroup.getPlatformID()));
        }
        // A return of -1 skips the comparison; any other value must equal the test group's
        // platform id, otherwise the request fails with CONFIG_DEPLOY_POLICY_INVALID.
        Integer deploymentPolicyPlatform = ConfigDeployService.getDeploymentPolicyPlatform(testGroup.getTemplateID());
        if((deploymentPolicyPlatform != -1) && (!deploymentPolicyPlatform.equals(testGroup.getPlatformID()))) {
            patchLogger.log(Level.WARNING, "Test Group ({0}) platform ID - {1} and chosen deployment policy custom script platform id not matched", new Object[] { testGroup.getCustomGroupName(), testGroup.getPlatformID(), testGroup.getTemplateID()});
            throw new DCAPIException(DCAPIErrorCodes.CONFIG_DEPLOY_POLICY_INVALID, "Test group platform id and chosen deployment policy custom script platform id not matched");
        }
        boolean policyAccessible = DeploymentPolicyAuthorizationUtil.getInstance().isDeploymentPolicyAccessible(testGroup.getTemplateID(), customerId, dcUser);
        if(!policyAccessible) {
            logData.put("remarks", "Test Group Creation/Modification failed due to user don't have access for this deployment policy");
            throw notAuthorizedAPIException;
        }
        // Normalisation: an application filter type of 0 means no application list, so any list
        // sent is cleared before it reaches constructConfigProps.
        if(testGroup.getIncludeOSAppType() == 0) {
            if(testGroup.getOsApplications() != null) {
                testGroup.getOsApplications().clear();
            }
        }
        // getOsUpdates and getTpSeverities are read without a null check, so they must be non-null
        // here. With no OS updates selected, the OS application filter is also dropped. For
        // example, type 1 with apps [5,7] becomes type 0 with an empty list.
        if(testGroup.getOsUpdates().isEmpty()) {
            if(testGroup.getOsApplications() != null) {
                testGroup.getOsApplications().clear();
            }
            testGroup.setIncludeOSAppType(0);
        }
        // Mirrors the OS rules for third-party applications: filter type 0 or no third-party
        // severities leaves no third-party application list.
        if(testGroup.getIncludeTPAppType() == 0) {
            if(testGroup.getTpApplications() != null) {
                testGroup.getTpApplications().clear();
            }
        }
        if(testGroup.getTpSeverities().isEmpty()) {
            if(testGroup.getTpApplications() != null) {
                testGroup.getTpApplications().clear();
            }
            testGroup.setIncludeTPAppType(0);
        }
        // With notifications disabled the email list is emptied. The later
        // updateNotificationSettings call and the scheduler's email property therefore receive an
        // empty address string.
        if(!testGroup.getNotificationSettings().isEnabled()) {
            if(testGroup.getNotificationSettings().getEmailAddressList() != null) {
                testGroup.getNotificationSettings().getEmailAddressList().clear();
            }
        }
        try {
            Properties collProps;
            // constructConfigProps throws for a platform id other than 1, 2 or 3, which lands in
            // the generic Exception catch below.
            Properties configProps = constructConfigProps(customerId, dcUser.getUserID(), testGroup, modify);
            logger.log(Level.INFO, "configProps constructed, props : {0}", configProps);
            
            ConfigRequestHandler crh = new ConfigRequestHandler();

            // actionToPerform is set by deploymentUtils.constructConfigProps. A value of 2 sends
            // request type 2 for create or 4 for modify; any other value sends 1 for create or 3
            // for modify.
            Integer actionToPerform = (Integer)configProps.get("actionToPerform");
            if(actionToPerform == 2) {
                if(modify) {
                    collProps = crh.handleRequest(4, configProps);
                }
                else {
                    collProps = crh.handleRequest(2, configProps);
                }
            }
            else {
                if(modify) {
                    collProps = crh.handleRequest(3, configProps);
                }
                else {
                    collProps = crh.handleRequest(1, configProps);
                }
            }
            // The handler's result must contain collectionId as a Long; every later step keys its
            // writes on this id.
            long collectionId = (long)collProps.get("collectionId");
            // Existing logs of a modified collection are cleared before the success event for the
            // modification is added.
            if (modify) {
                ConfigurationUtil.clearLogs(collectionId);                
            }
            if (modify) {
                logData.put("remarks", "TestGroup Modified successfully");
                logger.log(Level.INFO, "collection (id: {0}) successfully modified for custom group: {1}", new Object[] { collectionId, testGroup.getCustomGroupName() });
                patchLogger.log(Level.INFO, "collection (id: {0}) successfully modified for custom group: {1}", new Object[] { collectionId, testGroup.getCustomGroupName() });
                DCEventLogUtil.getInstance().addEvent(101, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "dc.patch.testgroupdeploy.test_group_modify_success", testGroup.getCustomGroupName(), false, customerId);
            }
            else {
                logData.put("remarks", "TestGroup Created successfully");
                logger.log(Level.INFO, "collection (id: {0}) successfully created for custom group: {1}", new Object[] { collectionId, testGroup.getCustomGroupName() });
                patchLogger.log(Level.INFO, "collection (id: {0}) successfully created for custom group: {1}", new Object[] { collectionId, testGroup.getCustomGroupName() });
                DCEventLogUtil.getInstance().addEvent(101, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "dc.patch.testgroupdeploy.test_group_add_success", testGroup.getCustomGroupName(), false, customerId);
            }
            // Action 1 makes addTestGroupPatchData diff the new patch set against the stored one;
            // action 0 inserts every patch. A null return means that step failed, and the download
            // step is then skipped.
            ArrayList patchList = addTestGroupPatchData(collectionId, modify ? 1 : 0);
            logger.log(Level.INFO, "Patch List has been populated");
            // Patch download requests are queued here only when direct download from the
            // distribution server is disabled.
            if (!PatchUtil.getInstance().isDSDirectDownloadEnabled() && patchList != null) {
                downloadPatches(patchList, collectionId);
            }
            logger.log(Level.INFO, "Download initiated for patches");
            // Both flags are false: permissions were already checked above, and this method's own
            // security log stays with the finally block below. A DCAPIException from it is
            // re-wrapped by the first catch.
            updateNotificationSettings(customerId, dcUser, collectionId, false, testGroup.getNotificationSettings(), false);
            // On modify the old auto-approval schedule is removed first, so that only the
            // scheduler created below is linked to the collection.
            if(modify) {
                Long taskID = new ConfigurationUtil().getScheduleTaskIdFromCollectionId(collectionId);
                if (taskID != null) {
                    SchedulerInfo.getInstance().removeScheduleForTask(taskID);
                    logger.log(Level.INFO, "Scheduler removed for test group. taskID: " + taskID);
                }
            }
            boolean approveEnable = testGroup.isEnableAutomaticApproval();
            int approveAfter = testGroup.getApprovePatchesAfter();
            // When automatic approval is off, platform 1 gets 10 and platforms 2 and 3 get -1 in
            // place of the request's value. addApprovalData still stores -1 whenever automatic is
            // false.
            if (!approveEnable) {
                if (testGroup.getPlatformID() == 1) {
                    approveAfter = 10;
                } else if (testGroup.getPlatformID() == 3 || testGroup.getPlatformID() == 2) {
                    approveAfter = -1;
                }
            }
            addApprovalData(collectionId, approveEnable, approveAfter);
            // The task name embeds the collection id, e.g. collection 305 gives TestGroup_305_Sch,
            // so each test group gets its own scheduler.
            String taskName = "TestGroup_"+collectionId+"_Sch";
            HashMap<String, Object> schedulerProps = new HashMap<>();
            schedulerProps.put("workEngineId", "PatchManagement");
            schedulerProps.put("operationType", String.valueOf(600));
            schedulerProps.put("workflowName", "AutoApprovalTask");
            schedulerProps.put("schedulerName", taskName);
            schedulerProps.put("taskName", taskName);
            schedulerProps.put("className", "com.adventnet.sym.server.patch.task.AutoApprovalTask");
            schedulerProps.put("description", "scheduled to execute every 3 hours");
            schedulerProps.put("schType", "Hourly");
            schedulerProps.put("skip_missed_schedule", "true");
            schedulerProps.put("timePeriod", "3");
            schedulerProps.put("unitOfTime", "hours");
            // 10800000 ms is 3 × 60 × 60 × 1000, so the first run is three hours after saving,
            // matching the three-hour period rather than running at once.
            long startTime = new Date().getTime() + 10800000;
            Timestamp startDate = new Timestamp(startTime);
            schedulerProps.put("startDate", startDate);
            schedulerProps.put("customerID", customerId);
            schedulerProps.put("owner", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            schedulerProps.put("email", Utils.convertToString(testGroup.getNotificationSettings().getEmailAddressList()));
            long schedulerTaskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            // Linking the task to the collection lets a later modify or delete find it through
            // getScheduleTaskIdFromCollectionId and remove it.
            new SchedulerUtil().addorUpdateScheduleTaskToCollection(schedulerTaskId, collectionId);
            patchLogger.log(Level.INFO, "AutoApproval Scheduler created for collectionId: {0}, taskId: {1}",new Object[]{collectionId,schedulerTaskId});
            // On create only, the customer's cps XML is generated when approved-patches.xml is not
            // yet present in the client data directory.
            if(!modify) {
                String fileName = "approved-patches.xml";
                String clientDataDir = DCMetaDataUtil.getInstance().getClientDataDir(customerId);
                String fileNameAbsolute = clientDataDir + File.separator + fileName;
                new File(fileNameAbsolute);
                if(!ApiFactoryProvider.getFileAccessAPI().isFileExists(fileNameAbsolute)) {
                    PatchUtil.getInstance().generateCpsXml(customerId);
                }
            }
            response.put("collectionId", String.valueOf(collectionId));
            return response;
        } catch (DCAPIException e) {
            logger.log(Level.WARNING, "exception occurred while creating test group", e);
            throw new DCAPIException(e.getErrorCode(), e.getErrorMsg());
        } catch (Exception ex) {
            logData.put("remarks", "Error occurred while creating/modifyng test group");
            logger.log(Level.SEVERE, "exception occurred while creating test group", ex);
            try {
                DCEventLogUtil.getInstance().addEvent(101, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "dc.patch.testgroupdeploy.test_group_add_failed", testGroup.getCustomGroupName(), false, customerId);
            }
            catch (Exception e) {
                logger.log(Level.WARNING, "Exception while getting login name ", e);
            }
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        } finally {
            SecurityOneLineLogger.log("Patch Management", "Test Group", logData.toString(), Level.INFO);
        }
    }
    
    /**
     * Works out which patches the collection's resources are missing and stores them in
     * CollectionToPatch. Action 0 inserts all of them; action 1 adds only new ones and deletes
     * ones that dropped out. Any other action skips the table writes. The collection's patch XML
     * is regenerated in each case, and the patch list is returned, or null if anything throws.
     */
    public static ArrayList addTestGroupPatchData(Long collectionID, int action) {
        try {
            // Resource ids assigned to the collection feed the missing-patch lookup below.
            Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), (Object)collectionID, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("CollnToResources", criteria);
            List resourceList = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "CollnToResources", "RESOURCE_ID");
            // Joins the collection to its config data, task and customer, so that one query yields
            // the task id and customer id that getMissingPatchesForTG needs.
            SelectQuery sq = (SelectQuery)new SelectQueryImpl(Table.getTable("Collection"));
            Join j = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
            sq.addJoin(j);
            j = new Join("CfgDataToCollection", "ConfigDataToTask", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN);
            sq.addJoin(j);
            j = new Join("Collection", "CollnToCustomerRel", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
            sq.addJoin(j);
            sq.addSelectColumn(Column.getColumn("ConfigDataToTask", "CONFIG_DATA_ID"));
            sq.addSelectColumn(Column.getColumn("ConfigDataToTask", "TASK_ID"));
            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));
            Criteria crit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), (Object)collectionID, QueryConstants.EQUAL);
            sq.setCriteria(crit);
            dobj = SyMUtil.getPersistence().get(sq);
            Long taskId = null;
            Long customerId = null;
            // If the query finds nothing, taskId and customerId stay null and are passed as null
            // to getMissingPatchesForTG.
            if (!dobj.isEmpty()) {
                Row r = dobj.getFirstRow("ConfigDataToTask");
                taskId = (Long)r.get("TASK_ID");
                r = dobj.getFirstRow("CollnToCustomerRel");
                customerId = (Long)r.get("CUSTOMER_ID");
            }
            ArrayList patchList = PatchUtil.getInstance().getMissingPatchesForTG(resourceList, taskId, customerId);
            // Download times are returned in milliseconds keyed by patch id and stored divided by
            // 1000, in seconds.
            Map<Long, Long> patchDownloadedTime = new PatchConfigUtil().getDownloadedTimeForPatch(patchList);
            if(action == 0) {
                    DataObject newDO = SyMUtil.getPersistence().constructDataObject();
                    Long addedTime = System.currentTimeMillis();
                    for (int i = 0; i < patchList.size(); ++i) {
                        Long patchID = (Long)patchList.get(i);
                        Row newRow = new Row("CollectionToPatch");
                        newRow.set("COLLECTION_ID", (Object)collectionID);
                        newRow.set("PATCHID", (Object)patchID);
                        // ADDED_TIME is stored as whole seconds in an int: 1,700,000,000,123 ms
                        // becomes 1,700,000,000. One timestamp is shared by every row in the
                        // batch.
                        newRow.set("ADDED_TIME", Integer.valueOf((int) (addedTime / 1000L)));
                        if (!patchDownloadedTime.isEmpty() && patchDownloadedTime.containsKey(patchID)) {
                                newRow.set("DOWNLOADED_TIME", (Object)(patchDownloadedTime.get(patchID) / 1000L));
                            }
                        newDO.addRow(newRow);
                    }
                    SyMUtil.getPersistence().add(newDO);
                } else if (action == 1) {
                    // Sorted copies allow an order-independent equality check; cloning keeps the
                    // returned patchList in its original order.
                    ArrayList newPatchesList = (ArrayList)patchList.clone();
                    Collections.sort((List<Comparable>)newPatchesList);
                    ArrayList oldPatchesList = PatchUtil.getInstance().getTestGroupPatches(collectionID);
                    Collections.sort((List<Comparable>)oldPatchesList);
                    if (newPatchesList.equals(oldPatchesList)) {
                        actionLogger.log(Level.INFO, "No criteria is changed so we are not add/remove a patches for test group");
                    } else {
                        // Example: new [1,2,3] and old [2,3,4] give common [2,3], so patch 1 is
                        // inserted and patch 4 is deleted, while 2 and 3 keep their existing rows
                        // and times.
                        ArrayList commonPatchesList = (ArrayList)newPatchesList.clone();
                        commonPatchesList.retainAll(oldPatchesList);
                        newPatchesList.removeAll(commonPatchesList);
                        oldPatchesList.removeAll(commonPatchesList);
                        if (!newPatchesList.isEmpty() && newPatchesList.size() > 0) {
                                DataObject newDO = SyMUtil.getPersistence().constructDataObject();
                                Long addedTime = System.currentTimeMillis();
                                for (int i = 0; i < newPatchesList.size(); ++i) {
                                    Long patchID = (Long)newPatchesList.get(i);
                                    Row newRow = new Row("CollectionToPatch");
                                    newRow.set("COLLECTION_ID", (Object)collectionID);
                                    newRow.set("PATCHID", (Object)patchID);
                                    newRow.set("ADDED_TIME", Integer.valueOf((int) (addedTime / 1000L)));
                                    if (!patchDownloadedTime.isEmpty() && patchDownloadedTime.containsKey(patchID)) {
                                            newRow.set("DOWNLOADED_TIME", (Object)(patchDownloadedTime.get(patchID) / 1000L));
                                        }
                                    newDO.addRow(newRow);
                                }
                                SyMUtil.getPersistence().add(newDO);
                            }
                        if (!oldPatchesList.isEmpty() && oldPatchesList.size() > 0) {
                                // The delete is limited to this collection's rows, so the same
                                // patch in other test groups is untouched.
                                Criteria delCriteria = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), oldPatchesList.toArray(), QueryConstants.IN)
                                        .and(new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
                                DataAccess.delete(delCriteria);
                            }
                    }
            }
            // The XML is regenerated for this single collection even when the patch set did not
            // change.
            ArrayList collList = new ArrayList();
            collList.add(collectionID);
            PatchUtil.getInstance().generateCollToPatchXML(collList);
            return patchList;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception Occurred", e);
            return null;
        }
    }
    
    /**
     * Builds the metadata map that deploymentUtils turns into ConfigRequestHandler properties. The
     * platform picks the config name and config id: 1 selects TESTGROUP_DEPLOY_WINDOWS/154, 2
     * selects TESTGROUP_DEPLOY_MAC/454 and 3 selects TESTGROUP_DEPLOY_LINUX/854. Any other
     * platform leaves currentConfig unset, and the toString call on the count key then throws.
     */
    private static Properties constructConfigProps(Long customerId, Long userId, TestGroup testGroup, boolean modify) throws Exception {
      HashMap<String, Object> configMetaData = new HashMap<>();
        int configId = 154;
        if(testGroup.getPlatformID() == 1) {
            configMetaData.put("currentConfig", "TESTGROUP_DEPLOY_WINDOWS");
            configId = 154;
        }
        else if(testGroup.getPlatformID() == 2) {
            configMetaData.put("currentConfig", "TESTGROUP_DEPLOY_MAC");
            configId = 454;
        }
        else if(testGroup.getPlatformID() == 3) {
            configMetaData.put("currentConfig", "TESTGROUP_DEPLOY_LINUX");
            configId = 854;
        }
        // The count key is derived from the config name, e.g. TESTGROUP_DEPLOY_MAC_COUNT, and
        // starts at 0.
        configMetaData.put(configMetaData.get("currentConfig").toString() + "_COUNT", 0);
        configMetaData.put("state", "Deploy");
        configMetaData.put("targetData", constructTargetData(testGroup));
        configMetaData.put("description", testGroup.getDescription());
        configMetaData.put("configType", "Computer");
        configMetaData.put("label", testGroup.getCustomGroupName());
        configMetaData.put("customerId", customerId);
        configMetaData.put("fromAPI", "true");
        configMetaData.put("loginID",  DCCoreUserHandler.getLoginId("PatchMgmt"));
        configMetaData.put("userID", userId);
        configMetaData.put("loginUserName", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
        configMetaData.put("templateId", testGroup.getTemplateID());
        configMetaData.put("isConfigCollection", false);
        // Maps each update id to its severity list: OS updates use their own ids, 2 holds
        // third-party severities, and 9 (driver) and 12 (BIOS) carry null. Because key 2 is
        // written after the loop, the third-party list replaces an OS update that also has id 2.
        // getTestGroupDetails decodes the same ids.
        HashMap<Integer, List<Integer>> updateToSeveritiesMap = new HashMap<>();
        List<TestGroup.Update> osUpdates = testGroup.getOsUpdates();
        for(TestGroup.Update osUpdate : osUpdates){
            Integer updateId = osUpdate.getId();
            List<Integer> severityIds = osUpdate.getSeverities();
            updateToSeveritiesMap.put(updateId, severityIds);
        }
        updateToSeveritiesMap.put(2, testGroup.getTpSeverities());
        if(testGroup.isDriver()) {
            updateToSeveritiesMap.put(9,null);
        }
        if(testGroup.isBios()) {
            updateToSeveritiesMap.put(12,null);
        }
        configMetaData.put("updateToSeveritiesMap",updateToSeveritiesMap);
        configMetaData.put("osAppType", testGroup.getIncludeOSAppType());
        configMetaData.put("tpAppType", testGroup.getIncludeTPAppType());
        configMetaData.put("selectedOSApplications", testGroup.getOsApplications());
        configMetaData.put("selectedTPApplications", testGroup.getTpApplications());
        configMetaData.put("platformId", testGroup.getPlatformID());
        // The value returned for the config id chosen above is stored as isRepwindowEnabled.
        boolean isRWApplicable = ConfigUtil.getRWApplicableStatus(configId);
        configMetaData.put("isRepwindowEnabled", isRWApplicable);
        configMetaData.put("enableRetry", true);
        // A null or non-positive deployPatchesAfter becomes 0: 5 stays 5, while -3 or null becomes
        // 0.
        configMetaData.put("deployPatchesAfter", (testGroup.getDeployPatchesAfter() != null) && (testGroup.getDeployPatchesAfter() > 0) ? testGroup.getDeployPatchesAfter() : 0);
        Properties configProps = deploymentUtils.constructConfigProps(configMetaData, modify);
        long currentTime = System.currentTimeMillis();
        // Modify points the request at the existing collection, marks the target as unchanged and
        // disables target data generation. Create only adds CONFIG_TYPE.
        if(modify) {
            configProps.put("collectionId", testGroup.getCollectionID());
            configProps.put("targetChanged", Boolean.FALSE);
            configProps.put("time", currentTime);
            Vector<Object> currentConfigList = new Vector<>();
            currentConfigList.add(configMetaData.get("currentConfig"));
            configProps.put("currentConfigList", currentConfigList);
            configProps.put("generateTargetData", "false");
        }
        else {
            configProps.setProperty("CONFIG_TYPE", (String)configMetaData.get("configType"));
        }
        return configProps;
    }
    
    /**
     * isTestGroup returns a map of collection id to platform id for test groups on this custom
     * group. The result is true as soon as one entry's platform equals platformId; a null or empty
     * map gives false. Example: {12→1, 15→3} with platform 3 gives true.
     */
    private static boolean checkIfGroupExists(long customGroupResId, int platformId) {
        HashMap platformByCollectionId = patchConfigUtil.isTestGroup(customGroupResId);
        boolean exists = false;
        if(platformByCollectionId != null && platformByCollectionId.size() > 0) {
            Object[] collIds = platformByCollectionId.keySet().toArray();
            for(Object id : collIds) {
                Long collId = (Long)id;
                int platform = (Integer)platformByCollectionId.get(collId);
                if(platform == platformId) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }
    
    /**
     * Rebuilds a TestGroup from the merged rows of getConfigDO and the stored task settings, after
     * an access check that runs before the try. Inside the try, every exception is caught by the
     * final catch, including the DCAPIExceptions thrown for missing rows, and surfaces as the
     * generic internal error.
     */
    public static TestGroup getTestGroupDetails(Long customerId, Long userId, long collectionId) throws DCAPIException  {
        boolean accessible = isCollectionAccessible(customerId, userId, collectionId);
        if(!accessible) {
            throw notAuthorizedAPIException;
        }
        TestGroup testGroup = new TestGroup();
        testGroup.setCollectionID(collectionId);
        try {
            DataObject configDO = getConfigDO(collectionId);

            if (configDO.isEmpty()) {
                logger.log(Level.SEVERE, "config DO is empty");
                throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,
                        "Something went wrong.");
            }
            
            // The Collection row supplies times, name and platform; without it nothing else can be
            // filled in.
            Row collRow = configDO.getFirstRow("Collection");
            if(collRow == null){
                logger.log(Level.SEVERE, "collection table row is null");
                throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,
                        "Something went wrong.");
            }
            
            Long modifiedTime = (Long) collRow.get("MODIFIED_TIME");
            testGroup.setModifiedTime(com.me.devicemanagement.framework.server.util.Utils.getEventTime(modifiedTime));
            
            Long createdTime = (Long) collRow.get("CREATION_TIME");
            testGroup.setCreatedTime(com.me.devicemanagement.framework.server.util.Utils.getEventTime(createdTime));
            
            String customGroupName = (String)collRow.get("COLLECTION_NAME");
            testGroup.setCustomGroupName(customGroupName);

            int collnStatus = CollectionUtil.getCollectionStatus(collectionId);
            testGroup.setCollnStatus(collnStatus);
            
            // As in the list call, the custom group id is resolved from the collection name rather
            // than read from a stored column.
            testGroup.setCustomGroupResID(PatchConfigUtil.getCustomGroupResId(customGroupName));
            
            int platformId = (Integer) collRow.get("PLATFORM_ID");
            testGroup.setPlatformID(platformId);
            
            // The config data row is assumed present; its id leads to the task that holds deploy
            // days, updates, severities and application filters.
            Row configDataRow = configDO.getFirstRow("CfgDataToCollection");
            Long configDataId = (Long) configDataRow.get("CONFIG_DATA_ID");
            Long taskId = patchConfigUtil.getTaskIdFromConfigDataId(configDataId);
            testGroup.setTaskID(taskId);
            
            testGroup.setDeployPatchesAfter(deploymentUtils.getAPDTaskToDays(taskId, 0));
            List<Integer> selectedUpdateIds = deploymentUtils.getSelectedUpdatesFromAPDTask(taskId);
            // Decodes the update ids written by constructConfigProps: 9 sets driver, 12 sets BIOS,
            // 4 sets definitionUpdates, 2 supplies third-party severities, and any other id
            // becomes a named OS update. Example: ids [3,9,2] give one OS update 3, driver true
            // and the severities stored for 2.
            for(int updateId : selectedUpdateIds){
                List<Integer> selectedSeverityIds = deploymentUtils.getSelectedSeveritiesFromAPDTask(taskId, updateId);
                if(updateId == 9){
                    testGroup.setDriver(true);
                }
                else if(updateId == 12){
                    testGroup.setBios(true);
                }
                else if(updateId == 4){
                    testGroup.setDefinitionUpdates(true);
                }
                else if(updateId == 2){
                    testGroup.setTpSeverities(selectedSeverityIds);
                }
                else{
                    List<TestGroup.Update> selectedOsUpdates = testGroup.getOsUpdates();
                    if(selectedOsUpdates == null){
                        selectedOsUpdates = new ArrayList<>();
                        testGroup.setOsUpdates(selectedOsUpdates);
                    }
                    TestGroup.Update osUpdate = new TestGroup.Update();
                    osUpdate.setId(updateId);
                    osUpdate.setName(EPMPatchUtil.getInstance().getUpdateName(updateId));
                    osUpdate.setSeverities(selectedSeverityIds);
                    selectedOsUpdates.add(osUpdate);
                }
            }
            
            // Names from the OS and third-party application lists share one map; an id present in
            // both keeps the third-party entry, because that putAll runs second.
            Map<Integer, String> applicationNames = new HashMap<>();
            
            //getting OS Apps
            Integer osAppFilterType = deploymentUtils.getApplicationFilterTypeFromAPDTask(taskId, 0);
            testGroup.setIncludeOSAppType(osAppFilterType);
            // Applications are read only for a non-zero filter type with at least one OS update,
            // matching the normalisation applied on write.
            if(osAppFilterType != 0 && testGroup.getOsUpdates() != null && !testGroup.getOsUpdates().isEmpty()) {
                List<Integer> selectedApplications = deploymentUtils.getSelectedApplicationsFromAPDTask(taskId, 0);
                testGroup.setOsApplications(selectedApplications);
                Map<Integer, String> map = EPMPatchUtil.getInstance().getProductName(selectedApplications);
                applicationNames.putAll(map);
            }
            
            //getting TP Apps
            Integer tpAppFilterType = deploymentUtils.getApplicationFilterTypeFromAPDTask(taskId, 1);
            testGroup.setIncludeTPAppType(tpAppFilterType);
            if(tpAppFilterType != 0 && testGroup.getTpSeverities() != null && !testGroup.getTpSeverities().isEmpty()) {
                List<Integer> selectedApplications = deploymentUtils.getSelectedApplicationsFromAPDTask(taskId, 1);
                testGroup.setTpApplications(selectedApplications);
                Map<Integer, String> map = EPMPatchUtil.getInstance().getProductName(selectedApplications);
                applicationNames.putAll(map);
            }
            testGroup.setApplicationNames(applicationNames);
            
            TestGroup.NotificationSettings notificationSettings = new TestGroup.NotificationSettings();
            // An AlertSettings row for the collection means notifications are enabled and supplies
            // the email list. Without one, notifications are reported disabled and the requesting
            // user's contact email is offered as the list.
            Row mailSettingsRow = configDO.getRow("AlertSettings");
            String pushNotifyUsers = "";
            if(mailSettingsRow != null) {
                String email = (String)mailSettingsRow.get("EMAIL_ADDR");
                
                Object pushNotificationId = mailSettingsRow.get("PUSH_NOTIFICATION_ID");
                if(pushNotificationId!=null) {
                    // The push notification users come back as a comma-separated string of user
                    // ids, the format updateNotificationSettings stores.
                    pushNotifyUsers = DCPushNotificationUtil.getInstance().getPushNotifyUsersByNotificationId((Long)pushNotificationId);
                }
                //user has enabled email notification settings
                notificationSettings.setEnabled(true);
                notificationSettings.setEmailAddressList(Utils.convertToList(email));
            }
            else
            {
                Properties contactInfoProp = DCCoreUserHandler.getContactInfoProp(userId);
                String email = contactInfoProp.getProperty("EMAIL_ID");
                //user has disabled email notification settings
                notificationSettings.setEnabled(false);
                notificationSettings.setEmailAddressList(Utils.convertToList(email));
            }
            PushNotificationSettings pushNotificationSettings = new PushNotificationSettings();
            // Example: "5,8" gives users [5,8] with push enabled. An empty or missing string gives
            // push disabled with no list, and a non-numeric entry, including one with a space,
            // makes parseLong throw and the call fail.
            if(pushNotifyUsers != null && !pushNotifyUsers.trim().isEmpty()) {
                pushNotificationSettings.setEnabled(true);
                String[] users = pushNotifyUsers.split(",");
                List<Long> userList = new ArrayList<>();
                for (String pushNotifyUser : users) {
                    userList.add(Long.parseLong(pushNotifyUser));
                }
                pushNotificationSettings.setUserList(userList);
            }
            else
            {
                pushNotificationSettings.setEnabled(false);
            }
            notificationSettings.setPushNotificationSettings(pushNotificationSettings);
            testGroup.setNotificationSettings(notificationSettings);
            
            // A deployment template is optional; without the row templateID keeps the model's
            // default.
            Row collTemplateRow = configDO.getRow("CollnToDeployTemplate");
            if (collTemplateRow != null) {
                long templateId = (Long) collTemplateRow.get("TEMPLATE_ID");
                testGroup.setTemplateID(templateId);
            }
            
            // Auto Approval Data - Begin
            Row collApproveSetting = configDO.getRow("CollectionToApprovalSettings");
            if (collApproveSetting != null) {
                Boolean approveEnabled = (Boolean) collApproveSetting.get("IS_AUTOMATIC");
                if (approveEnabled) {
                    Integer approveDays = (Integer) collApproveSetting.get("APPROVE_AFTER");
                    testGroup.setApprovePatchesAfter(approveDays);
                    // The next run of the collection's auto-approval scheduler is found through
                    // the task linked at create time and the scheduler's name.
                    Long approveSchTaskId = new ConfigurationUtil().getScheduleTaskIdFromCollectionId(collectionId);
                    Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(
                            approveSchTaskId);
                    if (schedulerClassID != null) {
                        String schName = (String) DBUtil.getValueFromDB("SchedulerClasses",
                                "SCHEDULER_CLASS_ID", schedulerClassID, "SCHEDULER_NAME");
                        Long scheduledTime = ApiFactoryProvider.getSchedulerAPI()
                                .getNextExecutionTimeForSchedule(schName);
                        if (scheduledTime != null && scheduledTime != -1L) {
                            String date = com.me.devicemanagement.framework.server.util.Utils.getEventTime(scheduledTime);
                            testGroup.setNextApprovalScheduledTime(date);
                            // The description date is the next run minus the approval days. For
                            // example, 2 days subtracts 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms.
                            Long beforeTime = scheduledTime - Long.valueOf(approveDays) * 24 * 60 * 60 * 1000l;
                            String beforeDate = com.me.devicemanagement.framework.server.util.Utils.getEventTime(beforeTime);
                            testGroup.setApprovalCriteriaDescription(I18N.getMsg("dc.admin.testgrp.approval_crit_desc",
                                    new Object[] { beforeDate }));
                        }
                    }
                }
                testGroup.setEnableAutomaticApproval(approveEnabled);

                JSONObject downloadDetails = patchConfigUtil.getDownloadDetailsForColln(collectionId);
                PatchDownloadUtil fileDownloadAction = new PatchDownloadUtil();
                JSONObject fileDownloadDetails = fileDownloadAction.getFileDownloadDetailsForColln(collectionId, true);
                // Counts are set only when the key is present with a non-null value; otherwise the
                // model's defaults remain.
                if (fileDownloadDetails.has("FILE_DLOAD_FAIL") && fileDownloadDetails.get("FILE_DLOAD_FAIL") != null) {
                    int cnt = fileDownloadDetails.getInt("FILE_DLOAD_FAIL");
                    testGroup.setDownloadFailedFilesCount(cnt);
                }
                if (downloadDetails.has("DLOAD_FAIL") && downloadDetails.get("DLOAD_FAIL") != null) {
                    int cnt = downloadDetails.getInt("DLOAD_FAIL");
                    testGroup.setDownloadFailedPatchesCount(cnt);
                }
                testGroup.setDownloadFailedDepPatchesCount(patchConfigUtil.getDownloadFailedDepPatchesCount(collectionId));
                testGroup.setDownloadFailedDepPkgsCount(patchConfigUtil.getDownloadFailedDepPkgsCount(collectionId));
                testGroup.setNotApprovedPatchesCount(patchConfigUtil.getUnApprovedPatchCountForColln(collectionId));
                testGroup.setRecentlyApprovedCount(patchConfigUtil.getApprovedPatchCountForTGColln(collectionId));
            }

            // Auto Approval Data - End
            logger.log(Level.INFO, "Test Group details :" + testGroup);
            logger.log(Level.INFO, "Exit from view Test Group Status method");
            return testGroup;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,
                    "dc.rest.api_internal_error");
        }
    }
    
    /**
     * The role and access checks run before the try. The cleanup order follows: the auto-approval
     * schedule is removed, the name and push notification id are read, the collection deletion
     * request is made, then the collection directory, CollnPatchVersion rows and logs are removed,
     * and finally the event is logged and push users are deleted.
     */
    public static HashMap deleteTestGroup(long customerId, DCUser dcUser, long collectionId) throws DCAPIException {
        boolean allComputersManagingUser = DCCoreUserHandler.isUserInRole(dcUser.getLoginID(), "All_Managed_Computer");
        HashMap logData = new HashMap();
        if(!allComputersManagingUser) {
            logData.put("remarks", "Test Group Deletion failed due to user is not managing all computer");
            throw notAuthorizedAPIException;
        }
        boolean accessible = isCollectionAccessible(customerId, dcUser.getUserID(), collectionId);
        if(!accessible) {
            logData.put("remarks", "Test Group Deletion failed due to user don't have access for this TG");
            throw notAuthorizedAPIException;
        }
        try {
            Long taskId = new ConfigurationUtil().getScheduleTaskIdFromCollectionId(collectionId);
            if(taskId != null) {
                SchedulerInfo.getInstance().removeScheduleForTask(taskId);
                logger.log(Level.INFO, "Scheduler removed for test group. taskId: " + taskId);
            }
            String collectionName = (String) DBUtil.getValueFromDB("Collection", "COLLECTION_ID", collectionId, "COLLECTION_NAME");
            logData.put("tgName", collectionName);
            logger.log(Level.INFO, "deleteTestGroup invoked for collectionId: {0} and collectionName: {1}",
                    new Object[]{collectionId, collectionName});
            // The push notification id is read from the collection's AlertSettings at the start,
            // so it is already at hand for deleting the push users once the collection is gone.
            Object pushNotificationId = DBUtil.getValueFromDB("AlertSettings", "ALERT_PARAM_ID", collectionId, "PUSH_NOTIFICATION_ID");
            Properties props = new Properties();
            props.put("collectionId", collectionId);
            props.put("userID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
            props.put("isTestGroupDeployment", true);
            ConfigRequestHandler crh = new ConfigRequestHandler();
            // Collection deletion
            crh.handleRequest(6, props);
            String collectionDataDirStr = DCMetaDataUtil.getInstance().getCollnDirFullPath(customerId, collectionId);
            if(ApiFactoryProvider.getFileAccessAPI().isDirectory(collectionDataDirStr)) {
                ApiFactoryProvider.getFileAccessAPI().deleteDirectory(collectionDataDirStr);
            }
            // After removing this collection's patch version rows, the customer-wide version XML
            // is regenerated so that it no longer lists them.
            Criteria collPatchVersionCriteria = new Criteria(Column.getColumn("CollnPatchVersion", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
            SyMUtil.getPersistence().delete(collPatchVersionCriteria);
            PatchUtil.getInstance().generateCollnPatchVersionXML(customerId);
            ConfigurationUtil.clearLogs(collectionId);
            // The delete event is recorded only when the collection name was found.
            if (collectionName != null) {
                DCEventLogUtil.getInstance().addEvent(3124, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "dc.patch.testgroupdeploy.test_group_delete", collectionName, false, customerId);
            }
            if(pushNotificationId!=null){
                DCPushNotificationUtil.getInstance().deletePushNotifyUsersByNotificationId((Long)pushNotificationId);
            }
            HashMap<String,String> response = new HashMap<>();
            response.put("status","Test group (CollectionId: "+collectionId+") is successfully deleted");
            logData.put("message", "Test Group is successfully deleted");
            return response;
        } catch (Exception ex) {
            logData.put("message", "Error while deleting test group");
            logger.log(Level.SEVERE, null, ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        finally{
            SecurityOneLineLogger.log("Patch Management", "Test Group", logData.toString(), Level.INFO);
        }
    }
    
    /**
     * Writes the alert settings and push notification users for a collection. Role and access
     * checks run only when performValidation is true; createOrModifyTestGroup passes false because
     * it has already checked them. The settings' own validity is always checked. The event log
     * entry and the security log are written only when addEventLog is true.
     */
    public static HashMap<String, String> updateNotificationSettings(Long customerId, DCUser dcUser, long collectionId, boolean addEventLog,TestGroup.NotificationSettings notificationSettings,boolean performValidation) throws DCAPIException{
        HashMap logData = new HashMap();
        if(performValidation){
            boolean allComputersManagingUser = DCCoreUserHandler.isUserInRole(dcUser.getLoginID(), "All_Managed_Computer");
            if(!allComputersManagingUser) {
                logData.put("remarks", "user is not managing all computers for updating notification settings for test group");
                throw notAuthorizedAPIException;
            }
            boolean accessible = isCollectionAccessible(customerId, dcUser.getUserID(), collectionId);
            if(!accessible){
                logData.put("remarks", "user don't have access for updating notification settings for test group");
                throw notAuthorizedAPIException;
            }
        }
        
        if(!notificationSettings.isValid()){
            logData.put("remarks", "invalid notification settings");
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,"invalid notification settings");
        }
        
        HashMap<String, String> response = new HashMap<>();
        try {
            logger.log(Level.INFO, "Adding alert data for collectionId: {0}", collectionId);
            boolean isNotifyEnable = notificationSettings.isEnabled();
            String emailAddress = Utils.convertToString(notificationSettings.getEmailAddressList());
            // The value -1 is passed as the email-enabled days argument of
            // addOrUpdateAlertSettings for every enabled update.
            int emailEnabledDays = -1;

            // The existing push notification id, possibly null when no AlertSettings row exists,
            // is passed on so the push users are updated in place or removed.
            Object notificationId = DBUtil.getValueFromDB("AlertSettings", "ALERT_PARAM_ID", collectionId, "PUSH_NOTIFICATION_ID");
            AlertsUtil alertUtil = new AlertsUtil();
            if (isNotifyEnable) {
                logger.log(Level.INFO, "Starting to add the config alert settings for collectionID " + collectionId
                    + " with  isNotifyEnable true, emailEnableDays " + emailEnabledDays + ", emailAddress "
                    + emailAddress + " during creation of test group");
                String alertName = "test-group-alert";
                alertUtil.addOrUpdateAlertSettings(collectionId, alertName, -1, emailEnabledDays,
                        emailAddress);
                // The same address list is registered for the AutoApprovalTask email, alongside
                // the per-collection alert.
                SyMUtil.addOrUpdateEmailAddr("AutoApprovalTask", true, emailAddress);
                
                
                PushNotificationSettings pushNotificationSettings = notificationSettings.getPushNotificationSettings();
                
                // With notifications enabled, the push settings and their user list must be
                // non-null. Users [5,8] are joined to "5,8", the format getTestGroupDetails splits
                // back.
                String userStr = StringUtils.join(pushNotificationSettings.getUserList().toArray(), ",");
                
                Long pushNotificationId = DCPushNotificationUtil.getInstance().addOrUpdatePushNotifyUsers(notificationId, userStr, String.valueOf(pushNotificationSettings.isEnabled()), String.valueOf(dcUser.getUserID()), dcUser.isAdminUser(), alertName);
                DCPushNotificationUtil.getInstance().updatePushNotifyUsersByCollectionId(collectionId, alertName, pushNotificationId);
                patchLogger.log(Level.INFO,"Notification enabled for collectionID: "+collectionId);
                response.put("status", "notification enabled for collectionId: "+collectionId);
            } else{
                // Disabling removes the collection's test-group-alert and, if one existed, its
                // push notification users.
                alertUtil.deleteAlert("test-group-alert", collectionId);
                if(notificationId != null){
                    DCPushNotificationUtil.getInstance().deletePushNotifyUsersByNotificationId((Long)notificationId);
                }
                patchLogger.log(Level.INFO,"Notification disabled for collectionID: "+collectionId);
                response.put("status", "notification disabled for collectionId: "+collectionId);
            }
            String collectionName = (String) DBUtil.getValueFromDB("Collection", "COLLECTION_ID",
                    collectionId, "COLLECTION_NAME");
            if (collectionName != null && addEventLog) {
                DCEventLogUtil.getInstance().addEvent(3123, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(),
                    null, "dc.patch.testgroupdeploy.tg_notify_settings_modify", collectionName, false, customerId);                
            }
            logData.put("remarks", "Notification settings has been updated successfully");
            logData.put("tgName", collectionName);
            logger.log(Level.INFO, "Config alert settings has been added successfully for collectionID " + collectionId);
            return response;
        } catch (Exception ex) {
            logData.put("remarks", "failed to update notification settings");
            logger.log(Level.SEVERE, null, ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"dc.rest.api_internal_error");
        }
        finally{
            // The security line is written only for standalone calls; during create and modify the
            // caller's own finally block logs instead.
            if(addEventLog) {
                SecurityOneLineLogger.log("Patch Management", "Test Group", logData.toString(), Level.INFO);
            }
        }
    }
    
    /**
     * Queues download requests for patches from patchList that have STATUS_ID 202 on at least one
     * resource of the collection and are not already in PatchDownloadRequest. It then starts
     * PatchDownloadTask asynchronously unless the patch_download_inprogress parameter is set to
     * something other than false. Exceptions are logged and swallowed, so create and modify carry
     * on.
     */
    private static void downloadPatches(ArrayList patchList, Long collId) {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("AffectedPatchStatus"));
            sq.addJoin(new Join("AffectedPatchStatus", "CollnToResources", new String[] { "RESOURCE_ID" },
                            new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            Criteria patchCrit = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"),
                    patchList.toArray(), QueryConstants.IN);
            Criteria statusCrit = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), 202, QueryConstants.EQUAL);
            Criteria collCrit = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collId, QueryConstants.EQUAL);
            sq.setCriteria(patchCrit.and(statusCrit).and(collCrit));
            sq.addSelectColumn(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"));
            sq.addSelectColumn(Column.getColumn("AffectedPatchStatus", "PATCH_ID"));
            DataObject dataObject = SyMUtil.getPersistence().get(sq);
            if (!dataObject.isEmpty()) {
                // The list holds one entry per matching resource, so a patch missing on three
                // machines appears three times.
                ArrayList patchesArrayFinal = EPMPatchUtil.getInstance().getColumnValuesAsList(dataObject,
                        "AffectedPatchStatus", "PATCH_ID");
                sq = new SelectQueryImpl(Table.getTable("PatchDownloadRequest"));
                // The whole PatchDownloadRequest table is read so that patches already requested
                // are removed from the list.
                sq.addSelectColumn(Column.getColumn("PatchDownloadRequest", "*"));
                DataObject existingDO = SyMUtil.getPersistence().get(sq);
                if (!existingDO.isEmpty()) {
                    ArrayList existingList = EPMPatchUtil.getInstance()
                            .getColumnValuesAsList(existingDO, "PatchDownloadRequest", "PATCHID");
                    if (patchesArrayFinal.size() > 0 && existingList.size() > 0) {
                        patchesArrayFinal.removeAll(existingList);
                    }
                }
                DataObject dobj = SyMUtil.getPersistence().constructDataObject();
                // Checking the rows already added in this batch stops duplicates becoming
                // duplicate rows. Example: [11,11,12] inserts rows for 11 and 12, though the task
                // still receives the list with duplicates.
                for (Object object : patchesArrayFinal) {
                    Criteria criteria = new Criteria(Column.getColumn("PatchDownloadRequest", "PATCHID"), object, QueryConstants.EQUAL);
                    Row test = dobj.getRow("PatchDownloadRequest", criteria);
                    if (test == null) {
                        Row r = new Row("PatchDownloadRequest");
                        r.set("PATCHID", object);
                        dobj.addRow(r);
                    }
                }
                SyMUtil.getPersistence().add(dobj);
                String downloadInProgress = PatchUtil.getInstance().getPatchDBParameter("patch_download_inprogress");
                // While patch_download_inprogress is anything other than null or false, the rows
                // are still inserted but no new task is started.
                if (patchesArrayFinal.size()>0) {
                    if (downloadInProgress == null || downloadInProgress.equalsIgnoreCase("false")) {
                    String taskClassName = "com.adventnet.sym.server.patch.task.PatchDownloadTask";
                    Properties taskProps = new Properties();
                    taskProps.put("patchList", patchesArrayFinal);
                    HashMap<String, Long> taskInfoMap = new HashMap<>();
                    taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                    ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception Occurred", e);
        }
    }
    
    /**
     * Reads the collection's rows from six tables (CollnToDeployTemplate, Collection,
     * CollectionRetry, AlertSettings keyed by ALERT_PARAM_ID, CollectionToApprovalSettings and
     * CfgDataToCollection) and merges them into one DataObject. getTestGroupDetails then looks
     * them up per table and treats any of them as possibly absent except Collection and
     * CfgDataToCollection.
     */
    private static DataObject getConfigDO(Long collectionID) throws DataAccessException {
        Persistence persistence = SyMUtil.getPersistence();
        Criteria criteria = new Criteria(Column.getColumn("CollnToDeployTemplate", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
        DataObject finalConfigDO = persistence.get("CollnToDeployTemplate", criteria);
        criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
        DataObject tempDataObject = persistence.get("Collection", criteria);
        finalConfigDO.merge(tempDataObject);
        criteria = new Criteria(Column.getColumn("CollectionRetry", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
        tempDataObject = persistence.get("CollectionRetry", criteria);
        finalConfigDO.merge(tempDataObject);
        criteria = new Criteria(Column.getColumn("AlertSettings", "ALERT_PARAM_ID"), collectionID, QueryConstants.EQUAL);
        tempDataObject = persistence.get("AlertSettings", criteria);
        finalConfigDO.merge(tempDataObject);
        criteria = new Criteria(Column.getColumn("CollectionToApprovalSettings", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
        tempDataObject = persistence.get("CollectionToApprovalSettings", criteria);
        finalConfigDO.merge(tempDataObject);
        criteria = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
        tempDataObject = persistence.get("CfgDataToCollection", criteria);
        finalConfigDO.merge(tempDataObject);
        return finalConfigDO;
    }
    
    /**
     * Builds the target JSON for the custom group. targetType defaults to 3 and becomes 15 for
     * group category 2, and category 10 is reported as cgType 1. Example: group Lab, resID 42,
     * category 2 gives targetType "15", cgType 2 and idValue "42". The resource properties must
     * contain GROUP_CATEGORY.
     */
    private static String constructTargetData(TestGroup testGroup) {
        String groupName = testGroup.getCustomGroupName();
        Long resID = testGroup.getCustomGroupResID();
        HashMap resProps = CustomGroupUtil.getInstance().getResourceProperties(resID);
        int targetType = 3;
        int cgType = (Integer)resProps.get("GROUP_CATEGORY");
        if (cgType == 2) {
            targetType = 15;

        } else if (cgType == 10) {
            cgType = 1;
        }
        // group name is quoted so that it cannot alter the surrounding JSON
        return "{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":{\"isMainTarget\":true,\"targetType\":\"" + targetType + "\",\"isExclude\":false},\"rowValues\":[{\"targetDisplayText\":" + JSONObject.quote(groupName) + ",\"enteredValue\":" + JSONObject.quote(groupName) + ",\"order\":1,\"idValue\":\"" + resID + "\",\"isTargetValid\":\"true\",\"cgType\":" + cgType + "}]}}]}]}";
    }

    /**
     * Inserts or updates the collection's approval row. When automatic is false, APPROVE_AFTER and
     * the logged days are -1 whatever was passed: (false, 10) stores -1, while (true, 7) stores 7.
     * Exceptions are logged only, so create and modify still go on to create the scheduler.
     */
    private static void addApprovalData(Long collID, boolean automatic, int days) {
        try {
            int appDays = days;
            Row newRow = new Row("CollectionToApprovalSettings");
            newRow.set("COLLECTION_ID", collID);
            newRow.set("IS_AUTOMATIC", automatic);
            if (automatic) {
                newRow.set("APPROVE_AFTER", days);
            } else {
                newRow.set("APPROVE_AFTER", -1);
                appDays = -1;
            }
            Criteria crit = new Criteria(Column.getColumn("CollectionToApprovalSettings", "COLLECTION_ID"), collID, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("CollectionToApprovalSettings", crit);
            if (dobj == null || dobj.isEmpty()) {
                dobj = SyMUtil.getPersistence().constructDataObject();
                dobj.addRow(newRow);
                SyMUtil.getPersistence().add(dobj);
            } else {
                dobj.updateRow(newRow);
                SyMUtil.getPersistence().update(dobj);
            }
            patchLogger.log(Level.INFO, "Approval settings for collection: " + collID + " - Automatic:" + automatic
                    + ", days:" + appDays);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception Occurred", e);
        }
    }
    
    /**
     * Outside MSP mode every custom group counts as accessible; in MSP mode the check is delegated
     * with type 12.
     */
    private static boolean isCustomGroupAccessible(Long customerId, Long userId, Long customGroupId) {
        if (CustomerInfoUtil.getInstance().isMSP()) {
            return MSPAuthorizationUtil.getInstance().isAccessible(customGroupId, customerId, userId, 12);
        } else {
            return true;
        }
    }
    
    /**
     * Same rule as isCustomGroupAccessible, but for a collection id, delegated with type 0.
     */
    private static boolean isCollectionAccessible(Long customerId, Long userId, Long collectionId) {
        if (CustomerInfoUtil.getInstance().isMSP()) {
            return MSPAuthorizationUtil.getInstance().isAccessible(collectionId, customerId, userId, 0);
        } else {
            return true;
        }
    }
    
    /**
     * Unlike create and delete, the permission checks sit inside the try, so their rejections are
     * rethrown unchanged by the first catch and the finally block still writes the security log. A
     * false result from TestGroupUtil becomes an internal error naming the collection id.
     */
    public static HashMap suspendTestGroup(long customerId, DCUser dcUser, long collectionId) throws DCAPIException {
        HashMap<String,String> logData = new HashMap();
        try {
            boolean allComputersManagingUser = DCCoreUserHandler.isUserInRole(dcUser.getLoginID(), "All_Managed_Computer");
            if (!allComputersManagingUser) {
                logData.put("remarks", "Test Group Suspend Action failed due to user is not managing all computer");
                throw notAuthorizedAPIException;
            }
            boolean accessible = isCollectionAccessible(customerId, dcUser.getUserID(), collectionId);
            if (!accessible) {
                logData.put("remarks", "Test Group Suspend Action failed due to user don't have access for this TG");
                throw notAuthorizedAPIException;
            }
            boolean isSuspended = new TestGroupUtil().suspendTestGroup(collectionId);
            HashMap<String,String> response = new HashMap<>();
            String collectionName = (String) DBUtil.getValueFromDB("Collection", "COLLECTION_ID",
                    collectionId, "COLLECTION_NAME");
            logData.put("tgName", collectionName);
            if (isSuspended) {
                logData.put("remarks", "suspended successfully");
                response.put("status", "Test group (CollectionId: " + collectionId + ") is suspended successfully ");
                DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
                String i18n = "desktopcentral.webclient.patch.TEST_GROUP_SUSPEND";
                // The event is recorded under the user's name from dcUser rather than the login
                // name used by the create and delete events.
                dcEventLogUtil.addEvent(123, dcUser.getName(), null, i18n, collectionName, false, customerId);
                return response;
            } else {
                logData.put("remarks", "An Internal error occurred while suspending");
                throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,
                        "problem occurred while suspending test group collnId :: " + collectionId);
            }
        } catch (DCAPIException ex) {
            throw ex;
        } catch (Exception ex) {
            logData.put("remarks", "An Internal error occurred while suspending");
            logger.log(Level.SEVERE, null, ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        finally{
            SecurityOneLineLogger.log("Patch Management", "Test Group", logData.toString(), Level.INFO);
        }
    }
    
    /**
     * Mirrors suspendTestGroup: checks inside the try, DCAPIExceptions rethrown as they are, and a
     * false result from resumeTestGroup reported as an internal error with the collection id,
     * while the finally block always writes the security log.
     */
    public static HashMap resumeTestGroup(long customerId, DCUser dcUser, long collectionId) throws DCAPIException {
        HashMap<String,String> logData = new HashMap();
        try {
            boolean allComputersManagingUser = DCCoreUserHandler.isUserInRole(dcUser.getLoginID(), "All_Managed_Computer");
            if (!allComputersManagingUser) {
                logData.put("remarks", "Test Group Resume Action failed due to user is not managing all computer");
                throw notAuthorizedAPIException;
            }
            boolean accessible = isCollectionAccessible(customerId, dcUser.getUserID(), collectionId);
            if (!accessible) {
                logData.put("remarks", "Test Group Resume Action failed due to user don't have access for this TG");
                throw notAuthorizedAPIException;
            }
            boolean isResumed = new TestGroupUtil().resumeTestGroup(collectionId);
            HashMap<String,String> response = new HashMap<>();
            String collectionName = (String) DBUtil.getValueFromDB("Collection", "COLLECTION_ID",
                    collectionId, "COLLECTION_NAME");
            logData.put("tgName", collectionName);
            if(isResumed){
                logData.put("remarks", "resumed successfully");
                response.put("status", "Test group (CollectionId: "+collectionId+") is resumed successfully ");
                DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
                String i18n = "desktopcentral.webclient.patch.TEST_GROUP_RESUMED";
                dcEventLogUtil.addEvent(123, dcUser.getName(), null, i18n, collectionName, false, customerId);
                return response;
            }
            else{
                logData.put("remarks", "An Internal error occurred while resuming");
                throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,"problem occurred while resuming test group collnId :: "+collectionId);
            }
        } catch (DCAPIException ex) {
            throw ex;
        } catch (Exception ex) {
            logData.put("remarks", "An Internal error occurred while resuming");
            logger.log(Level.SEVERE, null, ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        
        finally{
           SecurityOneLineLogger.log("Patch Management", "Test Group", logData.toString(), Level.INFO);
        }
    }
    
}
