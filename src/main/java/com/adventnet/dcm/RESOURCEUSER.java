/*
 * Names the ResourceUser table and three columns, indexed 1 to 3. RESOURCE_USER_ID is the column
 * string that the ResourceUser relation tables carry.
 */
package com.adventnet.dcm;

public final class RESOURCEUSER
 {
	private RESOURCEUSER()
	 {
	 }
	public static final String TABLE = "ResourceUser";
	public static final String RESOURCE_USER_ID = "RESOURCE_USER_ID";
	public static final int RESOURCE_USER_ID_IDX			= 1;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX			= 2;
	public static final String USER_ID = "USER_ID";
	public static final int USER_ID_IDX			= 3;
}
