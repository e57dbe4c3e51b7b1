/*
 * Names the two-column table "FileShadowRemarks": FILE_SHADOW_REMARK_ID at position 1 and
 * FILE_SHADOW_REMARKS at 2. The latter's name differs from FILESHADOWINFO's REMARKS column.
 */
package com.adventnet.dcm;

public final class FILESHADOWREMARKS
{
    private FILESHADOWREMARKS()
    {
    }

    public static final String TABLE = "FileShadowRemarks";

    public static final String           FILE_SHADOW_REMARK_ID                 = "FILE_SHADOW_REMARK_ID";

    public static final int             FILE_SHADOW_REMARK_ID_IDX             = 1;

    public static final String           FILE_SHADOW_REMARKS                   = "FILE_SHADOW_REMARKS";

    public static final int             FILE_SHADOW_REMARKS_IDX               = 2;
}
