/*
 * Names the two-column table "FileExtnToGroupRel", which has no ID column of its own: EXT_GRP_ID
 * sits at position 1, as in FILEEXTENSIONGROUP. EXT_CUSTOMER_ID sits at 2 here but at 1 in
 * FILEEXTNTOCUSTOMERREL.
 */
package com.adventnet.dcm;

public final class FILEEXTNTOGROUPREL
{
    private FILEEXTNTOGROUPREL()
    {
    }

    public static final String TABLE = "FileExtnToGroupRel";

    public static final String           EXT_GRP_ID                            = "EXT_GRP_ID";

    public static final int             EXT_GRP_ID_IDX                        = 1;

    public static final String           EXT_CUSTOMER_ID                       = "EXT_CUSTOMER_ID";

    public static final int             EXT_CUSTOMER_ID_IDX                   = 2;
}
