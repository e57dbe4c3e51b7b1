package com.adventnet.ds.query;

/* Stand-in for the vendor query library's derived column: a sub-query used as a column or as the
 * value list of an IN criteria. */
public class DerivedColumn extends Column {
    private final Query subQuery;

    public DerivedColumn(String columnAlias, Query subQuery) {
        super(null, null, columnAlias);
        this.subQuery = subQuery;
    }

    public Query getSubQuery() {
        return subQuery;
    }

    @Override
    public String toString() {
        return "(" + subQuery + ")";
    }
}
