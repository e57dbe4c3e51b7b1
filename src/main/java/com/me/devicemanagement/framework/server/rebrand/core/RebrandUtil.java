/*
 * Saves the rebranded console's contact details into the RebrandCommDetails table, which holds a
 * single row. The method creates that row when the table is empty and updates it otherwise. It
 * only ever writes the columns listed in COMM_COLUMNS.
 */
package com.me.devicemanagement.framework.server.rebrand.core;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The company's contact details of the rebranded console (RebrandCommDetails, one row).
 */
public class RebrandUtil {
    private static Logger logger = Logger.getLogger("AdminLogger");
    /**
     * Map keys that are not in this list are ignored. A key that is present with a null value
     * writes null into its column.
     */
    static final String[] COMM_COLUMNS = {"DOOR_NO", "STREET", "LANDMARK", "CITY", "POSTALCODE", "STATE", "COUNTRY", "LANDLINE", "FAX", "EMAIL"};

    /** Sets the contact details given under the column names; the others keep their values. */
    public static boolean setRebrandCommDetails(Map rebrandDetails) {
        try {
            DataObject commDO = DataAccess.get("RebrandCommDetails", (com.adventnet.ds.query.Criteria) null);
            // When the table holds several rows, only the first one is changed.
            Row row = commDO.isEmpty() ? new Row("RebrandCommDetails") : commDO.getFirstRow("RebrandCommDetails");
            for (String column : COMM_COLUMNS) {
                if (rebrandDetails.containsKey(column)) {
                    row.set(column, rebrandDetails.get(column));
                }
            }
            // The DataObject was read before the row was built, so it is still empty when the row
            // is new.
            if (commDO.isEmpty()) {
                commDO.addRow(row);
            } else {
                commDO.updateRow(row);
            }
            DataAccess.update(commDO);
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while saving the rebrand contact details", e);
            return false;
        }
    }
}
