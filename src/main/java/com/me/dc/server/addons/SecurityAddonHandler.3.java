package com.me.dc.server.addons;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.manageengine.service.MEAgentHandler;
import com.me.dc.server.addons.license.SecurityLicenseFacade;
import com.me.dc.server.addons.listener.handler.SecurityAddonListenerHandler;
import com.me.dc.server.addons.task.ScheduleReportViewDisableTask;
import com.me.dc.server.addons.utils.SecurityAddonHandlerUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.vulnerability.core.NetworkDevicesUtil;
import com.me.devicemanagement.framework.addons.AddOnTrialHandler;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.addons.crypto.AddOnCryptoAPI;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.ServiceConstants;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import com.me.smp.common.util.SMPAddonUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityAddonHandler implements AddOnsApplicationHandler {

    private static String className = "SecurityAddonHandler";
    private static Logger logger = Logger.getLogger("SecurityAddonLogger");

    private SecurityAddonListenerHandler listenerHandler = SecurityAddonListenerHandler.getInstance();

    @Override
    public String getAddonApplicationName() {
        return null;
    }

    public String[] getListOfApplicationRolesToBeHandled() {
        return null;
    }

    @Override
    public void removeAddonForResource(Long resourceId) {
        String methodName = "removeAddonForResource";
        logger.log(Level.INFO, "Entered removeAddonForResource");
        try {
            // The resource table and the entity table are checked on their own, so one id can be
            // removed from both in a single call.
            if (isResourceApplicableForAddon(resourceId)) {
                SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("SecurityManagedResource", "RESOURCE_ID"), resourceId, 0));
                // Module handlers are told only after the resource row has been deleted, and only
                // when it was applicable.
                for (AddOnsApplicationHandler addOnsApplicationHandler : listenerHandler.getModuleSpecificApplicationHandlerList()) {
                    addOnsApplicationHandler.removeAddonForResource( resourceId);
                }
            }
            if (isEntityApplicableForAddon(resourceId)) {
                SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("SecurityManagedEntity", "RESOURCE_ID"), resourceId, 0));
                // Resource metadata is regenerated only after an entity row has been removed.
                generateAddonsResourceMeta();
            }

        } catch (Exception exp) {
            // Failures are logged and swallowed, so a partly finished removal is not reported to
            // the caller.
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }

    public int getAddOnInstalledComputersCount() {
        String methodName = "getAddonInstalledCount";
        Connection conn = null;
        DataSet ds = null;
        int count = 0;
        try {
            logger.log(Level.INFO, "Entered getAddonInstalledCount");
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
            selectQuery.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("SecurityManagedResource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            // Only computers with this managed status are counted, and the server-OS check narrows
            // the rows further.
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("Computer", "IS_SERVER_OS"), true, 1));
            selectQuery.setCriteria(criteria);
            Column resourceIdColumn = Column.getColumn("SecurityManagedResource", "RESOURCE_ID");
            Column resourceCount = resourceIdColumn.count();
            resourceCount.setColumnAlias("count");
            selectQuery.addSelectColumn(resourceCount);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectQuery, conn);
            if (ds.next()) {
                count = (int) ds.getValue("count");
            }
            logger.info("SecurityAddonHandler :: getAddonInstalledComputersCount : "+count);
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
            } catch (Exception exp) {
                logger.log(Level.WARNING, "Unable to close Data Set in Class : " + className + " ::  Method : " + methodName);
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception exp) {
                logger.log(Level.WARNING, "Unable to close Connection in Class : " + className + " ::  Method : " + methodName);
            }
        }
        // Both the data set and the connection are closed whether or not the query succeeded.
        return count;
    }

    public int getLicensedResourceCountForAddon() {
        String numOfSys = SecurityLicenseFacade.getSecurityLicenseImpl().getNoOfComputersManaged();
        if (numOfSys.equalsIgnoreCase("unlimited")) {
          // With an unlimited licence and the limited-computer flag on, the count is installed
          // computers plus managed servers plus one, e.g. 40 installed and 5 servers give 46.
          if(SecurityAddOnFlags.getInstance().isLimitedComputerFeatureEnabled()) return getAddOnInstalledComputersCount()+ getManagedServersCount()+1;
          else return getManagedComputerIdList(true).size();
        }
        logger.info("SecurityAddonHandler :: getLicensedResourceCountForAddon : "+numOfSys);
        // Any value other than "unlimited" must be a plain integer, or parseInt throws; a null
        // value already fails at the equalsIgnoreCase check above.
        return Integer.parseInt(numOfSys);
    }

    public void addOnResourceLimitExceedHandling() {
        logger.info("SecurityAddonHandler :: addOnResourceLimitExceedHandling : invoked");
    }

   public void truncateSecurityManagedResourceTable() {
       String methodName = "truncateSecurityManagedResourceTable";
       logger.log(Level.INFO, "Entered truncateSecurityManagedResourceTable");
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl("SecurityManagedResource");
            // The delete query has no criteria, so every row of the table is removed.
            SyMUtil.getPersistence().delete(deleteQuery); 
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }
   
    public List<Long> getSecurityManagedResourceList() {
        String methodName = "";
        List<Long> securityManagedResourceList = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
            selectQuery.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            // Only resources whose managed computer has this status are returned.
            selectQuery.setCriteria(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, 0));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "*"));
            DataObject dataObject=SyMUtil.getPersistence().get(selectQuery);
            if(dataObject !=null && !dataObject.isEmpty()){
                Iterator<Row> securityManagedResourceIterator = dataObject.getRows("SecurityManagedResource");
                securityManagedResourceList = DBUtil.getColumnValuesAsList(securityManagedResourceIterator, "RESOURCE_ID");
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
        // An empty list is returned both when no rows match and when the query fails.
        return securityManagedResourceList;
    }
      public void generateTrialConfFile(String addOnName) {
        logger.log(Level.INFO, "Entered generateTrialConfFile");
        FileWriter fileWriter = null;
        String confFile = System.getProperty("server.home") + File.separator + "conf" + File.separator + "AddOns" + File.separator + "addonsTrial.conf";
        try {
            if (ApiFactoryProvider.getSecurityAddonLicenseAPI().isTrialConfFileApplicable()) {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                // The trial ends 30 days from now and is stored as encrypted epoch milliseconds
                // rather than as a readable date.
                c.add(Calendar.DATE, 30);
                String value = AddOnCryptoAPI.getInstance().encrypt(String.valueOf(c.getTimeInMillis()));
                Properties props = loadProperties(confFile);
                // The expiry is written only when this add-on has no key yet, so calling this
                // again never pushes an existing trial end date further out.
                if (props.getProperty(addOnName + AddOnTrialHandler.addOnTrialExpKey) == null) {
                    props.put(addOnName + AddOnTrialHandler.addOnTrialExpKey, value);
                    String fileContent = props.toString();
                    // Properties.toString() yields "{key=value, ...}", so the first and last
                    // characters are cut off to drop the braces before the entries are written
                    // back.
                    ApiFactoryProvider.getFileAccessAPI().writeFile(confFile, fileContent.substring(1, fileContent.length()-1).getBytes());
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot generate Addons Trial File : ", ex);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException ex) {
                    logger.log(Level.SEVERE, "Cannot close the filewriter : ", ex);
                }
            }
        }
    }

    private static Properties loadProperties(String confFile) {
        Properties properties = new Properties();
        InputStream fis = null;
        try {
            // A missing file yields empty properties, so the first trial entry creates the file
            // from scratch.
            if (ApiFactoryProvider.getFileAccessAPI().isFileExists(confFile)) {
                fis = ApiFactoryProvider.getFileAccessAPI().readFile(confFile);
                properties.load(fis);
                fis.close();
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Caught exception: ", exp.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception exp) {
                logger.log(Level.SEVERE, "Caught exception while closing the file reader: ", exp.getMessage());
            }
        }
        // After a read failure, whatever was loaded before the error is returned.
        return properties;
    }

    public void disableAddon(DataObject dataObject) {
        String methodName = "disableAddon";
        logger.log(Level.INFO, "Entered disableAddonin Class :" + className);
        try {
            Row addonRow = dataObject.getFirstRow("AddOns");
            AddOnsApplicationHandler addOnsApplicationHandler = null;
            SecurityAddonHandlerUtil addonHandlerUtil = new SecurityAddonHandlerUtil();
            if (addonRow != null) {
                String addonName = (String) addonRow.get("ADD_ON_NAME");
                String[] agentNames = null;
                // "Security" stands for the whole service group, and every other add-on disables
                // only the agent that carries its own name.
                if (addonName.equalsIgnoreCase("Security")) {
                    agentNames = ServiceConstants.SECURITY_GROUP;
                } else {
                    agentNames = new String[]{addonName};
                }
                JSONArray meAgentArray = MEAgentHandler.getInstance().getMeApplicationAgentsByNames(agentNames);
                for (HashMap<String, Object> map : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                    // If several map entries share this add-on name, the last one wins.
                    if (map.get("ADD_ON_NAME").equals(addonName)) {
                        addOnsApplicationHandler = (AddOnsApplicationHandler) map.get("ADDON_HANDLER_INSTANCE");
                    }
                }
                Long appId;
                Long customerID;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", 0);
                Set<Long> meApplicationAgentIds = new HashSet<>();
                JSONArray meApplicationStatusArray = new JSONArray();
                for (int i = 0; i < meAgentArray.length(); i++) {
                    JSONObject meAgent = meAgentArray.getJSONObject(i);
                    appId = (Long) meAgent.get("APPLICATION_AGENT_ID");
                    meApplicationAgentIds.add(appId);
                    JSONArray targetsArray = (JSONArray) meAgent.optJSONArray("TARGET");
                    if (targetsArray != null) {
                        for (int j = 0; j < (targetsArray).length(); j++) {
                            JSONObject targetObj = (JSONObject) targetsArray.getJSONObject(j);
                            customerID = (Long) targetObj.get("TENANT_REF_ID");
                            // The shared JSON object is overwritten for each target, so pre and
                            // post handling always see the tenant of the current target.
                            jsonObject.put("customer_id", customerID);
                            JSONObject obj = new JSONObject();
                            obj.put("APPLICATION_AGENT_ID", appId);
                            obj.put("TENANT_REF_ID", customerID);
                            obj.put("STATUS", 0);
                            meApplicationStatusArray.put(obj);
                            addonHandlerUtil.proceedMEStatusUpdate(meApplicationStatusArray);
                            // The array is cleared after each update, so every status update
                            // carries exactly one agent and tenant pair.
                            meApplicationStatusArray.clear();
                            // Pre and post handling run once per target, not once per add-on, so a
                            // handler with several tenants is disabled several times.
                            disabledAddonsPrePostHandling(addOnsApplicationHandler, jsonObject);
                            if(addonName.equalsIgnoreCase("Vulnerability")){
                                logger.log(Level.INFO, "NetworkDevice module disabled invoked from SecurityAddonHandler disableAddon");
                                // This runs for every target of every matching agent, so network
                                // devices can be disabled more than once in a single call.
                                NetworkDevicesUtil.getInstance().disableNetworkDevices();
                            }
                        }
                    } else {
                        // An agent with no targets still gets pre and post handling, using
                        // whatever customer_id an earlier target left in the object, or none at
                        // all.
                        disabledAddonsPrePostHandling(addOnsApplicationHandler, jsonObject);
                    }
                }
                SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
                // The cache and roles are reset even when no handler was found for this add-on.
                securityAddonHandlerUtil.setAddonCache(addonName, 0);
                securityAddonHandlerUtil.handleRoles(0, addOnsApplicationHandler);
            }
            // The data object is persisted even when it holds no AddOns row and nothing above ran.
            SyMUtil.getPersistence().update(dataObject);
            // For MSP, metadata files are refreshed for every customer the logged-in user can see;
            // otherwise only for the current customer.
            if (CustomerInfoUtil.getInstance().isMSP()) {
                    Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                    List<Map> customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId);
                    if (customerList != null && customerList.size() > 0) {
                        Iterator itr = customerList.iterator();
                        while (itr.hasNext()) {
                            HashMap map = (HashMap) itr.next();
                            long customerId = Long.parseLong("" + map.get("CUSTOMER_ID"));
                            SMPAddonUtil.getInstance().updatedDSMetaDataFiles(customerId);
                        }
                    }
                } else {
                    Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                    SMPAddonUtil.getInstance().updatedDSMetaDataFiles(customerId);
                }
            DMApplicationHandler.setDCModulesInExtn();
            if (addOnsApplicationHandler != null) {
            addOnsApplicationHandler.rolesUpdated();
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }

    private void disabledAddonsPrePostHandling(AddOnsApplicationHandler addOnsApplicationHandler, JSONObject jsonObject) {
        
        if (addOnsApplicationHandler != null) {
            try {
                // View ids are read before pre-handling so that the reports tied to the add-on are
                // still known when the disable task is queued.
                Set<Long> viewids = addOnsApplicationHandler.getViewIdListToBeHandled();
                addOnsApplicationHandler.addOnPreHandling(0, jsonObject);
                addOnsApplicationHandler.addOnPostHandling(0, jsonObject);
                if (viewids != null) {
                    // The report view disable task needs a login name, so a system user name
                    // stands in when no user is logged in.
                    String loginName = (ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName() != null)? ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName() : "DC-SYSTEM-USER";
                    // A customer_id already set by the caller takes precedence; without one, MSP
                    // uses -1 and other setups use the current customer.
                    Long customerID = jsonObject.optLong("customer_id", CustomerInfoUtil.getInstance().isMSP() ? -1 : CustomerInfoUtil.getInstance().getCustomerId());
                    HashMap taskInfoMap = new HashMap();
                    taskInfoMap.put("taskName", "ScheduleReportViewDisableTask");
                    taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                    Properties taskProp = new Properties();
                    taskProp.put("customerId", customerID);
                    taskProp.put("loginName", loginName);
                    taskProp.put("viewIds", viewids);                    
                    DCApiFactoryProvider.getSchedulerAPI().executeAsynchronously(ScheduleReportViewDisableTask.class.getCanonicalName(), taskInfoMap, taskProp, null);
                }
                SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
                securityAddonHandlerUtil.handleRoles(0, addOnsApplicationHandler);
            } catch (Exception exp) {
                // Any failure undoes the handling in reverse order, post-handling first and then
                // pre-handling.
                addOnsApplicationHandler.addOnPostHandlingRevert(0, jsonObject);
                addOnsApplicationHandler.addOnPreHandlingRevert(0, jsonObject);
            }
        }
    }
}
