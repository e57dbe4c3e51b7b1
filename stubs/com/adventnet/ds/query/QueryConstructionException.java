package com.adventnet.ds.query;

/* Stand-in for the vendor query library's error when a query object can't become SQL text. */
public class QueryConstructionException extends Exception {
    public QueryConstructionException(String message) {
        super(message);
    }

    public QueryConstructionException(String message, Throwable cause) {
        super(message, cause);
    }
}
