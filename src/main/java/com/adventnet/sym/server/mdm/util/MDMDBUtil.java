package com.adventnet.sym.server.mdm.util;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Values read out of the rows of a DataObject.
 */
public class MDMDBUtil {

    /** The column's value of each row, in row order, nulls left out. */
    public static List getColumnValuesAsList(Iterator rows, String columnName) {
        List values = new ArrayList();
        while (rows != null && rows.hasNext()) {
            Object value = ((Row) rows.next()).get(columnName);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    /** The column's distinct values, in row order, nulls left out. */
    public static Set getColumnValuesAsSet(Iterator rows, String columnName) {
        return new LinkedHashSet(getColumnValuesAsList(rows, columnName));
    }

    /** The row's columns and values; a column without a value is left out. */
    public static JSONObject rowToJSON(Row row) {
        JSONObject json = new JSONObject();
        for (String column : row.getColumns()) {
            json.put(column, row.get(column));
        }
        return json;
    }
}
