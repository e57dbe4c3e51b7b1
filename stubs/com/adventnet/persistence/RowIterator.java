package com.adventnet.persistence;

import java.util.Iterator;
import java.util.List;

/* Stand-in for the vendor persistence library's iterator over rows of a data object (what
 * DataObject.getRows hands out). */
public class RowIterator implements Iterator<Row> {
    private final Iterator<Row> rows;

    RowIterator(List<Row> rows) {
        this.rows = rows.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return rows.next();
    }
}
