/*
 * Names the ResourceUserTOFileAccess table and three columns, indexed 1 to 3. It mirrors
 * ResourceTOFileAccess, with RESOURCE_USER_ID in place of RESOURCE_ID at index 2.
 */
package com.adventnet.dcm;

public final class RESOURCEUSERTOFILEACCESS
 {
	private RESOURCEUSERTOFILEACCESS()
	 {
	 }
	public static final String TABLE = "ResourceUserTOFileAccess";
	public static final String RESOURCE_USER_FAC_ID = "RESOURCE_USER_FAC_ID";
	public static final int RESOURCE_USER_FAC_ID_IDX			= 1;
	public static final String RESOURCE_USER_ID = "RESOURCE_USER_ID";
	public static final int RESOURCE_USER_ID_IDX			= 2;
	public static final String FAC_ID = "FAC_ID";
	public static final int FAC_ID_IDX			= 3;
}
