/*
 * Names the ResToBLMErrorStatus table and its five columns, each with an _IDX counting from 1 in
 * declaration order.
 */
package com.adventnet.bitlockermanagement;

public final class RESTOBLMERRORSTATUS
{
    public static final String TABLE = "ResToBLMErrorStatus";
    public static final String ERRORSTATUS_ID = "ERRORSTATUS_ID";
    public static final int ERRORSTATUS_ID_IDX = 1;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2;
    public static final String STATUS = "STATUS";
    public static final int STATUS_IDX = 3;
    public static final String REMARKS = "REMARKS";
    public static final int REMARKS_IDX = 4;
    public static final String POSTED_TIME = "POSTED_TIME";
    public static final int POSTED_TIME_IDX = 5;
    
    /**
     * The private constructor blocks instantiation, so the class serves only as a holder of static
     * constants.
     */
    private RESTOBLMERRORSTATUS()
	{
		
	}
}
