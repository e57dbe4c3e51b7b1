/*
 * Pulls computer, software, software-installation, manufacturer and network-adapter records from a
 * ServiceNow instance through SOAP getRecords calls. It links them to local inventory by adding
 * ServiceNow sys_id mapping rows, and it also pushes local computer inventory to ServiceNow import
 * endpoints. syncDataFromServiceNow drives a paged, incremental pull for each component code 1 to
 * 5; parallel switch methods turn a code into the SOAP builder, the endpoint path, the save
 * routine and the created-time parameter key. syncComputerDataFromServiceNow repeats the pull for
 * a single computer. dbFullSync and computerFullSync read local computers page by page and post
 * them in batches of 100, each batch followed by its software, network adapters and related data.
 * Sync state (in progress, failed, completed) is kept in organization cache keys backed by
 * ServiceNow parameters, and the "servicenow-data" queue is suspended while a sync runs.
 */
package com.adventnet.sym.server.integration.servicenow;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.integration.servicenow.sgc.ServiceNowSGDataSyncHandler;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowInvPropertyHandler;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowInvUtil;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowRequestPost;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowResponseParser;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.integration.core.handler.InvPropertyHandler;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.soap.SOAPMessage;

import org.json.JSONArray;
import org.json.simple.JSONObject;

public class ServiceNowDataSyncHandler {

    /**
     * These are the keys of the JSON column objects built by the get*Columns methods.
     * commonSyncProperties maps the double-underscore SOAP field names onto these same strings, so
     * renaming a key here means changing both places.
     */
    public static final String ENCODED_QUERY = "encoded_query";
    public static final String EXCLUDED_COLUMNS = "excluded_columns";
    public static final String ORDER_BY = "order_by";

    /**
     * Every pull orders by this ServiceNow field and filters on it. The value from the last record
     * pulled is stored as the incremental watermark for the next run.
     */
    public static final String SYS_CREATED_ON = "sys_created_on";
    public static final String LIMIT = "limit";

    /**
     * The single instance, created lazily by getInstance; the constructor is private, so this is
     * the only way to get one.
     */
    private static ServiceNowDataSyncHandler serviceNowDataSyncHandler = null;

    /**
     * Pull progress is logged here. The push path (computerFullSync and its helpers) logs to the
     * separate logger field instead.
     */
    public static java.util.logging.Logger serviceNowLogger = Logger.getLogger("ServiceNowSyncLogger");

    /**
     * Class label passed to every SyMLogger call so log lines can be traced to this handler.
     */
    private String sourceClass = "ServiceNowDataSyncHandler";
    private static java.util.logging.Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");

    private ServiceNowDataSyncHandler() {
    }

    public static ServiceNowDataSyncHandler getInstance() {
        if (serviceNowDataSyncHandler == null) {
            serviceNowDataSyncHandler = new ServiceNowDataSyncHandler();
        }
        return serviceNowDataSyncHandler;
    }

    /**
     * The cache holds -1, 0 or 1. Both -1 and an absent key (null) mean unknown and force a read
     * of the IS_DATA_SYNC_COMPLETED parameter: "true" in any letter case stores 1, and anything
     * else, including a missing parameter, stores 0. Example: cache -1 and parameter "TRUE" gives
     * cache 1 and a return of 1. A cached 0 or 1 is returned without touching the parameter.
     */
    public int getIsDataSyncCompleted() {
        Integer isDataSyncCompleted = getIsDataSyncCompletedCache();
        if (isDataSyncCompleted != null && isDataSyncCompleted == (-1)) {
            String dataSync = ServiceNowUtil.getInstance().getServiceNowParameter("IS_DATA_SYNC_COMPLETED");
            setIsDataSyncCompletedCache((dataSync != null && "true".equalsIgnoreCase(dataSync)) ? 1 : 0);
        } else if (isDataSyncCompleted == null) {
            String dataSync = ServiceNowUtil.getInstance().getServiceNowParameter("IS_DATA_SYNC_COMPLETED");
            setIsDataSyncCompletedCache((dataSync != null && "true".equalsIgnoreCase(dataSync)) ? 1 : 0);
        }
        return getIsDataSyncCompletedCache();
    }

    public boolean getDataSyncInProgress() {
        return getIsDataSyncInProgressCache();
    }

    /**
     * Failure is recorded by the mere presence of the IS_DATA_SYNC_FAILED parameter, whatever its
     * value. A cached true is re-checked against the parameter on each call and the cache
     * refreshed. A cached false is returned as is. A null cache is loaded from the parameter.
     */
    public Boolean getIsDatasyncFailed() {
        Boolean isDataSyncFailed = getIsDataSyncFailedCache();
        if (isDataSyncFailed != null && isDataSyncFailed) {
            isDataSyncFailed = ServiceNowUtil.getInstance().getServiceNowParameter("IS_DATA_SYNC_FAILED") != null ? Boolean.TRUE : Boolean.FALSE;
            setIsDataSyncFailedCache(isDataSyncFailed);
        } else if (isDataSyncFailed == null) {
            isDataSyncFailed = ServiceNowUtil.getInstance().getServiceNowParameter("IS_DATA_SYNC_FAILED") != null ? Boolean.TRUE : Boolean.FALSE;
            setIsDataSyncFailedCache(isDataSyncFailed);
        }
        return isDataSyncFailed;
    }

    /**
     * An absent key is treated as not in progress and is written back as false, so later reads
     * find a value.
     */
    private boolean getIsDataSyncInProgressCache() {
        Boolean isDataSyncInProgress = CacheAccess.getBooleanImpl().OrgCache.key("SNOW_IS_DATA_SYNC_IN_PROGRESS").get();
        if(isDataSyncInProgress == null) {
            setIsDataSyncInProgressCache(false);
            return false;
        }
        return isDataSyncInProgress;
    }

    /**
     * Set to true when syncDataFromServiceNow starts and back to false on both of its exit paths.
     */
    public void setIsDataSyncInProgressCache(boolean isDataSyncInProgress) {
        CacheAccess.getBooleanImpl().OrgCache.key("SNOW_IS_DATA_SYNC_IN_PROGRESS").set(isDataSyncInProgress);
    }

    private Boolean getIsDataSyncFailedCache() {
        return CacheAccess.getBooleanImpl().OrgCache.key("SNOW_IS_DATA_SYNC_FAILED").get();
    }

    public void setIsDataSyncFailedCache(boolean isDataSyncFailed) {
        CacheAccess.getBooleanImpl().OrgCache.key("SNOW_IS_DATA_SYNC_FAILED").set(isDataSyncFailed);
    }

    /**
     * Returns null when the key was never set, which getIsDataSyncCompleted treats the same as -1.
     */
    private Integer getIsDataSyncCompletedCache() {
        return CacheAccess.getIntegerImpl().OrgCache.key("SNOW_IS_DATA_SYNC_COMPLETED").get();
    }

    public void setIsDataSyncCompletedCache(int isDataSyncCompleted) {
        CacheAccess.getIntegerImpl().OrgCache.key("SNOW_IS_DATA_SYNC_COMPLETED").set(isDataSyncCompleted);
    }


    /**
     * Returns ServiceNow field names separated by commas with no spaces, the same format the other
     * *ExcludedColumns methods use for the EXCLUDED_COLUMNS value of a request.
     */
    public String getDBObjectExcludedColumns() {
        return "is_extendable,sys_replace_on_upgrade,sys_created_on,user_role,live_feed_enabled,sys_policy,sys_updated_by,sys_package,sys_update_name,number_ref,sys_mod_count,sys_name,actions_access,sys_updated_on,sys_id,label,alter_access,create_access_controls,access,sys_created_by,client_scripts_access,sys_class_name,extension_model,super_class,sys_customer_update,sys_scope,configuration_access,delete_access,read_access,update_access,create_access";
    }
    
    /**
     * Put under EXCLUDED_COLUMNS by getComputerColumns. name, sys_id, serial_number, os_domain and
     * sys_created_on are absent from the list; saveComputerResponse and updateLastCreatedTime read
     * those fields from each record.
     */
    public String getComputerExcludedColumns() {
        return "asset_tag,assigned,assigned_to,assignment_group,attributes,can_print,category,cd_rom,cd_speed,change_control,chassis_type,checked_in,checked_out,comments,company,cost,cost_cc,cost_center,cpu_core_count,cpu_core_thread,cpu_count,cpu_manufacturer,cpu_name,cpu_speed,cpu_type,default_gateway,delivery_date,department,discovery_source,disk_space,dns_domain,due,due_in,fault_count,first_discovered,floppy,form_factor,fqdn,gl_account,hardware_status,hardware_substatus,install_date,install_status,invoice_number,ip_address,justification,last_discovered,lease_id,location,mac_address,maintenance_schedule,managed_by,manufacturer,model_id,model_number,monitor,operational_status,order_date,os,os_address_width,os_service_pack,os_version,owned_by,po_number,purchase_date,ram,schedule,short_description,skip_sync,start_date,subcategory,support_group,supported_by,sys_class_name,sys_created_by,sys_domain,sys_domain_path,sys_mod_count,sys_tags,sys_updated_by,sys_updated_on,unverified,vendor,virtual,warranty_expiration";
    }

    /**
     * Used by getSoftwareColumns. package_name, sys_id and sys_created_on are absent from the list
     * because saveSoftwareResponse matches on package_name and the watermark comes from
     * sys_created_on.
     */
    public String getSoftwareExcludedColumns() {
        return "asset_tag,asset,assigned_to,assigned,assignment_group,attributes,can_print,category,change_control,checked_in,checked_out,comments,company,correlation_id,cost_cc,cost_center,cost,delivery_date,department,discovery_source,dns_domain,due_in,due,fault_count,first_discovered,fqdn,gl_account,install_count,install_date,install_status,invoice_number,ip_address,justification,key,last_discovered,lease_id,license_available,license_count,location,mac_address,maintenance_schedule,managed_by,manufacturer,model_id,model_number,monitor,msft_sms_id,operational_status,order_date,owned_by,part_of,po_number,purchase_date,schedule,serial_number,short_description,skip_sync,start_date,subcategory,support_group,supported_by,sys_class_name,sys_created_by,sys_domain_path,sys_domain,sys_mod_count,sys_tags,sys_updated_by,sys_updated_on,unverified,vendor,warranty_expiration";
    }

    /**
     * Used by getNWAdapterColumns. name, mac_address, cmdb_ci and sys_created_on are not listed,
     * since getComputerIDs and saveNWAdapterResponse build their match keys from them.
     */
    public String getNWAdapterExcludedColumns() {
        return "warranty_expiration,virtual,vendor,unverified,sys_updated_on,sys_updated_by,sys_tags,sys_mod_count,sys_domain,sys_domain_path,sys_created_by,sys_class_name,supported_by,support_group,subcategory,start_date,skip_sync,serial_number,schedule,purchase_date,po_number,owned_by,order_date,operational_status,monitor,model_number,model_id,manufacturer,managed_by,maintenance_schedule,mac_manufacturer,location,lease_id,last_discovered,justification,invoice_number,install_status,install_date,gl_account,fqdn,first_discovered,fault_count,due,due_in,dns_domain,discovery_source,dhcp_enabled,department,delivery_date,cost,cost_center,cost_cc,correlation_id,company,comments,checked_out,checked_in,change_control,category,can_print,attributes,assignment_group,assigned,assigned_to,asset,asset_tag,alias";
    }

    /**
     * Used by getManufactureColumns. The record's name field stays out of the list because
     * saveManufacturerResponse matches on it.
     */
    public String getManufacturerExcludedColumns() {
        return "apple_icon,banner_image_light,banner_image,banner_text,city,contact,country,customer,discount,fax_phone,fiscal_year,lat_long_error,latitude,longitude,manufacturer,market_cap,notes,num_employees,parent,phone,primary,profits,publicly_traded,rank_tier,revenue_per_year,state,stock_price,stock_symbol,street,sys_created_by,sys_mod_count,sys_tags,sys_updated_by,sys_updated_on,theme,vendor_manager,vendor_type,vendor,website,zip";
    }

