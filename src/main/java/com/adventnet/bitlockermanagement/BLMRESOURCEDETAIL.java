/*
 * Names the BLMResourceDetail table and its five columns, each with an _IDX counting from 1 in
 * declaration order.
 */
package com.adventnet.bitlockermanagement;

public final class BLMRESOURCEDETAIL {

    public static final String TABLE = "BLMResourceDetail";
    public static final String BRD_ID = "BRD_ID";
    public static final int BRD_ID_IDX = 1;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2;
    /**
     * IS_AVAILABLE, at 3, also names column 3 of BLMTPMDETAIL.
     */
    public static final String IS_AVAILABLE = "IS_AVAILABLE";
    public static final int IS_AVAILABLE_IDX = 3;
    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    public static final int DEVICE_TYPE_IDX = 4;
    public static final String UPDATED_TIME = "UPDATED_TIME";
    public static final int UPDATED_TIME_IDX = 5;

    /**
     * The private constructor blocks instantiation of this constants holder.
     */
    private BLMRESOURCEDETAIL() {
    }
}
