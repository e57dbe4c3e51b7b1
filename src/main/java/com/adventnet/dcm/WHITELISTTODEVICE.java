/*
 * Names the WhitelistToDevice table, whose four indexed columns pair a WHITELIST_ID with a
 * DEVICE_INSTANCE_ID and a SUPPORTED_DEVICE_TYPE_ID.
 */
package com.adventnet.dcm;

public final class WHITELISTTODEVICE
{
	private WHITELISTTODEVICE()
	{
	}
	public static final String TABLE="WhitelistToDevice";
	public static final String WHITELIST_DEVICE_ID="WHITELIST_DEVICE_ID";
	public static final int WHITELIST_DEVICE_ID_IDX=1;
	public static final String WHITELIST_ID="WHITELIST_ID";
	public static final int WHITELIST_ID_IDX=2;
	public static final String DEVICE_INSTANCE_ID="DEVICE_INSTANCE_ID";
	public static final int DEVICE_INSTANCE_ID_IDX=3;
	/**
	 * Same column name and index 4 as in WhitelistToDevicePattern and WhitelistToVendor.
	 */
	public static final String SUPPORTED_DEVICE_TYPE_ID="SUPPORTED_DEVICE_TYPE_ID";
	public static final int SUPPORTED_DEVICE_TYPE_ID_IDX=4;
}
