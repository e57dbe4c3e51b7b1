/*
 * Names the ResourceUserTDTOFileExtn table and three columns, indexed 1 to 3. Its key string is
 * RESOURCE_TD_FEXT_ID, which differs from the RESOURCE_FEXT_ID key of the other FileExtn tables.
 */
package com.adventnet.dcm;

public final class RESOURCEUSERTDTOFILEEXTN
 {
	private RESOURCEUSERTDTOFILEEXTN()
	 {
	 }
	public static final String TABLE = "ResourceUserTDTOFileExtn";
	public static final String RESOURCE_TD_FEXT_ID = "RESOURCE_TD_FEXT_ID";
	public static final int RESOURCE_TD_FEXT_ID_IDX			= 1;
	public static final String RESOURCE_USER_TD_ID = "RESOURCE_USER_TD_ID";
	public static final int RESOURCE_USER_TD_ID_IDX			= 2;
	public static final String EXT_ID = "EXT_ID";
	public static final int EXT_ID_IDX			= 3;
}
