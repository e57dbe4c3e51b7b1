/*
 * Names the BLMRecoveryKeyDetailAudit table and its thirteen columns, each with an _IDX counting
 * from 1 in declaration order. Several column names repeat those of BLMRECOVERYKEYDETAIL,
 * BITLOCKERSTATUS and BITLOCKERDRIVE, but at different positions.
 */
package com.adventnet.bitlockermanagement;

public final class BLMRECOVERYKEYDETAILAUDIT {

    public static final String TABLE = "BLMRecoveryKeyDetailAudit";
    public static final String RECOVERY_KEY_AUDIT_ID = "RECOVERY_KEY_AUDIT_ID";
    public static final int RECOVERY_KEY_AUDIT_ID_IDX = 1;
    /**
     * RESOURCE_ID, at 2, has no matching column name in BLMRECOVERYKEYDETAIL.
     */
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2;
    public static final String KEY_PROTECTOR_ID = "KEY_PROTECTOR_ID";
    public static final int KEY_PROTECTOR_ID_IDX = 3;
    /**
     * PERSISTENT_VOLUME_ID also names column 5 of BITLOCKERSTATUS; here it is column 4.
     */
    public static final String PERSISTENT_VOLUME_ID = "PERSISTENT_VOLUME_ID";
    public static final int PERSISTENT_VOLUME_ID_IDX = 4;
    public static final String DRIVE_ID = "DRIVE_ID";
    public static final int DRIVE_ID_IDX = 5;
    public static final String RECOVERY_KEY = "RECOVERY_KEY";
    public static final int RECOVERY_KEY_IDX = 6;
    public static final String CREATED_TIME = "CREATED_TIME";
    public static final int CREATED_TIME_IDX = 7;
    public static final String MODIFIED_TIME = "MODIFIED_TIME";
    public static final int MODIFIED_TIME_IDX = 8;
    public static final String DRIVE_LETTER = "DRIVE_LETTER";
    public static final int DRIVE_LETTER_IDX = 9;
    public static final String ENC_STATUS = "ENC_STATUS";
    public static final int ENC_STATUS_IDX = 10;
    /**
     * DEVICE_INSTANCE_PATH and CUSTOMER_ID repeat the last two column names of BITLOCKERDRIVE, at
     * 11 and 12 here instead of 5 and 6.
     */
    public static final String DEVICE_INSTANCE_PATH = "DEVICE_INSTANCE_PATH";
    public static final int DEVICE_INSTANCE_PATH_IDX = 11;
    public static final String CUSTOMER_ID = "CUSTOMER_ID";
    public static final int CUSTOMER_ID_IDX = 12;
    public static final String RESOURCE_REMOVED_TIME = "RESOURCE_REMOVED_TIME";
    public static final int RESOURCE_REMOVED_TIME_IDX = 13;

    private BLMRECOVERYKEYDETAILAUDIT() {
    }
}
