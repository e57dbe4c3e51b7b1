package com.adventnet.sym.server.patch.epm;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.patch.util.PatchDBUtil;

/**
 * Queries of the synced patch database.
 */
public class EPMQueryProvider {
    private static EPMQueryProvider epmQueryProvider = null;

    public static synchronized EPMQueryProvider getInstance() {
        if (epmQueryProvider == null) {
            epmQueryProvider = new EPMQueryProvider();
        }
        return epmQueryProvider;
    }

    /**
     * The patches (PatchDetails.PATCHID) that meet the criteria, over Patch, PatchDetails and
     * PMPatchType; with distinct, each patch once.
     */
    public SelectQuery getLatestPatchQuery(Criteria criteria, boolean distinct) {
        SelectQuery selectQuery = PatchDBUtil.getInstance().getLatestPatchJoinQuery();
        selectQuery.setCriteria(criteria);
        selectQuery.setDistinct(distinct);
        return selectQuery;
    }
}
