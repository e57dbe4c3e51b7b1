package com.adventnet.ds.query;

/* Stand-in for the vendor query library's common type of select, union, update and delete queries. */
public interface Query extends Cloneable {
}
