/*
 * Looks up, with one joined query, the resource ids of the computers that belong to a branch
 * office given by its name.
 */
package com.adventnet.sym.winutil;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Relations between the server's objects: the computers (resource ids) of a site, that is of the
 * branch office of that name (BranchMemberResourceRel).
 */
public class DORelFun {

    public static List getComputersForSite(String siteDisplayName) throws SyMException {
        List computers = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
            // The inner join keeps only membership rows whose BRANCH_OFFICE_ID has a
            // BranchOfficeDetails row, so the name criterion below can filter memberships.
            query.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));
            query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
            // This matches the office name exactly; a name that no office has yields an empty
            // list, not an error.
            query.setCriteria(new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), siteDisplayName, QueryConstants.EQUAL));
            // Rows are read from the BranchMemberResourceRel table of the result, one for each
            // member computer.
            Iterator rows = DataAccess.get(query).getRows("BranchMemberResourceRel");
            while (rows.hasNext()) {
                computers.add(((Row) rows.next()).get("RESOURCE_ID"));
            }
        } catch (Exception e) {
            // Any query or data failure is rethrown as a SyMException with code 1001 that wraps
            // the cause, so no partial list is returned.
            throw new SyMException(1001, e);
        }
        return computers;
    }
}
