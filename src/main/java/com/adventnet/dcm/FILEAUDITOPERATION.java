/*
 * Names the table "FileAuditOperation" and its seventeen columns, with 1-based positions 1 to 17
 * in declaration order. FILEAUDIT_ID, at position 1, is also named in FILEAUDITTOUSERRESOURCEREL,
 * and the last column, EXT_ID, shares its name with the key of FILEEXTENSIONS. RESOURCE_ID,
 * DEVICE_NAME and DEVICE_INSTANCE_ID also appear in FILESHADOWAUDIT, but at other positions.
 * EVENT_TYPE shares both its name and its position 3 with FILESHADOWINFO.
 */
package com.adventnet.dcm;

public final class FILEAUDITOPERATION
{
    /**
     * A private constructor on a final class prevents instances; every member is used statically.
     */
    private FILEAUDITOPERATION()
    {
    }

    public static final String TABLE = "FileAuditOperation";

    public static final String           FILEAUDIT_ID                          = "FILEAUDIT_ID";

    public static final int             FILEAUDIT_ID_IDX                      = 1;

    /**
     * Position 2 here but 6 in FILESHADOWAUDIT, which uses the same column name.
     */
    public static final String           RESOURCE_ID                           = "RESOURCE_ID";

    public static final int             RESOURCE_ID_IDX                       = 2;

    public static final String           EVENT_TYPE                            = "EVENT_TYPE";

    public static final int             EVENT_TYPE_IDX                        = 3;

    /**
     * Spelled without an underscore, unlike FILE_NAME in FILESHADOWINFO; the two strings differ,
     * so one constant cannot stand in for the other.
     */
    public static final String           FILENAME                              = "FILENAME";

    public static final int             FILENAME_IDX                          = 4;

    public static final String           NEW_FILENAME                          = "NEW_FILENAME";

    public static final int             NEW_FILENAME_IDX                      = 5;

    public static final String           PROCESSNAME                           = "PROCESSNAME";

    public static final int             PROCESSNAME_IDX                       = 6;

    public static final String           FILESIZE                              = "FILESIZE";

    public static final int             FILESIZE_IDX                          = 7;

    /**
     * The same name sits at position 4 in FILEEXTENSIONGROUP, against 8 here.
     */
    public static final String           CREATED_TIME                          = "CREATED_TIME";

    public static final int             CREATED_TIME_IDX                      = 8;

    public static final String           MODIFIED_TIME                         = "MODIFIED_TIME";

    public static final int             MODIFIED_TIME_IDX                     = 9;

    public static final String           ACCESSED_TIME                         = "ACCESSED_TIME";

    public static final int             ACCESSED_TIME_IDX                     = 10;

    public static final String           EVENT_NOTIFIED_TIME                   = "EVENT_NOTIFIED_TIME";

    public static final int             EVENT_NOTIFIED_TIME_IDX               = 11;

    public static final String           OPERATION_BLOCKED                     = "OPERATION_BLOCKED";

    public static final int             OPERATION_BLOCKED_IDX                 = 12;

    public static final String           IS_DIRECTORY                          = "IS_DIRECTORY";

    public static final int             IS_DIRECTORY_IDX                      = 13;

    public static final String           DRIVE_LETTER                          = "DRIVE_LETTER";

    public static final int             DRIVE_LETTER_IDX                      = 14;

    /**
     * Position 15 here but 3 in FILESHADOWAUDIT; DEVICE_INSTANCE_ID is likewise 16 here against 2
     * there.
     */
    public static final String           DEVICE_NAME                           = "DEVICE_NAME";

    public static final int             DEVICE_NAME_IDX                       = 15;

    public static final String           DEVICE_INSTANCE_ID                    = "DEVICE_INSTANCE_ID";

    public static final int             DEVICE_INSTANCE_ID_IDX                = 16;

    /**
     * Last column, so index 17 is the column count. The name matches the key of FILEEXTENSIONS and
     * columns in FILEEXTNTOCUSTOMERREL and POLICYTDTOFILEEXTENSION.
     */
    public static final String           EXT_ID                                = "EXT_ID";

    public static final int             EXT_ID_IDX                            = 17;
}
