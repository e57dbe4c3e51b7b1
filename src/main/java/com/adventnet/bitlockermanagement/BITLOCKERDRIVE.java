/*
 * Holds the BitLockerDrive table name and its six column names, each paired with an _IDX number
 * that counts the columns from 1 in declaration order; every column string equals its own constant
 * name.
 */
package com.adventnet.bitlockermanagement;

public final class BITLOCKERDRIVE {

    public static final String TABLE = "BitLockerDrive";
    public static final String BLD_ID = "BLD_ID";
    public static final int BLD_ID_IDX = 1;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2;
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final int DEVICE_ID_IDX = 3;
    public static final String DRIVE_LETTER = "DRIVE_LETTER";
    public static final int DRIVE_LETTER_IDX = 4;
    public static final String DEVICE_INSTANCE_PATH = "DEVICE_INSTANCE_PATH";
    public static final int DEVICE_INSTANCE_PATH_IDX = 5;
    public static final String CUSTOMER_ID = "CUSTOMER_ID";
    public static final int CUSTOMER_ID_IDX = 6;

    /**
     * The private constructor blocks instantiation; the class is a holder of static constants.
     */
    private BITLOCKERDRIVE() {
    }
}
