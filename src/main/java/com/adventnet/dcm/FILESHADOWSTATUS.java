/*
 * Names the two-column table "FileShadowStatus": FILE_SHADOW_STATUS_ID at position 1 and
 * FILE_SHADOW_STATUS at 2. The latter's name differs from FILESHADOWINFO's STATUS column.
 */
package com.adventnet.dcm;

public final class FILESHADOWSTATUS
{
    private FILESHADOWSTATUS()
    {
    }

    public static final String TABLE = "FileShadowStatus";

    public static final String           FILE_SHADOW_STATUS_ID                 = "FILE_SHADOW_STATUS_ID";

    public static final int             FILE_SHADOW_STATUS_ID_IDX             = 1;

    public static final String           FILE_SHADOW_STATUS                    = "FILE_SHADOW_STATUS";

    public static final int             FILE_SHADOW_STATUS_IDX                = 2;
}
