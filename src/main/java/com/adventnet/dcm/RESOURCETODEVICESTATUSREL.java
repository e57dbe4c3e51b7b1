/*
 * Names the ResourceToDeviceStatusRel table and four columns, indexed 1 to 4.
 * ResourceUserToDeviceStatusRel repeats these columns with USER_ID inserted, which moves
 * SUPPORTED_DEVICE_TYPE_ID and STATUS_ID one index later in that table.
 */
package com.adventnet.dcm;

public final class RESOURCETODEVICESTATUSREL
 {
	private RESOURCETODEVICESTATUSREL()
	 {
	 }
	public static final String TABLE = "ResourceToDeviceStatusRel";
	public static final String RESOURCE_DEVICE_ID = "RESOURCE_DEVICE_ID";
	public static final int RESOURCE_DEVICE_ID_IDX			= 1;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX			= 2;
	public static final String SUPPORTED_DEVICE_TYPE_ID = "SUPPORTED_DEVICE_TYPE_ID";
	public static final int SUPPORTED_DEVICE_TYPE_ID_IDX			= 3;
	public static final String STATUS_ID = "STATUS_ID";
	public static final int STATUS_ID_IDX			= 4;
}
