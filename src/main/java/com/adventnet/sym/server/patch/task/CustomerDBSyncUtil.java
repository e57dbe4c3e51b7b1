/*
 * Provides the shared steps of a patch database sync and leaves the per-customer step to
 * subclasses through performCustomerSpecificSync. Two writers copy crawler parameters into .conf
 * files in the client-data folder. When a file's content changes, they stamp a last-modified SyM
 * parameter and regenerate agent settings XML, unless the server is a summary server. Other
 * methods regenerate the Linux product XML once per flag, record a sync failure, prune
 * subdirectories under two webapp task folders, and remove not-required patches after a
 * vulnerability DB change. Most methods catch their own exceptions and log or print them, so a
 * failing step does not stop the caller.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.core.featureflags.PatchFeatureFlags;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses supply only the per-customer step. Every other method here is concrete, and the
 * static logger is the only state.
 */
public abstract class CustomerDBSyncUtil {

    private static Logger logger = Logger.getLogger("PatchManagementLogger");

    /**
     * The per-customer step that follows the static sync; it returns the bean with its outcome.
     */
    public abstract PatchDBSyncBean performCustomerSpecificSync(PatchDBSyncBean dbSyncProps) throws Exception;

    /**
     * Rewrites vmware-names.conf only when the file is missing or its VMWARE-NAMES-LIST property
     * differs from the crawler value. A null crawler value leaves the file untouched. For example,
     * crawler value A,B against a stored A rewrites the file, while A,B against A,B does nothing.
     */
    public void writeVmwareDetailsFile() throws IOException {
        try {
            String vmwareData = EPMPatchUtil.getInstance().getPatchCrawlerParamsValue("VMWARE-NAMES-LIST");
            if (vmwareData != null) {

                String filePath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "vmware-names.conf";

                Boolean fileGenReq = false;
                FileAccessAPI fileAccessAPI = ApiFactoryProvider.getFileAccessAPI();
                if (fileAccessAPI.isFileExists(filePath)) {

                    Properties properties = new Properties();
                    // Try-with-resources closes the stream before the comparison, and
                    // Properties.load parses the stored line back under the same key the writer
                    // uses.
                    try (InputStream in = fileAccessAPI.readFile(filePath)) {
                        properties.load(in);
                    }
                    String existingValue = properties.getProperty("VMWARE-NAMES-LIST");
                    if (!vmwareData.equals(existingValue)) {
                        fileGenReq = true;
                    }
                } else {
                    fileGenReq = true;
                }

                if (fileGenReq) {

                    // The file holds a single key=value line, and getBytes is called without a
                    // charset, so the platform default encoding applies.
                    fileAccessAPI.writeFile(filePath, ("VMWARE-NAMES-LIST=" + vmwareData).getBytes());
                    logger.log(Level.INFO, "vmware-names.conf file successfully written");
                    // The timestamp, in milliseconds, is recorded only when the file is actually
                    // rewritten, so it marks the last change of the file's content.
                    SyMUtil.updateSyMParameter("VM_Ware_File_Last_Modified", String.valueOf(System.currentTimeMillis()));
                    boolean isMSP = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().isMSP();
                    boolean isSummaryServer = SyMUtil.isSummaryServer();
                    // Summary servers skip agent settings regeneration, but the file and the
                    // timestamp are still updated there.
                    if (!isSummaryServer) {
                        generateAgentSettingsForModifiedFiles(isMSP);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including one during agent settings regeneration, is logged and
            // swallowed, and by then the file may already have been written.
            logger.log(Level.WARNING, "Unable to write a vmware file. Exception : ", ex);
        }
    }

    /**
     * Uses the same compare-then-write flow as the VMware file, here for the ANTIVIRUS-NAMES-LIST
     * crawler value, antivirus_list.conf and the AV_File_Last_Modified parameter.
     */
    public void writeAntivirusConfFile() throws IOException {
        try {
            String avdata = EPMPatchUtil.getInstance().getPatchCrawlerParamsValue("ANTIVIRUS-NAMES-LIST");
            if (avdata != null) {

                String filePath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "antivirus_list.conf";

                Boolean fileGenReq = false;
                FileAccessAPI fileAccessAPI = ApiFactoryProvider.getFileAccessAPI();
                if (fileAccessAPI.isFileExists(filePath)) {

                    Properties properties = new Properties();
                    try (InputStream in = fileAccessAPI.readFile(filePath)) {
                        properties.load(in);
                    }
                    String existingValue = properties.getProperty("ANTIVIRUS-NAMES-LIST");
                    if (!avdata.equals(existingValue)) {
                        fileGenReq = true;
                    }
                } else {
                    fileGenReq = true;
                }

                if (fileGenReq) {

                    fileAccessAPI.writeFile(filePath, ("ANTIVIRUS-NAMES-LIST=" + avdata).getBytes());
                    logger.log(Level.INFO, "antivirus_list.conf file successfully written");
                    SyMUtil.updateSyMParameter("AV_File_Last_Modified", String.valueOf(System.currentTimeMillis()));
                    boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                    boolean isSummaryServer = SyMUtil.isSummaryServer();
                    if (!isSummaryServer) {
                        generateAgentSettingsForModifiedFiles(isMSP);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Unable to write a antivirus_list.conf. Exception : ", ex);
        }
    }

    /**
     * When REGENERATE_PRODUCTS_XML is set, updates the VERSION of the products of flavours 16, 32 and 128
     * and regenerates the product XML.
     */
    public void reGenerateProductXmlForLinux() {
        // Only the exact string true triggers regeneration. A missing parameter or any other value
        // makes the method a no-op.
        String regenerateProductsXml = PatchUtil.getInstance().getPatchDBParameter("REGENERATE_PRODUCTS_XML");
        if ("true".equals(regenerateProductsXml)) {
            UpdateQuery updateQuery = new UpdateQueryImpl("PMProductVersion");
            // The inner join to ProductToFlavor lets the criteria select products by flavour. A
            // product mapped to several of the listed flavours still receives the single VERSION
            // value.
            updateQuery.addJoin(new Join("PMProductVersion", "ProductToFlavor", new String[] { "PRODUCT_ID" }, new String[] { "PRODUCTID" }, Join.INNER_JOIN));
            updateQuery.setCriteria(new Criteria(Column.getColumn("ProductToFlavor", "FLAVORID"), new int[] { 16, 32, 128 }, QueryConstants.IN));
            // The update time is five minutes before the new version time
            long currentTime = PatchUtil.getInstance().getTimeInSeconds();
            // VERSION stores the seconds value narrowed to int.
            updateQuery.setUpdateColumn("VERSION", (int) currentTime);
            // Seconds, like VERSION, 300 seconds earlier: currentTime 1000000 gives VERSION
            // 1000000 and updateTime 999700.
            long updateTime = currentTime - 300;
            try {
                // The flag is deleted only after both the update and the XML generation succeed.
                // If either throws, the flag stays and the next sync repeats the whole step.
                SyMUtil.getPersistence().update(updateQuery);
                // generate FLAVOURED XML
                PatchHandler.getInstance().generateProductXML(updateTime);
                // Remove REGENERATE_PRODUCTS_XML, so that this method wont run in next DB sync.
                PatchUtil.getInstance().deletePatchDBDetailsParam("REGENERATE_PRODUCTS_XML");
            } catch (Exception ex) {
                logger.warning("Exception occurred while reGenerateProductXmlForLinux to update checksum type : ");
                ex.printStackTrace();
            }
        }
    }

    
    /**
     * Handles DBSync failure exceptions.
     */
    public void onException(Exception excep, String userName) {
        // Marks the last update as failed and sends the failure message with the full stack trace.
        // The stored report is an i18n key followed by the exception message.
        PatchUtil.getInstance().updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.FAILURE");
        DCApiFactoryProvider.getPatchDBSyncApi().sendPatchDbSyncFailMsg(null, SyMUtil.getExceptionTrace(excep).toString(), true);
        PatchUtil.getInstance().updatePatchReportParameter("LAST_UPDATE_REPORT", "[i18n]dc.patch.updatedb.Failed_to_Update_the_Vulnerability_1[/i18n]" + excep.getMessage());
        excep.printStackTrace();
    }

    /**
     * Deletes old directories under the folder patchmgmt/AutoUpdateDBTask.
     */
    public void deleteOldAlertData() {
		
		String sourceMethod = "deleteOldAlertData";
		try
		{
			// The path is built under the installation directory. Only subdirectories of
			// AutoUpdateDBTask are removed; plain files and the folder itself remain.
			String folderName = "webapps"+File.separator+"DesktopCentral"+File.separator+"patchmgmt"+File.separator+"AutoUpdateDBTask";
			String destinationFolder = SyMUtil.getInstallationDir() + File.separator + folderName;
			File directory = new File(destinationFolder);
			if(directory.exists() && directory.isDirectory())
			{
				String[] files = directory.list();
				// An empty folder is only logged. A missing folder, or a path that is not a
				// directory, is skipped silently.
				if(files.length == 0)
				{
					logger.log(Level.INFO, "No files available to delete under " + destinationFolder);
				}
				else 
				{
				    for (String aFile : files) {
				        String fulFile = destinationFolder + File.separator + aFile;
		
				        File delFile = new File(fulFile);
				        if (delFile.exists() && delFile.isDirectory()) 
				        {
				            ApiFactory.getFileAccessAPI().deleteDirectory(fulFile);
				        }
				    }
				}
			}
		}
		catch(Exception ex)
		{
		    // An exception on one directory ends the loop, so the later subdirectories stay until
		    // the next call.
		    ex.printStackTrace();
		}	
		
    }
    
    /**
     * Deletes old directories under the folder swdeployment/LatestSWTemplateNotifyTask.
     */
    public void deleteOldSWAlertData() {
		
		String sourceMethod = "deleteOldSWAlertData";  
		try
		{
			// Applies the same pruning as deleteOldAlertData, here to
			// swdeployment/LatestSWTemplateNotifyTask, again removing only subdirectories.
			String folderName = "webapps"+File.separator+"DesktopCentral"+File.separator+"swdeployment"+File.separator+"LatestSWTemplateNotifyTask";
			String destinationFolder = SyMUtil.getInstallationDir() + File.separator + folderName;
			File directory = new File(destinationFolder);
			if(directory.exists() && directory.isDirectory())
			{
				String[] files = directory.list();
				if(files.length == 0)
				{
					logger.log(Level.INFO, "No files available to delete under " + destinationFolder);
				}
				else 
				{
				    for (String aFile : files) {
				        String fulFile = destinationFolder + File.separator + aFile;
				        File delFile = new File(fulFile);
				        if (delFile.exists() && delFile.isDirectory()) 
				        {
				            ApiFactory.getFileAccessAPI().deleteDirectory(fulFile);
				        }
				    }
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
		
    }

    /**
     * Returns early when quick updates are not allowed, when QuickUpdatesScheduler has not been
     * created, or when a quick scheduler time is already set. Exceptions from these checks are
     * printed and not rethrown.
     */
    public void checkAndUpdateQuickScheduler() {
        try {
            PatchFeatureFlags flags = PatchFeatureFlags.getInstance();
            if (!flags.isQuickUpdateAllowed()) {
                return;
            }

            boolean scheduleCreated = ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("QuickUpdatesScheduler");
            if (!scheduleCreated) {
                return;
            }

            String schedulerTime = QuickUpdatesUtil.getQuickSchedulerTime();
            if (schedulerTime != null) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes not-required patches only when the bean reports a vulnerability DB change. It
     * returns the same bean it received.
     */
    public PatchDBSyncBean ValNotRequiredPatchesHandling(PatchDBSyncBean dbSyncProps) {
        Boolean isVulnerabilityDBChanged = dbSyncProps.isVulnerabilityDBChanged();
        if (isVulnerabilityDBChanged) {
            EPMPatchUtil.getInstance().removeValNotRequiredPatches();
        }
        return dbSyncProps;
    }

    /**
     * Without MSP, agent settings XML is regenerated for the single customer id. With MSP, the
     * method walks the customer info list and reads each entry as Properties holding a Long
     * CUSTOMER_ID. Because the try wraps the whole loop, one failing customer stops regeneration
     * for every customer after it.
     */
    private void generateAgentSettingsForModifiedFiles(Boolean isMSP) {
        try {
            if (!isMSP) {
                Long customerID = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getCustomerId();
                com.adventnet.sym.server.util.AgentSettingsUtil.generateAgentSettingsXMLs(customerID);
            } else {
                List customers = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getCustomerInfoList();
                for (int i = 0; i < customers.size(); i++) {
                    Properties customerProp = (Properties) customers.get(i);
                    Long customerId = (Long) customerProp.get("CUSTOMER_ID");
                    AgentSettingsUtil.generateAgentSettingsXMLs(customerId);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Unable to write a antivirus_list.conf. Exception : ", ex);
        }
    }
}
