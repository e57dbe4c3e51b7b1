/*
 * Manages the free-edition mode of the Security add-on: it reads an encrypted trial expiry from a
 * properties file, decides how many computers the free edition may cover, and records which
 * computers are managed. updateFreeEditionComputerDetailsForSecurityAddOn drives the main path: it
 * enables the add-on for the chosen device IDs, rebuilds the security managed tables, then calls
 * computersModified. That method prunes rows outside the list, regenerates add-on metadata per
 * customer, builds a custom group outside MSP, and passes the IDs on to module listeners. The
 * singleton's expiryTrialTime and the static confFile path are shared state, set when the instance
 * is first built and again on each reload.
 */
package com.me.dc.server.addons;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupDetails;
import com.adventnet.sym.server.admin.CustomGroupFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.addons.listener.FreeAddOnsComputerListener;
import com.me.dc.server.addons.listener.handler.SecurityAddonListenerHandler;
import com.me.dc.server.addons.utils.AddonUtils;
import com.me.devicemanagement.framework.addons.AddOnHandler;
import com.me.devicemanagement.framework.addons.AddOnTrialHandler;
import com.me.devicemanagement.framework.addons.crypto.AddOnCryptoAPI;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.FreeEditionHandler;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import com.me.smp.applicationcontrol.core.util.AppCtrlReqDBUtil;
import com.me.smp.common.util.SMPAddonUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.simple.JSONObject;

/**
 * Acts as a free-edition license handler and, through computersModified, as the listener entry
 * point that forwards changed free-edition computer IDs to the module-specific listeners.
 */
public class SecurityAddOnFreeEditionHandler extends FreeEditionHandler implements FreeAddOnsComputerListener
{
    private static String className = "SecurityAddOnFreeEditionHandler";
    /**
     * Default path built from the server.home system property; on SAS setups reloadTrialFile
     * overwrites this static field with a per-customer path, and that path stays in use for later
     * reloads.
     */
    private static String confFile = System.getProperty("server.home") + File.separator + "conf" + File.separator + "AddOns" + File.separator + "addonsTrial.conf";

    private static Logger logger = Logger.getLogger("SecurityAddonLogger");

    /**
     * Trial expiry parsed from the decrypted conf value; it keeps its previous value (0 at start)
     * when the trial flag is off, the file or key is missing, or decrypting or parsing fails.
     */
    public long expiryTrialTime = 0;

    private static SecurityAddOnFreeEditionHandler securityAddOnFreeEditionHandler = null;

    /**
     * Lazy singleton; synchronized so concurrent first calls build only one instance, which means
     * the constructor's reloadTrialFile also runs only once here.
     */
    public static synchronized SecurityAddOnFreeEditionHandler getInstance() {
        if (securityAddOnFreeEditionHandler == null) {
            securityAddOnFreeEditionHandler = new SecurityAddOnFreeEditionHandler();
        }
        return securityAddOnFreeEditionHandler;
    }

    /**
     * Public entry point that re-reads the trial file into this instance.
     */
    public void reloadSecurityAddonFreeEditionHandler()
    {
        this.reloadTrialFile();
    }

    /**
     * Never returns null: a missing file gives an empty Properties, and a read error returns the
     * object with whatever was loaded before the error.
     */
    private static Properties loadProperties(String confFile){
        String methodName="loadProperties";
        Properties properties = new Properties();
        InputStream fis=null;
        try {

            if (ApiFactoryProvider.getFileAccessAPI().isFileExists(confFile)) {
                fis = ApiFactoryProvider.getFileAccessAPI().readFile(confFile);
                properties.load(fis);
                fis.close();
            }

        }
        catch(Exception ex){
            logger.log(Level.SEVERE,"Exception occurred in Class : "+className+" ::  Method : "+methodName+".  Exception is :: "+ex.getMessage());
        }
        finally {
            // Closes the stream on every path, including when load throws before the close above;
            // a failure while closing is only logged.
            try {
                if(fis!=null) {
                    fis.close();
                }
            } catch (Exception exp) {
                logger.log(Level.SEVERE,"Exception occurred in Class : "+className+" ::  Method : "+methodName+" (while closing inputstream).  Exception is :: "+exp.getMessage());
            }
        }
        return properties;
    }

