/*
 * Names the table "DPTDFileAccessControl" and its thirteen columns, with 1-based positions 1 to 13
 * in declaration order. Columns 3 to 13 have the same names and the same positions as in
 * DPFILEACCESSCONTROL. Only the first two columns differ (DPTD_FAC_ID and POLICY_TD_ID), and there
 * is no BLOCK_FILE_TRANSFER_BLUETOOTH column.
 */
package com.adventnet.dcm;

public final class DPTDFILEACCESSCONTROL
{
    /**
     * A private constructor on a final class blocks instantiation and subclassing, leaving only
     * static use.
     */
    private DPTDFILEACCESSCONTROL()
    {
    }

    public static final String TABLE = "DPTDFileAccessControl";

    public static final String           DPTD_FAC_ID                           = "DPTD_FAC_ID";

    public static final int             DPTD_FAC_ID_IDX                       = 1;

    /**
     * The same column name appears in DPTDFILESHADOWREL at position 3 and in
     * POLICYTDTOFILEEXTENSION at position 2. Because the positions differ, each class's own _IDX
     * must be used.
     */
    public static final String           POLICY_TD_ID                          = "POLICY_TD_ID";

    public static final int             POLICY_TD_ID_IDX                      = 2;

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

    /**
     * Last column here, so index 13 is also the column count.
     */
    public static final String           BLOCK_CREATE_FILE_SIZE                = "BLOCK_CREATE_FILE_SIZE";

    public static final int             BLOCK_CREATE_FILE_SIZE_IDX            = 13;
}
