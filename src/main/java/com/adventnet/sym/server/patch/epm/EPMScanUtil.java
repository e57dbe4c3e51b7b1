package com.adventnet.sym.server.patch.epm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.WritableDataObject;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads of the synced patch database that the agents' scan resources are written from: the
 * OS-detection and product checks per platform, the Microsoft software and Office checks, the
 * products and patches the scan doesn't support, and the file and registry checks of patches.
 */
public class EPMScanUtil {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");

    public DataObject getPatchResourceCheckDO(Integer platform) {
        return getTablesDO(new String[]{"PatchResourceCheck"}, "PLATFORM_ID", platform);
    }

    public DataObject getMSSoftwareCheckDO() {
        return getTablesDO(new String[]{"MSSoftwareCheck"}, null, null);
    }

    public DataObject getProductCheckDO(Integer platform) {
        return getTablesDO(new String[]{"ProductCheck"}, "PLATFORM_ID", platform);
    }

    public DataObject getNotSupportedProductsDO() {
        return getTablesDO(new String[]{"NotSupportedProducts"}, null, null);
    }

    public DataObject getOfficeDO() {
        return getTablesDO(new String[]{"OfficeProduct"}, null, null);
    }

    /**
     * The patches with their Microsoft details and the file and registry checks that tell the
     * agent whether each one is installed.
     */
    public DataObject getMSPatchFileRegCheckDO(List patchList) {
        return getTablesDO(new String[]{"Patch", "MSPatch", "PatchFileCheck", "PatchRegCheck"}, "PATCHID", patchList.toArray());
    }

    public DataObject getPrivatetDO(List patchList) {
        return getTablesDO(new String[]{"Patch", "MSPatch"}, "PATCHID", patchList.toArray());
    }

    public DataObject getNotSupportedPatchDO(List patchList) {
        return getTablesDO(new String[]{"NotSupportedPatches"}, "PATCHID", patchList.toArray());
    }

    /**
     * The rows of each table whose column holds the value (or one of the values), all rows when
     * no column is given.
     */
    private static DataObject getTablesDO(String[] tables, String columnName, Object value) {
        DataObject dataObject = new WritableDataObject();
        for (String table : tables) {
            try {
                Criteria criteria = null;
                if (columnName != null) {
                    criteria = new Criteria(Column.getColumn(table, columnName), value, value instanceof Object[] ? QueryConstants.IN : QueryConstants.EQUAL);
                }
                dataObject.merge(DataAccess.get(table, criteria));
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while reading " + table, e);
                throw new RuntimeException("Exception while reading " + table, e);
            }
        }
        return dataObject;
    }
}
