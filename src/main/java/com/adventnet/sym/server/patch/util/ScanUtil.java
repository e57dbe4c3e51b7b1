/*
 * Builds scan data for a list of patches by merging their ISwitch rows into a caller-supplied
 * DataObject. It can first remove superseded patches from both the list and every table of that
 * DataObject. The same DataObject is modified and returned.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scan details of Microsoft patches for the agents' scan data.
 */
public class ScanUtil {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");

    /**
     * Adds the install switches (ISwitch) of the patches to the scan data; with
     * discardSupercededPatches, superseded patches and their rows are left out.
     */
    public DataObject getMSPatchScanDetailDO(List patchList, DataObject dataObject, boolean discardSupercededPatches) throws Exception {
        // Works on a copy, so the caller's list is left unchanged when superseded ids are removed.
        List patches = new ArrayList(patchList);
        if (discardSupercededPatches && !patches.isEmpty()) {
            Criteria supersededCrit = new Criteria(Column.getColumn("Patch", "PATCHID"), patches.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 1, QueryConstants.EQUAL));
            Iterator rows = DataAccess.get("Patch", supersededCrit).getRows("Patch");
            while (rows.hasNext()) {
                Object patchId = ((Row) rows.next()).get("PATCHID");
                // List.remove(Object) drops only the first equal id, so a duplicated id stays in
                // the list; every table's rows with that PATCHID are still deleted below.
                patches.remove(patchId);
                for (String table : dataObject.getTableNames()) {
                    dataObject.deleteRows(table, new Criteria(Column.getColumn(table, "PATCHID"), patchId, QueryConstants.EQUAL));
                }
            }
        }
        // When the list was empty or every patch was superseded, no ISwitch query is made.
        if (!patches.isEmpty()) {
            dataObject.merge(DataAccess.get("ISwitch", new Criteria(Column.getColumn("ISwitch", "PATCHID"), patches.toArray(), QueryConstants.IN)));
        }
        logger.log(Level.FINE, "Scan details added for patches {0}", patches);
        return dataObject;
    }
}
