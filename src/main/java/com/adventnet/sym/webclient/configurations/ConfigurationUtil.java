/*
 * Looks up configuration details for the web client: the display name of a collection status, and
 * the configuration data row linked to a collection. Both lookups go through one shared instance,
 * created on the first call.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.status.StatusUtil;
import java.util.Hashtable;

/**
 * Configuration details shown by the web client.
 */
public class ConfigurationUtil {
    private static ConfigurationUtil configurationUtil = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ConfigurationUtil getInstance() {
        if (configurationUtil == null) {
            configurationUtil = new ConfigurationUtil();
        }
        return configurationUtil;
    }

    /** The name of a collection status, "--" when it is not defined. */
    public String getConfigurationStatus(int status) {
        Object name = StatusUtil.getStatusProps(status).get("STATUS_NAME");
        return name == null ? "--" : name.toString();
    }

    /** The configuration data of the collection (column name to value); empty when it has none. */
    public Hashtable getConfiguredCollection(Long collectionId) throws Exception {
        Hashtable details = new Hashtable();
        // CfgDataToCollection links the collection to its configuration data; with no link the
        // method returns the empty table without querying ConfigData.
        DataObject relationDO = DataAccess.get("CfgDataToCollection", new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        if (relationDO.isEmpty()) {
            return details;
        }
        // Only the CONFIG_DATA_ID of the first link row is used, so a collection with several
        // links shows only the first one's data.
        DataObject configDO = DataAccess.get("ConfigData", new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), relationDO.getFirstValue("CfgDataToCollection", "CONFIG_DATA_ID"), QueryConstants.EQUAL));
        if (!configDO.isEmpty()) {
            Row row = configDO.getFirstRow("ConfigData");
            // Each column name becomes a key; null values are skipped because a Hashtable rejects
            // them.
            for (Object column : row.getColumns()) {
                if (row.get((String) column) != null) {
                    details.put(column, row.get((String) column));
                }
            }
        }
        return details;
    }
}
