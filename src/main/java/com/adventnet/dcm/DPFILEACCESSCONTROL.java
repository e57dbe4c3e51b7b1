/*
 * Names the table "DPFileAccessControl" and its fourteen columns as string constants, each paired
 * with an int giving that column's 1-based position. The positions run from 1 to 14 in declaration
 * order with no gaps, so adding a column in the middle means renumbering every later index. The
 * column set matches FILEACCESSCONTROL's apart from the leading ID name, the added
 * DEVICE_POLICY_ID and the missing DISABLE_AUTORUN. As a result, ENABLE_READONLY through
 * BLOCK_CREATE_FILE_SIZE each sit one place later here than there.
 */
package com.adventnet.dcm;

public final class DPFILEACCESSCONTROL
{
    /**
     * The only constructor is private and the class is final, so it can be neither instantiated
     * nor subclassed; every member is read statically.
     */
    private DPFILEACCESSCONTROL()
    {
    }

    public static final String TABLE = "DPFileAccessControl";

    /**
     * Each column constant's string equals the constant's own name, starting with this first
     * column.
     */
    public static final String           DP_FAC_ID                             = "DP_FAC_ID";

    public static final int             DP_FAC_ID_IDX                         = 1;

    /**
     * This column takes position 2 and has no counterpart in FILEACCESSCONTROL. For example,
     * ENABLE_READONLY_IDX is 3 here but 2 there, so an index from one class must not be used with
     * the other.
     */
    public static final String           DEVICE_POLICY_ID                      = "DEVICE_POLICY_ID";

    public static final int             DEVICE_POLICY_ID_IDX                  = 2;

    public static final String           ENABLE_READONLY                       = "ENABLE_READONLY";

    public static final int             ENABLE_READONLY_IDX                   = 3;

    public static final String           BLOCK_COPY_FILE_FROM_USB_OPERATION    = "BLOCK_COPY_FILE_FROM_USB_OPERATION";

    public static final int             BLOCK_COPY_FILE_FROM_USB_OPERATION_IDX = 4;

    public static final String           BLOCK_READ_FILE_OPERATION             = "BLOCK_READ_FILE_OPERATION";

    public static final int             BLOCK_READ_FILE_OPERATION_IDX         = 5;

    public static final String           BLOCK_MODIFY_FILE_OPERATION           = "BLOCK_MODIFY_FILE_OPERATION";

    public static final int             BLOCK_MODIFY_FILE_OPERATION_IDX       = 6;

    public static final String           BLOCK_CREATE_FILE_OPERATION           = "BLOCK_CREATE_FILE_OPERATION";

    public static final int             BLOCK_CREATE_FILE_OPERATION_IDX       = 7;

    public static final String           BLOCK_RENAME_FILE_OPERATION           = "BLOCK_RENAME_FILE_OPERATION";

    public static final int             BLOCK_RENAME_FILE_OPERATION_IDX       = 8;

    public static final String           BLOCK_DELETE_FILE_OPERATION           = "BLOCK_DELETE_FILE_OPERATION";

    public static final int             BLOCK_DELETE_FILE_OPERATION_IDX       = 9;

    public static final String           BLOCK_EXECUTE_FILE_OPERATION          = "BLOCK_EXECUTE_FILE_OPERATION";

    public static final int             BLOCK_EXECUTE_FILE_OPERATION_IDX      = 10;

    public static final String           ALLOW_ENCRYPTED_DEVICE                = "ALLOW_ENCRYPTED_DEVICE";

    public static final int             ALLOW_ENCRYPTED_DEVICE_IDX            = 11;

    public static final String           FILE_TYPE_FILTERING_ENABLED           = "FILE_TYPE_FILTERING_ENABLED";

    public static final int             FILE_TYPE_FILTERING_ENABLED_IDX       = 12;

    public static final String           BLOCK_CREATE_FILE_SIZE                = "BLOCK_CREATE_FILE_SIZE";

    public static final int             BLOCK_CREATE_FILE_SIZE_IDX            = 13;

    /**
     * Last column, so its index of 14 is also the column count; it has the same index in
     * FILEACCESSCONTROL.
     */
    public static final String           BLOCK_FILE_TRANSFER_BLUETOOTH         = "BLOCK_FILE_TRANSFER_BLUETOOTH";

    public static final int             BLOCK_FILE_TRANSFER_BLUETOOTH_IDX     = 14;
}
