/*
 * Declares the CIS compliance database sync operations, with a running flag per sync update type
 * that isSyncRunning reads and setSyncRunning writes.
 */
package com.me.dc.server.factory;

/**
 * CIS compliance database sync operations, handed out by DCApiFactoryProvider.getCISDBSyncApi().
 */
public interface CISDBSyncApi {

    public boolean isSyncRunning(String syncUpdateType);

    public void setSyncRunning(String syncUpdateType, boolean presentStatus);

    public void deleteAllTablesInModule(String moduleName);

    public void sendCISDbSyncFailMsg(String message, boolean isFailureNotification);

    public void updateDefaultProxyDetails();

    public void resetDailyLogonCount() throws Exception;
}
