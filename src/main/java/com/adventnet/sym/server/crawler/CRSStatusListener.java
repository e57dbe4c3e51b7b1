package com.adventnet.sym.server.crawler;

/**
 * Receives the progress of a patch-database sync from DBSyncHandler: the module being synced, each
 * status code the sync passes through, and the end of the sync.
 */
public interface CRSStatusListener {

    public void setModuleName(String moduleName);

    public void statusChanged(int status);

    public void completed();
}
