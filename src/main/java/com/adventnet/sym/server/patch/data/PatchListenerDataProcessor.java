package com.adventnet.sym.server.patch.data;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.PMPSoMADListenerImpl;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.SoMListenerImpl;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.vulnerability.core.handler.VMPApplicationAddOnHandler;
import com.me.dc.vulnerability.intermediate.vulnerability.VulnDeclineHandler;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.sql.SQLProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.EMSProductUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.uems.patch_mgmt.bios.utils.PatchBIOSHandler;
import com.me.uems.patch_mgmt.decline_patch.core.PatchDeclineHandler;
import com.me.uems.patch_mgmt.decline_patch.util.PatchDeclineDataProvider;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;
import com.me.uems.patch_mgmt.redhat_settings.util.RedhatSettingsUtil;
import com.me.uems.patch_mgmt.upload.util.PatchUploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Consumes the "patch-listener-data" queue. Each message is a JSON payload tagged with a numeric
 * event type, and processData routes it to one handler. Handlers log their own failures instead of
 * rethrowing, so one bad event does not affect later messages.
 */
public class PatchListenerDataProcessor extends DCQueueDataProcessor {
    
    private static final Logger PATCH_MGMT_LOGGER = Logger.getLogger("PatchManagementLogger");
    private Logger reportlogger = Logger.getLogger("PatchReportsLogger");
    private static final String SOURCE_CLASS = PatchListenerDataProcessor.class.getName();
    private PatchReportHandler patchReportHandler = null;
    private static Logger logger = Logger.getLogger("PatchQueueLogger");

    public PatchListenerDataProcessor() {
        patchReportHandler = new PatchReportHandler();
    }

    /**
     * The event code becomes queueDataType, which processData switches on. Posting at 1234 ms
     * names the file "patch-listener-1234.txt". A failure is logged without the exception and is
     * not reported to the caller.
     */
    public static void addToPatchListenerQueue(JSONObject data, Integer event) {
        try {
            DCQueue queue = DCQueueHandler.getQueue("patch-listener-data");
            DCQueueData queueData = new DCQueueData();
            Long postedTime = System.currentTimeMillis();
            queueData.postTime = postedTime;
            queueData.fileName = "patch-listener-" + postedTime + ".txt";
            queueData.queueDataType = event;
            queueData.queueData = data.toString();
            queue.addToQueue(queueData);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in adding Patch Listener to queue");
        }
    }

    @Override
    public void processData(DCQueueData dcQueueData) {

        // String.valueOf turns a null payload into the text "null". The JSONObject constructor
        // then throws, and the exception leaves processData.
        String qDataString = String.valueOf(dcQueueData.queueData);
        JSONObject data = new JSONObject(qDataString);
        // Types 16, 17 and 21, and any unlisted code, fall to default and are dropped without a
        // log entry.
        switch (dcQueueData.queueDataType) {
            case 1:
                userAdded(data);
                break;
            case 2:
                deleteAllEmailIdsofuser(data);
                break;
            case 3:
                userManagedComputerChanged(data);
                break;
            case 4:
                userModified(data);
                break;
            case 5:
                computersAdded(data);
                break;
            case 6:
                computersDeleted(data);
                break;
            case 7:
                domainsAdded(data);
                break;
            case 8:
                domainsDeleted(data);
                break;
            // Falls through on purpose: a completed sync of all AD domains first updates the APD
            // targets and then runs the same computers-managed handling as type 9 on the same
            // payload.
            case 24:
                allADDomainSyncCompleted(data);
                // falls through
            case 9:
                computersManaged(data);
                break;
            case 10:
                computersAgentStatusChanged(data);
                break;
            case 11:
                computersNotManaged(data);
                break;
            case 12:
                computerAgentMoved(data);
                break;
            case 13:
                patchSoMComputerAgentMoved(data);
                break;
            case 14:
                patchSoMComputersNotManaged(data);
                break;
            case 15:
                patchSoMComputersDeleted(data);
                break;
            case 18:
                customGroupDeleted(data);
                break;
            case 19:
                customGroupModified(data);
                break;
            case 20:
                cgModifiedForCompDeletedEvent(data);
                break;
            case 22:
                credentialModifiedEvent(data);
                break;
            case 23:
                domainsManaged(data);
                break;
            default:
                break;

        }
    }
    
