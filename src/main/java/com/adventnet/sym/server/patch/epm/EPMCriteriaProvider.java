package com.adventnet.sym.server.patch.epm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.patch.util.PatchUtil;

/**
 * Criteria over the patch tables shared by the patch queries.
 */
public class EPMCriteriaProvider {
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
     * Limits patches (joined with PMPatchType) to the update types chosen in the patch database
     * settings (PatchDBDetails SELECTED_UPDATE_TYPES, comma separated), and-ed with the given
     * criteria; null when no types are chosen and no criteria given.
     */
    public Criteria setPatchDBCriteriaForPatch(Criteria criteria) {
        String selectedTypes = PatchUtil.getInstance().getPatchDBParameter("SELECTED_UPDATE_TYPES");
        if (selectedTypes == null || selectedTypes.trim().isEmpty()) {
            return criteria;
        }
        String[] types = selectedTypes.trim().split("\\s*,\\s*");
        Integer[] typeIds = new Integer[types.length];
        for (int i = 0; i < types.length; i++) {
            typeIds[i] = Integer.valueOf(types[i]);
        }
        Criteria typeCriteria = new Criteria(Column.getColumn("PMPatchType", "TYPE"), typeIds, QueryConstants.IN);
        return criteria == null ? typeCriteria : criteria.and(typeCriteria);
    }
}
