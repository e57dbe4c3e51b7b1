package com.adventnet.sym.server.patch.epm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Criteria over the patch tables shared by the patch queries.
 */
public class EPMCriteriaProvider {
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    private static EPMCriteriaProvider epmCriteriaProvider = null;

    public static EPMCriteriaProvider getInstance() {
        if (epmCriteriaProvider == null) {
            epmCriteriaProvider = new EPMCriteriaProvider();
        }
        return epmCriteriaProvider;
    }

    /**
     * The entries of files deleted from the store whose name matches fileName ('*' any text).
     */
    public Criteria getDeletedPatchesCleanupCri(String fileName) {
        return new Criteria(Column.getColumn("DeletedPatchesFromStore", "PATCHNAME"), fileName, QueryConstants.LIKE, false);
    }

    public Criteria getPatchStoreCriteria(Long patchId, Integer languageId) {
        return new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), languageId, QueryConstants.EQUAL));
    }

    /**
     * Limits products (joined with ProductDetails) to the platforms whose OS or third-party
     * updates are enabled in the patch database settings (PatchDBSettings
     * ENABLE_<WIN|MAC|LINUX>_<OS|TP>_UPDATES), and-ed with the given criteria; with none enabled,
     * the given criteria, or every product when that is null.
     */
    public Criteria setPatchDBCriteriaForProduct(Criteria criteria) {
        List platformIds = new ArrayList();
        try {
            JSONObject settings = PatchDBHandler.getInstance().getPatchDataBaseSetting();
            String[] platforms = {"WIN", "MAC", "LINUX"};
            for (int i = 0; i < platforms.length; i++) {
                if (settings.optBoolean("ENABLE_" + platforms[i] + "_OS_UPDATES") || settings.optBoolean("ENABLE_" + platforms[i] + "_TP_UPDATES")) {
                    platformIds.add(i + 1);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the selected platforms", e);
        }
        if (platformIds.isEmpty()) {
            return criteria != null ? criteria : new Criteria(Column.getColumn("ProductDetails", "PRODUCTID"), null, QueryConstants.NOT_EQUAL);
        }
        Criteria platformCriteria = new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"), platformIds.toArray(), QueryConstants.IN);
        return criteria == null ? platformCriteria : criteria.and(platformCriteria);
    }

    /**
     * Limits patches (joined with PMPatchType) to the update types selected in the patch
     * database settings (PatchDBSettingsToUpdates), and-ed with the given criteria; the given
     * criteria when no type is selected.
     */
    public Criteria setPatchDBCriteriaForPatch(Criteria criteria) {
        List updateIds = new ArrayList();
        try {
            Iterator rows = DataAccess.get("PatchDBSettingsToUpdates", (Criteria) null).getRows("PatchDBSettingsToUpdates");
            while (rows.hasNext()) {
                Object updateId = ((Row) rows.next()).get("UPDATE_ID");
                if (!updateIds.contains(updateId)) {
                    updateIds.add(updateId);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the selected update types", e);
        }
        if (updateIds.isEmpty()) {
            return criteria;
        }
        Criteria typeCriteria = new Criteria(Column.getColumn("PMPatchType", "TYPE"), updateIds.toArray(), QueryConstants.IN);
        return criteria == null ? typeCriteria : criteria.and(typeCriteria);
    }
}
