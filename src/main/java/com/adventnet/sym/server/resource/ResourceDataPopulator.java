/*
 * Writes Resource rows. The add-or-update pair finds a resource by name, domain, type and customer
 * through ResourceDataProvider, then inserts it with both timestamps or refreshes the match; the
 * string form builds the row and hands it to the Row form. Computer deletion removes
 * ManagedComputer and Resource rows, then notifies SoM listeners with each deleted computer's name
 * and domain. The inactive-state update writes one flag into every Resource row of a given
 * DataObject.
 */
package com.adventnet.sym.server.resource;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.SoMHandler;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds, updates and deletes rows of the Resource table.
 */
public class ResourceDataPopulator {
    private static Logger logger = Logger.getLogger(ResourceDataPopulator.class.getName());

    /** Adds the resource, or updates the existing one of the same name, domain, type and customer. */
    public static Row addOrUpdateResourceRow(String name, String domainName, Integer resourceType, Long customerId, String uniqueValue) throws Exception {
        Row row = new Row("Resource");
        row.set("NAME", name);
        row.set("DOMAIN_NETBIOS_NAME", domainName);
        row.set("RESOURCE_TYPE", resourceType);
        row.set("CUSTOMER_ID", customerId);
        if (uniqueValue != null) {
            row.set("UNIQUE_VALUE", uniqueValue);
        }
        // Returns the first Resource row of the DataObject the Row overload gives back, whether
        // that is the added row or the updated existing one.
        return addOrUpdateResourceRow(row).getFirstRow("Resource");
    }

    /** Adds or updates the Resource row (matched by name, domain, type and customer); the DataObject holds it with its id. */
    public static DataObject addOrUpdateResourceRow(Row resourceRow) throws Exception {
        // The unique value is passed as null, so matching ignores UNIQUE_VALUE and a new unique
        // value still updates the existing row; the type goes through toString so any numeric type
        // parses to Integer.
        Criteria criteria = ResourceDataProvider.getResourceCriteria((String) resourceRow.get("NAME"), (String) resourceRow.get("DOMAIN_NETBIOS_NAME"),
                Integer.valueOf(resourceRow.get("RESOURCE_TYPE").toString()), (Long) resourceRow.get("CUSTOMER_ID"), null);
        DataObject dataObject = DataAccess.get("Resource", criteria);
        long now = System.currentTimeMillis();
        if (dataObject.isEmpty()) {
            resourceRow.set("DB_ADDED_TIME", now);
            resourceRow.set("DB_UPDATED_TIME", now);
            WritableDataObject newDO = new WritableDataObject();
            newDO.addRow(resourceRow);
            return DataAccess.add(newDO);
        }
        // Only the first match is updated; name, domain, type and customer already match and are
        // not rewritten, and a null unique value keeps the stored one.
        Row row = dataObject.getFirstRow("Resource");
        if (resourceRow.get("UNIQUE_VALUE") != null) {
            row.set("UNIQUE_VALUE", resourceRow.get("UNIQUE_VALUE"));
        }
        row.set("DB_UPDATED_TIME", now);
        dataObject.updateRow(row);
        DataAccess.update(dataObject);
        return dataObject;
    }

    /** Deletes the computers (their Resource and ManagedComputer rows) and tells the SoM listeners. */
    public static void deleteComputer(Object[] resourceIds) throws Exception {
        if (resourceIds == null || resourceIds.length == 0) {
            return;
        }
        List<SoMEvent> events = new ArrayList<SoMEvent>();
        // Rows are read before deleting so each event can carry the name and domain; ids with no
        // Resource row get no event but are still passed to the deletes.
        for (Iterator it = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceIds, QueryConstants.IN)).getRows("Resource"); it.hasNext();) {
            Row row = (Row) it.next();
            Properties props = new Properties();
            props.put("NAME", row.get("NAME"));
            props.put("DOMAIN_NETBIOS_NAME", row.get("DOMAIN_NETBIOS_NAME"));
            events.add(new SoMEvent((Long) row.get("RESOURCE_ID"), (Long) row.get("CUSTOMER_ID"), props));
        }
        DataAccess.delete(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resourceIds, QueryConstants.IN));
        DataAccess.delete(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceIds, QueryConstants.IN));
        // Listeners are told only after both deletes have run; if a delete throws, no notification
        // is sent.
        SoMHandler.getInstance().notifyListeners(events.toArray(new SoMEvent[0]), true);
        logger.log(Level.INFO, "Computers deleted: {0}", java.util.Arrays.toString(resourceIds));
    }

    /** Sets IS_INACTIVE of the Resource rows of the DataObject to the given state. */
    public static void updateResourceIsActiveState(DataObject resourceDO, Boolean isInactive) throws com.adventnet.persistence.DataAccessException {
        for (Iterator it = resourceDO.getRows("Resource"); it.hasNext();) {
            Row row = (Row) it.next();
            row.set("IS_INACTIVE", isInactive);
            resourceDO.updateRow(row);
        }
        // One update call persists every row changed in the loop; DB_UPDATED_TIME is not touched
        // here.
        DataAccess.update(resourceDO);
    }
}
