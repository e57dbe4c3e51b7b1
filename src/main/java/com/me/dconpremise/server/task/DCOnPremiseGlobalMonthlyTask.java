/*
 * Runs a fixed sequence of monthly housekeeping steps from executeTask: two-factor token cleanup,
 * four PPMCleanupHandler cleanups, an MSSQL transaction log task, a database bloat check, client
 * root CA regeneration and removal of migrated API keys. The steps run in that order inside one
 * outer try, so an exception from any step outside the certificate block skips every step after
 * it. The bloat check and the API key removal are private helpers, and their results are kept only
 * as server parameters, deleted rows and UI messages that get unhidden.
 */
package com.me.dconpremise.server.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.admin.task.GlobalMonthlyTask;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dcop.maintenance.core.MaintenanceUtil;
import com.me.devicemanagement.onpremise.server.certificate.client.ClientCertificateGenerator;
import com.me.devicemanagement.onpremise.server.dbtuning.DBPostgresOptimizationUtil;
import com.me.devicemanagement.onpremise.server.dbtuning.MssqlTxLogMaintainanceUtil;
import com.me.devicemanagement.onpremise.server.twofactor.TwoFactorPassword;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The {@link DCOnPremiseGlobalMonthlyTask} class acts as a monthly task
 * which cleans up two factor tokens, PPM backups and migrated API keys,
 * checks the database maintenance state and regenerates the client root CA when needed.
 * 
 */
public class DCOnPremiseGlobalMonthlyTask implements GlobalMonthlyTask {
	/**
	 * Three loggers split the output: general progress here, certificate regeneration to the
	 * agent-server auth log, and certificate failures to the security log.
	 */
	private static final Logger LOGGER = Logger.getLogger(DCOnPremiseGlobalMonthlyTask.class.getName());
	private static final Logger agentServerAuthLogger = Logger.getLogger("AgentServerAuthLogger");
	private static final Logger SECURITY_LOGGER = Logger.getLogger("SecurityLogger");

	@Override
    public void executeTask() {
        String methodName = "executeTask";
        LOGGER.log(Level.INFO, "{0} method is invoked",  methodName);
        // A failure in the token or PPM cleanups, the MSSQL task or the bloat check lands in the
        // catch at the end, so the certificate step and deleteMigratedAPIKeys are skipped for that
        // run.
        try {
        	TwoFactorPassword twoFactorPassword = new TwoFactorPassword();
        	twoFactorPassword.twoFactorTokenCleanUp();
        	PPMCleanupHandler.getInstance().cleanuptrash();
        	PPMCleanupHandler.getInstance().cleanupOldPPMBackups();
        	PPMCleanupHandler.getInstance().cleanupOldUpdateManagerPatchPPMBackups();
        	PPMCleanupHandler.getInstance().cleanupOldDataFolder();
        	// The transaction log task runs only when the active database name is exactly "mssql"
        	// and the database is not an Azure one; the bloat check below runs whatever the
        	// database type.
        	if((DBUtil.getActiveDBName().equals("mssql")) && !SyMUtil.isAzureDB()){
                MssqlTxLogMaintainanceUtil.mssqlTxLogTask();
            }
            checkPostgresBloatMessages();
            // Own try so a certificate failure is logged to the security log and the API key
            // cleanup still runs.
            try {
            			agentServerAuthLogger.info("DCOnPremiseGlobalMonthlyTask going to perform monthly task.");
            			// Only a true result, meaning a new root CA was generated, unhides the
            			// restart message.
            			if(ClientCertificateGenerator.getInstance().generateClientRootCACertificateAndKey()) {
                            agentServerAuthLogger.info("Client Root CA has been regenerated on DCOnPremiseGlobalMonthlyTask task.");
                            MessageProvider.getInstance().unhideMessage("CLIENT_ROOT_CERT_REGEN_RESTART");
	                    }
            }
            catch (Exception e) {
            			SECURITY_LOGGER.log(Level.SEVERE,"From DCOnPremiseGlobalMonthlyTask - Exception in generating client certificate : ",e);
            }
            deleteMigratedAPIKeys();
        } catch (Exception ex) {
        	LOGGER.log(Level.WARNING,"Caught exception in " +methodName+ " method :", ex);
        }
    }
	