    /**
     * Used by getSoftwareInstallationColumns. software, installed_on and sys_id are not listed,
     * since the installation save and getSoftwareSysIDs read them.
     */
    public String getSWInstallationExcludedColumns() {
        return "install_date,name,sys_created_by,sys_mod_count,sys_tags,sys_updated_by,sys_updated_on,uninstall_string" ;
    }
    
    /**
     * Runs a full incremental pull of all five component types in a fixed order. Any exception
     * from a page request or save stops the remaining types and is handled in the catch block. The
     * in-progress cache flag is true for the whole run.
     */
    public void syncDataFromServiceNow() {
        setIsDataSyncInProgressCache(true);
        String sourceMethod = "syncDataFromServiceNow";
        SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow data started");
        SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Disabling the servicenow queue since data sync is going to start.. will be enabled after sync");
        try {
        	// Queued ServiceNow work is held while the mappings are rebuilt. The queue is resumed
        	// at the end of the try block, after the last component type has been pulled.
        	DCQueue serviceNowQueue = DCQueueHandler.getQueue("servicenow-data");
	        if (!serviceNowQueue.isQueueSuspended()) {
	            serviceNowQueue.suspendQExecution();
	        }
	        
            HashMap<String, String> serverDetails = ServiceNowUtil.getInstance().getServerDetails();
            Long currentTime = System.currentTimeMillis();
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow computer data started");
            // Codes map to 1 computers, 2 software, 3 software installations, 4 manufacturers and
            // 5 network adapters, as in getPostURI. The order matters: the installation save
            // inner-joins ServiceNowInvComputer and ServiceNowInvSW, and the adapter save
            // inner-joins ServiceNowInvComputer. So computers and software must be mapped first,
            // or those later pulls find no local rows to link.
            syncData(serverDetails, 1);
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow comptuer data ended, time taken for syncing is " + (System.currentTimeMillis() - currentTime) / 1000 + "Seconds");

            currentTime = System.currentTimeMillis();
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software data started");
            syncData(serverDetails, 2);
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software data ended, time taken for syncing is " + (System.currentTimeMillis() - currentTime) / 1000 + "Seconds");

            currentTime = System.currentTimeMillis();
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software installation data started");
            syncData(serverDetails, 3);
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software installation data ended, time taken for syncing is " + (System.currentTimeMillis() - currentTime) / 1000 + "Seconds");

            currentTime = System.currentTimeMillis();
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow manufacturer data started");
            syncData(serverDetails, 4);
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow manufacturer data ended, time taken for syncing is " + (System.currentTimeMillis() - currentTime) / 1000 + "Seconds");

            currentTime = System.currentTimeMillis();
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow Network Adapter data started");
            syncData(serverDetails, 5);
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow Network Adapter data ended, time taken for syncing is " + (System.currentTimeMillis() - currentTime) / 1000 + "Seconds");

            if (serviceNowQueue.isQueueSuspended()) {
	            serviceNowQueue.resumeQExecution();
	        }
	        SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Resuming servicenow queue since data sync is completed successfully");
        }catch (Exception e) {
            // Clears the in-progress flag first. Only when no failure is recorded yet does it add
            // event 1801, write IS_DATA_SYNC_FAILED and a security log entry, so repeated failures
            // log once. A completed state of 1 is set to "false" in the parameter and -1 in the
            // cache.
            setIsDataSyncInProgressCache(false);
        	if (getIsDatasyncFailed() == false) {
				DCEventLogUtil.getInstance().addEvent(1801, "DC-SYSTEM-USER", null, "dc.admin.servicenow.sync.failed",null, false, CustomerInfoUtil.getInstance().getCustomerId());
				ServiceNowUtil.getInstance().updateServiceNowParameter("IS_DATA_SYNC_FAILED", "true");
                setIsDataSyncFailedCache(Boolean.TRUE);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("REMARK", "ServiceNow Data Sync has been failed.");
                SecurityOneLineLogger.log("DC_Integration", "DC_Integration_Products", jsonObject, Level.INFO);
            }if(getIsDataSyncCompleted() == 1) {
                ServiceNowUtil.getInstance().updateServiceNowParameter("IS_DATA_SYNC_COMPLETED", "false");
                setIsDataSyncCompletedCache(-1);
            }
            SyMLogger.error(serviceNowLogger, sourceClass, sourceMethod, "Exception occurred while syncing Servicenow data", e);
        }
        // Runs after the try on both the normal path and the caught-exception path. It clears
        // in-progress, sets the completed parameter to "true" and the cache to 1 when the state
        // reads -1 or 0, and deletes the failed parameter when getIsDatasyncFailed reports true.
        // It then adds event 1804.
        SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow data ended");
        setIsDataSyncInProgressCache(false);
        if (getIsDataSyncCompleted() == (-1) || getIsDataSyncCompleted() == 0) {
            ServiceNowUtil.getInstance().updateServiceNowParameter("IS_DATA_SYNC_COMPLETED", "true");
            setIsDataSyncCompletedCache(1);
        }
        if (getIsDatasyncFailed()) {
            ServiceNowUtil.getInstance().deleteServiceNowParameter("IS_DATA_SYNC_FAILED");
            setIsDataSyncFailedCache(Boolean.FALSE);
        }
        DCEventLogUtil.getInstance().addEvent(1804, "DC-SYSTEM-USER", null, "dc.admin.servicenow.sync_success",null, false, CustomerInfoUtil.getInstance().getCustomerId());

    }

