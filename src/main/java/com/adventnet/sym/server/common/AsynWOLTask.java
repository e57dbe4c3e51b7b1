/*
 * Runs as a scheduler task that creates, reschedules or cancels Wake-on-LAN schedules for
 * collections, driven only by the Properties bag it is given. The Integer under "operationType"
 * picks the path. Value 8000 reacts to a change in a deployment policy template: its enableWOL and
 * oldWolCheck flags decide whether existing WOL tasks are shifted to the next time zone,
 * collections are rescheduled or newly scheduled, or their schedules are removed. Value 301
 * schedules a WOL config task for one collection. The try block wraps every step, so one failure
 * ends the run with a printed stack trace, and the finishing log line is still written.
 */
package com.adventnet.sym.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.tools.WolTaskExecutor;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.dc.configuration.api.v1.util.ConfigurationUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.ecp.deployment_policy.util.DeploymentTemplateHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AsynWOLTask implements
		SchedulerExecutionInterface {

	/**
	 * This is a named java.util.logging logger, so its output goes to whatever handlers are set up
	 * for "WakeonLanLogger".
	 */
	private Logger logger = Logger.getLogger("WakeonLanLogger");

	@Override
	public void executeTask(Properties templateProps) {
		try {
			// If there is no operationType, nothing runs except the finishing log line.
			if (templateProps.get("operationType") != null) {

				// The value must be an Integer; any other type throws ClassCastException, which
				// the outer catch absorbs.
				int operationType = (Integer) templateProps.get("operationType");

				// 8000: deployment policy update
				if (operationType == 8000) {
					logger.log(
							Level.INFO,
							"**********************Executing AsynWOLTask ************************** Operation type : Deployment POlicy update ");
				
					
					if (templateProps.get("templateId") != null) {

						// These flags are unboxed in the == 1 and == 0 tests below, so a missing
						// enableWOL or oldWolCheck throws NullPointerException and ends the run
						// through the outer catch.
						Integer oldWolCheck = (Integer) templateProps.get("oldWolCheck");
						Integer newOldCheck = (Integer) templateProps.get("newWolCheck");
						Long templateId = (Long) templateProps.get("templateId");
						Integer enableWOL = (Integer) templateProps.get("enableWOL");
						
						DeploymentTemplateHandler  deploymentTemplateHandler=DeploymentTemplateHandler.getInstance();
						// Judging by how the entries are read below, each one is a Properties
						// whose TASK_ID and COLLECTION_ID are held as numeric strings.
						ArrayList wolDetails = deploymentTemplateHandler.getWOLConfigDetails(templateId);
						int listSize = wolDetails.size();
						
						if (enableWOL == 1) {
							
							// This runs only when WOL was already enabled and the template has WOL
							// tasks. For each task, computers not yet scheduled are handed to
							// reConfigureScheduleForNextTZ for that task and its collection.
							if ((listSize != 0)  && (oldWolCheck == 1)) {
								for (int i = 0; i < listSize; i++) 
								{
									Properties taskDetails = (Properties) wolDetails.get(i);
									// A non-numeric TASK_ID or COLLECTION_ID throws
									// NumberFormatException, which stops all remaining tasks, not
									// only this one.
									long taskId = Long.parseLong((String) taskDetails.get("TASK_ID"));
									long collectionId = Long.parseLong((String) taskDetails.get("COLLECTION_ID"));
									
									WakeOnLanDataUpdator   wolDataUpdator=WakeOnLanDataUpdator.getInstance();
									ArrayList nextTimezoneResList = wolDataUpdator.getWOLNotScheduledComputers(taskId);
									wolDataUpdator.reConfigureScheduleForNextTZ(nextTimezoneResList,collectionId,taskId);
									
									logger.log(Level.INFO,"updateWOLConfigDetaiks method : WOl task  time updated,  task Id :"+ taskId+ ", Collection ID :"+ collectionId);
								}
							}
												
							// When WOL was already on, every collection of this template that has
							// a TaskToCollection row is rescheduled. Its old schedule task is
							// removed first, then a fresh WOL config task is scheduled.
							if (oldWolCheck == 1) 
							{
								SelectQuery query = new SelectQueryImpl( Table.getTable("TaskToCollection"));
								query.addJoin(new Join( "TaskToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
								query.addJoin(new Join( "Collection", "CollnToDeployTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
								query.addJoin(new Join( "Collection", "CollectionStatus", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));

								// This keeps collections whose CollectionStatus.STATUS is neither
								// 75 nor 5, and which are bound to this template.
								Criteria criteria = new Criteria( Column.getColumn("CollectionStatus","STATUS"), new Integer[] { 75, 5 },Criteria.NOT_IN);
								criteria = criteria.and(new Criteria( Column.getColumn("CollnToDeployTemplate","TEMPLATE_ID"), templateId, Criteria.EQUAL));
								query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
								query.setCriteria(criteria);
								
								DataObject dataObject = SyMUtil.getPersistence().get(query);
								
								if (!dataObject.isEmpty()) {
									
									Iterator itr = dataObject.getRows("Collection");
									
									while (itr.hasNext()) {
										Row r = (Row) itr.next();
										Long collectionId = (Long) r.get("COLLECTION_ID");
										
										// A removal happens only when a schedule task id is found
										// for the collection; otherwise only the new task is
										// scheduled.
										Long scheduleWOLTaskId =  new ConfigurationUtil().getScheduleTaskIdFromCollectionId(collectionId);
										if (scheduleWOLTaskId != null) {
											SchedulerInfo.getInstance().removeScheduleForTask(scheduleWOLTaskId);
										}

										// The acting user comes from the auth API when it reports
										// an id. Otherwise it is looked up from the current login
										// id. This is resolved again for every row.
										Long userId=0l;
										
										if (null != ApiFactoryProvider.getAuthUtilAccessAPI().getUserID())
										{
											userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
										}
										else
										{
											userId = DCCoreUserHandler.getUserIdForLoginId(DCCoreUserHandler.getLoginId());
										}
										String userName = SYMClientUtil.getUserNameforUserID(userId);
										// Here the customer is looked up per collection, whereas
										// the first pass of the oldWolCheck == 0 branch uses the
										// customerID from templateProps.
										Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);

										WolTaskExecutor.scheduleWOLConfigTask(collectionId,customerId, userName);
									}
								}
							}
							
							// When WOL is being enabled for the first time, two passes run. The
							// first schedules collections of this template whose config data has
							// CONFIG_ID 151, 124, 152 or 153 and whose status is 2. The second
							// schedules every TaskToCollection collection of the template whose
							// status is not 75 or 5, without removing any existing schedule.
							if (oldWolCheck == 0) {
								
								SelectQuery selectQuery = new SelectQueryImpl( Table.getTable("CollnToDeployTemplate"));

								Join Join2 = new Join( "CollnToDeployTemplate","CfgDataToCollection", new String[] { "COLLECTION_ID" },new String[] { "COLLECTION_ID" },Join.INNER_JOIN);
								Join Join3 = new Join( "CfgDataToCollection","ConfigData", new String[] { "CONFIG_DATA_ID" },new String[] { "CONFIG_DATA_ID" },Join.INNER_JOIN);
								Join Join4 = new Join( "CollnToDeployTemplate","CollectionStatus", new String[] { "COLLECTION_ID" },new String[] { "COLLECTION_ID" },Join.INNER_JOIN);
								// This LEFT_JOIN keeps collections that have no CollnToWOLTaskRel
								// row, since no criterion filters on that table.
								Join Join5 = new Join( "CollnToDeployTemplate","CollnToWOLTaskRel", new String[] { "COLLECTION_ID" },new String[] { "COLLECTION_ID" },Join.LEFT_JOIN);
								selectQuery.addJoin(Join2);
								selectQuery.addJoin(Join3);
								selectQuery.addJoin(Join4);
								selectQuery.addJoin(Join5);

								Criteria crit = new Criteria( Column.getColumn("CollnToDeployTemplate", "TEMPLATE_ID"), templateId, Criteria.EQUAL);
								Criteria configTypeCri = new Criteria( Column.getColumn("ConfigData", "CONFIG_ID"),new Integer[]{ Integer.valueOf(151), Integer.valueOf(124), Integer.valueOf(152), Integer.valueOf(153) }, Criteria.IN);
								Criteria configStatusCri = new Criteria( Column.getColumn("CollectionStatus", "STATUS"),Integer.valueOf(2), Criteria.EQUAL);
								selectQuery.addSelectColumn(new Column("CollnToDeployTemplate", "*"));
								selectQuery.setCriteria(crit.and(configTypeCri).and(configStatusCri));
								
								Persistence persistence = SyMUtil.getPersistence();
								DataObject collectionDO = persistence.get(selectQuery);
								ArrayList<String> collectionList = new ArrayList<String>();
								
								if (!collectionDO.isEmpty()) {

									Iterator iterator = collectionDO.getRows("CollnToDeployTemplate");

									while (iterator.hasNext()) {
										Row row = (Row) iterator.next();

										long collectionId = (Long) row.get("COLLECTION_ID");

										// A collection can appear in more than one row; for
										// example, two rows for collection 42 give a single entry
										// "42", so each collection is scheduled once in this pass.
										if (!collectionList.contains(String.valueOf(collectionId))) {
											collectionList.add(String.valueOf(collectionId));
										}
									}
								}

								// If templateProps lacks customerID, null is passed to
								// scheduleWOLConfigTask for every collection in this pass.
								Long customerID = (Long) templateProps.get("customerID");
								int size = collectionList.size();
								for (int i = 0; i < size; i++) {
									long collectionId = Long.parseLong(collectionList.get(i));
									
									
									// In this pass the user is the one tied to the collection, not
									// the current session user used in the other passes.
									Long userId = SYMConfigUtil.getUserIDForCollection(collectionId);
									String userName = SYMClientUtil.getUserNameforUserID(userId);
									
									
									WolTaskExecutor.scheduleWOLConfigTask(collectionId, customerID, userName);
								}
								
								
								SelectQuery query = new SelectQueryImpl( Table.getTable("TaskToCollection"));

								query.addJoin(new Join( "TaskToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
								query.addJoin(	new Join( "Collection", "CollnToDeployTemplate",new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
								query.addJoin(	new Join( "Collection","CollectionStatus", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));

								Criteria criteria = new Criteria( Column.getColumn("CollectionStatus","STATUS"), new Integer[] { 75, 5 },Criteria.NOT_IN);
								criteria = criteria.and(new Criteria( Column.getColumn("CollnToDeployTemplate","TEMPLATE_ID"), templateId,Criteria.EQUAL));
								query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
								query.setCriteria(criteria);

								DataObject dataObject = SyMUtil.getPersistence().get(query);

								if (!dataObject.isEmpty()) {

									Iterator itr = dataObject.getRows("Collection");

									while (itr.hasNext()) {
										Row r = (Row) itr.next();
										Long collectionId = (Long) r.get("COLLECTION_ID");

										Long userId=0l;
										
										if (null != ApiFactoryProvider.getAuthUtilAccessAPI().getUserID())
										{
											userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
										}
										else
										{
											userId = DCCoreUserHandler.getUserIdForLoginId(DCCoreUserHandler.getLoginId());
										}
										String userName = SYMClientUtil.getUserNameforUserID(userId);

										Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);
										WolTaskExecutor.scheduleWOLConfigTask(collectionId, customerId,	userName);
									}
								}
							}	
							
						} else {
							
							// WOL is now disabled. Work happens only if it was on before: each
							// known WOL task is unscheduled and its CollnToWOLTaskRel rows are
							// deleted, then the schedule tasks of all TaskToCollection collections
							// of the template are removed.
							if (oldWolCheck == 1) {
								
								for (int i = 0; i < listSize; i++) { 
									Properties taskDetails = (Properties) wolDetails.get(i);
									long taskId = Long.parseLong((String) taskDetails.get("TASK_ID"));
									long collectionId = Long.parseLong((String) taskDetails.get("COLLECTION_ID"));
									SchedulerInfo.getInstance().removeScheduleForTask(taskId);
									Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), collectionId,Criteria.EQUAL);
									// This deletes every CollnToWOLTaskRel row for the collection,
									// not only the row for the task just unscheduled.
									DataAccess.delete(crit);
									logger.log(Level.INFO,	"updateWOLConfigDetaiks method : WOl task suspended, task Id :"+ taskId+ ", Collection ID :"+ collectionId);
								}
								
								SelectQuery query = new SelectQueryImpl( Table.getTable("TaskToCollection"));
								query.addJoin(new Join( "TaskToCollection", "CollnToDeployTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
								
								query.setCriteria(	new Criteria( Column.getColumn("CollnToDeployTemplate", "TEMPLATE_ID"), templateId,Criteria.EQUAL));
								query.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
								
								DataObject dataObject = SyMUtil.getPersistence().get(query);
								
								if(!dataObject.isEmpty())
								{
									Iterator itr = dataObject.getRows( "TaskToCollection");
									
									while (itr.hasNext())
									{
										Row r = (Row) itr.next();
										Long collectionId = (Long) r.get("COLLECTION_ID");
										// The WOL task id is looked up twice, and its schedule is
										// removed only when the lookup returns a non-null value.
										if(WolTaskExecutor.gettaskID(collectionId)!=null){
											Long taskId=WolTaskExecutor.gettaskID(collectionId);
											SchedulerInfo.getInstance().removeScheduleForTask(taskId);
										}
										
										// The collection's configuration schedule task id is
										// looked up and removed, whether or not a WOL task was
										// found above.
										Long scheduleTaskId =  new ConfigurationUtil().getScheduleTaskIdFromCollectionId(collectionId);
										SchedulerInfo.getInstance().removeScheduleForTask(scheduleTaskId);

									}
								}
							}
						}
					}
				// 301: CONFIG_RES_WOL_INTEG
				} else if (operationType == 301) {
					logger
							.log(
									Level.INFO,
									"**********************Executing AsynWOLTask ************************** Operation type : CONFIG_RES_WOL_INTEG");
					
                     
                    // Both ids are read from templateProps with no null check before they are
                    // used.
                    Long collectionId = (Long) templateProps.get("collectionId");
                    Long customerID = (Long) templateProps.get("customerID");
                    
                    Long userId = SYMConfigUtil.getUserIDForCollection(collectionId);
					// With no user for the collection, nothing is scheduled, and only an INFO line
					// records it.
					if(userId != null){
						String userName = SYMClientUtil.getUserNameforUserID(userId);
						WolTaskExecutor.scheduleWOLConfigTask(collectionId, customerID, userName);
					}
					else{
						logger.log(Level.INFO, "updateWOLConfigDetaiks method : WOl task not configured, because User Id is null for the collectionId, collectionId => "+ collectionId);
					}
						
					
				}
			}
		
		

	} catch (Exception e) {
		// The stack trace goes to standard error rather than to the WOL logger, and the method
		// then returns normally to the scheduler.
		e.printStackTrace();
	}
	// This line runs after both normal completion and a caught exception, so it does not mean the
	// run succeeded.
	logger.log(
			Level.INFO,
			"**********************Finished Executing AsynWOLTask **************************");

}
}
