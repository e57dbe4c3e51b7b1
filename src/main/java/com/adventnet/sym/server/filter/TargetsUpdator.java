/*
 * Recomputes the stored target resource list of one collection, as a scheduled task driven
 * entirely by the properties passed to executeTask. The task reads its inputs into instance
 * fields, resolves resource IDs from each filter data object and narrows computer targets by
 * platform and managed state. It then either replaces the stored targets outright or applies only
 * the differences against the current ones. Afterwards it refreshes the collection status and
 * target summaries. Registered listeners are told when the run starts and, from a finally block,
 * when it ends, so the end notice is sent even after a failure.
 */
package com.adventnet.sym.server.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.common.WolConfigHandler;
import com.adventnet.sym.server.common.WolConfigListener;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.status.CollectionStatusHandler;
import com.adventnet.sym.server.status.StatusUtil;
import com.me.dc.customgroup.core.DynamicCustomGroupUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * This class updates Collection Targets.
 *
 */
public class TargetsUpdator implements SchedulerExecutionInterface {

   /**
    * Per-run inputs copied from the task properties; a value keeps the default shown here when its
    * key is absent.
    */
   Long collectionId = null;
   List filterDOList = null;
   int targetType = -1;
   int updateType = -1;
   Long customerID = null;
   int platFormID = 1;
   int configId = 0;
   TargetsUpdateListener tUpdateListener = null;
   WolConfigListener wolListener = null;
   boolean collnStatusCalcReq = false;

   private Logger logger = Logger.getLogger(TargetsUpdator.class.getName());
   private static Logger configActionLog = Logger.getLogger("ConfigActionLogger");