    /**
     * Regenerates the BIOS meta JSON for the customer that owns the credential. Only the first
     * matching Credential row is read. Nothing happens when no row matches or its CUSTOMER_ID is
     * null.
     */
    public void credentialModifiedEvent(JSONObject data) {
        String methodName = "credentialModifiedEvent";
        try {
            Long credentialID = data.getLong("credential_id");
            Long customerID = null;
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Credential"));
            selectQuery.addJoin(new Join("Credential", "ResourceCredentialRel",
                    new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column("Credential", "CREDENTIAL_ID"));
            selectQuery.addSelectColumn(new Column("Credential", "CUSTOMER_ID"));
            selectQuery.setCriteria(new Criteria(new Column("Credential", "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("Credential");
                if (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    customerID = (Long) row.get("CUSTOMER_ID");
                }
            }
            if (customerID == null) {
                return;
            }
            PatchBIOSHandler handler = new PatchBIOSHandler();
            handler.generateBIOSMetaJSON(customerID);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "{0} :: Exception while processing the data : {1}", new Object[]{methodName, e});
        }
    }

    /**
     * Removes computers deleted from custom groups out of the test groups built on those groups.
     * Nothing is removed unless both the deleted-resource array and the affected-group list are
     * non-empty.
     */
    private void cgModifiedForCompDeletedEvent(JSONObject data) {
        try{
            CustomGroupEvent cgEvent = jsonObjecttoCustomGroupEvent(data);
            Properties cgProperties = cgEvent.cgProperties;
            logger.log(Level.INFO,"cgModifiedForCompDeletedEvent  cgEvent.cgProperties: "+cgProperties);
            if(cgProperties != null){
                Long[] deleteResourceArray = (Long[]) cgProperties.get("deletedResources");
                List cgDetailsList = (List) cgProperties.get("affectedCGDetails");
                logger.log(Level.INFO,"cgModifiedForCompDeletedEvent  deletedResourceArray = " +Arrays.toString(deleteResourceArray)+" affectedCGDetails = "+String.valueOf(cgDetailsList));
                if(deleteResourceArray != null && deleteResourceArray.length>0 && cgDetailsList != null && !cgDetailsList.isEmpty()){
                    removeComputersFromTG(deleteResourceArray, cgDetailsList);
                }
            }
        }catch(Exception e){
            logger.log(Level.WARNING,"cgModifiedForCompDeletedEventException : "+e.getMessage(),e);
        }
    }

    /**
     * Regenerates the declined XML files for the customer before deleting the group's test groups.
     * Any exception stops the remaining steps, and steps already done are not undone.
     */
    private void customGroupDeleted(JSONObject data) {
        CustomGroupEvent cgEvent = null;
        try {
            cgEvent = jsonObjecttoCustomGroupEvent(data);
            PatchDeclineHandler patchHandler = new PatchDeclineHandler();
            patchHandler.generateDeclinedPatchesXML(cgEvent.customerID);
            patchHandler.generateDeclinedApplicationesXML(cgEvent.customerID);
            patchHandler.generateXMLforAllComputersGroup(cgEvent.customerID);
            new PatchConfigUtil().deleteCGBasedTestGroups(cgEvent.customGroupID, cgEvent.customerID);
            new PatchConfigUtil().changeAPDCollnVersionByResources(cgEvent.cgProperties, cgEvent.customerID);
            PatchBIOSHandler handler = new PatchBIOSHandler();
            handler.generateBIOSMetaJSON(cgEvent.customerID);
            new VMPApplicationAddOnHandler();
            // Declined vulnerability, misconfiguration, hardening and application XMLs are
            // regenerated only when the vulnerability add-on is enabled.
            if (VMPApplicationAddOnHandler.isVulnerabilityEnabled()) {
                VulnDeclineHandler vulnDeclineHandler = new VulnDeclineHandler();
                vulnDeclineHandler.generateDeclinedVulnerabilitiesXML(cgEvent.customerID);
                vulnDeclineHandler.generateDeclinedMisconfigurationXML(cgEvent.customerID);
                vulnDeclineHandler.generateDeclinedHardeningXML(cgEvent.customerID);
                vulnDeclineHandler.generateDeclinedApplicationsXML(cgEvent.customerID);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while executing the event customGroupDeleted(" + (cgEvent == null ? "" : cgEvent.
                    customGroupID) + ") for decline patch", ex);
        }
    }

    /**
     * Keeps test groups in step with a custom group: it renames the test-group collections, syncs
     * added and removed members, and moves the declined patches of those members between the
     * affected and declined status tables.
     */
    public void customGroupModified(JSONObject data) {
        CustomGroupEvent cgEvent = null;
        try {
            cgEvent = jsonObjecttoCustomGroupEvent(data);
            Properties cgProps = cgEvent.cgProperties;
            logger.log(Level.INFO, "cgEvent.cgProperties: " + cgProps);
            logger.log(Level.INFO, "cgEvent.customGroupID: " + cgEvent.customGroupID);

            PatchConfigUtil pcg = new PatchConfigUtil();
                // isCGRenamed may arrive as a Boolean or a String. toString followed by
                // Boolean.valueOf accepts both, and any text other than "true" in any case counts
                // as not renamed.
                Object isCGRename = cgProps.get("isCGRenamed");
                if (isCGRename != null && !isCGRename.equals("")) {
                    Boolean isRenamed = Boolean.valueOf(isCGRename.toString());
                    if (isRenamed) {
                        // The map's keys are the test-group collection IDs that belong to this
                        // custom group. Each of those collections is renamed to the new group
                        // name.
                        HashMap collList = pcg.isTestGroup(cgEvent.customGroupID);
                        String cgName = cgProps.getProperty("cgName");
                        if (collList != null) {
                            Object[] collIds = collList.keySet().toArray();
                            for (int i = 0; i < collIds.length; i++) {
                                Long collId = (Long) collIds[i];
                                pcg.renameTestGroupCollection(collId, cgName);
                            }
                        }
                    }
                }

            // Each list is applied on its own. A missing key skips only that direction.
            Long[] addedResources = (Long[]) cgProps.get("newlyAddedResourcesLongList");
            if (addedResources != null) {
                pcg.addResourceDataForTestGroup(cgEvent.customGroupID, addedResources);
            }
            Long[] removedResources = (Long[]) cgProps.get("removedResourcesLongList");
            if (removedResources != null) {
                pcg.removeResourceDataForTestGroup(cgEvent.customGroupID, removedResources);
            }
            
            //when custom group is modified, the declined patches of the added and removed computers are moved between affectedpatchstatus and declinedaffectedpatchstatus and the report is updated.
            
            PatchDeclineHandler pdh = new PatchDeclineHandler();
            ArrayList declinedFamilies = pdh.getDeclinedFamilyForCG(cgEvent.customGroupID);
        	// toArray into Integer[] requires every element of the declined-family and
        	// declined-app lists to be an Integer. Any other type throws, and the whole event is
        	// abandoned.
        	List declinedPatches =PatchDeclineDataProvider.getInstance().getFamilyPatchesToDecline((Integer[]) declinedFamilies.toArray(new Integer[declinedFamilies.size()]), null);

        	ArrayList declinedApps = pdh.getDeclinedAppsForCG(cgEvent.customGroupID);
	        declinedPatches.addAll(PatchDeclineDataProvider.getInstance().getProductPatchesToDecline((Integer[]) declinedApps.toArray(new Integer[declinedApps.size()]),null));
	        
	        // The declined list combines patches from declined families, patches from declined
	        // applications, and patches declined directly for this group. Duplicates are not
	        // removed.
	        ArrayList decPatches = pdh.getDeclinedPatchesForCG(cgEvent.customGroupID);
	        declinedPatches.addAll(decPatches);
	        logger.log(Level.INFO, "*************************declinedPatches: "+declinedPatches);
	        if(declinedPatches != null && declinedPatches.size() > 0){
	        	
    			StringBuilder patchStrBuilder = new StringBuilder();
    			int size = declinedPatches.size();
    			Long[] patches = new Long[size];
    			for(int i=0; i<size; ++i){
    				// Each pass reads and removes the head of declinedPatches, so this loop
    				// empties that list; afterwards the IDs survive only in patches and patchStr.
    				// For declined IDs 101, 102, 103 it builds "101,102,103", with no comma after
    				// the last one.
    				Long patchID = (Long) declinedPatches.get(0);
    				declinedPatches.remove(0);
    				patches[i] = patchID;
    				patchStrBuilder.append(patchID.toString());
    				if(i != (size-1)){
    					patchStrBuilder.append(",");
    				}
    			}
    			
    			String patchStr = patchStrBuilder.toString();
    			RelationalAPI relapi = RelationalAPI.getInstance();
    			Properties variableProps = new Properties();
    			variableProps.setProperty("%PATCH_LIST%", patchStr);
    			variableProps.setProperty("%CUSTOMER_ID%", String.valueOf(cgEvent.customerID));
    			
    			// Computers that joined the group get the group's declined patches moved out of
    			// the affected status table.
    			if(addedResources != null){
					int resSize = addedResources.length;
					logger.log(Level.INFO, "The CG resource list size for added resources : "+resSize);
					StringBuilder resourceStrBuilder = new StringBuilder();
					for(int i=0; i<resSize; ++i){
						Long resourceID = addedResources[i];
						 if(i == 0){
	                 			resourceStrBuilder.append(resourceID);
	                 		}else{
	                 			resourceStrBuilder.append(",").append(resourceID);
	                 		}
					}
					
					 String resourceStr = resourceStrBuilder.toString();
	                 // patchStr is never empty here, because declinedPatches was non-empty.
	                 // resourceStr is empty only when the array has no elements. For resources 11
	                 // and 12 it is "11,12".
	                 if(!resourceStr.equalsIgnoreCase("") && !patchStr.equalsIgnoreCase("")){
	                	 variableProps.setProperty("%RESOURCE_ID%", resourceStr);
	                 
	                 	// The insert runs before the delete, and the log line reports the pair as
	                 	// a move between the two status tables. Both statements take the same
	                 	// %PATCH_LIST%, %RESOURCE_ID% and %CUSTOMER_ID% values from variableProps.
	                 	String insertSQL = SQLProvider.getInstance().getSQLString(6014, variableProps);
	        			relapi.execute(insertSQL);
	        			String deleteSQL = SQLProvider.getInstance().getSQLString(6015, variableProps);
	                 	relapi.execute(deleteSQL);
	                 	logger.log(Level.INFO, "Moved Declined patches from affectedpatchstatus to declinedaffectedpatchstatus");
	                 }
				}//if(addedResources != null) Ends here...
    			
    			if(removedResources != null){ //when custom group computers are removed.
					int resSize = removedResources.length;
					logger.log(Level.INFO, "The CG resource list size for removed resources : "+resSize);
					StringBuilder resourceStrBuilder = new StringBuilder();
					for(int i=0; i<resSize; ++i){
						Long resourceID = removedResources[i];
						 if(i == 0){
	                 			resourceStrBuilder.append(resourceID);
	                 		}else{
	                 			resourceStrBuilder.append(",").append(resourceID);
	                 		}
					}
					
					 String resourceStr = resourceStrBuilder.toString();
	                 if(!resourceStr.equalsIgnoreCase("") && !patchStr.equalsIgnoreCase("")){
	                	 // This overwrites the %RESOURCE_ID% that the added-resources block set in
	                	 // the shared variableProps, so these statements see only the removed
	                	 // computers.
	                	 variableProps.setProperty("%RESOURCE_ID%", resourceStr);
	                 
	                 	String insertSQL = SQLProvider.getInstance().getSQLString(6013, variableProps);
	        			relapi.execute(insertSQL);
	        			String deleteSQL = SQLProvider.getInstance().getSQLString(6016, variableProps);
	                 	relapi.execute(deleteSQL);
	                 	logger.log(Level.INFO, "Moved Declined patches from declinedaffectedpatchstatus to affectedpatchstatus");
	                 }
				}//if(removedResources != null) Ends here...

    			// The HashSet merges both lists, so a computer that is both added and removed is
    			// reported once. For added {11, 12} and removed {12, 13} the list holds 11, 12 and
    			// 13.
    			Set<Long> resourceList = new HashSet<Long>();
    			if(addedResources !=  null && addedResources.length > 0){
    				resourceList.addAll(Arrays.asList(addedResources));
    			}
    			if(removedResources !=  null && removedResources.length > 0){
    				resourceList.addAll(Arrays.asList(removedResources));
    			}
    			if(resourceList.size() > 0){
    				Properties prop = new Properties();
                    prop.put("userName", Long.toString(cgEvent.customerID));
                    prop.put("customerId", cgEvent.customerID);
                    prop.put("IS_PATCH_SUMMARY", "true");
                    prop.put("PATCH_LIST", new ArrayList<Long>(Arrays.asList(patches)));
                    ArrayList<Object> list = new ArrayList<Object>(resourceList);
        			prop.put("RESOURCE_LIST", list);
        			reportlogger.log(Level.INFO, "Generating patch summary after removing already declined patches");
                	PatchReportHandler reportHandler = new PatchReportHandler();
                	reportHandler.updatePatchStatus(prop);
    			}
	        }// declinedPatches...
		} catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while executing the event customGroupModified(" + (cgEvent==null?"":cgEvent.customGroupID) + ") for decline patch", ex);
        }
    }

    /**
     * cgDetailsList must be non-null, and each element must be a Hashtable whose "CGID" is a Long.
     * The same deleted computers are removed from every listed group.
     */
    public void removeComputersFromTG(Long[] deleteResourceArray, List cgDetailsList) throws Exception{
        if(deleteResourceArray != null){
            PatchConfigUtil pcg = new PatchConfigUtil();
            for (int i = 0; i < cgDetailsList.size(); i++) {
                Hashtable cgDetailsHash = (Hashtable) cgDetailsList.get(i);
                Long cgId = (Long) cgDetailsHash.get("CGID");
                pcg.removeResourceDataForTestGroup(cgId, deleteResourceArray);
            }
        }
    }

    /**
     * Applies only when not in MSP mode. Summary generation for the new technician is queued as an
     * async task, and only when PatchUtil reports it is needed.
     */
    public void userAdded(JSONObject data) {
        try {
            Long loginID = data.getLong("login_id");
            Boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
            if (!isMsp) {//No scope for admin
                PatchUtil patchutil = PatchUtil.getInstance();
                    if (patchutil.isPatchSummaryGenerationRequired(loginID)) {
                        Properties props = new Properties();
                        props.put("TECH_ID", loginID);
                        patchutil.executeAsAsynTask(props);
                    }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in userAdded", e);
        }
    }

    /**
     * The primary email is added to the additional list, and every non-empty address is replaced
     * by the alternate address in all four places. For additional ["A"], primary "B" and alternate
     * "C", both A and B become C.
     */
    public void deleteAllEmailIdsofuser(JSONObject data) {
        try {
            PatchConfigUtil patchConfig = new PatchConfigUtil();
            // read but not used
            data.getLong("login_id");
            // getString and getJSONArray throw when the key is missing, so "email_id",
            // "additionalEmailIDsList" and "alternateEmail" must all be present.
            String emailID = data.getString("email_id");
            JSONArray jsonArray = data.getJSONArray("additionalEmailIDsList");
            List additionalEmailList = null;
            if (jsonArray != null && jsonArray.length() > 0) {
                additionalEmailList = new ArrayList();
                for (int i = 0; i < jsonArray.length(); i++) {
                    additionalEmailList.add(jsonArray.get(i));
                }
            }
            String alternameEmail = data.getString("alternateEmail");
            if (additionalEmailList == null) {
                additionalEmailList = new ArrayList();
            }
            if (emailID != null) {
                additionalEmailList.add(emailID);
            }
            ArrayList alternateEmailIds = new ArrayList();
            if (alternameEmail == null) {
                alternameEmail = "";
            }
            alternateEmailIds.add(alternameEmail);
            for (int i = 0; i < additionalEmailList.size(); i++) {
                emailID = additionalEmailList.get(i).toString();
                if (emailID != null && !emailID.equalsIgnoreCase("")) {
                    patchConfig.updateEmailIdfromPatch(emailID, "ALERTSETTINGSFORAPD", "TASK_ID", alternateEmailIds);
                    patchConfig.updateEmailIdfromPatch(emailID, "ALERTSETTINGS", "ALERT_SETTINGS_ID", alternateEmailIds);
                    patchConfig.updateEmailIdfromPatch(emailID, "EMAILADDR", "EMAIL_ADDR_ID", alternateEmailIds);
                    patchConfig.updateEmailInTaskDeatils(emailID, alternateEmailIds);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in deleteAllEmailIdsofuser", e);
        }
    }

    /**
     * Queues summary rebuilds for the scopes of the listed technicians, outside MSP mode only. An
     * empty or missing ID list does nothing.
     */
    public void userManagedComputerChanged(JSONObject data) {
        try {
            JSONArray jsonArray = data.getJSONArray("loginIds");
            ArrayList techIds = null;
            if (jsonArray != null && jsonArray.length() > 0) {
                techIds = new ArrayList();
                for (int i = 0; i < jsonArray.length(); i++) {
                    techIds.add(jsonArray.get(i));
                }
            }
            Boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
            if (!isMsp) {//No scope for admin
                if (techIds != null && techIds.size() > 0) {
                    // toArray into Long[] requires every JSON element to already be a Long. Other
                    // numeric types throw and skip the whole event.
                    List scopeIds =  PatchUtil.getInstance().getSummaryScopeIdForTechnicians((Long[]) techIds.toArray(new Long[techIds.size()]));
                    PatchUtil.getInstance().addToSummaryRequiredScopes(scopeIds);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in userManagedComputerChanged", e);
        }
    }

    public void userModified(JSONObject data) {
        try {
            // the fields are read but not used
            data.getLong("login_id");
            data.getBoolean("isUserRoleChanged");
            data.getBoolean("isUserScopeChanged");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in userModified", e);
        }
    }

    public void computersAdded(JSONObject data) {
        try {
            SoMEvent somEventArr[] = getSoMEventArr(data);
            regeneratePatchSummaryReq(somEventArr);
            DCApiFactoryProvider.getPatchDBSyncApi().checkAndInitiateOfflineMetaDownload(somEventArr);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Sym Exception while generating meta data when computers added for patch", e);
        }
    }

    public void computersDeleted(JSONObject data) {
        try {
            SoMEvent somEventArr[] = getSoMEventArr(data);
            Long customerId = null;
            if (somEventArr != null && somEventArr.length > 0) {
                List resourceIDs = new ArrayList();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < somEventArr.length; i++) {
                    resourceIDs.add(somEventArr[i].resourceID);
                    if (sb.length() > 0) {
                        sb.append("@@@");
                    }
                    sb.append(somEventArr[i].resourceID);
                }
                try {
                    ArrayList custList = CustomerInfoUtil.getInstance().getCustIDsForResList((ArrayList) resourceIDs);
                    if (custList != null && custList.size() > 0) {
                        // Only the first customer ID returned for the deleted computers is kept.
                        customerId = (Long) custList.get(0);
                    }
                } catch (SyMException e) {
                    // A failed customer lookup is only logged, so the alert and the summary
                    // rebuild still run.
                    logger.log(Level.WARNING, "SoMListenerImpl : computersDeleted : Exception in getting customer ids for resource list : ", e);
                }

                try {
                    String i18n = "desktopcentral.server.patch.resource_removed.patch_report_generated";
                    AlertsUtil.getInstance().addAlert(AlertConstants.REMOVE_COMPUTER_SUCCESS, i18n, sb.toString());
                } catch (Exception ex) {
                    Logger.getLogger(SoMListenerImpl.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            Properties prop = new Properties();
            prop.put("userName", "DC-SYSTEM-USER");
            if (customerId != null) {
                prop.put("customerId", customerId);
            }
            reportlogger.log(Level.INFO, "Updating Managed Computers Count for Admin");
            // Runs even when the event array is null, so the default customer's scopes are still
            // queued outside MSP mode.
            regeneratePatchSummaryReq(somEventArr);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Sym Exception while generating meta data when computers removed for patch", e);
        }
    }

    /**
     * Generates patch and vulnerability metadata for each new domain. CUSTOMER_ID goes through
     * String.valueOf, so a Long or numeric String both parse. A missing value throws and skips the
     * remaining domains.
     */
    public void domainsAdded(JSONObject data) {
        try {
            SoMEvent somEventArr[] = getSoMEventArr(data);
            logger.log(Level.INFO, "Handling for domainsAdded in Patch Module  started");
            for (int i = 0; i < somEventArr.length; i++) {
                Properties resourceProperties = somEventArr[i].resourceProperties;
                String netBiasName = resourceProperties.getProperty("DOMAIN_NETBIOS_NAME");
                Long customerID = Long.parseLong(String.valueOf(resourceProperties.get("CUSTOMER_ID")));
                generatePatchVulMetaDataForNewDomains(netBiasName, customerID);
            }
            logger.log(Level.INFO, "Handling for domainsAdded in Patch Module  Ended");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in domainsAdded", e);
        }
    }
    
    /**
     * Same work as domainsAdded, for domains that have become managed.
     */
    public void domainsManaged(JSONObject data) {
        try {
            SoMEvent somEventArr[] = getSoMEventArr(data);
            logger.log(Level.INFO, "Handling for domainsManaged in Patch Module  started");
            for (int i = 0; i < somEventArr.length; i++) {
                Properties resourceProperties = somEventArr[i].resourceProperties;
                String netBiasName = resourceProperties.getProperty("DOMAIN_NETBIOS_NAME");
                Long customerID = Long.parseLong(String.valueOf(resourceProperties.get("CUSTOMER_ID")));
                generatePatchVulMetaDataForNewDomains(netBiasName, customerID);
            }
            logger.log(Level.INFO, "Handling for domainsManaged in Patch Module  Ended");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in domainsManaged", e);
        }
    }

    /**
     * This payload uses the keys "domainName" and "customerId". Each table is cleared in its own
     * try, so a failure on the first table does not skip the second.
     */
    public void domainsDeleted(JSONObject data) {
        try {
            SoMEvent somEventArr[] = getSoMEventArr(data);
            for (int i = 0; i < somEventArr.length; i++) {
                String domainName = (String) somEventArr[i].resourceProperties.get("domainName");
                Long customerId = Long.parseLong(String.valueOf(somEventArr[i].resourceProperties.get("customerId")));
                Criteria customerCriteria = null, domainCriteria = null;
                try {
                    logger.log(Level.INFO, "Starts removing Computers in SOMADCOMPUTERADDED from the DB for domain [" + domainName + "] when domain delete request");
                    customerCriteria = new Criteria(Column.getColumn("SomAdCompAdded", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                    domainCriteria = new Criteria(Column.getColumn("SomAdCompAdded", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false);
                    DataAccess.delete(customerCriteria.and(domainCriteria));
                    logger.log(Level.INFO, "Ends removing Computers in SOMADCOMPUTERADDED from the DB for domain [" + domainName + "] when domain delete request");
                } catch (DataAccessException ex) {
                    logger.log(Level.WARNING, "Caught exception while removing SOMADCOMPUTERADDED from the DB for domain: " + domainName,
                            ex);
                }

                try {
                    logger.log(Level.INFO, "Starts removing Computers in SOMADCOMPDELETED from the DB for domain [" + domainName + "] when domain delete request");
                    customerCriteria = new Criteria(Column.getColumn("SomAdCompDeleted", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                    domainCriteria = new Criteria(Column.getColumn("SomAdCompDeleted", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false);
                    DataAccess.delete(customerCriteria.and(domainCriteria));
                    logger.log(Level.INFO, "Ends removing Computers in SOMADCOMPDELETED from the DB for domain [" + domainName + "] when domain delete request");
                } catch (DataAccessException ex) {
                    logger.log(Level.WARNING, "Caught exception while removing SOMADCOMPDELETED from the DB for domain: " + domainName,
                            ex);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in domainsDeleted", e);
        }
    }

    public void allADDomainSyncCompleted(JSONObject data) {
        try {
            new PatchConfigUtil().updateAPDTargets(1);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in all AD Domain Sync Completed function : {0}", new Object[]{e});
        }
    }

    /**
     * Also reached from event type 24 through the fall-through in processData.
     */
    public void computersManaged(JSONObject data) {
        try {
            SoMEvent[] somEventArr = getSoMEventArr(data);
            regeneratePatchSummaryReq(somEventArr);
            DCApiFactoryProvider.getPatchDBSyncApi().checkAndInitiateOfflineMetaDownload(somEventArr);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in regenerate Patch Summary Req, Computers Managed Section..", ex);
        }
    }

    /**
     * Only events whose INSTALLATION_STATUS equals 22 are handled. String.valueOf lets the status
     * arrive as an Integer or a String. A non-numeric value throws and skips the remaining events.
     */
    public void computersAgentStatusChanged(JSONObject data) {
        try {
            SoMEvent[] somEventArr = getSoMEventArr(data);
            for (int s = 0; s < somEventArr.length; s++) {
                SoMEvent e = somEventArr[s];
                Properties props = e.resourceProperties;
                if (props.get("INSTALLATION_STATUS") != null) {
                    String statusStr = String.valueOf(props.get("INSTALLATION_STATUS"));
                    int status = Integer.parseInt(statusStr);
                    if (status == 22) {
                        addBranchToPlatformInfo(e, true);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in regenerate branch to platform details, Computers Managed Section..", ex);
        }

    }

    public void computersNotManaged(JSONObject data) {
        try {
            SoMEvent somEventArr[] = getSoMEventArr(data);
            regeneratePatchSummaryReq(somEventArr);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in regenerate Patch Summary Req, Computers Not Managed Section..", ex);
        }
    }

    /**
     * Every moved agent is recorded against its branch office and platform, whatever its status.
     */
    public void computerAgentMoved(JSONObject data) {
        try {
            SoMEvent somEventArr[] = getSoMEventArr(data);
            for (int s = 0; s < somEventArr.length; s++) {
                SoMEvent e = somEventArr[s];
                addBranchToPlatformInfo(e, true);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in regenerate branch to platform details, Computers Not Managed Section..", ex);
        }

    }
    
    /**
     * Returns null, not an empty array, when "somEvent" is missing or empty. If one entry fails to
     * parse, the array is still returned, with that slot and every later slot left null. Each
     * entry needs "resource_Id", "customer_Id" and a "resource_props" object.
     */
    private SoMEvent[] getSoMEventArr(JSONObject data) {
        SoMEvent[] somEventArr = null;
        try {
            JSONArray jsonArray = data.getJSONArray("somEvent");
            if (jsonArray != null && jsonArray.length() > 0) {
                somEventArr = new SoMEvent[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    SoMEvent somEvent = new SoMEvent(Long.valueOf(obj.getLong("resource_Id")), Long.valueOf(obj.getLong("customer_Id")));
                    Properties props = new Properties();
                    for (String key : obj.getJSONObject("resource_props").keySet()) {
                        props.put(key, obj.getJSONObject("resource_props").get(key));
                    }
                    somEvent.resourceProperties = props;
                    somEventArr[i] = somEvent;
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in getSoMEventArr", e);
        }
        return somEventArr;
    }

    /**
     * Queues the patch summaries that must be rebuilt: the customer scope, the branch office
     * scopes and the scopes of every technician mapped to the given computers. In a non-MSP setup
     * the default customer's scopes are queued even when the array is null or empty.
     */
    private void regeneratePatchSummaryReq(SoMEvent[] somEventArr) {
        try {

            List resourceIDs = new ArrayList();
            //For patch summary
            if (somEventArr != null && somEventArr.length > 0) {
                for (int i = 0; i < somEventArr.length; i++) {
                    resourceIDs.add(somEventArr[i].resourceID);
                }
            }
            boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
            // In MSP mode each distinct customer is queued once, because the HashSet drops
            // repeats. Events with a null customerID are skipped.
            if (isMsp) {
                HashSet<Long> customerIdSet = new HashSet<Long>();
                for (int i = 0; i < somEventArr.length; i++) {
                    if (somEventArr[i].customerID != null) {
                        customerIdSet.add(somEventArr[i].customerID);
                    }
                }
                Iterator customerItr = customerIdSet.iterator();
                while (customerItr.hasNext()) {
                    Long customerId = (Long) customerItr.next();
                    Long customerScopeId = PatchUtil.getInstance().getSummaryScopeIdForCustomer(customerId);
                    PatchUtil.getInstance().addToSummaryRequiredScopes(customerScopeId);
                    List boScopeList = PatchUtil.getInstance().getBOScopesForCustomerIds(new Long[]{customerId});
                    PatchUtil.getInstance().addToSummaryRequiredScopes(boScopeList);
                }
            } else {
                Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
                Long customerScopeId = PatchUtil.getInstance().getSummaryScopeIdForCustomer(customerId);
                PatchUtil.getInstance().addToSummaryRequiredScopes(customerScopeId);
                List boScopeList = PatchUtil.getInstance().getBOScopesForCustomerIds(new Long[]{customerId});
                PatchUtil.getInstance().addToSummaryRequiredScopes(boScopeList);
            }
            
                // Technician IDs come from UserResourceMapping rows for these computers. Each
                // value goes through String.valueOf, so both Long and Integer column values parse.
                List loginIDs = DBUtil.getDistinctColumnValue("UserResourceMapping", "LOGIN_ID", new Criteria(Column.getColumn("UserResourceMapping", "RESOURCE_ID"), resourceIDs.toArray(), QueryConstants.IN));
                ArrayList<Long> loginIDLong = new ArrayList<Long>();
                for (Object loginId : loginIDs) {
                    loginIDLong.add(Long.parseLong(String.valueOf(loginId)));
                }
                if (loginIDLong.size() > 0) {
                    List techScopeList = PatchUtil.getInstance().getSummaryScopeIdForTechnicians(loginIDLong.toArray(new Long[0]));
                    PatchUtil.getInstance().addToSummaryRequiredScopes(techScopeList);
                    List scopeList = PatchUtil.getInstance().getBOScopesForTechId(loginIDLong.toArray(new Long[0]));
                    PatchUtil.getInstance().addToSummaryRequiredScopes(scopeList);
                }
            
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while Adding regeneratePatchSummaryReq ", ex);
        }

    }

    /**
     * Records that the computer's branch office now has its OS platform. The XML and master
     * metadata are rebuilt only when the relation row is new, so repeating the event for the same
     * branch and platform changes nothing. All errors are logged here, so one failing computer
     * does not stop the callers' loops.
     */
    private void addBranchToPlatformInfo(SoMEvent e, boolean isAgentMoved) throws Exception {
        Long resourceId = e.resourceID;
        Long customerId = null;
        try {
            // Update remote office to platform mapping
            String baseTblName = "BranchMemberResourceRel";
            SelectQuery brMemQuery = new SelectQueryImpl(Table.getTable(baseTblName));
            brMemQuery.addJoin(new Join("BranchMemberResourceRel", "Resource",
                    new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            brMemQuery.addJoin(new Join("BranchMemberResourceRel",
                    "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"),
                    resourceId, QueryConstants.EQUAL);
            brMemQuery.setCriteria(criteria);
            brMemQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "*"));

            brMemQuery.addSelectColumn(Column.getColumn("Resource",
                    "CUSTOMER_ID"));
            brMemQuery.addSelectColumn(Column.getColumn("Resource",
                    "RESOURCE_ID"));
            brMemQuery.addSelectColumn(Column.getColumn("Resource",
                    "NAME"));
            brMemQuery.addSelectColumn(Column.getColumn("Computer", "*"));
            DataObject branchMemDO = SyMUtil.getPersistence().get(brMemQuery);

            if (!branchMemDO.isEmpty()) {
                // Only the first row of each table is used. If the computer has several branch
                // membership rows, the others are ignored.
                Row compRow = branchMemDO.getFirstRow("Computer");
                Row brMemRow = branchMemDO.getFirstRow("BranchMemberResourceRel");
                Row resRow = branchMemDO.getFirstRow("Resource");
                Integer os_plat = (Integer) compRow.get("OS_PLATFORM");
                Long branchID = (Long) brMemRow.get("BRANCH_OFFICE_ID");
                customerId = (Long) resRow.get("CUSTOMER_ID");
                DCMetaDataUtil dcMetaDataUtil = new DCMetaDataUtil();

                Row branchToPfRow = new Row("BranchToPlatformRel");
                branchToPfRow.set("BRANCH_OFFICE_ID", branchID);
                branchToPfRow.set("OS_PLATFORM", os_plat);
                DataObject branchPlatformDO = SyMUtil.getPersistence().get(
                        "BranchToPlatformRel", branchToPfRow);
                if (branchPlatformDO.isEmpty()) {
                    branchPlatformDO.addRow(branchToPfRow);
                    SyMUtil.getPersistence().add(branchPlatformDO);
                    dcMetaDataUtil.generateBranchToPlatformRelXML(customerId);
                    // For customer 5 this is "client-data/5/ds-data" where File.separator is "/".
                    String domainsDir = "client-data" + File.separator + customerId + File.separator + "ds-data";
                    dcMetaDataUtil.addOrUpdateMasterRepository("branch-platform", domainsDir, "branch-platform.xml", 100, customerId);
                    dcMetaDataUtil.generateMasterMetaData(customerId);
                }

                // Update remote office to OS mapping
                if (os_plat == 3 && isAgentMoved) {
                    // Windows agent
                    SelectQuery query = new SelectQueryImpl(Table.getTable(
                            "Resource"));
                    query.addJoin(new Join("Resource", "ResourceToMSSoftware",
                            new String[]{"RESOURCE_ID"},
                            new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                    query.addJoin(new Join("ResourceToMSSoftware", "PMWinOS",
                            new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"},
                            Join.INNER_JOIN));
                    List selColList = new ArrayList();
                    Column col1 = Column.getColumn("PMWinOS", "*");
                    selColList.add(col1);
                    query.addSelectColumns(selColList);
                    Criteria crit = new Criteria(Column.getColumn("Resource",
                            "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
                    query.setCriteria(crit);
                    query.setDistinct(true);
                    DataObject osInfoDO = SyMUtil.getPersistence().get(query);
                    if (!osInfoDO.isEmpty()) {
                        Row osInfoRow = osInfoDO.getFirstRow("PMWinOS");

                        // Add remote office to OS mapping
                        Row branchToOsRow = new Row("BranchToOsRel");
                        branchToOsRow.set("BRANCH_OFFICE_ID", branchID);
                        branchToOsRow.set("PRODUCT_ID", osInfoRow.get("PRODUCTID"));
                        DataObject branchOsDO = SyMUtil.getPersistence().get(
                                "BranchToOsRel", branchToOsRow);
                        // As with the platform relation, the row is added and the metadata is
                        // rebuilt only the first time a branch and product pair is seen.
                        if (branchOsDO.isEmpty()) {
                            branchOsDO.addRow(branchToOsRow);
                            SyMUtil.getPersistence().add(branchOsDO);
                            dcMetaDataUtil.generateBranchToOsRelXML(customerId);
                            String domainsDir = "client-data" + File.separator + customerId + File.separator + "ds-data";
                            dcMetaDataUtil.addOrUpdateMasterRepository("branch-os", domainsDir, "branch-os.xml", 100, customerId);
                            dcMetaDataUtil.generateMasterMetaData(customerId);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while Adding BranchToPlatformRel ", ex);
        }
    }

    /**
     * Both branch office IDs must be present and numeric. Otherwise parsing throws and the
     * remaining events are skipped.
     */
    public void patchSoMComputerAgentMoved(JSONObject data) {
        try {            
            SoMEvent[] somEventArr = getSoMEventArr(data);
            for (SoMEvent somEvn : somEventArr) {
                Properties prop = somEvn.resourceProperties;
                Long resourceID = somEvn.resourceID;
                Long oldBOID = Long.parseLong(String.valueOf(prop.get("OLD_BRANCH_OFFICE_ID")));
                Long newBOID = Long.parseLong(String.valueOf(prop.get("BRANCH_OFFICE_ID")));
                PATCH_MGMT_LOGGER.info("old bo: " + oldBOID + ", new BO: " + newBOID);
                calculateBOSummary(resourceID, oldBOID, newBOID );
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in patchSoMComputerAgentMoved", e);
        }
    }

    /**
     * Removes the Redhat nomination of each computer that is no longer managed. Events with a null
     * resource or customer ID are skipped.
     */
    public void patchSoMComputersNotManaged(JSONObject data) {
        try {
            SoMEvent[] somEventArr = getSoMEventArr(data);
            for (SoMEvent somEvn : somEventArr) {
                Long resourceID = somEvn.resourceID;
                Long customerID = somEvn.customerID;
                if (resourceID != null && customerID != null) {
                    Properties prop = new Properties();
                    prop.setProperty("CUSTOMER_ID", customerID.toString());
                    //To remove the Redhat Nomination of the resource...
                    RedhatSettingsUtil.getInstance().removeRedhatNomination(resourceID, prop);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in patchSoMComputersNotManaged", e);
        }
    }

    /**
     * Same cleanup as patchSoMComputersNotManaged, for deleted computers.
     */
    public void patchSoMComputersDeleted(JSONObject data) {
        try {
            SoMEvent[] somEventArr = getSoMEventArr(data);
            for (SoMEvent somEvn : somEventArr) {
                Long resourceID = somEvn.resourceID;
                Long customerID = somEvn.customerID;
                if (resourceID != null && customerID != null) {
                    Properties prop = new Properties();
                    prop.setProperty("CUSTOMER_ID", customerID.toString());
                    RedhatSettingsUtil.getInstance().removeRedhatNomination(resourceID, prop);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in patchSoMComputersDeleted", e);
        }
    }

    /**
     * Gathers the computer's patch IDs from both the affected and the deleted-affected status
     * tables, then queues summary rebuilds for the old and the new branch office. A null office ID
     * is skipped.
     */
    private void calculateBOSummary(Long resourceID, Long oldBOID, Long newBOID ) {
        String sourceMethod = "calculateBOSummary";
        HashSet<Long> patchIDSet = new HashSet<Long>();
        Long[] patchIds = null;
        DataObject patchDO = null;
        try {
            patchDO = SyMUtil.getPersistence().get("AffectedPatchStatus", new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
            if (patchDO != null && !patchDO.isEmpty()) {
                Iterator iter = patchDO.getRows("AffectedPatchStatus");
                while (iter.hasNext()) {
                    Row patchRow = (Row) iter.next();
                    patchIDSet.add((Long) patchRow.get("PATCH_ID"));
                }
            }

            patchDO = SyMUtil.getPersistence().get("DeletedAffPatchStatus", new Criteria(Column.getColumn("DeletedAffPatchStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
            if (patchDO != null && !patchDO.isEmpty()) {
                Iterator iter = patchDO.getRows("DeletedAffPatchStatus");
                while (iter.hasNext()) {
                    Row patchRow = (Row) iter.next();
                    patchIDSet.add((Long) patchRow.get("PATCH_ID"));
                }
            }
            patchIds = patchIDSet.toArray(new Long[patchIDSet.size()]);
            Long techID = null;

            if (oldBOID != null) {
                //To generate Branch Office Summary
                PatchUtil.getInstance().addToSummaryRequiredScopes(PatchUtil.getInstance().getSummaryScopeIdForRemoteOffice(oldBOID));
            }
            if (newBOID != null) {
                PatchUtil.getInstance().addToSummaryRequiredScopes(PatchUtil.getInstance().getSummaryScopeIdForRemoteOffice(newBOID));
            }
        } catch (Exception ex) {
            SyMLogger.error(PATCH_MGMT_LOGGER, SOURCE_CLASS, sourceMethod, "Exception in " + sourceMethod, ex);
        }
    }
    
    /**
     * The "resource_Id" and "customer_Id" reads sit outside the try, so a missing key throws to
     * the caller. Only a failure while copying "resource_props" is caught, and then cgProperties
     * is never assigned here.
     */
    public static CustomGroupEvent jsonObjecttoCustomGroupEvent(JSONObject data) {
        CustomGroupEvent cgEvent = new CustomGroupEvent(Long.valueOf(data.getLong("resource_Id")), Long.valueOf(data.getLong("customer_Id")));
        try {
            JSONObject resPropsJson = data.getJSONObject("resource_props");
            Properties resProps = new Properties();
            List<String> longArrayTypeKeys = new ArrayList<String>(Arrays.asList("newlyAddedResourcesLongList", "removedResourcesLongList", "GroupMemberLongList", "TechnicianLongList", "deletedResources"));
            Iterator<String> iterator = resPropsJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Only the five listed keys become Long[] through Jackson, and affectedCGDetails a
                // list of Hashtables with Long numbers. Callers cast exactly these keys. Every other
                // key keeps the value org.json holds, such as a String, Number, Boolean, JSONArray
                // or JSONObject.
                if (longArrayTypeKeys.contains(key)) {
                    resProps.put(key, new ObjectMapper().readValue(resPropsJson.get(key).toString(), Long[].class));
                } else if (key.equals("affectedCGDetails")) {
                    resProps.put(key, new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS).readValue(resPropsJson.get(key).toString(), new TypeReference<ArrayList<Hashtable>>() {}));
                } else {
                    resProps.put(key, resPropsJson.get(key));
                }
            }
            cgEvent.cgProperties = resProps;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while parsing CP Properties");
        }
        return cgEvent;
    }
    
    /**
     * Brings one domain's metadata parameters and entries up to date for a customer, then
     * generates its metadata. Only SyMException and DataAccessException are caught here; other
     * exceptions reach the caller's catch.
     */
    public void generatePatchVulMetaDataForNewDomains(String netBiasName, Long customerID) {
        try {
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            PatchUtil patchUtil = PatchUtil.getInstance();
            // Stored in seconds. 12345678 ms becomes "12345", and all six resource parameters
            // below get this same value.
            Long startTime = new Long(System.currentTimeMillis() / 1000L);            
            logger.log(Level.INFO,"Updating metadata for PatchResources  and customerID " + customerID + " and netBiasName " + netBiasName);
            metaDataUtil.addOrUpdateMetaDataParam("PatchResources", startTime.toString(), netBiasName, customerID);
            logger.log(Level.INFO,"Updated Meta data for PatchResources");

            logger.log(Level.INFO,"Updating metadata for MacPatchResources  and customerID " + customerID + " and netBiasName " + netBiasName);
            metaDataUtil.addOrUpdateMetaDataParam("MacPatchResources", startTime.toString(), netBiasName, customerID);
            logger.log(Level.INFO,"Updated Meta data for MacPatchResources");

            logger.log(Level.INFO,"Updating metadata for LinuxPatchResources  and customerID " + customerID + " and netBiasName " + netBiasName);
            metaDataUtil.addOrUpdateMetaDataParam("LinuxPatchResources", startTime.toString(), netBiasName, customerID);
            logger.log(Level.INFO,"Updated Meta data for LinuxPatchResources");

            logger.log(Level.INFO,"Updating metadata for VulnerableResources  and customerID " + customerID + " and netBiasName " + netBiasName);
            metaDataUtil.addOrUpdateMetaDataParam("VulnerableResources", startTime.toString(), netBiasName, customerID);
            logger.log(Level.INFO,"Updated Meta data for VulnerableResources");

            logger.log(Level.INFO,"Updating metadata for ComplianceResources  and customerID " + customerID + " and netBiasName " + netBiasName);
            metaDataUtil.addOrUpdateMetaDataParam("ComplianceResources", startTime.toString(), netBiasName, customerID);
            logger.log(Level.INFO,"Updated Meta data for ComplianceResources");

            logger.log(Level.INFO,"Updating metadata for LinuxComplianceResources  and customerID " + customerID + " and netBiasName " + netBiasName);
            metaDataUtil.addOrUpdateMetaDataParam("LinuxComplianceResources", startTime.toString(), netBiasName, customerID);
            logger.log(Level.INFO,"Updated Meta data for LinuxComplianceResources");

            logger.log(Level.INFO,"Updating metadata for ProductCodes and customerID " + customerID + " and netBiasName " + netBiasName);
            String mdParamName = "ProductCodes";
            String mdParamValue = EMSProductUtil.getEMSProductCode().toString();
            metaDataUtil.addOrUpdateMetaDataParam(mdParamName, mdParamValue, netBiasName, customerID);
            logger.log(Level.INFO,"Updated Meta data for ProductCodes");

            // A missing setting leaves the parameter unchanged. Only the exact text "true" maps to
            // "Enabled"; any other value maps to "Disabled".
            String paramValue = patchUtil.getPatchDBParameter("PatchNowMiniWindow");
            if (paramValue != null) {
                metaDataUtil.addOrUpdateMetaDataParam("PatchNowMiniWindow", paramValue.equals("true") ? "Enabled" : "Disabled", netBiasName, customerID);
            }

            paramValue = patchUtil.getPatchDBParameter("AdvancePostponeOption");
            if (paramValue != null) {
                metaDataUtil.addOrUpdateMetaDataParam("AdvancePostponeOption", paramValue.equals("true") ? "Enabled" : "Disabled", netBiasName, customerID);
            }

            paramValue = patchUtil.getPatchDBParameter("Patch_Direct_Download_DC");
            if (paramValue != null) {
                metaDataUtil.addOrUpdateMetaDataParam("Patch_Direct_Download_DC", paramValue.equals("true") ? "Enabled" : "Disabled", netBiasName, customerID);
            }

            paramValue = patchUtil.getPatchDBParameter("Patch_Direct_Download_DS");
            if (paramValue != null) {
                metaDataUtil.addOrUpdateMetaDataParam("Patch_Direct_Download_DS", paramValue.equals("true") ? "Enabled" : "Disabled", netBiasName, customerID);
            }

            paramValue = patchUtil.getPatchDBParameter("FPDirectDownload");
            // Stored as the raw setting value, not mapped to Enabled or Disabled.
            if (paramValue != null) {
                metaDataUtil.addOrUpdateMetaDataParam("FPDirectDownload", paramValue, netBiasName, customerID);
            }

            DataObject patchDBDO = PatchDBHandler.getInstance().getPatchDataBaseSettingDO();
            PatchDBHandler.getInstance().generatePatchDataBaseSettingsForSingleCustomer(patchDBDO, netBiasName, customerID);

            PatchSummaryUtil.getInstance();
            PatchSummaryUtil.generateDiffScanSettingsXML(netBiasName, customerID);

            logger.log(Level.INFO,"Updating metadata for " + "deployment-policies" + " and customerID " + customerID + " and netBiasName " + netBiasName);
            metaDataUtil.addOrUpdateMetaData("deployment-policies", customerID, netBiasName);
            logger.log(Level.INFO,"Updated Meta data for " + "deployment-policies");

            // Each decline entry is written only when its table holds rows for this customer.
            if (PatchUtil.getInstance().hasEntryInDeclineTable("DCDeclinedFamily", customerID)) {
                logger.log(Level.INFO,"Updating metadata for " + "declined-family" + " and customerID " + customerID + " and netBiasName " + netBiasName);
                metaDataUtil.addOrUpdateMetaData("declined-family", customerID, netBiasName);
                logger.log(Level.INFO,"Updated Meta data for " + "declined-family");
            }

            if (PatchUtil.getInstance().hasEntryInDeclineTable("DCDeclinedApplications", customerID)) {
                logger.log(Level.INFO,"Updating metadata for " + "declined-applications" + " and customerID " + customerID + " and netBiasName " + netBiasName);
                metaDataUtil.addOrUpdateMetaData("declined-applications", customerID, netBiasName);
                logger.log(Level.INFO,"Updated Meta data for " + "declined-applications");
            }

            if (PatchUtil.getInstance().hasEntryInDeclineTable("DeclinedPatches", customerID)) {
                logger.log(Level.INFO,"Updating metadata for " + "declined-patches" + " and customerID " + customerID + " and netBiasName " + netBiasName);
                metaDataUtil.addOrUpdateMetaData("declined-patches", customerID, netBiasName);
                logger.log(Level.INFO,"Updated Meta data for " + "declined-patches");
            }

            if (PatchUtil.getInstance().hasEntryInDeclineTable("DeclinedVulnerabilities", customerID)) {
                logger.log(Level.INFO,"Updating metadata for declined-vulnerabilities and customerID " + customerID + " and netBiasName " + netBiasName);
                metaDataUtil.addOrUpdateMetaData("declined-vulnerabilities", customerID, netBiasName);
                logger.log(Level.INFO,"Updated Meta data for declined-vulnerabilities");
            }

            if (PatchUtil.getInstance().hasEntryInDeclineTable("DeclinedMisConfigurations", customerID)) {
                logger.log(Level.INFO,"Updating metadata for declined-misconfiguration and customerID " + customerID + " and netBiasName " + netBiasName);
                metaDataUtil.addOrUpdateMetaData("declined-misconfiguration", customerID, netBiasName);
                logger.log(Level.INFO,"Updated Meta data for declined-misconfiguration");
            }

            if (PatchUtil.getInstance().hasEntryInDeclineTable("DeclinedHardening", customerID)) {
                logger.log(Level.INFO,"Updating metadata for declined-hardening and customerID " + customerID + " and netBiasName " + netBiasName);
                metaDataUtil.addOrUpdateMetaData("declined-hardening", customerID, netBiasName);
                logger.log(Level.INFO,"Updated Meta data for declined-hardening");
            }

            if (PatchUtil.getInstance().hasEntryInDeclineTable("VMDeclinedApplications", customerID)) {
                logger.log(Level.INFO,"Updating metadata for declined-risk-sw and customerID " + customerID + " and netBiasName " + netBiasName);
                metaDataUtil.addOrUpdateMetaData("declined-risk-sw", customerID, netBiasName);
                logger.log(Level.INFO,"Updated Meta data for declined-risk-sw");
            }

            // Approved patches are written only when master metadata for them already exists for
            // the customer.
            boolean isMasterMetaPresent = metaDataUtil.isMasterMetaDataPresent("approved-patches", customerID);
            if (isMasterMetaPresent) {
                logger.log(Level.INFO,"Updating metadata for " + "approved-patches" + " and customerID " + customerID + " and netBiasName " + netBiasName);
                metaDataUtil.addOrUpdateMetaData("approved-patches", customerID, netBiasName);
                logger.log(Level.INFO,"Updated Meta data for " + "approved-patches");
            }
            metaDataUtil.addOrUpdateMetaData("AgentComponentSettings", customerID, netBiasName);
            logger.log(Level.INFO,"Updated Meta data for AgentComponentSettings");
            logger.log(Level.INFO,"Updating the metadataparam ManualApproveEnabled and customerID " + customerID + " and netBiasName " + netBiasName);
            String isManualApproveEnabled = String.valueOf(PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerID, "PATCH_APPROVAL"));
            metaDataUtil.addOrUpdateMetaDataParam("ManualApproveEnabled", isManualApproveEnabled, netBiasName, customerID);
            logger.log(Level.INFO,"Updated metadataparams ManualApproveEnabled:  for customer " + customerID);
            PatchUploadUtil.generateUploadedPatchJSON(customerID, netBiasName);
            // Runs after every parameter and entry above has been updated for this domain.
            metaDataUtil.generateMetaData(customerID, netBiasName);
        } catch (SyMException ex) {
            Logger.getLogger(PMPSoMADListenerImpl.class.getName()).log(Level.SEVERE, null, ex);
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception in generatePatchVulMetaDataForNewDomains : ", ex);
        }
    }
}
