/*
 * Names the table "FileShadowAudit" and its six columns, with positions 1 to 6 in declaration
 * order. Its key name, FILESHADOW_AUDIT_ID, also appears at position 2 in both FILESHADOWINFO and
 * FSAUDITTOUSERRESOURCEREL. DEVICE_INSTANCE_ID, DEVICE_NAME and RESOURCE_ID share names with
 * FILEAUDITOPERATION columns that sit at other positions.
 */
package com.adventnet.dcm;

public final class FILESHADOWAUDIT
{
    /**
     * The private constructor blocks instantiation.
     */
    private FILESHADOWAUDIT()
    {
    }

    public static final String TABLE = "FileShadowAudit";

    public static final String           FILESHADOW_AUDIT_ID                   = "FILESHADOW_AUDIT_ID";

    public static final int             FILESHADOW_AUDIT_ID_IDX               = 1;

    public static final String           DEVICE_INSTANCE_ID                    = "DEVICE_INSTANCE_ID";

    public static final int             DEVICE_INSTANCE_ID_IDX                = 2;

    public static final String           DEVICE_NAME                           = "DEVICE_NAME";

    public static final int             DEVICE_NAME_IDX                       = 3;

    public static final String           CONNECTED_TIME                        = "CONNECTED_TIME";

    public static final int             CONNECTED_TIME_IDX                    = 4;

    public static final String           TERMINATED_TIME                       = "TERMINATED_TIME";

    public static final int             TERMINATED_TIME_IDX                   = 5;

    public static final String           RESOURCE_ID                           = "RESOURCE_ID";

    public static final int             RESOURCE_ID_IDX                       = 6;
}
