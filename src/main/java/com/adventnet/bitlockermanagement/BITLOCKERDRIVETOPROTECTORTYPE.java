/*
 * Names the BitLockerDriveToProtectorType table and its three columns, with _IDX numbers counting
 * from 1.
 */
package com.adventnet.bitlockermanagement;

public final class BITLOCKERDRIVETOPROTECTORTYPE {

    public static final String TABLE = "BitLockerDriveToProtectorType";
    public static final String BLD2KPT_ID = "BLD2KPT_ID";
    public static final int BLD2KPT_ID_IDX = 1;
    /**
     * BLD_ID is index 2 here but 1 in BITLOCKERDRIVE, so an _IDX value is valid only for its own
     * table.
     */
    public static final String BLD_ID = "BLD_ID";
    public static final int BLD_ID_IDX = 2;
    public static final String KPT_ID = "KPT_ID";
    public static final int KPT_ID_IDX = 3;

    private BITLOCKERDRIVETOPROTECTORTYPE() {
    }
}
