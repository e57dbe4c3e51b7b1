/*
 * Names the BLMChangeRecoveryKey table and its six columns, each with an _IDX counting from 1 in
 * declaration order.
 */
package com.adventnet.bitlockermanagement;

public final class BLMCHANGERECOVERYKEY {

    public static final String TABLE = "BLMChangeRecoveryKey";
    public static final String CHANGE_REC_KEY_ID = "CHANGE_REC_KEY_ID";
    public static final int CHANGE_REC_KEY_ID_IDX = 1;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2;
    /**
     * This table uses the name DRIVE_ID, not the BLD_ID name used by BITLOCKERDRIVE and
     * BITLOCKERSTATUS.
     */
    public static final String DRIVE_ID = "DRIVE_ID";
    public static final int DRIVE_ID_IDX = 3;
    public static final String DRIVE_LETTER = "DRIVE_LETTER";
    public static final int DRIVE_LETTER_IDX = 4;
    /**
     * KEY_PROTECTOR_ID is index 5 here, 2 in BLMPASSWORDDETAIL and 3 in BLMRECOVERYKEYDETAIL.
     */
    public static final String KEY_PROTECTOR_ID = "KEY_PROTECTOR_ID";
    public static final int KEY_PROTECTOR_ID_IDX = 5;
    public static final String VIEWED_TIME = "VIEWED_TIME";
    public static final int VIEWED_TIME_IDX = 6;

    private BLMCHANGERECOVERYKEY() {
    }
}
