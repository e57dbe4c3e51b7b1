package com.adventnet.persistence.json;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/* Stand-in for the vendor persistence library's data object to JSON converter: an object with an
 * array of row objects (column name to value) per table. */
public class Do2JsonConverter {
    public static JSONObject getJsonString(DataObject dataObject) throws Exception {
        JSONObject json = new JSONObject();
        for (String tableName : dataObject.getTableNames()) {
            JSONArray rows = new JSONArray();
            Iterator<Row> iterator = dataObject.getRows(tableName);
            while (iterator.hasNext()) {
                Row row = iterator.next();
                JSONObject values = new JSONObject();
                for (String column : row.getColumns()) {
                    Object value = row.get(column);
                    values.put(column, value == null ? JSONObject.NULL : value instanceof Number || value instanceof Boolean ? value : value.toString());
                }
                rows.put(values);
            }
            json.put(tableName, rows);
        }
        return json;
    }
}
