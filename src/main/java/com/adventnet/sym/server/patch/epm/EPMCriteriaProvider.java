package com.adventnet.sym.server.patch.epm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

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
     * Limits products (joined with ProductDetails) to the platforms whose updates are selected in
     * the patch database settings, and-ed with the given criteria.
     */
    public Criteria setPatchDBCriteriaForProduct(Criteria criteria) {
        List platformIds = new ArrayList();
        try {
            Iterator rows = DataAccess.get("PatchDBSettingsToUpdates", (Criteria) null).getRows("PatchDBSettingsToUpdates");
            while (rows.hasNext()) {
                Object platformId = ((Row) rows.next()).get("PLATFORM_ID");
                if (!platformIds.contains(platformId)) {
                    platformIds.add(platformId);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the selected platforms", e);
        }
        if (platformIds.isEmpty()) {
            return criteria;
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
