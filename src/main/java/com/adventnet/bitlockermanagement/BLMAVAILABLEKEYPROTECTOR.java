/*
 * Names the BLMAvailableKeyProtector table and its three columns, with _IDX numbers counting from
 * 1.
 */
package com.adventnet.bitlockermanagement;

public final class BLMAVAILABLEKEYPROTECTOR {

    public static final String TABLE = "BLMAvailableKeyProtector";
    public static final String AVAILABLE_KEY_PROTECTOR_ID = "AVAILABLE_KEY_PROTECTOR_ID";
    public static final int AVAILABLE_KEY_PROTECTOR_ID_IDX = 1;
    /**
     * BLD_ID and KPT_ID sit at 2 and 3, the same positions they hold in
     * BITLOCKERDRIVETOPROTECTORTYPE.
     */
    public static final String BLD_ID = "BLD_ID";
    public static final int BLD_ID_IDX = 2;
    public static final String KPT_ID = "KPT_ID";
    public static final int KPT_ID_IDX = 3;

    private BLMAVAILABLEKEYPROTECTOR() {
    }
}