   /**
    * The property reads below run before the try block, so the finally notifications only cover
    * failures that happen after them.
    */
   public void executeTask(Properties taskProps) {

      if(taskProps.get("collectionID") != null){
         collectionId = (Long)taskProps.get("collectionID");
      }

      if(taskProps.get("tUpdateListener") != null){
         // The start notice is sent before the other properties are read, using only the
         // collection ID read above.
         tUpdateListener = (TargetsUpdateListener) taskProps.get("tUpdateListener");
         tUpdateListener.targetsUpdateStarted(collectionId);

      }
      
      // A WOL task is created only when this key is present and false; if the key is missing, no
      // WOL task is created.
      if(taskProps.get("skipWOLListener") != null){
         boolean skipWolTask = (Boolean)taskProps.get("skipWOLListener");
         if(!skipWolTask){
            wolListener = new WolConfigHandler();
         }
      }

      if(taskProps.get("filterDOList") != null){
    	  filterDOList = (List) taskProps.get("filterDOList");
      }

      if(taskProps.get("targetType") != null){
    	  targetType = (Integer)taskProps.get("targetType");
      }

      if(taskProps.get("updateType") != null){
    	  updateType = (Integer)taskProps.get("updateType");
      }

      if(taskProps.get("platFormID") != null){
    	  platFormID = (Integer)taskProps.get("platFormID");
      }

      if(taskProps.get("customerID") != null){
    	  customerID = (Long)taskProps.get("customerID");
    	  // Also binds the customer to the current thread so that later lookups on this thread are
    	  // scoped to it.
    	  CustomerInfoThreadLocal.setCustomerId(customerID.toString());
      }

      if(taskProps.get("configId") != null){
    	  configId = (Integer)taskProps.get("configId");
      }

      if(taskProps.get("collnStatusCalcReq") != null) {
    	  collnStatusCalcReq = (Boolean)taskProps.get("collnStatusCalcReq");
      }

      configActionLog.log(Level.INFO,"Target Population Started for collection -  {0} \n config type - {1} \n CustomerID - {2} \n targetType - {3} \n Update Type - {4} \n colln status calculation required - {5} ", new Object[]{collectionId,configId,customerID,targetType,updateType,collnStatusCalcReq});

      try {
    	  List resourceIdList = new ArrayList();
    	  // If any referenced dynamic group is not computable, resourceIdList stays empty, so a
    	  // full replace (1000) clears every target and a diff update deletes all previous ones.
    	  if (isTargetContainsNonVisibleDynamicCG(filterDOList)) {
		      configActionLog.log(Level.INFO,"The target is not computable for collectionID: {0} customerId: {1} since it contains non-visible dynamic CG",new Object[]{collectionId,customerID});
		  }
		  else {	  
			  // The per-filter lists are concatenated without removing duplicates.
			  resourceIdList = getTargetResourceIDsForFilters(customerID,filterDOList, targetType, platFormID);
			  configActionLog.log(Level.INFO,"Target Resource Ids count is: {0}",new Object[]{resourceIdList.size()});
			  configActionLog.log(Level.FINEST,"Target Resource Ids for collectionId: {0} customerID: {1} is: {2}",new Object[]{collectionId,customerID,resourceIdList});
	          if (targetType == 1) { //For Computer Targets
	              // Computer targets are first narrowed by platform and config ID, then kept only
	              // if they are managed computers.
	              resourceIdList = TargetsUpdateUtil.getTargetResourceListForPlatForm(resourceIdList,platFormID,configId);
	              resourceIdList = TargetsUpdateUtilNew.filterResourceIdsWithManagedComputers(resourceIdList);
	          }	
			  configActionLog.log(Level.INFO,"Configuration Details :: No of Target : "+resourceIdList.size() );
			  configActionLog.log(Level.INFO,"Configuration Details :: Target list : "+resourceIdList );
		  }
		  // Update type 1000 deletes every existing target first and then inserts the new list in
		  // full.
		  if (updateType == 1000) {
		      TargetsUpdateUtilNew.deleteTargetsForCollection(collectionId,true);
		      TargetsUpdateUtilNew.addTargetsToCollection(collectionId, resourceIdList);
		  }else if ((updateType == 1001) || (updateType == 1002)) {
			  List resIdsToBeDeleted = new ArrayList();
			  List prevResIdList = null;
	          // Type 1002 compares against a status-restricted subset of current targets, while
	          // 1001 compares against all of them.
	          if(updateType == 1002){
	        	  prevResIdList = StatusUtil.getTargetResourceIdsForColln(collectionId,6,1);
		      }else{
		    	  prevResIdList = StatusUtil.getTargetResourceIdsForColln(collectionId,null,0);
		      }
	          // Both lists must be sorted for binarySearch. Removing a match keeps resourceIdList
	          // sorted, so later searches remain valid.
	          Collections.sort(resourceIdList);
	          Collections.sort(prevResIdList);
	          int prevResCnt = prevResIdList.size();
	          // Example: new [3,5,7] and previous [5,9] give 5 matched and dropped, 9 queued for
	          // deletion, and [3,7] left to add.
	          for(int s=0; s<prevResCnt;s++){
	        	  Long resId = (Long) prevResIdList.get(s);
	        	  int index = Collections.binarySearch(resourceIdList, resId);
	        	  if(index>=0){
	        		  resourceIdList.remove(index);
	        	  }else{
	        		  resIdsToBeDeleted.add(resId);
	        	  }
	          }
	          if(resIdsToBeDeleted.size()>0){
	        	  // The deletion call differs only in its third argument: none for 1001, and a
	        	  // status value for 1002.
	        	  if(updateType==1001)
	        		  TargetsUpdateUtilNew.deleteTargetsForCollection(collectionId,resIdsToBeDeleted,null);
	        	  else
	        		  TargetsUpdateUtilNew.deleteTargetsForCollection(collectionId,resIdsToBeDeleted,new Integer(12));
	          }
	          if(resourceIdList.size()>0){
	        	  TargetsUpdateUtilNew.addTargetsToCollection(collectionId, resourceIdList);
		      }	
	          if(collnStatusCalcReq){
	        	  CollectionStatusHandler.getInstance().refreshCollectionStatus(collectionId);  
	          } 	     
	      }
	      // Both summaries are recomputed after a full replace and after a diff update, and also
	      // when updateType matches neither.
	      CollectionUtil.computeAndUpdateCollectionStatusSummary(collectionId); 
	      TargetsUpdateUtilNew.updateCollectionTargetSummary(collectionId);
	  } catch (Exception ex) {
	      // The completion notification is still sent from the finally block.
		  configActionLog.log(Level.SEVERE,"Caught exception while updating targets for Collection Id: "+collectionId,ex);
	      // This return still runs the finally block, so the listener is notified and the WOL task
	      // is created even when the update failed.
	      return;
	  }finally{
        if (tUpdateListener != null) {
            tUpdateListener.targetsUpdateCompleted(collectionId);
        }
        if (wolListener != null) {
        	wolListener.createWOLConfigTask(collectionId);
        }
        configActionLog.log(Level.INFO, "Target Population Ended for Collection - {0}",new Object[]{collectionId}); 
	  }
   }

