/*
 * Runs one of many inventory background jobs, chosen by the integer "operationType" in the
 * scheduler's task properties and dispatched through a single switch. Each case reads only the
 * extra properties it needs, such as customer, software or technician IDs and lists, and hands the
 * work to inventory utility singletons. The summary-generation cases wrap their work in a
 * FairLockImpAPI lambda and run it through FairLockInvocationHandler with the
 * InvSummaryGenerator.SUMMARY_LOCK key. The global exclusion refresh synchronizes on
 * INV_PSW_EXCLUSION_LOCK instead. Exceptions from any case are caught and logged, so executeTask
 * returns normally to the scheduler.
 */
package com.adventnet.sym.server.inventory.task;

import com.adventnet.sym.server.integration.servicenow.ServiceNowDataSyncHandler;
import com.adventnet.sym.server.inventory.InvAutoUninstallSWUtils;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvDataPopulatorUtil;
import com.adventnet.sym.server.inventory.InvPostPopulationHandler;
import com.adventnet.sym.server.inventory.InvProhibitedSWReqUtil;
import com.adventnet.sym.server.inventory.InvSWMeteringUtil;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.inventory.InvScanSettingsUtil;
import com.adventnet.sym.server.inventory.InvSummaryGeneration;
import com.adventnet.sym.server.inventory.InvSummaryGenerator;
import com.adventnet.sym.server.inventory.factory.InventoryFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.orglock.FairLockImpAPI;
import com.me.devicemanagement.framework.server.orglock.FairLockInvocationHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AsynInventoryTask implements SchedulerExecutionInterface
{

    static private Logger logger = Logger.getLogger(AsynInventoryTask.class.getName());
    private static String sourceClass = "AsynInventoryTask";

    /**
     * Built with new Integer rather than Integer.valueOf, so this is a distinct object whose
     * monitor is not shared with the cached Integer for 1; it is public so other classes can
     * synchronize on the same object as case 6138.
     */
    public static final Integer INV_PSW_EXCLUSION_LOCK = new Integer(1);

    public void executeTask(Properties taskProps)
    {
        String sourceMethod = "executeTask";
        logger.log(Level.INFO, "**********************Executing AsynInventoryTask **************************");
        // Stays 0 until the cast succeeds; if "operationType" is missing, unboxing throws
        // NullPointerException, the catch below logs it, and no case runs.
        int operationType = 0;   
        try
	{
            // "customerID" is left out by callers of operations that never use it (192, queued by the weekly task).
            operationType = (Integer) taskProps.get("operationType");
            // Parsed through toString, so either a Long or a numeric String works; a missing key
            // gives null, which cases 6131 and 6141 check before doing any work.
            Long customerID = taskProps.get("customerID") == null ? null : Long.parseLong(taskProps.get("customerID").toString());
            logger.log(Level.INFO, String.valueOf(operationType));
            switch (operationType) {
                case 190:
					// Boolean.valueOf(String) is true only for "true" in any letter case, so a
					// missing or different parameter value skips the send; this flag comes from
					// getCommSWParameter, not getInvParameter as in case 191.
					boolean isCSWEnabled = Boolean.valueOf(InvDBUtil.getInstance().getCommSWParameter("COMMERCIAL_SW_ALERT"));
                    if (isCSWEnabled) {
                    logger.log(Level.INFO,"Thread started for storing Commercial SW Details");
                    InvSWUtils.getInstance().sendCommercialSWDetails();
                    logger.log(Level.INFO,"Thread completed for storing Commercial SW Details");
                    }
                   break;
                case 191:
                   	boolean isPSWEnabled = Boolean.valueOf(InvDBUtil.getInstance().getInvParameter("PSW_BLOCKEXE_ALERT"));
                    if (isPSWEnabled) {
                    logger.log(Level.INFO,"Thread started for storing Prohibited SW Details");
                    // Prohibited-software details and blocked-executable details are sent in this
                    // order, both under the single PSW_BLOCKEXE_ALERT flag.
                    InvSWUtils.getInstance().sendProhibitedSWDetails();
                    logger.log(Level.INFO,"Thread completed for storing Prohibited SW Details");

                    logger.log(Level.INFO,"Thread started for storing Block executable Details");
                    InvSWUtils.getInstance().sendBlockExeDetails();
                    logger.log(Level.INFO,"Thread completed for storing Block executable Details");
                    }
                    break;
                case 192:
                    logger.log(Level.INFO,"Thread started for storing Software Details for Software Grouping");
                    InvSWUtils.getInstance().sendSoftwareGroupDetails();
                    logger.log(Level.INFO,"Thread completed for storing Software Details for Software Grouping");
                    break;
                case 6102:
                    // The parent ID may be a Long or a numeric String; "childSWIDs" must be an
                    // ArrayList and "isAsync" a Boolean that is present, or the cast or unboxing
                    // throws into the catch below.
                    Long parentSWID = Long.parseLong(taskProps.get("parentSWID").toString());
                    List childSWIDs = (ArrayList) taskProps.get("childSWIDs");
                    boolean isAsync = (Boolean)taskProps.get("isAsync");
                    logger.log(Level.INFO, "Thread started for generating Filter XML");
                    InvProhibitedSWReqUtil.generateExclusionFilter(parentSWID,childSWIDs, customerID, isAsync);
                    logger.log(Level.INFO, "Thread ended for generating Filter XML");
                    break;
                case 1908:
                    logger.log(Level.INFO, "Thread started for auto-assign software as commercial...");
                    InvSWUtils.getInstance().autoAssignCSWDetails();
                    break;
                case 1907:
                    List allSWList = (ArrayList) taskProps.get("allSWList");
                    InvProhibitedSWReqUtil.getInstance().updateProhSWSummaryTable(allSWList, customerID);
                    break;
                case 6131:
					{
						// Copied into a final local so the lambda can capture it; with a null
						// customer the lambda does nothing, but the lock call still runs.
						final Long customer = customerID;
						FairLockImpAPI fairLockImpAPI = serverName ->
							{
								if (customer != null) {
									InvSummaryGenerator.getInstance().generateCompleteSummaryAndCounts(customer);
								}
								return null;
							};
						// All five summary cases (6131, 6132, 6133, 6141, 6142) pass this same
						// SUMMARY_LOCK key, so their work goes through one shared lock.
						FairLockInvocationHandler.execute(InvSummaryGenerator.SUMMARY_LOCK, fairLockImpAPI);
						
						break;
					}
                case 6132:
				{

					final Long customer = customerID;	
					FairLockImpAPI fairLockImpAPI = server ->
					{
						// The flag is read inside the locked lambda, on each run: a value of
						// "TRUE" takes the optimized admin summary with -1L, while null or any
						// text other than "true" falls back to the factory summary API.
						if (Boolean.parseBoolean(InvDBUtil.getInstance().getInvParameter("USE_OPTIMIZED_SUMMARY_GEN_FLOW"))) {
							InvSummaryGeneration.getInstance().generateAdminSummaryAndCounts(customer, -1L);
						}
						else {
							InventoryFactoryProvider.getAPIForSummaryGeneration().generateCompleteSummary(customer);
						}
						return null;
					};
					FairLockInvocationHandler.execute(InvSummaryGenerator.SUMMARY_LOCK, fairLockImpAPI);
					
                    break;
				}
                case 6133:
				{
					// "technicianID" is required; if it is missing, toString throws
					// NullPointerException before the lock is requested.
					final Long technicianID = Long.valueOf(taskProps.get("technicianID").toString());
                    final Long customer = customerID;
					FairLockImpAPI fairLockImpAPI = server ->
					{
						InvSummaryGenerator.getInstance().generateTechnicianSummary(technicianID, customer);
						return null;
					};
					FairLockInvocationHandler.execute(InvSummaryGenerator.SUMMARY_LOCK, fairLockImpAPI);
                    
					break;
				}
				case 2480:
					logger.log(Level.INFO, "Thread to store pre-populated app definition details started...");
                    // Must be a Long[]; rules are updated customer by customer in array order, and
                    // an empty array does nothing.
                    Long[] customerIDs = (Long[]) taskProps.get("customerIDs");
                    for(int q = 0; q < customerIDs.length; q++){
                        Long custID = customerIDs[q];
						InvSWMeteringUtil.getInstance().updateNewlyAddedRules(custID);
                    }
                    break;
                case 6101:
					InvAutoUninstallSWUtils.getInstance().generateSWUnistallXML(customerID);
                break;
                case 6138:
				{
					logger.log(Level.INFO, "Going to update global psw exclusions since change in custom group..");
					// Holding the monitor across the read and the cache write keeps two refreshes
					// in this JVM from interleaving, so the cached list comes from one complete
					// read.
					synchronized (INV_PSW_EXCLUSION_LOCK) {
						ArrayList globallyExcludedList = new ArrayList();
						globallyExcludedList = InvDBUtil.getInstance().getGloballyExcludedComputers();
						ApiFactoryProvider.getCacheAccessAPI().putCache("globallyExcludedList", globallyExcludedList, 2);
					}
					logger.log(Level.INFO, "Completed updating global psw exclusions since change in custom group..");
					break;
				}
                case 6139:
					logger.log(Level.INFO, "Going to set the initial event based approach HashMaps!");					
					// The three steps run in sequence: turn off the event-based flow, queue an
					// inventory data entry with TRUE and null, then update the parameters for the
					// initial summary count.
					InvPostPopulationHandler.disableEventBasedFlow();
					InvDataPopulatorUtil.addToInvDataQ(Boolean.TRUE, null);
					InvPostPopulationHandler.updateInvParamsForInitialSummaryCount();
					logger.log(Level.INFO, "Completed setting the initial event based approach HashMaps!");					
					break;						
                case 6141:
					{
						final Long customer = customerID;
						FairLockImpAPI fairLockImpAPI = server ->
						{
							if (customer != null) {
								InvSummaryGeneration.getInstance().generateAdminSummaryAndCounts(customer, -1L);
							}
							return null;
						};
						FairLockInvocationHandler.execute(InvSummaryGenerator.SUMMARY_LOCK, fairLockImpAPI);
						
						break;
					}
                case 6142:
					{
						final Long technicianID = Long.valueOf(taskProps.get("technicianID").toString());
						FairLockImpAPI fairLockImpAPI = server ->
						{
							// customerID can be captured directly because it is assigned only
							// once; unlike 6141, there is no null check here.
							InvSummaryGeneration.getInstance().generateTechnicianSummaryAndCounts(technicianID, customerID, -1L);
							return null;
						};
						FairLockInvocationHandler.execute(InvSummaryGenerator.SUMMARY_LOCK, fairLockImpAPI);
						break;
					}
                case 7001:
					{
						// ServiceNow progress goes to its own named logger rather than this
						// class's logger.
						Logger.getLogger("ServiceNowIntegrationLogger").info("Going to start servicenow database sync from AsynInventoryTask");
						ServiceNowDataSyncHandler.getInstance().syncDataFromServiceNow();
						Logger.getLogger("ServiceNowIntegrationLogger").info("Competed servicenow database sync from AsynInventoryTask");
						break;
					}           
                case 7101:
					logger.log(Level.INFO, "Thread started for generating WMI class XML and data clean up");
                    InvScanSettingsUtil.regenerateWMIClassAndCleanUpData(customerID);
                    break;
                // Unknown operation types do nothing; the task only logs that it finished.
                default:
                    break;
            }
            // The customer ID is logged as the raw property value, so it can appear as null.
            logger.log(Level.FINEST, "Finished task execution for operationType: "+operationType+ " customerId: "+taskProps.get("customerID"));
        } catch(Exception ex){
            logger.log(Level.INFO, "**********************Failed AsynInventoryTask **************************");
            // The failure is logged at INFO and the stack trace printed; the exception is not
            // rethrown, so the scheduler sees a normal return.
            ex.printStackTrace();
        }
        logger.log(Level.INFO, "**********************Finished Executing AsynInventoryTask **************************");
    }
    
}
