/*
 * Names the BLMRecoveryKeyDetail table and its eight columns; each _IDX counts from 1 in
 * declaration order, and each column string matches its constant.
 */
package com.adventnet.bitlockermanagement;

public final class BLMRECOVERYKEYDETAIL {

    public static final String TABLE = "BLMRecoveryKeyDetail";
    public static final String RECOVERY_KEY_ID = "RECOVERY_KEY_ID";
    public static final int RECOVERY_KEY_ID_IDX = 1;
    /**
     * BLD2KPT_ID is index 2 here but 1 in BITLOCKERDRIVETOPROTECTORTYPE and BLMPASSWORDDETAIL.
     */
    public static final String BLD2KPT_ID = "BLD2KPT_ID";
    public static final int BLD2KPT_ID_IDX = 2;
    public static final String KEY_PROTECTOR_ID = "KEY_PROTECTOR_ID";
    public static final int KEY_PROTECTOR_ID_IDX = 3;
    public static final String RECOVERY_KEY = "RECOVERY_KEY";
    public static final int RECOVERY_KEY_IDX = 4;
    public static final String CREATED_TIME = "CREATED_TIME";
    public static final int CREATED_TIME_IDX = 5;
    public static final String MODIFIED_TIME = "MODIFIED_TIME";
    public static final int MODIFIED_TIME_IDX = 6;
    public static final String ENC_STATUS = "ENC_STATUS";
    public static final int ENC_STATUS_IDX = 7;
    /**
     * RESOURCE_REMOVED_TIME also ends the list in BLMRECOVERYKEYDETAILAUDIT, at 13 there instead
     * of 8.
     */
    public static final String RESOURCE_REMOVED_TIME = "RESOURCE_REMOVED_TIME";
    public static final int RESOURCE_REMOVED_TIME_IDX = 8;

    private BLMRECOVERYKEYDETAIL() {
    }
}
