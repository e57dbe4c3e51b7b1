/*
 * Constants for the WhitelistToVendor table: four columns indexed 1 to 4, pairing a WHITELIST_ID
 * with a VENDOR_ID and a SUPPORTED_DEVICE_TYPE_ID.
 */
package com.adventnet.dcm;

public final class WHITELISTTOVENDOR
{
	private WHITELISTTOVENDOR()
	{
	}
	public static final String TABLE="WhitelistToVendor";
	public static final String WHITELIST_VENDOR_ID="WHITELIST_VENDOR_ID";
	public static final int WHITELIST_VENDOR_ID_IDX=1;
	public static final String WHITELIST_ID="WHITELIST_ID";
	public static final int WHITELIST_ID_IDX=2;
	/**
	 * VENDOR_ID matches the column name used in TempVendorDetail and TempDevProdDetail.
	 */
	public static final String VENDOR_ID="VENDOR_ID";
	public static final int VENDOR_ID_IDX=3;
	public static final String SUPPORTED_DEVICE_TYPE_ID="SUPPORTED_DEVICE_TYPE_ID";
	public static final int SUPPORTED_DEVICE_TYPE_ID_IDX=4;
}