    /**
     * Pages through one component type. Each request asks for records after the stored
     * sys_created_on watermark, ordered by that field and starting at firstRow. Every page is
     * saved before the next one is requested. Paging continues only while a page returns exactly
     * requestLimit (1000) records.
     */
    private void syncData(HashMap<String, String> serverDetails, int componentType) throws Exception {
        int requestLimit = 1000;
        int firstRow = 0;
        int limit = 1000;
        SOAPMessage soapMessage = getSOAPMessage(componentType, firstRow, limit);
        // processMultipleResponse turns the SOAP reply into JSON whose records sit under
        // "getRecordsResponse". When that key is absent, nothing is saved and the watermark is
        // left unchanged.
        org.json.JSONObject responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails, getPostURI(componentType), soapMessage, false));
        JSONArray responseArray = responseObject.optJSONArray("getRecordsResponse");
        if (responseArray != null) {
            saveResponse(componentType, responseArray);
            // Tracks the last record of the most recent non-empty page. Because requests are
            // ordered by sys_created_on, its sys_created_on is the newest value seen.
            org.json.JSONObject jsonObject = null;
            if (responseArray.isEmpty() == false) {
                jsonObject = responseArray.getJSONObject(responseArray.length() - 1);
            }

            //Here we are looping through until we get the rows lesser than the (limit - firstrow)
            while (responseArray.length() == requestLimit) {
                // Example: page one returns 1000 records, so the next request uses firstRow 1000
                // and limit 2000. If that page returns 350, it is saved and the loop ends. Only
                // the software builder receives limit; the other builders use their own fixed
                // limit values.
                firstRow+= requestLimit;
                limit+= requestLimit;
                soapMessage = getSOAPMessage(componentType, firstRow, limit);
                responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails, getPostURI(componentType), soapMessage, false));
                responseArray = responseObject.optJSONArray("getRecordsResponse");
                saveResponse(componentType, responseArray);
                if(!responseArray.isEmpty()) {
                    jsonObject = responseArray.getJSONObject(responseArray.length() - 1);
                }
            }
            // Written only after every page has been saved, so a failure part way through leaves
            // the earlier watermark in place. If the first page was empty, jsonObject stays null
            // and the key is not updated.
            updateLastCreatedTime(jsonObject, getSNPAramKey(componentType));
        }
    }

    /**
     * Dispatches a page to its save routine. It always returns null, and a code outside 1 to 5
     * does nothing.
     */
    private String saveResponse(int componentType, JSONArray responseArray) throws Exception {
        switch (componentType) {
            case 1:
                saveComputerResponse(responseArray);
                break;
            case 2:
                saveSoftwareResponse(responseArray);
                break;
            case 4:
                saveManufacturerResponse(responseArray);
                break;
            case 5:
                saveNWAdapterResponse(responseArray);
                break;
            case 3:
                saveSoftwareInstallationResponse(responseArray);
                break;
        }
        return null;
    }

    /**
     * Parameter keys that hold each type's watermark; getCreatedTime reads the same keys back when
     * building the next request.
     */
    private String getSNPAramKey(int componentType) throws Exception {
        switch (componentType) {
            case 1:
                return "COMPUTER_CREATED_TIME";
            case 3:
                return "SOFTWARE_INSTALLATION_CREATED_TIME";
            case 2:
                return "SOFTWARE_CREATED_TIME";
            case 4:
                return "MANUFACTURER_CREATED_TIME";
            case 5:
                return "NETWORK_ADAPTER_CREATED_TIME";
        }
        return null;
    }

    /**
     * Only software receives limit. Computer, adapter and installation builders get a null filter
     * so they use the watermark query. An unknown code returns null.
     */
    private SOAPMessage getSOAPMessage(int componentType, int firstRow, int limit) throws Exception {
        SOAPMessage soapMessage;
        switch (componentType) {
            case 1:
                soapMessage = constructComputerDataSync(null, firstRow);
                break;
            case 2:
                soapMessage = constructSoftwareDataSync(null, firstRow, limit);
                break;
            case 4:
                soapMessage = constructManufacturerDataSync(firstRow);
                break;
            case 5:
                soapMessage = constructNWAdapterDataSync(null, firstRow);
                break;
            case 3:
                soapMessage = constructSoftwareInstallationDataSync(null, firstRow);
                break;
            default:
                return null;
        }
        return soapMessage;
    }

    /**
     * ServiceNow table path for the SOAP endpoint of each code; it has to match the namespace used
     * in the corresponding construct* method.
     */
    private String getPostURI(int componentType) throws Exception {
        switch (componentType) {
            case 1:
                return "/cmdb_ci_computer.do?SOAP";
            case 2:
                return "/cmdb_ci_spkg.do?SOAP";
            case 3:
                return "/cmdb_software_instance.do?SOAP";
            case 4:
                return "/core_company.do?SOAP";
            case 5:
                return "/cmdb_ci_network_adapter.do?SOAP";
        }
        return null;
    }

    /**
     * Single-argument form used by syncComputerDataFromServiceNow: starts at row 0 and targets one
     * computer.
     */
    public SOAPMessage constructComputerDataSync(Long resourceID) throws Exception{
        return constructComputerDataSync(resourceID, 0);
    }

    /**
     * With a null resourceID it builds the paged watermark request; otherwise it builds a query
     * for the one computer. It returns null when getComputerColumns cannot build a criteria, and
     * syncComputerDataFromServiceNow then logs that the computer is not in ServiceNow.
     */
    public SOAPMessage constructComputerDataSync(Long resourceID, int firstRow) throws Exception {
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_computer");
        String operation = "getRecords";
        JSONArray compColumns = getComputerColumns(resourceID, firstRow);
        if (compColumns != null) {
            HashMap compDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(compColumns, commonSyncProperties());
            ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", compDetailsMap);
            // saveChanges is called after the getRecords element is added so the message content
            // includes it before it is posted.
            soapMessage.saveChanges();
            return soapMessage;
        }
        serviceNowLogger.log(Level.INFO, "Computer Data Sync failed due to Encoded Query failed");
        return null;
    }

    /**
     * Per-computer form: first row 0 and a limit of 1000 for a list of software sys_ids.
     */
    public SOAPMessage constructSoftwareDataSync(List softwareIDs) throws Exception {
        return constructSoftwareDataSync(softwareIDs, 0, 1000);
    }
    /**
     * A null softwareIDs gives the watermark query used by the full pull; a list gives a
     * "sys_idIN..." query from getINCriteria.
     */
    public SOAPMessage constructSoftwareDataSync(List softwareIDs, int firstRow, int limit) throws Exception {
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_spkg");
        String operation = "getRecords";
        HashMap swDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(getSoftwareColumns(softwareIDs, firstRow, limit), commonSyncProperties());
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", swDetailsMap);
        soapMessage.saveChanges();
        return soapMessage;
    }
    /**
     * Per-computer form starting at row 0; sysID is the ServiceNow computer sys_id that
     * installations must reference.
     */
    public SOAPMessage constructSoftwareInstallationDataSync(String sysID) throws Exception {
        return constructSoftwareInstallationDataSync(sysID, 0);
    }

    /**
     * A non-null sysID filters on installed_on instead of the watermark, so only that computer's
     * installations are returned.
     */
    public SOAPMessage constructSoftwareInstallationDataSync(String sysID, int firstRow) throws Exception {
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_software_instance");
        String operation = "getRecords";
        HashMap swDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(getSoftwareInstallationColumns(sysID, firstRow), commonSyncProperties());
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", swDetailsMap);
        soapMessage.saveChanges();
        return soapMessage;
    }

    /**
     * Manufacturers have no per-record variant; every request uses the MANUFACTURER_CREATED_TIME
     * watermark.
     */
    public SOAPMessage constructManufacturerDataSync(int firstRow) throws Exception {
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/core_company");
        String operation = "getRecords";
        HashMap manDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(getManufactureColumns(firstRow), commonSyncProperties());
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", manDetailsMap);
        soapMessage.saveChanges();
        return soapMessage;
    }

    /**
     * Per-computer form starting at row 0; sysID is the computer sys_id that adapters reference
     * through cmdb_ci.
     */
    public SOAPMessage constructNWAdapterDataSync(String sysID) throws Exception {
        return constructNWAdapterDataSync(sysID, 0);
    }

    /**
     * A non-null sysID filters on cmdb_ci so only adapters of that computer come back; null uses
     * the NETWORK_ADAPTER_CREATED_TIME watermark.
     */
    public SOAPMessage constructNWAdapterDataSync(String sysID, int firstRow) throws Exception {
        SOAPMessage soapMessage = ServiceNowUtil.getInstance().createSOAPRequest("cmdb", "http://www.service-now.com/cmdb_ci_network_adapter");
        String operation = "getRecords";
        HashMap nwAdapterDetailsMap = ServiceNowInvDataHandler.getInstance().constructDataMap(getNWAdapterColumns(sysID, firstRow), commonSyncProperties());
        ServiceNowUtil.getInstance().createElement(soapMessage.getSOAPPart().getEnvelope(), operation, "cmdb", nwAdapterDetailsMap);
        soapMessage.saveChanges();
        return soapMessage;
    }

    /**
     * Keys are the getRecords field names with a double-underscore prefix. Values are the keys
     * under which the get*Columns methods store each setting; "__first_row" is stored under its
     * own name, so it maps to itself.
     */
    public HashMap commonSyncProperties() {
        HashMap computerProperties = new HashMap();
        computerProperties.put("__limit", ServiceNowDataSyncHandler.LIMIT);
        computerProperties.put("__first_row", "__first_row");
        computerProperties.put("__order_by", ServiceNowDataSyncHandler.ORDER_BY);
        computerProperties.put("__exclude_columns", ServiceNowDataSyncHandler.EXCLUDED_COLUMNS);
        computerProperties.put("__encoded_query", ServiceNowDataSyncHandler.ENCODED_QUERY);
        return computerProperties;
    }

    /**
     * Builds the encoded-query watermark. Example: a stored value "2023-01-05 10:00:00" gives
     * "sys_created_on>2023-01-05 10:00:00", while no stored value gives "sys_created_on>0", which
     * requests records from the beginning.
     */
    private String getCreatedTime(String key) {
        Object value = ServiceNowUtil.getInstance().getServiceNowParameter(key);
        if(value!=null){
            return SYS_CREATED_ON + ">" + value.toString();
        }
        return SYS_CREATED_ON + ">0";
    }

    /**
     * Returns a one-element array holding the request settings, or null when a single-computer
     * criteria cannot be built.
     */
    private JSONArray getComputerColumns(Long resourceID, int firstRow) throws Exception {
        JSONArray computerCols = new JSONArray();
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        jsonObject.put(ORDER_BY, "sys_created_on");//No I18n
        jsonObject.put(EXCLUDED_COLUMNS, getComputerExcludedColumns());
        
        // Full-pull mode sets the watermark, the page start and a fixed limit of "1000", matching
        // the page size syncData checks. Single-computer mode sets no first row.
        if(resourceID == null) {
            jsonObject.put(ENCODED_QUERY, getCreatedTime("COMPUTER_CREATED_TIME"));
            jsonObject.put("__first_row", firstRow);
            jsonObject.put(LIMIT, "1000"); //No I18n
        }
        else {      
            // The ASSET_LIMIT parameter, when present, replaces the default limit of "2500" for
            // single-computer requests.
            String assetLimit = ServiceNowUtil.getInstance().getServiceNowParameter("ASSET_LIMIT");
            String compCriteria = getComputerCriteria(resourceID);
            if(compCriteria == null) {
                return null;
            }
            jsonObject.put(ENCODED_QUERY,compCriteria);
            if(assetLimit == null) {
                jsonObject.put(LIMIT, "2500");
            }
            else {
                jsonObject.put(LIMIT, assetLimit);
            }
        }
        computerCols.put(jsonObject);
        return computerCols;
    }

    /**
     * Builds an encoded query for one local computer. Example: name PC1, domain CORP and service
     * tag ABC123 give "name=PC1^os_domain=CORP^NQserial_number=ABC123". Here ^ joins conditions
     * with AND and ^NQ starts a second query, so a record matching either the name-and-domain pair
     * or the serial number is returned.
     */
    private String getComputerCriteria( Long resourceID){

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
        selectQuery.addJoin(new Join("InvComputer","Resource",new String[] {"COMPUTER_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
        selectQuery.setCriteria(new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
        selectQuery.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvComputer", "CAPTION"));
        selectQuery.addSelectColumn(Column.getColumn("InvComputer", "SERVICETAG"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
        try{
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // No row means the inner join with Resource found nothing. The fallback reads
            // InvComputer by id alone and matches on the service tag only, for example
            // "serial_number=ABC123".
            if (dataObject == null || dataObject.isEmpty()) {
                // Fall back to matching on the service tag alone
                selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
                selectQuery.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));
                selectQuery.addSelectColumn(Column.getColumn("InvComputer", "SERVICETAG"));
                selectQuery.setCriteria(new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
                dataObject = SyMUtil.getPersistence().get(selectQuery);
                if (dataObject != null && !dataObject.isEmpty()) {
                    Row computerRow = dataObject.getRow("InvComputer");
                    return "serial_number" + "=" + computerRow.get("SERVICETAG").toString();
                }
                serviceNowLogger.log(Level.INFO, "Data Object retrun Empty");
                return null;
            }
            Row computerRow = dataObject.getRow("InvComputer");
            // The Resource row is looked up by the computer's id. The name in the query comes from
            // SoMUtil.getComputerName, not from the selected NAME column.
            Row resourceRow = dataObject.getRow("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), computerRow.get("COMPUTER_ID"), QueryConstants.EQUAL));
            return "name" + "=" + SoMUtil.getInstance().getComputerName(resourceID) + "^os_domain=" + resourceRow.get("DOMAIN_NETBIOS_NAME").toString() + "^NQ" + "serial_number" + "=" + computerRow.get("SERVICETAG").toString();

        } catch (Exception e) {
            // Any exception, such as a null DOMAIN_NETBIOS_NAME or SERVICETAG, is printed and the
            // method returns null. Callers treat null as "no criteria".
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The request's limit comes from the caller: 1000 for per-computer requests, or syncData's
     * growing limit during the full pull.
     */
    private JSONArray getSoftwareColumns(List softwareIDs, int firstRow, int limit) throws Exception {
        JSONArray computerCols = new JSONArray();
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        jsonObject.put(LIMIT, limit);
        jsonObject.put("__first_row", firstRow);
        jsonObject.put(ORDER_BY, "sys_created_on");
        jsonObject.put(EXCLUDED_COLUMNS, getSoftwareExcludedColumns());
        if (softwareIDs == null) {
            jsonObject.put(ENCODED_QUERY, getCreatedTime("SOFTWARE_CREATED_TIME"));
        } else {
            jsonObject.put(ENCODED_QUERY, getINCriteria(softwareIDs));
        }
        computerCols.put(jsonObject);
        return computerCols;
    }

    /**
     * Builds a ServiceNow IN query from the list. Example: ids a1 and b2 give "sys_idINa1,b2,",
     * leaving a comma after the last id; an empty list gives "sys_idIN".
     */
    public String getINCriteria(List softwareIDs) {
        StringBuilder softwareCri = new StringBuilder("sys_id" + "IN");
        for (Object softwareID : softwareIDs) {
            softwareCri.append(softwareID).append(",");
        }
        return softwareCri.toString();
    }

    /**
     * Sets a limit of "10000". A non-null installedOn replaces the watermark with
     * "installed_on=<sys_id>" to select one computer's installations.
     */
    private JSONArray getSoftwareInstallationColumns(String installedOn, int  firstRow) throws Exception {
        JSONArray computerCols = new JSONArray();
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        jsonObject.put(LIMIT, "10000");
        jsonObject.put("__first_row", firstRow);
        jsonObject.put(ORDER_BY, "sys_created_on");
        jsonObject.put(EXCLUDED_COLUMNS, getSWInstallationExcludedColumns());
        if (installedOn == null) {
            jsonObject.put(ENCODED_QUERY, getCreatedTime("SOFTWARE_INSTALLATION_CREATED_TIME"));
        } else {
            jsonObject.put(ENCODED_QUERY, "installed_on" + "=" + installedOn);
        }
        computerCols.put(jsonObject);
        return computerCols;
    }

    /**
     * Manufacturer requests always use the watermark query and a fixed limit of "1000".
     */
    private JSONArray getManufactureColumns(int firstRow) throws Exception {
        JSONArray computerCols = new JSONArray();
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        jsonObject.put(LIMIT, "1000");
        jsonObject.put("__first_row", firstRow);
        jsonObject.put(ORDER_BY, "sys_created_on");
        jsonObject.put(EXCLUDED_COLUMNS, getManufacturerExcludedColumns());
        jsonObject.put(ENCODED_QUERY, getCreatedTime("MANUFACTURER_CREATED_TIME"));
        computerCols.put(jsonObject);
        return computerCols;
    }

    /**
     * A non-null sysID gives "cmdb_ci=<sys_id>", which selects adapters attached to that
     * ServiceNow computer.
     */
    private JSONArray getNWAdapterColumns(String sysID, int firstRow) throws Exception {
        JSONArray computerCols = new JSONArray();
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        jsonObject.put(LIMIT, "1000");
        jsonObject.put("__first_row", firstRow);
        jsonObject.put(ORDER_BY, "sys_created_on");
        jsonObject.put(EXCLUDED_COLUMNS, getNWAdapterExcludedColumns());
        if (sysID == null) {
            jsonObject.put(ENCODED_QUERY, getCreatedTime("NETWORK_ADAPTER_CREATED_TIME"));
        } else {
            jsonObject.put(ENCODED_QUERY, "cmdb_ci" + "=" + sysID);
        }
        computerCols.put(jsonObject);
        return computerCols;
    }

    /**
     * Links ServiceNow computer records to local managed computers that do not yet have a mapping.
     * It matches each record by full name or by serial number and adds one ServiceNowInvComputer
     * row per local computer with the record's sys_id. Records with no match are left unmapped.
     */
    private void saveComputerResponse(JSONArray sysObjResponse) throws Exception {
        String sourceMethod = "saveComputerSysID";
        JSONArray unmatchedRes = new JSONArray();
        if (sysObjResponse != null) {
            // The left join with ServiceNowInvComputer filtered on a null COMPUTER_ID keeps only
            // unmapped computers. Because each page's rows are added before the next page is
            // requested, computers mapped by earlier pages drop out of later queries.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
            selectQuery.addJoin(new Join("InvComputer", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvComputer", "ServiceNowInvComputer", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.LEFT_JOIN));
            selectQuery.setCriteria(new Criteria(Column.getColumn("ServiceNowInvComputer", "COMPUTER_ID"), null, QueryConstants.EQUAL));
            selectQuery.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvComputer", "CAPTION"));
            selectQuery.addSelectColumn(Column.getColumn("InvComputer", "SERVICETAG"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
            DataObject dataObject = DataAccess.get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                DataObject serviceNowComputerObj = new WritableDataObject();
                int computersLen = sysObjResponse.length();
                Row newSNCompRow;
                HashMap hashMap = new HashMap();
                for (int i = 0; i < computersLen; i++) {
                    org.json.JSONObject computersObject = sysObjResponse.getJSONObject(i);
                    String computerName = computersObject.optString("name");
                    String sysID = computersObject.optString("sys_id");
                    computersObject.optString("os_domain");
                    String serialNumber = computersObject.optString("serial_number");
                    // Both criteria compare with case sensitivity turned off. Resource ids from
                    // name matches and computer ids from serial matches go into one candidate
                    // list, so a match on either field is enough.
                    Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "FULL_NAME"), computerName, QueryConstants.EQUAL, false);
                    Criteria serialNumberCriteria = new Criteria(Column.getColumn("InvComputer", "SERVICETAG"), serialNumber, QueryConstants.EQUAL, false);
                    Iterator<Row> computerRows = dataObject.getRows("ManagedComputer", criteria);
                    Iterator<Row> computerRowsforSerialNumber = dataObject.getRows("InvComputer", serialNumberCriteria);
                    ArrayList computerIDs = new ArrayList();
                    Row resourceRow = null;
                    while (computerRows.hasNext()) {
                        computerIDs.add(computerRows.next().get("RESOURCE_ID"));
                    }
                    while (computerRowsforSerialNumber.hasNext()) {
                        computerIDs.add(computerRowsforSerialNumber.next().get("COMPUTER_ID"));
                    }
                    if (computerIDs.size() > 0) {
                        criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), computerIDs.toArray(), QueryConstants.IN);
                        // getRow returns one Resource row among the candidates. If a name and a
                        // serial point to different computers, only that one row is mapped for
                        // this record.
                        resourceRow = dataObject.getRow("Resource", criteria);
                        // hashMap holds resource ids already mapped in this page, so two
                        // ServiceNow records with the same name cannot map the same local computer
                        // twice in one insert.
                        if (resourceRow != null && !hashMap.containsKey(resourceRow.get("RESOURCE_ID"))) {
                            newSNCompRow = new Row("ServiceNowInvComputer");
                            newSNCompRow.set("COMPUTER_ID", resourceRow.get("RESOURCE_ID"));
                            newSNCompRow.set("SYS_ID", sysID);
                            serviceNowComputerObj.addRow(newSNCompRow);
                            hashMap.put(resourceRow.get("RESOURCE_ID"), resourceRow.get("RESOURCE_ID"));
                        } else {
                            unmatchedRes.put(computersObject);
                        }
                    } else {
                        unmatchedRes.put(computersObject);
                    }
                }
                // All mappings for the page are written in a single add; an empty page writes
                // nothing.
                if (serviceNowComputerObj.isEmpty() == false) {
                    DataAccess.add(serviceNowComputerObj);
                }
            } else {
                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "No computers found in DesktopCentral, so stopping ServiceNow sync");
            }
        }
    }

    /**
     * Maps ServiceNow software packages to local software that has no mapping yet, matching
     * package_name against the name-and-version keys from constructSoftwareMapFromDO.
     */
    private void saveSoftwareResponse(JSONArray sysObjResponse) throws Exception {
        String sourceMethod = "saveSoftwareSysID";
        if (sysObjResponse != null) {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
            selectQuery.addJoin(new Join("InvSW", "ServiceNowInvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN));
            // Skips software that already has a ServiceNowInvSW row, and software whose SW_FAMILY
            // equals 3.
            selectQuery.setCriteria(new Criteria(Column.getColumn("ServiceNowInvSW", "SOFTWARE_ID"), null, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 3, QueryConstants.NOT_EQUAL)));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));
            DataObject dataObject = DataAccess.get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                HashMap hashMap = new HashMap();
                HashMap softwareMap = constructSoftwareMapFromDO(dataObject);
                DataObject serviceNowSoftwareObj = new WritableDataObject();
                int softwaresLen = sysObjResponse.length();
                for (int i = 0; i < softwaresLen; i++) {
                    org.json.JSONObject softwareObject = sysObjResponse.getJSONObject(i);
                    String sysID = softwareObject.optString("sys_id");
                    String packageName = softwareObject.optString("package_name");
                    // The first record in a page claims a local software id; later records in the
                    // same page with the same package_name are skipped through hashMap.
                    if (softwareMap.containsKey(packageName) && !hashMap.containsKey(softwareMap.get(packageName))) {
                        Row newSNSoftwareRow = new Row("ServiceNowInvSW");
                        newSNSoftwareRow.set("SOFTWARE_ID", softwareMap.get(packageName));
                        newSNSoftwareRow.set("SYS_ID", sysID);
                        serviceNowSoftwareObj.addRow(newSNSoftwareRow);
                        hashMap.put(softwareMap.get(packageName), softwareMap.get(packageName));
                    }
                }
                if (serviceNowSoftwareObj.isEmpty() == false) {
                    DataAccess.add(serviceNowSoftwareObj);
                }
            } else {
                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "No softwares found in DesktopCentral, so stopping ServiceNow sync");
            }
        }
    }

    /**
     * Builds a map from "name version" strings to software ids so that ServiceNow package_name
     * values can be looked up directly. Example: name "Foo 2.1", version "2.1" trims the name to
     * "Foo" and adds key "Foo 2.1". If the version as returned by updateVersion is "-" or "--",
     * the bare name is also a key, and "--" adds "Foo -" as well.
     */
    private HashMap constructSoftwareMapFromDO(DataObject dataObject) throws Exception {
        HashMap hashMap = new HashMap();
        Iterator<Row> iterator = dataObject.getRows("InvSW");
        while (iterator.hasNext()) {
            Row softwareRow = iterator.next();
            String softwareName = softwareRow.get("SOFTWARE_NAME").toString();
            String softwareVersion = softwareRow.get("SOFTWARE_VERSION").toString();
            Long softwareID = (Long) softwareRow.get("SOFTWARE_ID");
            try {
                // The version is used as a regular expression in matches, so versions containing
                // regex syntax can throw. The catch logs it and keeps the full name. The
                // lastIndexOf check confirms the version occurs literally before the name is cut
                // at that point.
                if (softwareName.matches(".*" + softwareVersion + "$") && softwareName.lastIndexOf(softwareVersion) != -1) {
                    softwareName = softwareName.substring(0, softwareName.lastIndexOf(softwareVersion)).trim();
                }
            } catch (Exception e) {
                SyMLogger.error(serviceNowLogger, sourceClass, "constructSoftwareMapFromDO", "Exception thrown while constructing software map from do ", e);
            }
            // updateVersion rewrites the version before the keys are built, so the key version may
            // differ from the raw SOFTWARE_VERSION. The name was already trimmed using the raw
            // value.
            softwareVersion = ServiceNowInvDataHandler.getInstance().updateVersion(softwareVersion);
            if ("-".equalsIgnoreCase(softwareVersion) || "--".equalsIgnoreCase(softwareVersion)) {
                hashMap.put(softwareName, softwareID);
            }
            if ("--".equalsIgnoreCase(softwareVersion)) {
                hashMap.put(softwareName.concat(" -"), softwareID);
            }
            hashMap.put(softwareName.concat(" ").concat(softwareVersion), softwareID);
        }
        return hashMap;
    }

    /**
     * Maps ServiceNow company records to unmapped local manufacturers by name, compared with case
     * sensitivity turned off. Duplicate names within a page map only once through hashMap.
     */
    private void saveManufacturerResponse(JSONArray sysObjResponse) throws Exception {
        String sourceMethod = "saveManufacturerSysID";
        if (sysObjResponse != null) {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvManufacturer"));
            selectQuery.addJoin(new Join("InvManufacturer", "ServiceNowInvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.LEFT_JOIN));
            selectQuery.setCriteria(new Criteria(Column.getColumn("ServiceNowInvManufacturer", "MANUFACTURER_ID"), null, QueryConstants.EQUAL));
            selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));
            DataObject dataObject = DataAccess.get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                HashMap hashMap = new HashMap();
                DataObject serviceNowManuObj = new WritableDataObject();
                int manufacturersLen = sysObjResponse.length();
                for (int i = 0; i < manufacturersLen; i++) {
                    org.json.JSONObject manufacturerObject = sysObjResponse.getJSONObject(i);
                    String manufacturerName = manufacturerObject.optString("name");
                    String sysID = manufacturerObject.optString("sys_id");
                    Criteria criteria = new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"), manufacturerName, QueryConstants.EQUAL, false);
                    Row manRow = dataObject.getRow("InvManufacturer", criteria);
                    if (manRow != null && !hashMap.containsKey(manRow.get("MANUFACTURER_ID"))) {
                        Row newSNManRow = new Row("ServiceNowInvManufacturer");
                        newSNManRow.set("MANUFACTURER_ID", manRow.get("MANUFACTURER_ID"));
                        newSNManRow.set("SYS_ID", sysID);
                        serviceNowManuObj.addRow(newSNManRow);
                        hashMap.put(manRow.get("MANUFACTURER_ID"), manRow.get("MANUFACTURER_ID"));
                    }
                }
                if (serviceNowManuObj.isEmpty() == false) {
                    DataAccess.add(serviceNowManuObj);
                }
            } else {
                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "No manufacturers found in DesktopCentral, so stopping ServiceNow sync");
            }
        }
    }

    /**
     * Links local network adapters of computers already mapped to ServiceNow. A ServiceNow adapter
     * matches when its computer sys_id and MAC address equal a local computer sys_id and
     * DEVICE_ID, and the adapter name equals HW_NAME.
     */
    private void saveNWAdapterResponse(JSONArray sysObjResponse) throws Exception {
        String sourceMethod = "saveNWAdapterResponse";
        if (sysObjResponse != null) {
            HashMap nwAdapterMap = new HashMap();
            // Fills nwAdapterMap with the page's adapters keyed "computerSysId_mac" in lower case,
            // and returns the distinct computer sys_ids for the IN criteria.
            ArrayList computerIds = getComputerIDs(sysObjResponse, nwAdapterMap);

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
            selectQuery.addJoin(new Join("InvComputer", "ServiceNowInvComputer", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvComputer", "InvHWComponent", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvHWComponent", "InvHW", new String[]{"HW_ID"}, new String[]{"HW_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvHWComponent", "InvNetworkAdapter", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvHWComponent", "ServiceNowInvHWComponent", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.LEFT_JOIN));
            // Only adapters of computers whose ServiceNow sys_id appears in this page and that
            // have no ServiceNowInvHWComponent row yet are read.
            selectQuery.setCriteria(new Criteria(Column.getColumn("ServiceNowInvComputer", "SYS_ID"), computerIds.toArray(), QueryConstants.IN).and(new Criteria(Column.getColumn("ServiceNowInvHWComponent", "COMPONENT_ID"), null, QueryConstants.EQUAL)));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvComputer", "COMPUTER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvComputer", "SYS_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvHWComponent", "COMPONENT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvHW", "HW_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("InvHWComponent", "DEVICE_ID"));
            Connection connection = null;
            try {
                DataObject serviceNowNWAdapterObj = new WritableDataObject();
                connection = RelationalAPI.getInstance().getConnection();
                DataSet dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
                HashMap hashMap = new HashMap();
                while (dataSet.next()) {
                    // getValue indexes are 1-based and follow the order of the addSelectColumn
                    // calls above, so reordering those columns breaks these casts.
                    long computerID = (Long) dataSet.getValue(1);
                    String computerSysID = (String) dataSet.getValue(2);
                    long componentID = (Long) dataSet.getValue(3);
                    String hwName = (String) dataSet.getValue(4);
                    String deviceID = (String) dataSet.getValue(5);
                    // Same key shape as getComputerIDs. Example: computer sys_id "S1" and
                    // DEVICE_ID "AA:BB" give "s1_aa:bb", which matches a ServiceNow adapter with
                    // cmdb_ci "S1" and mac_address "aa:bb".
                    String key = (computerSysID + "_" + deviceID).toLowerCase();

                    if (nwAdapterMap.containsKey(key) && !hashMap.containsKey(componentID)) {
                        org.json.JSONObject nwAdapterObject = (org.json.JSONObject) nwAdapterMap.get(key);
                        // The name check is case-insensitive; a MAC match whose names differ is
                        // not linked.
                        if (hwName.equalsIgnoreCase(nwAdapterObject.get("name").toString())) {
                            Row newSNNWAdapterRow = new Row("ServiceNowInvHWComponent");
                            newSNNWAdapterRow.set("COMPONENT_ID", componentID);
                            newSNNWAdapterRow.set("COMPONENT_TYPE", 22);  //22 => Network Adapter
                            newSNNWAdapterRow.set("COMPUTER_ID", computerID);
                            // The SYS_ID stored is the computer sys_id read from the joined row,
                            // taken from the second select column.
                            newSNNWAdapterRow.set("SYS_ID", computerSysID);
                            serviceNowNWAdapterObj.addRow(newSNNWAdapterRow);
                            hashMap.put(componentID, componentID);
                        }
                    }
                }
                if (serviceNowNWAdapterObj.isEmpty() == false) {
                    DataAccess.add(serviceNowNWAdapterObj);
                }
            } catch (Exception e) {
                // Errors are logged and not rethrown, so a failed adapter page does not stop
                // syncDataFromServiceNow.
                SyMLogger.error(serviceNowLogger, sourceClass, sourceMethod, "Exception while updating network adapters data", e);
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }
        }
    }

    /**
     * Links local software installations on mapped computers to ServiceNow installation records. A
     * match needs the computer sys_id and the software sys_id from ServiceNow to equal the local
     * mapped sys_ids. The installation record's own sys_id is stored.
     */
    private void saveSoftwareInstallationResponse(JSONArray sysObjResponse) throws Exception {
        String sourceMethod = "saveSoftwareInstallationResponse";
        if (sysObjResponse != null) {
            HashMap softwareInsMap = new HashMap();
            ArrayList computerIds = getSoftwareInsComputerIDs(sysObjResponse, softwareInsMap);

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
            selectQuery.addJoin(new Join("InvComputer", "ServiceNowInvComputer", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvComputer", "InvSWInstalled", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvSWInstalled", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvSW", "ServiceNowInvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvSWInstalled", "ServiceNowInvSWInstalled", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.LEFT_JOIN));
            // The inner joins with ServiceNowInvComputer and ServiceNowInvSW mean only
            // installations whose computer and software are both already mapped can be linked. The
            // left join skips installations that already have a mapping.
            selectQuery.setCriteria(new Criteria(Column.getColumn("ServiceNowInvComputer", "SYS_ID"), computerIds.toArray(), QueryConstants.IN).and(new Criteria(Column.getColumn("ServiceNowInvSWInstalled", "COMPONENT_ID"), null, QueryConstants.EQUAL)));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvComputer", "COMPUTER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvComputer", "SYS_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvSWInstalled", "COMPONENT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ServiceNowInvSW", "SYS_ID"));
            Connection connection = null;
            try {
                DataObject serviceNowSWInsObj = new WritableDataObject();
                connection = RelationalAPI.getInstance().getConnection();
                DataSet dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
                HashMap hashMap = new HashMap();
                while (dataSet.next()) {
                    long computerID = (Long) dataSet.getValue(1);
                    String computerSysID = (String) dataSet.getValue(2);
                    long componentID = (Long) dataSet.getValue(3);
                    String softwareSysID = (String) dataSet.getValue(4);
                    // Example: installed_on "C1" and software "P9" give key "c1_p9". The local row
                    // is built the same way from the computer and software mapping sys_ids.
                    String key = (computerSysID + "_" + softwareSysID).toLowerCase();
                    if (softwareInsMap.containsKey(key) && !hashMap.containsKey(componentID)) {
                        org.json.JSONObject softwareObject = (org.json.JSONObject) softwareInsMap.get(key);
                        Row softwareInsRow = new Row("ServiceNowInvSWInstalled");
                        softwareInsRow.set("COMPONENT_ID", componentID);
                        softwareInsRow.set("COMPUTER_ID", computerID);
                        // The stored SYS_ID is the installation record's sys_id, not the
                        // computer's or the software's.
                        softwareInsRow.set("SYS_ID", softwareObject.get("sys_id"));
                        serviceNowSWInsObj.addRow(softwareInsRow);
                        hashMap.put(componentID, componentID);
                    }
                }
                if (serviceNowSWInsObj.isEmpty() == false) {
                    DataAccess.add(serviceNowSWInsObj);
                }
            } catch (Exception e) {
                // Logged and not rethrown, like the adapter save.
                SyMLogger.error(serviceNowLogger, sourceClass, sourceMethod, "Exception while updating software installation data", e);
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }
        }
    }

    /**
     * Builds match keys "cmdb_ci_mac_address" in lower case for each adapter record and collects
     * each distinct cmdb_ci once, keeping first-seen order. get throws if either field is missing
     * from a record. A later record with the same key replaces an earlier one in the map.
     */
    private ArrayList getComputerIDs(JSONArray sysObjResponse, HashMap hashMap) throws Exception {
        org.json.JSONObject jsonObject;
        ArrayList computerIDs = new ArrayList();
        int nwAdaptersLen = sysObjResponse.length();
        for (int i = 0; i < nwAdaptersLen; i++) {
            jsonObject = sysObjResponse.getJSONObject(i);
            String macaddress = jsonObject.get("mac_address").toString();
            String computerid = jsonObject.get("cmdb_ci").toString();
            if (computerIDs.contains(computerid) == false) {
                computerIDs.add(computerid);
            }
            hashMap.put((computerid + "_" + macaddress).toLowerCase(), jsonObject);
        }
        return computerIDs;
    }

    /**
     * Same pattern for installations: keys "installed_on_software" in lower case and the distinct
     * installed_on values.
     */
    private ArrayList getSoftwareInsComputerIDs(JSONArray sysObjResponse, HashMap hashMap) throws Exception {
        org.json.JSONObject jsonObject;
        ArrayList computerIDs = new ArrayList();
        int nwAdaptersLen = sysObjResponse.length();
        for (int i = 0; i < nwAdaptersLen; i++) {
            jsonObject = sysObjResponse.getJSONObject(i);
            String software = jsonObject.get("software").toString();
            String computerid = jsonObject.get("installed_on").toString();
            if (computerIDs.contains(computerid) == false) {
                computerIDs.add(computerid);
            }
            hashMap.put((computerid + "_" + software).toLowerCase(), jsonObject);
        }
        return computerIDs;
    }

    /**
     * Collects the software sys_id of every installation record, keeping duplicates. A null array
     * gives an empty list.
     */
    private ArrayList getSoftwareSysIDs(JSONArray sysObjResponse) throws Exception {
        org.json.JSONObject jsonObject;
        ArrayList computerIDs = new ArrayList();
        if (sysObjResponse != null) {
            int objLen = sysObjResponse.length();
            for (int i = 0; i < objLen; i++) {
                jsonObject = sysObjResponse.getJSONObject(i);
                String software = jsonObject.get("software").toString();
                computerIDs.add(software);
            }
        }
        return computerIDs;
    }

    /**
     * Stores the record's sys_created_on under the given parameter key. Errors are only logged, so
     * a missing field leaves the previous watermark in place.
     */
    private void updateLastCreatedTime(org.json.JSONObject sysObjResponse, String key) {
        try {
            if (sysObjResponse != null && sysObjResponse.length() > 0) {
                SyMLogger.info(serviceNowLogger, sourceClass, "updateLastCreatedTime", "Latest created time for key : " + key + " is : " + sysObjResponse.get(SYS_CREATED_ON));
                ServiceNowUtil.getInstance().updateServiceNowParameter(key, sysObjResponse.get(SYS_CREATED_ON).toString());
            }
        } catch (Exception ex) {
            SyMLogger.error(serviceNowLogger, sourceClass, "updateLastCreatedTime", "Exception while updating latest created time from servicenow.", ex);
        }

    }

    /**
     * Pulls ServiceNow data for one local computer and returns its ServiceNow sys_id, or null when
     * no mapping exists after the computer step or an exception occurred. The steps are: map the
     * computer, read its installations, map the referenced software, map the installations, then
     * map its network adapters.
     */
    public String syncComputerDataFromServiceNow(Long resourceID) {
        String sourceMethod = "syncComputerDataFromServiceNow";
        SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow data started for the comptuerid \t" + resourceID);
        String sysID = null;
        try {
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow computer data started");
            SOAPMessage soapMessage = constructComputerDataSync(resourceID);
            if (soapMessage != null) {
                HashMap<String, String> serverDetails = ServiceNowUtil.getInstance().getServerDetails();
                org.json.JSONObject responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails, "/cmdb_ci_computer.do?SOAP", soapMessage, false));
                saveComputerResponse(responseObject.optJSONArray("getRecordsResponse"));
                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow comptuer data ended");
                // The mapping is read back from the database rather than from the response, so a
                // computer mapped in an earlier sync also returns its sys_id.
                DataObject dataObject = DataAccess.get("ServiceNowInvComputer", new Criteria(Column.getColumn("ServiceNowInvComputer", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
                if (dataObject != null && !dataObject.isEmpty()) {
                    Row row = dataObject.getRow("ServiceNowInvComputer");
                    sysID = row.get("SYS_ID").toString();
                }
                if (sysID != null) {
                    SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software installation data started");
                    soapMessage = constructSoftwareInstallationDataSync(sysID);
                    responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails, "/cmdb_software_instance.do?SOAP", soapMessage, false));
                    // The installation response is kept in responseObject and saved later at the
                    // installation step, after the software it references has been mapped.
                    List softwareIDs = getSoftwareSysIDs(responseObject.optJSONArray("getRecordsResponse"));
                    SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software data started");
                    // Software sys_ids are sent in IN queries of at most 50. Example: 120 ids send
                    // 50, 50 and then the last 20. Exactly 50 takes the else branch, where the
                    // loop does not run and all 50 go in one request. An empty list sends
                    // "sys_idIN".
                    if(softwareIDs.size() < 50){
                        soapMessage = constructSoftwareDataSync(softwareIDs);
                        org.json.JSONObject softwareResponseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails, "/cmdb_ci_spkg.do?SOAP", soapMessage, false));
                        saveSoftwareResponse(softwareResponseObject.optJSONArray("getRecordsResponse"));
                    }else{
                        // Query the software records in chunks of 50 ids
                        while (softwareIDs.size() > 50) {
                            List subList = softwareIDs.subList(0,50);
                            // subList returns a view of the previous list, so softwareIDs keeps
                            // pointing into the original list as it shrinks.
                            softwareIDs = softwareIDs.subList(50,softwareIDs.size());
                            soapMessage = constructSoftwareDataSync(subList);
                            org.json.JSONObject softwareResponseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails, "/cmdb_ci_spkg.do?SOAP", soapMessage, false));
                            saveSoftwareResponse(softwareResponseObject.optJSONArray("getRecordsResponse"));
                        }
                        soapMessage = constructSoftwareDataSync(softwareIDs);
                        org.json.JSONObject softwareResponseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails, "/cmdb_ci_spkg.do?SOAP", soapMessage, false));
                        saveSoftwareResponse(softwareResponseObject.optJSONArray("getRecordsResponse"));
                    }
                    // Runs after the software saves so the ServiceNowInvSW rows this installation
                    // save joins on already exist.
                    saveSoftwareInstallationResponse(responseObject.optJSONArray("getRecordsResponse"));
                    SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software installation data ended");
                    SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow software data ended");
                    SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow Network Adapter data started");
                    // Adapters are requested by the computer sys_id through cmdb_ci and saved
                    // against local adapters of this computer.
                    soapMessage = constructNWAdapterDataSync(sysID);
                    responseObject = ServiceNowResponseParser.getInstance().processMultipleResponse(ServiceNowRequestPost.getInstance().postDataToServiceNow(serverDetails, "/cmdb_ci_network_adapter.do?SOAP", soapMessage, false));
                    saveNWAdapterResponse(responseObject.optJSONArray("getRecordsResponse"));
                    SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow Network Adapter data ended");
                }
            } else {
                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Computer not present in ServiceNow database so returning null..");
            }
        } catch (Exception e) {
            SyMLogger.error(serviceNowLogger, sourceClass, sourceMethod, "Exception occurred while syncing computer data for the computer \t " + resourceID, e);
        }
        SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Syncing of ServiceNow data ended for the comptuerid \t" + resourceID);
        return sysID;
    }

    /**
     * Full Sync To ServiceNow Database
     */
    public void dbFullSync(boolean isFullDBSync, ArrayList computerList) {
        // Pushes local computer inventory to ServiceNow while the servicenow-data queue is
        // suspended. With isFullDBSync true it sends every computer that passes the status filter
        // in computerFullSync; otherwise it sends only the resource ids in computerList.
        String sourceMethod = "dbFullSync";
        try
        {
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Full DB Sync to Servicenow Started ");
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Disabling the servicenow queue since data sync is going to start.. will be enabled after sync");
	        DCQueue serviceNowQueue = DCQueueHandler.getQueue("servicenow-data");
	        if (!serviceNowQueue.isQueueSuspended()) {
	            serviceNowQueue.suspendQExecution();
	        }
            Long syncStartTime = System.currentTimeMillis();
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Full DB Sync to Servicenow Started {0}", new Object[]{syncStartTime});
            computerFullSync(ServiceNowUtil.getInstance().getServerDetails(), isFullDBSync, computerList);
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Full DB Sync to Servicenow Ended,time taken for syncing is "+ (System.currentTimeMillis() - syncStartTime) / 1000 + "Seconds");   
            SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Resuming servicenow queue since data sync is completed successfully");
        }
        catch(Exception e){
            serviceNowLogger.log(Level.WARNING, "Exception occurred while DB Full Sync to Servicenow", e);
        }
        finally{
            // The finally block resumes the queue whether the push succeeded or failed, so a
            // failed push does not leave queued work held.
            try {
                SyMLogger.info(serviceNowLogger, sourceClass, sourceMethod, "Resuming servicenow queue since data sync is completed successfully");
                DCQueue serviceNowQueue = DCQueueHandler.getQueue("servicenow-data");
                if (serviceNowQueue.isQueueSuspended()) {
                    serviceNowQueue.resumeQExecution();
                }
            } catch (Exception e1) {
                serviceNowLogger.log(Level.WARNING, "Exception occurred while Resumoing Servicenow Queue");
            }
        }
    }
    
    /**
     * Construct Computer Data*
     */
    public void computerFullSync(HashMap<String, String> serverDetails, boolean isDBFullSync, ArrayList computerList) throws Exception{
        // Reads local computers, converts each row into a ServiceNow import object, and posts them
        // in batches of 100. After each successful computer post, the related software, network
        // adapter, removed software, disk, file system, memory, IP address and serial number data
        // for the same batch are posted.
        Connection connection = null;
        DataSet dataSet = null;
        String discoverySource = SyMUtil.getProductProperty("productname");
        
        HashMap domainMap = new HashMap();
        // Full-sync pages start at index 1 and advance by 1000, so the second pass requests 1000
        // rows from index 1001. The do-while repeats while a pass read exactly 1000 rows. Example:
        // 2500 computers take passes of 1000, 1000 and 500, stopping after the third.
        int  offsetRange = 1;
        int totalComputers = 0;
        Long resourceID = null;
        // Decides whether the AgentContact join and the logged-on-user column are added. It also
        // decides whether dataSet.getValue("ACTIVE_LOGGED_ON_USERS") is read later, which needs
        // that column.
        boolean isUserMappingEnabled = ServiceNowUtil.getInstance().isUserMappingEnabled();
        do {
            totalComputers = 0;
            try{
                // Derived table of motherboard serial numbers per computer, left-joined so
                // computers without a motherboard row still appear.
                SelectQuery baseBoardQuery = new SelectQueryImpl(Table.getTable("InvMotherboard"));
                baseBoardQuery.addJoin(new Join("InvMotherboard", "InvComponent",new String[] {"COMPONENT_ID"},new String[] {"COMPONENT_ID"},Join.INNER_JOIN));
                baseBoardQuery.addSelectColumn(Column.getColumn("InvMotherboard", "COMPONENT_ID"));
                baseBoardQuery.addSelectColumn(Column.getColumn("InvMotherboard", "SERIAL_NUMBER", "baseBoardSerialNumber"));
                baseBoardQuery.addSelectColumn(Column.getColumn("InvComponent", "COMPUTER_ID", "baseBoardComputerID"));
                DerivedTable baseBoardTable = new DerivedTable("BaseBoardTable", baseBoardQuery);

                SelectQuery computerQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
                computerQuery.addJoin(new Join("ManagedComputer", "InvComputer",new String[] {"RESOURCE_ID"},new String[] {"COMPUTER_ID"},Join.INNER_JOIN));
                computerQuery.addJoin(new Join("ManagedComputer", "Resource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));

                computerQuery.addJoin(new Join("InvComputer", "InvComputerOSRel",new String[] {"COMPUTER_ID"},new String[] {"COMPUTER_ID"},Join.LEFT_JOIN));
                computerQuery.addJoin(new Join("InvComputerOSRel", "InvSW",new String[] {"SOFTWARE_ID"},new String[] {"SOFTWARE_ID"},Join.LEFT_JOIN));

                computerQuery.addJoin(new Join("InvComputer", "ResourceMACIP",new String[] {"COMPUTER_ID"},new String[] {"RESOURCE_ID"},Join.LEFT_JOIN));
                computerQuery.addJoin(new Join("InvComputer", "InvClientScanStatus",new String[] {"COMPUTER_ID"},new String[] {"RESOURCE_ID"},Join.LEFT_JOIN));
                computerQuery.addJoin(new Join("InvComputer", "InvComputerExtn",new String[] {"COMPUTER_ID"},new String[] {"COMPUTER_ID"},Join.LEFT_JOIN));
                computerQuery.addJoin(new Join("InvComputer", "InvManufacturer",new String[] {"MANUFACTURER_ID"},new String[] {"MANUFACTURER_ID"},Join.LEFT_JOIN));
                // InvHWComponent, InvProcessor and InvHW are inner joins, so only computers with a
                // processor component are returned. Multiple processors give multiple rows, which
                // the group-by collapses while summing cores.
                computerQuery.addJoin(new Join("InvComputer", "InvHWComponent",new String[] {"COMPUTER_ID"},new String[] {"COMPUTER_ID"},Join.INNER_JOIN));
                computerQuery.addJoin(new Join("InvHWComponent", "InvProcessor",new String[] {"COMPONENT_ID"},new String[] {"COMPONENT_ID"},Join.INNER_JOIN));
                computerQuery.addJoin(new Join("InvHWComponent", "InvHW",new String[] {"HW_ID"},new String[] {"HW_ID"},Join.INNER_JOIN));
                computerQuery.addJoin(new Join("InvComputer","ComputerType",new String[]{"COMPUTER_TYPE"},new String[]{"COMPUTER_TYPE_ID"},Join.LEFT_JOIN));

                Column invHWCol = Column.getColumn("InvHW", "MANUFACTURER_ID");
                Column cpuManCol = Column.getColumn("cpuManufacturer", "MANUFACTURER_ID");
                Criteria cpuCriteria = new Criteria(invHWCol, cpuManCol, QueryConstants.EQUAL);
                // InvManufacturer is joined a second time under the alias cpuManufacturer, through
                // InvHW's manufacturer, to get the processor vendor separately from the computer
                // vendor.
                computerQuery.addJoin(new Join(Table.getTable("InvHW"), Table.getTable("InvManufacturer", "cpuManufacturer"), cpuCriteria, Join.LEFT_JOIN));
                computerQuery.addJoin(new Join(Table.getTable("InvComputer"), baseBoardTable, new String[]{"COMPUTER_ID"},new String[]{"baseBoardComputerID"}, Join.LEFT_JOIN));

                // Values are read by position later (getValue(i+1) paired with computerSyncData
                // key i). The order of this list, including the repeated cpuManufacturer column,
                // must stay aligned with ServiceNowInvUtil.computerSyncData.
                ArrayList computerColumns = new ArrayList();
                computerColumns.add(Column.getColumn("ManagedComputer", "FULL_NAME"));
                computerColumns.add(Column.getColumn("Resource", "RESOURCE_ID"));
                computerColumns.add(Column.getColumn("InvComputer", "SERVICETAG"));
                computerColumns.add(Column.getColumn("BaseBoardTable", "baseBoardSerialNumber"));
                computerColumns.add(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
                computerColumns.add(Column.getColumn("InvSW", "SOFTWARE_NAME"));
                computerColumns.add(Column.getColumn("InvComputerOSRel", "OS_VERSION"));
                computerColumns.add(Column.getColumn("InvComputerOSRel", "SERVICE_PACK"));
                computerColumns.add(Column.getColumn("InvComputer", "MODEL"));
                computerColumns.add(Column.getColumn("InvComputer", "ASSET_TAG"));
                computerColumns.add(Column.getColumn("InvComputer", "TOTAL_RAM_MEMORY_MB"));
                computerColumns.add(Column.getColumn("InvComputer", "TOTAL_SIZE_GB"));
                computerColumns.add(Column.getColumn("ResourceMACIP", "IP_ADDRESS_ALL"));
                computerColumns.add(Column.getColumn("ResourceMACIP", "MAC_ADDRESS_ALL"));
                computerColumns.add(Column.getColumn("ManagedComputer", "AGENT_INSTALLED_ON"));
                computerColumns.add(Column.getColumn("InvClientScanStatus", "LAST_SUCCESSFUL_SCAN"));
                computerColumns.add(Column.getColumn("InvComputerExtn", "WARRANTY_EXPIRY_DATE"));
                computerColumns.add(Column.getColumn("InvComputer", "NO_OF_PROCESSORS"));
                computerColumns.add(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));
                computerColumns.add(Column.getColumn("cpuManufacturer", "MANUFACTURER_NAME"));
                computerColumns.add(Column.getColumn("cpuManufacturer", "MANUFACTURER_NAME"));
                computerColumns.add(Column.getColumn("InvProcessor", "CLOCK_SPEED"));
                computerColumns.add(Column.getColumn("InvHW", "HW_NAME"));
                computerColumns.add(Column.getColumn("ComputerType", "DISPLAY_LABEL"));
                if(isUserMappingEnabled){
                    computerQuery.addJoin(new Join("ManagedComputer", "AgentContact",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.LEFT_JOIN));
                    computerColumns.add(Column.getColumn("AgentContact", "ACTIVE_LOGGED_ON_USERS"));
                }
                
                // Both modes send only computers whose MANAGED_STATUS equals 61.
                Criteria managedStatusCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),61, QueryConstants.EQUAL);
                //To select distinct records, group by the selected columns
                GroupByClause groupByClause = new GroupByClause(computerColumns);
                // Grouping on every selected detail column turns one row per processor into one
                // row per distinct combination of computer details.
                computerQuery.setGroupByClause(groupByClause);

                Column coreColumn = Column.getColumn("InvProcessor", "NO_OF_CORES");
                // The summed core count is appended after the grouped columns, so it is the last
                // positional value.
                Column coreCount = coreColumn.summation();
                computerColumns.add(coreCount);
                computerQuery.addSelectColumns(computerColumns);

                SortColumn sortColumn = new SortColumn("Resource", "RESOURCE_ID", true);
                // Sorting by resource id keeps the order the same across passes, so the 1000-row
                // windows do not overlap or skip computers.
                computerQuery.addSortColumn(sortColumn);

                if(isDBFullSync) {
                    computerQuery.setCriteria(managedStatusCriteria);
                    Range limit = new Range(offsetRange, 1000);
                    computerQuery.setRange(limit);
                offsetRange+=1000;
                }else{
                    // Partial sync filters on the given resource ids and sets no range.
                    // computerList must be non-null here.
                    Criteria computerCriteria = new Criteria(Column.getColumn("ManagedComputer","RESOURCE_ID"),computerList.toArray(),QueryConstants.IN);
                    computerQuery.setCriteria(computerCriteria.and(managedStatusCriteria));
                }
        
                connection = RelationalAPI.getInstance().getConnection();
                dataSet = RelationalAPI.getInstance().executeQuery(computerQuery,connection);

                if(dataSet!=null)
                {
                    ArrayList resourceIDs = new ArrayList();
                    JSONArray computers = new JSONArray();
                    HashMap resourceMap = new HashMap();
                    JSONArray serialNumbers = new JSONArray();
                    int computersCount = 0;
                    // Each row becomes one computer object; totalComputers counts rows for the
                    // paging condition of the outer do-while.
                    while(dataSet.next()){
            totalComputers++;
                        org.json.JSONObject computer = new org.json.JSONObject();    
                        ArrayList computerSyncData = ServiceNowInvUtil.getInstance().computerSyncData();
            for(int i=0; i<computerSyncData.size(); i++){
                            String propKey = String.valueOf(computerSyncData.get(i));
                // filterValue is applied to the string form of the value, so a null column reaches
                // it as the text "null".
                String propsValue = ServiceNowInvUtil.getInstance().filterValue(String.valueOf(dataSet.getValue(i+1)));
                // Discovery timestamps are epoch milliseconds. An empty value, "-1" or "0" is sent
                // as an empty string; otherwise it is formatted as "yyyy-MM-dd HH:mm:ss".
                if (propKey.equals("u_first_discovered") || propKey.equals("u_last_discovered")) {
                  if (propsValue.isEmpty() || propsValue.equals("-1") || propsValue.equals("0")) { 
                      computer.put(propKey, "");
                  } else {
                      computer.put(propKey, Utils.getDate(Long.valueOf(propsValue), "yyyy-MM-dd HH:mm:ss"));
                            }
                } else {
                    // A warranty value of "0" or empty is sent as an empty string; anything else
                    // is parsed as epoch milliseconds and formatted "MM/dd/yyyy".
                    if (propKey.equals("u_warranty_expiration")) {
                            if (propsValue.equals("0") || propsValue.equals("")) { 
                                computer.put(propKey, "");
                    } else { 
                            computer.put(propKey, Utils.getDate(Long.valueOf(propsValue), "MM/dd/yyyy"));
                    }
                  } else {
                              computer.put(propKey, InvPropertyHandler.filterValue(propsValue));
                     }
                  }
            }

            if (isUserMappingEnabled) {
                String loggedOnUsers = (String) dataSet.getValue("ACTIVE_LOGGED_ON_USERS");
                // getSingleUser reduces the logged-on users value to one user, sent as
                // u_assigned_to.
                String loggedUser = ServiceNowInvUtil.getInstance().getSingleUser(loggedOnUsers);
                computer.put("u_assigned_to", ServiceNowInvUtil.getInstance().filterValue(loggedUser));
            }
            // domainMap caches AD domain lookups by NetBIOS name for the whole run, across batches
            // and passes, so each domain is resolved once.
            String domainName = computer.getString("u_os_domain");
            String dnsDomain = "";
            if (domainMap.containsKey(domainName)) {
                dnsDomain = (String) domainMap.get(domainName);
            } else {
                dnsDomain = ServiceNowInvUtil.getInstance().filterValue(SoMUtil.getInstance().getADDomainName(domainName));
                domainMap.put(domainName, dnsDomain);
            }
            
            computer.put("u_dns_domain", InvPropertyHandler.filterValue(dnsDomain));
            computer.put("u_discovery_source", discoverySource);
            computer.put("u_custom_column","");
            // u_last_discovered is overwritten with the current time, replacing any value taken
            // from the column.
            String currentTimeStr = Utils.getDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            computer.put("u_last_discovered", currentTimeStr);
            computers.put(computer);
            // constructs resource ID array to fill in following arrays (software, disks, memory, filesystems, network) for a batch of Computers.
            resourceID = Long.parseLong(dataSet.getValue("RESOURCE_ID").toString());
            // resourceIDs scopes the related-data queries of this batch. resourceID keeps the last
            // row's id, which the final partial-sync status uses.
            resourceIDs.add(resourceID);
            // These shared fields seed every software, network and other related record of this
            // computer; the related-data methods look them up by resource id in resourceMap.
            HashMap commonProps = new HashMap();
            commonProps.put("u_resource_id", computer.getString("u_resource_id"));
            commonProps.put("u_computer_name", computer.getString("u_name"));
            commonProps.put("u_serial_number", computer.getString("u_serial_number"));
            commonProps.put("u_computer_dns_domain", computer.getString("u_dns_domain"));
            commonProps.put("u_discovery_source", computer.getString("u_discovery_source"));
            commonProps.put("u_first_discovered", computer.getString("u_first_discovered"));
            commonProps.put("u_last_discovered", computer.getString("u_last_discovered"));
            resourceMap.put(resourceID, commonProps);
            // Builds the serial-number record from the computer and its shared fields.
            // transformProperties may add extra entries, and those are appended after it.
            org.json.JSONObject serialNumberJson = ServiceNowSGDataSyncHandler.getSerialNumberJsonFromComputer(computer, commonProps);
            JSONArray additionalEntries = new JSONArray();
            ServiceNowInvPropertyHandler.transformProperties("serialNumbers", serialNumberJson, additionalEntries);
            serialNumbers.put(serialNumberJson);
            serialNumbers.putAll(additionalEntries);
            computersCount++;

            // Every 100 computers the batch is posted. The related data is posted only when the
            // computer post succeeds, so child records are never sent for computers ServiceNow did
            // not accept.
            if (computersCount == 100) {
              boolean isDataPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, computers, "computer", "/api/now/import/x_manen_sgec_meec_computer/insertMultiple");
              if (isDataPosted) {
                  softwareFullSync(serverDetails, resourceIDs, resourceMap);
                  JSONArray ipAddresses = new JSONArray();
                  // networkFullSync fills ipAddresses, which ipAddressesFullSync then posts for
                  // the same batch.
                  networkFullSync(serverDetails, resourceIDs, resourceMap, ipAddresses);
                  ServiceNowInvUtil.getInstance().removedSoftwares(serverDetails, null, resourceMap, resourceIDs, Boolean.TRUE);
                  
                  ServiceNowSGDataSyncHandler.disksFullSync(serverDetails, resourceIDs, resourceMap);
                  ServiceNowSGDataSyncHandler.fileSystemsFullSync(serverDetails, resourceIDs, resourceMap);
                  ServiceNowSGDataSyncHandler.memoryModulesFullSync(serverDetails, resourceIDs, resourceMap);
                  ServiceNowSGDataSyncHandler.ipAddressesFullSync(serverDetails, ipAddresses);
                  ServiceNowSGDataSyncHandler.serialNumbersFullSync(serverDetails, serialNumbers);
              } else {
                  logger.log(Level.INFO, "Computer data posting failed for these computers {0}", new Object[]{resourceIDs});
              }
              // Only the computer list, id list and counter restart; resourceMap, serialNumbers
              // and domainMap carry over into later batches.
              resourceIDs = new ArrayList();
              computers = new JSONArray();
              computersCount = 0;
                        
                    }
                    }         
                    // Posts the computers left after the last full batch of 100 in this pass,
                    // followed by the same related-data steps.
                    if(computersCount > 0){
                        boolean isDataPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, computers, "computer","/api/now/import/x_manen_sgec_meec_computer/insertMultiple");                    
                        if(isDataPosted){
                            boolean issoftwarePosted = softwareFullSync(serverDetails, resourceIDs, resourceMap);
                          JSONArray ipAddresses = new JSONArray();
                      boolean isNetworkPosted = networkFullSync(serverDetails, resourceIDs, resourceMap, ipAddresses);
                      boolean isremovedSoftwarePosted = ServiceNowInvUtil.getInstance().removedSoftwares(serverDetails, null, resourceMap, resourceIDs, Boolean.TRUE);
                      
                      boolean isDisksPosted = ServiceNowSGDataSyncHandler.disksFullSync(serverDetails, resourceIDs, resourceMap);
                      boolean isFileSystemsPosted = ServiceNowSGDataSyncHandler.fileSystemsFullSync(serverDetails, resourceIDs, resourceMap);
                      boolean isMemoryModulesPosted = ServiceNowSGDataSyncHandler.memoryModulesFullSync(serverDetails, resourceIDs, resourceMap);
                      boolean isIpAddressesPosted = ServiceNowSGDataSyncHandler.ipAddressesFullSync(serverDetails, ipAddresses);
                      boolean isSerialNumbersPosted = ServiceNowSGDataSyncHandler.serialNumbersFullSync(serverDetails, serialNumbers);
                      // In partial sync the overall result is saved against resourceID, the last
                      // computer read. "true" is saved only when all eight related posts
                      // succeeded.
                      if(!isDBFullSync){
                      if (issoftwarePosted && isNetworkPosted && isremovedSoftwarePosted && isDisksPosted && isFileSystemsPosted && isMemoryModulesPosted && isIpAddressesPosted && isSerialNumbersPosted) {
                            ServiceNowInvDataHandler.getInstance().saveDataPostingResponse(resourceID, "true");
                        } else {
                            ServiceNowInvDataHandler.getInstance().saveDataPostingResponse(resourceID, "false");
                      }                            
                    }
                    } else {
                        // A failed computer post in partial sync is recorded as "false"; in full
                        // sync it is only logged.
                        if(!isDBFullSync){
                            ServiceNowInvDataHandler.getInstance().saveDataPostingResponse(resourceID, "false");
                        }
                        logger.log(Level.INFO, "Computer data posting failed for these computers {0}", new Object[]{resourceIDs});
                }
                  }
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "exception occurred while construct computer data ", e);
            } finally {
                // The data set and connection are closed after each pass, whether or not an
                // exception occurred, before the next pass opens new ones.
                try {
                	if(dataSet!=null) {
                		dataSet.close();
                	}
                	if (connection != null){
                		connection.close();
                	}
                } catch (SQLException e) {
                    SyMLogger.error(logger, sourceClass, "dbFullSync", "SQLException while closing connection softwareLastUsage ", e);
                }
            }
        } while (totalComputers == 1000);
    }

    /**
     * Construct Software Data*
    */
    public boolean softwareFullSync(HashMap<String, String> serverDetails ,ArrayList computerList,HashMap commonPropsArray){
        // Posts one software record per installation for the given computers in chunks of 1000. It
        // returns false as soon as a chunk post fails. Otherwise the result is that of the final
        // remainder post, and every other path, including no installations, returns false.
        JSONArray softwares = new JSONArray();
        try{

            SelectQuery softwareQuery = new SelectQueryImpl(Table.getTable("InvSWInstalled"));
            softwareQuery.addJoin(new Join("InvSWInstalled", "InvSW",new String[] {"SOFTWARE_ID"},new String[] {"SOFTWARE_ID"},Join.INNER_JOIN));
            // The inner join with InvManufacturer means software without a manufacturer row is not
            // sent.
            softwareQuery.addJoin(new Join("InvSW", "InvManufacturer",new String[] {"MANUFACTURER_ID"},new String[] {"MANUFACTURER_ID"},Join.INNER_JOIN));

            softwareQuery.addSelectColumn(Column.getColumn("InvSWInstalled", "COMPONENT_ID"));
            softwareQuery.addSelectColumn(Column.getColumn("InvSWInstalled", "COMPUTER_ID"));
            softwareQuery.addSelectColumn(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"));
            softwareQuery.addSelectColumn(Column.getColumn("InvSWInstalled", "INSTALLED_DATE"));
            softwareQuery.addSelectColumn(Column.getColumn("InvSWInstalled", "UNINSTALL_STRING"));

            softwareQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
            softwareQuery.addSelectColumn(Column.getColumn("InvSW", "MANUFACTURER_ID"));
            softwareQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
            softwareQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));

            softwareQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"));
            softwareQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));

            // computerList holds resource ids from computerFullSync, the same keys used in
            // commonPropsArray.
            Criteria computerCriteria = new Criteria(Column.getColumn("InvSWInstalled","COMPUTER_ID"),computerList.toArray(),QueryConstants.IN);
            softwareQuery.setCriteria(computerCriteria);

            DataObject dataObject = DataAccess.get(softwareQuery);
            if(dataObject!= null && !dataObject.isEmpty()) {
                Iterator invsw = dataObject.getRows("InvSW");
                int softwareCount=0;
                while(invsw.hasNext()){
                    Row invswRow = (Row)invsw.next();
                    // The manufacturer row is found in the fetched data by the software's
                    // MANUFACTURER_ID; the inner join guarantees it exists.
                    Row manufacturerRow = dataObject.getRow("InvManufacturer", new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"), invswRow.get("MANUFACTURER_ID"),QueryConstants.EQUAL));
                    Iterator invswInstalled = dataObject.getRows("InvSWInstalled",new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), invswRow.get("SOFTWARE_ID"),QueryConstants.EQUAL));
                    while(invswInstalled.hasNext()){
                        Row invswInstalledRow = (Row)invswInstalled.next();
                        Long resourceID = invswInstalledRow.getLong("COMPUTER_ID");
                        HashMap commonProps = (HashMap) commonPropsArray.get(resourceID);
                        // Each record starts as a copy of the computer's shared fields, so every
                        // installation carries the computer's identity along with its own software
                        // fields.
                        org.json.JSONObject software = new org.json.JSONObject(commonProps);
                    software.put("u_name", InvPropertyHandler.filterValue(invswRow.getString("SOFTWARE_NAME")));
                    software.put("u_version", InvPropertyHandler.filterValue(invswRow.getString("SOFTWARE_VERSION")));
                    software.put("u_manufacturer", InvPropertyHandler.filterValue(manufacturerRow.getString("MANUFACTURER_NAME")));
                    software.put("u_uninstall_string", InvPropertyHandler.filterValue(invswInstalledRow.getString("UNINSTALL_STRING")));
                    Long installedDate = invswInstalledRow.getLong("INSTALLED_DATE");
                    // An installed date of 0 means unknown and is sent as an empty string; any
                    // other value is formatted as epoch milliseconds.
                    if (installedDate != 0 ) {
                        software.put("u_installed_date", Utils.getDate(installedDate, "yyyy-MM-dd HH:mm:ss"));
                  } else {
                        software.put("u_installed_date", "");
                  }
                    softwares.put(software);
                    softwareCount++;
                    // The chunk buffer and counter reset before the result is checked, and a
                    // failed chunk ends the method immediately with false.
                    if(softwareCount == 1000){
                        boolean isPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, softwares, "software","/api/now/import/x_manen_sgec_meec_software/insertMultiple");
                   softwares = new JSONArray();
                           softwareCount=0;
                            if(!isPosted){
                                return false;
                            }
                   }
               }
           }
        // The return value is the result of this remainder post.
        if (softwareCount > 0) {
          boolean isDataPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, softwares, "software","/api/now/import/x_manen_sgec_meec_software/insertMultiple");
          return isDataPosted;
        }
      }
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception occurred while construct software data", e);
        }
        return false;
    }

    /**
    * Construct Network Adapters Data**
    */
    public boolean networkFullSync(HashMap<String, String> serverDetails ,ArrayList computerList,HashMap commonPropsArray, JSONArray ipAddresses){
        // Posts one record per network adapter of the given computers in chunks of 1000. Each
        // adapter also adds IP address entries to ipAddresses for the caller. Full-chunk post
        // results are not checked; the return is the remainder post result, and false when no
        // adapters were found.
        JSONArray networkAdapters = new JSONArray();
        int networkCount =0;
        try{
            SelectQuery networkQuery = new SelectQueryImpl(Table.getTable("InvHWComponent"));
            networkQuery.addJoin(new Join("InvHWComponent", "InvNetworkAdapter",new String[] {"COMPONENT_ID"},new String[] {"COMPONENT_ID"},Join.INNER_JOIN));
            networkQuery.addJoin(new Join("InvHWComponent", "InvHW",new String[] {"HW_ID"},new String[] {"HW_ID"},Join.INNER_JOIN));
            networkQuery.addJoin(new Join("InvHW", "InvManufacturer",new String[] {"MANUFACTURER_ID"},new String[] {"MANUFACTURER_ID"},Join.INNER_JOIN));

            networkQuery.addSelectColumn(Column.getColumn("InvHW", "HW_ID"));
            networkQuery.addSelectColumn(Column.getColumn("InvHW", "HW_NAME"));
            networkQuery.addSelectColumn(Column.getColumn("InvHW", "MANUFACTURER_ID"));

            networkQuery.addSelectColumn(Column.getColumn("InvNetworkAdapter", "COMPONENT_ID"));
            networkQuery.addSelectColumn(Column.getColumn("InvNetworkAdapter", "DEFAULT_IP_GATEWAY"));
            networkQuery.addSelectColumn(Column.getColumn("InvNetworkAdapter", "IP_SUBNET"));
            networkQuery.addSelectColumn(Column.getColumn("InvNetworkAdapter", "IP_ADDR"));
            networkQuery.addSelectColumn(Column.getColumn("InvNetworkAdapter", "DNS_DOMAIN"));
            networkQuery.addSelectColumn(Column.getColumn("InvNetworkAdapter", "IS_DHCP_ENABLED"));

            networkQuery.addSelectColumn(Column.getColumn("InvHWComponent", "COMPONENT_ID"));
            networkQuery.addSelectColumn(Column.getColumn("InvHWComponent", "COMPUTER_ID"));
            networkQuery.addSelectColumn(Column.getColumn("InvHWComponent", "HW_ID"));
            networkQuery.addSelectColumn(Column.getColumn("InvHWComponent", "DEVICE_ID"));

            networkQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"));
            networkQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));

            // Filtering on InvHWComponent.COMPUTER_ID limits the query to this batch; the inner
            // joins drop adapters with no hardware or manufacturer row.
            networkQuery.setCriteria(new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"),computerList.toArray(),QueryConstants.IN));

            DataObject dataObject = DataAccess.get(networkQuery);
            if(dataObject!= null && !dataObject.isEmpty()) {
                Iterator invHW = dataObject.getRows("InvHW");
                while(invHW.hasNext()){
                    Row invHWRow = (Row)invHW.next();
                    Row manufacturerRow = dataObject.getRow("InvManufacturer", new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"), invHWRow.get("MANUFACTURER_ID"),QueryConstants.EQUAL));
                    Iterator invHWComponent = dataObject.getRows("InvHWComponent",new Criteria(Column.getColumn("InvHWComponent", "HW_ID"), invHWRow.get("HW_ID"),QueryConstants.EQUAL));
                    while(invHWComponent.hasNext()) {
                        Row invHWComponentROW = (Row) invHWComponent.next();
                        // The adapter row is matched by component id to get the IP, gateway,
                        // subnet, DNS and DHCP fields for this component.
                        Row invnwAdapRow = dataObject.getRow("InvNetworkAdapter",new Criteria(Column.getColumn("InvNetworkAdapter", "COMPONENT_ID"), invHWComponentROW.get("COMPONENT_ID"), QueryConstants.EQUAL));
                    Long resourceID = invHWComponentROW.getLong("COMPUTER_ID");
                    HashMap commonProps = (HashMap) commonPropsArray.get(resourceID);
                    org.json.JSONObject network = new org.json.JSONObject(commonProps);
                    network.put("u_name", InvPropertyHandler.filterValue(invHWRow.getString("HW_NAME")));
                    network.put("u_mac_manufacturer", InvPropertyHandler.filterValue(manufacturerRow.getString("MANUFACTURER_NAME")));
                    // DEVICE_ID holds the MAC address sent as u_mac_address; saveNWAdapterResponse
                    // uses the same column to match adapters pulled from ServiceNow.
                    network.put("u_mac_address", InvPropertyHandler.filterValue(invHWComponentROW.getString("DEVICE_ID")));
                    network.put("u_dhcp_enabled", InvPropertyHandler.filterValue(String.valueOf(invnwAdapRow.get("IS_DHCP_ENABLED"))));
                    network.put("u_dns_domain", InvPropertyHandler.filterValue(invnwAdapRow.getString("DNS_DOMAIN")));
                    network.put("u_ip_address", InvPropertyHandler.filterValue(invnwAdapRow.getString("IP_ADDR")));
                    network.put("u_ip_default_gateway", InvPropertyHandler.filterValue(invnwAdapRow.getString("DEFAULT_IP_GATEWAY")));
                    network.put("u_netmask", InvPropertyHandler.filterValue(invnwAdapRow.getString("IP_SUBNET")));
                    network.put("u_custom_column","");
                    networkAdapters.put(network);

                    // The IP record is derived from the network object just built.
                    // transformProperties may add further entries, appended after it, all of which
                    // the caller later sends through ipAddressesFullSync.
                    org.json.JSONObject ipAddressJson = ServiceNowSGDataSyncHandler.getIpAddressJsonFromNetwork(network, commonProps);
                    JSONArray ipv6addresses = new JSONArray();
                    ServiceNowInvPropertyHandler.transformProperties("ipAddresses", ipAddressJson, ipv6addresses);
                    ipAddresses.put(ipAddressJson);
                    ipAddresses.putAll(ipv6addresses);
                    networkCount++;
                    // A full chunk is posted and cleared, but ipAddresses keeps growing for the
                    // caller.
                    if(networkCount == 1000){
                        ServiceNowInvUtil.getInstance().postData(serverDetails, networkAdapters, "network","/api/now/import/x_manen_sgec_meec_network_adapter/insertMultiple");
                        networkAdapters = new JSONArray();
                        networkCount=0;
                    }
                }
            }
        }else{
                // No adapters for these computers returns false, which counts as a failure in
                // computerFullSync's partial-sync status.
                return false;
            }
            // Adapters left after the last full chunk are posted here, and that post's result is
            // returned.
            if(networkCount > 0) {
                boolean isDataPosted = ServiceNowInvUtil.getInstance().postData(serverDetails, networkAdapters, "network", "/api/now/import/x_manen_sgec_meec_network_adapter/insertMultiple");
                return isDataPosted;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred while construct network adapter data",e);
        }
        return false;
    }
}
