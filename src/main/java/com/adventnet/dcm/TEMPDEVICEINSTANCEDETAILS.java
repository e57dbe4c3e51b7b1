/*
 * Names the TempDeviceInstanceDetails table and its eight columns, each with an index from 1 to 8;
 * the column set shares DEVICE_INSTANCE_ID, PARENT_DEVICE_INSTANCE_ID, SERIAL_NUMBER and
 * CUSTOMER_ID with TempDeviceInstance.
 */
package com.adventnet.dcm;

public final class TEMPDEVICEINSTANCEDETAILS
{
	private TEMPDEVICEINSTANCEDETAILS()
	{
	}
	public static final String TABLE="TempDeviceInstanceDetails";
	public static final String DEVICE_INSTANCE_DETAILS_ID="DEVICE_INSTANCE_DETAILS_ID";
	public static final int DEVICE_INSTANCE_DETAILS_ID_IDX=1;
	/**
	 * Same column name as TempDeviceInstance's first column, but here it sits at index 2 rather
	 * than 1, so an index constant from one table cannot stand in for another's.
	 */
	public static final String DEVICE_INSTANCE_ID="DEVICE_INSTANCE_ID";
	public static final int DEVICE_INSTANCE_ID_IDX=2;
	public static final String CUSTOMER_ID="CUSTOMER_ID";
	public static final int CUSTOMER_ID_IDX=3;
	public static final String DEVICE_TYPE_ID="DEVICE_TYPE_ID";
	public static final int DEVICE_TYPE_ID_IDX=4;
	public static final String VENDOR_ID="VENDOR_ID";
	public static final int VENDOR_ID_IDX=5;
	public static final String PRODUCT_ID="PRODUCT_ID";
	public static final int PRODUCT_ID_IDX=6;
	public static final String PARENT_DEVICE_INSTANCE_ID="PARENT_DEVICE_INSTANCE_ID";
	public static final int PARENT_DEVICE_INSTANCE_ID_IDX=7;
	public static final String SERIAL_NUMBER="SERIAL_NUMBER";
	public static final int SERIAL_NUMBER_IDX=8;
}