    /**
     * This constructor loads the trial expiry time from the conf file.
     */
    private SecurityAddOnFreeEditionHandler() {
        // Runs inside getInstance, so the first caller pays for the file read and, on success, the
        // server parameter update.
        reloadTrialFile();
    }


    /**
     * This method reload the trial file of few add on based on requirement;
     */
    public void reloadTrialFile()
    {

        logger.log(Level.INFO,"Entered reloadTrialFile");
        try {

            // The file is read only when the Security trial flag is on; otherwise expiryTrialTime
            // is left as it was.
            if (SecurityAddOnFlags.getInstance().isAddOnTrialEnabled("Security")) {

                if (CustomerInfoUtil.isSAS()) {
                    // On SAS the file lives under the client data directory in a folder named by
                    // the current customer ID, as
                    // clientDataDir/customerId/AddOns/addonsTrial.conf.
                    confFile = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator +  CustomerInfoUtil.getInstance().getCustomerId() + File.separator + "AddOns" + File.separator + "addonsTrial.conf";

                }

                if (ApiFactoryProvider.getFileAccessAPI().isFileExists(confFile)) {
                    Properties addOnProps = loadProperties(confFile);

                    if (addOnProps != null) {
                        // The key is "Security" followed by the shared trial-expiry suffix from
                        // AddOnTrialHandler, and its value is stored encrypted.
                        String addOnTrialValidity = addOnProps.getProperty("Security" + AddOnTrialHandler.addOnTrialExpKey);
                        if (addOnTrialValidity != null) {
                            String expiryDate = AddOnCryptoAPI.getInstance().decrypt(addOnTrialValidity);
                            // Long.parseLong throws NumberFormatException on a non-numeric
                            // decrypted value; the catch below logs it, and then neither the field
                            // nor the server parameter changes.
                            this.expiryTrialTime = Long.parseLong(expiryDate);
                            // Mirrors the expiry into the server parameter trialExpiryTime as a
                            // decimal string.
                            SyMUtil.updateServerParameter("trialExpiryTime", "" + expiryTrialTime);
                        }
                    }

                }
            }
        }
        catch (Exception exp) {
            logger.log(Level.SEVERE,"Exception occurred in Class : reloadTrialFile Exception is :: "+exp.getMessage());
        }
    }

    /**
     * With evaluation days non-zero, the limit equals the current managed computer count, so 40
     * managed computers give 40. Otherwise the limit is a fixed 25 when the add-on is not being
     * enabled for the first time or the trial flag is on. Only a first-time enable with the trial
     * flag off uses the managed count. Any exception also yields 25.
     */
    public int getTrialComputers() {
        String methodName = "getTrialComputers";
        SecurityAddonHandler addonHandler = new SecurityAddonHandler();
        SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
        int maxComputers = 0;
        try{
            if(securityAddOnFlags.getTrialEditionEvaluationDays() != 0){
                /** With trial evaluation days set, any number of managed devices is allowed. */
                maxComputers = addonHandler.getManagedComputerIdList(true).size();
            }else if(!AddOnTrialHandler.getInstance().isAddonEnabledForFirstTime("Security") || SecurityAddOnFlags.getInstance().isAddOnTrialEnabled("Security")) {
                maxComputers = 25;
            }else{
                maxComputers = addonHandler.getManagedComputerIdList(true).size();
            }
            
         }catch(Exception exp){
             logger.log(Level.SEVERE,"Exception occurred in Class : "+className+" ::  Method : "+methodName+".  Exception is :: "+exp.getMessage());
             maxComputers = 25;
         }
        return maxComputers;
    }


