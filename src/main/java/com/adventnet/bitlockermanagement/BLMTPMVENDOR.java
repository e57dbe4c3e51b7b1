/*
 * Names the BLMTPMVendor table and its three columns, with _IDX numbers counting from 1.
 */
package com.adventnet.bitlockermanagement;

public final class BLMTPMVENDOR {

    public static final String TABLE = "BLMTPMVendor";
    /**
     * MANUFACTURER_ID is index 1 here and 10 in BLMTPMDETAIL.
     */
    public static final String MANUFACTURER_ID = "MANUFACTURER_ID";
    public static final int MANUFACTURER_ID_IDX = 1;
    public static final String MANUFACTURER_SHORT_NAME = "MANUFACTURER_SHORT_NAME";
    public static final int MANUFACTURER_SHORT_NAME_IDX = 2;
    public static final String MANUFACTURER_NAME = "MANUFACTURER_NAME";
    public static final int MANUFACTURER_NAME_IDX = 3;

    private BLMTPMVENDOR() {
    }
}
