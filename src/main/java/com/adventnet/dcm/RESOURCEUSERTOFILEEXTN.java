/*
 * Names the ResourceUserTOFileExtn table and three columns, indexed 1 to 3. Its key string
 * RESOURCE_FEXT_ID is the same one that ResourceTOFileExtn uses.
 */
package com.adventnet.dcm;

public final class RESOURCEUSERTOFILEEXTN
 {
	private RESOURCEUSERTOFILEEXTN()
	 {
	 }
	public static final String TABLE = "ResourceUserTOFileExtn";
	public static final String RESOURCE_FEXT_ID = "RESOURCE_FEXT_ID";
	public static final int RESOURCE_FEXT_ID_IDX			= 1;
	public static final String RESOURCE_USER_ID = "RESOURCE_USER_ID";
	public static final int RESOURCE_USER_ID_IDX			= 2;
	public static final String EXT_ID = "EXT_ID";
	public static final int EXT_ID_IDX			= 3;
}
