/*
 * Sends a computer's inventory to a ServiceNow instance by two routes.
 * postInventoryDataTODataSource turns a scan payload into flat rows, posts them in batches to
 * import-set REST endpoints and stores a per-computer success flag. That flag decides whether the
 * next type-3 payload is posted on its own or replaced by a full sync from the database.
 * postInventoryDataForResource reads the computer from the database and issues SOAP insert,
 * update, getRecords and deleteRecord calls, saving the returned sys_ids in local mapping tables.
 * Its steps hand data to one another through organisation-scoped cache maps, so their order
 * matters and the maps are cleared per resource.
 */
package com.adventnet.sym.server.integration.servicenow;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.SoMComputerUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.integration.servicenow.sgc.ServiceNowSGScanDataHandler;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowInvPropertyHandler;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowInvUtil;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowRequestPost;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowResponseParser;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.adventnet.sym.server.inventory.InvDataPopulator;
import com.adventnet.sym.server.inventory.JSONUtil;
import com.adventnet.sym.server.inventory.SDPInvDataPopulator;
import com.adventnet.sym.server.inventory.SDPWMIDataHandler;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.integration.core.InvDiffScanFilterUtil;
import com.me.dc.integration.core.handler.InvPropertyHandler;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.soap.SOAPMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used through the single instance from getInstance. It keeps no instance fields, so the state
 * passed between steps lives in the organisation cache and the ServiceNow mapping tables.
 */
public class ServiceNowInvDataHandler {

    /**
     * Created lazily by getInstance on first use.
     */
    private static ServiceNowInvDataHandler serviceNowInvDataHandler = null;
    public static Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");
    private static String sourceClass = "ServiceNowInvDataHandler";
    /**
     * Cache key for a map holding two kinds of entries: "name version" strings mapped to a
     * software-details JSON built in constructSoftwareDataMap, and ServiceNow package sys_ids
     * mapped to the local component id, which saveSoftwareInsResponse uses to resolve installation
     * records.
     */
    public static final String SW_DETAILS_MAP = "softwareDetailsMap";
    /**
     * Cache key for a map from a package's "name version" text to its ServiceNow package sys_id; a
     * non-empty map is what makes postInventoryDataForResource send installation records.
     */
    public static final String SW_INSTALLATION_MAP = "softwareInstallationMap";
    /**
     * Cache key for a map from manufacturer name to local manufacturer id, holding only
     * manufacturers with no stored sys_id; postManufacturerDataToServiceNow posts these and then
     * removes the key.
     */
    public static final String MANUFACTURER_DETAILS_MAP = "manufacturerDetailsMap";
    /**
     * Cache key for hardware details that saveNwAdapterResponse looks up by adapter name to find
     * the component id and type for each returned sys_id.
     */
    public static final String HW_DETAILS_MAP = "hwDetailsMap";

