package com.adventnet.ds.query;

/* Stand-in for the vendor query library's UNION of two queries. */
public interface UnionQuery extends Query {
    Query getLeftQuery();

    Query getRightQuery();

    boolean isRetainDuplicateRows();
}
