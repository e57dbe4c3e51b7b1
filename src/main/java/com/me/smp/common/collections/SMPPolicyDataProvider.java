/*
 * Finds which custom groups a security policy reaches by walking the deployment chain from group
 * to filter, collection, configuration data and policy, filtered by policy id and type. The result
 * maps each group's resource id to its GROUP_TYPE. The class holds only a lazily created shared
 * instance.
 */
package com.me.smp.common.collections;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The security add-ons' policies and the custom groups they are deployed to.
 */
public class SMPPolicyDataProvider {

    private static SMPPolicyDataProvider instance = null;

    public static synchronized SMPPolicyDataProvider getInstance() {
        if (instance == null) {
            instance = new SMPPolicyDataProvider();
        }
        return instance;
    }

    /**
     * The custom groups (id to GROUP_TYPE) whose collections carry the policy of that type: from
     * the group through its filter and collection to the policy's configuration.
     */
    public HashMap<Long, Integer> getCustomGroupDetailsAssociatedToPolicy(Long policyId, String policyType) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
        // Every join is inner, so a group drops out as soon as any link in the chain is missing,
        // and a policy with no deployments gives an empty map.
        query.addJoin(new Join("CustomGroup", "FilterToCustomGroupRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CFGDataToPolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        // Both the id and the type must match, so a policyType that differs from the stored one
        // yields no rows at all.
        query.setCriteria(new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL)));
        query.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_TYPE"));
        DataObject dataObject = SyMUtil.getPersistence().get(query);
        HashMap<Long, Integer> groups = new HashMap<>();
        Iterator rows = dataObject.getRows("CustomGroup");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // The map is keyed by group id, so a group reached through several filters or
            // collections appears only once, with that group's own GROUP_TYPE.
            groups.put((Long) row.get("RESOURCE_ID"), (Integer) row.get("GROUP_TYPE"));
        }
        return groups;
    }
}
