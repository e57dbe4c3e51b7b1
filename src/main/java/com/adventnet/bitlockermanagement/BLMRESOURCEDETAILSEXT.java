/*
 * Names the BLMResourceDetailsExt table and its six columns, each with an _IDX counting from 1 in
 * declaration order.
 */
package com.adventnet.bitlockermanagement;

public final class BLMRESOURCEDETAILSEXT {

    public static final String TABLE = "BLMResourceDetailsExt";
    /**
     * RESOURCE_ID is index 1 here, while BLMRESOURCEDETAIL puts it at 2, behind BRD_ID.
     */
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 1;
    public static final String OS_SUPPORT = "OS_SUPPORT";
    public static final int OS_SUPPORT_IDX = 2;
    public static final String GPO_SUPPORT = "GPO_SUPPORT";
    public static final int GPO_SUPPORT_IDX = 3;
    public static final String BIOS_TYPE = "BIOS_TYPE";
    public static final int BIOS_TYPE_IDX = 4;
    public static final String TPM_STATUS = "TPM_STATUS";
    public static final int TPM_STATUS_IDX = 5;
    public static final String PREREQUISITE_STATUS = "PREREQUISITE_STATUS";
    public static final int PREREQUISITE_STATUS_IDX = 6;

    private BLMRESOURCEDETAILSEXT() {
    }
}
