/*
 * Names the three-column table "FileAuditToUserResourceRel": its own ID first, then FILEAUDIT_ID
 * and then USER_RESOURCE_ID. FILEAUDIT_ID is at position 1 in FILEAUDITOPERATION but at 2 here.
 */
package com.adventnet.dcm;

public final class FILEAUDITTOUSERRESOURCEREL
{
    /**
     * The private constructor blocks instantiation.
     */
    private FILEAUDITTOUSERRESOURCEREL()
    {
    }

    public static final String TABLE = "FileAuditToUserResourceRel";

    public static final String           FILEAUDIT_USER_ID                     = "FILEAUDIT_USER_ID";

    public static final int             FILEAUDIT_USER_ID_IDX                 = 1;

    public static final String           FILEAUDIT_ID                          = "FILEAUDIT_ID";

    public static final int             FILEAUDIT_ID_IDX                      = 2;

    public static final String           USER_RESOURCE_ID                      = "USER_RESOURCE_ID";

    public static final int             USER_RESOURCE_ID_IDX                  = 3;
}
