/*
 * Names the table "FileAccessControl" and its fourteen columns, with 1-based positions 1 to 14 in
 * declaration order. There is no policy-ID column, so each column shared with DPFILEACCESSCONTROL
 * from ENABLE_READONLY to BLOCK_CREATE_FILE_SIZE sits one position earlier here, for example
 * ENABLE_READONLY at 2 here and 3 there. DISABLE_AUTORUN, at position 13, appears in no other
 * class shown.
 */
package com.adventnet.dcm;

public final class FILEACCESSCONTROL
{
    /**
     * A private constructor on a final class blocks instantiation and subclassing.
     */
    private FILEACCESSCONTROL()
    {
    }

    public static final String TABLE = "FileAccessControl";

    /**
     * The key column comes first, at index 1, with no preceding policy column.
     */
    public static final String           FAC_ID                                = "FAC_ID";

    public static final int             FAC_ID_IDX                            = 1;

    public static final String           ENABLE_READONLY                       = "ENABLE_READONLY";

    public static final int             ENABLE_READONLY_IDX                   = 2;

    public static final String           BLOCK_COPY_FILE_FROM_USB_OPERATION    = "BLOCK_COPY_FILE_FROM_USB_OPERATION";

    public static final int             BLOCK_COPY_FILE_FROM_USB_OPERATION_IDX = 3;

    public static final String           BLOCK_READ_FILE_OPERATION             = "BLOCK_READ_FILE_OPERATION";

    public static final int             BLOCK_READ_FILE_OPERATION_IDX         = 4;

    public static final String           BLOCK_MODIFY_FILE_OPERATION           = "BLOCK_MODIFY_FILE_OPERATION";

    public static final int             BLOCK_MODIFY_FILE_OPERATION_IDX       = 5;

    public static final String           BLOCK_CREATE_FILE_OPERATION           = "BLOCK_CREATE_FILE_OPERATION";

    public static final int             BLOCK_CREATE_FILE_OPERATION_IDX       = 6;

    public static final String           BLOCK_RENAME_FILE_OPERATION           = "BLOCK_RENAME_FILE_OPERATION";

    public static final int             BLOCK_RENAME_FILE_OPERATION_IDX       = 7;

    public static final String           BLOCK_DELETE_FILE_OPERATION           = "BLOCK_DELETE_FILE_OPERATION";

    public static final int             BLOCK_DELETE_FILE_OPERATION_IDX       = 8;

    public static final String           BLOCK_EXECUTE_FILE_OPERATION          = "BLOCK_EXECUTE_FILE_OPERATION";

    public static final int             BLOCK_EXECUTE_FILE_OPERATION_IDX      = 9;

    public static final String           ALLOW_ENCRYPTED_DEVICE                = "ALLOW_ENCRYPTED_DEVICE";

    public static final int             ALLOW_ENCRYPTED_DEVICE_IDX            = 10;

    public static final String           FILE_TYPE_FILTERING_ENABLED           = "FILE_TYPE_FILTERING_ENABLED";

    public static final int             FILE_TYPE_FILTERING_ENABLED_IDX       = 11;

    public static final String           BLOCK_CREATE_FILE_SIZE                = "BLOCK_CREATE_FILE_SIZE";

    public static final int             BLOCK_CREATE_FILE_SIZE_IDX            = 12;

    /**
     * Placing this column at 13 pushes BLOCK_FILE_TRANSFER_BLUETOOTH to 14, the same index it
     * reaches in DPFILEACCESSCONTROL by a different layout.
     */
    public static final String           DISABLE_AUTORUN                       = "DISABLE_AUTORUN";

    public static final int             DISABLE_AUTORUN_IDX                   = 13;

    public static final String           BLOCK_FILE_TRANSFER_BLUETOOTH         = "BLOCK_FILE_TRANSFER_BLUETOOTH";

    public static final int             BLOCK_FILE_TRANSFER_BLUETOOTH_IDX     = 14;
}