   /**
     * Returns the List of Target Resource Ids based on the Filter Criteria
     * specified in the List of Filter Data Objects
     */
   private List getTargetResourceIDsForFilters(Long customerID,List filterDOList, int targetType, int platFormID) throws SyMException{

      // Returns null rather than an empty list when no filters are given.
      if(filterDOList == null) {
    	  return null;
      }
      List targetResourceIds = new ArrayList();
      try{
         int fSize = filterDOList.size();
         for(int s=0; s < fSize; s++) {
            DataObject filterDO = (DataObject)filterDOList.get(s);
            List targetList = TargetsUpdateUtilNew.getTargetResourceIdList(filterDO, targetType, customerID, platFormID);
            targetResourceIds.addAll(targetList);
         }

      }catch(Exception ex){
         // Any failure while resolving a filter is rethrown as a SyMException with code 1002,
         // carrying the original exception as its cause.
         throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
      }
      return  targetResourceIds;
   }
   
   /**
    * Reports whether any dynamic custom group referenced by the filters is not computable. It
    * walks each filter's expressions, their component expressions and then the values of the
    * matching components, all within the same data object.
    */
   public Boolean isTargetContainsNonVisibleDynamicCG(List filterDOList) throws Exception {
	   List<Long> groupIds = new ArrayList<>();
	   for(int i =0; i < filterDOList.size(); i++) {
		   DataObject filterDO = (DataObject)filterDOList.get(i);
		   
		   Iterator filterExprRows = filterDO.getRows("FilterExpression");
		   while (filterExprRows.hasNext()) {
		       Row filterExprRow = (Row) filterExprRows.next();
		   	
		       Column filterCompExprCol = Column.getColumn("FilterComponentExpr", "FILTER_EXPRESSION_ID");
		       Criteria filterCompExprCri = new Criteria(filterCompExprCol, filterExprRow.get("FILTER_EXPRESSION_ID"), QueryConstants.EQUAL);

		       Iterator filterCompExprRows = filterDO.getRows("FilterComponentExpr", filterCompExprCri);
		       while (filterCompExprRows.hasNext()) {
		           Row filterCompExprRow = (Row) filterCompExprRows.next();
		           int filterCompExprClassId = (Integer)filterCompExprRow.get("FILTER_CLASS_ID");
		           if (filterCompExprClassId == 25) {			// 25 refers to DynamicCustomGroup in filter component table
		        	   Column filterCompValueCol = Column.getColumn("FilterComponentValue", "FILTER_COMP_EXPR_ID");
		               Criteria filterCompValueCri = new Criteria(filterCompValueCol, filterCompExprRow.get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL);

		               Iterator filterCompValueRows = filterDO.getRows("FilterComponentValue", filterCompValueCri);
		               while (filterCompValueRows.hasNext()) {
		                   Row filterCompValueRow = (Row) filterCompValueRows.next();
		                   // The value is parsed as a Long, so a non-numeric ID throws
		                   // NumberFormatException, which the caller's catch logs.
		                   String id = (String)filterCompValueRow.get("ID");
		                   // Each group ID is added only once, even when several filters reference
		                   // it.
		                   if(!groupIds.contains(Long.parseLong(id))) {
		                	   groupIds.add(Long.parseLong(id));
		                   }
		               }
		           }
		       }
		   }
	   }
	   if(groupIds.size()>0) {
		   Map isTargetComputableMap=DynamicCustomGroupUtil.checkDynamicCGContainsNonVisibleCriteria(groupIds);
		   configActionLog.log(Level.INFO, "The dynamic CGs contain non-visible criteria ? - {0}", new Object[]{isTargetComputableMap.toString()});
		   // The map holds one flag per group. A single false value makes the whole target set
		   // uncomputable.
		   return isTargetComputableMap.containsValue(false);
	   }
	   // With no dynamic group references, the targets are treated as computable.
	   return false;
   }
}
