package com.me.mdm.server.profiles;

/**
 * A table that the payloads of one kind of profile configuration keep their settings in, one row
 * for each configuration item (CONFIG_DATA_ITEM_ID).
 */
public class ProfilePayloadMapping {

    protected final String tableName;

    public ProfilePayloadMapping(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
