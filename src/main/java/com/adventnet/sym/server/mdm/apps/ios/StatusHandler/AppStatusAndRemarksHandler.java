package com.adventnet.sym.server.mdm.apps.ios.StatusHandler;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Decides the status and remarks of a device's app catalog row (appRelRow) and of the app's
 * collection from what the device reports and what the server published.
 */
public interface AppStatusAndRemarksHandler {

    void updateAppStatusAndRemarks(ManagedAppStatusModel appInfo, Row appRelRow, DataObject appCatalogDO);
}
