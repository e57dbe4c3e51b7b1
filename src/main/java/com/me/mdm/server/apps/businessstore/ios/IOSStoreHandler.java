/*
 * Creates and updates an Apple business store, which is a Resource row of the customer whose
 * generated RESOURCE_ID becomes the ManagedBusinessStore row's BUSINESSSTORE_ID. A handler is
 * bound at construction to one store id, which is null for a store not yet added, and to one
 * customer. addOrUpdateManagedStore works on that bound id, while
 * updateBusinessStoreIdentificationInDB takes its own id argument. The identification update
 * writes only when the stored value still equals the expected old one, and it logs its errors
 * instead of throwing them.
 */
package com.me.mdm.server.apps.businessstore.ios;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An Apple business store of a customer (the location of its Apps and Books token): a Resource
 * of the customer and its ManagedBusinessStore row, both under the store's id.
 */
public class IOSStoreHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMBStoreLogger");
    /**
     * Null means the store is not yet added. The field is final and never takes the new id, so
     * another addOrUpdateManagedStore call on this same handler would add a second store; keep the
     * returned id instead.
     */
    private final Long businessStoreID;
    /**
     * Read only on the add path, as the new Resource's CUSTOMER_ID and in the log line.
     */
    private final Long customerId;

    public IOSStoreHandler(Long businessStoreID, Long customerId) {
        this.businessStoreID = businessStoreID;
        this.customerId = customerId;
    }

    /** Replaces the store's identification (its location's v1 unique id) with the v2 one, when it still holds the old one. */
    public void updateBusinessStoreIdentificationInDB(Long businessStoreID, String oldIdentification, String newIdentification) {
        try {
            // Matching on both the id and the old identification makes the change conditional. A
            // store that holds any other value yields no row and nothing is written, so a repeated
            // call is harmless.
            Criteria criteria = new Criteria(Column.getColumn("ManagedBusinessStore", "BUSINESSSTORE_ID"), businessStoreID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("ManagedBusinessStore", "BUSINESSSTORE_IDENTIFICATION"), oldIdentification, QueryConstants.EQUAL));
            DataObject storeDO = MDMUtil.getPersistence().get("ManagedBusinessStore", criteria);
            if (!storeDO.isEmpty()) {
                Row storeRow = storeDO.getFirstRow("ManagedBusinessStore");
                storeRow.set("BUSINESSSTORE_IDENTIFICATION", newIdentification);
                storeDO.updateRow(storeRow);
                MDMUtil.getPersistence().update(storeDO);
                LOGGER.log(Level.INFO, "Business store {0} identification changed to the v2 location id", businessStoreID);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while updating identification of business store " + businessStoreID, e);
        }
    }

    /**
     * Adds the store when it has no id yet (its Resource named by the identification), else sets
     * its identification and the user who last changed it. Returns the store's id.
     */
    public Long addOrUpdateManagedStore(String identification, Long userID) throws Exception {
        // A single timestamp is used, so a new Resource gets equal added and updated times.
        long now = System.currentTimeMillis();
        if (businessStoreID == null) {
            Row resourceRow = new Row("Resource");
            resourceRow.set("NAME", identification);
            resourceRow.set("CUSTOMER_ID", customerId);
            resourceRow.set("DB_ADDED_TIME", now);
            resourceRow.set("DB_UPDATED_TIME", now);
            DataObject resourceDO = MDMUtil.getPersistence().constructDataObject();
            resourceDO.addRow(resourceRow);
            MDMUtil.getPersistence().add(resourceDO);
            // The Resource is added first because its RESOURCE_ID, read back from the row after
            // the add, becomes the store's BUSINESSSTORE_ID.
            Long storeID = (Long) resourceRow.get("RESOURCE_ID");
            Row storeRow = new Row("ManagedBusinessStore");
            storeRow.set("BUSINESSSTORE_ID", storeID);
            storeRow.set("BUSINESSSTORE_IDENTIFICATION", identification);
            // On creation, the adding user is also recorded as the last modifier.
            storeRow.set("BUSINESSSTORE_ADDED_BY", userID);
            storeRow.set("LAST_MODIFIED_BY", userID);
            DataObject storeDO = MDMUtil.getPersistence().constructDataObject();
            storeDO.addRow(storeRow);
            MDMUtil.getPersistence().add(storeDO);
            LOGGER.log(Level.INFO, "Business store {0} added for customer {1}", new Object[]{storeID, customerId});
            return storeID;
        }
        // This update path expects a ManagedBusinessStore row to exist for the bound id.
        // BUSINESSSTORE_ADDED_BY is left as it was.
        DataObject storeDO = MDMUtil.getPersistence().get("ManagedBusinessStore",
                new Criteria(Column.getColumn("ManagedBusinessStore", "BUSINESSSTORE_ID"), businessStoreID, QueryConstants.EQUAL));
        Row storeRow = storeDO.getFirstRow("ManagedBusinessStore");
        storeRow.set("BUSINESSSTORE_IDENTIFICATION", identification);
        storeRow.set("LAST_MODIFIED_BY", userID);
        storeDO.updateRow(storeRow);
        MDMUtil.getPersistence().update(storeDO);
        // The store's Resource shares its id and only gets DB_UPDATED_TIME bumped; its NAME keeps
        // the identification given when the store was added. This is a separate persistence call
        // from the store update above.
        DataObject resourceDO = MDMUtil.getPersistence().get("Resource",
                new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), businessStoreID, QueryConstants.EQUAL));
        Row resourceRow = resourceDO.getFirstRow("Resource");
        resourceRow.set("DB_UPDATED_TIME", now);
        resourceDO.updateRow(resourceRow);
        MDMUtil.getPersistence().update(resourceDO);
        return businessStoreID;
    }
}
