package com.adventnet.ds.query;

/* Stand-in for the vendor query library's UNION (or UNION ALL when duplicates are kept) of two queries. */
public class UnionQueryImpl implements UnionQuery {
    private final Query leftQuery;
    private final Query rightQuery;
    private final boolean retainDuplicateRows;

    public UnionQueryImpl(Query leftQuery, Query rightQuery, boolean retainDuplicateRows) {
        this.leftQuery = leftQuery;
        this.rightQuery = rightQuery;
        this.retainDuplicateRows = retainDuplicateRows;
    }

    public Query getLeftQuery() {
        return leftQuery;
    }

    public Query getRightQuery() {
        return rightQuery;
    }

    public boolean isRetainDuplicateRows() {
        return retainDuplicateRows;
    }

    @Override
    public String toString() {
        return leftQuery + (retainDuplicateRows ? " UNION ALL " : " UNION ") + rightQuery;
    }
}
