/*
 * Names the WhitelistToDeviceType table and its three columns, indexed 1 to 3; unlike the other
 * WhitelistTo tables, SUPPORTED_DEVICE_TYPE_ID here sits at index 3, not 4.
 */
package com.adventnet.dcm;

public final class WHITELISTTODEVICETYPE
{
	private WHITELISTTODEVICETYPE()
	{
	}
	public static final String TABLE="WhitelistToDeviceType";
	public static final String WHITELIST_TYPE_ID="WHITELIST_TYPE_ID";
	public static final int WHITELIST_TYPE_ID_IDX=1;
	public static final String WHITELIST_ID="WHITELIST_ID";
	public static final int WHITELIST_ID_IDX=2;
	public static final String SUPPORTED_DEVICE_TYPE_ID="SUPPORTED_DEVICE_TYPE_ID";
	public static final int SUPPORTED_DEVICE_TYPE_ID_IDX=3;
}
