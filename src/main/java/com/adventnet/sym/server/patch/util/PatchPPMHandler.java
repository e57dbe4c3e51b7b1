/*
 * Maintenance and migration routines for patch data, each a public method that callers invoke on
 * their own, run through database queries and a few file-system checks. The routines remove
 * scheduler entries for alert and wake-on-LAN tasks, bring test-group collection targets in line
 * with their custom groups, re-encrypt stored Tenable credentials, and prune patch-status and
 * collection-to-patch rows per customer. Others clean up Linux packages, set column widths and
 * sync versions, and move OS-detection metadata. Several routines run once: they read a database
 * parameter as a gate and change or delete it only after their work succeeds. Most methods catch
 * and log their own exceptions, so a failure stops only the routine it happens in.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.data.PatchListenerDataProcessor;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.configuration.api.v1.util.ConfigurationUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.uems.patch_mgmt.decline_patch.core.PatchDeclineHandler;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Holds no state beyond the shared logger, so each routine builds its own queries and connections,
 * and the routines can be called in any order.
 */
public class PatchPPMHandler 
{
    /**
     * Shared by instance and static methods; all failures are reported here rather than to
     * callers, except in the Tenable migration and the managed-domain routine.
     */
    private static final Logger logger=Logger.getLogger("PatchPPMHandler");
    PatchPPMHandler object=null;

    /**
     * Removes schedules for alert tasks that no longer have an alert setting pointing at them. It
     * first collects every task ID named in either column of AlertSettingsForAPD. It then selects
     * TaskDetails rows of type 105 whose name matches either alert pattern and whose ID is not in
     * that set, and removes the schedule for each one.
     */
    public void deleteAlertTaskDetails(){
        logger.log(Level.INFO,"entering deleteAlertTaskDetails method");
        Connection conn=null;
        DataSet resultSet=null;
        DataSet taskIDSet=null;
        Long failureNotifytaskID=0L;
        Long reportNotifytaskID=0L;
        Long taskID=0L;
        try {
            // Gathers the IDs that are still referenced; a task listed here is kept even if its
            // name matches an alert pattern.
            List taskIDs=new ArrayList();
            SelectQuery sQuery = new SelectQueryImpl(Table.getTable("TaskDetails"));
            sQuery.addSelectColumn(new Column("TaskDetails", "TASK_ID"));
            SelectQuery getTaskIDQuery = new SelectQueryImpl(Table.getTable("AlertSettingsForAPD"));
            getTaskIDQuery.addSelectColumn(new Column("AlertSettingsForAPD","FAILURE_NOTIFY_TASK_ID"));
            getTaskIDQuery.addSelectColumn(new Column("AlertSettingsForAPD","REPORT_NOTIFY_TASK_ID"));
            // One connection serves both queries and is closed in the finally block together with
            // both result sets.
            conn=RelationalAPI.getInstance().getConnection();
            resultSet=RelationalAPI.getInstance().executeQuery(getTaskIDQuery,conn);
            if(resultSet!=null){
                
                // Each row can contribute zero, one or two IDs, because null columns are skipped;
                // for example, a row holding a failure task 10 and a null report task adds only
                // 10.
                while (resultSet.next()){
                    failureNotifytaskID=(Long)resultSet.getValue(1);
                    reportNotifytaskID=(Long)resultSet.getValue(2);
                    if(failureNotifytaskID!=null){
                        taskIDs.add(failureNotifytaskID);
                    }
                    if(reportNotifytaskID!=null){
                        taskIDs.add(reportNotifytaskID);
                    }
                }
            }
    
            // The exclusion comes first, and the result is AND-ed with the name patterns and the
            // type check, so only alert tasks that are both unreferenced and of type 105 are
            // picked.
            Criteria taskIDCriteria = new Criteria(new Column("TaskDetails", "TASK_ID"), taskIDs.toArray(), QueryConstants.NOT_IN); 
            Criteria failureAlertCriteria = new Criteria(new Column("TaskDetails", "TASKNAME"),"*_APDFailureAlert", 2);
            Criteria dailyAlertCriteria = new Criteria(new Column("TaskDetails", "TASKNAME"),"*_APDDailyAlert",2); 
            failureAlertCriteria = failureAlertCriteria.or(dailyAlertCriteria);
            Criteria typeCriteria = new Criteria(new Column("TaskDetails", "TYPE"),Integer.valueOf(105), QueryConstants.EQUAL);
            sQuery.setCriteria((taskIDCriteria.and(failureAlertCriteria)).and(typeCriteria));
            taskIDSet=RelationalAPI.getInstance().executeQuery(sQuery,conn);
            logger.log(Level.INFO,"deleting"+taskIDSet +"from taskdetails table");
            if(taskIDSet!=null){
                
                // Rows are processed one at a time; a null TASK_ID is skipped rather than passed
                // to the scheduler.
                while (taskIDSet.next()){
                    taskID=(Long)taskIDSet.getValue(1);
                    if(taskID!=null){
                        SchedulerInfo.getInstance().removeScheduleForTask(taskID);
                    }
                }
            }
            logger.log(Level.INFO, "deleted duplicate schedulers from taskdetails");
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Exception Occured while fetching task details", e);
        } finally {
            // Close failures are logged as SEVERE but not thrown, so the method never reports an
            // error to its caller.
            try {
                if (conn != null) {

                    conn.close();
                }
                if (resultSet != null) {
                    resultSet.close();
                }
                if (taskIDSet != null){
                    taskIDSet.close();
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "SQLException while closing connection", ex);
            }
        }
    }

