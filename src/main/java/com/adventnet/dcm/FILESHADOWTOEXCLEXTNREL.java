/*
 * Names the three-column table "FileShadowToExclExtnRel": its own row ID, then
 * FILESHADOW_CONFIG_ID as in FILESHADOWCONFIG, then EXCLUDED_EXTN_ID. That last name differs from
 * the EXT_ID that FILEEXTENSIONS uses.
 */
package com.adventnet.dcm;

public final class FILESHADOWTOEXCLEXTNREL
{
    private FILESHADOWTOEXCLEXTNREL()
    {
    }

    public static final String TABLE = "FileShadowToExclExtnRel";

    public static final String           FILESHADOW_EXCL_EXTN_ID               = "FILESHADOW_EXCL_EXTN_ID";

    public static final int             FILESHADOW_EXCL_EXTN_ID_IDX           = 1;

    public static final String           FILESHADOW_CONFIG_ID                  = "FILESHADOW_CONFIG_ID";

    public static final int             FILESHADOW_CONFIG_ID_IDX              = 2;

    public static final String           EXCLUDED_EXTN_ID                      = "EXCLUDED_EXTN_ID";

    public static final int             EXCLUDED_EXTN_ID_IDX                  = 3;
}
