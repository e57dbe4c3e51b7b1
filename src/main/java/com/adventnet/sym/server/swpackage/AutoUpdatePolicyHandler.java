/*
 * Lists every auto-update policy for the API, sorted by name. Each row becomes a map with
 * camel-case keys, and the whole list is returned as {"policies": [...]}. Any failure becomes an
 * internal-error API exception.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The auto-update policies of software packages (AutoUpdatePolicy).
 */
public class AutoUpdatePolicyHandler {
    private static Logger swDeployLogger = Logger.getLogger("SWDeploymentLogger");
    private static AutoUpdatePolicyHandler autoUpdatePolicyHandler = null;

    public static synchronized AutoUpdatePolicyHandler getInstance() {
        if (autoUpdatePolicyHandler == null) {
            autoUpdatePolicyHandler = new AutoUpdatePolicyHandler();
        }
        return autoUpdatePolicyHandler;
    }

    /** Every policy by name, the default one marked. */
    public Map getAutoUpdatePolicesList() throws DCAPIException {
        List<Map> policies = new ArrayList<Map>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AutoUpdatePolicy"));
            query.addSelectColumn(Column.getColumn("AutoUpdatePolicy", "*"));
            // The true flag sorts by POLICY_NAME in ascending order.
            query.addSortColumn(new SortColumn(Column.getColumn("AutoUpdatePolicy", "POLICY_NAME"), true));
            for (Iterator it = DataAccess.get(query).getRows("AutoUpdatePolicy"); it.hasNext();) {
                Row row = (Row) it.next();
                Map<String, Object> policy = new HashMap<String, Object>();
                policy.put("policyId", row.get("POLICY_ID"));
                policy.put("policyName", row.get("POLICY_NAME"));
                policy.put("description", row.get("DESCRIPTION"));
                // IS_DEFAULT is passed on as stored, so the caller finds the default policy by
                // this flag.
                policy.put("isDefault", row.get("IS_DEFAULT"));
                policies.add(policy);
            }
        } catch (Exception e) {
            swDeployLogger.log(Level.SEVERE, "Exception while listing the auto-update policies", e);
            // Any query error becomes SW_INTERNAL_ERROR with a message key, and the rows read so
            // far are discarded.
            throw new DCAPIException(DCAPIErrorCodes.SW_INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
        Map<String, Object> result = new HashMap<String, Object>();
        // An empty table gives {"policies": []} rather than an error.
        result.put("policies", policies);
        return result;
    }
}
