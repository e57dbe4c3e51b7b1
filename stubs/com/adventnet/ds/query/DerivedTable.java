package com.adventnet.ds.query;

/* Stand-in for the vendor query library's derived table: a sub-query used as a table under an alias. */
public class DerivedTable extends Table {
    private final Query subQuery;

    public DerivedTable(String tableAlias, Query subQuery) {
        super(null, tableAlias);
        this.subQuery = subQuery;
    }

    public Query getSubQuery() {
        return subQuery;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DerivedTable && ((DerivedTable) o).tableAlias.equalsIgnoreCase(tableAlias);
    }

    @Override
    public int hashCode() {
        return tableAlias.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        return "(" + subQuery + ") " + tableAlias;
    }
}
