/*
 * Names the three-column table "DPTDFileShadowRel". After its own ID it pairs
 * FILESHADOW_CONFIG_ID, the key name in FILESHADOWCONFIG, with POLICY_TD_ID, a name also used in
 * DPTDFILEACCESSCONTROL.
 */
package com.adventnet.dcm;

public final class DPTDFILESHADOWREL
{
    /**
     * The private constructor keeps this holder from being instantiated.
     */
    private DPTDFILESHADOWREL()
    {
    }

    public static final String TABLE = "DPTDFileShadowRel";

    public static final String           DPTD_FILESHADOW_ID                    = "DPTD_FILESHADOW_ID";

    public static final int             DPTD_FILESHADOW_ID_IDX                = 1;

    public static final String           FILESHADOW_CONFIG_ID                  = "FILESHADOW_CONFIG_ID";

    public static final int             FILESHADOW_CONFIG_ID_IDX              = 2;

    public static final String           POLICY_TD_ID                          = "POLICY_TD_ID";

    public static final int             POLICY_TD_ID_IDX                      = 3;
}