	/**
	 * The bloat figures are computed, stored and checked when no maintenance is scheduled, or when
	 * one is scheduled and maintenanceScheduleState is false; a scheduled maintenance with a true
	 * state skips the whole check. Both branches do the same work.
	 */
	private void checkPostgresBloatMessages() {
        if(MaintenanceUtil.isMaintenanceScheduled()){
            if(!MaintenanceUtil.maintenanceScheduleState()){
            	Float indexBloat = DBPostgresOptimizationUtil.getInstance().indexBloatCalculator();
            	Float tableBloat = DBPostgresOptimizationUtil.getInstance().tableBloatCalculator();
            	Float totalBloat = indexBloat+tableBloat;
            	LOGGER.info("Total bloat in postgres DB = "+totalBloat);
            	SyMUtil.getInstance().updateServerParameter("indexBloat",Float.toString(indexBloat));
            	SyMUtil.getInstance().updateServerParameter("tableBloat",Float.toString(tableBloat));
            	// The sum of index and table bloat is compared, not each value alone: 320 plus 200
            	// gives 520, which unhides both maintenance-window messages, while 300 plus 200
            	// gives exactly 500 and does not.
            	if(totalBloat>500){
            		com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().unhideMessage("CONFIGURE_MAINTENANCE_WINDOW");
            		com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().unhideMessage("CONFIGURE_MAINTENANCE_WINDOW_ADMIN");
            	}
            }
        }
        else{
        	Float indexBloat = DBPostgresOptimizationUtil.getInstance().indexBloatCalculator();
        	Float tableBloat = DBPostgresOptimizationUtil.getInstance().tableBloatCalculator();
        	Float totalBloat = indexBloat+tableBloat;
        	LOGGER.info("Total bloat in postgres DB = "+totalBloat);
        	SyMUtil.getInstance().updateServerParameter("indexBloat",Float.toString(indexBloat));
        	SyMUtil.getInstance().updateServerParameter("tableBloat",Float.toString(tableBloat));
        	if(totalBloat>500){
        		com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().unhideMessage("CONFIGURE_MAINTENANCE_WINDOW");
        		com.me.devicemanagement.framework.webclient.message.MessageProvider.getInstance().unhideMessage("CONFIGURE_MAINTENANCE_WINDOW_ADMIN");
        	}
        }
    }

	/**
	 * Clears migrated API keys once 30 days have passed since the migration timestamp; any
	 * failure, including a non-numeric timestamp, is caught and logged here so it never reaches
	 * executeTask.
	 */
	private void deleteMigratedAPIKeys() {
		try {
			// A null value, meaning no migration was recorded, leaves both tables untouched.
			final String migratedTime = SyMUtil.getSyMParameterFromDB("API_KEY_MIGRATED_TIMESTAMP");
			// 30 days in milliseconds
			if (migratedTime != null && Long.parseLong(migratedTime) + 86400L * 30 * 1000 <= SyMUtil.getCurrentTimeInMillis()) {
				LOGGER.log(Level.INFO, "DCOnPremiseGlobalMonthlyTask :: deleteMigratedAPIKeys :: Deleting migrated API Keys from APIKeyDetails and APIKeyInfo table after 30+ days");
				// This delete has no criteria, so every row of APIKeyDetails is removed, while the
				// APIKeyInfo delete below removes only rows joined to the MOBILE-APP integration
				// service. Nothing here clears the timestamp, so each later run past the deadline
				// issues both deletes again.
				SyMUtil.getPersistence().delete(new DeleteQueryImpl("APIKeyDetails"));
				final DeleteQueryImpl apiKeyInfoDelQuery = new DeleteQueryImpl("APIKeyInfo");
				apiKeyInfoDelQuery.addJoin(new Join("APIKeyInfo", "IntegrationService", new String[] { "SERVICE_ID" }, new String[] { "SERVICE_ID" }, Join.INNER_JOIN));
				apiKeyInfoDelQuery.setCriteria(new Criteria(Column.getColumn("IntegrationService", "NAME"), "MOBILE-APP", QueryConstants.EQUAL));
				SyMUtil.getPersistence().delete(apiKeyInfoDelQuery);
				LOGGER.log(Level.INFO, "DCOnPremiseGlobalMonthlyTask :: deleteMigratedAPIKeys :: Successfully deleted the API Keys from APIKeyDetails and APIKeyInfo table after 30+ days");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while deleting the migrated API keys from APIKeyDetails and APIKeyInfo table", e);
		}
	}

}
