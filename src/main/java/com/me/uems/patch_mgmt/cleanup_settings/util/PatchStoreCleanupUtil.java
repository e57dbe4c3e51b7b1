package com.me.uems.patch_mgmt.cleanup_settings.util;

import com.adventnet.sym.server.patch.util.PatchUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tells the agents which patches were removed from the patch store.
 */
public class PatchStoreCleanupUtil {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
    private static PatchStoreCleanupUtil instance = null;

    public static synchronized PatchStoreCleanupUtil getInstance() {
        if (instance == null) {
            instance = new PatchStoreCleanupUtil();
        }
        return instance;
    }

    /** Writes the deleted-patches file of every platform and flavor given, for agents that download directly. */
    public void generateDeletedPatchesXMLForDirectDownload(ArrayList platformList, ArrayList flavorList) {
        for (Object platform : platformList) {
            for (Object flavor : flavorList) {
                try {
                    PatchUtil.getInstance().deletedPatchesXMLGenerator(Integer.valueOf(platform.toString()), Integer.parseInt(flavor.toString()));
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while writing the deleted patches of platform " + platform + " flavor " + flavor, e);
                }
            }
        }
    }
}
