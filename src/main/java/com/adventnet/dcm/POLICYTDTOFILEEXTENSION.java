/*
 * Names the three-column table "PolicyTDToFileExtension": its row ID, POLICY_TD_ID at 2 (also 2 in
 * DPTDFILEACCESSCONTROL, 3 in DPTDFILESHADOWREL) and EXT_ID at 3, the key name in FILEEXTENSIONS.
 */
package com.adventnet.dcm;

public final class POLICYTDTOFILEEXTENSION
{
    private POLICYTDTOFILEEXTENSION()
    {
    }

    public static final String TABLE = "PolicyTDToFileExtension";

    public static final String           POLICY_FILEEXTN_ID                    = "POLICY_FILEEXTN_ID";

    public static final int             POLICY_FILEEXTN_ID_IDX                = 1;

    public static final String           POLICY_TD_ID                          = "POLICY_TD_ID";

    public static final int             POLICY_TD_ID_IDX                      = 2;

    public static final String           EXT_ID                                = "EXT_ID";

    public static final int             EXT_ID_IDX                            = 3;
}
