/*
 * Holds the SupportedDeviceTypes table name and its three column names, each followed by an index
 * constant numbered 1 to 3 in the order declared.
 */
package com.adventnet.dcm;

public final class SUPPORTEDDEVICETYPES
{
	private SUPPORTEDDEVICETYPES()
	{
	}
	public static final String TABLE="SupportedDeviceTypes";
	public static final String SUPPORTED_ID="SUPPORTED_ID";
	public static final int SUPPORTED_ID_IDX=1;
	public static final String DEVICE_TYPE_ID="DEVICE_TYPE_ID";
	public static final int DEVICE_TYPE_ID_IDX=2;
	public static final String PRIORITY="PRIORITY";
	public static final int PRIORITY_IDX=3;
}