    private ServiceNowInvDataHandler() {

    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static ServiceNowInvDataHandler getInstance() {
        if (serviceNowInvDataHandler == null) {
            serviceNowInvDataHandler = new ServiceNowInvDataHandler();
        }
        return serviceNowInvDataHandler;
    }

    /**
     * Clears the two string cache entries that outlive a single resource: the software-batch
     * failure marker set by the 1000-row batch posts and the user name cached by
     * setAssignedToUser. The finally block of postInventoryDataForResource does not touch these,
     * and this method is the only place in this class that removes them.
     */
    public void removeCacheData() {
        CacheAccess.getStringImpl().OrgCache.key("IS_SOFTWARE_DATA_POSTED").remove();
        CacheAccess.getStringImpl().OrgCache.key("LAST_POSTED_USER").remove();
    }

    /**
     * Posts one scan payload through the import-set REST route. The common identity fields come
     * from loadCommonProps, and without a resource id nothing is sent. Queue type 3 is posted from
     * the payload only when the stored flag says the last posting of this computer fully
     * succeeded; otherwise the whole computer is re-sent from the database by computerFullSync.
     * Other queue types are always posted from the payload. The order below matters: the adapters
     * feed the computer row, and computerPropsFromTables adds u_first_discovered to commonProps
     * before the software rows copy it.
     */
    public void postInventoryDataTODataSource(HashMap<String,String> serverDetails,DataObject invDataObj,JSONObject invJsonObj,int queueDataType) throws Exception{
        HashMap commonProps = loadCommonProps(invDataObj, invJsonObj, queueDataType);
        String resourceIDStr = (String) commonProps.get("u_resource_id");
        // loadCommonProps stores an empty string when it could not resolve the id, and leaves the
        // key out entirely if it failed earlier; both cases end in the else branch at the bottom.
        Long resourceID=(resourceIDStr == null || resourceIDStr.isEmpty()) ? null : Long.valueOf(resourceIDStr);
        if(resourceID != null){
            boolean isFullScanCompeleted = Boolean.FALSE;
            if(queueDataType == 3){
                // getFullScanStatus is true only when ServiceNowInvComputer holds "true" for this
                // computer, which saveDataPostingResponse writes after a run where every category
                // posted.
                isFullScanCompeleted = getFullScanStatus(resourceID);
            }else{
                isFullScanCompeleted = Boolean.TRUE;
            }
            if(isFullScanCompeleted){
                //construct computer Data
                boolean isComputerDataPosted = Boolean.FALSE;
                logger.log(Level.INFO,"Going to construct Network Adapter data for resource \t {0}",resourceID);
                // Adapters are built before the computer because getIPAndMacAddress reads their IP
                // and MAC values into the computer row and copies u_first_discovered into each
                // adapter object. Posting the adapters after the computer therefore sends those
                // enriched objects.
                JSONArray networkAdapters = constructNetworkAdapterDataForSG(serverDetails, invDataObj, invJsonObj, commonProps, queueDataType, resourceID);
                logger.log(Level.INFO,"Going to construct computer data for resource \t{0}",resourceID);
                JSONArray computers = constructComputerAndCPUData(invDataObj,invJsonObj, commonProps,networkAdapters,queueDataType);
                // Each postData result is kept so that isAllDataPosted can record whether every
                // category of this run was accepted.
                isComputerDataPosted=ServiceNowInvUtil.getInstance().postData(serverDetails, computers, "computer","/api/now/import/x_manen_sgec_meec_computer/insertMultiple");
                //construct Network Data
                boolean isNetworkDataPosted = Boolean.FALSE;
                isNetworkDataPosted = ServiceNowInvUtil.getInstance().postData(serverDetails,networkAdapters,"network","/api/now/import/x_manen_sgec_meec_network_adapter/insertMultiple");
                // construct software data for SG
                boolean isSoftwareDataPosted = Boolean.FALSE;
                logger.log(Level.INFO,"Going to construct software data for resource \t {0}",resourceID);
                // For queue type 1 and for the per-user software arrays, this may already post
                // full batches of 1000 and return only the remainder; a failed batch sets the
                // IS_SOFTWARE_DATA_POSTED cache flag.
                JSONArray softwares = constructSoftwareDataForSG(serverDetails, invDataObj, invJsonObj, commonProps, queueDataType, resourceID);
                String batchSoftwarePosted = CacheAccess.getStringImpl().OrgCache.key("IS_SOFTWARE_DATA_POSTED").get();
                // This class only ever sets the flag to "false", so any value means an earlier
                // batch failed. The remainder is then not posted and isSoftwareDataPosted stays
                // false, which marks the whole run as incomplete.
                if(batchSoftwarePosted == null){
                    isSoftwareDataPosted = ServiceNowInvUtil.getInstance().postData(serverDetails,softwares,"software","/api/now/import/x_manen_sgec_meec_software/insertMultiple");
                }
                //construct software removal data
                if(queueDataType == 3){
                    logger.log(Level.INFO,"Going to construct software removal data for resource \t {0}",resourceID);
                    JSONArray removedSoftwares = constructSoftwareDiffData(serverDetails, invJsonObj, commonProps, 1, resourceID);
                    ServiceNowInvUtil.getInstance().postData(serverDetails,removedSoftwares,"removedSoftware","/api/now/import/x_manen_sgec_meec_removed_software/insertMultiple");
                }else{
                    logger.log(Level.INFO,"Going to construct software removal data for resource \t {0}",resourceID);
                    ServiceNowInvUtil.getInstance().removedSoftwares(serverDetails, resourceID, commonProps, null,Boolean.FALSE);
                }
                
                //construct update data for SG
                JSONArray disks = ServiceNowSGScanDataHandler.constructAddedUpdatedData("disks", invDataObj, invJsonObj, commonProps, queueDataType);
                // The five hardware categories are built by ServiceNowSGScanDataHandler from the
                // same payload and common fields, and each is posted to its own import table.
                boolean isDisksPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, disks, "disk","/api/now/import/x_manen_sgec_meec_disk/insertMultiple");
                JSONArray fileSystems = ServiceNowSGScanDataHandler.constructAddedUpdatedData("fileSystems", invDataObj, invJsonObj, commonProps, queueDataType);
                boolean isFileSystemsPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, fileSystems, "fileSystem", "/api/now/import/x_manen_sgec_meec_file_system/insertMultiple");
                JSONArray memoryModules = ServiceNowSGScanDataHandler.constructAddedUpdatedData("memoryModules", invDataObj, invJsonObj, commonProps, queueDataType);
                boolean isMemoryModulesPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, memoryModules, "memoryModule","/api/now/import/x_manen_sgec_meec_memory_module/insertMultiple");
                JSONArray ipAddresses = ServiceNowSGScanDataHandler.constructAddedUpdatedData("ipAddresses", invDataObj, invJsonObj, commonProps, queueDataType);
                boolean isIpAddressesPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, ipAddresses, "ipAddress", "/api/now/import/x_manen_sgec_meec_ip_address/insertMultiple");
                JSONArray serialNumbers = ServiceNowSGScanDataHandler.constructAddedUpdatedData("serialNumbers", invDataObj, invJsonObj, commonProps, queueDataType);
                boolean isSerialNumbersPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, serialNumbers, "serialNumber", "/api/now/import/x_manen_sgec_meec_serial_number/insertMultiple");
                // Example: if only the disk post returns false, the flag saved is "false", and the
                // next type-3 payload for this computer triggers computerFullSync instead of an
                // incremental post.
                boolean isAllDataPosted = isComputerDataPosted && isNetworkDataPosted && isSoftwareDataPosted && isDisksPosted && isFileSystemsPosted && isMemoryModulesPosted && isIpAddressesPosted && isSerialNumbersPosted;
                if(isAllDataPosted){
                    saveDataPostingResponse(resourceID,"true");
                }else{
                    saveDataPostingResponse(resourceID,"false");
                }
            }else{
                 // Reached only for type 3 when the last run did not fully succeed or no flag row
                 // exists. The payload is ignored and the complete computer is rebuilt from the
                 // database; failures are logged, not thrown.
                 try{
                    logger.log(Level.INFO,"full inventory details will query from Data base ");
                    ArrayList resourceIDList = new ArrayList();
                    resourceIDList.add(resourceID);
                    ServiceNowDataSyncHandler.getInstance().computerFullSync(serverDetails,false,resourceIDList);
                }catch(Exception e){
                    logger.log(Level.WARNING,"Exception occurred while construct full computer details from Data base",e);
                }
            }
        }else{
            // Happens for queue types other than 1, 3 and 6, for which loadCommonProps leaves the
            // id empty, or when the id lookup failed.
            logger.info("resourceID returns null value data not post to servicenow ");
        }
    }
    
    /**
     * Posts one computer through the SOAP route, reading everything from the database. When queue
     * JSON of type 3, 4 or 5 is present and the computer already has a sys_id, each section is
     * skipped unless InvDiffScanFilterUtil reports a matching change in that JSON. The steps run
     * in a fixed order: computer with manufacturer and CPU, software packages, installations,
     * software removals, adapters, adapter updates and adapter removals. Any failure sets
     * IS_DATA_POSTING_FAILED and is rethrown, and the finally block always empties the
     * per-resource cache maps.
     */
    public void postInventoryDataForResource(HashMap<String,String> serverDetails, Long computerResourceID, DataObject dataObject, JSONObject queueJSON, int queueDataType) throws Exception {
        try {
            // Queue types -1, 1 and 2 carry their agent parameters in the DataObject; all other
            // types carry them in queueJSON.
            boolean isXML = (queueDataType == -1 || queueDataType == 1 || queueDataType == 2);
            if(computerResourceID == null){
                if(isXML) {
                    // Takes the PARAM_VALUE of the AgentParams row whose PARAM_NAME is
                    // RESOURCE_ID.
                    computerResourceID = Long.parseLong(dataObject.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "RESOURCE_ID", QueryConstants.EQUAL)).get("PARAM_VALUE").toString());
                } else {
                    computerResourceID = queueJSON.getJSONObject("AgentParams").getLong("RESOURCE_ID");
                }
                // A scan's push reads the computer from the database, so it waits while the
                // inventory queue's list of the computer still names an item, whatever its kind.
                String queuedItems;
                while ((queuedItems = ApiFactoryProvider.getRocksAPI().hget("DCQueueInvInfo_EXTN_DATA", computerResourceID.toString())) != null
                        && !((List) ApiFactoryProvider.getRocksAPI().deserialize(queuedItems)).isEmpty()) {
                    // Polls every half second until the entry is absent or its list is empty.
                    Thread.sleep(500);
                }
            }
            logger.fine("Going to construct and post computer data for resource \t"+computerResourceID);
            // Only queue types 3, 4 and 5 can switch on the change filter.
            Set<Integer> diffScanList = new HashSet(Arrays.asList(3, 5, 4));
            // Reads the sys_id saved in ServiceNowInvComputer; with no local row it falls back to
            // syncComputerDataFromServiceNow.
            String computerSysId = getSysIDForResourceID(computerResourceID);
            // With a null sys_id the filter stays off and constructComputerData builds an insert
            // instead of an update.
            boolean isQueryFilterNeeded = ((computerSysId != null) && diffScanList.contains(queueDataType) && (queueJSON!=null) && !queueJSON.isEmpty());
            logger.info("isQueryFilterNeeded -> "+isQueryFilterNeeded);
            Long startTime = System.currentTimeMillis();
            SOAPMessage soapMessage = constructComputerData(serverDetails,computerResourceID,computerSysId,isQueryFilterNeeded, queueJSON);
            Long endTime = System.currentTimeMillis();
            logger.info(">>> constructComputerData() - "+(endTime-startTime));
            if(soapMessage != null){
                JSONObject responseObject = ServiceNowResponseParser.getInstance().processResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails,computerResourceID,"/cmdb_ci_computer.do?SOAP",soapMessage,false));
                // Only a new computer's insertResponse is stored. An existing sys_id is kept as it
                // is, and the value held here is what the installation records are attached to.
                if(computerSysId == null || computerSysId.isEmpty()){
                    computerSysId = saveComputerResponse(computerResourceID, responseObject.optJSONObject("insertResponse")); // No I18N
                }
                logger.fine("Successfully posted computer data for resource \t" + computerResourceID);
                Long postTime = System.currentTimeMillis();
                logger.info(">>> postComputerData - "+(postTime-endTime));
                // Stores the user that setAssignedToUser cached while building the computer map,
                // linking it to this resource through addOrUpdateUserMapping.
                saveUserPostingResponse(computerResourceID);
            }
            startTime = System.currentTimeMillis();
            logger.fine("Going to construct and post software data for resource \t"+computerResourceID);
            // Skipped when filtering and class 18 has no added data. Otherwise
            // constructSoftwareData fills the software and installation cache maps even when it
            // has nothing new to insert and returns null.
            soapMessage = (isQueryFilterNeeded && !InvDiffScanFilterUtil.isDataAdded(queueJSON, 18))
                        ? null
                        : constructSoftwareData(serverDetails,computerResourceID);
            endTime = System.currentTimeMillis();
            logger.info(">>> constructSoftwareData() - "+(endTime-startTime));
            if(soapMessage != null){
                // The package response is read as an array under insertMultipleResponse; if that
                // array is missing, saveSoftwareResponse does nothing.
                JSONObject responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails,"/cmdb_ci_spkg.do?SOAP",soapMessage,false));
                // Saving the response extends SW_INSTALLATION_MAP with each newly created package,
                // which is what lets the installation step below include it.
                saveSoftwareResponse(responseObject.optJSONArray("insertMultipleResponse"));
                logger.fine("Successfully posted software data for resource \t"+computerResourceID);
                Long postTime = System.currentTimeMillis();
                logger.info(">>> postSoftwareData - "+(postTime-endTime));
            }else{
                logger.fine("No softwares available to post for the resource \t"+computerResourceID);
            }
            logger.fine("Going to construct and post software installation data for resource \t"+computerResourceID);
            // Holds packages whose sys_id is known but whose servicenow_component_sys_id is
            // missing, plus the packages inserted just above; if the software step was skipped,
            // nothing in this call has filled it.
            HashMap softwareInstallationMap = (HashMap)CacheAccess.getMapImpl().OrgCache.key("softwareInstallationMap").get();
            if(softwareInstallationMap != null && softwareInstallationMap.size() >0){
                startTime = System.currentTimeMillis();
                // Inserts the installation records in one insertMultiple call. Only their sys_ids
                // come back, so getRecords calls follow to learn which package each record points
                // to.
                soapMessage = constructSoftwareInstallationData(computerSysId);
                JSONObject responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails,"/cmdb_software_instance.do?SOAP",soapMessage,false));
                List swInsSysIds=getSwInstallationSysIDS(responseObject.optJSONArray("insertMultipleResponse"));
                // Each getRecords request carries at most 50 sys_ids in its IN query. Example: 120
                // ids are sent as 50, 50 and then 20, while exactly 50 take the else branch, skip
                // the loop and go out in one request.
                if(swInsSysIds.size() < 50){
                    soapMessage = constructSWInsData(swInsSysIds);
                    JSONObject softwareResponseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails,"/cmdb_software_instance.do?SOAP",soapMessage,false));
                    saveSoftwareInsResponse(computerResourceID,softwareResponseObject.optJSONArray("getRecordsResponse"));
                }else{
                    while(swInsSysIds.size() > 50){
                        List subList = swInsSysIds.subList(0, 50);
                        // The first 50 are captured as a sublist before the working list is
                        // narrowed, so each pass removes them from what remains.
                        swInsSysIds = swInsSysIds.subList(50, swInsSysIds.size());
                        soapMessage = constructSWInsData(subList);
                        JSONObject softwareResponseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails,"/cmdb_software_instance.do?SOAP",soapMessage,false));
                        saveSoftwareInsResponse(computerResourceID,softwareResponseObject.optJSONArray("getRecordsResponse"));
                    }
                    // The final slice of 50 or fewer goes out after the loop.
                    soapMessage = constructSWInsData(swInsSysIds);
                    JSONObject softwareResponseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails,"/cmdb_software_instance.do?SOAP",soapMessage,false));
                    saveSoftwareInsResponse(computerResourceID,softwareResponseObject.optJSONArray("getRecordsResponse"));
                }
                endTime = System.currentTimeMillis();
                logger.info(">>> construct&postSWInstallationData - "+(endTime-startTime));
            } else{
                logger.fine("No installed software details available to post for resource \t"+computerResourceID);
            }
            // Removal runs on every unfiltered post and, when filtering, only if class 18 reports
            // deleted data.
            if(!isQueryFilterNeeded || InvDiffScanFilterUtil.isDataDeleted(queueJSON,18)){
                startTime = System.currentTimeMillis();
                postSoftwareRemovalData(serverDetails,computerResourceID);
                endTime = System.currentTimeMillis();
                logger.info(">>> construct&postSWRemovalData - "+(endTime-startTime));
            }
            logger.fine("Successfully posted software installation data for resource \t"+computerResourceID);
            logger.fine("Going to construct and post network adapter data for resource \t"+computerResourceID);
            startTime = System.currentTimeMillis();
            // Adapters are posted when not filtering or when class 22 reports added or modified
            // data; constructNetworkAdapterData also posts any pending manufacturers first.
            soapMessage = (isQueryFilterNeeded && !InvDiffScanFilterUtil.isDataAddedOrModified(queueJSON, 22))
                        ? null
                        : constructNetworkAdapterData(serverDetails,computerResourceID,computerSysId);
            endTime = System.currentTimeMillis();
            logger.info(">>> constructNetworkAdapterData() - "+(endTime-startTime));
            if(soapMessage != null){
                JSONObject responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails,"/cmdb_ci_network_adapter.do?SOAP",soapMessage,false));
                // Stores a ServiceNowInvHWComponent row per returned adapter so that later
                // removals can find its sys_id.
                saveNwAdapterResponse(computerResourceID,responseObject.optJSONArray("insertMultipleResponse"));
                Long postTime = System.currentTimeMillis();
                logger.info(">>> postNWAdapterData - "+(postTime-endTime));
            }
            // Updates come from the hwUpdatedMap cache entry, which this method removes in its
            // finally block.
            if(!isQueryFilterNeeded || InvDiffScanFilterUtil.isDataModified(queueJSON,22)){
                startTime = System.currentTimeMillis();
                constructNetworkAdapterUpdatedData(serverDetails);
                endTime = System.currentTimeMillis();
                logger.info(">>> construct&PostNWAdapterUpdatedData - "+(endTime-startTime));
            }
            // Deletes instance adapters whose local component no longer exists, as computed in
            // constructNWAdapterRemovalData.
            if(!isQueryFilterNeeded || InvDiffScanFilterUtil.isDataDeleted(queueJSON,22)){
                startTime = System.currentTimeMillis();
                constructNWAdapterRemovalData(serverDetails,computerResourceID);
                endTime = System.currentTimeMillis();
                logger.info(">>> construct&postNWAdapterRemovalData - "+(endTime-startTime));
            }
            logger.fine("Successfully posted network adapter data for resource \t"+computerResourceID);
        } catch (Exception e) {
            // Marks the integration as having a failed posting before rethrowing, so the caller
            // still receives the original exception.
            ServiceNowUtil.getInstance().updateServiceNowParameter("IS_DATA_POSTING_FAILED", "true");
            throw e;
        } finally {
            // These maps belong to the resource just handled. Clearing them even on failure keeps
            // the next resource's steps from reading stale sys_ids or pending manufacturers.
            CacheAccess.getMapImpl().OrgCache.key(MANUFACTURER_DETAILS_MAP).remove();
            CacheAccess.getMapImpl().OrgCache.key(SW_DETAILS_MAP).remove();
            CacheAccess.getMapImpl().OrgCache.key(SW_INSTALLATION_MAP).remove();
            CacheAccess.getMapImpl().OrgCache.key(HW_DETAILS_MAP).remove();
            CacheAccess.getMapImpl().OrgCache.key("hwUpdatedMap").remove();
        }
    }
    
    /**
     * Runs after the computer post. The cached name is the one setAssignedToUser resolved to a
     * sys_id, and the key stays in the cache until removeCacheData clears it.
     */
    private void saveUserPostingResponse(Long resourceId){
        String lastPostedUser = CacheAccess.getStringImpl().OrgCache.key("LAST_POSTED_USER").get();
        if(lastPostedUser!=null && !lastPostedUser.isEmpty()){
            ServiceNowInvUtil.getInstance().addOrUpdateUserMapping(resourceId,lastPostedUser,true);
        }
    }
    
    /**
     * Collects the identity fields that every import row repeats. Queue type 1 reads the
     * DataObject, types 3 and 6 read the JSON, and any other type leaves every value empty. Any
     * exception is logged and the map is returned with whatever was filled, so a missing
     * u_resource_id key means the failure came before it was set.
     */
    private HashMap loadCommonProps(DataObject invDataObj,JSONObject invJsonObj,int queueDataType){
        HashMap commonProps = new HashMap();
        String serialNumber = "";
        String computerName = "";
        String osDomin = "";
        String DNSDomin = "";
        String resourceID = "";
        try {
            if(queueDataType == 1){
                serialNumber = SDPWMIDataHandler.getPropertyValueFromWMIData(invDataObj, 206, 1);
                computerName = (String)InvDataPopulator.getInstance().getAgentParamValue(invDataObj, "COMPUTER_NAME");
                osDomin = (String)InvDataPopulator.getInstance().getAgentParamValue(invDataObj, "DOMAIN_NETBIOS_NAME");
                DNSDomin = SoMUtil.getInstance().getADDomainName(osDomin);
                resourceID = getResourceID(invDataObj,null,computerName, osDomin);
            }else if(queueDataType == 6 || queueDataType == 3){
                serialNumber = getJSONValue(invJsonObj,2,206,1,queueDataType);
                computerName = SDPInvDataPopulator.getInstance().getDiffJSONValue(invJsonObj, "AgentParams","COMPUTER_NAME",1);
                osDomin = SDPInvDataPopulator.getInstance().getDiffJSONValue(invJsonObj, "AgentParams","DOMAIN_NETBIOS_NAME",1);
                DNSDomin = SoMUtil.getInstance().getADDomainName(osDomin);
                resourceID = getResourceID(null,invJsonObj,computerName, osDomin);
            }
            // Empty values and the placeholders "-" and "--" count as missing, and the SERVICETAG
            // from InvComputer is used instead.
            if(serialNumber == null || serialNumber.isEmpty() || serialNumber.equals("-") || serialNumber.equals("--")){
                serialNumber = getSerialNumber(resourceID);
            }
            // An unresolved AD domain becomes an empty string, so the key is always present in the
            // rows.
            if(DNSDomin != null && !DNSDomin.isEmpty() && !DNSDomin.equals("-") && !DNSDomin.equals("--")){
                commonProps.put("u_computer_dns_domain", InvPropertyHandler.filterValue(DNSDomin));
            }else{
                commonProps.put("u_computer_dns_domain", "");
            }
            commonProps.put("u_computer_name",InvPropertyHandler.filterValue(computerName));
            commonProps.put("u_serial_number",InvPropertyHandler.filterValue(serialNumber));
            commonProps.put("u_resource_id",resourceID);
            commonProps.put("u_discovery_source",SyMUtil.getProductProperty("productname"));
            // Every row of this run shares one u_last_discovered timestamp, taken when the props
            // are loaded.
            String currentTimeStr = Utils.getDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss");
            commonProps.put("u_last_discovered",currentTimeStr);
        }catch (Exception e) {
            logger.log(Level.WARNING,"Exception while loading common properties ",e);
        }
        return commonProps;
    }
    
    /**
     * Returns the agent-reported RESOURCE_ID when present. Otherwise it builds a Computer from
     * name, domain, customer id, unique value and OS platform and resolves the id through
     * SoMComputerUtil. If both sources are given, neither branch runs and null is returned.
     * Errors, such as a non-numeric CUSTOMER_ID, are logged and also give null.
     */
    private String getResourceID(DataObject invDataObj, JSONObject invJsonObj, String computerName,String osDomin) {
        String resourceID = null;
        String uniqueValue = null;
        Integer osPlatform = null;
        Long customerId = null;
        try {
            if(invDataObj == null){
                resourceID = SDPInvDataPopulator.getInstance().getDiffJSONValue(invJsonObj, "AgentParams","RESOURCE_ID",1);
                if(resourceID == null){
                    customerId = Long.parseLong(SDPInvDataPopulator.getInstance().getDiffJSONValue(invJsonObj, "AgentParams","CUSTOMER_ID",1));
                    uniqueValue = SDPInvDataPopulator.getInstance().getDiffJSONValue(invJsonObj, "AgentParams","UNIQUE_VALUE",1);
                    String osPlatformStr=SDPInvDataPopulator.getInstance().getDiffJSONValue(invJsonObj, "AgentParams","OS_PLATFORM",1);
                    // An empty OS_PLATFORM becomes null rather than failing in Integer.parseInt.
                    osPlatform=osPlatformStr.equalsIgnoreCase("") ? null : Integer.parseInt(osPlatformStr);
                    resourceID = String.valueOf(SoMComputerUtil.getResourceID(new Computer(computerName, osDomin, customerId, uniqueValue, osPlatform)));
                }
            }else if(invJsonObj == null){
                resourceID = (String)InvDataPopulator.getInstance().getAgentParamValue(invDataObj, "RESOURCE_ID");
                if(resourceID == null){
                    customerId = Long.parseLong((String)InvDataPopulator.getInstance().getAgentParamValue(invDataObj, "CUSTOMER_ID"));
                    // String.valueOf turns a missing UNIQUE_VALUE into the text "null" rather than
                    // a null reference.
                    uniqueValue = String.valueOf(InvDataPopulator.getInstance().getAgentParamValue(invDataObj, "UNIQUE_VALUE"));
                    String osPlatformStr=(String)InvDataPopulator.getInstance().getAgentParamValue(invDataObj, "OS_PLATFORM");
                    osPlatform=osPlatformStr==null ? null : Integer.parseInt(osPlatformStr);
                    resourceID = String.valueOf(SoMComputerUtil.getResourceID(new Computer(computerName, osDomin, customerId, uniqueValue, osPlatform)));
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO,"Exception while getting the resourceID ",e);
        }
        return resourceID;
    }
    
    /**
     * Builds the single computer row for the import endpoint. Type 1 reads each configured
     * property from WMI data, and types 3 and 6 read it from JSON. The result is then renamed by
     * transformProperties, enriched from the database and given the adapters' IP and MAC lists.
     * Finally it is overwritten with the common identity fields. On any error the array is
     * returned empty.
     */
    private JSONArray constructComputerAndCPUData(DataObject invDataObj,JSONObject invJsonObj,HashMap commonProps,JSONArray networkAdapters,int queueDataType) throws Exception {
        JSONArray computersArray = new JSONArray();
        try{
            JSONObject compPropsJson = new JSONObject();
            if(queueDataType == 1){
                HashMap computerProperties = ServiceNowInvUtil.getInstance().computerPropertiesForSG();
                Set compPropsKeys = computerProperties.keySet();
                Iterator computerProps = compPropsKeys.iterator();
                while(computerProps.hasNext()) {
                    String propertyKey = computerProps.next().toString();
                    // The property map gives the WMI property id for each import field name.
                    int propertyID = (int)computerProperties.get(propertyKey);
                    String propertyValue = SDPWMIDataHandler.getPropertyValueFromWMIData(invDataObj,propertyID,1);
                    // A value that is null, empty, "-" or "--" is sent as an empty string, so the
                    // key is always present.
                    if(propertyValue != null && !propertyValue.isEmpty() && !propertyValue.equals("-") && !propertyValue.equals("--")){
                        if(propertyKey.equals("u_ram")){
                            // Integer division by 1024*1024: for example, 17179869184 becomes
                            // 16384 and any remainder is dropped.
                            long ram = Long.parseLong(propertyValue)/(1024*1024);
                            propertyValue = String.valueOf(ram);
                        }else if(propertyKey.equals("u_disk_space")){
                            // Divides by 1073741824, which still fits in an int: 536870912000
                            // becomes 500, and 1610612736 becomes 1.
                            long diskSpace = Long.parseLong(propertyValue)/(1024*1024*1024);
                            propertyValue = String.valueOf(diskSpace);
                        }
                        compPropsJson.put(propertyKey,InvPropertyHandler.filterValue(propertyValue));
                    }else{
                            compPropsJson.put(propertyKey,"");
                    }
                }
                // The NetBIOS domain comes from the agent parameters, not from the WMI data.
                String osDomin = (String)InvDataPopulator.getInstance().getAgentParamValue(invDataObj, "DOMAIN_NETBIOS_NAME");
                compPropsJson.put("u_os_domain",InvPropertyHandler.filterValue(osDomin));
            }else if(queueDataType == 6 || queueDataType == 3){
                compPropsJson = getComputerAndCPUDatafromJson(invJsonObj, queueDataType, compPropsJson); 
            }
            ServiceNowInvPropertyHandler.transformProperties("computerProps",compPropsJson);
            // Runs after transformProperties, so the keys it adds were not present when the
            // renaming happened.
            compPropsJson = computerPropsFromTables(invDataObj,commonProps,compPropsJson);
            compPropsJson = getIPAndMacAddress(networkAdapters,compPropsJson);
            // These puts come last, so the common values win over anything read from WMI or JSON
            // under the same keys.
            compPropsJson.put("u_name",commonProps.get("u_computer_name"));
            compPropsJson.put("u_resource_id", commonProps.get("u_resource_id"));
            compPropsJson.put("u_serial_number", commonProps.get("u_serial_number"));
            compPropsJson.put("u_dns_domain", commonProps.get("u_computer_dns_domain"));
            compPropsJson.put("u_discovery_source", commonProps.get("u_discovery_source"));
            compPropsJson.put("u_last_discovered", commonProps.get("u_last_discovered"));
            compPropsJson.put("u_custom_column", "");
            computersArray.put(compPropsJson);
        } catch(Exception e){
            logger.log(Level.WARNING,"Exception occur while construct computerandCPU data",e);
        }
        return computersArray;
    }
    
    /**
     * Adds the agent install time, the warranty expiry and, when user mapping is on, a single
     * logged-on user, all read with one joined query on the computer's id. u_first_discovered is
     * written into both compPropsJson and commonProps, and the copy in commonProps is what the
     * software rows built later in postInventoryDataTODataSource inherit. Errors are logged and
     * leave the JSON as far as it got.
     */
    private JSONObject computerPropsFromTables(DataObject invDataObj, HashMap commonProps,JSONObject compPropsJson) throws Exception{
        String resourceID=(String)commonProps.get("u_resource_id");
        try{
            long firstDiscovered = 0;
            long warrantyExpiration = 0;
            boolean isUserMappingEnabled = ServiceNowUtil.getInstance().isUserMappingEnabled();
            String loggedOnUsers="";
            SelectQuery selectQuery = new SelectQueryImpl(new Table("ManagedComputer"));
            selectQuery.addJoin(new Join("ManagedComputer", "InvClientScanStatus", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ManagedComputer", "InvComputer", new String[] {"RESOURCE_ID"}, new String[] {"COMPUTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvComputer", "InvComputerExtn", new String[] {"COMPUTER_ID"}, new String[] {"COMPUTER_ID"}, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(new Column("ManagedComputer","RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("ManagedComputer", "AGENT_INSTALLED_ON"));
            selectQuery.addSelectColumn(new Column("InvClientScanStatus", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("InvClientScanStatus", "LAST_SUCCESSFUL_SCAN"));
            selectQuery.addSelectColumn(new Column("InvComputerExtn", "COMPUTER_ID"));
            selectQuery.addSelectColumn(new Column("InvComputerExtn", "WARRANTY_EXPIRY_DATE"));
            if(isUserMappingEnabled){
                selectQuery.addJoin(new Join("ManagedComputer", "AgentContact", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
                selectQuery.addSelectColumn(new Column("AgentContact", "RESOURCE_ID"));
                selectQuery.addSelectColumn(new Column("AgentContact", "ACTIVE_LOGGED_ON_USERS"));
            }
            // The resource id string from commonProps must be numeric; otherwise parseLong throws
            // and nothing below is added.
            selectQuery.setCriteria(new Criteria(new Column("InvComputer","COMPUTER_ID"),Long.parseLong(resourceID),QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(selectQuery);
            // InvComputerExtn and AgentContact are left joins, so containsTable guards each one
            // before its row is read.
            if (dataObject != null && !dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("ManagedComputer");
                firstDiscovered = (long) row.get("AGENT_INSTALLED_ON");
                if(dataObject.containsTable("InvComputerExtn")){
                    Row warrantyRow = dataObject.getFirstRow("InvComputerExtn");
                    warrantyExpiration = (long) warrantyRow.get("WARRANTY_EXPIRY_DATE");
                }
                if(dataObject.containsTable("AgentContact")){
                    Row agentContactRow = dataObject.getFirstRow("AgentContact");
                    loggedOnUsers=(String) agentContactRow.get("ACTIVE_LOGGED_ON_USERS");
                }
            }
            if(isUserMappingEnabled){
                // getSingleUser reduces the logged-on user list to one name. With user mapping on,
                // u_assigned_to is always put, even when no row was found and the list is empty.
                String loggedUser = ServiceNowInvUtil.getInstance().getSingleUser(loggedOnUsers);
                compPropsJson.put("u_assigned_to",ServiceNowInvUtil.getInstance().filterValue(loggedUser));
            } 
            String firstDiscoveredStr;
            // Zero means no install time was found, and an empty string is sent instead of an
            // epoch date.
            if(firstDiscovered > 0){
                firstDiscoveredStr = Utils.getDate(firstDiscovered,"yyyy-MM-dd HH:mm:ss");
            }else{
                firstDiscoveredStr="";
            }
            compPropsJson.put("u_first_discovered",firstDiscoveredStr);
            commonProps.put("u_first_discovered",firstDiscoveredStr);
            // The warranty uses the MM/dd/yyyy pattern, unlike the other timestamps, which use
            // yyyy-MM-dd HH:mm:ss.
            if(warrantyExpiration == 0){
                compPropsJson.put("u_warranty_expiration","");
            }else{
                compPropsJson.put("u_warranty_expiration",Utils.getDate(warrantyExpiration,"MM/dd/yyyy"));
            }
        }catch(Exception e){
            logger.log(Level.WARNING,"Exception while construct computer data from table "+e);
        }
        return compPropsJson;
    }
    
    /**
     * Joins the non-empty IP and MAC values of all adapters, each followed by a comma: adapters
     * with IP values A and B and one empty IP give "A,B,". It also copies u_first_discovered into
     * each adapter object, changing the array the caller posts next. An adapter missing either key
     * makes getString throw; the error is logged and the two list keys are then not set.
     */
    private JSONObject getIPAndMacAddress(JSONArray networkAdapters,JSONObject compPropsJson){
        try{
            StringBuilder ipAddress = new StringBuilder();
            StringBuilder macAddress = new StringBuilder();
            for(int i=0;i < networkAdapters.length();i++){
                JSONObject networkAdapter = networkAdapters.getJSONObject(i);
                String ipaddress = networkAdapter.getString("u_ip_address");
                String macaddress =networkAdapter.getString("u_mac_address");
                if(!ipaddress.isEmpty()){
                    ipAddress.append(ipaddress);
                    ipAddress.append(",");
                }
                if(!macaddress.isEmpty()){
                    macAddress.append(macaddress);
                    macAddress.append(",");
                }
                if(compPropsJson.has("u_first_discovered")){
                    networkAdapter.put("u_first_discovered",compPropsJson.get("u_first_discovered"));
                }
            }
            compPropsJson.put("u_ip_address",ipAddress.toString());
            compPropsJson.put("u_mac_address",macAddress.toString());
        }catch(Exception e){
            logger.log(Level.WARNING,"Exception occured while get IP and MAC Address from compProps ",e);
        }
        return compPropsJson;
    }
    
    /**
     * Builds one row per network adapter, each starting from a copy of commonProps. Type 1 walks
     * the WMI instances of class 22, type 6 reads the JSON array under "22", and type 3 reads the
     * diff sub-blocks. On any failure the adapters are sent instead by networkFullSync from the
     * database and an empty array is returned, so the computer row then gets empty IP and MAC
     * lists.
     */
    private JSONArray constructNetworkAdapterDataForSG(HashMap<String,String> serverDetails,DataObject invDataObj,JSONObject invJsonObj,HashMap commonProps,int queueDataType,Long resourceID){
        JSONArray networkAdapters = new JSONArray();
        JSONArray netWorkArray = new JSONArray();
        try{
            if(queueDataType == 1){
                List indexes = SDPWMIDataHandler.getClassIDIndexes(invDataObj, 22);
                for(int i=0; i< indexes.size();i++){
                    // JSONObject(Map) builds a new object from commonProps, so each adapter gets
                    // its own row object.
                    JSONObject networkAdapterJson = new JSONObject(commonProps);
                    HashMap networkAdapterProps = ServiceNowInvUtil.getInstance().networkAdapterPropertiesForSG();
                    Set propsKeySet = networkAdapterProps.keySet();
                    Iterator propertyKeys = propsKeySet.iterator();
                    while(propertyKeys.hasNext()) {
                        String propertyKey = propertyKeys.next().toString();
                        int propertyID = (int)networkAdapterProps.get(propertyKey);
                        // getClassIDIndexes gives the instance indexes, and each property is read
                        // at that index.
                        String propertyValue = SDPWMIDataHandler.getPropertyValueFromWMIData(invDataObj,propertyID, (int)indexes.get(i));
                        if(propertyValue != null && !propertyValue.isEmpty() && !propertyValue.equals("-") && !propertyValue.equals("--")){
                            networkAdapterJson.put(propertyKey,InvPropertyHandler.filterValue(propertyValue));
                        }else{
                            networkAdapterJson.put(propertyKey,"");
                        }
                    }
                    networkAdapterJson.put("u_custom_column", "");
                    networkAdapters.put(networkAdapterJson);
                }
            }else if(queueDataType == 6){
                // Type 6 keeps all adapters in one array directly under "22".
                networkAdapters = getNetworkAdapterData(networkAdapters, invJsonObj, commonProps, "22");
            }else if(queueDataType == 3){
                networkAdapters = constructNetworkAdapterDiffData(invJsonObj, commonProps,2);
            }
        }catch(Exception e){
            logger.log(Level.WARNING,"Exception occur while construct networkAdapter data ",e);
            //> load full network adapter details from table
            logger.log(Level.INFO,"construct Network adapter data from Table data ");
            ArrayList resourceIDs = new ArrayList();
            resourceIDs.add(resourceID);
            HashMap resourceMap = new HashMap();
            resourceMap.put(resourceID,commonProps);
            // networkFullSync receives the rows built before the failure as well as the resource's
            // common fields.
            ServiceNowDataSyncHandler.getInstance().networkFullSync(serverDetails,resourceIDs,resourceMap,networkAdapters);
            networkAdapters = new JSONArray();
        }
        return networkAdapters;
    }
    
    /**
     * Builds software rows from the payload. For type 1 it posts every full batch of 1000 itself
     * and returns the remainder: for example, 2500 packages are posted as 1000 and 1000, and 500
     * are returned. A failed batch sets IS_SOFTWARE_DATA_POSTED to "false" and returns an empty
     * array at once. Types 6 and 3 delegate to getSoftwareData and constructSoftwareDiffData. On
     * an exception the software is re-sent from the database by softwareFullSync and an empty
     * array is returned.
     */
    private JSONArray constructSoftwareDataForSG(HashMap<String,String> serverDetails,DataObject invDataObj,JSONObject invJsonObj,HashMap commonProps,int queueDataType,Long resourceID){
        JSONArray softwares = new JSONArray();
        try{
            if(queueDataType == 1){
                List indexes = SDPWMIDataHandler.getClassIDIndexes(invDataObj, 18);
                int softwareCount = 0;
                for(int i=0; i< indexes.size();i++){
                    JSONObject softwaresJson = new JSONObject(commonProps);
                    HashMap softwareProps = ServiceNowInvUtil.getInstance().softwarePropertiesForSG();
                    Set propsKeySet = softwareProps.keySet();
                    Iterator propertyKeys = propsKeySet.iterator();
                    while(propertyKeys.hasNext()) {
                        String propertyKey = propertyKeys.next().toString();
                        int propertyID = (int)softwareProps.get(propertyKey);
                        String propertyValue = SDPWMIDataHandler.getPropertyValueFromWMIData(invDataObj,propertyID, (int)indexes.get(i));
                        if(propertyValue != null && !propertyValue.isEmpty() && !propertyValue.equals("-") && !propertyValue.equals("--")){
                            // u_installed_date is parsed as epoch milliseconds and formatted as a
                            // date; a value of "0" is passed through filterValue like any other
                            // text.
                            if(propertyKey.equals("u_installed_date") && !propertyValue.equals("0")){
                                softwaresJson.put(propertyKey, Utils.getDate(Long.parseLong(propertyValue), "yyyy-MM-dd HH:mm:ss"));
                            }else{
                                softwaresJson.put(propertyKey,InvPropertyHandler.filterValue(propertyValue));
                            }
                        }else{
                            softwaresJson.put(propertyKey,"");
                        }
                    }
                    softwaresJson.put("u_custom_column", "");
                    softwares.put(softwaresJson);
                    softwareCount++;
                    if(softwareCount == 1000){
                        boolean isPosted = ServiceNowInvUtil.getInstance().postData(serverDetails,softwares,"software","/api/now/import/x_manen_sgec_meec_software/insertMultiple");
                        softwares = new JSONArray();
                        softwareCount = 0;
                        if(!isPosted){
                            CacheAccess.getStringImpl().OrgCache.key("IS_SOFTWARE_DATA_POSTED").set("false");
                            return softwares;
                        }
                    }
                }
            }else if(queueDataType == 6){
                // Type 6 keeps software under "18" as an object of arrays, which getSoftwareData
                // walks key by key.
                JSONObject softwareJsonObj = JSONUtil.getJSONObject(invJsonObj, "18", null);
                softwares = getSoftwareData(serverDetails, softwares, softwareJsonObj, commonProps, 2);
            }else if(queueDataType == 3){
                softwares = constructSoftwareDiffData(serverDetails, invJsonObj, commonProps , 2, resourceID);
            }
        }catch(Exception e){
            logger.log(Level.WARNING,"Exception occur while construct software data ",e);
            //> load full software details from table
            logger.log(Level.INFO,"construct software data from Table data ");
            ArrayList resourceIDs = new ArrayList();
            resourceIDs.add(resourceID);
            HashMap resourceMap = new HashMap();
            resourceMap.put(resourceID,commonProps);
             ServiceNowDataSyncHandler.getInstance().softwareFullSync(serverDetails,resourceIDs,resourceMap);
             softwares = new JSONArray();
        }
        return softwares;
    }
    
    /**
     * Upserts the posting-result flag for a computer: the text "true" or "false" is written into
     * the SYS_ID column of ServiceNowInvComputer, where getFullScanStatus reads it back. An
     * existing row is updated, otherwise a new one is added; errors are only logged.
     */
    public void saveDataPostingResponse(long resourceID,String dataPostingCompleted) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ServiceNowInvComputer"));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvComputer", "*"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("ServiceNowInvComputer", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(selectQuery);
            DataObject dataObj = new WritableDataObject();
            if(dataObject != null && !dataObject.isEmpty()){
                Row servicenowCompRow = dataObject.getFirstRow("ServiceNowInvComputer");
                servicenowCompRow.set("COMPUTER_ID", resourceID);
                servicenowCompRow.set("SYS_ID",dataPostingCompleted);
                dataObject.updateRow(servicenowCompRow);
                DataAccess.update(dataObject);
            }else{
                Row servicenowCompRow = new Row("ServiceNowInvComputer");
                servicenowCompRow.set("COMPUTER_ID", resourceID);
                servicenowCompRow.set("SYS_ID",dataPostingCompleted);
                dataObj.addRow(servicenowCompRow);
                DataAccess.add(dataObj);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception occured while saving the data posted response for resource "+resourceID,e);
        }
    }
    
    /**
     * Reads each configured computer property from the JSON payload, looking up the class that
     * holds it through propertyIDClassIDMapping. Values get the same placeholder rule and unit
     * division as the DataObject path in constructComputerAndCPUData. A property with no class
     * mapping makes the int cast of null throw, which ends the loop with the JSON partly filled.
     */
    private JSONObject getComputerAndCPUDatafromJson(JSONObject invJsonObj,int queueDataType,JSONObject compPropsJson){
        try{
            HashMap computerProperties = ServiceNowInvUtil.getInstance().computerPropertiesForSG();
            HashMap classIDProperties = ServiceNowInvUtil.getInstance().propertyIDClassIDMapping();
            Set compPropsKeys = computerProperties.keySet();
            Iterator computerProps = compPropsKeys.iterator();
            while(computerProps.hasNext()) {
                String propertyKey = computerProps.next().toString();
                int propertyID = (int)computerProperties.get(propertyKey);
                int classID = (int)classIDProperties.get(String.valueOf(propertyID));
                String propertyValue = getJSONValue(invJsonObj,classID,propertyID,1,queueDataType);
                if(propertyValue != null && !propertyValue.isEmpty() && !propertyValue.equals("-") && !propertyValue.equals("--")){
                    if(propertyKey.equals("u_ram")){
                        long ram = Long.parseLong(propertyValue)/(1024*1024);
                        propertyValue = String.valueOf(ram);
                    }else if(propertyKey.equals("u_disk_space")){
                        long diskSpace = Long.parseLong(propertyValue)/(1024*1024*1024);
                        propertyValue = String.valueOf(diskSpace);
                    }
                    compPropsJson.put(propertyKey,InvPropertyHandler.filterValue(propertyValue));
                }else{
                        compPropsJson.put(propertyKey,"");
                }
            }
            String osDomin = SDPInvDataPopulator.getInstance().getDiffJSONValue(invJsonObj, "AgentParams","DOMAIN_NETBIOS_NAME",1);
            compPropsJson.put("u_os_domain",InvPropertyHandler.filterValue(osDomin));
        }catch(Exception e){
             logger.log(Level.WARNING,"Exception occured while construct computerdata ",e);
        }
        return compPropsJson;
    }
    
    /**
     * Saves the sys_id or sys_ids returned by a computer insert as ServiceNowInvComputer rows and
     * returns the last one. Both a single object and an array are accepted; a null response saves
     * nothing and returns null.
     */
    private String saveComputerResponse(long resourceId,Object sysObjResponse) throws Exception{
        String sysid = null;
        if(sysObjResponse != null){
            DataObject dataObject = new WritableDataObject();
            if(sysObjResponse instanceof JSONArray){
                for(int i=0; i<((JSONArray)sysObjResponse).length(); i++){
                    sysid = ((JSONArray)sysObjResponse).getJSONObject(i).get("sys_id").toString();
                    Row serviceNowCompRow = new Row("ServiceNowInvComputer");
                    serviceNowCompRow.set("COMPUTER_ID", resourceId);
                    serviceNowCompRow.set("SYS_ID", sysid);
                    dataObject.addRow(serviceNowCompRow);
                }
            }else if(sysObjResponse instanceof JSONObject){
                sysid = ((JSONObject)sysObjResponse).get("sys_id").toString();
                Row serviceNowCompRow = new Row("ServiceNowInvComputer");
                serviceNowCompRow.set("COMPUTER_ID", resourceId);
                serviceNowCompRow.set("SYS_ID", sysid);
                dataObject.addRow(serviceNowCompRow);
            }   
            DataAccess.add(dataObject);
        }
        return sysid;
    }

    /**
     * Records each package created by the software insertMultiple. The package_name in the
     * response must match a "name version" key that constructSoftwareDataMap put in
     * SW_DETAILS_MAP. For a new package with a non-zero software id, it adds a ServiceNowInvSW
     * row, notes the sys_id in SW_INSTALLATION_MAP so its installation is posted next, and maps
     * the sys_id to the component id. Both maps are written back to the cache before the rows are
     * added.
     */
    private void saveSoftwareResponse(JSONArray sysObjResponse) throws Exception{
        if(sysObjResponse != null){
            DataObject dataObject = new WritableDataObject();
            HashMap softwareDetailsMap = (HashMap)CacheAccess.getMapImpl().OrgCache.key(SW_DETAILS_MAP).get();
            if(softwareDetailsMap == null){
                softwareDetailsMap = new HashMap();
            }
            HashMap softwareInstallationMap = (HashMap)CacheAccess.getMapImpl().OrgCache.key(SW_INSTALLATION_MAP).get();
            if(softwareInstallationMap == null){
                softwareInstallationMap = new HashMap();
            }
            for(int i=0; i<sysObjResponse.length(); i++){
                String sysid = sysObjResponse.getJSONObject(i).get("sys_id").toString();
                String packageName = sysObjResponse.getJSONObject(i).get("package_name").toString();
                JSONObject softwareDetails = new JSONObject(softwareDetailsMap.get(packageName).toString());
                long softwareID = softwareDetails != null ? Long.parseLong(softwareDetails.get("software_id").toString()) : 0;
                // A package already in SW_INSTALLATION_MAP is skipped, so a duplicate name in the
                // response keeps its first sys_id.
                if(softwareID != 0 && softwareInstallationMap.get(packageName) == null){
                    Row serviceNowCompRow = new Row("ServiceNowInvSW");
                    serviceNowCompRow.set("SOFTWARE_ID", softwareID);
                    serviceNowCompRow.set("SYS_ID", sysid);
                    dataObject.addRow(serviceNowCompRow);
                    softwareInstallationMap.put(packageName, sysid);
                    // This reverse entry from sys_id to component id is what
                    // saveSoftwareInsResponse needs after the installation getRecords call.
                    if(!softwareDetailsMap.containsKey(sysid)){
                        softwareDetailsMap.put(sysid,  softwareDetails.get("component_id"));
                    }
                }
            }
            CacheAccess.getMapImpl().OrgCache.key(SW_DETAILS_MAP).set(softwareDetailsMap);
            CacheAccess.getMapImpl().OrgCache.key(SW_INSTALLATION_MAP).set(softwareInstallationMap);
            DataAccess.add(dataObject);
        }
    }
    
    /**
     * Turns getRecords results for installation records into ServiceNowInvSWInstalled rows. Each
     * record's software field is a package sys_id, which SW_DETAILS_MAP maps to the local
     * component id; records whose package is unknown there are skipped.
     */
    private void saveSoftwareInsResponse(long resourceId,JSONArray sysObjResponse) throws Exception{
        if(sysObjResponse != null){
            DataObject dataObject = new WritableDataObject();
            HashMap softwareDetailsMap = (HashMap)CacheAccess.getMapImpl().OrgCache.key(SW_DETAILS_MAP).get();
            if(softwareDetailsMap == null){
                softwareDetailsMap = new HashMap();
            }
            for(int i=0; i<sysObjResponse.length(); i++){
                String softwareInsSysID = sysObjResponse.getJSONObject(i).get("sys_id").toString();
                String softwareSysID = sysObjResponse.getJSONObject(i).get("software").toString();
                Object componentID = softwareDetailsMap.get(softwareSysID);
                if(componentID != null){
                    Row serviceNowCompRow = new Row("ServiceNowInvSWInstalled");
                    serviceNowCompRow.set("COMPONENT_ID", Long.parseLong(componentID.toString()));
                    serviceNowCompRow.set("COMPUTER_ID", resourceId);
                    serviceNowCompRow.set("SYS_ID", softwareInsSysID);
                    dataObject.addRow(serviceNowCompRow);
                }
            }
            DataAccess.add(dataObject);
        }
    }
    
    /**
     * Collects the sys_id of each returned record in response order; a null response gives an
     * empty list.
     */
    private List getSwInstallationSysIDS(JSONArray sysObjResponse) throws Exception{
        List arrayList = new ArrayList();
        if(sysObjResponse != null){
            for(int i=0; i<sysObjResponse.length(); i++){
                arrayList.add(sysObjResponse.getJSONObject(i).get("sys_id").toString());
            }
        }
        return arrayList;
    }
    
    /**
     * Stores a ServiceNowInvHWComponent row for each adapter the instance created, looking up the
     * adapter's name in HW_DETAILS_MAP for its component id and type. Each returned name is
     * expected to have an entry there, and entries without a component id are skipped.
     */
    private void saveNwAdapterResponse(long resourceId,JSONArray sysObjResponse) throws Exception{
        if(sysObjResponse != null){
            DataObject dataObject = new WritableDataObject();
            HashMap hwDetailsMap = (HashMap)CacheAccess.getMapImpl().OrgCache.key(HW_DETAILS_MAP).get();
            if(hwDetailsMap == null){
                hwDetailsMap = new HashMap();
            }
            for(int i=0; i<sysObjResponse.length(); i++){
                String sysid = sysObjResponse.getJSONObject(i).get("sys_id").toString();
                String packageName = sysObjResponse.getJSONObject(i).get("name").toString();
                JSONObject hwDetailsJson = new JSONObject(hwDetailsMap.get(packageName).toString());
                Object componentID = hwDetailsJson != null ? hwDetailsJson.get("component_id") : null;
                Object componentType = hwDetailsJson != null ? hwDetailsJson.get("component_type") : null;
                if(componentID != null){
                    Row serviceNowCompRow = new Row("ServiceNowInvHWComponent");
                    serviceNowCompRow.set("COMPONENT_ID", Long.parseLong(componentID.toString()));
                    serviceNowCompRow.set("COMPONENT_TYPE", Long.parseLong(componentType.toString()));
                    serviceNowCompRow.set("COMPUTER_ID", resourceId);
                    serviceNowCompRow.set("SYS_ID", sysid);
                    dataObject.addRow(serviceNowCompRow);
                }
            }
            DataAccess.add(dataObject);
        }
    }
    
    /**
     * Builds an insertMultiple request for the adapters that getNWAdapterDetails returns, mapping
     * fields through nwAdapterProperties. Pending manufacturers are posted first, so the instance
     * has them before the adapters arrive. Returns null when there is nothing to send.
     */
    public SOAPMessage constructNetworkAdapterData(HashMap<String,String> serverDetails,long resourceId,String computerSysId) throws Exception{
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_network_adapter");
        HashMap nwAdapterMap = constructDataMap(ServiceNowInvUtil.getInstance().getNWAdapterDetails(resourceId,computerSysId),ServiceNowInvUtil.getInstance().nwAdapterProperties());
        if(nwAdapterMap.size() >0){
            postManufacturerDataToServiceNow(serverDetails);
            String operation = "insertMultiple";
            ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", nwAdapterMap);
            soapMessage.saveChanges();
            return soapMessage;
        }
        return null;
    }
    
    /**
     * Sends one SOAP update per adapter listed under mappedNwAdapters in the hwUpdatedMap cache
     * entry, and does not inspect the responses. The method expects that entry and its
     * mappedNwAdapters value to be present. Each adapter gets a fresh message, because saveChanges
     * fixes the envelope that was built.
     */
    public void constructNetworkAdapterUpdatedData(HashMap<String,String> serverDetails) throws Exception{
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_network_adapter");
        HashMap hwUpdatedMap = (HashMap)CacheAccess.getMapImpl().OrgCache.key("hwUpdatedMap").get();
        JSONArray jsonArray = new JSONArray(hwUpdatedMap.get("mappedNwAdapters").toString());
        if(jsonArray != null){
            int n = jsonArray.length();
            for(int i=0;i<n;i++){
                HashMap nwAdapterMap = constructDataMap(jsonArray.getJSONObject(i),ServiceNowInvUtil.getInstance().nwAdapterProperties());
                HashMap outerDetailsMap = new HashMap();
                // Wrapping the single adapter under key 0 gives createElement the same outer-map
                // shape that insertMultiple uses.
                outerDetailsMap.put(0, nwAdapterMap);
                if(outerDetailsMap.size() >0){
                    String operation = "update";
                    soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_network_adapter");
                    ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", outerDetailsMap);
                    soapMessage.saveChanges();
                    ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails,"/cmdb_ci_network_adapter.do?SOAP",soapMessage,false);
                }
            }
        }        
    }
    
    /**
     * Builds the package insertMultiple request. constructSoftwareDataMap runs before the size
     * check, so the software, installation and manufacturer caches are filled even when no package
     * needs inserting and null is returned. Pending manufacturers are posted before the packages.
     */
    public SOAPMessage constructSoftwareData(HashMap<String,String> serverDetails,long resourceId) throws Exception{
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_spkg");
        HashMap softDetailsMap = constructSoftwareDataMap(removeDuplicateSoftwares(ServiceNowInvUtil.getInstance().getSoftwareDetails(resourceId)),ServiceNowInvUtil.getInstance().softwareProperties());
        if(softDetailsMap.size() > 0){
            postManufacturerDataToServiceNow(serverDetails);
            String operation = "insertMultiple";
            ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", softDetailsMap);
            soapMessage.saveChanges();
            return soapMessage;
        }
        return null;
    }
    
    /**
     * Keeps the first entry for each "name version" pair and normalises it in place. A name ending
     * with its version has the version cut off, so "Tool 2.1" with version "2.1" becomes "Tool". A
     * "-" version becomes empty, and other versions pass through updateVersion. Later duplicates
     * are dropped.
     */
    private JSONArray removeDuplicateSoftwares(JSONArray softwareDetails) throws Exception{
        HashMap hashMap = new HashMap();
        JSONArray modifiedDetails = new JSONArray();
        for(int i=0;i<softwareDetails.length();i++){
            JSONObject jsonObject = softwareDetails.getJSONObject(i);
            String softwareName = jsonObject.get("software_name").toString();
            String softwareVersion = jsonObject.get("software_version").toString();
            String key = jsonObject.get("software_name").toString()+" "+jsonObject.get("software_version").toString();
            if(!hashMap.containsKey(key)){
                hashMap.put(key, key);
                if(softwareName.endsWith(softwareVersion) && (softwareName.lastIndexOf(softwareVersion) != -1)){
                    jsonObject.put("software_name", softwareName.substring(0,softwareName.lastIndexOf(softwareVersion)).trim());
                }
                if("-".equalsIgnoreCase(softwareVersion)){
                    if(softwareName.contains(" ")){
                        softwareName.substring(softwareName.lastIndexOf(" ")).trim();
                    }
                    jsonObject.put("software_version", "");
                }else{
                    jsonObject.put("software_version", updateVersion(softwareVersion));
                }                
                modifiedDetails.put(jsonObject);
            }
         }
        return modifiedDetails;
    }
    
    public String updateVersion(String version) throws Exception{
        try{
            String[] versions = version.split("\\.");
            StringBuilder sb = new StringBuilder();
            for(String subVersion : versions){
                try{
                    subVersion = Long.toString(Long.parseLong(subVersion));
                    sb.append(subVersion).append(".");
                }catch(Exception e){
                    sb.append(subVersion).append(".");
                }
            }
            // Drops the final "." that was appended after the last part.
            version = sb.substring(0, sb.toString().lastIndexOf("."));
            // Parts equal to "00" between dots or at the end become "0"; the loop below then
            // removes repeated ".0" pairs from the end.
            while(version.matches(".*\\.00\\..*")){
                version = version.replaceAll("\\.00\\.", ".0.");
            }
            if(version.matches(".*\\.00$")){
                version = version.replaceAll("\\.00$", ".0");                
            }
            while(version.matches(".*\\.0\\.0$")){
                version = version.substring(0,version.lastIndexOf(".0.0"))+".0";
            }
        }catch(Exception e){
            logger.log(Level.WARNING,"updateVersion() Returning version"+version,e);
        }
        return version;
    }
    
    /**
     * Builds the insertMultiple request for the installation records of computerSysId from
     * getSoftwareInstalledDetails. Unlike the other builders, it returns a message even when the
     * map is empty.
     */
    public SOAPMessage constructSoftwareInstallationData(String computerSysId) throws Exception{
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_software_instance");
        HashMap softDetailsMap = constructDataMap(ServiceNowInvUtil.getInstance().getSoftwareInstalledDetails(computerSysId),ServiceNowInvUtil.getInstance().softwareInstalledProperties());
        String operation = "insertMultiple";
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", softDetailsMap);
        soapMessage.saveChanges();
        return soapMessage;
    }
    
    /**
     * Builds a getRecords request whose encoded query selects the given installation sys_ids with
     * an IN criterion and leaves out the excluded columns, so the response carries each record's
     * software field for saveSoftwareInsResponse.
     */
    public SOAPMessage constructSWInsData(List sysIDs) throws Exception{
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_software_instance");
        String operation = "getRecords";
        HashMap swDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(getSoftwareInstallationColumns(sysIDs),ServiceNowDataSyncHandler.getInstance().commonSyncProperties());
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", swDetailsMap);
        soapMessage.saveChanges();
        return soapMessage;
    }
    
    private JSONArray getSoftwareInstallationColumns(List sysIDs) throws Exception{
        JSONArray swCols = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("excluded_columns", ServiceNowDataSyncHandler.getInstance().getSWInstallationExcludedColumns());
        jsonObject.put("encoded_query", ServiceNowDataSyncHandler.getInstance().getINCriteria(sysIDs));
        swCols.put(jsonObject);
        return swCols;
    }
    
    /**
     * Finds installation mappings of this computer whose COMPONENT_ID no longer appears in
     * InvSWInstalled for it, and deletes each record on the instance with its own deleteRecord
     * call. The local row is removed only after parseDeleteResponse accepts the reply, so a failed
     * delete is tried again on a later run.
     */
    public void postSoftwareRemovalData(HashMap<String,String> serverDetails,long resourceId) throws Exception{
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ServiceNowInvSWInstalled"));
        selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvSWInstalled", "COMPONENT_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvSWInstalled", "COMPUTER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvSWInstalled", "SYS_ID"));
        SelectQuery innerSelectQuery = new SelectQueryImpl(Table.getTable("InvSWInstalled"));
        innerSelectQuery.addSelectColumn(Column.getColumn("InvSWInstalled", "COMPONENT_ID"));
        innerSelectQuery.setCriteria(new Criteria(Column.getColumn("InvSWInstalled","COMPUTER_ID"),resourceId,QueryConstants.EQUAL));
        DerivedColumn subQuery = new DerivedColumn("COMPONENT_ID", innerSelectQuery);
        Criteria criteria =  new Criteria(Column.getColumn("ServiceNowInvSWInstalled","COMPUTER_ID"),resourceId,QueryConstants.EQUAL);
        // The NOT IN subquery against the computer's current components leaves only mappings whose
        // component has gone.
        criteria=criteria.and(Column.getColumn("ServiceNowInvSWInstalled", "COMPONENT_ID"), subQuery, QueryConstants.NOT_IN);
        selectQuery.setCriteria(criteria);  
        DataObject dataObject = DataAccess.get(selectQuery);
        if (dataObject != null && !dataObject.isEmpty()) {
            Iterator iterator = dataObject.getRows("ServiceNowInvSWInstalled");
            while(iterator.hasNext()){
                Row row = (Row)iterator.next();
                String sysID = row.get("SYS_ID").toString();
                SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_software_instance");
                HashMap sysIdMap = new HashMap();
                sysIdMap.put("sys_id",sysID);
                HashMap softDetailsMap = new HashMap();
                softDetailsMap.put("1",sysIdMap);
                String operation = "deleteRecord";
                ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", softDetailsMap);
                soapMessage.saveChanges();
                JSONObject responseObject = ServiceNowResponseParser.getInstance().processResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails,"/cmdb_software_instance.do?SOAP",soapMessage,false));
                if(parseDeleteResponse(responseObject.optJSONObject("deleteRecordResponse"))){
                    DataAccess.delete("ServiceNowInvSWInstalled", new Criteria(Column.getColumn("ServiceNowInvSWInstalled", "SYS_ID"),sysID,  QueryConstants.EQUAL));
                    logger.fine("Successfully removed the software instance for sysid \t"+sysID);
                }else{
                    logger.warning("Unable to remove the software instance for sysid \t"+sysID);
                }
            }
        }
    }
    
    /**
     * Applies the same approach to hardware: mapped components of this computer missing from
     * InvHWComponent are deleted one by one on the network adapter table, and their local rows are
     * removed only after a successful reply. Every ServiceNowInvHWComponent row of the computer is
     * checked, whatever its COMPONENT_TYPE.
     */
    public void constructNWAdapterRemovalData(HashMap<String,String> serverDetails,long resourceId) throws Exception{
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ServiceNowInvHWComponent"));
        selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvHWComponent", "COMPONENT_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvHWComponent", "COMPUTER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvHWComponent", "COMPONENT_TYPE"));
        selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvHWComponent", "SYS_ID"));
        SelectQuery innerSelectQuery = new SelectQueryImpl(Table.getTable("InvHWComponent"));
        innerSelectQuery.addSelectColumn(Column.getColumn("InvHWComponent", "COMPONENT_ID"));
        innerSelectQuery.setCriteria(new Criteria(Column.getColumn("InvHWComponent","COMPUTER_ID"),resourceId,QueryConstants.EQUAL));
        DerivedColumn subQuery = new DerivedColumn("COMPONENT_ID", innerSelectQuery);
        Criteria criteria =  new Criteria(Column.getColumn("ServiceNowInvHWComponent","COMPUTER_ID"),resourceId,QueryConstants.EQUAL);
        criteria=criteria.and(Column.getColumn("ServiceNowInvHWComponent", "COMPONENT_ID"), subQuery, QueryConstants.NOT_IN);
        selectQuery.setCriteria(criteria);
        DataObject dataObject = DataAccess.get(selectQuery);
        if (dataObject != null && !dataObject.isEmpty()) {
            Iterator iterator = dataObject.getRows("ServiceNowInvHWComponent");
            while(iterator.hasNext()){
                Row row = (Row)iterator.next();                
                String sysID = row.get("SYS_ID").toString(); 
                SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_network_adapter");
                HashMap sysIdMap = new HashMap();
                sysIdMap.put("sys_id",sysID);
                HashMap softDetailsMap = new HashMap();
                softDetailsMap.put("1",sysIdMap);
                String operation = "deleteRecord";
                ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", softDetailsMap);
                soapMessage.saveChanges();
                JSONObject responseObject = ServiceNowResponseParser.getInstance().processResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails,"/cmdb_ci_network_adapter.do?SOAP",soapMessage,false));
                if(parseDeleteResponse(responseObject.optJSONObject("deleteRecordResponse"))){
                    DataAccess.delete("ServiceNowInvHWComponent", new Criteria(Column.getColumn("ServiceNowInvHWComponent", "SYS_ID"),sysID,  QueryConstants.EQUAL));
                    logger.fine("Successfully removed the hardware instance for sysid \t"+sysID);
                }else{
                    logger.warning("Unable to remove the hardware instance for sysid \t"+sysID);
                }
            }
        }
    }
    
	/**
	 * Builds the computer request. The computer's manufacturer is posted first if it has no stored
	 * sys_id. The first CPU group is merged into the computer details unless filtering finds no
	 * change in class 3. With a known sysID the map is built as an update carrying that sys_id;
	 * otherwise it is built as an insert.
	 */
	public SOAPMessage constructComputerData(HashMap<String, String> serverDetails, long resourceId, String sysID, boolean isQueryFilterNeeded, JSONObject queueJSON) throws Exception {
		constructManufacturerDataForResource(serverDetails, resourceId);
		SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_computer");
		String operation = "insert";
		JSONArray computerDetails = ServiceNowInvUtil.getInstance().getComputerDetails(resourceId);
		if (!computerDetails.isEmpty()) {
			Long startTime = System.currentTimeMillis();
			// Filtering skips the CPU query only when class 3 reports no change of any kind.
			JSONArray cpuDetails = (isQueryFilterNeeded && !InvDiffScanFilterUtil.isAnyDataChanged(queueJSON, new int[] { 3 })) ? new JSONArray() : constructDataForCPU(serverDetails, resourceId);
			if (!cpuDetails.isEmpty()) {
				// The first computer object is removed, its keys are merged with the first CPU row
				// (CPU values win on equal keys), and the merged object is appended; any further
				// CPU groups are ignored.
				Map combinedDetailsMap = ((JSONObject) computerDetails.remove(0)).toMap();
				combinedDetailsMap.putAll(cpuDetails.getJSONObject(0).toMap());
				computerDetails.put(new JSONObject(combinedDetailsMap));
			}
			Long endTime = System.currentTimeMillis();
			logger.info(">>> constructCPUData() - "+(endTime-startTime));
		}
		HashMap compDetailsMap;
		if (sysID != null) {
			compDetailsMap = constructUpdateDataMap(computerDetails, ServiceNowInvUtil.getInstance().computerProperties(), sysID);
			operation = "update";
		} else {
			compDetailsMap = constructDataMap(computerDetails, ServiceNowInvUtil.getInstance().computerProperties());
		}
		ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", compDetailsMap);
		soapMessage.saveChanges();
		return soapMessage;
	}
    
    /**
     * Reads CPU groups for a computer. Rows sharing name, manufacturer, speed, family,
     * manufacturer id and manufacturer sys_id become one row whose core count is the sum, so two
     * identical 4-core processors give one row with 8. Manufacturers without a sys_id are cached
     * and posted straight away. Errors are logged, and whatever rows were read are returned.
     */
    private JSONArray constructDataForCPU(HashMap<String,String> serverDetails,long resourceId){
        //construct manufacturer details
        //> construct cpu details
        HashMap manufacturerDetailsMap = new HashMap();
        JSONArray jsonArray = new JSONArray();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
        selectQuery.addJoin(new Join("InvComputer", "InvHWComponent", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("InvHWComponent", "InvProcessor", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("InvHWComponent", "InvHW", new String[]{"HW_ID"}, new String[]{"HW_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("InvHW", "InvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("InvManufacturer", "ServiceNowInvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.LEFT_JOIN));
        selectQuery.setCriteria(new Criteria(Column.getColumn("InvComputer","COMPUTER_ID"),resourceId, QueryConstants.EQUAL));
        ArrayList selectColumns = new ArrayList();
        selectColumns.add(Column.getColumn("InvHW","HW_NAME"));
        selectColumns.add(Column.getColumn("InvManufacturer","MANUFACTURER_NAME"));
        selectColumns.add(Column.getColumn("InvProcessor","CLOCK_SPEED"));
        selectColumns.add(Column.getColumn("InvProcessor","FAMILY"));
        selectColumns.add(Column.getColumn("InvManufacturer","MANUFACTURER_ID"));
        selectColumns.add(Column.getColumn("ServiceNowInvManufacturer","SYS_ID"));
        GroupByClause groupByClause = new GroupByClause(selectColumns);
        selectQuery.setGroupByClause(groupByClause);
        Column coreColumn = Column.getColumn("InvProcessor", "NO_OF_CORES");
        Column coreCount = coreColumn.summation();
        // The summed column is appended to the select list last, which is why it is read back as
        // column 7, while columns 1 to 6 follow the order above.
        selectColumns.add(coreCount);
        selectQuery.addSelectColumns(selectColumns);
        Connection connection = null;
        DataSet dataSet = null;
        try{
            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery,connection);
            if(dataSet != null){
                while(dataSet.next()){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cpu_name",dataSet.getValue(1));
                    jsonObject.put("cpu_manufacturer",dataSet.getValue(2));
                    jsonObject.put("cpu_speed",dataSet.getValue(3));
                    jsonObject.put("cpu_type",dataSet.getValue(4));
                    jsonObject.put("cpu_core_count",dataSet.getValue(7));
                    jsonArray.put(jsonObject);
                    //get manufacturer details
                    Object manufacturerID = dataSet.getValue(5);
                    Object manSysID = dataSet.getValue(6);
                    // Only manufacturers for which the left join found no sys_id are queued for
                    // posting, keyed by name.
                    if(manSysID == null){
                        manufacturerDetailsMap.put(dataSet.getValue(2), manufacturerID);
                    }
                }
                // The cache is overwritten even when the map is empty;
                // postManufacturerDataToServiceNow then sends nothing and removes the key.
                CacheAccess.getMapImpl().OrgCache.key(MANUFACTURER_DETAILS_MAP).set(manufacturerDetailsMap);
                postManufacturerDataToServiceNow(serverDetails);
            }
        }catch(DataAccessException e){
            SyMLogger.error(logger, sourceClass, "constructManufacturerDataForResource","DataAccessException while getting manufacturer name for resource \t"+resourceId,e);
        }catch(Exception e){
            SyMLogger.error(logger, sourceClass, "constructManufacturerDataForResource", "Exception while getting manufacturer name for resource \t"+resourceId, e);
        }finally{
            // The dataset and connection are closed here whether or not the query succeeded.
            try{
                if(dataSet != null){
                    dataSet.close();
                }
                if(connection != null){
                    connection.close();
                }
            }catch(SQLException e){
                SyMLogger.error(logger, sourceClass, "constructManufacturerDataForResource", "SQLException while closing connection for resource \t"+resourceId, e);
            }
        }
        return jsonArray;
    }
    
    /**
     * Posts the computer's own manufacturer when the left join to ServiceNowInvManufacturer finds
     * no mapping. It replaces MANUFACTURER_DETAILS_MAP with that single entry before posting, and
     * errors are only logged.
     */
    private void constructManufacturerDataForResource(HashMap<String,String> serverDetails,long resourceId){
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
        selectQuery.addJoin(new Join("InvComputer", "InvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("InvComputer", "ServiceNowInvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.LEFT_JOIN));
        selectQuery.setCriteria(new Criteria(Column.getColumn("InvComputer","COMPUTER_ID"),resourceId, QueryConstants.EQUAL));
        selectQuery.addSelectColumn(new Column(null, "*"));
        try{
            DataObject dataObject = DataAccess.get(selectQuery);
            if(dataObject != null && !dataObject.isEmpty()){
                Row serviceNowManRow = dataObject.getRow("ServiceNowInvManufacturer");
                if(serviceNowManRow == null || serviceNowManRow.get("MANUFACTURER_ID") == null){
                    HashMap manufacturerDetailsMap = new HashMap();
                    Row manufactureRow = dataObject.getRow("InvManufacturer");
                    // Uses the computer's manufacturer row from the same query result.
                    manufacturerDetailsMap.put(manufactureRow.get("MANUFACTURER_NAME"),manufactureRow.get("MANUFACTURER_ID"));
                    CacheAccess.getMapImpl().OrgCache.key(MANUFACTURER_DETAILS_MAP).set(manufacturerDetailsMap);
                    postManufacturerDataToServiceNow(serverDetails);
                }
            }
        }catch(DataAccessException e){
            SyMLogger.error(logger, sourceClass, "constructManufacturerDataForResource","DataAccessException while getting manufacturer name for resource \t"+resourceId,e);
        }catch(Exception e){
            SyMLogger.error(logger, sourceClass, "constructManufacturerDataForResource", "Exception while getting manufacturer name for resource \t"+resourceId, e);
        }
    }
    
    /**
     * Posts every manufacturer in MANUFACTURER_DETAILS_MAP as a core_company record in one
     * insertMultiple, then saves the returned sys_ids. The key is removed at the end of every
     * normal return, so callers fill it right before calling. saveManufacturerResponse has to run
     * before that removal because it reads the same cache entry.
     */
    private void postManufacturerDataToServiceNow(HashMap<String,String> serverDetails)throws Exception{
        HashMap manufacturerDetailsMap = (HashMap)CacheAccess.getMapImpl().OrgCache.key(MANUFACTURER_DETAILS_MAP).get();
        if(manufacturerDetailsMap == null){
            manufacturerDetailsMap = new HashMap();
        }
        if(manufacturerDetailsMap.size()>0){
            SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/core_company");
            HashMap ManufacDetailsMap = constructDataMap(getManufacturerDetails(),ServiceNowInvUtil.getInstance().manufacProperties());
            String operation = "insertMultiple";
            ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", ManufacDetailsMap);
            soapMessage.saveChanges();
            JSONObject responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails,"/core_company.do?SOAP",soapMessage,false));
            saveManufacturerResponse(responseObject.optJSONArray("insertMultipleResponse"));
        }
        CacheAccess.getMapImpl().OrgCache.key(MANUFACTURER_DETAILS_MAP).remove();
    }
    
    /**
     * Matches each returned company by name to the cached manufacturer id and stores a
     * ServiceNowInvManufacturer row. Names the cache does not hold are skipped, and a response
     * that is not an array adds nothing.
     */
    private void saveManufacturerResponse(Object sysObjResponse) throws Exception{
        HashMap manufacturerDetailsMap = (HashMap)CacheAccess.getMapImpl().OrgCache.key(MANUFACTURER_DETAILS_MAP).get();
        if(sysObjResponse != null && manufacturerDetailsMap != null){
            DataObject dataObject = new WritableDataObject();
            if(sysObjResponse instanceof JSONArray){
                for(int i=0; i<((JSONArray)sysObjResponse).length(); i++){
                    String sysid = ((JSONArray)sysObjResponse).getJSONObject(i).get("sys_id").toString();
                    String manName=((JSONArray)sysObjResponse).getJSONObject(i).get("name").toString();
                    Object manId = manufacturerDetailsMap.get(manName);
                    if(manId != null){
                        Row serviceNowCompRow = new Row("ServiceNowInvManufacturer");
                        serviceNowCompRow.set("MANUFACTURER_ID", Long.parseLong(manId.toString()));
                        serviceNowCompRow.set("SYS_ID", sysid);
                        dataObject.addRow(serviceNowCompRow);
                    }
                }
            }
            DataAccess.add(dataObject);
        }
    }
    
    /**
     * Turns each cached manufacturer name into a row flagged manufacturer "true"; the ids stay in
     * the cache for saveManufacturerResponse.
     */
    private JSONArray getManufacturerDetails() throws Exception{
        JSONArray manufacturerDetails = new JSONArray();
        HashMap manufacturerDetailsMap = (HashMap)CacheAccess.getMapImpl().OrgCache.key(MANUFACTURER_DETAILS_MAP).get();
        if(manufacturerDetailsMap != null && manufacturerDetailsMap.size() >0){
            Set keySet = manufacturerDetailsMap.keySet();
            Iterator iterator = keySet.iterator();
            while(iterator.hasNext()){
                Object key = iterator.next();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("manufacturer_name", key);
                jsonObject.put("manufacturer", "true");
                manufacturerDetails.put(jsonObject);
            }
        }
        return manufacturerDetails;
    }
    
    /**
     * Returns the sys_id stored for the computer or, when there is no local row, whatever
     * syncComputerDataFromServiceNow returns for it.
     */
    private String getSysIDForResourceID(long resourceId) throws Exception{
        DataObject dataObject = DataAccess.get("ServiceNowInvComputer",  new Criteria(Column.getColumn("ServiceNowInvComputer", "COMPUTER_ID"),resourceId,QueryConstants.EQUAL));
        if(dataObject != null && !dataObject.isEmpty()){
            Row row = dataObject.getRow("ServiceNowInvComputer");
            return row.get("SYS_ID").toString();
        }else{
            return ServiceNowDataSyncHandler.getInstance().syncComputerDataFromServiceNow(resourceId);
        }
        
    }
    
    /**
     * Builds the update map for the computer request. Each compProps entry maps a ServiceNow field
     * name (the key) to the details field it is read from (the value). Empty and "--" values are
     * left out and their names logged. Dates are formatted, domains resolved, model_id combined
     * with the manufacturer and assigned_to resolved to a user sys_id. first_discovered is left
     * out, and every inner map carries sysID so that the instance updates that record.
     */
    public HashMap constructUpdateDataMap(JSONArray detailsArray, HashMap compProps, String sysID) throws Exception{
        HashMap outerDetailsMap = new HashMap();
        HashMap innerDetailsMap = null;
        JSONObject detailsObject = null;
        String model_id = null;
        String manufacture = null;
        String emptyValue = "";
        ServiceNowUtil serviceNowUtil = ServiceNowUtil.getInstance();
        // String.valueOf turns a missing parameter into the text "null", which the model_id check
        // below treats like "true".
        String modelPostingNewFlow = String.valueOf(serviceNowUtil.getServiceNowParameter("MODELID_POSTING_NEWFLOW"));
        boolean isSwitchToServer = Boolean.parseBoolean(serviceNowUtil.getServiceNowParameter("IS_SWITCH_TO_SERVER"));
        logger.log(Level.INFO, "Switch to Windows Server Mode is Enabled :  \t{0}", isSwitchToServer);
        for(int i=0; i<detailsArray.length(); i++){
            innerDetailsMap = new HashMap();
            detailsObject = detailsArray.getJSONObject(i);
            String osName = detailsObject.optString("os_name");
            Set compPropsSet = compProps.keySet();
            Iterator iterator = compPropsSet.iterator();
            while(iterator.hasNext()){
                String key = iterator.next().toString();
                String value = compProps.get(key).toString();
                if(detailsObject.has(value)){
                    String detailsObjectValue = detailsObject.optString(value);
                    if(detailsObjectValue != null && !detailsObjectValue.isEmpty() && !detailsObjectValue.equals("--")){
                        try{
                            // The warranty is parsed as epoch milliseconds and sent as MM/dd/yyyy;
                            // a value that does not parse is sent unchanged.
                            if(key.equalsIgnoreCase("warranty_expiration")){
                                String date = detailsObjectValue;
                                try{
                                     date = Utils.getDate(Long.parseLong(date), "MM/dd/yyyy");
                                }catch(Exception exx){
                                    logger.log(Level.WARNING, "Exception while getting date for posting to servicenow", exx);
                                }
                                innerDetailsMap.put(key, date);
                            }else if(key.equalsIgnoreCase("model_id")){
                                model_id = detailsObjectValue;
                                innerDetailsMap.put("model_id", model_id);
                            }else if(key.equalsIgnoreCase("manufacturer")){
                                manufacture = detailsObjectValue;
                                innerDetailsMap.put("manufacturer", manufacture);
                            }else if(key.equalsIgnoreCase("discovery_source")){
                                innerDetailsMap.put("discovery_source", SyMUtil.getProductProperty("productname"));
                            }else if(key.equalsIgnoreCase("os_domain")){
                                String dnsDomainName = detailsObjectValue;
                                // When the domain resolves to an AD domain name, that name is sent
                                // both as dns_domain and as os_domain; otherwise os_domain keeps
                                // the raw value and dns_domain is not set.
                                String adDomainName = SoMUtil.getInstance().getADDomainName(dnsDomainName);
                                if(adDomainName != null && !adDomainName.equals("") && !adDomainName.equals("--")){
                                    innerDetailsMap.put("dns_domain", adDomainName);
                                }else{
                                    adDomainName = dnsDomainName;
                                }
                                innerDetailsMap.put("os_domain", adDomainName);
                            }else if(key.equalsIgnoreCase("assigned_to")){
                                setAssignedToUser(innerDetailsMap,detailsObjectValue);
                            }else if(detailsObject.has(value) && !key.equalsIgnoreCase("first_discovered")){
                                innerDetailsMap.put(key, detailsObjectValue);
                            }
                            // Checked after every key because compProps is a HashMap with no fixed
                            // order. Once both values are seen, model_id becomes "manufacturer
                            // model", for example "VendorX M100", whichever of the two came last.
                            // A MODELID_POSTING_NEWFLOW of "false" keeps the bare model.
                            if(model_id != null && manufacture != null && ((modelPostingNewFlow == null) || (modelPostingNewFlow.equalsIgnoreCase("null") || modelPostingNewFlow.equalsIgnoreCase("true")))){
                                innerDetailsMap.put("model_id", manufacture+" "+model_id);
                            }
                            // last_discovered is first put raw by the generic branch above and
                            // then replaced with its formatted date.
                            if(key.equalsIgnoreCase("last_discovered")){
                                Long lastSuccessFullScan = detailsObject.optLong(value);
                                innerDetailsMap.put("last_discovered", Utils.getDate(lastSuccessFullScan, "yyyy-MM-dd HH:mm:ss"));
                            }
                        }catch(Exception e){
                            logger.log(Level.INFO, "Exception whie Update Data Map {0}", e);
                        }
                    }else{
                        emptyValue = emptyValue + " | "+value;
                    }
                }else{
                    // A field missing from the details can still be set. sys_class_name switches
                    // to cmdb_ci_win_server when IS_SWITCH_TO_SERVER is on and the OS name
                    // contains both "windows" and "server" in any case, and discovery_source is
                    // always filled with the product name.
                    if (key.equalsIgnoreCase("sys_class_name") && (isSwitchToServer && (osName!=null) && osName.toLowerCase().contains("server") && osName.toLowerCase().contains("windows"))){
                         innerDetailsMap.put("sys_class_name", "cmdb_ci_win_server");
                     }
                    if(key.equalsIgnoreCase("discovery_source")){
                        innerDetailsMap.put("discovery_source", SyMUtil.getProductProperty("productname"));
                    }

                }
                
            }
            if(!emptyValue.equals("")){
                logger.log(Level.INFO,"Following Empty detailsObject values are not posted to Service Now  " + emptyValue);
            }
            innerDetailsMap.put("sys_id",sysID);
            outerDetailsMap.put(i, innerDetailsMap);
        }
        return outerDetailsMap;
    }
    
    /**
     * Builds the package insert map and the three software caches in one pass. Packages without
     * servicenow_sw_sys_id (null or "--") get an insert entry keyed by their array index, so keys
     * can skip numbers when some packages already exist. Known packages without
     * servicenow_component_sys_id go into the installation map, and every known package's sys_id
     * is mapped to its component id. Every package is also stored under "name version" with its
     * details, and manufacturers without a sys_id are collected for posting.
     */
    private HashMap constructSoftwareDataMap(JSONArray detailsArray, HashMap compProps) throws Exception{
        HashMap outerDetailsMap = new HashMap();
        HashMap innerDetailsMap = null;
        JSONObject detailsObject = null;
        HashMap softwareDetailsMap = new HashMap();
        HashMap softwareInstallationMap = new HashMap();
        HashMap manufacturerDetailsMap = new HashMap();
        String discoverySource = SyMUtil.getProductProperty("productname");
        for(int i=0; i<detailsArray.length(); i++){
            innerDetailsMap = new HashMap();
            detailsObject = detailsArray.getJSONObject(i);
            Object sysID = detailsObject.get("servicenow_sw_sys_id");
            Object componentSysID = detailsObject.get("servicenow_component_sys_id");
            Object swManID = detailsObject.get("servicenow_manufacturer_sys_id");
            if(swManID == null || "--".equals(swManID)){
                manufacturerDetailsMap.put(detailsObject.get("manufacturer_name"), detailsObject.get("manufacturer_id"));
            }
            if(sysID == null || "--".equals(String.valueOf(sysID))){
                Set compPropsSet = compProps.keySet();
                Iterator iterator = compPropsSet.iterator();
                while(iterator.hasNext()){
                    String key = iterator.next().toString();
                    String value = compProps.get(key).toString();
                    innerDetailsMap.put(key, detailsObject.optString(value));
                }
                innerDetailsMap.put("discovery_source", discoverySource);
            }else{
                if(componentSysID == null || "--".equals(String.valueOf(componentSysID))){
                    softwareInstallationMap.put((detailsObject.get("software_name")+" "+detailsObject.get("software_version")).trim(), detailsObject.get("servicenow_sw_sys_id"));
                }
                softwareDetailsMap.put(sysID,  detailsObject.get("component_id"));
            }
            JSONObject softwareDetails = new JSONObject();
            softwareDetails.put("installed_date",detailsObject.get("installed_date"));
            softwareDetails.put("uninstall_string",detailsObject.get("uninstall_string"));
            softwareDetails.put("software_id",detailsObject.get("software_id"));
            softwareDetails.put("software_name",detailsObject.get("software_name"));
            softwareDetails.put("component_id",detailsObject.get("component_id"));
            softwareDetails.put("sys_id", sysID);
            // An empty version gives a key of just the name, while "Tool" with version "2.1" gives
            // "Tool 2.1", the form that saveSoftwareResponse looks up by package_name.
            String packageVersion = detailsObject.get("software_version").equals("") ?  "" : " "+String.valueOf(detailsObject.get("software_version")).trim();
            softwareDetailsMap.put(detailsObject.get("software_name")+packageVersion, softwareDetails);
            if(innerDetailsMap.size()>0){
                outerDetailsMap.put(i, innerDetailsMap);
            }
        }
        // All three cache entries are replaced, not merged, on each call.
        CacheAccess.getMapImpl().OrgCache.key(SW_DETAILS_MAP).set(softwareDetailsMap);
        CacheAccess.getMapImpl().OrgCache.key(MANUFACTURER_DETAILS_MAP).set(manufacturerDetailsMap);
        CacheAccess.getMapImpl().OrgCache.key(SW_INSTALLATION_MAP).set(softwareInstallationMap);
        return outerDetailsMap;
    }
    
    /**
     * Builds one inner map per array element, keyed by its index; a null array gives an empty map.
     */
    public HashMap constructDataMap(JSONArray detailsArray, HashMap compProps) throws Exception{
        HashMap outerDetailsMap = new HashMap();
        HashMap innerDetailsMap = null;
        if(detailsArray != null){
            for(int i=0; i<detailsArray.length(); i++){
                innerDetailsMap = constructDataMap(detailsArray.getJSONObject(i),compProps);
                outerDetailsMap.put(i, innerDetailsMap);
            }
        }
        return outerDetailsMap;
    }
    
    /**
     * Turns one details object into the field map for an insert or lookup request. It follows the
     * same rules as constructUpdateDataMap, including the sys_class_name and discovery_source
     * handling for missing fields. The differences are that first_discovered is sent as a
     * formatted date, a present discovery_source is passed through unchanged, and no sys_id is
     * added.
     */
    public HashMap constructDataMap(JSONObject detailsObject, HashMap compProps) throws Exception{
        HashMap detailsMap = new HashMap();
        Set compPropsSet = compProps.keySet();
        String model_id = null;
        String manufacture = null;
        String emptyValue = "";
        ServiceNowUtil serviceNowUtil = ServiceNowUtil.getInstance();
        String modelPostingNewFlow = String.valueOf(serviceNowUtil.getServiceNowParameter("MODELID_POSTING_NEWFLOW"));
        boolean isSwitchToServer = Boolean.parseBoolean(serviceNowUtil.getServiceNowParameter("IS_SWITCH_TO_SERVER"));
        String osName = detailsObject.optString("os_name");
        logger.log(Level.INFO, "Switch to Windows Server Mode is Enabled :  \t{0}", isSwitchToServer);
        Iterator iterator = compPropsSet.iterator();
        while(iterator.hasNext()){
            String key = iterator.next().toString();
            String value = compProps.get(key).toString();
            if(detailsObject.has(value)){
                String detailsObjectValue = detailsObject.optString(value);
                if(detailsObjectValue != null && !detailsObjectValue.isEmpty() && !detailsObjectValue.equals("--")){
                    try{
                        if(key.equalsIgnoreCase("warranty_expiration")){
                            String date = detailsObjectValue;
                            try{
                                date = Utils.getDate(Long.parseLong(date), "MM/dd/yyyy");
                            }catch(Exception exx){
                                logger.log(Level.WARNING, "Exception while getting date for posting to servicenow", exx);
                            }
                            detailsMap.put(key, date);
                        }else if(key.equalsIgnoreCase("model_id")){
                            model_id = detailsObjectValue;
                            detailsMap.put("model_id", model_id);
                        }else if(key.equalsIgnoreCase("manufacturer")){
                            manufacture = detailsObjectValue;
                            detailsMap.put(key, manufacture);
                        }else if(key.equalsIgnoreCase("os_domain")){
                            String dnsDomainName = detailsObjectValue;
                            String adDomainName = SoMUtil.getInstance().getADDomainName(dnsDomainName);
                            if(adDomainName != null && !adDomainName.equals("") && !adDomainName.equals("--")){
                                detailsMap.put("dns_domain", adDomainName);
                            }else{
                                adDomainName = dnsDomainName;
                            }
                            detailsMap.put("os_domain", adDomainName);
                        }else if(key.equalsIgnoreCase("assigned_to")){
                            setAssignedToUser(detailsMap,detailsObjectValue);
                        }else{
                            detailsMap.put(key, detailsObjectValue);
                        }
                        if(model_id != null && manufacture != null && ((modelPostingNewFlow == null) || (modelPostingNewFlow.equalsIgnoreCase("null") || modelPostingNewFlow.equalsIgnoreCase("true")))){
                            detailsMap.put("model_id", manufacture+" "+model_id);
                        }
                        // Both timestamp fields are first put raw by the generic branch and then
                        // replaced; optLong gives 0 for text that is not a number.
                        if(key.equalsIgnoreCase("first_discovered")){
                            Long lastSuccessFullScan = detailsObject.optLong(value);
                            detailsMap.put("first_discovered", Utils.getDate(lastSuccessFullScan, "yyyy-MM-dd HH:mm:ss"));
                        }
                        if(key.equalsIgnoreCase("last_discovered")){
                            Long lastSuccessFullScan = detailsObject.optLong(value);
                            detailsMap.put("last_discovered", Utils.getDate(lastSuccessFullScan, "yyyy-MM-dd HH:mm:ss"));
                        }
                    }catch(Exception e){
                        logger.log(Level.INFO, "Exception whie Update Data Map {0}", e);
                    }
                }else{
                    emptyValue = emptyValue + " | "+value;
                }
            }else{
                 if (key.equalsIgnoreCase("sys_class_name") && (isSwitchToServer && (osName!=null) && osName.toLowerCase().contains("server") && osName.toLowerCase().contains("windows"))){
                     detailsMap.put("sys_class_name", "cmdb_ci_win_server");
                 }
                 if(key.equalsIgnoreCase("discovery_source")){
                    detailsMap.put("discovery_source", SyMUtil.getProductProperty("productname"));
                }
            }
        }
        if(!emptyValue.equals("")){
            logger.log(Level.INFO,"Following Empty detailsObject values are not posted to Service Now"+emptyValue);
        }
        return detailsMap;
    }
    
    /**
     * Resolves the logged-on user list to one name and then to that user's sys_id on the instance.
     * Only when both succeed is assigned_to set and the name cached as LAST_POSTED_USER for
     * saveUserPostingResponse. A name found without a sys_id adds nothing and logs nothing.
     */
    private void setAssignedToUser(HashMap detailsMap, String loggedUsers) {
        String loggedUser = ServiceNowInvUtil.getInstance().getSingleUser(loggedUsers);
                    if (loggedUser != null && !loggedUser.isEmpty()) {
                    String userSysId = ServiceNowInvUtil.getInstance().getUserSysIdFromInstance(loggedUser);
                    if (userSysId != null && !userSysId.isEmpty()) {
                        detailsMap.put("assigned_to", userSysId);
                        CacheAccess.getStringImpl().OrgCache.key("LAST_POSTED_USER").set(loggedUser);
                    }
                } else {
                    logger.log(Level.WARNING, "Username is null / empty ...");
                }
    }
    
    /**
     * Removes computers from the instance and then their local mappings. SN_ASSET_DELETION
     * defaults to true when unset. When it is true, only computers whose deleteRecord call
     * succeeds lose their local rows; when it is false, all listed computers lose them without any
     * remote call. With deletion on, each listed id needs a ServiceNowInvComputer row, because its
     * sys_id is read with toString.
     */
    public void deleteComputersFromServiceNow(List resourceIDs) throws Exception{
        String assetDelValue = ServiceNowUtil.getInstance().getServiceNowParameter("SN_ASSET_DELETION");
        ArrayList deletedResources = new ArrayList();
        HashMap serviceNowIDsMap = getServiceNowIdsForComputer(resourceIDs);
        boolean assetDeletion = true;
        if(assetDelValue != null){
            assetDeletion = Boolean.valueOf(assetDelValue);
        }
        HashMap<String,String> serverDetails=ServiceNowUtil.getInstance().getServerDetails();
        for(int i=0;i<resourceIDs.size();i++){
            Long resourceID = (Long)resourceIDs.get(i);
            if(assetDeletion){
                boolean isRemoved = ServiceNowInvDataHandler.getInstance().removeComputers(serverDetails,serviceNowIDsMap.get(resourceID).toString());
                if(isRemoved){
                    deletedResources.add(resourceID);
                }
            }else{
                deletedResources.add(resourceID);
            }
        }
        deleteServiceNowDataInDC(deletedResources);
        logger.log(Level.INFO,"Asset Deleted in Servicenow"+assetDeletion);
    }
    
    /**
     * Deletes the computer, installation and hardware mapping rows of the listed computers.
     */
    public void deleteServiceNowDataInDC(List deletedResources) throws Exception{
        DataAccess.delete("ServiceNowInvComputer", new Criteria(new Column("ServiceNowInvComputer", "COMPUTER_ID"), deletedResources.toArray(), QueryConstants.IN));
        DataAccess.delete("ServiceNowInvSWInstalled", new Criteria(new Column("ServiceNowInvSWInstalled", "COMPUTER_ID"), deletedResources.toArray(), QueryConstants.IN));
        DataAccess.delete("ServiceNowInvHWComponent", new Criteria(new Column("ServiceNowInvHWComponent", "COMPUTER_ID"), deletedResources.toArray(), QueryConstants.IN));
    }
    
    /**
     * Maps each computer id to its stored SYS_ID with one IN query.
     */
    private HashMap getServiceNowIdsForComputer(List resourceIDS) throws Exception{
        HashMap serviceNowIDsMap = new HashMap();
        DataObject dataObject = DataAccess.get("ServiceNowInvComputer",  new Criteria(new Column("ServiceNowInvComputer", "COMPUTER_ID"), resourceIDS.toArray(), QueryConstants.IN));
        if(dataObject != null && !dataObject.isEmpty()){
            Iterator serviceNowRowIte = dataObject.getRows("ServiceNowInvComputer");
            while(serviceNowRowIte.hasNext()){
                Row serviceNowRow = (Row)serviceNowRowIte.next();
                serviceNowIDsMap.put(serviceNowRow.get("COMPUTER_ID"), serviceNowRow.get("SYS_ID"));
            }
        }
        return serviceNowIDsMap;
    }
       
    /**
     * Sends a deleteRecord for the computer sys_id and reports whether parseDeleteResponse accepts
     * the reply.
     */
    public boolean removeComputers(HashMap<String,String> serverDetails,String sysid) throws Exception{
        SOAPMessage soapMessage = constructComputerRemovalData(sysid);
        String response = ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails,"/cmdb_ci_computer.do?SOAP",soapMessage,false);
        JSONObject responseObject = ServiceNowResponseParser.getInstance().processResponse(response);
        return parseDeleteResponse(responseObject.optJSONObject("deleteRecordResponse"));
    }
    
    /**
     * Returns true when the reply has no deleteRecordResponse object or when that object has a
     * count. A response object without a count key makes get throw, and the exception reaches the
     * caller.
     */
    public boolean parseDeleteResponse(JSONObject jsonObject)  throws Exception{
        if(jsonObject != null){
            String count = jsonObject.get("count").toString();
            if(count == null){
                return false;
            }else{
                return true;
            }
        }
        return true;
    }
    
    /**
     * Wraps the sys_id map under key "1", the outer-map shape that createElement expects, in a
     * deleteRecord request on the computer table.
     */
    public SOAPMessage constructComputerRemovalData(String sysid) throws Exception{
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_computer");
        String operation = "deleteRecord";
        HashMap compDetailsMap = new HashMap();
        compDetailsMap.put("sys_id",sysid);
        HashMap removalMap=new HashMap();
        removalMap.put("1",compDetailsMap);
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", removalMap);
        soapMessage.saveChanges();
        return soapMessage;
    }

    /**
     * Reads property propKey of instance index, counted from 1, of class classID. Type-3 payloads
     * hold each class as an object of arrays, and the "2" array is preferred over "0"; other types
     * hold the class directly as an array. A missing class or an empty array gives "", and an
     * index past the end is caught, logged and also gives "".
     */
    private String getJSONValue(JSONObject invJSON, int classID, int propKey, int index, int queueDataType) {
        String sourceMethod = "getJSONValue";
        String propValue = "";
        try {
            if(queueDataType == 3){
                if(invJSON.has(String.valueOf(classID))){
                    JSONObject classJSON = invJSON.optJSONObject(String.valueOf(classID));
                    JSONArray propArrJSON = classJSON.optJSONArray("2");
                    if ( propArrJSON != null && propArrJSON.length() > 0 ) {
                        JSONObject propJSON = (JSONObject) propArrJSON.get(index - 1);
                        propValue = propJSON.optString(String.valueOf(propKey));
                    } else {
                        propArrJSON = classJSON.optJSONArray("0");
                        if ( propArrJSON != null && propArrJSON.length() > 0 ) {
                            JSONObject propJSON = (JSONObject) propArrJSON.get(index - 1);
                            propValue = propJSON.optString(String.valueOf(propKey));
                        }
                    }
                }
            }else{
                if ( invJSON.has(String.valueOf(classID))) {
                    JSONArray propArrJSON = (JSONArray) invJSON.get(String.valueOf(classID));
                    if ( propArrJSON.length() > 0 ) {
                        JSONObject propJSON = (JSONObject) propArrJSON.get(index - 1);
                        propValue = propJSON.optString(String.valueOf(propKey));//No I18N
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "No value found in " + sourceMethod + "; classID - " + classID + ", propKey - " + propKey + ", index - " + index + "\t", e);
        }
        return propValue;
    }
    
    
    /**
     * Gathers adapter rows from the "0" array and then the "2" array of class 22. Any other
     * operation value, or a payload without class 22, gives an empty array.
     */
    private JSONArray constructNetworkAdapterDiffData(JSONObject diffJsonObj,HashMap commonProps,int operation) throws Exception{
        JSONArray networkAdapters = new JSONArray();
        if(diffJsonObj.has("22")){
            JSONObject networkDiffData = diffJsonObj.optJSONObject("22");
            if(operation == 2){
                if(networkDiffData.has("0")){
                    networkAdapters = getNetworkAdapterData(networkAdapters, networkDiffData, commonProps,"0");
                }
                if(networkDiffData.has("2")){
                    networkAdapters = getNetworkAdapterData(networkAdapters, networkDiffData, commonProps,"2");
                }
            }
        }
        return networkAdapters;
    }
    
    /**
     * Appends one row per adapter from the array under the given key. Each row starts as a copy of
     * commonProps and has every configured property present, empty when absent or a placeholder. A
     * missing array or a bad element is logged, and the rows built so far are returned.
     */
    private JSONArray getNetworkAdapterData(JSONArray networkAdapters,JSONObject networkData,HashMap commonProps,String operation) {
        JSONArray netWorkArray = networkData.optJSONArray(operation);
        try{
            for(int i=0;i<netWorkArray.length();i++){
                JSONObject networkAdapterJson = new JSONObject(commonProps);
                JSONObject networkAdapter = netWorkArray.optJSONObject(i);
                HashMap networkAdapterProps = ServiceNowInvUtil.getInstance().networkAdapterPropertiesForSG();
                Set propsKeySet = networkAdapterProps.keySet();
                Iterator propertyKeys = propsKeySet.iterator();
                while(propertyKeys.hasNext()) {
                    String propertyKey = propertyKeys.next().toString();
                    int propertyID = (int)networkAdapterProps.get(propertyKey);
                    if(networkAdapter.has(String.valueOf(propertyID))){
                        String propertyValue = networkAdapter.optString(String.valueOf(propertyID));
                        if(propertyValue != null && !propertyValue.isEmpty() && !propertyValue.equals("-") && !propertyValue.equals("--")){
                            networkAdapterJson.put(propertyKey,InvPropertyHandler.filterValue(propertyValue));
                        }else{
                            networkAdapterJson.put(propertyKey,"");
                        }
                    }else{
                            networkAdapterJson.put(propertyKey,"");
                    }
                }
                 networkAdapterJson.put("u_custom_column", "");
                 networkAdapters.put(networkAdapterJson);
            }
        }catch(Exception e){
            logger.log(Level.WARNING,"Exception while construct network adapter data ",e);
        }
        return networkAdapters;
    }
    
    /**
     * Builds software rows from a type-3 payload. Operation 2 reads the "0" and "2" sub-blocks of
     * class 18 for the package endpoint, and operation 1 reads the "1" sub-block for the removal
     * endpoint. Both pass through getSoftwareData, which may post full batches itself. On an
     * exception the work falls back to the database, softwareFullSync for operation 2 and
     * removedSoftwares for operation 1, and an empty array is returned.
     */
    private JSONArray constructSoftwareDiffData(HashMap<String,String> serverDetails,JSONObject jsonObj,HashMap commonProps,int operation,Long resourceID){
        JSONArray softwares = new JSONArray();
        try{
            if(jsonObj.has("18")){
                JSONObject softwareDiffData = jsonObj.optJSONObject("18");
                if(operation == 2){
                    if(softwareDiffData.has("0")){
                        JSONObject softwareDiff = softwareDiffData.optJSONObject("0");
                        softwares = getSoftwareData(serverDetails,softwares,softwareDiff,commonProps,2);
                    }
                    if(softwareDiffData.has("2")){
                        JSONObject softwareDiff = softwareDiffData.optJSONObject("2");
                        softwares = getSoftwareData(serverDetails,softwares,softwareDiff,commonProps,2);
                    }
                }else if(operation == 1){
                    if(softwareDiffData.has("1")){
                        JSONObject softwareDiff = softwareDiffData.optJSONObject("1");
                        // Removal rows carry only the identifying fields left in commonProps. The
                        // keys are removed from a copy, so the caller's map keeps them.
                        commonProps = new HashMap(commonProps);
                        commonProps.remove("u_first_discovered");
                        commonProps.remove("u_last_discovered");
                        commonProps.remove("u_discovery_source");
                        commonProps.remove("u_computer_name");
                        commonProps.remove("u_os_domain");
                        commonProps.remove("u_computer_dns_domain");
                        softwares = getSoftwareData(serverDetails,softwares,softwareDiff,commonProps,1);
                    }
                }
            }
         }catch(Exception e){
             logger.log(Level.WARNING,"Exception occured while construct software ",e);
            if(operation == 2){
                //> load full software details from table
                logger.log(Level.INFO,"construct software data from Table data ");
                ArrayList resourceIDs = new ArrayList();
                resourceIDs.add(resourceID);
                HashMap resourceMap = new HashMap();
                resourceMap.put(resourceID,commonProps);
                ServiceNowDataSyncHandler.getInstance().softwareFullSync(serverDetails,resourceIDs,resourceMap);
                softwares = new JSONArray();
            }else if(operation == 1){
                //> load full software details from table
                logger.log(Level.INFO,"construct software data from Table data ");
                ArrayList resourceIDs = new ArrayList();
                resourceIDs.add(resourceID);
                HashMap resourceMap = new HashMap();
                resourceMap.put(resourceID,commonProps);
                ServiceNowInvUtil.getInstance().removedSoftwares(serverDetails,null,resourceMap,resourceIDs,true);
                softwares = new JSONArray();
            }
        }
        return softwares;
    }
    
    /**
     * Walks each key of softwareData, each holding an array of packages, and appends a row per
     * package starting from a copy of commonProps. Operation 2 uses the package property map and
     * adds u_custom_column; any other value uses the removal map. The count runs across all keys
     * of this call, and every 1000 rows are posted and dropped; rows already in the passed array
     * are carried along but not counted. A failed batch sets IS_SOFTWARE_DATA_POSTED and returns
     * an empty array.
     */
    private JSONArray getSoftwareData(HashMap<String,String> serverDetails,JSONArray softwares,JSONObject softwareData,HashMap commonProps,int operation) throws Exception{
        Iterator users = softwareData.keys();
        int softwareCount = 0;
        while(users.hasNext()){
            String userID = users.next().toString();
            JSONArray softwareArray = softwareData.optJSONArray(userID);
            for(int i=0;i<softwareArray.length();i++){
                JSONObject softwareJson = new JSONObject(commonProps);
                JSONObject software = softwareArray.optJSONObject(i);
                HashMap softwareProps;
                if(operation == 2){
                     softwareProps = ServiceNowInvUtil.getInstance().softwarePropertiesForSG();
                }else{
                     softwareProps = ServiceNowInvUtil.getInstance().softwareRemovalPropsForSG();
                }                 
                Set propsKeySet = softwareProps.keySet();
                Iterator propertyKeys = propsKeySet.iterator();
                while(propertyKeys.hasNext()) {
                    String propertyKey = propertyKeys.next().toString();
                    int propertyID = (int)softwareProps.get(propertyKey);
                    if(software.has(String.valueOf(propertyID))){
                        String propertyValue = software.optString(String.valueOf(propertyID));
                        if(propertyValue != null && !propertyValue.isEmpty() && !propertyValue.equals("-") && !propertyValue.equals("--")){
                            if(propertyKey.equals("u_installed_date") && !propertyValue.equals("0")){
                                softwareJson.put(propertyKey, Utils.getDate(Long.parseLong(propertyValue), "yyyy-MM-dd HH:mm:ss"));
                            }else{
                                softwareJson.put(propertyKey,InvPropertyHandler.filterValue(propertyValue));
                            }
                        }else{
                            softwareJson.put(propertyKey,"");
                        }
                    }else{
                        softwareJson.put(propertyKey,"");
                    }
                }
                if(operation == 2){
                    softwareJson.put("u_custom_column", "");
                }
                softwares.put(softwareJson);
                softwareCount++;
                if(softwareCount == 1000){
                    boolean isPosted = operation == 2
                            ? ServiceNowInvUtil.getInstance().postData(serverDetails, softwares, "software","/api/now/import/x_manen_sgec_meec_software/insertMultiple")
                            : ServiceNowInvUtil.getInstance().postData(serverDetails, softwares, "removedSoftware","/api/now/import/x_manen_sgec_meec_removed_software/insertMultiple");
                    softwares = new JSONArray();
                    softwareCount = 0;
                    if(!isPosted){
                        CacheAccess.getStringImpl().OrgCache.key("IS_SOFTWARE_DATA_POSTED").set("false");
                        return softwares;
                    }
                }
            }
        }
        return softwares;
    }

    /**
     * Reads SERVICETAG for the computer. A non-numeric id or any query error is logged and leaves
     * "", while a row with a null SERVICETAG returns null.
     */
    private String getSerialNumber(String resourceID) {
        String serialNumber = "";
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
            selectQuery.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvComputer", "SERVICETAG"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), Long.parseLong(resourceID), QueryConstants.EQUAL));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if(dataObject != null && !dataObject.isEmpty()){
                Row row = dataObject.getRow("InvComputer");
                serialNumber = (String) row.get("SERVICETAG");
            }
        }catch(Exception e){
            logger.log(Level.WARNING,"Exception while getting serialNumber from Table ",e);
        }
        return serialNumber;
    }

    /**
     * False unless the ServiceNowInvComputer row exists and its SYS_ID is exactly "true"; a
     * missing row, a null value or a query error all give false.
     */
    private boolean getFullScanStatus(long resourceID) {
        boolean isFullScanCompleted = Boolean.FALSE;
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ServiceNowInvComputer"));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvComputer", "*"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("ServiceNowInvComputer", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(selectQuery);
            if(dataObject != null && !dataObject.isEmpty()){
                Row row = dataObject.getRow("ServiceNowInvComputer");
                String scanStatus = row.getString("SYS_ID");
                if(scanStatus.equals("true")){
                    isFullScanCompleted = Boolean.TRUE;
                }else{
                    isFullScanCompleted = Boolean.FALSE;
                }
            }
        }catch(Exception e){
            logger.log(Level.WARNING,"Exception while getting scanStatus from table ",e);
        }
        return isFullScanCompleted;
    }

    /**
     * Pushes software-usage records changed since the last run. The start time comes from
     * SERVICENOW_LAST_SOFTWARE_USAGE_UPDATE. Rows are joined to computer, managed computer, app
     * definition and user data, turned into usage rows and posted in batches of 1000, so 2300 rows
     * go as 1000, 1000 and 300. The new time is saved only after the loop finishes; any exception
     * skips the save, so that window is read again on the next run.
     */
    public void softwareLastUsage() {
        Connection connection = null;
        DataSet dataSet = null;
        try {
            long lastUpdateTime = Long.parseLong(SolutionUtil.getInstance().getIntegrationParamsValue("SERVICENOW_LAST_SOFTWARE_USAGE_UPDATE"));
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSoftwareMeteringUsage"));
            selectQuery.addJoin(new Join("InvSoftwareMeteringUsage", "InvComputer", new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvSoftwareMeteringUsage", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvSoftwareMeteringUsage", "AppDefinitionDetails", new String[]{"APP_DEFINITION_ID"}, new String[]{"APP_DEFINITION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvSoftwareMeteringUsage", "InvSoftwareMeteringUsers", new String[]{"USER_COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));
            ArrayList<Column> columnList = new ArrayList();
            columnList.add(Column.getColumn("InvComputer", "SERVICETAG"));
            columnList.add(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
            columnList.add(Column.getColumn("ManagedComputer", "FULL_NAME"));
            columnList.add(Column.getColumn("InvSoftwareMeteringUsage", "LAST_USED"));
            columnList.add(Column.getColumn("InvSoftwareMeteringUsage", "UPDATED_TIME"));
            columnList.add(Column.getColumn("InvSoftwareMeteringUsers", "USER_NAME"));
            columnList.add(Column.getColumn("InvSoftwareMeteringUsers", "DOMAIN"));
            columnList.add(Column.getColumn("AppDefinitionDetails", "FILE_NAME"));
            selectQuery.addSelectColumns(columnList);
            selectQuery.setCriteria(new Criteria(Column.getColumn("InvSoftwareMeteringUsage", "UPDATED_TIME"), lastUpdateTime, 4));
            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            // The next run's start time is taken right after the query executes, before any row is
            // read or posted.
            lastUpdateTime = System.currentTimeMillis();
            if (dataSet != null) {
                JSONArray softwares = new JSONArray();
                HashMap domainMap = new HashMap();
                int arraylength = 0;
                HashMap<String,String> serverDetails=ServiceNowUtil.getInstance().getServerDetails();
                while (dataSet.next()) {
                    JSONObject softwareUsage = new JSONObject();
                    Long resourceID = dataSet.getLong("RESOURCE_ID");
                    String serialNumber = dataSet.getString("SERVICETAG");
                    String computerName = dataSet.getString("FULL_NAME");
                    String domainName = dataSet.getString("DOMAIN");
                    String fileName = dataSet.getString("FILE_NAME");
                    Long lastUsed = dataSet.getLong("LAST_USED");
                    String userName = dataSet.getString("USER_NAME");
                    String dnsDomain = "";
                    // domainMap remembers each NetBIOS domain's AD name for this run, so the
                    // lookup happens once per distinct domain; unresolved and placeholder results
                    // are stored as "".
                    if (domainMap.containsKey(domainName)) {
                        dnsDomain = (String) domainMap.get(domainName);
                    } else {
                        dnsDomain = SoMUtil.getInstance().getADDomainName(domainName);
                        if (dnsDomain == null || dnsDomain.isEmpty() || dnsDomain.equals("-") || dnsDomain.equals("--")) {
                            dnsDomain = "";
                        }
                        domainMap.put(domainName, dnsDomain);
                    }
                    softwareUsage.put("resource_id", resourceID);
                    softwareUsage.put("serial_number", InvPropertyHandler.filterValue(serialNumber));
                    softwareUsage.put("computer_name", InvPropertyHandler.filterValue(computerName));
                    softwareUsage.put("computer_dns_domain", InvPropertyHandler.filterValue(dnsDomain));
                    // LAST_USED is formatted with the same pattern as the other import timestamps.
                    softwareUsage.put("last_used_time", Utils.getDate(lastUsed, "yyyy-MM-dd HH:mm:ss"));
                    softwareUsage.put("username", userName);
                    softwareUsage.put("filename", fileName);
                    softwareUsage.put("custom_column", "");
                    softwares.put(softwareUsage);
                    arraylength += 1;
                    // Exactly 2000 rows give two posts and no third, because the remainder post
                    // needs a non-zero count.
                    if(arraylength == 1000){
                        ServiceNowInvUtil.getInstance().postData(serverDetails, softwares, "usage","/api/x_manen_sgec/software_usage/updateSoftwareUsage");
                        arraylength = 0;
                        softwares = new JSONArray();
                    }
                }
                if(arraylength > 0){
                    ServiceNowInvUtil.getInstance().postData(serverDetails, softwares, "usage","/api/x_manen_sgec/software_usage/updateSoftwareUsage");
                }
            }
            // Saved even when the query returned no dataset.
            ServiceNowUtil.getInstance().setSoftwareUsageLastPostedTime(lastUpdateTime);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred while processing software usage data", e);
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                SyMLogger.error(logger, sourceClass, "softwareLastUsage", "SQLException while closing connection softwareLastUsage ", e);
            }
        }
    }
}
