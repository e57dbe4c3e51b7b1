package com.me.devicemanagement.framework.server.api;

import com.adventnet.persistence.DataObject;

import java.util.Set;

/**
 * Tracks rows deleted from the tables that the analytics integration syncs, so that the synced
 * copies can drop them too.
 */
public interface AnalyticsPlusDeletionHandlingAPI {

    /** Caches the primary key column of every synced table; returns the synced tables. */
    Set<String> loadData();

    String getPKColumnForTable(String tableName);

    /** The ReportBIDeletedData rows recording the deletion of deletionValue from tableName. */
    DataObject getAnalyticsPlusTableNames(String tableName, String currTablePKColumnName, String deletionValue);

    /** Caches the column aliases of the synced queries. */
    void getAnalyticTableColumnAlias();

    boolean isAnalyticsPlusIntegrated();

    boolean isDeletionNotificationNeeded();
}
