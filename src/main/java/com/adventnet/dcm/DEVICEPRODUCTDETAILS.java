/*
 * Names the DeviceProductDetails table and five columns, with positions 1 to 5. VENDOR_ID at 2
 * uses the same name as the first column of DEVICEVENDORDETAILS.
 */
package com.adventnet.dcm;

public final class DEVICEPRODUCTDETAILS 
{
	private DEVICEPRODUCTDETAILS()
	{}
	public static final String TABLE = "DeviceProductDetails";

	public static final String DEVICE_PRODUCT_ID      =  "DEVICE_PRODUCT_ID"; 
	public static final int DEVICE_PRODUCT_ID_IDX     =  1 ;
	
	public static final String VENDOR_ID              =  "VENDOR_ID";
	public static final int VENDOR_ID_IDX             =  2 ;
	
	/**
	 * PRODUCT_ID at 3 is a different column from DEVICE_PRODUCT_ID at 1. DEVICEINSTANCEDETAILS
	 * carries PRODUCT_ID at 6.
	 */
	public static final String PRODUCT_ID             =  "PRODUCT_ID"; 
	public static final int PRODUCT_ID_IDX            =  3;
	
	public static final String PRODUCT_HEX_ID         =  "PRODUCT_HEX_ID"; 
	public static final int PRODUCT_HEX_ID_IDX        =  4;
	
    public static final String PRODUCT_NAME           =  "PRODUCT_NAME"; 
	public static final int PRODUCT_NAME_IDX          = 5 ;   // Wirelss Optical Mouse, White Bluetooth
}
