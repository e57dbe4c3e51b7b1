/*
 * Names the three-column table "FileExtnToCustomerRel": its own EXT_CUSTOMER_ID first, then EXT_ID
 * and CUSTOMER_ID, whose names also appear in FILEEXTENSIONS and FILEEXTENSIONGROUP.
 * EXT_CUSTOMER_ID recurs in FILEEXTNTOGROUPREL.
 */
package com.adventnet.dcm;

public final class FILEEXTNTOCUSTOMERREL
{
    private FILEEXTNTOCUSTOMERREL()
    {
    }

    public static final String TABLE = "FileExtnToCustomerRel";

    public static final String           EXT_CUSTOMER_ID                       = "EXT_CUSTOMER_ID";

    public static final int             EXT_CUSTOMER_ID_IDX                   = 1;

    public static final String           EXT_ID                                = "EXT_ID";

    public static final int             EXT_ID_IDX                            = 2;

    public static final String           CUSTOMER_ID                           = "CUSTOMER_ID";

    public static final int             CUSTOMER_ID_IDX                       = 3;
}
