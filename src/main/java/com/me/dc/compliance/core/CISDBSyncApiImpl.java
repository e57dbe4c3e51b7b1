/*
 * Implements CISDBSyncApi by delegation: the running flag is the static field of
 * StaticCISComplianceSyncTask, the module's table list and the proxy update come from the patch DB
 * sync API, a failure unhides a UI message, and logon count reset goes to SyMUtil.
 */
package com.me.dc.compliance.core;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.compliance.task.StaticCISComplianceSyncTask;
import com.me.dc.server.factory.CISDBSyncApi;
import com.me.dc.server.factory.DCApiFactoryProvider;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The CIS compliance DB sync operations behind DCApiFactoryProvider.getCISDBSyncApi().
 */
public class CISDBSyncApiImpl implements CISDBSyncApi {

    private static Logger logger = Logger.getLogger("ComplianceLogger");

    /**
     * syncUpdateType is not read, so every sync type reports the same flag.
     */
    @Override
    public boolean isSyncRunning(String syncUpdateType) {
        return StaticCISComplianceSyncTask.isSyncRunning;
    }

    @Override
    public void setSyncRunning(String syncUpdateType, boolean presentStatus) {
        // A plain static write with no lock taken here.
        StaticCISComplianceSyncTask.isSyncRunning = presentStatus;
    }

    @Override
    public void deleteAllTablesInModule(String moduleName) {
        try {
            // Truncates each table of the module's list; the first failure stops the remaining
            // tables and is logged, not thrown.
            List<String> tableList = DCApiFactoryProvider.getPatchDBSyncApi().getTableList(moduleName);
            for (String tableName : tableList) {
                RelationalAPI.getInstance().truncateTable(tableName);
            }
            logger.log(Level.INFO, "deleteAllTablesInModule completed for: " + moduleName);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error Occurred in deleteAllTablesInModule : " + moduleName, e);
        }
    }

    @Override
    public void sendCISDbSyncFailMsg(String message, boolean isFailureNotification) {
        logger.log(Level.INFO, "CIS DB sync failed : " + message);
        // The message text is only logged, the UI shows the fixed CIS_DB_SYNC_FAILED message, and
        // isFailureNotification is not read.
        MessageProvider.getInstance().unhideMessage("CIS_DB_SYNC_FAILED");
    }

    @Override
    public void updateDefaultProxyDetails() {
        DCApiFactoryProvider.getPatchDBSyncApi().updateDefaultProxyDetails();
    }

    @Override
    public void resetDailyLogonCount() throws Exception {
        // Unlike the other methods here, exceptions from this call reach the caller.
        SyMUtil.resetDailyLogonCount();
    }
}