    /**
     * Removes wake-on-LAN task schedules for collections whose deployment template has WOL turned
     * off. Collection IDs are found through CollnToDeployTemplate, inner-joined to
     * DeploymentTemplates for the ENABLE_WOL flag and to TaskToCollection. The tasks linked to
     * those collections through CollnToWOLTaskRel then lose their schedules.
     */
    public void deleteWOLTaskDetails(){
        logger.log(Level.INFO,"entering deleteWOLTaskDetails method");
        Connection conn=null;
        DataSet resultSet=null;
        DataSet taskIDSet=null;
        Long CollnID=0L;
        Long taskID=0L;
        List CollnIDs=new ArrayList();		
        try {
            SelectQuery sQuery = new SelectQueryImpl(Table.getTable("TaskDetails"));
            sQuery.addJoin(new Join("TaskDetails", "CollnToWOLTaskRel", new String[]{"TASK_ID"},new String[]{"TASK_ID"}, Join.INNER_JOIN));
            sQuery.addSelectColumn(new Column("TaskDetails", "TASK_ID"));
            SelectQuery getCollnIDQuery = new SelectQueryImpl(Table.getTable("CollnToDeployTemplate"));	
            getCollnIDQuery.addJoin(new Join("CollnToDeployTemplate","DeploymentTemplates",new String[]{"TEMPLATE_ID"},new String[]{"TEMPLATE_ID"},Join.INNER_JOIN));	
            // The inner join with TaskToCollection limits the result to collections that have a
            // task, so a template with WOL off but no scheduled collection adds nothing.
            getCollnIDQuery.addJoin(new Join("CollnToDeployTemplate","TaskToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));		
            getCollnIDQuery.addSelectColumn(new Column("CollnToDeployTemplate","COLLECTION_ID"));
            getCollnIDQuery.setCriteria(new Criteria(Column.getColumn("DeploymentTemplates", "ENABLE_WOL"),Boolean.FALSE, QueryConstants.EQUAL)); 
            conn=RelationalAPI.getInstance().getConnection();
            resultSet=RelationalAPI.getInstance().executeQuery(getCollnIDQuery,conn);		
            if(resultSet!=null)
            {
                while (resultSet.next()){
                    CollnID=(Long)resultSet.getValue(1);
                    
                    if(CollnID!=null){
                        CollnIDs.add(CollnID);
                    }
                }
            }
            // The second query is filtered by the collected IDs only after the first result is
            // read, which is why the two queries run in this order on the same connection.
            sQuery.setCriteria( new Criteria(Column.getColumn("CollnToWOLTaskRel","COLLECTION_ID"), CollnIDs.toArray(), QueryConstants.IN));
            taskIDSet=RelationalAPI.getInstance().executeQuery(sQuery,conn);
            logger.log(Level.INFO,"deleting"+taskIDSet +"from taskdetails table");
            if(taskIDSet!=null){
                
                // Each non-null task ID found this way has its schedule removed through
                // SchedulerInfo, one call per task.
                while (taskIDSet.next()){
                    taskID=(Long)taskIDSet.getValue(1);
                    if(taskID!=null){
                        SchedulerInfo.getInstance().removeScheduleForTask(taskID);
                    }
                }
            }
            logger.log(Level.INFO, "deleted duplicate schedulers from taskdetails");
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Exception Occured while fetching task details", e);

        }finally 
        {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (resultSet != null) {
                    resultSet.close();
                }
                if (taskIDSet != null){
                    taskIDSet.close();
                }
            } catch (SQLException ex) {	
                logger.log(Level.SEVERE, "SQLException while closing connection", ex);
            }
        }
    }

    /**
     * For every customer, compares each test-group collection's target resources with the members
     * of the custom group that shares its name. Differences are sent to PatchListenerDataProcessor
     * as a custom-group change. When no such group exists, the collection is handed to
     * ConfigRequestHandler, its schedule is removed and its data directory is deleted. Any
     * exception ends the whole run for all remaining customers and is only logged at INFO.
     */
    public  void updateTargetsOfCG() throws DataAccessException, SyMException, QueryConstructionException{
       
        List customers = CustomerInfoUtil.getInstance().getCustomerInfoList();
        logger.log(Level.INFO,"Inside Target Update Group .....");

        try
        {
            for (Object customerProp : customers) {
                PatchConfigUtil patchConfigUtil =new PatchConfigUtil();
                Long customerID = (Long)((Properties)customerProp).get("CUSTOMER_ID");
    
                List<Hashtable> allTestGroupData = patchConfigUtil.getTestGroupData(customerID);
                for (Hashtable collection : allTestGroupData) {
        			
                  Long collectionID = (Long) collection.get("ID");
                  String collectionName=(String) collection.get("NAME");
                  
                  // The custom group is looked up by the collection's NAME, so renaming either
                  // side breaks the link and sends the collection down the else branch.
                  Long customGroupId = PatchConfigUtil.getCustomGroupResId(collectionName);  
        		    		  
                  if(customGroupId != null){
                    // PLATFORM is unboxed to int, so it must be present in the hashtable whenever
                    // a custom group is found.
                    int platformID = (Integer) collection.get("PLATFORM");
                    logger.log(Level.INFO, "CollectionID {0} and CollectionName {1} and CustomGroupId {2}", new Object[]{collectionID, collectionName, customGroupId});
                    List<Long> cgResource = patchConfigUtil.getResourcesInCG(customGroupId,customerID,platformID);
                    logger.log(Level.INFO,"CGResource List {0}",new Object[]{cgResource});
                     
                    List<Long> resList=(ArrayList) CollectionUtil.getTargetResourceIds(collectionID);
        			  
        			// Added resources are CG members that are not yet targets; for example, CG
        			// [1,2,3] and targets [2,4] give added [1,3].
        			Object[]  addedResorces = cgResource.stream().filter(a -> !resList.contains(a)).collect(Collectors.toList()).toArray();
        			
        			// Removed resources are targets no longer in the CG; with the same example,
        			// removed is [4]. Both scans use List.contains, so their cost grows with the
        			// product of the two list sizes.
        			Object[]  removedResorces = resList.stream().filter(a -> !cgResource.contains(a)).collect(Collectors.toList()).toArray();
    
                    logger.log(Level.INFO,"CollectionToResorce Entry {0}",new Object[]{resList});
                    logger.log(Level.INFO,"Inside Target Update Group {0}", addedResorces);
                    logger.log(Level.INFO,"Removed Resources : {0}", removedResorces);
                    
                    Properties properties = new Properties();
                    if(addedResorces != null && addedResorces.length > 0){
                        properties.put("newlyAddedResourcesLongList",addedResorces);
                    }
                    if(removedResorces != null && removedResorces.length >0){
                        properties.put("removedResourcesLongList",removedResorces);
                    }
                    // The change event is sent only when at least one resource was added or
                    // removed, so groups that already match produce no call.
                    if(!properties.isEmpty()){
                        JSONObject data = new JSONObject();
                        data.put("resource_Id", customGroupId);
                        data.put("customer_Id", customerID);
                        data.put("resource_props",properties);
                        new PatchListenerDataProcessor().customGroupModified(data);
                    }
                  }
                  else{
                    // Cleanup path for a test group with no matching custom group: the schedule
                    // task ID is read before the request is handled, and afterwards the schedule
                    // and the collection's data directory are removed.
                    logger.log(Level.INFO, "CustomGroup not available for collectionID :" + collectionID + " and CustomGroupName :  " + collectionName);
                    Properties props = new Properties();
                    props.put("collectionId", collectionID);
                    props.put("isTestGroupDeployment", true);
                    Long taskID = new ConfigurationUtil().getScheduleTaskIdFromCollectionId(collectionID);	
                    ConfigRequestHandler crh = new ConfigRequestHandler();
                    // The handler's returned properties replace the request properties but are not
                    // used further in this branch.
                    props = crh.handleRequest(6, props);
                    if(taskID!=null)	
                    {
                        SchedulerInfo.getInstance().removeScheduleForTask(taskID);
                        logger.log(Level.INFO, "Scheduler removed for test group. taskID: " + taskID);
                    }	
                    // The directory path is built from both customer and collection IDs, and the
                    // delete is attempted only if the path exists.
                    String collnDataDirStr = DCMetaDataUtil.getInstance().getCollnDirFullPath(customerID,collectionID);
                    if(ApiFactoryProvider.getFileAccessAPI().isFileExists(collnDataDirStr)) {
                        ApiFactoryProvider.getFileAccessAPI().deleteFile(collnDataDirStr);
                    }			  
                  }
                }
            }
        }
        catch (Exception e) {
            logger.log(Level.INFO,"Exception while handling CG PPM Handling : ",e);
        }
    }

    /**
     * Re-encrypts every TenableIOCredentials row's API key and secret key in place, reading all
     * rows into one DataObject and writing them back in a single update.
     */
    public void migrateTenableCrediationsToSHA256() throws  DataAccessException
    {
        try 
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TenableIOCredentials"));
            selectQuery.addSelectColumn(Column.getColumn("TenableIOCredentials", "CRED_ID"));
            selectQuery.addSelectColumn(Column.getColumn("TenableIOCredentials", "APIKEY"));
            selectQuery.addSelectColumn(Column.getColumn("TenableIOCredentials", "SECRETKEY"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if(dataObject != null && !dataObject.isEmpty()){
                Iterator<Row> rows = dataObject.getRows("TenableIOCredentials");
                while (rows.hasNext()) {
                    // Both keys of a row are decrypted before either is re-encrypted, so a decrypt
                    // failure on any row aborts the loop before anything is changed.
                    Row row = rows.next();
                    // decrypt with the old algorithm (8) and re-encrypt with the SHA256 one (9)
                    String apiKey = ApiFactoryProvider.getCryptoAPI().decrypt((String) row.get("APIKEY"),  8);
                    String secretKey = ApiFactoryProvider.getCryptoAPI().decrypt((String) row.get("SECRETKEY"),  8);
                    row.set("APIKEY", ApiFactoryProvider.getCryptoAPI().encrypt(apiKey, 9));
                    row.set("SECRETKEY", ApiFactoryProvider.getCryptoAPI().encrypt(secretKey, 9));
                    dataObject.updateRow(row);
                }
                // The write happens only after every row has been converted, so a failure partway
                // through leaves the stored credentials all in their old form.
                DataAccess.update(dataObject);
                logger.log(Level.INFO,"Migrated tenable credentials to CRED_ENC_AES_CBC_SHA256 algorithm");
            }
            else {
                logger.log(Level.INFO,"No tenable credentials present.");
            }
        } 
        catch (Exception e) 
        {
          // Unlike most routines here, the exception is logged and then rethrown, so the caller
          // can see that the migration failed.
          logger.log(Level.SEVERE, "Exception occurred while getting tenableIO Settings Page :", e);
          throw e;
        }  
    }

    /**
     * Applies the customer-patch-status migration to the default customer on a non-MSP setup, or
     * to every customer on MSP. For each customer it prunes CustomerPatchStatus when manual
     * approval is off and always prunes CollectionToPatch rows with status 212. It also records a
     * flag when a saved query report reads CustomerPatchStatus.
     */
    public void cpsNewFlowMigration(){
        try{
            if(CustomerInfoUtil.getInstance().isMSP()==false){
                Long customerId= CustomerInfoUtil.getInstance().getDefaultCustomer();
                boolean isManualApprovedEnabled=PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
                if(!isManualApprovedEnabled){
                    removeApprovedPatchEntriesFromCPS(customerId);
                }
                // Runs whether or not manual approval is enabled, unlike the CPS pruning just
                // above it.
                removeDeclinedPatchesFromCollectionToPatchTable(customerId);
                if(isCutomerHavingCPSInQueryReports(customerId)){
                    // The flag key carries the customer ID, for example customer 1 gives the key
                    // "isCutomerHavingCPSInQueryReports1" with value "true".
                    PatchSummaryUtil.addOrUpdatePatchDBDetails("isCutomerHavingCPSInQueryReports"+customerId,String.valueOf(Boolean.TRUE));
                }
            }else{
                // The MSP customer list comes from a different CustomerInfoUtil class than the one
                // used for the MSP check.
                List customers = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getCustomerInfoList();
                // The try wraps the whole loop, so an exception for one customer skips every
                // customer after it; the two removal helpers catch their own errors, so only the
                // settings lookup or flag write can end the loop this way.
                for (Object customer : customers) {
                    Properties cust = (Properties) customer;
                    Long custId = (Long) cust.get("CUSTOMER_ID");
                    boolean isManualApprovedEnabled=PatchUtil.getInstance().isgeneralPatchSettingsEnabled(custId, "PATCH_APPROVAL");
                    if(!isManualApprovedEnabled){
                        removeApprovedPatchEntriesFromCPS(custId);
                    }
                    removeDeclinedPatchesFromCollectionToPatchTable(custId);
                    if(isCutomerHavingCPSInQueryReports(custId)){
                        PatchSummaryUtil.addOrUpdatePatchDBDetails("isCutomerHavingCPSInQueryReports"+custId,String.valueOf(Boolean.TRUE));
                    }
                }
            }
        }catch(Exception e){
            logger.log(Level.SEVERE, "EXCEPTION OCCURRED in cpsNewFlowMigration ",e);
        }
    }

    /**
     * Deletes this customer's CustomerPatchStatus rows whose STATUS_ID is anything other than 212,
     * keeping only the rows with status 212.
     */
    public void removeApprovedPatchEntriesFromCPS(Long customerId){
        try{
            logger.log(Level.INFO, "Remove Approved patch Entries From CPS Table for customer :"+customerId);
            Column col = Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID");
            Criteria criteria = new Criteria(col, customerId, QueryConstants.EQUAL);		
            criteria = criteria.and(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), 212, QueryConstants.NOT_EQUAL));
            // The delete is driven by the criteria alone, and its columns all belong to
            // CustomerPatchStatus; errors are logged and swallowed.
            DataAccess.delete(criteria);  
        }catch(Exception ee){
          logger.log(Level.SEVERE, "EXCEPTION OCCURRED WHILE Removing Approved Patch Entries From CPS table for customer :"+customerId, ee);
        }
    }
      
