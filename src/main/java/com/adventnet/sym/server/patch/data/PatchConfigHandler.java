/*
 * Writes patch configuration files that agents read. Each file lists the CollectionToPatch rows of
 * one collection and is written to that collection's folder under its customer's client-data
 * directory. Both public entry points end in generatePatchConfigXML. The shared instance is
 * created lazily, and any database or file error propagates to the caller.
 */
package com.adventnet.sym.server.patch.data;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The patch configuration files of deployments: each patch collection's patches
 * (CollectionToPatch) are written to client-data/collections/<id>/patch-config.xml of its
 * customer, from where the agents read them.
 */
public class PatchConfigHandler {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    private static PatchConfigHandler patchConfigHandler = null;

    public static PatchConfigHandler getInstance() {
        if (patchConfigHandler == null) {
            patchConfigHandler = new PatchConfigHandler();
        }
        return patchConfigHandler;
    }

    /**
     * Rewrites the configuration file of every collection in the map (any key).
     */
    public void regeneratePatchConfigXML(HashMap<String, ArrayList<Long>> collectionMap) throws Exception {
        // Only the id lists are used. An exception on one collection stops the loop, leaving later
        // collections unwritten, and reaches the caller.
        for (Map.Entry<String, ArrayList<Long>> entry : collectionMap.entrySet()) {
            for (Long collectionId : entry.getValue()) {
                generatePatchConfigXML(collectionId);
            }
        }
    }

    /**
     * Redeploys a modified patch configuration: its file is written again for the agents.
     */
    public void deployCollection(Long collectionId, int operationType, List oldFilterDOList, String userName, Boolean oldRWType, Boolean newRWType) throws Exception {
        // Only collectionId affects the output; the other arguments appear only in the log line.
        generatePatchConfigXML(collectionId);
        logger.log(Level.INFO, "Patch configuration " + collectionId + " redeployed by " + userName + " (operation " + operationType + ", window type " + oldRWType + " -> " + newRWType + ")");
    }

    private void generatePatchConfigXML(Long collectionId) throws Exception {
        DataObject patchDO = DataAccess.get("CollectionToPatch", new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);
        // For example, collection 42 of a customer whose client-data directory is D gives the
        // folder D/collections/42.
        String dir = DCMetaDataUtil.getInstance().getClientDataDir(customerId) + File.separator + "collections" + File.separator + collectionId;
        // mkdirs creates any missing parent folders and does nothing when the folder already
        // exists.
        new File(dir).mkdirs();
        // The rows are written under the root element "patch-config", replacing the file a
        // previous deployment left.
        DCMetaDataUtil.getInstance().generateXML(patchDO, dir + File.separator + "patch-config.xml", "patch-config");
    }
}
