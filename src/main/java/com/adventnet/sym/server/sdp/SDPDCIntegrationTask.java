/*
 * Runs as a scheduled job that keeps an external help desk, called SDP here, in step with this
 * server through up to three passes chosen by the "taskName" property. The first pass posts each
 * computer's currently logged-on user when it has never been posted or has changed since the last
 * post. The second pass polls approval status for software requests raised as SDP tickets. The
 * third pass does the same for prohibited-software requests. A missing taskName runs all three in
 * that order. createSDPDCIntegrationScheduler registers this class with the scheduler API so the
 * job repeats every thirty minutes.
 */
package com.adventnet.sym.server.sdp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scheduler callback class; the scheduler created in createSDPDCIntegrationScheduler names this
 * class and passes its task properties to executeTask.
 */
public class SDPDCIntegrationTask implements SchedulerExecutionInterface {
    /**
     * Same value as the workflowName registered in createSDPDCIntegrationScheduler.
     */
    public static final String TASK_NAME = "SDPDCIntegrationTaskTemplate";
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static Logger swdistributelog = Logger.getLogger("SWDistributionLogger");
    private static SDPDCIntegrationTask instance = null;	
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static SDPDCIntegrationTask getInstance(){

        if(instance == null){
            instance = new SDPDCIntegrationTask();
        }
        return instance;
    }
    /**
     * taskName values "userMapping", "ssprequest" and "prohibitRequest" are compared ignoring
     * case, and each selects one pass. Any other non-null value runs no pass and only logs the
     * total time.
     */
    public void executeTask(Properties taskProps) {
        Long startTime = new Long(System.currentTimeMillis());
        logger.log(Level.INFO, "********** SDPDCIntegrationTask scheduler invoked at "+ startTime +" **********");
        
        String taskName=taskProps.getProperty("taskName");
        
        if(taskName==null|| taskName.equalsIgnoreCase("userMapping")){
		        try {
		            // Posting happens only when the post owner is "post" and either the setup is
		            // not MSP or the SDP build is 9420 or later. For example, an MSP server on
		            // build 9400 skips the whole pass. A non-numeric build string makes
		            // Integer.valueOf throw, and the outer catch then ends this pass.
		            String postOwner = SolutionUtil.getInstance().getPostOwner();
		            int sdpBuild = Integer.valueOf(SolutionUtil.getInstance().getSDPBuildNumber());
		            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		            
		            /*--Fetches the Details of all the Managed Computers with OS_Platform as Windows--*/
		            if (postOwner != null && !postOwner.isEmpty() && (postOwner.equalsIgnoreCase("post")) && (!isMSP || (isMSP && sdpBuild >= 9420))) {    				  
		    					
    					// The inner joins keep only AgentContact rows that have ManagedComputer,
    					// Resource and Computer rows. The left join to DCSDPUserMapping keeps
    					// computers that have no mapping row yet, with null mapping columns.
    					String tableName = "AgentContact";
    					boolean checkforPosting = true;// if any one post failed we should not try the rest of the post attempt till next oppurtunity
						SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
    					query.addJoin(new Join(tableName, "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
    					query.addJoin(new Join(tableName, "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
						query.addJoin(new Join(tableName, "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
						query.addJoin(new Join(tableName, "DCSDPUserMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
						ArrayList columnList = new ArrayList();
						columnList.add(new Column("ManagedComputer", "RESOURCE_ID"));
						columnList.add(new Column("ManagedComputer","FQDN_NAME"));
						columnList.add(new Column("ManagedComputer","FULL_NAME"));
						columnList.add(new Column("Resource", "RESOURCE_ID"));
						columnList.add(new Column("Resource","DOMAIN_NETBIOS_NAME"));
						columnList.add(new Column("Computer", "OS_PLATFORM"));
						columnList.add(new Column("Computer", "RESOURCE_ID"));
						columnList.add(new Column("AgentContact", "ACTIVE_LOGGED_ON_USERS"));
						columnList.add(new Column("AgentContact", "RESOURCE_ID"));
						query.addSelectColumn(new Column("DCSDPUserMapping","*"));
						query.addSelectColumns(columnList);
						Criteria windowsCriteria = new Criteria(new Column("Computer", "OS_PLATFORM"), Integer.valueOf(1), QueryConstants.EQUAL);
						Criteria notPostingCriteria = new Criteria(new Column("DCSDPUserMapping", "RESOURCE_ID"),null , QueryConstants.EQUAL);
						Criteria lastLoggeduserCriteria = new Criteria(new Column("DCSDPUserMapping", "LAST_LOGGED_ON_USER"),new Column("AgentContact", "ACTIVE_LOGGED_ON_USERS") , QueryConstants.NOT_EQUAL);
						// Selects rows that have no mapping yet or whose stored last user differs
						// from the current active users, limited to OS_PLATFORM 1. A computer
						// whose mapped user already equals its active user is not fetched again.
						Criteria criteria = notPostingCriteria.or(lastLoggeduserCriteria);
						Criteria totalCriteria = criteria.and(windowsCriteria);                        					
						query.setCriteria(totalCriteria);

						DataObject DO = SyMUtil.getPersistence().get(query);
						// Counts every fetched row. The failure count logged later is derived from
						// this, so rows skipped for several users or left after a break also count
						// as failures.
						int size= DO.size("AgentContact");
											
						logger.log(Level.INFO, "Total number of workstation user are going to be posted to SDP=" + size);
						int successPost=0;
						if (DO != null) {
							// The three iterators move forward together, one row each per loop
							// pass, so the nth AgentContact row is paired with the nth Resource
							// and ManagedComputer rows.
							Iterator agentContact = DO.getRows("AgentContact");
							Iterator managedComputer = DO.getRows("ManagedComputer");
							Iterator resource=  DO.getRows("Resource");
							// The key and both endpoints, the requester API and the CMDB CI API,
							// are read once per run and passed to every sendtoSDP call.
							String authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
		            		String apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL() + "/sdpapi/requester";
		            		String apiurlForUser = SDPNotificationUtil.getInstance().getServiceDeskBaseURL() + "/api/cmdb/ci";
		    		        
							
							while (agentContact.hasNext()) {
								// The per-row try means an exception on one computer is logged and
								// the loop moves on to the next row.
								try {
									Row agentContactRow = (Row) agentContact.next();
									Long resourceId = (Long) agentContactRow.get("RESOURCE_ID");
									String user =  (String)agentContactRow.get("ACTIVE_LOGGED_ON_USERS");
									Row row = (Row) resource.next();
									String domainName = (String) row.get("DOMAIN_NETBIOS_NAME");
									Row managedComputerRow = (Row) managedComputer.next();
									String fullName = (String) managedComputerRow.get("FULL_NAME");
									String fqdn=(String) managedComputerRow.get("FQDN_NAME");
									
									// A null user is skipped without posting. So is a list of
									// several logged-on users such as "a,b", which is recognised
									// by its comma.
									if(user!=null && !user.contains(",")){
									if(checkforPosting){
										Properties prop = null;
										// The returned Properties carry "checkforPosting", which
										// controls whether later rows are attempted, and
										// "IS_DATA_POSTED", which feeds the success count.
										prop = SDPDCIntegrationutil.getInstance().sendtoSDP(resourceId, user, domainName, fullName, fqdn, authenticationKey, apiurl, apiurlForUser);
										checkforPosting=Boolean.valueOf(prop.getProperty("checkforPosting"));
										// The mapping row is written only when this post left
										// posting enabled. The TABLE entry tells
										// addorUpdateDCSDPUserMapping which table the properties
										// belong to.
										if(checkforPosting){
										prop.setProperty("TABLE", "DCSDPUSERMAPPING");
										SDPDCIntegrationutil.getInstance().addorUpdateDCSDPUserMapping(prop);
										}
		    		        			// IS_DATA_POSTED is read even when this post turned
		    		        			// posting off, so that row can still count as a success.
		    		        			// The break then happens at the start of the next row.
		    		        			String isDataPosted = prop.getProperty("IS_DATA_POSTED");
		    		        			if(isDataPosted.equalsIgnoreCase("true"))
		    		        				successPost++;
									}else{
										break;
									}
							}
								}
								catch (Exception e) {
									logger.log(Level.INFO,"Exception while getting the computers for userMapping");
								}
		    		        	}
						}
		    		        // For example, 10 fetched rows with 7 successful posts log a failure
		    		        // count of 3.
		    		        logger.log(Level.INFO, "Successfully posted workstation to SDP=" + successPost);
		    		        logger.log(Level.INFO, "Failuer Count=" + (size - successPost));
					
                 }
		            // Times the user-mapping pass alone; the log at the end of the method covers
		            // every pass that ran.
		            Long Endtime = new Long(System.currentTimeMillis());
		            logger.log(Level.INFO, "time="+(Endtime-startTime));

		        } catch (Exception e) {
		        	logger.log(Level.INFO,"Exception while getting the computers for userMapping");
		        }
        }
    	if(taskName==null|| taskName.equalsIgnoreCase("ssprequest")){
    	SWPublishPkgHandler handler = new SWPublishPkgHandler();
        // Each entry holds RESOURCE_ID, CUSTOMER_ID, DOMAIN_NAME and SDP_Request_id for a request
        // still waiting on SDP approval.
        JSONArray reqArray = handler.getPendingSDPRequestedIDsForApproval();
        try {
        	Long resourceId=0L; 
        	Long customerId=0L;
            String domain_name="";
            String sdpStatus="";
            if(reqArray.length() == 0){
            	logger.log(Level.FINEST,"No request has been waiting for the approval status from the SDP");
            }
            else{
 	            for(int i=0; i < reqArray.length() ; i++){
	            	JSONObject reqDetails = reqArray.getJSONObject(i);
	            	resourceId = reqDetails.getLong("RESOURCE_ID");
	            	customerId = reqDetails.getLong("CUSTOMER_ID");
	            	domain_name= reqDetails.getString("DOMAIN_NAME");
	            	String requestId =reqDetails.getString("SDP_Request_id");     
	            	String approvalStatus = "";
	            	String ticketStatus = "";
	            	// Defaults to the stored request id and is replaced only when the response
	            	// carries WORKORDERID or REQUESTID.
	            	String workOrderID = requestId;
	            	// Checked for each request. When integration mode is off, the request is only
	            	// logged and nothing is fetched or updated.
	            	boolean bserviceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
		        		if(bserviceDeskEnabled){
			                sdpStatus = HelpDeskFactory.getRequestObject().getRequestDetails(requestId);
			                swdistributelog.log(Level.INFO,"Response Status received for the requestId {"+requestId+"} from SDP : "+sdpStatus);
			                if(sdpStatus == ""){
			                	swdistributelog.log(Level.INFO,"Response Status received isEmpty. So Returning");
			                }
			                else{
			                	JSONObject responseJSON =new JSONObject(sdpStatus);
			                	// MSP responses nest the outcome under operation.result. "Failed"
			                	// with the message "Failure" is treated as a deleted, closed
			                	// ticket. "Success" reads the approval status and ticket status
			                	// from operation.details. Any other outcome leaves both statuses
			                	// empty.
			                	if(CustomerInfoUtil.getInstance().isMSP()){
			            			JSONObject operationResponse = responseJSON.getJSONObject("operation");
			                		if(operationResponse != null){
			                			JSONObject resultofResponse = operationResponse.getJSONObject("result");
			                			String statusValue = (String)resultofResponse.get("status");
			                			String messageValue = (String)resultofResponse.get("message");
			                			if(statusValue.equalsIgnoreCase("Failed") && messageValue.equalsIgnoreCase("Failure")){
			                				swdistributelog.log(Level.INFO,"Failed in getting the status from SDP-MSP with the message {"+messageValue+"} for the resource {"+resourceId+"}");
			                				approvalStatus = "Deleted";
			                				ticketStatus = "closed";
			                			}
			                			else if(statusValue.equalsIgnoreCase("Success")){
			                				JSONObject detailsResponse = operationResponse.getJSONObject("details");
			                				approvalStatus =(String) detailsResponse.get("approval_status");
			                				ticketStatus =(String) detailsResponse.get("status");
			                			}
			                		}			                							   			                    	
				               }
				               else{	                
								   // Without either id key, the response is read as an operation
								   // error. Only the message "Invalid requestID in given URL"
								   // marks the ticket Deleted and closed; other errors leave both
								   // statuses empty.
								   if(!responseJSON.has("WORKORDERID") && !responseJSON.has("REQUESTID") ){
									   JSONObject operationResponse = responseJSON.getJSONObject("operation");
				                		if(operationResponse != null){
				                			JSONObject resultofResponse = operationResponse.getJSONObject("result");
				                			String statusValue = (String)resultofResponse.get("status");
				                			String messageValue = (String)resultofResponse.get("message");
				                			if(statusValue.equalsIgnoreCase("Failed") && messageValue.equalsIgnoreCase("Invalid requestID in given URL")){
				                				swdistributelog.log(Level.INFO,"Failed in getting the status from SDP with the message {"+messageValue+"} for the resource {"+resourceId+"}");
				                				approvalStatus = "Deleted";
				                				ticketStatus = "closed";
				                			}
				                		}	
								   }
								   else{
									// WORKORDERID takes precedence when both keys are present.
									if(responseJSON.has("WORKORDERID")){
										workOrderID   = (String)responseJSON.get("WORKORDERID");
									}
									else{
										workOrderID   = (String)responseJSON.get("REQUESTID");
									}
				            	     approvalStatus   = (String)responseJSON.get("APPROVAL_STATUS");
				            	      ticketStatus     = (String)responseJSON.get("STATUS");
									// A closed ticket that never got a decision is stored as
									// ClosedWithNoStatus. For example, STATUS "Closed" with
									// APPROVAL_STATUS "Pending Approval" becomes
									// ClosedWithNoStatus.
									if((ticketStatus.equalsIgnoreCase("closed")) && (approvalStatus.equalsIgnoreCase("Pending Approval") || approvalStatus.equalsIgnoreCase(""))){
					            		approvalStatus ="ClosedWithNoStatus";
					            	}
								   }
				               }
		         				swdistributelog.log(Level.INFO,"Approval Status received for the requestId {"+requestId+"} for the resource {"+resourceId+"} is : "+approvalStatus); 
		        				// Runs for every parsed response, even when both statuses are
		        				// still empty. It stores the status first and then rebuilds the
		        				// approval-status XML for that resource.
		        				handler.updateApprovalStatus(workOrderID, approvalStatus, ticketStatus);
		        				handler.generateApprovalStatusXML(customerId,domain_name, resourceId);
		        				// Only a final decision of Approved or Denied triggers the agent
		        				// notification and the ticket-close check. The close check runs
		        				// whether or not the notification succeeded.
		        				if(approvalStatus.equalsIgnoreCase("Approved") || approvalStatus.equalsIgnoreCase("Denied")){
		        					swdistributelog.log(Level.INFO,"Notify OnDemand for the requestId {"+requestId+"} as the status is approved/denied.");
		        					Boolean isNotified = handler.notifyAgentOnDemand(resourceId);
		        					if(isNotified){
		        					swdistributelog.log(Level.INFO,"Status notified to {"+resourceId+"} on Demand");
		        					}
		        					else{
		        					 swdistributelog.log(Level.INFO,"OnDemand Notification to resource id {"+resourceId+"} is failed");		
		        					}
		        					handler.checkSettingsAndcloseSDPRaisedTicket(customerId, requestId,resourceId);
				            	}
			                }
		            	}
		        		else{
			                swdistributelog.log(Level.INFO,"Service Desk is Disabled. So, Cannot able to check the Status.");
		        		}
		            }
            }
        } catch (Exception e) {
        	swdistributelog.log(Level.WARNING, "Exception occured while executing the ApprovalStatusUpdatorTask ",e);
        }	        
    	}
    	
        if(taskName==null|| taskName.equalsIgnoreCase("prohibitRequest")){
		        try {
		    	Long resourceId=0L; 
	        	Long customerId=0L;
	            String domain_name="";
	            String sdpStatus="";
		    	// Pending prohibit requests also carry SOFTWARE_ID, and their request id is read
		    	// from "SDP_REQUEST_ID" rather than the key used by the ssprequest pass.
		    	SdpProhibitSWPost handlerforProhibitSW = SdpProhibitSWPost.getInstance();
		    	JSONArray prohibitreqArray = handlerforProhibitSW.getPendingSDPRequestedIDsForApproval();
		    	if(prohibitreqArray.length() == 0){
		        	logger.log(Level.FINEST,"No request has been waiting for the approval status from the SDP");
		        }
		        else{
					 for(int j=0; j < prohibitreqArray.length() ; j++){
					  	JSONObject proReqDetails = prohibitreqArray.getJSONObject(j);
		            	resourceId = proReqDetails.getLong("RESOURCE_ID");
		            	customerId = proReqDetails.getLong("CUSTOMER_ID");
		            	domain_name= proReqDetails.getString("DOMAIN_NAME");
		            	Long softwareId = proReqDetails.getLong("SOFTWARE_ID");
		            	String requestId =proReqDetails.getString("SDP_REQUEST_ID");  
		            	String approvalStatus = "";
		            	String ticketStatus = "";
		            	String workOrderID = requestId;
		            	boolean bserviceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
		        		if(bserviceDeskEnabled){
							// The status is fetched only in integration mode. The parsing below
							// has no MSP-specific branch, unlike the ssprequest pass.
							sdpStatus = HelpDeskFactory.getRequestObject().getRequestDetails(requestId);
					}
	            		if(sdpStatus == ""){
	            			logger.log(Level.INFO,"Response Status received isEmpty. So Returning");
	            		}
	            		else{
		                	JSONObject responseJSON =new JSONObject(sdpStatus);
		                    // Same error handling as the non-MSP branch above: only "Invalid
		                    // requestID in given URL" marks the ticket Deleted and closed.
		                    if(!responseJSON.has("WORKORDERID") && !responseJSON.has("REQUESTID") ){
								   JSONObject operationResponse = responseJSON.getJSONObject("operation");
			                		if(operationResponse != null){
			                			JSONObject resultofResponse = operationResponse.getJSONObject("result");
			                			String statusValue = (String)resultofResponse.get("status");
			                			String messageValue = (String)resultofResponse.get("message");
			                			if(statusValue.equalsIgnoreCase("Failed") && messageValue.equalsIgnoreCase("Invalid requestID in given URL")){
			                				approvalStatus = "Deleted";
			                				ticketStatus = "closed";
			                			}
			                		}	
							   }
							   else{
								if(responseJSON.has("WORKORDERID")){
									workOrderID   = (String)responseJSON.get("WORKORDERID");
								}
								else{
									workOrderID   = (String)responseJSON.get("REQUESTID");
								}
			            	     approvalStatus   = (String)responseJSON.get("APPROVAL_STATUS");
			            	      ticketStatus     = (String)responseJSON.get("STATUS");
								if((ticketStatus.equalsIgnoreCase("closed")) && (approvalStatus.equalsIgnoreCase("Pending Approval") || approvalStatus.equalsIgnoreCase(""))){
				            		approvalStatus ="ClosedWithNoStatus";
				            	} 
							   }
							   // The approval status is stored for every parsed response before
							   // the decision check.
							   handlerforProhibitSW.updateApprovalStatus(workOrderID, approvalStatus, ticketStatus);
							   //Only requests approved or denied by the SDP approver are pushed back to DC
							   if(approvalStatus.equalsIgnoreCase("denied") || approvalStatus.equalsIgnoreCase("approved")){
								   handlerforProhibitSW.updateStatustoDC(resourceId,softwareId, approvalStatus);
								   // An approved request also records the resource, software and
								   // domain as excluded values, with both ids passed as strings.
								   if(approvalStatus.equalsIgnoreCase("approved")){
								   handlerforProhibitSW.saveExcludedValues(String.valueOf(resourceId), String.valueOf(softwareId), domain_name);
								   }
							  } 
						}
					} 
		        }
	        }catch (Exception e) {
	        logger.log(Level.INFO,"Service Desk is Disabled. So, Cannot able to check the Status.");
			}
        }
        // Elapsed time since startTime, covering every pass run in this invocation.
        Long Endtime = new Long(System.currentTimeMillis());
        logger.log(Level.INFO, "time="+(Endtime-startTime));
    }

    /**
     * Registers a recurring scheduler that invokes this class through its className. Failures are
     * only printed and are not reported to the caller.
     */
    public void createSDPDCIntegrationScheduler(){
        try{
			Calendar calendar = Calendar.getInstance();
	        long currentTime = System.currentTimeMillis();
	        calendar.setTimeInMillis(currentTime);

	        // The first run is set one minute after registration.
	        calendar.add(Calendar.MINUTE, 1);
	        Timestamp t = new Timestamp(calendar.getTime().getTime());
			HashMap schedulerProps = new HashMap();
			schedulerProps.put("workflowName","SDPDCIntegrationTaskTemplate");
			schedulerProps.put("schedulerName", "SDPDCIntegrationScheduler");
			schedulerProps.put("operationType", String.valueOf(7002));
			schedulerProps.put("className", "com.adventnet.sym.server.sdp.SDPDCIntegrationTask");
			schedulerProps.put("description", "scheduled to execute every 30 minutes");						
			// The repeat interval comes from timePeriod and unitOfTime, which give 30 minutes and
			// match the description.
			schedulerProps.put("schType", "Hourly");
			schedulerProps.put("startDate", t);
			schedulerProps.put("timePeriod", "30");
			schedulerProps.put("unitOfTime", "minutes");
			schedulerProps.put("skip_missed_schedule", "true");
			ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
			logger.log(Level.INFO,"Scheduler created successfully for userMappingtoSDP");
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
  
}
