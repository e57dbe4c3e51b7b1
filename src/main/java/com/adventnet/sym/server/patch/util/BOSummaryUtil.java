/*
 * Finds branch offices through a join of computer-to-office membership with the office details.
 * The query is filtered by resource ID and, unless asked otherwise, skips the local office.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Remote (branch) offices whose patch summary a change of their member computers touches.
 */
public class BOSummaryUtil {
    private static Logger logger = Logger.getLogger("PatchSummaryLogger");

    /**
     * The branch offices the given computers belong to; the local office is left out unless
     * asked for.
     */
    public ArrayList getRemoteOfficeArrayForResources(Long[] resourceIds, Boolean includeLocalOffice) {
        // On any query failure the caught exception leaves this list as built so far, usually
        // empty.
        ArrayList branchOfficeIds = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
            query.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
            query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "IS_LOCAL_OFFICE"));
            // The IN criteria matches every given resource ID.
            query.setCriteria(new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceIds, QueryConstants.IN));
            Iterator rows = DataAccess.get(query).getRows("BranchOfficeDetails");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                // A null includeLocalOffice reads as false, and an office whose IS_LOCAL_OFFICE is
                // null counts as remote and is kept.
                if (Boolean.TRUE.equals(includeLocalOffice) || !Boolean.TRUE.equals(row.get("IS_LOCAL_OFFICE"))) {
                    branchOfficeIds.add(row.get("BRANCH_OFFICE_ID"));
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting the remote offices of resources", e);
        }
        return branchOfficeIds;
    }
}
