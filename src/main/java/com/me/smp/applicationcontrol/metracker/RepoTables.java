package com.me.smp.applicationcontrol.metracker;

/**
 * The application control repository's tables counted for usage tracking, with the key each
 * count is reported under.
 */
public enum RepoTables {
    PRODUCT("ACPProductDetails", "PRODUCT_ID", "ProductCount"),
    VENDOR("ACPVendorDetails", "VENDOR_ID", "VendorCount"),
    EXECUTABLE("ACPExecutableDetails", "EXECUTABLE_ID", "ExecutableCount"),
    FILE_HASH("ACPFileHashDetails", "FILE_HASH_ID", "FileHashCount");

    public final String repoTable;
    public final String columnName;
    public final String jsonKey;

    RepoTables(String repoTable, String columnName, String jsonKey) {
        this.repoTable = repoTable;
        this.columnName = columnName;
        this.jsonKey = jsonKey;
    }
}
