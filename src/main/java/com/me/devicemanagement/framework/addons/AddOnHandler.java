/*
 * Keeps add-on status in two tables: one server-wide row per add-on in AddOns, and one row per
 * customer and add-on in CustomerAddOnStatus. Each writer looks the row up, adds it or changes its
 * status, and persists it with a single DataAccess.update. The synchronized writers of the shared
 * instance raise a volatile flag while they work. The meta writer starts from every server-wide
 * status, replaces it with the customer's own status where that exists, and writes the result as
 * JSON under the installation directory.
 */
package com.me.devicemanagement.framework.addons;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's add-ons (table AddOns: ADD_ON_NAME, ADDON_STATUS) and their status for each
 * customer (table CustomerAddOnStatus), from requests {"add_on_name": ..., "status": ...,
 * "customer_id": ...}; and the add-on meta file the agents of a customer read.
 */
public class AddOnHandler {
    private static final Logger LOGGER = Logger.getLogger("SecurityAddonLogger");
    private static AddOnHandler addOnHandler = null;
    /**
     * Volatile, so getAddOnUpdateRunningStatus sees the writers' changes from other threads
     * without taking the lock.
     */
    private volatile boolean addOnUpdateRunning = false;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized AddOnHandler getInstance() {
        if (addOnHandler == null) {
            addOnHandler = new AddOnHandler();
        }
        return addOnHandler;
    }

    /** True while an add-on's status is being changed. */
    public boolean getAddOnUpdateRunningStatus() {
        return addOnUpdateRunning;
    }

    /** Sets the server-wide status of the add-on; false when the request names none. */
    public synchronized boolean enableOrDisableAddOns(JSONObject addOnJSON) throws Exception {
        // optString with a null default makes a missing name return false. A missing or
        // non-integer status makes getInt throw before the flag is raised or anything is written.
        String addOnName = addOnJSON.optString("add_on_name", null);
        if (addOnName == null) {
            return false;
        }
        int status = addOnJSON.getInt("status");
        // Raised only after the inputs are read. The finally block clears it whether the write
        // succeeds or throws.
        addOnUpdateRunning = true;
        try {
            DataObject addOnDO = DataAccess.get("AddOns", new Criteria(Column.getColumn("AddOns", "ADD_ON_NAME"), addOnName, QueryConstants.EQUAL));
            // getRow gives null when no AddOns row has this name, so the first status set for an
            // add-on creates its row. Otherwise only ADDON_STATUS of the existing row changes.
            Row addOnRow = addOnDO.getRow("AddOns");
            if (addOnRow == null) {
                addOnRow = new Row("AddOns");
                addOnRow.set("ADD_ON_NAME", addOnName);
                addOnRow.set("ADDON_STATUS", status);
                addOnDO.addRow(addOnRow);
            } else {
                addOnRow.set("ADDON_STATUS", status);
                addOnDO.updateRow(addOnRow);
            }
            DataAccess.update(addOnDO);
            LOGGER.log(Level.INFO, "Add-on {0} status set to {1}", new Object[]{addOnName, status});
            return true;
        } finally {
            addOnUpdateRunning = false;
        }
    }

    /** The customer of the request (every customer when it names none) gets the add-on status. */
    public void updateAddOnStatusForCustomers(JSONObject addOnJSON) throws Exception {
        // has checks only that the key is present, and getLong then throws when customer_id is not
        // a number. The all-customers path is taken only when the key is absent.
        if (addOnJSON.has("customer_id")) {
            enableOrDisableAddOnsForSpecificCustomer(addOnJSON, addOnJSON.getLong("customer_id"));
        } else {
            enableOrDisableAddOnsForAllCustomers(addOnJSON);
        }
    }

    /**
     * Not synchronized itself: each per-customer call takes and releases the lock on its own, and
     * the flag drops after each customer. An exception for one customer ends the loop, and the
     * customers before it keep their new status.
     */
    public void enableOrDisableAddOnsForAllCustomers(JSONObject addOnJSON) throws Exception {
        Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
        // A null id array updates nothing and raises no error.
        if (customerIds != null) {
            for (Long customerId : customerIds) {
                enableOrDisableAddOnsForSpecificCustomer(addOnJSON, customerId);
            }
        }
    }

