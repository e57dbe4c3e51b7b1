package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * Configuration lookups of the web client.
 */
public class SYMConfigUtil {

    /** The user who created the collection, null when unknown. */
    public static Long getUserIDForCollection(Long collectionId) throws Exception {
        DataObject dataObject = DataAccess.get("Collection", new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        return dataObject.isEmpty() ? null : (Long) dataObject.getFirstValue("Collection", "CREATED_BY");
    }

    /** CONFIG_ID of the configuration definition of that name, -1 when none. */
    public static int getConfigID(String configName) throws Exception {
        DataObject dataObject = DataAccess.get("ConfigDefinition", new Criteria(Column.getColumn("ConfigDefinition", "CONFIG_NAME"), configName, QueryConstants.EQUAL, false));
        return dataObject.isEmpty() ? -1 : (Integer) dataObject.getFirstValue("ConfigDefinition", "CONFIG_ID");
    }

    /** The collection status an action leads to: Deploy makes it in progress (3), anything else a draft (1). */
    public static int getStatusFromAction(String action) {
        return "Deploy".equalsIgnoreCase(action) ? 3 : 1;
    }
}
