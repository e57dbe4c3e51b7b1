package com.adventnet.ds.query;

/* Stand-in for the vendor query library's SQL function column (name and arguments). */
public class Function extends Column {
    private Function() {
        super(null, null);
    }

    public static Column createFunction(String functionName, Object... args) {
        return Column.createFunction(functionName, args);
    }
}
