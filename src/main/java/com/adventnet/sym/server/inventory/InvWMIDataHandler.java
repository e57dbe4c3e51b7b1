package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads the fetched values of an XML inventory post (WMIFetchedValue rows: CLASS_ID, PROPERTY_ID,
 * INDEX, PROPERTY_VALUE, and USER_ID and SID for the values of a user).
 */
public class InvWMIDataHandler {

    /**
     * USER_ID -> user component of the computer, for each user that a fetched value names.
     */
    public static Hashtable<Integer, Long> getUsersMappingInWmiDO(DataObject wmidataDO, Long resourceID) throws Exception {
        Hashtable<Integer, Long> mapping = new Hashtable<Integer, Long>();
        for (Iterator rows = wmidataDO.getRows("WMIFetchedValue"); rows.hasNext(); ) {
            Row row = (Row) rows.next();
            if (row.get("USER_ID") != null && row.get("SID") != null) {
                Integer userId = Integer.valueOf(String.valueOf(row.get("USER_ID")));
                if (!mapping.containsKey(userId)) {
                    Long componentId = InvSystemUsersDataPopulator.getUserComponentID(resourceID, String.valueOf(row.get("SID")));
                    if (componentId != null) {
                        mapping.put(userId, componentId);
                    }
                }
            }
        }
        return mapping;
    }

    /**
     * The entry indexes of the class, in the order first fetched.
     */
    public static List<Integer> getClassIDIndexes(DataObject wmidataDO, int classId) throws Exception {
        List<Integer> indexes = new ArrayList<Integer>();
        for (Iterator rows = wmidataDO.getRows("WMIFetchedValue", new Criteria(Column.getColumn("WMIFetchedValue", "CLASS_ID"), String.valueOf(classId), QueryConstants.EQUAL)); rows.hasNext(); ) {
            Integer index = Integer.valueOf(String.valueOf(((Row) rows.next()).get("INDEX")));
            if (!indexes.contains(index)) {
                indexes.add(index);
            }
        }
        return indexes;
    }

    /**
     * One entry: {property id: value}, with its USER_ID; null when nothing was fetched at the index.
     */
    public static JSONObject getWMIData(DataObject wmidataDO, int index) throws Exception {
        JSONObject entry = null;
        for (Iterator rows = wmidataDO.getRows("WMIFetchedValue", new Criteria(Column.getColumn("WMIFetchedValue", "INDEX"), String.valueOf(index), QueryConstants.EQUAL)); rows.hasNext(); ) {
            Row row = (Row) rows.next();
            if (entry == null) {
                entry = new JSONObject();
            }
            entry.put(String.valueOf(row.get("PROPERTY_ID")), row.get("PROPERTY_VALUE"));
            if (row.get("USER_ID") != null) {
                entry.put("USER_ID", String.valueOf(row.get("USER_ID")));
            }
        }
        return entry;
    }
}
