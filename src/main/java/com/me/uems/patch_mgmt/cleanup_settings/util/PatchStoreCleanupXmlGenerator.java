package com.me.uems.patch_mgmt.cleanup_settings.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes patch-store-cleanup.xml into the client data folder: the patch files deleted from the
 * patch store (DeletedPatchesFromStore), so that distribution servers and agents drop their copies.
 */
public class PatchStoreCleanupXmlGenerator {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");

    public void generateXML() {
        try {
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            String dir = metaDataUtil.getClientDataDir();
            new File(dir).mkdirs();
            metaDataUtil.generateXML(DataAccess.get("DeletedPatchesFromStore", (Criteria) null), dir + File.separator + "patch-store-cleanup.xml", "patch-store-cleanup");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while writing the patch store cleanup XML", e);
        }
    }
}
