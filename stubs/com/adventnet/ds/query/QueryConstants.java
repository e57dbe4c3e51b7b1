package com.adventnet.ds.query;

/*
 * Stand-in for the vendor query library's comparator constants (com.adventnet.ds.query.QueryConstants).
 * The numbers are the ones the server's code also writes as literals (0 = equal, 8 = in, 9 = not in ...).
 */
public interface QueryConstants {
    int EQUAL = 0;
    int NOT_EQUAL = 1;
    int LIKE = 2;
    int NOT_LIKE = 3;
    int GREATER_EQUAL = 4;
    int GREATER_THAN = 5;
    int LESS_EQUAL = 6;
    int LESS_THAN = 7;
    int IN = 8;
    int NOT_IN = 9;
    int CONTAINS = 10;
    int NOT_CONTAINS = 11;
    int STARTS_WITH = 12;
    int ENDS_WITH = 13;
    int BETWEEN = 14;
    int NOT_BETWEEN = 15;
}