    /**
     * Deletes CollectionToPatch rows whose patch has a CustomerPatchStatus row for this customer
     * with STATUS_ID 212.
     */
    public void removeDeclinedPatchesFromCollectionToPatchTable(Long custId){
      try{
          logger.log(Level.INFO, "Remove Declined Patches From collectionToPatch table for customer :"+custId);
          DeleteQuery patchquery = new DeleteQueryImpl("CollectionToPatch");
          // The customer and status filters are placed in the join condition itself, so the inner
          // join matches only status-212 rows of this customer and the delete is limited to them.
          Criteria crit = new Criteria(new Column("CollectionToPatch", "PATCHID"),new Column("CustomerPatchStatus", "PATCH_ID"), QueryConstants.EQUAL);
          crit = crit.and(new Criteria(new Column("CustomerPatchStatus","CUSTOMER_ID"), custId, QueryConstants.EQUAL));
          crit = crit.and(new Criteria(new Column("CustomerPatchStatus", "STATUS_ID"), 212, QueryConstants.EQUAL));
          patchquery.addJoin(new Join("CollectionToPatch","CustomerPatchStatus", crit ,Join.INNER_JOIN)); 
          DataAccess.delete(patchquery);
      }catch(Exception e){
          logger.log(Level.SEVERE, "EXCEPTION OCCURRED WHILE removeDeclinedPatchesFromCollectionToPatchTable",e);
      }
    } 

