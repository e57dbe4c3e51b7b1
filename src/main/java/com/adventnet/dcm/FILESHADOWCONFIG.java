/*
 * Names the table "FileShadowConfig" and its four columns, with positions 1 to 4 in declaration
 * order. Its key, FILESHADOW_CONFIG_ID, is also the column name at position 2 in
 * DPTDFILESHADOWREL, FILESHADOWTOEXCLEXTNREL and FSCONFIGTORSPATHREL.
 */
package com.adventnet.dcm;

public final class FILESHADOWCONFIG
{
    /**
     * The private constructor blocks instantiation.
     */
    private FILESHADOWCONFIG()
    {
    }

    public static final String TABLE = "FileShadowConfig";

    public static final String           FILESHADOW_CONFIG_ID                  = "FILESHADOW_CONFIG_ID";

    public static final int             FILESHADOW_CONFIG_ID_IDX              = 1;

    public static final String           MAX_FILE_SHADOW_SIZE                  = "MAX_FILE_SHADOW_SIZE";

    public static final int             MAX_FILE_SHADOW_SIZE_IDX              = 2;

    public static final String           INCLUDE_HIDDEN_FILES                  = "INCLUDE_HIDDEN_FILES";

    public static final int             INCLUDE_HIDDEN_FILES_IDX              = 3;

    public static final String           INCLUDE_SUB_DIRECTORIES               = "INCLUDE_SUB_DIRECTORIES";

    public static final int             INCLUDE_SUB_DIRECTORIES_IDX           = 4;
}
