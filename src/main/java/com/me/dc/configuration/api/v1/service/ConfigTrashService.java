/*
 * Moves configuration collections between three COLLECTION_STATE values without removing rows, and
 * reports on the trash. Every state change goes through setState, which skips deleted collections
 * and those already on the requested side of the trash and returns how many rows it changed.
 * Callers then log one CollectionStatusLog entry per ID in the list they passed, through
 * ConfigDeployService.log. trashedIds finds the trashed collections, narrowed through
 * CollnToCustomerRel when a customer is given, and it bounds both delete paths.
 */
package com.me.dc.configuration.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The configuration trash: a collection moved to the trash keeps its rows with COLLECTION_STATE 3;
 * restoring sets it to 1 (alive); deleting from the trash sets 2, the state the authorization
 * filter, CollectionUtil and the status updater treat as deleted (restore is refused for it).
 */
public class ConfigTrashService {

    private static final Logger LOGGER = Logger.getLogger("ConfigurationLogger");
    public static final int STATE_ALIVE = 1;
    public static final int STATE_DELETED = 2;
    public static final int STATE_TRASHED = 3;

    private static DCAPIException internalError(Exception e) {
        LOGGER.log(Level.WARNING, "Exception in configuration trash service", e);
        return new DCAPIException(e, DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "dc.rest.api_internal_error");
    }

