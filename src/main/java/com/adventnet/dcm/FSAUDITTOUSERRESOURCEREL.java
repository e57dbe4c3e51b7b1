/*
 * Names the three-column table "FSAuditToUserResourceRel": its row ID, FILESHADOW_AUDIT_ID at 2
 * and USER_RESOURCE_ID at 3. The layout is the same as FILEAUDITTOUSERRESOURCEREL, with
 * FILESHADOW_AUDIT_ID in place of FILEAUDIT_ID.
 */
package com.adventnet.dcm;

public final class FSAUDITTOUSERRESOURCEREL
{
    private FSAUDITTOUSERRESOURCEREL()
    {
    }

    public static final String TABLE = "FSAuditToUserResourceRel";

    public static final String           FSAUDIT_USER_RESOURCE_ID              = "FSAUDIT_USER_RESOURCE_ID";

    public static final int             FSAUDIT_USER_RESOURCE_ID_IDX          = 1;

    public static final String           FILESHADOW_AUDIT_ID                   = "FILESHADOW_AUDIT_ID";

    public static final int             FILESHADOW_AUDIT_ID_IDX               = 2;

    public static final String           USER_RESOURCE_ID                      = "USER_RESOURCE_ID";

    public static final int             USER_RESOURCE_ID_IDX                  = 3;
}
