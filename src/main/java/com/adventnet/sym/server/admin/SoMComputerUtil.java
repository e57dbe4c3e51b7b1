/*
 * Resolves a SoM Computer to its resource id, with the lookup done by ResourceDataProvider.
 * getComputerResourceId creates the Resource row through ResourceDataPopulator when none is found.
 * getManagedCompResourceId also requires a ManagedComputer row. getComputerByFriendlyName searches
 * ManagedComputer by friendly name within one customer and reports no match or several matches as
 * error codes. The singleton holder is the only state.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.som.SoMConstants;
import com.me.dc.som.core.Computer;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the resource ids of SoM computers (name, domain, customer and unique value).
 */
public class SoMComputerUtil {
    private static SoMComputerUtil soMComputerUtil = null;

    public static synchronized SoMComputerUtil getInstance() {
        if (soMComputerUtil == null) {
            soMComputerUtil = new SoMComputerUtil();
        }
        return soMComputerUtil;
    }

    public static Long getResourceID(Computer computer) {
        return ResourceDataProvider.getResourceIDForSoMComputerFromDB(computer);
    }

    /** The computer's resource id; a computer not yet known gets its Resource row first. */
    public Long getComputerResourceId(Computer computer) throws Exception {
        // Looked up first so that an existing computer is reused rather than given a second
        // Resource row.
        Long resourceId = getResourceID(computer);
        if (resourceId == null) {
            // The new id is read back from the RESOURCE_ID entry of the map the populator returns.
            resourceId = (Long) ResourceDataPopulator.addOrUpdateResourceRow(computer.getName(), computer.getDomainName(), 1, computer.getCustomerId(), computer.getUniqueValue()).get("RESOURCE_ID");
        }
        return resourceId;
    }

    /** The resource id when the computer has a ManagedComputer row, else null. */
    public Long getManagedCompResourceId(Computer computer) throws Exception {
        // A computer with no Resource row gives null without querying ManagedComputer.
        Long resourceId = getResourceID(computer);
        if (resourceId == null) {
            return null;
        }
        DataObject dataObject = DataAccess.get("ManagedComputer", new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        return dataObject.isEmpty() ? null : resourceId;
    }

    /** ERROR_CODE 0 with the RESOURCE_ID of the one computer of that friendly name, else a SoMConstants code. */
    public Map<String, Long> getComputerByFriendlyName(String friendlyName, Long customerId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
        // Filtering on the joined Resource row's CUSTOMER_ID keeps the same name under another
        // customer from counting as a duplicate.
        query.setCriteria(new Criteria(Column.getColumn("ManagedComputer", "FRIENDLY_NAME"), friendlyName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)));
        DataObject dataObject = DataAccess.get(query);
        Map<String, Long> result = new HashMap<String, Long>();
        // No rows give the no-match code, two or more give the duplicate code, and exactly one
        // gives ERROR_CODE 0L together with its RESOURCE_ID.
        int matches = dataObject.size("ManagedComputer");
        if (matches == 0) {
            result.put("ERROR_CODE", SoMConstants.FRIENDLY_NAME_NO_MATCH_FOUND);
        } else if (matches > 1) {
            result.put("ERROR_CODE", SoMConstants.FRIENDLY_NAME_DUPLICATE_EXISTS);
        } else {
            result.put("ERROR_CODE", 0L);
            result.put("RESOURCE_ID", (Long) dataObject.getFirstValue("ManagedComputer", "RESOURCE_ID"));
        }
        return result;
    }
}
