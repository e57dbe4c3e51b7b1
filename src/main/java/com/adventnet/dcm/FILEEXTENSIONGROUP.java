/*
 * Names the table "FileExtensionGroup" and its eight columns, with positions 1 to 8 in declaration
 * order. The group key, name and description come first, then created and updated times and
 * authors, and CUSTOMER_ID comes last. EXT_GRP_ID reappears at position 1 in FILEEXTNTOGROUPREL.
 * CUSTOMER_ID reappears in FILEEXTNTOCUSTOMERREL at position 3 rather than 8.
 */
package com.adventnet.dcm;

public final class FILEEXTENSIONGROUP
{
    /**
     * The private constructor on a final class prevents instances.
     */
    private FILEEXTENSIONGROUP()
    {
    }

    public static final String TABLE = "FileExtensionGroup";

    public static final String           EXT_GRP_ID                            = "EXT_GRP_ID";

    public static final int             EXT_GRP_ID_IDX                        = 1;

    public static final String           EXT_GRP_NAME                          = "EXT_GRP_NAME";

    public static final int             EXT_GRP_NAME_IDX                      = 2;

    public static final String           EXT_GRP_DESC                          = "EXT_GRP_DESC";

    public static final int             EXT_GRP_DESC_IDX                      = 3;

    /**
     * The same name is at position 8 in FILEAUDITOPERATION, against 4 here.
     */
    public static final String           CREATED_TIME                          = "CREATED_TIME";

    public static final int             CREATED_TIME_IDX                      = 4;

    public static final String           UPDATED_TIME                          = "UPDATED_TIME";

    public static final int             UPDATED_TIME_IDX                      = 5;

    public static final String           CREATED_BY                            = "CREATED_BY";

    public static final int             CREATED_BY_IDX                        = 6;

    public static final String           UPDATED_BY                            = "UPDATED_BY";

    public static final int             UPDATED_BY_IDX                        = 7;

    /**
     * Last column, so index 8 equals the column count.
     */
    public static final String           CUSTOMER_ID                           = "CUSTOMER_ID";

    public static final int             CUSTOMER_ID_IDX                       = 8;
}
