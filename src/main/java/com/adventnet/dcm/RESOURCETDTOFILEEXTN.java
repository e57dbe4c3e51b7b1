/*
 * Names the ResourceTDTOFileExtn table and three columns, indexed 1 to 3. Its key string
 * RESOURCE_FEXT_ID is identical to the key in ResourceTOFileExtn.
 */
package com.adventnet.dcm;

public final class RESOURCETDTOFILEEXTN
 {
	private RESOURCETDTOFILEEXTN()
	 {
	 }
	public static final String TABLE = "ResourceTDTOFileExtn";
	public static final String RESOURCE_FEXT_ID = "RESOURCE_FEXT_ID";
	public static final int RESOURCE_FEXT_ID_IDX			= 1;
	public static final String RESOURCE_TD_ID = "RESOURCE_TD_ID";
	public static final int RESOURCE_TD_ID_IDX			= 2;
	public static final String EXT_ID = "EXT_ID";
	public static final int EXT_ID_IDX			= 3;
}
