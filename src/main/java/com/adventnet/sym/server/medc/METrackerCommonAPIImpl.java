/*
 * Builds API usage counts for the tracker and records new calls. On first use it reads the API
 * mapping XML named by APIRequestMapper into two static lists, turning each request into an
 * "entity.operation" name. getTrackerProperties asks getAPIMETrackJSON, once per module prefix,
 * for the nonzero count of each name under each of twelve caller types. It adds the API Explorer
 * access count and the newest stored update time to the "desktop" object and returns everything as
 * one Properties. incrementMETrackParams is separate: it picks a caller type from request
 * properties and bumps one counter.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.utils.XMLUtils;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequestMapper;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects API usage tracking details per module and integration.
 * */


public class METrackerCommonAPIImpl implements MEDCTracker {
    
    private static Logger logger = Logger.getLogger(METrackerCommonAPIImpl.class.getName());
    private static String sourceClass = "METrackerCommonAPIImpl";
    /**
     * Shared by every instance and holds one name per mapped request. Only
     * initApiMETrackProperties fills it, and since that method appends, it must be called while
     * the list is empty.
     */
    static List<String> apiMETrackProperties = new ArrayList<String>();
    /**
     * Entity names from the mapping file in file order, collected in the same pass as the property
     * names.
     */
    static List<String> apiEntityList = new ArrayList<String>();
    
    /**
     * Unmarshals the mapping file with JAXB and appends one name per request; entity "patch" with
     * operation "approvePatch" gives "patch.approvePatch". A missing file adds nothing, so the
     * caller's empty-list check retries on the next run. A parse error is logged and keeps
     * whatever was appended before it.
     */
    public void initApiMETrackProperties() {
        String fileName = APIRequestMapper.getAPIFileName();
        String apiProperty = "";
        try {
            File file = new File(fileName);
            if (file.exists()) {
                RequestMapper requestMapper = (RequestMapper) XMLUtils.getJAXBUnmarshalledObjectFromFile(fileName, "com.me.devicemanagement.framework.webclient.api.mapper");
                List<RequestMapper.Entity> entities = requestMapper.getEntity();
                for(RequestMapper.Entity entity:entities){
                    String entityName = entity.getName();
                    apiEntityList.add(entityName);
                    List<RequestMapper.Entity.Request> requests = entity.getRequest();
                    for(RequestMapper.Entity.Request request:requests){
                        String uri = request.getUri().toLowerCase();
                        String operationName = request.getOperationName();
                        // Requests with no operation name are keyed by their URI, lowercased
                        // above.
                        if(operationName == null){
                            operationName = uri; 
                        }
                        apiProperty = entityName+"."+operationName;
                        apiMETrackProperties.add(apiProperty);
                    }
                }                
            }
        }catch (Exception e) {
            logger.log(Level.INFO, "Exception occurs while initializinf METrack Properties:" , e);
        }
    }

    /**
     * The first matching branch wins, and names are compared ignoring case; anything unmatched
     * counts as "GeneralAPI". Integration "APIExplorer" beats any user agent, and user agent
     * "ServiceNow" beats every integration tested after it. For example, integration "Zendesk"
     * with user agent "ServiceNow" counts as "ServiceNow". Either property may be null.
     */
    public static void incrementMETrackParams(Properties meTrackProps) throws Exception {
        String integrationName = meTrackProps.getProperty("integrationName");
        String paramName = meTrackProps.getProperty("meTrackParamName");
        String userAgent   = meTrackProps.getProperty("userAgent");
        String apiType ="GeneralAPI";   //No I18N
        
        if(integrationName != null && integrationName.equalsIgnoreCase("APIExplorer")){
            apiType ="APIExplorer";     //No I18N
        }else if(userAgent != null && userAgent.equalsIgnoreCase("ServiceNow")){
            apiType ="ServiceNow";      //No I18N
        }else if(userAgent != null && userAgent.equalsIgnoreCase("DCSpiceworks") || (integrationName != null && integrationName.equalsIgnoreCase("DCSpiceworks"))){
            apiType ="DCSpiceworks";    //No I18N
        }else if(integrationName != null && integrationName.equalsIgnoreCase("Spiceworks")){         
            apiType ="Spiceworks";      //No I18N
        }else if(integrationName != null && integrationName.equalsIgnoreCase("Zendesk")){
            apiType ="Zendesk";         //No I18N
        }else if(integrationName != null && integrationName.equalsIgnoreCase("Freshservice")){      
            apiType    ="Freshservice";     //No I18N
        }else if(integrationName != null && integrationName.equalsIgnoreCase("JiraCloud")){     
        	apiType    ="JiraCloud";        //No I18N
        }else if(integrationName != null && integrationName.equalsIgnoreCase("Jira")){     
        	apiType    ="Jira";             //No I18N
        }else if(integrationName != null && integrationName.equalsIgnoreCase("ServiceDeskPlus")){         
            apiType ="SDP";                 //No I18N
        }
        paramName = MEDCAPIParamsUtil.appendIntegPrefixToParam(paramName, apiType);
        MEDCAPIParamsUtil.incrementAPIMETrackParams(paramName, apiType);
    }

