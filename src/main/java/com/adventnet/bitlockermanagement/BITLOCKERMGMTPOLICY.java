/*
 * Names the BitLockerMgmtPolicy table and its fifteen columns. Each column string equals its
 * constant name, and each _IDX numbers the columns from 1 in declaration order with no gaps.
 */
package com.adventnet.bitlockermanagement;

public final class BITLOCKERMGMTPOLICY {

    public static final String TABLE = "BitLockerMgmtPolicy";
    /**
     * Two id columns come first, BITLOCKER_POLICY_ID at 1 and POLICY_ID at 2; they are distinct
     * names that are easy to confuse.
     */
    public static final String BITLOCKER_POLICY_ID = "BITLOCKER_POLICY_ID";
    public static final int BITLOCKER_POLICY_ID_IDX = 1;
    public static final String POLICY_ID = "POLICY_ID";
    public static final int POLICY_ID_IDX = 2;
    public static final String ACTION = "ACTION";
    public static final int ACTION_IDX = 3;
    public static final String DRIVE_TYPE = "DRIVE_TYPE";
    public static final int DRIVE_TYPE_IDX = 4;
    public static final String ENCRYPTION_LEVEL = "ENCRYPTION_LEVEL";
    public static final int ENCRYPTION_LEVEL_IDX = 5;
    public static final String TPM_WITH_PIN = "TPM_WITH_PIN";
    public static final int TPM_WITH_PIN_IDX = 6;
    public static final String MACHINES_WITHOUT_TPM = "MACHINES_WITHOUT_TPM";
    public static final int MACHINES_WITHOUT_TPM_IDX = 7;
    public static final String DOMAIN_CONTROLLER_SYNC = "DOMAIN_CONTROLLER_SYNC";
    public static final int DOMAIN_CONTROLLER_SYNC_IDX = 8;
    public static final String PASSWORD_GRACE_PERIOD = "PASSWORD_GRACE_PERIOD";
    public static final int PASSWORD_GRACE_PERIOD_IDX = 9;
    public static final String REC_KEY_EXPIRY_PERIOD = "REC_KEY_EXPIRY_PERIOD";
    public static final int REC_KEY_EXPIRY_PERIOD_IDX = 10;
    public static final String IS_ROTATE_REC_KEY_ENABLED = "IS_ROTATE_REC_KEY_ENABLED";
    public static final int IS_ROTATE_REC_KEY_ENABLED_IDX = 11;
    /**
     * KPT_WITH_TPM and KPT_WITHOUT_TPM share the KPT prefix of the KPT_ID column in
     * BITLOCKERDRIVETOPROTECTORTYPE, but they are separate column names of this table.
     */
    public static final String KPT_WITH_TPM = "KPT_WITH_TPM";
    public static final int KPT_WITH_TPM_IDX = 12;
    public static final String KPT_WITHOUT_TPM = "KPT_WITHOUT_TPM";
    public static final int KPT_WITHOUT_TPM_IDX = 13;
    /**
     * The two ENCRYPT_ID columns hold the last indexes, 14 and 15, so a column appended to this
     * list would take 16 to keep the sequence unbroken.
     */
    public static final String ENCRYPT_ID_WIN10_AND_ABOVE = "ENCRYPT_ID_WIN10_AND_ABOVE";
    public static final int ENCRYPT_ID_WIN10_AND_ABOVE_IDX = 14;
    public static final String ENCRYPT_ID_WIN8_1_AND_BELOW = "ENCRYPT_ID_WIN8_1_AND_BELOW";
    public static final int ENCRYPT_ID_WIN8_1_AND_BELOW_IDX = 15;

    /**
     * The private constructor blocks instantiation; only the static constants are meant to be
     * reached.
     */
    private BITLOCKERMGMTPOLICY() {
    }
}
