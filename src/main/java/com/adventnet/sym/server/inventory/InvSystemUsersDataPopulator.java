package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The users of a computer whose data a post groups by user SID (certificates): each SID of the
 * computer is a user component (InvSystemUsers); SID "0" stands for the computer itself and maps
 * to 0, no user.
 */
public class InvSystemUsersDataPopulator {

    private static Logger logger = Logger.getLogger("InventoryLog");
    private Long resourceID;
    private JSONObject inventoryData;

    public InvSystemUsersDataPopulator(Long resourceID, JSONObject inventoryData) {
        this.resourceID = resourceID;
        this.inventoryData = inventoryData;
    }

    /**
     * Caches "userComponentMapping" (SID -> user component id) for the SIDs of the post's
     * certificates (cache "sidList", gathered again when removed), adding users not seen before.
     */
    public void mapUserComponent() {
        List<String> sidList = (List<String>) ApiFactoryProvider.getCacheAccessAPI().getCache("sidList", 2);
        if (sidList == null) {
            sidList = new ArrayList<String>();
            collectSIDs(inventoryData.opt("47"), sidList);
            ApiFactoryProvider.getCacheAccessAPI().putCache("sidList", sidList, 2);
        }
        Hashtable<String, Long> userComponentMapping = new Hashtable<String, Long>();
        for (String sid : sidList) {
            Long componentId = getUserComponentID(resourceID, sid);
            if (componentId != null) {
                userComponentMapping.put(sid, componentId);
            }
        }
        ApiFactoryProvider.getCacheAccessAPI().putCache("userComponentMapping", userComponentMapping, 2);
    }

    /**
     * The user component of the SID on the computer, added when new; 0 for SID "0".
     */
    public static Long getUserComponentID(Long resourceID, String sid) {
        if ("0".equals(sid)) {
            return 0L;
        }
        Criteria criteria = new Criteria(Column.getColumn("InvSystemUsers", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("InvSystemUsers", "SID"), sid, QueryConstants.EQUAL));
        Object componentId = InvDBUtil.getValue("InvSystemUsers", criteria, "COMPONENT_ID");
        if (componentId != null) {
            return (Long) componentId;
        }
        try {
            DataObject userDO = new WritableDataObject();
            Row userRow = new Row("InvSystemUsers");
            userRow.set("COMPUTER_ID", resourceID);
            userRow.set("SID", sid);
            userDO.addRow(userRow);
            DataAccess.add(userDO);
            return (Long) userRow.get("COMPONENT_ID");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding user " + sid + " of " + resourceID, e);
        }
        return null;
    }

    /** The keys that hold a list of entries, at any depth of the class's data. */
    private static void collectSIDs(Object data, List<String> sids) {
        if (data instanceof JSONObject) {
            JSONObject object = (JSONObject) data;
            for (String key : object.keySet()) {
                if (object.get(key) instanceof JSONArray) {
                    if (!sids.contains(key)) {
                        sids.add(key);
                    }
                } else {
                    collectSIDs(object.get(key), sids);
                }
            }
        }
    }
}