    /**
     * Lazily loads the property list and then fills one JSON object per module. Any exception is
     * only logged and stops the remaining steps, so the returned Properties may hold just the
     * modules filled before the failure.
     */
    @Override
    public Properties getTrackerProperties() {
        logger.log(Level.INFO, "METracking for InputAPIForm Starts here");
        String COMMON_API_DETAILS       = "CommonAPIDetails";
        String CONFIG_API_DETAILS       = "ConfigAPIDetails";
        String INV_API_DETAILS          = "InventoryAPIDetails";
        String PATCH_API_DETAILS        = "PatchAPIDetails";
        String RC_API_DETAILS           = "RCAPIDetails";
        String SHUTDOWN_API_DETAILS     = "ShutdownAPIDetails";
        String SOM_API_DETAILS          = "SoMAPIDetails";
        String SWD_API_DETAILS          = "SwDAPIDetails";
        String SYSMANAGE_API_DETAILS    = "SysManagerAPIDetails";
        String TOOLS_API_DETAILS        = "ToolsAPIDetails";
        String USERS_API_DETAILS        = "UsersAPIDetails";
        String WLAN_API_DETAILS         = "WLanAPIDetails";
        String API_EXPLORER_ACCESS_COUNT  ="APIExplorerAccessCount";
        String APILastUsedTime            ="APILastUsedTime";
        
        SyMLogger.info(logger, sourceClass, "getTrackerProperties", "API Usage Summary starts here......"); //No I18N
        Properties apiMETrackingProps = new Properties();
        try{
            if(apiMETrackProperties.isEmpty()){
                initApiMETrackProperties();
            }
            
            apiMETrackingProps.put(CONFIG_API_DETAILS, getAPIMETrackJSON("configuration"));
            apiMETrackingProps.put(INV_API_DETAILS, getAPIMETrackJSON("inventory"));
            apiMETrackingProps.put(PATCH_API_DETAILS, getAPIMETrackJSON("patch"));
            apiMETrackingProps.put(RC_API_DETAILS, getAPIMETrackJSON("remotecontrol"));
            apiMETrackingProps.put(SHUTDOWN_API_DETAILS, getAPIMETrackJSON("remoteshutdown"));
            apiMETrackingProps.put(SOM_API_DETAILS, getAPIMETrackJSON("som"));
            apiMETrackingProps.put(SWD_API_DETAILS, getAPIMETrackJSON("swdeployment"));
            apiMETrackingProps.put(SYSMANAGE_API_DETAILS, getAPIMETrackJSON("sysmanager"));
            apiMETrackingProps.put(TOOLS_API_DETAILS, getAPIMETrackJSON("tools"));
            apiMETrackingProps.put(USERS_API_DETAILS, getAPIMETrackJSON("userManagement"));
            apiMETrackingProps.put(WLAN_API_DETAILS, getAPIMETrackJSON("wakeonlan"));
            int accessCount = 0;
            Properties apiExplorerAccessCount= METrackerUtil.getMETrackParams(API_EXPLORER_ACCESS_COUNT);
            // The count is stored as text and stays 0 when absent. A non-numeric value throws and
            // ends the whole collection.
            if(!apiExplorerAccessCount.isEmpty()){
            	accessCount = Integer.parseInt(apiExplorerAccessCount.getProperty(API_EXPLORER_ACCESS_COUNT));
            }
            JSONObject commonJson = getAPIMETrackJSON("desktop");
            commonJson.put(API_EXPLORER_ACCESS_COUNT, accessCount);
            
            long apiLastAccessTime = getAPILastAccessTime();
            commonJson.put(APILastUsedTime, apiLastAccessTime);
            apiMETrackingProps.put(COMMON_API_DETAILS, commonJson);
            
            SyMLogger.info(logger, sourceClass, "getTrackerProperties", "API Usage Tracking Summary : " + apiMETrackingProps); //No I18N
        }catch(Exception e) {
            SyMLogger.info(logger, sourceClass, "getTrackerProperties", "API Usage Tracking Summary Exception : "+e);
        }
        
        
       
        return apiMETrackingProps;
    }
    
