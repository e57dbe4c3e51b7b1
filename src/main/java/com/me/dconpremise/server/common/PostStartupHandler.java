/*
 * Reacts to a startup message, a Properties object whose "message" property equals "Server
 * started" in any letter case. On that message it runs the shared on-premise startup handler and,
 * when enabled, loads sensitive-data listeners by class name and starts them. It then checks
 * system requirements, refreshes OS details for MSP setups and strips restore flags from a server
 * flags file. Each stage sits in its own try block, so a failure is logged and the later stages
 * still run.
 */
package com.me.dconpremise.server.common;

import com.adventnet.mfw.message.MessageListener;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.msp.core.billing.ComputerManagedDetailsHandler;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.dconpremise.server.serverrequirements.manager.SystemRequirementsManager;
import com.me.dconpremise.server.serverrequirements.utils.ServerRequirementsHelper;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.onpremise.server.sensitive.data.SensitiveData;
import com.me.devicemanagement.onpremise.server.sensitive.data.SensitiveDataHandler;
import com.me.devicemanagement.onpremise.server.sensitive.data.SensitiveDataUtil;
import com.me.ems.onpremise.server.common.DMOnpremisePostStartupHandler;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PostStartupHandler implements MessageListener
{
    private Logger logger;
    
    public PostStartupHandler() {
        this.logger = Logger.getLogger(PostStartupHandler.class.getName());
    }
    
    public void onMessage(Object msg) {
        try {
            if (((Properties)msg).getProperty("message").equalsIgnoreCase("Server started")) {
                DMOnpremisePostStartupHandler.onMessage(msg);
                // Each listener class is loaded and created reflectively. A class that fails to
                // load or instantiate is logged and skipped, so the others still register, and
                // initiate is called once after every class has been tried.
                if (SensitiveDataUtil.isSensitiveLogger()) {
                    for (final String classpath : SensitiveDataUtil.handlerList()) {
                        Class classDefinition = null;
                        try {
                            classDefinition = Class.forName(classpath);
                            SensitiveDataHandler.getInstance().addSensitiveDataListener((SensitiveData)classDefinition.newInstance());
                        }
                        catch (final Exception e) {
                            this.logger.log(Level.WARNING, "Exception while loading the data handler class.", e);
                        }
                    }
                    SensitiveDataHandler.getInstance().initiate();
                }
                // This runs only if nothing above it in this try block threw; an exception from
                // the shared handler skips the requirement check.
                this.validateMinimumSystemRequirement();
            }
        }
        catch (final Exception ex) {
            this.logger.log(Level.WARNING, "Caught Exception in Post Startup Process.", ex);
        }
        // A separate try block, so OS details are still refreshed when the first block failed.
        try {
            if (((Properties)msg).getProperty("message").equalsIgnoreCase("Server started")) {
                this.updateOsDetails();
            }
        }
        catch (final Exception ex) {
            this.logger.log(Level.WARNING, "Caught Exception in Post Startup Process. updateOsDetails", ex);
        }
        this.validateRestoreStatus(msg);
        
    }
    
    /**
     * The SERVER_DETAILS_UPDATE parameter works as a one-shot request: the finally block deletes
     * it whether the update ran, failed or was skipped because the setup is not MSP.
     */
    private void updateOsDetails() {
        this.logger.log(Level.INFO, "Inside PostStartupHandler class - updateOsDetails ");
        try {
            if (CustomerInfoUtil.getInstance().isMSP()) {
                final String updateReq = SyMUtil.getSyMParameterFromDB("SERVER_DETAILS_UPDATE");
                if (updateReq != null) {
                    new ComputerManagedDetailsHandler().updateOsDetails();
                }
            }
        }
        catch (final Exception ex) {
            this.logger.log(Level.WARNING, "Exception in PostStartupHandler class - updateOsDetails :", ex);
        }
        finally {
            SyMUtil.deleteSyMParameter("SERVER_DETAILS_UPDATE");
        }
    }
    
    /**
     * When the feature is off, the alert box is disabled instead of running the check; exceptions
     * are logged at INFO only.
     */
    private void validateMinimumSystemRequirement() {
        try {
            if (ServerRequirementsHelper.isFeatureEnabled()) {
                SystemRequirementsManager.getInstance().checkForSystemConfigurationChanges();
            }
            else {
                ServerRequirementsHelper.disableAlertBox();
            }
        }
        catch (final Exception ex) {
            this.logger.log(Level.INFO, "Exception while validateMinimumSystemRequirement on PostStartupHandler ", ex);
        }
    }
    
    /**
     * The flags file is read in full and handed to regenerateCustomerMeta before any key is
     * removed, so that call still sees the Restore.* entries.
     */
    private void validateRestoreStatus(final Object msg) {
        this.logger.log(Level.INFO, "Inside validateRestoreStatus Method:  ");
        try {
            if (((Properties)msg).getProperty("message").equalsIgnoreCase("Server started")) {
                final String restoreStatusFilePath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "ServerFlags.properties";
                if (ApiFactory.getFileAccessAPI().isFileExists(restoreStatusFilePath)) {
                    this.logger.log(Level.INFO, "Restore properties File is present ");
                    final Properties properties = FileAccessUtil.readProperties(restoreStatusFilePath);
                    BitLockerBeanUtil.regenerateCustomerMeta(properties);
                    // stringPropertyNames returns a snapshot set, so removing keys during this
                    // loop does not disturb the iterator; for keys Restore.status and other, only
                    // other is written back.
                    final Iterator<String> keysIter = properties.stringPropertyNames().iterator();
                    while (keysIter.hasNext()) {
                        final String key = keysIter.next();
                        if (key.startsWith("Restore.")) {
                            properties.remove(key);
                        }
                    }
                    this.logger.log(Level.INFO, "Successfully deleted the ServerFlags for Restore");
                    FileAccessUtil.storeProperties(properties, restoreStatusFilePath, false);
                }
            }
        }
        catch (final Exception ex) {
            this.logger.log(Level.SEVERE, "Exception while validateRestoreStatus on PostStartupHandler ", ex);
        }
    }
}
