/*
 * Names the three-column table "FSConfigToRSPathRel": its row ID, FILESHADOW_CONFIG_ID at 2 as in
 * the other config relations, and REMOTE_SHADOW_PATH at 3. REMOTE_SHADOW_PATH is at position 11 in
 * FILESHADOWINFO.
 */
package com.adventnet.dcm;

public final class FSCONFIGTORSPATHREL
{
    private FSCONFIGTORSPATHREL()
    {
    }

    public static final String TABLE = "FSConfigToRSPathRel";

    public static final String           FSCONFIG_RSPATH_REL_ID                = "FSCONFIG_RSPATH_REL_ID";

    public static final int             FSCONFIG_RSPATH_REL_ID_IDX            = 1;

    public static final String           FILESHADOW_CONFIG_ID                  = "FILESHADOW_CONFIG_ID";

    public static final int             FILESHADOW_CONFIG_ID_IDX              = 2;

    public static final String           REMOTE_SHADOW_PATH                    = "REMOTE_SHADOW_PATH";

    public static final int             REMOTE_SHADOW_PATH_IDX                = 3;
}
