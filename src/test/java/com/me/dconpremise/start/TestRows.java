package com.me.dconpremise.start;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

/** Rows that the tests add to the database of the server they start. */
public final class TestRows {

    private TestRows() {
    }

    /** Adds a row of the table with the given columns and values (column, value, column, value ...); returns it with its generated ids. */
    public static Row add(String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
        return row;
    }
}
