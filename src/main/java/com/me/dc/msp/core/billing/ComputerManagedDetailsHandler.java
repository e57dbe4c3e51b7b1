/*
 * Writes billing records for a service provider's managed computers. generateBillingHistoryJson
 * turns a Properties bag into a JSON string and stores it, with an action name and the current
 * time, as one new ComputerManagedHistory row. updateOsDetails recounts managed computers per
 * customer and OS name from ManagedComputer joined to Resource and Computer. It then replaces the
 * whole ComputerManagedOsDetails table with the new counts. The two methods share no state, and
 * both log failures instead of throwing.
 */
package com.me.dc.msp.core.billing;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Billing of a service provider: each change to the managed computers is recorded with its details
 * as JSON (ComputerManagedHistory), and the count of managed computers per customer and OS
 * (ComputerManagedOsDetails, from ManagedComputer and the OS of Resource) is kept up to date.
 */
public class ComputerManagedDetailsHandler {

    private static final Logger LOGGER = Logger.getLogger("MSPLogger");

    public void generateBillingHistoryJson(String action, Properties properties) {
        try {
            JSONObject details = new JSONObject();
            // stringPropertyNames yields only entries whose key and value are both strings,
            // defaults of the Properties included.
            for (String key : properties.stringPropertyNames()) {
                details.put(key, properties.getProperty(key));
            }
            // This second pass picks up entries with a non-string key or value and stores them as
            // text. For example, key "count" with the Long 5 becomes "count": "5". Keys already
            // written by the first pass are skipped.
            for (Object key : properties.keySet()) {
                if (!details.has(String.valueOf(key))) {
                    details.put(String.valueOf(key), String.valueOf(properties.get(key)));
                }
            }
            Row row = new Row("ComputerManagedHistory");
            row.set("ACTION", action);
            row.set("DETAILS", details.toString());
            row.set("UPDATED_TIME", System.currentTimeMillis());
            DataObject historyDO = DataAccess.constructDataObject();
            historyDO.addRow(row);
            DataAccess.add(historyDO);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while recording billing history for " + action, e);
        }
    }

    public void updateOsDetails() {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // The left join keeps managed computers that have no Computer row, and their OS part
            // of the key is null.
            query.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "*"));
            query.addSelectColumn(Column.getColumn("Resource", "*"));
            query.addSelectColumn(Column.getColumn("Computer", "*"));
            Map<String, Integer> counts = new HashMap<>();
            DataObject computerDO = DataAccess.get(query);
            Iterator rows = computerDO.getRows("Resource");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Row computer = computerDO.getRow("Computer", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), row.get("RESOURCE_ID"), QueryConstants.EQUAL));
                // The customer id and OS name are joined with a tab into one key. For example,
                // customer 7 with OS "Windows 10" gives "7\tWindows 10", and two such computers
                // make a count of 2.
                counts.merge(row.get("CUSTOMER_ID") + "\t" + (computer == null ? null : computer.get("OS_NAME")), 1, Integer::sum);
            }
            // Every existing row is deleted before the new counts are added, so the table holds
            // only the latest snapshot. If no computer matched, the table is left empty.
            DataAccess.delete("ComputerManagedOsDetails", (Criteria) null);
            DataObject detailsDO = DataAccess.constructDataObject();
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                // A limit of 2 splits only at the first tab, so a tab inside the OS name stays in
                // key[1]. A customer part of "null" maps back to a null customer id.
                String[] key = entry.getKey().split("\t", 2);
                Row row = new Row("ComputerManagedOsDetails");
                row.set("CUSTOMER_ID", "null".equals(key[0]) ? null : Long.valueOf(key[0]));
                row.set("OS_NAME", key[1]);
                row.set("COMPUTER_COUNT", entry.getValue());
                detailsDO.addRow(row);
            }
            if (!detailsDO.isEmpty()) {
                DataAccess.add(detailsDO);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while updating managed computer OS details", e);
        }
    }
}
