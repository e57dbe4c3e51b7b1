/*
 * Looks up values in a DataObject of WMIFetchedValue rows. One method reads a property's value at
 * a given index, and the other lists the distinct indexes found for a class, so a caller can walk
 * a class's instances index by index and read each property.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the WMIFetchedValue rows (CLASS_ID, PROPERTY_ID, INDEX, PROPERTY_VALUE) of posted
 * inventory.
 */
public class SDPWMIDataHandler {

    private static Logger logger = Logger.getLogger("InventoryLogger");

    /**
     * The value of the property at the 1-based index of its class, or null.
     */
    public static String getPropertyValueFromWMIData(DataObject wmiDataDO, int propertyID, int index) {
        try {
            // The match is on PROPERTY_ID and INDEX only, not on CLASS_ID. Any error is logged and
            // gives null, as does a missing row.
            Criteria criteria = new Criteria(Column.getColumn("WMIFetchedValue", "PROPERTY_ID"), Integer.valueOf(propertyID), QueryConstants.EQUAL).and(new Criteria(Column.getColumn("WMIFetchedValue", "INDEX"), Integer.valueOf(index), QueryConstants.EQUAL));
            Row row = wmiDataDO.getRow("WMIFetchedValue", criteria);
            if (row != null) {
                return (String) row.get("PROPERTY_VALUE");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading WMI property " + propertyID, e);
        }
        return null;
    }

    /**
     * The distinct indexes of the class, in order of appearance.
     */
    public static List getClassIDIndexes(DataObject wmiDataDO, int classID) throws Exception {
        List indexes = new ArrayList();
        Iterator rows = wmiDataDO.getRows("WMIFetchedValue", new Criteria(Column.getColumn("WMIFetchedValue", "CLASS_ID"), Integer.valueOf(classID), QueryConstants.EQUAL));
        while (rows.hasNext()) {
            // INDEX is read through its text, so any stored number type works, while a null or
            // non-numeric INDEX throws to the caller. Rows with indexes 1, 1, 2 give [1, 2].
            Integer index = Integer.valueOf(String.valueOf(((Row) rows.next()).get("INDEX")));
            if (!indexes.contains(index)) {
                indexes.add(index);
            }
        }
        return indexes;
    }
}
