/*
 * Names the ResourceUserToDeviceStatusRel table and five columns, indexed 1 to 5. It repeats the
 * columns of ResourceToDeviceStatusRel with USER_ID added at 3, so SUPPORTED_DEVICE_TYPE_ID and
 * STATUS_ID take indexes 4 and 5 here instead of 3 and 4.
 */
package com.adventnet.dcm;

public final class RESOURCEUSERTODEVICESTATUSREL
 {
	private RESOURCEUSERTODEVICESTATUSREL()
	 {
	 }
	public static final String TABLE = "ResourceUserToDeviceStatusRel";
	public static final String USER_DEVICE_ID = "USER_DEVICE_ID";
	public static final int USER_DEVICE_ID_IDX			= 1;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX			= 2;
	public static final String USER_ID = "USER_ID";
	public static final int USER_ID_IDX			= 3;
	public static final String SUPPORTED_DEVICE_TYPE_ID = "SUPPORTED_DEVICE_TYPE_ID";
	public static final int SUPPORTED_DEVICE_TYPE_ID_IDX			= 4;
	public static final String STATUS_ID = "STATUS_ID";
	public static final int STATUS_ID_IDX			= 5;
}
