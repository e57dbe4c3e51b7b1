/*
 * Table and column constants for TempDevProdDetail, whose five columns each carry an index counted
 * from 1 in declaration order.
 */
package com.adventnet.dcm;

public final class TEMPDEVPRODDETAIL
{
	private TEMPDEVPRODDETAIL()
	{
	}
	public static final String TABLE="TempDevProdDetail";
	public static final String DEVICE_PRODUCT_ID="DEVICE_PRODUCT_ID";
	public static final int DEVICE_PRODUCT_ID_IDX=1;
	public static final String VENDOR_ID="VENDOR_ID";
	public static final int VENDOR_ID_IDX=2;
	public static final String PRODUCT_ID="PRODUCT_ID";
	public static final int PRODUCT_ID_IDX=3;
	/**
	 * PRODUCT_HEX_ID sits beside PRODUCT_ID, the same pair of id forms that TempVendorDetail keeps
	 * for vendors.
	 */
	public static final String PRODUCT_HEX_ID="PRODUCT_HEX_ID";
	public static final int PRODUCT_HEX_ID_IDX=4;
	public static final String PRODUCT_NAME="PRODUCT_NAME";
	public static final int PRODUCT_NAME_IDX=5;
	
}
