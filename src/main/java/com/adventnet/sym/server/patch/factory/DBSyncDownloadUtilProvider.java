/*
 * Declares the download helper that patch database sync uses: it fetches every required file into
 * a path for a sync bean, and filters sync modules by update type.
 */
package com.adventnet.sym.server.patch.factory;

import com.adventnet.sym.server.crawler.util.SyncModule;
import com.adventnet.sym.server.patch.task.PatchDBSyncBean;

import java.io.IOException;
import java.util.ArrayList;

public interface DBSyncDownloadUtilProvider {
    int downloadAllRequiredFiles(String downloadFilePath, PatchDBSyncBean patchdbsyncbean) throws IOException;
    public ArrayList<SyncModule> getModulesByUpdatetype(final ArrayList<SyncModule> pluginDetails, final String typeToFilter);

}
