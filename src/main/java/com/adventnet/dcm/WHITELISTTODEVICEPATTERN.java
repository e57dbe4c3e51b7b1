/*
 * Constants for the WhitelistToDevicePattern table: four columns indexed 1 to 4 that tie a
 * WHITELIST_ID to a DEVICE_INSTANCE_PATTERN_ID and a SUPPORTED_DEVICE_TYPE_ID.
 */
package com.adventnet.dcm;

public final class WHITELISTTODEVICEPATTERN
{
	private WHITELISTTODEVICEPATTERN()
	{
	}
	public static final String TABLE="WhitelistToDevicePattern";
	public static final String WHITELIST_PATTERN_ID="WHITELIST_PATTERN_ID";
	public static final int WHITELIST_PATTERN_ID_IDX=1;
	public static final String WHITELIST_ID="WHITELIST_ID";
	public static final int WHITELIST_ID_IDX=2;
	/**
	 * Laid out like WhitelistToDevice, with a pattern id at index 3 where that table has a device
	 * instance id.
	 */
	public static final String DEVICE_INSTANCE_PATTERN_ID="DEVICE_INSTANCE_PATTERN_ID";
	public static final int DEVICE_INSTANCE_PATTERN_ID_IDX=3;
	public static final String SUPPORTED_DEVICE_TYPE_ID="SUPPORTED_DEVICE_TYPE_ID";
	public static final int SUPPORTED_DEVICE_TYPE_ID_IDX=4;
}
