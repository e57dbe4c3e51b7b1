/*
 * Builds, for one customer, a map from each group member's resource id to the names of its groups.
 * It queries CustomGroupMemberRel joined to each group's Resource row, filtered on the customer,
 * then walks the member rows in memory. The single instance comes from getInstance. A failure is
 * logged, and the map is returned as far as it was filled, possibly empty.
 */
package com.me.mdm.server.customgroup;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The customers' groups of devices (CustomGroup, CustomGroupMemberRel).
 */
public class MDMCustomGroupUtil {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MDMCustomGroupUtil customGroupUtil = null;
    private Logger logger = Logger.getLogger("MDMLogger");

    public static MDMCustomGroupUtil getInstance() {
        if (customGroupUtil == null) {
            customGroupUtil = new MDMCustomGroupUtil();
        }
        return customGroupUtil;
    }

    /** Each member of the customer's groups with the names of its groups, comma separated. */
    public Map<Long, String> getGroupNamesWithResourceID(Long customerId) {
        Map<Long, String> resourceToGroups = new HashMap<>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            query.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "*"));
            query.addSelectColumn(Column.getColumn("Resource", "*"));
            // The customer filter applies to the group's Resource row, not the member's.
            query.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            DataObject groupDO = DataAccess.get(query);
            Iterator members = groupDO.getRows("CustomGroupMemberRel");
            while (members.hasNext()) {
                Row member = (Row) members.next();
                // Finds the group's own Resource row among the fetched rows to read its NAME.
                Row group = groupDO.getRow("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), member.get("GROUP_RESOURCE_ID"), QueryConstants.EQUAL));
                // merge joins names with a comma and no space: a device in groups A and then B
                // maps to "A,B", in row order. A device in only one group maps to that name alone.
                resourceToGroups.merge((Long) member.get("MEMBER_RESOURCE_ID"), (String) group.get("NAME"), (names, name) -> names + "," + name);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while reading the groups of customer " + customerId, ex);
        }
        return resourceToGroups;
    }
}
