/*
 * Names the BitLockerStatus table and its eighteen columns; each _IDX counts from 1 in declaration
 * order, and each column string matches its constant.
 */
package com.adventnet.bitlockermanagement;

public final class BITLOCKERSTATUS {

    public static final String TABLE = "BitLockerStatus";
    /**
     * BS_ID is index 1 here and index 2 in BLMAUTOUNLOCK, which carries the same column name.
     */
    public static final String BS_ID = "BS_ID";
    public static final int BS_ID_IDX = 1;
    /**
     * BLD_ID shares its name with the first column of BITLOCKERDRIVE and is index 2 here.
     */
    public static final String BLD_ID = "BLD_ID";
    public static final int BLD_ID_IDX = 2;
    public static final String VERSION = "VERSION";
    public static final int VERSION_IDX = 3;
    /**
     * DRIVE_LETTER is index 4 both here and in BITLOCKERDRIVE, but 9 in BLMRECOVERYKEYDETAILAUDIT,
     * so match indexes per table, never by name.
     */
    public static final String DRIVE_LETTER = "DRIVE_LETTER";
    public static final int DRIVE_LETTER_IDX = 4;
    public static final String PERSISTENT_VOLUME_ID = "PERSISTENT_VOLUME_ID";
    public static final int PERSISTENT_VOLUME_ID_IDX = 5;
    public static final String VOLUME_TYPE = "VOLUME_TYPE";
    public static final int VOLUME_TYPE_IDX = 6;
    public static final String ENCRYPTION_PERCENTAGE = "ENCRYPTION_PERCENTAGE";
    public static final int ENCRYPTION_PERCENTAGE_IDX = 7;
    public static final String DRIVE_FORMAT = "DRIVE_FORMAT";
    public static final int DRIVE_FORMAT_IDX = 8;
    /**
     * DRIVE_SIZE and DRIVE_SIZE_UNIT are separate adjacent columns, at 9 and 10.
     */
    public static final String DRIVE_SIZE = "DRIVE_SIZE";
    public static final int DRIVE_SIZE_IDX = 9;
    public static final String DRIVE_SIZE_UNIT = "DRIVE_SIZE_UNIT";
    public static final int DRIVE_SIZE_UNIT_IDX = 10;
    public static final String PROTECTION_STATUS = "PROTECTION_STATUS";
    public static final int PROTECTION_STATUS_IDX = 11;
    public static final String DRIVE_TYPE = "DRIVE_TYPE";
    public static final int DRIVE_TYPE_IDX = 12;
    public static final String ENCRYPTION_STATUS = "ENCRYPTION_STATUS";
    public static final int ENCRYPTION_STATUS_IDX = 13;
    public static final String ENCRYPTION_METHOD = "ENCRYPTION_METHOD";
    public static final int ENCRYPTION_METHOD_IDX = 14;
    public static final String ENCRYPTION_FLAG_ID = "ENCRYPTION_FLAG_ID";
    public static final int ENCRYPTION_FLAG_ID_IDX = 15;
    public static final String LOCK_STATUS = "LOCK_STATUS";
    public static final int LOCK_STATUS_IDX = 16;
    public static final String IS_AUTOUNLOCK_ENABLED = "IS_AUTOUNLOCK_ENABLED";
    public static final int IS_AUTOUNLOCK_ENABLED_IDX = 17;
    public static final String UPDATED_TIME = "UPDATED_TIME";
    public static final int UPDATED_TIME_IDX = 18;

    /**
     * The private constructor blocks instantiation of this constants holder.
     */
    private BITLOCKERSTATUS() {
    }
}
