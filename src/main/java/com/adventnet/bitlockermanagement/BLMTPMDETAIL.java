/*
 * Names the BLMTPMDetail table and its fourteen columns; each has an _IDX counting from 1 in
 * declaration order and a string equal to its constant name.
 */
package com.adventnet.bitlockermanagement;

public final class BLMTPMDETAIL {

    public static final String TABLE = "BLMTPMDetail";
    /**
     * The bare name ID is index 1, while every other id column in this package carries a prefix,
     * so search for BLMTPMDETAIL.ID rather than ID alone.
     */
    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2;
    public static final String IS_AVAILABLE = "IS_AVAILABLE";
    public static final int IS_AVAILABLE_IDX = 3;
    public static final String IS_READY = "IS_READY";
    public static final int IS_READY_IDX = 4;
    public static final String IS_ACTIVATED = "IS_ACTIVATED";
    public static final int IS_ACTIVATED_IDX = 5;
    public static final String IS_ENABLED = "IS_ENABLED";
    public static final int IS_ENABLED_IDX = 6;
    public static final String IS_OWNED = "IS_OWNED";
    public static final int IS_OWNED_IDX = 7;
    public static final String MANUFACTURER_VERSION = "MANUFACTURER_VERSION";
    public static final int MANUFACTURER_VERSION_IDX = 8;
    public static final String SPEC_VERSION = "SPEC_VERSION";
    public static final int SPEC_VERSION_IDX = 9;
    /**
     * MANUFACTURER_ID, at 10, is also the first column of BLMTPMVENDOR; MANUFACTURER_ID_TXT
     * follows at 11 as a separate column.
     */
    public static final String MANUFACTURER_ID = "MANUFACTURER_ID";
    public static final int MANUFACTURER_ID_IDX = 10;
    public static final String MANUFACTURER_ID_TXT = "MANUFACTURER_ID_TXT";
    public static final int MANUFACTURER_ID_TXT_IDX = 11;
    /**
     * MANUFACTURER_VERSION at 8 and MANUFACTURER_VERSION_INFO at 12 are different columns despite
     * their shared prefix.
     */
    public static final String MANUFACTURER_VERSION_INFO = "MANUFACTURER_VERSION_INFO";
    public static final int MANUFACTURER_VERSION_INFO_IDX = 12;
    public static final String PHYSICAL_PRESENCE_VERSION_INFO = "PHYSICAL_PRESENCE_VERSION_INFO";
    public static final int PHYSICAL_PRESENCE_VERSION_INFO_IDX = 13;
    public static final String UPDATED_TIME = "UPDATED_TIME";
    public static final int UPDATED_TIME_IDX = 14;

    /**
     * The private constructor blocks instantiation of this constants holder.
     */
    private BLMTPMDETAIL() {
    }
}
