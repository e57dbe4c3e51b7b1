/*
 * Supplies the DeviceInstanceDetails table name and eight column names, with positions 1 to 8. The
 * class cannot be instantiated and only exposes these constants.
 */
package com.adventnet.dcm;

public final class DEVICEINSTANCEDETAILS {
	
	private DEVICEINSTANCEDETAILS()
	{}
	public static final String TABLE = "DeviceInstanceDetails";
	
	public static final String DEVICE_INSTANCE_DETAILS_ID  =   "DEVICE_INSTANCE_DETAILS_ID";
	public static final int DEVICE_INSTANCE_DETAILS_ID_IDX = 1 ;
		
	/**
	 * DEVICE_INSTANCE_ID is column 2 here but column 1 in DEVICEINSTANCE. Likewise, SERIAL_NUMBER
	 * moves from 6 in DEVICEINSTANCE to 8 here, so code that moves values between the two tables
	 * must map each index separately.
	 */
	public static final String DEVICE_INSTANCE_ID =   "DEVICE_INSTANCE_ID";               
	public static final int DEVICE_INSTANCE_ID_IDX = 2 ;
		
	public static final String CUSTOMER_ID  =  "CUSTOMER_ID"; 
	public static final int CUSTOMER_ID_IDX =  3 ;
		
	public static final String DEVICE_TYPE_ID   =  "DEVICE_TYPE_ID"; 
	public static final int DEVICE_TYPE_ID_IDX =  4 ;
	   
	public static final String VENDOR_ID =   "VENDOR_ID";                      
	public static final int VENDOR_ID_IDX = 5 ;
      
	public static final String PRODUCT_ID  =  "PRODUCT_ID"; 
	public static final int PRODUCT_ID_IDX =  6 ;
	
	public static final String PARENT_DEVICE_INSTANCE_ID =   "PARENT_DEVICE_INSTANCE_ID";           
	public static final int PARENT_DEVICE_INSTANCE_ID_IDX = 7 ;

		
	public static final String SERIAL_NUMBER  =  "SERIAL_NUMBER"; 
	public static final int SERIAL_NUMBER_IDX =  8 ;


}