    /**
     * An array selects IN and anything else EQUAL, so ID lists are passed as arrays.
     */
    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, value instanceof Object[] ? QueryConstants.IN : QueryConstants.EQUAL);
    }

    private static List<Long> collectionIds(Map collectionIdMap) {
        // A missing or non-list value gives an empty list; elements may be numbers or numeric
        // text.
        List<Long> ids = new ArrayList<>();
        Object value = collectionIdMap == null ? null : collectionIdMap.get("collectionIds");
        if (value instanceof List) {
            for (Object id : (List) value) {
                ids.add(Long.valueOf(String.valueOf(id)));
            }
        }
        return ids;
    }

    /** Bytes of the collection's saved configuration data. */
    public Long getFileSize(Long collectionId) {
        // Sums the UTF-8 byte length of each linked CONFIG_DATA, so {"a":"é"}, nine characters,
        // counts as 10 bytes. An unknown collection gives 0.
        try {
            long size = 0L;
            Iterator links = DataAccess.get("CfgDataToCollection", eq("CfgDataToCollection", "COLLECTION_ID", collectionId)).getRows("CfgDataToCollection");
            while (links.hasNext()) {
                DataObject configDO = DataAccess.get("ConfigData", eq("ConfigData", "CONFIG_DATA_ID", ((Row) links.next()).get("CONFIG_DATA_ID")));
                Object data = configDO.isEmpty() ? null : configDO.getFirstValue("ConfigData", "CONFIG_DATA");
                size += data == null ? 0 : data.toString().getBytes(StandardCharsets.UTF_8).length;
            }
            return size;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    /** Sets toState on those undeleted collections that are in the trash (toTrash false) or not (toTrash true). */
    private int setState(List<Long> ids, boolean toTrash, int toState) throws Exception {
        // An empty list returns at once, without querying with an empty IN list.
        if (ids.isEmpty()) {
            return 0;
        }
        DataObject collectionDO = DataAccess.get("Collection", eq("Collection", "COLLECTION_ID", ids.toArray(new Long[0])));
        int changed = 0;
        Iterator rows = collectionDO.getRows("Collection");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            Object state = row.get("COLLECTION_STATE");
            // With toTrash true, state 3 is skipped and state 1 or a null state is changed. With
            // toTrash false, only state 3 is changed. State 2 is always skipped.
            if (Integer.valueOf(STATE_TRASHED).equals(state) == toTrash || Integer.valueOf(STATE_DELETED).equals(state)) {
                continue;
            }
            row.set("COLLECTION_STATE", toState);
            row.set("MODIFIED_TIME", System.currentTimeMillis());
            collectionDO.updateRow(row);
            changed++;
        }
        // One update covers every changed row and runs even when none changed.
        DataAccess.update(collectionDO);
        // IDs with no row count as not changed, which callers use to tell success apart.
        return changed;
    }

    private static List<Long> trashedIds(Long customerId) throws Exception {
        List<Long> ids = new ArrayList<>();
        // Reads trashed collections of every customer first, then narrows them below.
        Iterator rows = DataAccess.get("Collection", eq("Collection", "COLLECTION_STATE", STATE_TRASHED)).getRows("Collection");
        while (rows.hasNext()) {
            ids.add((Long) ((Row) rows.next()).get("COLLECTION_ID"));
        }
        // A null customer keeps all trashed IDs; otherwise only those linked to the customer are
        // returned.
        if (customerId != null && !ids.isEmpty()) {
            List<Long> ofCustomer = new ArrayList<>();
            Iterator rels = DataAccess.get("CollnToCustomerRel", eq("CollnToCustomerRel", "COLLECTION_ID", ids.toArray(new Long[0])).and(eq("CollnToCustomerRel", "CUSTOMER_ID", customerId))).getRows("CollnToCustomerRel");
            while (rels.hasNext()) {
                ofCustomer.add((Long) ((Row) rels.next()).get("COLLECTION_ID"));
            }
            return ofCustomer;
        }
        return ids;
    }

    private static void log(List<Long> ids, String action, DCUser user) throws Exception {
        for (Long id : ids) {
            ConfigDeployService.log(id, action, user == null ? null : user.getName());
        }
    }

    public Hashtable moveToTrash(Map collectionIdMap, DCUser dcUser, Long customerID) {
        try {
            List<Long> ids = collectionIds(collectionIdMap);
            // Changes made are kept even when some IDs were skipped, and every requested ID is
            // still logged.
            int moved = setState(ids, true, STATE_TRASHED);
            log(ids, "MoveToTrash", dcUser);
            LOGGER.log(Level.INFO, "Collections {0} of customer {1} moved to trash by {2}", new Object[]{ids, customerID, dcUser.getName()});
            Hashtable result = new Hashtable();
            // IDs [1, 2, 3] with 2 already trashed give movedCount 2 and status "failure".
            result.put("status", moved == ids.size() ? "success" : "failure");
            result.put("movedCount", moved);
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    public Hashtable restoreCollectionFromTrash(Long collectionId, DCUser dcUser, Long customerID) {
        try {
            List<Long> ids = new ArrayList<>();
            ids.add(collectionId);
            // Zero changed rows mean the collection is missing, not in the trash or already
            // deleted; all three answer not found.
            if (setState(ids, false, STATE_ALIVE) == 0) {
                throw new DCAPIException(javax.ws.rs.core.Response.Status.NOT_FOUND, DCAPIErrorCodes.RESOURCE_NOT_AVAILABLE, "dc.rest.api_resource_not_found");
            }
            log(ids, "Restore", dcUser);
            LOGGER.log(Level.INFO, "Collection {0} of customer {1} restored from trash by {2}", new Object[]{collectionId, customerID, dcUser.getName()});
            Hashtable result = new Hashtable();
            result.put("status", "success");
            result.put("collectionId", collectionId);
            return result;
        } catch (DCAPIException e) {
            throw e;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    private int delete(List<Long> ids) throws Exception {
        // With toTrash false only trashed rows switch to deleted, so live collections cannot be
        // deleted this way.
        return setState(ids, false, STATE_DELETED);
    }

    /** Deletes those of the given collections that are in the trash. */
    public Hashtable deleteFromTrash(Map collectionIdMap, DCUser dcUser, Long customerID) {
        try {
            List<Long> ids = collectionIds(collectionIdMap);
            // Keeps request order and drops IDs not trashed for this customer: [4, 5, 6] against
            // trashed {5, 6, 9} leaves [5, 6].
            ids.retainAll(trashedIds(customerID));
            int deleted = delete(ids);
            log(ids, "Delete", dcUser);
            LOGGER.log(Level.INFO, "Collections {0} of customer {1} deleted from trash by {2}", new Object[]{ids, customerID, dcUser.getName()});
            Hashtable result = new Hashtable();
            result.put("status", "success");
            result.put("deletedCount", deleted);
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    public Hashtable emptyTrash(DCUser dcUser, Long customerID) {
        try {
            // Deletes every trashed collection of the customer, or of all customers when
            // customerID is null.
            List<Long> ids = trashedIds(customerID);
            int deleted = delete(ids);
            log(ids, "Delete", dcUser);
            LOGGER.log(Level.INFO, "Trash of customer {0} emptied by {1}: {2}", new Object[]{customerID, dcUser.getName(), ids});
            Hashtable result = new Hashtable();
            result.put("status", "success");
            result.put("deletedCount", deleted);
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    /** The names of the collections about to be moved and the message shown before the move. */
    public Hashtable getTrashMessageForCollectionList(Map collectionIdMap) {
        // Names come only from rows that exist, and the message count is the number of names, so
        // unknown IDs lower it.
        try {
            List<Long> ids = collectionIds(collectionIdMap);
            List names = new ArrayList();
            if (!ids.isEmpty()) {
                Iterator rows = DataAccess.get("Collection", eq("Collection", "COLLECTION_ID", ids.toArray(new Long[0]))).getRows("Collection");
                while (rows.hasNext()) {
                    names.add(((Row) rows.next()).get("COLLECTION_NAME"));
                }
            }
            Hashtable result = new Hashtable();
            result.put("collectionNames", names);
            result.put("message", I18N.getMsg("dc.conf.trash.move_to_trash_msg", names.size()));
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }

    public Map getTrashCountDetails() {
        try {
            Map result = new HashMap();
            // A null customer means trashed collections of every customer are counted.
            result.put("trashCount", trashedIds(null).size());
            return result;
        } catch (Exception e) {
            throw internalError(e);
        }
    }
}
