/*
 * Names the BLMPasswordDetail table and its three columns, with _IDX numbers counting from 1.
 */
package com.adventnet.bitlockermanagement;

public final class BLMPASSWORDDETAIL {

    public static final String TABLE = "BLMPasswordDetail";
    /**
     * BLD2KPT_ID comes first here at 1, as it does in BITLOCKERDRIVETOPROTECTORTYPE.
     */
    public static final String BLD2KPT_ID = "BLD2KPT_ID";
    public static final int BLD2KPT_ID_IDX = 1;
    public static final String KEY_PROTECTOR_ID = "KEY_PROTECTOR_ID";
    public static final int KEY_PROTECTOR_ID_IDX = 2;
    public static final String PASSWORD = "PASSWORD";
    public static final int PASSWORD_IDX = 3;

    private BLMPASSWORDDETAIL() {
    }
}