    public synchronized void enableOrDisableAddOnsForSpecificCustomer(JSONObject addOnJSON, Long customerId) throws Exception {
        // Unlike the server-wide setter, a missing add_on_name throws here instead of returning
        // false.
        String addOnName = addOnJSON.getString("add_on_name");
        int status = addOnJSON.getInt("status");
        addOnUpdateRunning = true;
        try {
            // The row is matched on add-on name and customer together, so other customers'
            // statuses for the same add-on are untouched.
            Criteria criteria = new Criteria(Column.getColumn("CustomerAddOnStatus", "ADD_ON_NAME"), addOnName, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("CustomerAddOnStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            DataObject statusDO = DataAccess.get("CustomerAddOnStatus", criteria);
            Row statusRow = statusDO.getRow("CustomerAddOnStatus");
            if (statusRow == null) {
                statusRow = new Row("CustomerAddOnStatus");
                statusRow.set("CUSTOMER_ID", customerId);
                statusRow.set("ADD_ON_NAME", addOnName);
                statusRow.set("ADDON_STATUS", status);
                statusDO.addRow(statusRow);
            } else {
                statusRow.set("ADDON_STATUS", status);
                statusDO.updateRow(statusRow);
            }
            DataAccess.update(statusDO);
            LOGGER.log(Level.INFO, "Add-on {0} status set to {1} for customer {2}", new Object[]{addOnName, status, customerId});
        } finally {
            addOnUpdateRunning = false;
        }
    }

    /** [{"add_on_name": ..., "add_on_status": ...}] of every add-on. */
    public JSONArray getAddOnsDetails() throws Exception {
        // An empty AddOns table gives an empty array.
        JSONArray addOns = new JSONArray();
        DataObject addOnDO = DataAccess.get("AddOns", (Criteria) null);
        Iterator rows = addOnDO.getRows("AddOns");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            JSONObject addOn = new JSONObject();
            addOn.put("add_on_name", row.get("ADD_ON_NAME"));
            addOn.put("add_on_status", row.get("ADDON_STATUS"));
            addOns.put(addOn);
        }
        return addOns;
    }

    /**
     * Writes client-data/&lt;customer id&gt;/addons-meta.json of the server home: the add-ons and
     * their status for the customer (the customer's own status where set).
     */
    public void generateAddonsMeta(Long customerId) throws Exception {
        // Example: AddOns holds A=1 and B=0, and the customer has a row B=1. The file then lists A
        // with 1 and B with 1. An add-on that has only a customer row and no AddOns row is not
        // listed at all.
        JSONArray addOns = getAddOnsDetails();
        // The customer's rows are fetched once. Each add-on is then matched against this
        // DataObject, with no new query per add-on.
        DataObject statusDO = DataAccess.get("CustomerAddOnStatus", new Criteria(Column.getColumn("CustomerAddOnStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        for (int index = 0; index < addOns.length(); index++) {
            JSONObject addOn = addOns.getJSONObject(index);
            Row statusRow = statusDO.getRow("CustomerAddOnStatus", new Criteria(Column.getColumn("CustomerAddOnStatus", "ADD_ON_NAME"), addOn.get("add_on_name"), QueryConstants.EQUAL));
            if (statusRow != null) {
                addOn.put("add_on_status", statusRow.get("ADDON_STATUS"));
            }
        }
        JSONObject meta = new JSONObject();
        meta.put("customer_id", customerId);
        meta.put("addons", addOns);
        File metaFile = new File(SyMUtil.getInstallationDir(), "client-data" + File.separator + customerId + File.separator + "addons-meta.json");
        // Creates the customer folder the first time. Files.write then creates the file or
        // replaces its earlier content.
        metaFile.getParentFile().mkdirs();
        // The JSON text is stored as UTF-8 bytes.
        Files.write(metaFile.toPath(), meta.toString().getBytes(StandardCharsets.UTF_8));
        LOGGER.log(Level.INFO, "Add-on meta written for customer {0}", customerId);
    }
}