    /**
     * Returns true when at least one saved query report, with its customer link, owner user and
     * sub-module present, has a QR_QUERY that meets the CustomerPatchStatus condition; otherwise
     * returns false.
     */
    public boolean isCutomerHavingCPSInQueryReports(Long customerId){
        try {
          SelectQuery query = new SelectQueryImpl(Table.getTable("CRViewParams"));
          query.addJoin(new Join("CRViewParams", "CRSaveViewDetails", new String[] { "CRSAVEVIEW_ID" }, new String[] { "CRSAVEVIEW_ID" }, Join.INNER_JOIN));
          
          // The customer link is joined on CRSAVEVIEW_ID = CR_VIEW_ID plus the customer ID, so
          // reports of other customers drop out at the join.
          Criteria crCustomerRelCrit = new Criteria(Column.getColumn("CRToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
          
          crCustomerRelCrit = crCustomerRelCrit.and(new Criteria(Column.getColumn("CRViewParams", "CRSAVEVIEW_ID"), Column.getColumn("CRToCustomerRel", "CR_VIEW_ID"), QueryConstants.EQUAL));
          
          query.addJoin(new Join("CRViewParams", "CRToCustomerRel", crCustomerRelCrit, Join.INNER_JOIN));
          
          query.addJoin(new Join("CRSaveViewDetails", "AaaUser", new String[] { "USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
          
          query.addJoin(new Join("CRSaveViewDetails", "CRSubModule", new String[] { "SUB_MODULE_ID" }, new String[] { "SUB_MODULE_ID" }, Join.INNER_JOIN));
          
          query.addSelectColumn(Column.getColumn(null, "*"));
          
          // The non-null check on QR_QUERY is AND-ed with a second condition on the same column
          // against the text "CustomerPatchStatus".
          Criteria crit = new Criteria(Column.getColumn("CRSaveViewDetails", "QR_QUERY"), null, QueryConstants.NOT_EQUAL);
          
          crit = crit.and(new Criteria(Column.getColumn("CRSaveViewDetails", "QR_QUERY"), "CustomerPatchStatus", 12, false));
          
          query.setCriteria(crit);
          
          DataObject dobj = DataAccess.get(query);
          // An empty result and a query exception both lead to false, so a failed lookup never
          // sets the flag in cpsNewFlowMigration.
          if (dobj == null || dobj.isEmpty()) {
            return false;
          }
          return true;
        }
        catch (Exception e) {
          logger.log(Level.WARNING, "Exception in isCutomerHavingCPSInQueryReports ", e);
        }
        return false;
    }
  
    /**
     * Runs once: it deletes packages whose names match the pattern, along with their download
     * status, after first marking, for each affected product, one other package for download
     * handling.
     */
    public void cleanUpImproperLinuxDependencies() {

      try {
        // Any non-empty stored value means the cleanup already ran; the parameter is written as
        // "false" at the end, and that non-empty value is enough to skip every later run.
        String Improper_Package_CleanUp = PatchUtil.getPatchDBParameter("Improper_Package_CleanUp", ""); 
        if(!Improper_Package_CleanUp.isEmpty()){
          return;
        }
        logger.log(Level.INFO, "In cleanUpLinuxIncorrectDependencies");
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PackageInfo"));
        selectQuery.addSelectColumn(Column.getColumn("PackageInfo","PACKAGE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("PackageInfo","PRODUCT_ID"));
        selectQuery.addSelectColumn(Column.getColumn("PackageInfo","PACKAGE_NAME"));
        // The match is done by the database with the given pattern string; every matching row
        // counts as affected.
        selectQuery.setCriteria(new Criteria(Column.getColumn("PackageInfo","PACKAGE_NAME"),"*%*", QueryConstants.LIKE));
        DataObject dataObject=SyMUtil.getPersistence().get(selectQuery);
        Iterator iterator = dataObject.getRows("PackageInfo");
        HashSet affectedProducts = new HashSet();
        ArrayList affectedPackages = new ArrayList();
        while (iterator.hasNext()) {
          Row row = (Row)iterator.next();
          affectedProducts.add(row.get("PRODUCT_ID"));
          affectedPackages.add(row.get("PACKAGE_ID"));
        } 
        // Holds one package per affected product, the newest unaffected one; a product whose
        // packages are all affected contributes -1.
        ArrayList notAffectedPackTobeRedload = new ArrayList();
        for(Object productID : affectedProducts){
          notAffectedPackTobeRedload.add(getNotAffectDepPackage((Long)productID,affectedPackages));
        }
        // Replacement packages get STATUS_ID 224 before the affected rows are deleted; the update
        // uses the IN list built above, including any -1 entries.
        UpdateQuery updateQuery = new UpdateQueryImpl("PackageDownloadStatus");
        updateQuery.setCriteria(new Criteria(Column.getColumn("PackageDownloadStatus","PACKAGE_ID"),notAffectedPackTobeRedload.toArray(), QueryConstants.IN));
        updateQuery.setUpdateColumn("STATUS_ID", 224);
        SyMUtil.getPersistence().update(updateQuery);

        // PackageInfo rows go first, then the matching PackageDownloadStatus rows, both keyed by
        // the same affected ID list.
        DeleteQuery deleteQuery = new DeleteQueryImpl("PackageInfo");
        deleteQuery.setCriteria(new Criteria(Column.getColumn("PackageInfo","PACKAGE_ID"),affectedPackages.toArray(), QueryConstants.IN));
        SyMUtil.getPersistence().delete(deleteQuery);

        deleteQuery = new DeleteQueryImpl("PackageDownloadStatus");
        deleteQuery.setCriteria(new Criteria(Column.getColumn("PackageDownloadStatus","PACKAGE_ID"),affectedPackages.toArray(), QueryConstants.IN));
        SyMUtil.getPersistence().delete(deleteQuery);
        // Written only after all deletes succeed; if an exception is thrown first, the flag stays
        // empty and the cleanup is tried again on the next call.
        PatchUtil.getInstance().setPatchDBParam("Improper_Package_CleanUp", "false");
        logger.log(Level.INFO, "{0} Improper Linux dependency package cleaned up", new Object[]{affectedPackages});
      }catch(Exception e) {
        logger.log(Level.SEVERE, "Exception in cleanUpLinuxIncorrectDependencies", e);
      }
    }

    /**
     * Finds the newest package of a product that is not in the affected list. It sorts PACKAGE_ID
     * descending and takes one row, so for unaffected IDs 40 and 55 of a product it returns 55,
     * and it returns -1 when none remain.
     */
    private Long getNotAffectDepPackage(Long productID, ArrayList affectedPackages) throws Exception {
      Long packageID = -1L;
      SelectQuery selectQuery=new SelectQueryImpl(Table.getTable("PackageInfo"));
      selectQuery.addSelectColumn(Column.getColumn("PackageInfo","PACKAGE_ID"));
      Criteria criteria = new Criteria(Column.getColumn("PackageInfo","PACKAGE_ID"), affectedPackages.toArray(), QueryConstants.NOT_IN);
      criteria=criteria.and(new Criteria(Column.getColumn("PackageInfo","PRODUCT_ID"), productID, QueryConstants.EQUAL));
      selectQuery.setCriteria(criteria);
      // The range of one row is applied together with the descending sort, so the single row
      // returned is the highest ID that qualifies.
      selectQuery.setRange(new Range(0, 1));
      selectQuery.addSortColumn(new SortColumn(Column.getColumn("PackageInfo", "PACKAGE_ID"), Boolean.valueOf(false)));
      DataObject DO = SyMUtil.getPersistence().get(selectQuery);
      if (!DO.isEmpty()) {
        Row row = DO.getFirstRow("PackageInfo");
        packageID=(Long) row.get("PACKAGE_ID");
      }
      return packageID;
    }

    /**
     * Sets the WIDTH of every ACTableColumns row whose DISPLAYNAME is the bulletin-ID key to 135,
     * through the generic updater below.
     */
    public void updateBulletinId() {
      Object width = 135;
      Criteria crit = new Criteria(Column.getColumn("ACTableColumns","DISPLAYNAME"),"dc.patch.common.BULLETIN_ID", QueryConstants.EQUAL);
      updateTableColValues("ACTableColumns", "WIDTH", width, crit);
    }
  
    /**
     * Runs an UpdateQuery setting one column to one value on every row of the table that matches
     * the criteria. Failures are logged as WARNING and not thrown, so callers cannot tell whether
     * rows changed.
     */
    public void updateTableColValues(String table,String updateCol,Object updateValue,Criteria crit){
      logger.log(Level.INFO, "updateACtableCol start");
      try{
        UpdateQuery updateQuery = new UpdateQueryImpl(table);
        updateQuery.setUpdateColumn(updateCol, updateValue);
        updateQuery.setCriteria(crit);
        DataAccess.update(updateQuery);
      }catch (Exception e) {
        logger.log(Level.WARNING, "Error while updating the ACTABLECOLUMNS: ", e);
      }
      logger.log(Level.INFO, "updateACtableCol end");
    }

    /**
     * Sets DEFINITION_VERSION to -1 for the named definitions, then CRS_MODULE_VERSION to -1 for
     * local CRS module rows joined to the named modules.
     */
    public static void updateVersionForSync(String[] moduleNames,String[] defNames){
      try {
        UpdateQuery updateQuery = new UpdateQueryImpl("DefinitionMetaData");
        Criteria defNameCriteira = new Criteria(new Column("DefinitionMetaData", "DEFINITION_NAME"), defNames,QueryConstants.IN);
        updateQuery.setCriteria(defNameCriteira);
        updateQuery.setUpdateColumn("DEFINITION_VERSION",-1);
        DataAccess.update(updateQuery);
        
        // The second update runs only if the first one succeeds, because both share one try block.
        UpdateQuery updateQuery2 = new UpdateQueryImpl("LocalCRSModuleData");
        // LocalCRSModuleData rows are matched to module names through the CRS_MODULE_ID join with
        // CRSModuleVersions, since the names live only in that table.
        Join crsModuleVersionJoin = new Join("LocalCRSModuleData","CRSModuleVersions", new String[] {"CRS_MODULE_ID"},new String[] {"CRS_MODULE_ID"}, Join.INNER_JOIN);
        updateQuery2.addJoin(crsModuleVersionJoin);
        Criteria verCrit = new Criteria(new Column("CRSModuleVersions", "MODULE_NAME"), moduleNames,QueryConstants.IN);
        updateQuery2.setCriteria(verCrit);
        updateQuery2.setUpdateColumn("CRS_MODULE_VERSION",-1);
        DataAccess.update(updateQuery2);
      
        } catch (Exception e) {
          logger.log(Level.SEVERE, "Exception occurred in updateVersionForSync method for moduleNames : "+moduleNames, e);
        }
    }

    /**
     * Sets the crawler parameter dbupdate_inprogress to "true"; despite the throws clause, every
     * exception is caught and logged here.
     */
    public static void enableDBSync() throws Exception
    {
      try {
        logger.log(Level.INFO,"Entering into enableDBSync() of PatchHandlerPlugin");
        DBCrawlerSyncUtil.updateStaticCrawlerParam("dbupdate_inprogress", "true");
        logger.log(Level.INFO,"Exiting from enableDBSync() of PatchHandlerPlugin");
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Exception occurred in enableDBSync method: ", e);
      }
    }

    /**
     * Deletes the OS-Detection and upload-patches entries from both ClientMetaData, by
     * META_DATA_KEY, and MasterRepository, by REPOSITORY_NAME.
     */
    public void removeOSDetectionUploadJsonEntry(){
      try{
      String[] modules = {"OS-Detection","upload-patches"};

      DeleteQuery clientMetadeleteQuery = new DeleteQueryImpl("ClientMetaData");
      Criteria clientMetadeleteCriteria = new Criteria(Column.getColumn("ClientMetaData", "META_DATA_KEY"),
              modules, QueryConstants.IN);
      clientMetadeleteQuery.setCriteria(clientMetadeleteCriteria);
      DataAccess.delete(clientMetadeleteQuery);

      // If the ClientMetaData delete throws, this MasterRepository delete is skipped.
      DeleteQuery masterRepodeleteQuery = new DeleteQueryImpl("MasterRepository");
      Criteria masterRepodeleteCriteria = new Criteria(Column.getColumn("MasterRepository", "REPOSITORY_NAME"),
              modules, QueryConstants.IN);
      masterRepodeleteQuery.setCriteria(masterRepodeleteCriteria);
      DataAccess.delete(masterRepodeleteQuery);
      }
      catch(Exception e){
      logger.log(Level.SEVERE, "Exception in removing OS-Detection entry and upload-patches entry in clientmetadata and masterrepository", e);
      }
    }

    /**
     * Removes the global OS-Detection and upload-patches entries, then adds them back per customer
     * and regenerates each customer's metadata.
     */
    public void OSDetectionMovementForAllCustomers(){
      try{
        // Must run before the loop, so the per-customer entries added below are not removed again
        // by it.
        removeOSDetectionUploadJsonEntry();
        Long[] customers = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
        DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
        for (Long customerId : customers) {	
          boolean isXMLRegenerationNeeded = false;
          // The client data directory does not depend on the customer, so every iteration checks
          // the same file path.
          String osDetectionFilePath = metaDataUtil.getClientDataDir() + File.separator + "OSDetection.json.gz";
          if(ApiFactoryProvider.getFileAccessAPI().isFileExists(osDetectionFilePath)){   
          }
          isXMLRegenerationNeeded = true;
          // The OS-Detection meta is added and regeneration is requested for every customer,
          // whatever the file check above returns.
          metaDataUtil.addOrUpdateCustomerMeta("OS-Detection", customerId);
          String uploadPatchesFilePath = metaDataUtil.getClientDataDir()+ File.separator + "upload-patches.json";
          // The upload-patches meta is added only when its JSON file exists under the client data
          // directory.
          if(ApiFactoryProvider.getFileAccessAPI().isFileExists(uploadPatchesFilePath)){
              isXMLRegenerationNeeded = true;
              metaDataUtil.addOrUpdateCustomerMeta("upload-patches", customerId);
          }
          if (isXMLRegenerationNeeded) {
            metaDataUtil.generateCustomerMetaData(customerId);
          }
        } 
      }
      catch (Exception e){
        // Any exception stops the loop for the remaining customers and is logged without a stack
        // trace, since it is joined into the message.
        logger.log(Level.SEVERE, "Exception Occured in OS-Detection Movement : " + e);
      }
    }

    /**
     * Runs only while the isPatchManagedDomainHandling parameter parses to true, and deletes it
     * after success, so a completed run is not repeated. For each customer's managed domains it
     * adds any missing patch meta entries, refreshes MODIFIED_TIME on meta rows selected against
     * the current file times, and resets MetaDataParams values that differ from current settings.
     * It then regenerates metadata for every affected domain and finally deletes the
     * patchdbsettings parameter rows.
     */
    public void managedDomainHandlingForPatch() throws Exception {
      String isPatchManagedDomainHandling = PatchUtil.getInstance().getPatchDBParameter("isPatchManagedDomainHandling");
      // A missing parameter parses to false, so the method does nothing and the parameter stays
      // absent.
      if(Boolean.parseBoolean(isPatchManagedDomainHandling)){
        try {
          logger.log(Level.INFO, "Stared MagedDomain Handling");
          // Only domains with managed computers are loaded, so domains without them get no
          // metadata from this run.
          Criteria criteria=new Criteria(Column.getColumn("ManagedDomain","HAS_MANAGED_COMPUTERS"), true,QueryConstants.EQUAL,false);
          List managedDomains = SoMADUtil.getInstance().getAllManagedDomains( criteria);
          int mdSize = managedDomains.size();
          Map<Long, Set<String>> domainsByCustomerID = new HashMap<>();
    
          for (int domainIndex = 0; domainIndex < mdSize; domainIndex++)
          {
          Properties prop = (Properties) managedDomains.get(domainIndex);
            String domainName = (String) prop.get("DOMAIN_NETBIOS_NAME");
            long customerID = (Long) prop.get("CUSTOMER_ID");
    
            // Each customer's set ignores case, so "CORP" and "corp" count as one domain;
            // getOrDefault followed by put stores a new set the first time a customer is seen.
            Set<String> currentDomains = domainsByCustomerID.getOrDefault(customerID,new TreeSet<>(String.CASE_INSENSITIVE_ORDER));
            currentDomains.add(domainName);
            domainsByCustomerID.put(customerID, currentDomains);
          }
          logger.log(Level.INFO,"Managed Domain - Customer Wise : {0}",new Object[]{domainsByCustomerID});
          for(Map.Entry<Long, Set<String>> entry : domainsByCustomerID.entrySet())
            {
                long customerId = entry.getKey();
                Set<String> domains = entry.getValue();
                Set<String> domainsToRegenerate = new HashSet<>();
                // Each set starts with all of the customer's domains and loses those already
                // holding that meta key, leaving the domains that still need an entry.
                Set<String> patchDBSettingMeta = new HashSet<>(domains);
                Set<String> declinedPatchMeta = new HashSet<>(domains);
                Set<String> declinedFamilyMeta = new HashSet<>(domains);
                Set<String> declinedAppMeta = new HashSet<>(domains);
                Set<String> uploadPatch = new HashSet<>(domains);
      
                // The decline and upload checks decide which keys are queried here and which are
                // added later; a key whose table is empty for the customer is never added.
                boolean isDeclineFamilyAvailable = PatchUtil.getInstance().hasEntryInDeclineTable("DCDeclinedFamily", customerId);
                boolean isDeclineAppAvailable = PatchUtil.getInstance().hasEntryInDeclineTable("DCDeclinedApplications", customerId);
                boolean isDeclinePatchAvailable = PatchUtil.getInstance().hasEntryInDeclineTable("DeclinedPatches", customerId);
                Criteria successCriteria = new Criteria(Column.getColumn("UploadedPatchDetails", "STATUS_ID"), 221,
                QueryConstants.EQUAL);
              DataObject uploadDO=DataAccess.get("UploadedPatchDetails",successCriteria);
              boolean isUploadPatch = !uploadDO.isEmpty();
                SelectQuery selectQueryPatchDBSettingMissingMeta = new SelectQueryImpl(Table.getTable("ClientMetaData"));
                Column domainNameCol = new Column("ClientMetaData","DOMAIN_NETBIOS_NAME");
                Column metaKeyCol  = new Column("ClientMetaData","META_DATA_KEY");
                Column customerIdCol = new Column("ClientMetaData","CUSTOMER_ID");
                // Meta keys are OR-ed together and then AND-ed with the customer and domain
                // filters, so a domain is dropped from a set only if it already has that exact
                // key.
                Criteria patchDBSettingsCri = new Criteria(metaKeyCol,"patchdbsettings",QueryConstants.EQUAL);
                Criteria domainNameCriteria = new Criteria(domainNameCol,domains.toArray(),QueryConstants.IN);
                Criteria custIdCri = new Criteria(customerIdCol,customerId,QueryConstants.EQUAL);
      
                if(isDeclineFamilyAvailable) {
                    patchDBSettingsCri = patchDBSettingsCri.or(new Criteria(metaKeyCol,"declined-family",QueryConstants.EQUAL));
                }
                if(isDeclineAppAvailable) {
                    patchDBSettingsCri = patchDBSettingsCri.or(new Criteria(metaKeyCol,"declined-applications",QueryConstants.EQUAL));
                }
                if(isDeclinePatchAvailable) {
                    patchDBSettingsCri = patchDBSettingsCri.or(new Criteria(metaKeyCol,"declined-patches",QueryConstants.EQUAL));
                }
                if(isUploadPatch) {
                  patchDBSettingsCri = patchDBSettingsCri.or(new Criteria(metaKeyCol,"windows-uploaded-patches-zip",QueryConstants.EQUAL));
              }
                selectQueryPatchDBSettingMissingMeta.setCriteria(custIdCri.and(domainNameCriteria).and(patchDBSettingsCri));
                // Grouping by domain and key returns each pair once, however many rows exist for
                // it.
                GroupByColumn groupByColumnForDomain = new GroupByColumn(domainNameCol, false);
                GroupByColumn groupByColumnForMetaKey = new GroupByColumn(metaKeyCol, false);
                
                GroupByClause groupByClause = new GroupByClause(Arrays.asList(groupByColumnForDomain, groupByColumnForMetaKey));
                selectQueryPatchDBSettingMissingMeta.setGroupByClause(groupByClause);
                selectQueryPatchDBSettingMissingMeta.addSelectColumn(domainNameCol);
                selectQueryPatchDBSettingMissingMeta.addSelectColumn(metaKeyCol);
                
      
                logger.log(Level.INFO,"SelectQuery for PatchDBSettings : {0}",RelationalAPI.getInstance().getSelectSQL(selectQueryPatchDBSettingMissingMeta));
                DMDataSetWrapper dmDataSetWrapper = DMDataSetWrapper.executeQuery(selectQueryPatchDBSettingMissingMeta);
                // domains already holding a meta entry need no new one
                while(dmDataSetWrapper.next()) {
                    String domainName = dmDataSetWrapper.getValue(domainNameCol.getColumnName()).toString();
                    String metaKey = dmDataSetWrapper.getValue(metaKeyCol.getColumnName()).toString();
                    switch (metaKey) {
                      case "declined-patches":
                          declinedPatchMeta.remove(domainName);
                          break;
                      case "declined-applications":
                          declinedAppMeta.remove(domainName);
                          break;
                      case "declined-family":
                          declinedFamilyMeta.remove(domainName);
                          break;
                      case "patchdbsettings":
                          patchDBSettingMeta.remove(domainName);
                          break;
                      case "windows-uploaded-patches-zip":
                          uploadPatch.remove(domainName);
                          break;
                      default:
                          break;
                  }
                }
                logger.log(Level.INFO,"Updated {0} in MetaData Domains : {1}",new Object[]{"patchdbsettings",domainsToRegenerate});
                DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
                // patchdbsettings is added for missing domains unconditionally, while the decline
                // keys also need their table to have entries.
                if(!patchDBSettingMeta.isEmpty()) {
                    metaDataUtil.addOrUpdateMetaData("patchdbsettings", customerId, patchDBSettingMeta);
                    domainsToRegenerate.addAll(patchDBSettingMeta);
                }
                if(isDeclinePatchAvailable && !declinedPatchMeta.isEmpty()) {
                    metaDataUtil.addOrUpdateMetaData("declined-patches", customerId, declinedPatchMeta);
                    domainsToRegenerate.addAll(declinedPatchMeta);
                }
                if(isDeclineFamilyAvailable && !declinedFamilyMeta.isEmpty()) {
                    metaDataUtil.addOrUpdateMetaData("declined-family", customerId, declinedFamilyMeta);
                    domainsToRegenerate.addAll(declinedFamilyMeta);
                }
                if(isDeclineAppAvailable && !declinedAppMeta.isEmpty()) {
                    metaDataUtil.addOrUpdateMetaData("declined-applications", customerId, declinedAppMeta);
                    domainsToRegenerate.addAll(declinedAppMeta);
                }
                // Windows and Mac upload entries are added together for the same domains.
                if(isUploadPatch && !uploadPatch.isEmpty()) {
                  DCMetaDataUtil.getInstance().addOrUpdateMetaData("windows-uploaded-patches-zip",customerId,uploadPatch);
                  DCMetaDataUtil.getInstance().addOrUpdateMetaData("mac-uploaded-patches-zip",customerId,uploadPatch);
                }
                // Maps meta keys to file modification times, in seconds, for files that exist;
                // keys without a file are left out of the refresh query.
                Map<String, Long> metaDataParamsAndModifiedTime = new HashMap<>();
                String clientDataParentPath = DCMetaDataUtil.getInstance().getClientDataParentDir();
                String clientDataCustDir = clientDataParentPath + File.separator + "client-data" + File.separator + customerId;
                String patchFolder = clientDataCustDir+ File.separator + PatchDeclineHandler.PATCH_FOLDER_NAME;
                String declinePatchFilepath = patchFolder + File.separator + "declined-patches.xml";
                String declineApplicationFilepath = patchFolder + File.separator + "declined-patches.xml";
                String declineFamilyFilepath = patchFolder + File.separator + "declined-patches.xml";
                String patchDBSettingsFilePath = clientDataCustDir + File.separator + "patch-database-settings.xml";
              
                if (ApiFactoryProvider.getFileAccessAPI().isFile(declinePatchFilepath)) {
                  // lastModified is in milliseconds, and dividing by 1000 gives seconds to match
                  // how MODIFIED_TIME is written below; for example 5500 ms becomes 5.
                  metaDataParamsAndModifiedTime.put("declined-patches", ApiFactoryProvider.getFileAccessAPI().lastModified(declinePatchFilepath)/1000);
                }
                if (ApiFactoryProvider.getFileAccessAPI().isFile(declineApplicationFilepath)) {
                  metaDataParamsAndModifiedTime.put("declined-applications", ApiFactoryProvider.getFileAccessAPI().lastModified(declineApplicationFilepath)/1000);
                }
                if (ApiFactoryProvider.getFileAccessAPI().isFile(declineFamilyFilepath)) {
                  metaDataParamsAndModifiedTime.put("declined-family", ApiFactoryProvider.getFileAccessAPI().lastModified(declineFamilyFilepath)/1000);
                }
                // The uploaded-patches zip sits under the shared client data directory, not the
                // customer's folder, and its one time is used for both the Windows and Mac keys.
                String uploadedPatchesZip = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "patch-resources" + File.separator + "uploaded-patches" + File.separator + "uploaded-patches.zip";
                if (ApiFactoryProvider.getFileAccessAPI().isFile(uploadedPatchesZip)) {
                  long modifiedTime = ApiFactoryProvider.getFileAccessAPI().lastModified(uploadedPatchesZip)/1000;
                  metaDataParamsAndModifiedTime.put("windows-uploaded-patches-zip", modifiedTime);
                  metaDataParamsAndModifiedTime.put("mac-uploaded-patches-zip", modifiedTime);
                }
                if (ApiFactoryProvider.getFileAccessAPI().isFile(patchDBSettingsFilePath)) {
                  metaDataParamsAndModifiedTime.put("patchdbsettings", ApiFactoryProvider.getFileAccessAPI().lastModified(patchDBSettingsFilePath)/1000);
                }
                logger.log(Level.INFO,"File Meta name and Modified Time : {0}",new Object[]{metaDataParamsAndModifiedTime});
                SelectQuery clientMetaData = new SelectQueryImpl(Table.getTable("ClientMetaData"));
                Column domaiNameColumn = new Column("ClientMetaData","DOMAIN_NETBIOS_NAME");
                Column metaKeyColumn = new Column("ClientMetaData","META_DATA_KEY");
                Column modifiedTime = new Column("ClientMetaData","MODIFIED_TIME");
                Column customerIdColumn = new Column("ClientMetaData","CUSTOMER_ID");
                Criteria domainNameCri = new Criteria(domaiNameColumn,domains.toArray(),QueryConstants.IN);
                Criteria customerIdCri = new Criteria(customerIdColumn,customerId,QueryConstants.EQUAL);
        
                // Each key's condition pairs that key with its file time, and these pairs are
                // OR-ed, so a row is selected only when its own key's time condition holds.
                Criteria criteriaForMetakeyAndModifiedTime = null;
                for (Map.Entry<String, Long> keyWithModifiedTime : metaDataParamsAndModifiedTime.entrySet()) {
                  String META_DATA_KEY = keyWithModifiedTime.getKey();
                  Long MODIFIED_TIME = keyWithModifiedTime.getValue();
        
                  Criteria criteriaMetaKey = new Criteria(metaKeyColumn, META_DATA_KEY, QueryConstants.EQUAL);
                  Criteria criteriaModifiedTime = new Criteria(modifiedTime, MODIFIED_TIME, 7);
                  Criteria cri = criteriaMetaKey.and(criteriaModifiedTime);
        
                  if (criteriaForMetakeyAndModifiedTime == null) {
                    criteriaForMetakeyAndModifiedTime = cri;
                  } else {
                    criteriaForMetakeyAndModifiedTime = criteriaForMetakeyAndModifiedTime.or(cri);
                  }
                }

                clientMetaData.setCriteria(customerIdCri.and(domainNameCri).and(criteriaForMetakeyAndModifiedTime));
                clientMetaData.addSelectColumn(Column.getColumn("ClientMetaData", "*"));
                DataObject dataObject = DataAccess.get(clientMetaData);
                logger.log(Level.INFO,"SelectQuery For ClientmetaData : {0} and DataObject : {1}", new Object[] {RelationalAPI.getInstance().getSelectSQL(clientMetaData),dataObject});
                Iterator rows = dataObject.getRows("ClientMetaData");
                // Selected rows get the current time in seconds, and their domains are marked for
                // regeneration.
                long currentTime = System.currentTimeMillis()/1000;
                while (rows.hasNext()) {
                  Row row = (Row)rows.next();
                  row.set("MODIFIED_TIME", Long.valueOf(currentTime));
                  String domainName = row.get(domaiNameColumn.getColumnName()).toString();
                  domainsToRegenerate.add(domainName);
                  dataObject.updateRow(row);
                }
                dataObject=DataAccess.update(dataObject);
                logger.log(Level.INFO,"ModifiedTime Updated DataObject {0}",new Object[]{dataObject});       
                SelectQuery selQueryForMetaParam = new SelectQueryImpl(Table.getTable("MetaDataParams"));
                Column domainNameMDPCol = new Column("MetaDataParams","DOMAIN_NETBIOS_NAME");
                Column customerIdMDPCol = new Column("MetaDataParams","CUSTOMER_ID");
                Column paramNameMDPCol = new Column("MetaDataParams","MD_PARAM_NAME");
                Column paramValueMDPCol = new Column("MetaDataParams","MD_PARAM_VALUE");
                Criteria domainMDPCri = new Criteria(domainNameMDPCol,domains.toArray(),QueryConstants.IN);
                Criteria customerIdMDPCri = new Criteria(customerIdMDPCol,customerId,QueryConstants.EQUAL);
                // Current settings as strings: the approval flag as "true" or "false", and the
                // direct-download parameter, which may be null.
                String isManualApproveEnabled = String.valueOf(PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId,"PATCH_APPROVAL"));
                String paramValueDC = PatchUtil.getInstance().getPatchDBParameter("Patch_Direct_Download_DC");
                Criteria isManaualApproveCriteria = new Criteria(paramNameMDPCol,"ManualApproveEnabled",QueryConstants.EQUAL);
                isManaualApproveCriteria = isManaualApproveCriteria.and(paramValueMDPCol,isManualApproveEnabled,QueryConstants.NOT_EQUAL);
                if(paramValueDC != null) {
                  // Maps the stored "true" to "Enabled" and anything else to "Disabled"; for
                  // example "true" gives "Enabled", so a row holding "Disabled" is selected and
                  // overwritten.
                  paramValueDC = paramValueDC.equals("true") ? "Enabled" : "Disabled";
                  Criteria patchDirectDownloadCri = new Criteria(paramNameMDPCol, "Patch_Direct_Download_DC",QueryConstants.EQUAL);
                  patchDirectDownloadCri = patchDirectDownloadCri.and(paramValueMDPCol,paramValueDC,QueryConstants.NOT_EQUAL);
                  isManaualApproveCriteria = isManaualApproveCriteria.or(patchDirectDownloadCri);
              }
                // Only rows whose value differs from the current setting are fetched, so matching
                // domains are left alone and not regenerated.
                Criteria criteriaMDP = domainMDPCri.and(customerIdMDPCri).and(isManaualApproveCriteria);
                selQueryForMetaParam.addSelectColumn(Column.getColumn("MetaDataParams", "*"));
                selQueryForMetaParam.setCriteria(criteriaMDP);
                DataObject metaDataParamsDO = DataAccess.get(selQueryForMetaParam);
                logger.log(Level.INFO,"MetaDataParams  SelectQuery : {0} and DataObject : {1}",new Object[]{RelationalAPI.getInstance().getSelectSQL(selQueryForMetaParam),metaDataParamsDO});
                Iterator metaDataParamsRow = metaDataParamsDO.getRows("MetaDataParams");
                while(metaDataParamsRow.hasNext()){
                  Row row = (Row)metaDataParamsRow.next();
                  String paramsKey = row.get("MD_PARAM_NAME").toString();
                  String paramValue = null;
                  // The direct-download name is compared without case, while ManualApproveEnabled
                  // must match exactly; any other name keeps its value and its domain is not
                  // added.
                  if(paramsKey.equalsIgnoreCase("Patch_Direct_Download_DC")){
                      paramValue = paramValueDC;
                  }else if(paramsKey.equals("ManualApproveEnabled")){
                      paramValue = isManualApproveEnabled;
                  }
                  if(paramValue != null){
                      row.set("MD_PARAM_VALUE",paramValue);
                      metaDataParamsDO.updateRow(row);
                      domainsToRegenerate.add(row.get("DOMAIN_NETBIOS_NAME").toString());
                  }
                } 
                metaDataParamsDO = DataAccess.update(metaDataParamsDO);
                logger.log(Level.INFO,"ParamValue Updated DataObject  : {0}",new Object[]{metaDataParamsDO});
                // Each affected domain's metadata is regenerated and its master repository entry
                // is updated using the domains path with the name in lower case.
                for (String domain : domainsToRegenerate) {
                  metaDataUtil.generateMetaData(customerId, domain);
                  String domainsDir = "domains" + File.separator + domain.toLowerCase();
                  metaDataUtil.addOrUpdateMasterRepository(domain, domainsDir, metaDataUtil.getMetaDataFileNameForKey("metaData"), Integer.valueOf(300), customerId);
                }
                // Master metadata is regenerated once per customer, after all of that customer's
                // domains.
                metaDataUtil.generateMasterMetaData(customerId);
            }
            // Runs once after all customers and removes every patchdbsettings parameter row,
            // whatever its customer or domain.
            DeleteQuery patchDBSettingParamDeleteQuery = new DeleteQueryImpl("MetaDataParams");
            Column paramName = new Column("MetaDataParams","MD_PARAM_NAME");
            Criteria deleteCriteria = new Criteria(paramName,"patchdbsettings",QueryConstants.EQUAL);
            patchDBSettingParamDeleteQuery.setCriteria(deleteCriteria);
            int noOfDeleted = DataAccess.delete(patchDBSettingParamDeleteQuery);
            logger.log(Level.INFO,"PatchDBSettings Param DeleteQuery : {0}",new Object[]{RelationalAPI.getInstance().getDeleteSQL(patchDBSettingParamDeleteQuery),noOfDeleted});
        } catch (Exception e) {
          logger.log(Level.WARNING, "Exception in Domain managed Handling ", e);
          // The exception is wrapped and rethrown, so the gate parameter below is not deleted and
          // the routine runs again next time.
          throw new Exception(e);
        }
        // Reached only when the whole handling succeeded, which makes the routine run once.
        PatchUtil.getInstance().deletePatchDBDetailsParam("isPatchManagedDomainHandling");
        logger.log(Level.INFO, "Exited MagedDomain Handling");
      }
    }

}
