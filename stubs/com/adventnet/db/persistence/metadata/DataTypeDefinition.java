package com.adventnet.db.persistence.metadata;

import java.util.Arrays;
import java.util.List;

/* Stand-in for the vendor persistence library's data type names (the column types a schema may use). */
public class DataTypeDefinition {
    private static final List<String> BASIC_TYPES = Arrays.asList("INTEGER", "BIGINT", "BOOLEAN", "CHAR",
            "NCHAR", "FLOAT", "DOUBLE", "DECIMAL", "DATE", "TIME", "TIMESTAMP", "DATETIME", "TINYINT", "BLOB", "SCHAR");

    public static List<String> getBasicDataTypes() {
        return BASIC_TYPES;
    }
}