    /**
     * 
     * @param moduleName
     * @return
     * @throws JSONException
     */
    public JSONObject getAPIMETrackJSON(String moduleName) throws JSONException {
        // Takes every property name that begins with moduleName and reads its count under each
        // caller type, so "patch" also matches any entity whose name starts with "patch". Zero
        // counts are left out, so a module with no calls gives an empty object.
        JSONObject apiJSON = new JSONObject();
        // Parallel to apiPrefix: index j pairs a caller type with its key prefix, so both arrays
        // must keep the same length and order. Spiceworks and DCSpiceworks share "SPW_", so when
        // both are nonzero the Spiceworks count, read later, replaces the DCSpiceworks one under
        // that key.
        String apiType[] = {"GeneralAPI", "APIExplorer", "ios", "Android","ServiceNow","DCSpiceworks", "Spiceworks","Zendesk", "Jira", "ServiceDeskPlus", "Freshservice", "JiraCloud"};        //No I18N
        String apiPrefix[] = {"API_", "Explorer_", "IOS_", "Android_", "SNOW_", "SPW_", "SPW_", "ZEN_", "Jira_", "SDP_", "FS_", "JiraCloud_"};       //No I18N
        for (int iValue = 0; iValue < apiMETrackProperties.size(); iValue++) {
            String propertyName = apiMETrackProperties.get(iValue);
            if(propertyName.startsWith(moduleName)){
                for (int jValue = 0; jValue < apiType.length; jValue++) {
                    // For "GeneralAPI" and "patch.approvePatch" the lookup name is
                    // "API_patch.approvePatch". A non-numeric stored count throws out of this
                    // method.
                    int meTrackCount = Integer.parseInt(MEDCAPIParamsUtil.getAPIMETrackCount(apiPrefix[jValue]+propertyName,apiType[jValue]));
                    if (meTrackCount != 0) {                
                        apiJSON.put(apiPrefix[jValue] +propertyName,meTrackCount);
                    }
                }
            }
        }
        return apiJSON;
    }
    
    //To get the last updated API time.
    /**
     *@return lastupdatedTimeOfAPI
     */
    
    public long getAPILastAccessTime(){
    	long lastUpdateTime=0;
    	try{
    		// Sorts LAST_UPDATED_TIME with ascending set to false, so the first row carries the
    		// latest update.
    		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APIMETrackParams"));
    		Column lastupdatedTime = new Column("APIMETrackParams", "LAST_UPDATED_TIME");
    		Column apimetrackparamid = new Column("APIMETrackParams", "API_METRACK_PARAM_ID");
    		selectQuery.addSelectColumn(lastupdatedTime);
    		selectQuery.addSelectColumn(apimetrackparamid);
    		List sortList = new ArrayList();
    		SortColumn sortColumn = new SortColumn(lastupdatedTime, false);
    		sortList.add(sortColumn);
    		selectQuery.addSortColumns(sortList);
    		DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
    		if(dataObject!=null && !dataObject.isEmpty()){
    			Row row = dataObject.getFirstRow("APIMETrackParams");
    			// A null value throws when unboxed to long. That, like any query error, is logged,
    			// and the method returns 0, which is also the result for an empty table.
    			lastUpdateTime = (Long)row.get("LAST_UPDATED_TIME");
    		}
    	}catch(Exception e) {
    		logger.log(Level.WARNING,"Exception in method last updated time of api: ",e);
    	}
    	return lastUpdateTime;
    }
    

}
