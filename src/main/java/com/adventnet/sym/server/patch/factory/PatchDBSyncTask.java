/*
 * Runs a patch database sync from task properties, or forces one.
 */
package com.adventnet.sym.server.patch.factory;

import java.util.Properties;

public interface PatchDBSyncTask
{
    public void syncPatchDB(Properties taskprops);

    public void forceSync();
}
