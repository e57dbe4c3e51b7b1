package com.adventnet.sym.webclient.inventory;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers of the inventory reports.
 */
public class InvReportsUtil {
    private static Logger logger = Logger.getLogger("InventoryLog");
    private static InvReportsUtil invReportsUtil = null;

    public static synchronized InvReportsUtil getInstance() {
        if (invReportsUtil == null) {
            invReportsUtil = new InvReportsUtil();
        }
        return invReportsUtil;
    }

    /**
     * Copies the values of the first row of each table in the data object into the hash, keyed by
     * column name; null values are left out (a Hashtable holds none). The category names the
     * report section the details are for.
     */
    public void getHashFromDO(DataObject dataObject, Hashtable hash, String category) {
        try {
            List<String> tables = dataObject.getTableNames();
            for (String table : tables) {
                Iterator rows = dataObject.getRows(table);
                if (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    for (Object column : row.getColumns()) {
                        Object value = row.get((String) column);
                        if (value != null) {
                            hash.put(column, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the " + category + " details", e);
        }
    }
}
