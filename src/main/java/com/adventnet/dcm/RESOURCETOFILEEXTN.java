/*
 * Names the ResourceTOFileExtn table and three columns, indexed 1 to 3. EXT_ID is the same column
 * string that PolicyToFileExtension uses at index 3.
 */
package com.adventnet.dcm;

public final class RESOURCETOFILEEXTN
 {
	private RESOURCETOFILEEXTN()
	 {
	 }
	public static final String TABLE = "ResourceTOFileExtn";
	public static final String RESOURCE_FEXT_ID = "RESOURCE_FEXT_ID";
	public static final int RESOURCE_FEXT_ID_IDX			= 1;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX			= 2;
	public static final String EXT_ID = "EXT_ID";
	public static final int EXT_ID_IDX			= 3;
}
