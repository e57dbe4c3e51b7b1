/*
 * Names the DeviceAuditToUserResourceRel table and three columns at positions 1 to 3.
 * DEVICEAUDIT_ID is at 2 here rather than at 1 as in DEVICEAUDITEVENTS.
 */
package com.adventnet.dcm;

public final class DEVICEAUDITTOUSERRESOURCEREL 
{
	private DEVICEAUDITTOUSERRESOURCEREL()
	{}
	public static final String TABLE = "DeviceAuditToUserResourceRel";
	
	public static final String DEVICEAUDIT_USER_ID = "DEVICEAUDIT_USER_ID";
	public static final int DEVICEAUDIT_USER_ID_IDX = 1;
	
	public static final String DEVICEAUDIT_ID = "DEVICEAUDIT_ID";
	public static final int DEVICEAUDIT_ID_IDX = 2;
	
	public static final String USER_RESOURCE_ID = "USER_RESOURCE_ID";
	public static final int USER_RESOURCE_ID_IDX = 3;
}