    /**
     * This method notifies while free addon computers are modified.
     * @param resourceIds
     */
    @Override
    public void computersModified(Long[] resourceIds)
    {
        String methodName="computersModified";
        logger.log(Level.INFO,"Entered in Class : "+className+" ::  Method : "+methodName);
        try{

            // 9: NOT IN - removes every managed resource outside the given list
            Criteria deleteCriteria = new Criteria(Column.getColumn("SecurityManagedResource", "RESOURCE_ID"), resourceIds, QueryConstants.NOT_IN);

            // Pruning happens first, so the metadata regeneration and the listeners below run
            // after the table holds only the given IDs.
            SyMUtil.getPersistence().delete(deleteCriteria);

            // Non-MSP setups regenerate metadata for the default customer and build the custom
            // group. MSP setups regenerate for each customer visible to the logged-in user and
            // create no custom group.
            if(!CustomerInfoUtil.getInstance().isMSP()) {
                AddOnHandler.getInstance().generateAddonsMeta(CustomerInfoUtil.getInstance().getDefaultCustomer());
                SMPAddonUtil.getInstance().updatedDSMetaDataFiles(CustomerInfoUtil.getInstance().getDefaultCustomer());
                this.createStaticCustomGroupForFreeEdition(resourceIds);
            } else {
                Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                List<Map> customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId);

                for (Map customerMap : customerList) {
                    // CUSTOMER_ID goes through string concatenation before parsing, so a Long,
                    // Integer or String value in the map all parse the same way.
                    long customerId = Long.parseLong("" + customerMap.get("CUSTOMER_ID"));
                    AddOnHandler.getInstance().generateAddonsMeta(customerId);
                    SMPAddonUtil.getInstance().updatedDSMetaDataFiles(customerId);
                }
            }

            // Every module-specific listener gets the same array after the local work. Because the
            // whole body shares one catch, an exception in an earlier step or in one listener
            // skips the remaining listeners.
            List<FreeAddOnsComputerListener> moduleSpecificFreeAddonListenerList = SecurityAddonListenerHandler.getInstance().getModuleSpecificFreeEditionListenerList();

            for(FreeAddOnsComputerListener listener : moduleSpecificFreeAddonListenerList) {
                listener.computersModified(resourceIds);
            }
        }
        catch (Exception exp)
        {
            logger.log(Level.SEVERE,"Exception occurred in Class : "+className+" ::  Method : "+methodName+".  Exception is :: "+exp.getMessage());
        }
    }

    /**
     * This method creates default custom group for free addon computers.
     * @param resourceIds
     */
    public void createStaticCustomGroupForFreeEdition(Long[] resourceIds)
    {
        String methodName = "createStaticCustomGroupForFreeEdition";
        logger.log(Level.INFO,"Entered in Class : "+className+" ::  Method : "+methodName+" ResourceIDs :: "+Arrays.toString(resourceIds));

        try{

            // The group belongs to the default customer, uses a fixed name and description, is
            // flagged as the Security free-edition group and holds exactly the given resource IDs;
            // a failure in addGroup is only logged.
            CustomGroupDetails cgDetails = new CustomGroupDetails();
            cgDetails.customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
            cgDetails.groupName = "Security Addon Free Edition CG";
            cgDetails.groupDescription = "Custom group created for Security Addon Free Edition";
            cgDetails.description = "Custom group created for Security Addon Free Edition";
            cgDetails.groupType = 1;
            cgDetails.isSecurityAddonFreeEditionCG = true;
            cgDetails.domainName = "MULTIDOMAIN";
            cgDetails.resourceIdStr = "";
            cgDetails.isEditable = true;
            cgDetails.resourceIds = resourceIds;
            CustomGroupFactory.getCGObject().addGroup(cgDetails);

        }catch(Exception exp){
            logger.log(Level.SEVERE,"Exception occurred in Class : "+className+" ::  Method : "+methodName+".  Exception is :: "+exp.getMessage());
        }

    }

    /**
     * This method accepts list of resIDs & updates them as managed Computer for security addon.
     * @param device_ids
     * @return true when the update completed
     */
     public boolean updateFreeEditionComputerDetailsForSecurityAddOn(JSONArray device_ids) throws Exception
    {
        String methodName = "updateFreeEditionComputerDetailsForSecurityAddOn";
        logger.log(Level.INFO,"Entered "+methodName);
        // Stays false unless every step through generateAddonsResourceMeta finishes; exceptions
        // inside the try are logged and surface only as a false return.
        boolean updated = false;
        try {
                // Code for one line logger --- Starts
            JSONObject securityOnelineLoggerObj = new JSONObject();
                // Code for one line logger --- Ends
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("add_on_name","Security");
            jsonObject.put("status","2");
            jsonObject.put("resource_ids",device_ids);
            // Records the managed preference as Limit and the activation time in epoch
            // milliseconds before the add-on is enabled with the device IDs.
            SyMUtil.updateSyMParameter("managedPreference","Limit");
            SyMUtil.updateSyMParameter("FREE_EDITION_ACTIVATED_ON","" + (new Date().getTime()));
            AddOnHandler.getInstance().enableOrDisableAddOns(jsonObject);

            // MSP setups enable the add-on for all customers; other setups update the add-on
            // status for customers.
            if(CustomerInfoUtil.getInstance().isMSP()) {
                AddOnHandler.getInstance().enableOrDisableAddOnsForAllCustomers(jsonObject);
            } else {
                AddOnHandler.getInstance().updateAddOnStatusForCustomers(jsonObject);
            }

            SecurityAddonHandler securityAddonHandler = new SecurityAddonHandler();
            // Both tables are emptied before being refilled, so device_ids replaces the previous
            // managed set rather than adding to it; entities are added with the flag false.
            securityAddonHandler.truncateSecurityManagedEntityTable();
            securityAddonHandler.truncateSecurityManagedResourceTable();
            securityAddonHandler.addMultipleSecurityManagedResources(AddonUtils.getInstance().convertLongJSONArrayTOList(device_ids));
            securityAddonHandler.addMultipleSecurityManagedEntity(AddonUtils.getInstance().convertLongJSONArrayTOList(device_ids), false);

            AppCtrlReqDBUtil.getInstance().deleteSecurityUnmanagedResourceRequests();

            // Builds the Long[] that computersModified expects, so the JSON array [101, 102]
            // becomes a two-element Long array.
            List<Long> resIdsLong = AddonUtils.getInstance().convertLongJSONArrayTOList(device_ids);
            Long[] resIds = new Long[resIdsLong.size()];
            resIds = resIdsLong.toArray(resIds);

            // Runs after the tables are refilled, so its NOT IN delete keeps these IDs and mainly
            // drives the metadata, custom group and listener updates.
            computersModified(resIds);

            securityAddonHandler.generateAddonsResourceMeta();
            updated = true;

                // Code for one line logger --- Starts
            String oneLineMethodName = "Addon Info";
            // The one-line log records only the managedPreference value as read back from the
            // parameter store.
            securityOnelineLoggerObj.put("managedPreference",SyMUtil.getSyMParameter("managedPreference"));
            SecurityOneLineLogger.log("SECURITY_ADDON",oneLineMethodName,  securityOnelineLoggerObj, Level.INFO);
                // Code for one line logger --- Ends
        }catch(Exception exp){
            logger.log(Level.SEVERE,"Exception occurred in Class : "+className+" ::  Method : "+methodName+".  Exception is :: "+exp.getMessage());
        }

        return updated;
    }

    /**
     * Sets MANAGED_STATUS to 61 on each ManagedComputer row whose RESOURCE_ID is in resIds: it
     * changes the rows in memory and writes them back with one update call. IDs with no row are
     * skipped, the method always returns true, and data access failures propagate as
     * DataAccessException.
     */
    public boolean addOrUpdateManagedStatus(JSONArray resIds) throws DataAccessException
    {
        List resList = AddonUtils.getInstance().convertLongJSONArrayTOList(resIds);
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        // 8: IN
        sq.setCriteria(new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), resList.toArray(), QueryConstants.IN));
        // Selecting every column lets each row be updated and written back whole.
        sq.addSelectColumn(new Column(null, "*"));
        DataObject dO = DataAccess.get(sq);
        Iterator itr = dO.getRows("ManagedComputer");
        while(itr.hasNext())
        {
            Row rr = (Row) itr.next();
            rr.set("MANAGED_STATUS", Integer.valueOf(61));
            dO.updateRow(rr);
        }
        DataAccess.update(dO);
        return true;
    }
}
