/*
 * Names the BLMAutoUnlock table and its three columns, with _IDX numbers counting from 1.
 */
package com.adventnet.bitlockermanagement;

public final class BLMAUTOUNLOCK {

    public static final String TABLE = "BLMAutoUnlock";
    public static final String AUTOUNLOCK_ID = "AUTOUNLOCK_ID";
    public static final int AUTOUNLOCK_ID_IDX = 1;
    /**
     * BS_ID matches the name of the first column of BITLOCKERSTATUS.
     */
    public static final String BS_ID = "BS_ID";
    public static final int BS_ID_IDX = 2;
    public static final String AUTOUNLOCK_KEY = "AUTOUNLOCK_KEY";
    public static final int AUTOUNLOCK_KEY_IDX = 3;

    private BLMAUTOUNLOCK() {
    }
}
