/*
 * Takes inventory items from a processing queue and, depending on the integration mode flags read
 * from SolutionUtil, either turns them into content for an asset post or asks for an on-demand
 * scan instead. processData passes each item to desktopDataPost. That method picks the JSON
 * builder (desktopDataPostforJSON) or the XML builder (desktopDataPostforXML) by queueDataType. It
 * then hands the resulting HashMap to SDPODInvDataPopulator.createXMLFile or
 * SDPInvDataPost.postXMLContent. Every path that fails writes a status row through postStatus or
 * triggers a rescan, so one bad item never stops the queue. The remaining private helpers write
 * fixed-width lines to a separate access logger.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMComputerUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.xml.sax.SAXParseException;

public class SDPInvDataProcessor extends DCQueueDataProcessor {
    
    /**
     * Receives the flow and error messages for the integration; the second logger only gets the
     * column-formatted access lines built by doAccessLogEntries.
     */
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static Logger sdpaccesslogger = Logger.getLogger("SDPAccessLog");
    private static String sourceClass = "SDPInvDataProcessor";
    
    /**
     * Entry point for the queue: ignores a null item and catches every exception, so a failure in
     * one item is only logged and never reaches the queue framework.
     */
    @Override
    public void processData(DCQueueData qData){
        String sourceMethod = "processData";
        try {
            if(qData == null) {
                logger.log(Level.WARNING, "Data is empty or null: {0}  ", qData);
                return;
            }
            SyMLogger.info(logger,sourceClass,sourceMethod,"Processing started for test : "+qData.fileName);
            int queDataType = qData.queueDataType;

            desktopDataPost(qData);
         
        } catch (Exception e) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Exception in SDPInvDataProcessor ",e);
        }
    }

    /**
     * Prefers the RESOURCE_ID carried in the AgentParams section of the JSON. Only when it is
     * absent does it look up the computer by name, domain, customer, UNIQUE_VALUE and OS_PLATFORM.
     * An empty OS_PLATFORM string becomes a null platform rather than a parse error. A non-numeric
     * RESOURCE_ID or OS_PLATFORM throws NumberFormatException to the caller.
     */
    public static Long getResourceID(String compName, String domainName,Long customerID,JSONObject invJSON){
        Long resourceID = null;                
        String resourceid = SDPInvDataPopulator.getInstance().getDiffJSONValue(invJSON, "AgentParams", "RESOURCE_ID", 1);
        if (resourceid != null) {
            resourceID = Long.valueOf(resourceid);
        }else{                                
            String uniqueValue = SDPInvDataPopulator.getInstance().getDiffJSONValue(invJSON, "AgentParams", "UNIQUE_VALUE", 1);
            String osPlatFormStr= SDPInvDataPopulator.getInstance().getDiffJSONValue(invJSON, "AgentParams", "OS_PLATFORM", 1);
            Integer osPlatForm = null;
            if(osPlatFormStr != null && !osPlatFormStr.equalsIgnoreCase("")){
                osPlatForm = Integer.parseInt(osPlatFormStr);
            }
            resourceID = SoMComputerUtil.getResourceID(new Computer(compName, domainName, customerID, uniqueValue, osPlatForm));
        }
        return resourceID;
    }

    /**
     * Decides, per queue item, between posting built content and requesting a full on-demand scan.
     * Type 3 items are checked against the post-status tables first. Type 171 items are always
     * built from JSON, and every other type from XML. Locals declared outside the try remain
     * visible to the catch block, which reuses whatever values were assigned before the failure.
     */
    private void desktopDataPost(DCQueueData qData){
        String sourceMethod = "desktopDataPost";
        String computerName = "";
        String domainNetbiosName = "";
        Long customerID = null;
        String uniqueValue = null;
        Integer osPlatform = null;
        Long resourceID = null;
        try {
            String strJSON = null;
            JSONObject invJSON = null;
            HashMap hsContentForPost = new HashMap();
            customerID = qData.customerID;
            boolean isDiffdata=false;
             // The mode flags are read once here and drive both the pre-check block and the later
             // choice of post target, so a mode change during processing does not split the item
             // between targets.
             boolean bServiceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
            boolean bServiceDeskAssetEnabled = SolutionUtil.getInstance().isInvIntegrationMode();
            boolean bserviceDeskODEnabled = SolutionUtil.getInstance().isSDPODIntegrationMode();
            boolean bServiceDeskODAssetEnabled = SolutionUtil.getInstance().isInvIntegrationMode();
            boolean bAssetExplorerEnabled = SolutionUtil.getInstance().isAEIntegrationMode();
            boolean onpremIntegration = SolutionUtil.getInstance().getIntegrationParams("ONPREM_INTEG");
            // Records a tracking event for the active mode before any parsing, so an item is
            // counted even if it later fails.
            if (bserviceDeskODEnabled) {
                    SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4005);
            }else{
                    SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPDC(5000);
            }
            // Type 3 carries JSON with an AgentParams section and is treated as diff data
            // throughout, including the DIFF_DATA label and the scan fallback in the catch block.
            if(qData.queueDataType == 3){
                strJSON = (String)qData.queueData;
                invJSON = new JSONObject(strJSON);
                computerName =  SDPInvDataPopulator.getInstance().getDiffJSONValue(invJSON, "AgentParams", "COMPUTER_NAME", 1);
                String customerId=null;
                customerId  = SDPInvDataPopulator.getInstance().getDiffJSONValue(invJSON, "AgentParams", "CUSTOMER_ID", 1);
                // The customer ID in the JSON replaces the one on the queue item; a missing value
                // makes Long.valueOf throw, which sends the item to the catch block's scan
                // fallback.
                customerID = Long.valueOf(customerId);
                domainNetbiosName =  SDPInvDataPopulator.getInstance().getDiffJSONValue(invJSON, "AgentParams", "DOMAIN_NETBIOS_NAME", 1);
                resourceID = getResourceID(computerName, domainNetbiosName, customerID, invJSON);
                Long auditID = InventoryDataPopulator.getAuditID(resourceID, invJSON, false);
                Long technicianID = InvUtil.getInstance().getTechIDForAudit(auditID, customerID);
                Persistence per = SyMUtil.getPersistence();
                // Because && binds tighter than ||, this reads ((service desk or asset explorer)
                // and asset integration) or onpremIntegration, so onpremIntegration alone is
                // enough to enter this branch.
                if((bServiceDeskEnabled || bAssetExplorerEnabled) && bServiceDeskAssetEnabled || onpremIntegration){
                    Criteria crit= new Criteria(Column.getColumn("DCSDPAssetPostStatus", "RESOURCE_ID"),resourceID, QueryConstants.EQUAL);
                    DataObject postTableObject = per.get("DCSDPAssetPostStatus", crit);
                    boolean isFullScanNeed = false;
                    // No status row means the resource has never been posted, so a full scan is
                    // requested and the diff is not sent; the method returns without posting
                    // anything.
                    if(postTableObject.isEmpty()){
                        try{
                            SyMLogger.info(logger, SDPInvDataProcessor.class.getSimpleName(), "desktopDataPost", "Going to initiate ondemand scan");
                            SDPInvDataPopulator.getInstance().initiateOndemandScan(resourceID,auditID,domainNetbiosName,technicianID,customerID);
                            return;
                        }catch(Exception ex){
                            SyMLogger.error(logger, SDPInvDataProcessor.class.getSimpleName(), "desktopDataPost", "Exception in SDPInvDataProcessor.desktopDataPost ", ex);
                            return;
                        }
                    }else if(!postTableObject.isEmpty()){
                        Row row = postTableObject.getRow("DCSDPAssetPostStatus");
                        // The stored flag makes the next diff be replaced by a full scan, for
                        // example after an earlier failure recorded through postStatus with
                        // isFullScanNeeded set to true.
                        isFullScanNeed = (boolean)row.get("IS_FULL_SCAN_NEEDED");
                        if(isFullScanNeed){
                            try{
                                SyMLogger.info(logger, SDPInvDataProcessor.class.getSimpleName(), "desktopDataPost", "isfullscannneeded is true going to initiate full scan");
                                SDPInvDataPopulator.getInstance().initiateOndemandScan(resourceID,auditID,domainNetbiosName,technicianID,customerID);
                                return;
                            }catch(Exception ex){
                                SyMLogger.error(logger, SDPInvDataProcessor.class.getSimpleName(), "desktopDataPost", "Exception in SDPInvDataProcessor.desktopDataPost ", ex);
                                return;
                            }
                        }
                        isDiffdata = true;
                        hsContentForPost = desktopDataPostforJSON(qData);
                        SyMLogger.info(logger,SDPInvDataProcessor.class.getSimpleName(),"desktopDataPost","Getting diff JSON data for Desktop; queueDataType = "+qData.queueDataType);
                    }
                }else if(bserviceDeskODEnabled && bServiceDeskODAssetEnabled){
                    Criteria crit = new Criteria(Column.getColumn("SDPODAssetStatus", "RESOURCE_ID"), resourceID,QueryConstants.EQUAL);
                    DataObject postStatusObject = per.get("SDPODAssetStatus", crit);                    
                    long isFullScanNeed = 0;
                    // A resource with no asset status row has no baseline to apply a diff to, so a
                    // full scan is requested. There is no inner try here, so a failure falls
                    // through to the outer catch, which for type 3 also requests a scan.
                    if(postStatusObject.isEmpty()){
                        SyMLogger.info(logger, SDPInvDataProcessor.class.getSimpleName(), "desktopDataPost", "Computer is not available in serviceDesk Plus ondemand going to initiate full scan");
                        SDPInvDataPopulator.getInstance().initiateOndemandScan(resourceID,auditID,domainNetbiosName,technicianID,customerID);
                        return;
                    }
                    Criteria crit1 = new Criteria(Column.getColumn("SDPODAssetProcessedDetails", "RESOURCE_ID"), resourceID,QueryConstants.EQUAL);
                    // The criteria already require NEXT_SCAN_STATUS to equal 1, so any returned
                    // row marks a pending full scan, and an empty result means the diff can be
                    // built and posted.
                    Criteria crit2 = new Criteria(Column.getColumn("SDPODAssetProcessedDetails", "NEXT_SCAN_STATUS"), 1, QueryConstants.EQUAL);
                    crit = crit1.and(crit2);
                    DataObject postTableObject = per.get("SDPODAssetProcessedDetails", crit);
                    if(postTableObject.isEmpty()){
                        isDiffdata = true;
                        hsContentForPost = desktopDataPostforJSON(qData);
                        SyMLogger.info(logger,SDPInvDataProcessor.class.getSimpleName(),"desktopDataPost","Getting Full JSON data for Desktop; queueDataType = "+qData.queueDataType);
                    }
                    if(!postTableObject.isEmpty()){
                        Row r = postTableObject.getRow("SDPODAssetProcessedDetails");
                        isFullScanNeed = (long)r.get("NEXT_SCAN_STATUS");
                        if(isFullScanNeed == 1){
                            try{
                                SyMLogger.info(logger, SDPInvDataProcessor.class.getSimpleName(), "desktopDataPost", "isfullscan needed is true going to initiate full scan");
                                SDPInvDataPopulator.getInstance().initiateOndemandScan(resourceID,auditID,domainNetbiosName,technicianID,customerID);
                                return;
                            }catch(Exception ex){
                                SyMLogger.error(logger, SDPInvDataProcessor.class.getSimpleName(), "desktopDataPost", "Exception in SDPInvDataProcessor.desktopDataPost ", ex);
                                return;
                            }
                        }else{
                            isDiffdata=true;
                            hsContentForPost = desktopDataPostforJSON(qData);
                            SyMLogger.info(logger,SDPInvDataProcessor.class.getSimpleName(),"desktopDataPost","Getting diff JSON data for Desktop; queueDataType = "+qData.queueDataType);
                        }
                    }
                }
            }else if(qData.queueDataType == 171){
                hsContentForPost = desktopDataPostforJSON(qData);
                SyMLogger.info(logger,SDPInvDataProcessor.class.getSimpleName(),"desktopDataPost","Getting JSON data for Desktop; queueDataType = "+qData.queueDataType);
            } else{
                hsContentForPost = desktopDataPostforXML(qData);
                SyMLogger.info(logger,SDPInvDataProcessor.class.getSimpleName(),"desktopDataPost","Getting XML data for Desktop; queueDataType = "+qData.queueDataType);

            }
            
            // The label only distinguishes type 171; every other type, including JSON type 3, is
            // logged as XML.
            String log = (qData.queueDataType==171) ? "Sending JSON" : "Sending XML";
            // On-demand target: the computer identity is taken from the built map rather than from
            // the earlier locals, because the builder may have resolved it differently.
            if (bserviceDeskODEnabled && bServiceDeskODAssetEnabled){
                SyMLogger.info(logger,SDPInvDataProcessor.class.getSimpleName(),"desktopDataPost",log+" Data to SDPOD Server");
                String sdpodXMLContent = (String)hsContentForPost.get("xmlcontent");
                String sdpodComputerName = (String)hsContentForPost.get("computername");
                // String.valueOf turns a missing map entry into the text "null". The check below
                // therefore compares against that string and falls back to a lookup by computer
                // identity.
                String domain = String.valueOf(hsContentForPost.get("domain"));
                computerName = sdpodComputerName;
                domainNetbiosName = domain;
                String resource = String.valueOf(hsContentForPost.get("resourceid"));
                uniqueValue = (String)hsContentForPost.get("UNIQUE_VALUE");
                osPlatform = (Integer)hsContentForPost.get("OS_PLATFORM");
                if (resource !=null && !resource.equalsIgnoreCase("null") ){
                    resourceID = Long.parseLong(resource);
                }else{
                    resourceID = SoMComputerUtil.getResourceID(new Computer(computerName, domainNetbiosName, customerID, uniqueValue, osPlatform));
                }
                int isDiff=0;
                // Defaults for full data are audit 0 and isDiff 0; only type 3 recomputes the
                // audit ID and sets isDiff to 2 for the file writer.
                Long auditID = (long) 0;
                if(qData.queueDataType == 3){
                    strJSON = (String)qData.queueData;
                    invJSON = new JSONObject(strJSON);
                    auditID = InventoryDataPopulator.getAuditID(resourceID, invJSON, false);
                    isDiff = 2;
                }
                // The SaaS variant also receives the queue item itself; the other variant gets
                // only the content and identifiers.
                if(CustomerInfoUtil.getInstance().isSAS()){
                    SDPODInvDataPopulator.getInstance().createXMLFile(sdpodXMLContent, sdpodComputerName, resourceID, auditID, isDiff,qData);
                }else{
                    SDPODInvDataPopulator.getInstance().createXMLFile(sdpodXMLContent, sdpodComputerName, resourceID, auditID, isDiff);                    
                }

                return;
            }else if((bServiceDeskEnabled || bAssetExplorerEnabled) && bServiceDeskAssetEnabled || onpremIntegration){
                SyMLogger.info(logger,SDPInvDataProcessor.class.getSimpleName(),"desktopDataPost",log+" Data to SDP Server");
                computerName = String.valueOf(hsContentForPost.get("computername"));
                domainNetbiosName = String.valueOf(hsContentForPost.get("domain"));
                uniqueValue = (String)hsContentForPost.get("UNIQUE_VALUE");
                osPlatform = (Integer)hsContentForPost.get("OS_PLATFORM");
                // The resource is looked up from the map's computer identity, and the map's own
                // resourceid decides which value wins. If it is absent, the looked-up value is
                // stored. If it is "0", it is replaced with the looked-up value. Any other value
                // overrides the lookup.
                resourceID = SoMComputerUtil.getResourceID(new Computer(computerName, domainNetbiosName, customerID, uniqueValue, osPlatform));
                String resource = String.valueOf(resourceID);
                if (hsContentForPost.get("resourceid") == null){
                    hsContentForPost.put("resourceid", resource);
                }else if(hsContentForPost.get("resourceid").toString().equalsIgnoreCase("0")){
                    hsContentForPost.put("resourceid", resource);
                    resourceID = Long.parseLong(resource);
                }else{
                    resourceID = Long.parseLong(hsContentForPost.get("resourceid").toString());
                }
                // For bundled MSP setups this re-puts the CustomerID and RemoteOfficeID keys that
                // the builder methods already add, overwriting them with the same values.
                if (CustomerInfoUtil.getInstance().isMSP() && SolutionUtil.getInstance().isBundledIntegration()) {
                    setHsContentForPost(qData,hsContentForPost);
                }
                // Posts default to full data, and only type 3 is relabelled as a diff. The diff
                // case adds the domain, technician and audit IDs that the receiving side needs to
                // match the diff to its audit.
                hsContentForPost.put("isDiff","no");
                if(qData.queueDataType == 3){
                    strJSON = (String)qData.queueData;
                    invJSON = new JSONObject(strJSON);
                    Long auditID = InventoryDataPopulator.getAuditID(resourceID, invJSON, false);
                    domainNetbiosName =  SDPInvDataPopulator.getInstance().getDiffJSONValue(invJSON, "AgentParams", "DOMAIN_NETBIOS_NAME", 1);
                    Long technicianID = InvUtil.getInstance().getTechIDForAudit(auditID, customerID);
                    hsContentForPost.put("domainName", domainNetbiosName);
                    hsContentForPost.put("technicianId", String.valueOf(technicianID));
                    hsContentForPost.put("auditId", String.valueOf(auditID));
                    hsContentForPost.put("isDiff","yes");
                }
                hsContentForPost.put("customerID", String.valueOf(customerID));
                SDPInvDataPost.getInstance().postXMLContent(hsContentForPost);
            }    
        } catch (Exception e) {
            // This is a fresh local that shadows the try block's flag, so the decision depends
            // only on queueDataType. Type 3 failures are retried as a full scan, and all others
            // are recorded as a failed post.
            boolean isDiffdata = false;
            if(qData.queueDataType == 3){
                isDiffdata = true;
            }
            if (isDiffdata){
                try {
                    String strJSON = (String)qData.queueData;                                       
                    JSONObject invJSON = new JSONObject(strJSON);
                    // The domain is re-read from the JSON, but computerName and customerID keep
                    // the values assigned before the failure. If parsing failed early, these are
                    // still "" and qData.customerID.
                    domainNetbiosName =  SDPInvDataPopulator.getInstance().getDiffJSONValue(invJSON, "AgentParams", "DOMAIN_NETBIOS_NAME", 1);
                    resourceID = getResourceID(computerName, domainNetbiosName, customerID, invJSON);
                    Long auditID = InventoryDataPopulator.getAuditID(resourceID, invJSON, false);
                    Long technicianID = InvUtil.getInstance().getTechIDForAudit(auditID, customerID);
                    boolean bServiceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
                    // The 5004 tracking event is added only in service-desk integration mode; the
                    // 4005 call on the next line runs unconditionally despite its indentation.
                    if(bServiceDeskEnabled){
                        SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPDC(5004);
                    }
                        SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4005);
                    SDPInvDataPopulator.getInstance().initiateOndemandScan(resourceID,auditID,domainNetbiosName,technicianID,customerID);                    
                }catch (Exception ex) {
                    SyMLogger.error(logger,SDPInvDataProcessor.class.getSimpleName(),"desktopDataPost","Exception in SDPInvDataProcessor.desktopDataPost ",ex);                    
                }
            }else{
                SyMLogger.error(logger,SDPInvDataProcessor.class.getSimpleName(),"desktopDataPost","Exception in SDPInvDataProcessor.desktopDataPost ",e);
                // Records a failed post with isFullScanNeeded set to true. On a later type 3 item,
                // desktopDataPost reads IS_FULL_SCAN_NEEDED and requests a full scan instead of
                // posting a diff.
                postStatus("Problem in processing queue data", computerName, domainNetbiosName, customerID, false,isDiffdata,true,resourceID);
            }
        }
    }
            
    /**
     * Fills a map with the content to post from the queued JSON. Customer and branch names are
     * added only when both IDs are present. SDPInvDataPopulator.contentForSDPXMLforJSON then adds
     * the rest, including the computername, domain and resourceid keys that callers read. On
     * failure the partially filled map is still returned, never null.
     */
    public static HashMap desktopDataPostforJSON(DCQueueData qData){
        String sourceMethod = "desktopDataPostforJSON";
        String computerName = "";
        Long customerID = null;
        Long remoteOfficeID = null;
        String customerName = "";              
        String domainNetbiosName = "";
        String resourceID = "";
        HashMap hsContentForPost = new HashMap();
        try {            
            String strJSON = (String)qData.queueData;
            
            JSONObject invJSON = new JSONObject(strJSON);
            customerID = qData.customerID;
            remoteOfficeID = qData.remoteOfficeID;

            if (CustomerInfoUtil.getInstance().isMSP() && SolutionUtil.getInstance().isBundledIntegration()) {
                setHsContentForPost(qData,hsContentForPost);
            }
            
            // Both IDs must be non-null; with only one of them present, neither name is added to
            // the map.
            if(customerID !=null && remoteOfficeID!=null){
                customerName=CustomerInfoUtil.getInstance().getCustomerNameFromID(customerID);
                String branchOfficeName =BranchOfficeUtil.getBranchNameFromBranchId(remoteOfficeID);
                hsContentForPost.put("customername", customerName);
                hsContentForPost.put("remoteofficename", branchOfficeName);
            }           
            SDPInvDataPopulator.getInstance().contentForSDPXMLforJSON(qData,invJSON,hsContentForPost);
            // These reads exist only so the catch block can report the failure. Because they run
            // after the populator, a failure inside the populator leaves resourceID as "" and
            // domain as "".
            domainNetbiosName = (String) hsContentForPost.get("domain");
            resourceID = (String) hsContentForPost.get("resourceid");
        } catch (Exception e) {
            boolean isDiffdata = false;
            if(qData.queueDataType == 3){
                isDiffdata = true;
            }
            JSONObject scanDetails = new JSONObject();
            
            scanDetails.put("PARSE_ERROR", e.getMessage());
            // The access-log entry is keyed as computername.domainName taken from whatever the map
            // held at failure time; missing keys become empty strings, giving "." when nothing was
            // filled.
            SDPInvDataPopulator.getInstance().setSdpAccessLog(7,
                    String.valueOf(hsContentForPost.getOrDefault("computername","")+"."+String.valueOf(hsContentForPost.getOrDefault("domainName",""))),
                    String.valueOf(hsContentForPost.getOrDefault("auditId","")),
                    isDiffdata ? "DIFF_DATA":"FULL_DATA",
                    scanDetails.toString());
            SyMLogger.error(logger,SDPInvDataProcessor.class.getSimpleName(),sourceMethod,"Exception in SDPInvDataProcessor.desktopDataPostforJSON ",e);
            // An empty or null resourceID is passed as null, so postStatus resolves the resource
            // from the computer name and domain. For example, "" becomes null, while "1203"
            // becomes 1203L.
            postStatus("Problem in processing queue data", computerName, domainNetbiosName, customerID, false,isDiffdata,true,(resourceID == null || resourceID.isEmpty()) ? null : Long.valueOf(resourceID));
        }
        return hsContentForPost;
    }
    /**
     * XML counterpart of desktopDataPostforJSON: converts the XML to a DataObject, adds the same
     * customer and branch keys, and lets contentForSDPXML fill the rest. It differs in one case:
     * if parsing still fails after non-printable characters are stripped, it returns null instead
     * of a map.
     */
    public static HashMap desktopDataPostforXML(DCQueueData qData){
        String sourceMethod = "desktopDataPostforXML";
        String computerName = "";
        String domainNetbiosName = "";
        Long customerID = null;
        Long remoteOfficeID = null;
        String customerName = "";                
        HashMap hsContentForPost = new HashMap();
        try {            
            String strXml = (String)qData.queueData;
            SyMLogger.info(logger,SDPInvDataProcessor.class.getSimpleName(),sourceMethod,"collected XML data from DCQueue class");
            InvUtil utilObj = new InvUtil();
            DataObject invDataDO = null;
            // A SAXParseException gets one retry with non-printable characters removed. A second
            // failure of any kind is only logged, with no status row or access-log entry.
            try{
                invDataDO = utilObj.convertInventoryXMLtoDataObject(strXml);
            }catch(SAXParseException ex){
                logger.log(Level.WARNING, "SAXParseException "+"()"+"Processing started for test : "+qData.fileName, ex);
                try{
                    logger.log(Level.WARNING, "SAX Parse Exception occured. So gonna remove non-printable chars.");
                    String strTemp  = utilObj.removeNonPrintableChar(strXml);
                    invDataDO       = utilObj.convertInventoryXMLtoDataObject(strTemp);
                }catch(Exception e){
                    logger.log(Level.WARNING, "Exception "+"()"+"Processing started for test : "+qData.fileName, e);
                    return null;
                }
            }
            customerID = qData.customerID;
            remoteOfficeID = qData.remoteOfficeID;

            if (CustomerInfoUtil.getInstance().isMSP() && SolutionUtil.getInstance().isBundledIntegration()) {
                setHsContentForPost(qData,hsContentForPost);
            }
            
            if(customerID !=null && remoteOfficeID!=null){
                customerName=CustomerInfoUtil.getInstance().getCustomerNameFromID(customerID);
                String branchOfficeName =BranchOfficeUtil.getBranchNameFromBranchId( remoteOfficeID);
                hsContentForPost.put("customername",customerName );
                hsContentForPost.put("remoteofficename", branchOfficeName);
            }
              
            SDPInvDataPopulator.getInstance().contentForSDPXML(qData,invDataDO,hsContentForPost);
            domainNetbiosName = (String)hsContentForPost.get("domain");
        } catch (Exception e) {
            boolean isDiffdata = false;
            // The diff flag here mirrors the JSON builder, so type 3 failures are still recorded
            // as diff data even though this method handles XML.
            if(qData.queueDataType == 3){
                isDiffdata = true;
            }
            JSONObject scanDetails = new JSONObject();
            scanDetails.put("XML_PARSE_ERROR", e.getMessage());
            scanDetails.put("QUEUE_FILE_NAME", qData.fileName);
            SDPInvDataPopulator.getInstance().setSdpAccessLog(
                    8,
                    String.valueOf(hsContentForPost.getOrDefault("computername","")+"."+String.valueOf(hsContentForPost.getOrDefault("domainName",""))),
                    String.valueOf(hsContentForPost.getOrDefault("auditId","")),
                    qData.queueDataType == 3 ? "DIFF_DATA":"FULL_DATA",
                    scanDetails.toString());
            SyMLogger.error(logger,SDPInvDataProcessor.class.getSimpleName(),sourceMethod,"Exception in SDPInvDataProcessor.desktopDataPostforXML ",e);
            // Passes null as the resource so postStatus looks it up by name and domain.
            // computerName is never assigned in this method, so it is always "" at this point.
            postStatus("Problem in processing queue data", computerName, domainNetbiosName, customerID, false,isDiffdata,true,null);
        }
        return hsContentForPost;
    }
    /**
     * Adds the IDs under capitalised keys, separate from the lowercase keys the populators use. A
     * null remote office becomes "", while a null customer becomes the text "null" through
     * String.valueOf.
     */
    private static void setHsContentForPost(DCQueueData queuedata, HashMap hsContentForPost){
        hsContentForPost.put("CustomerID",String.valueOf(queuedata.customerID));
        hsContentForPost.put("RemoteOfficeID",String.valueOf(queuedata.remoteOfficeID == null ? "" : queuedata.remoteOfficeID));
    }

    /**
     * Writes the two header lines to the access logger when the log file under server.home is
     * missing or has fewer than three lines. Trace: the first two reads raise count to 1 and then
     * 2, and the third read finds count >= 2 and sets bRet. A file with exactly two lines
     * therefore ends the loop with bRet false, and the header is written again.
     */
    private void doAccessFileHandling() {
        String sourceMethod = "doAccessFileHandling";
        try{
            boolean bRet=false;
            int count=0;
            
            String logFilePath= System.getProperty("server.home")+"\\logs\\sdpaccesslog0.txt";
            File file  = new File(logFilePath);
            if(file.exists()){
                FileReader fr = new FileReader(file);
                LineNumberReader ln = new LineNumberReader(fr);               
                while(ln.readLine() != null){
                    //ln not skipping the first line
                    if(count>=2){
                            bRet=true;
                            break;
                    }
                    count++;
                }
                // The readers are closed only on the success path; an exception while reading
                // skips both close calls and goes straight to the catch block.
                ln.close();
                fr.close();
            }else{
                SyMLogger.info(logger,SDPInvDataProcessor.class.getSimpleName(),sourceMethod,"File does not exists!");
                bRet=false;
            }
            
            if(!bRet){
                SyMLogger.info(logger,SDPInvDataProcessor.class.getSimpleName(),sourceMethod,"sdpaccesslog0.log -> DATA ABSENT");
                String line1 ="IPADDR            COMPUTER            DOMAIN            Serv_Tag      IS_Data_Posted";
                String line2 ="------            --------            ------            --------      --------------" ;
                sdpaccesslogger.log(Level.INFO,line1);
                sdpaccesslogger.log(Level.INFO,line2);
            }            
        }catch(Exception ex){
            SyMLogger.error(logger,SDPInvDataProcessor.class.getSimpleName(),sourceMethod,"Exception in doAccessFileHandling",ex);
        }
    }

    private void doAccessLogEntries(String ipAddress, String computerName, String domain, String serviceTag, boolean dataPosted) {
        doAccessFileHandling();
        int lenIPAddress =6;
        int lenComputerName =8;
        int lendomain =6;                
        int lenServiceTag = 8;
        int gaplen1 = 12;
        int gaplen2 = 6;
        String printstr = ipAddress;
        // Each padding call uses the length of the value itself, not the length of the growing
        // line, so earlier columns do not affect later padding.
        printstr = fillgaps(printstr,(lenIPAddress-ipAddress.length())+gaplen1 );
        printstr = printstr + computerName;
        printstr = fillgaps(printstr,(lenComputerName-computerName.length())+gaplen1);
        printstr = printstr + domain; 
        printstr = fillgaps(printstr,(lendomain-domain.length())+gaplen1);
        printstr = printstr+serviceTag;
        printstr = fillgaps(printstr,(lenServiceTag-serviceTag.length())+(gaplen2));
        if(dataPosted){
            printstr = printstr+"YES";
        }else{
             printstr = printstr+"NO";
        }
        sdpaccesslogger.log(Level.INFO,printstr);       
    }

    /**
     * Appends gaplen spaces one at a time; a zero or negative gaplen appends nothing and returns
     * strVal unchanged.
     */
    private String fillgaps(String strVal, int gaplen) {
        for(int i=0;i<gaplen;i++){
            strVal = strVal + " ";
        }
        return strVal;
    }

    /**
     * Writes the outcome of one post attempt to the post table through
     * SolutionUtil.addOrUpdatePostTable. When resourceID is null, it is first resolved from the
     * computer name, domain and customer. The isFullScanNeeded value stored here is what
     * desktopDataPost later reads as IS_FULL_SCAN_NEEDED. Exceptions are logged at info level and
     * never rethrown.
     */
    public static void postStatus(String dataPostDescription, String computerName,String domainName, Long customerID, Boolean isDataPosted,boolean isDiffData,boolean isFullScanNeeded, Long resourceID) {
        String sourceMethod = "postStatus";
        try {
            // Skips the literal text "null", which String.valueOf produces for a missing computer
            // name; a Java null name does not match this check and is processed.
            if (!"null".equals(computerName)) {

                SyMLogger.info(logger, SDPInvDataProcessor.class.getSimpleName(), sourceMethod, "postStatus: DATA_POST_DESCRIPTION = " + dataPostDescription + ", computerName = " + computerName + ", DATA_POST_STATUS = " + isDataPosted + "");
                if(resourceID == null){
                    resourceID = SoMUtil.getInstance().getResourceID(computerName, domainName, customerID, 1, null);
                }
                SyMLogger.info(logger, SDPInvDataProcessor.class.getSimpleName(), sourceMethod, "postStatus: Retrieved RESOURCE_ID = " + resourceID);
                SolutionUtil.getInstance().addOrUpdatePostTable(resourceID, dataPostDescription, isDataPosted,isDiffData,isFullScanNeeded);
            }

        } catch (Exception e) {
            SyMLogger.info(logger, SDPInvDataProcessor.class.getSimpleName(), sourceMethod, "Exception in postStatus = " + e);
        }
    }
}
