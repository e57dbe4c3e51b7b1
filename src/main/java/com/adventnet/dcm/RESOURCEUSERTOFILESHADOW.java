/*
 * Names the ResourceUserToFileShadow table and three columns, indexed 1 to 3. It mirrors
 * ResourceToFileShadow, with RESOURCE_USER_ID at index 2 and FILESHADOW_CONFIG_ID at 3.
 */
package com.adventnet.dcm;

public final class RESOURCEUSERTOFILESHADOW
 {
	private RESOURCEUSERTOFILESHADOW()
	 {
	 }
	public static final String TABLE = "ResourceUserToFileShadow";
	public static final String RESOURCEUSER_FILESHADOW_ID = "RESOURCEUSER_FILESHADOW_ID";
	public static final int RESOURCEUSER_FILESHADOW_ID_IDX			= 1;
	public static final String RESOURCE_USER_ID = "RESOURCE_USER_ID";
	public static final int RESOURCE_USER_ID_IDX			= 2;
	public static final String FILESHADOW_CONFIG_ID = "FILESHADOW_CONFIG_ID";
	public static final int FILESHADOW_CONFIG_ID_IDX			= 3;
}
