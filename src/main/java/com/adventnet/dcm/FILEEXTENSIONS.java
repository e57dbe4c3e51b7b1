/*
 * Names the two-column table "FileExtensions": EXT_ID at position 1 and EXTENSIONS at 2. EXT_ID is
 * the column name that several other tables here reuse.
 */
package com.adventnet.dcm;

public final class FILEEXTENSIONS
{
    private FILEEXTENSIONS()
    {
    }

    public static final String TABLE = "FileExtensions";

    public static final String           EXT_ID                                = "EXT_ID";

    public static final int             EXT_ID_IDX                            = 1;

    public static final String           EXTENSIONS                            = "EXTENSIONS";

    public static final int             EXTENSIONS_IDX                        = 2;
}
