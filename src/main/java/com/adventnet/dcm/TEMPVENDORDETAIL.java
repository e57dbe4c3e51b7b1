/*
 * Holds the TempVendorDetail table name and its three columns, keeping both VENDOR_ID and
 * VENDOR_HEX_ID, with indexes 1 to 3.
 */
package com.adventnet.dcm;

public final class TEMPVENDORDETAIL
{
	private TEMPVENDORDETAIL()
	{
	}
	public static final String TABLE="TempVendorDetail";
	public static final String VENDOR_ID="VENDOR_ID";
	public static final int VENDOR_ID_IDX=1;
	public static final String VENDOR_HEX_ID="VENDOR_HEX_ID";
	public static final int VENDOR_HEX_ID_IDX=2;
	public static final String VENDOR_NAME="VENDOR_NAME";
	public static final int VENDOR_NAME_IDX=3;
}
