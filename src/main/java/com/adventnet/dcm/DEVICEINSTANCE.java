/*
 * Names the DeviceInstance table and its eight columns, each with a position from 1 to 8 in
 * declaration order. The class has no state or methods.
 */
package com.adventnet.dcm;

public final class DEVICEINSTANCE 
{
	private DEVICEINSTANCE()
	{}
	public static final String TABLE = "DeviceInstance";
	
	public static final String DEVICE_INSTANCE_ID  =   "DEVICE_INSTANCE_ID";
	public static final int DEVICE_INSTANCE_ID_IDX = 1 ;
	
	public static final String DEVICE_INSTANCE_PATH =   "DEVICE_INSTANCE_PATH";               
	public static final int DEVICE_INSTANCE_PATH_IDX = 2 ;

	/**
	 * PARENT_DEVICE_INSTANCE_ID is column 3 of this table. DEVICEINSTANCEDETAILS declares the same
	 * name at 7, so each index must be read from its own class.
	 */
	public static final String PARENT_DEVICE_INSTANCE_ID =   "PARENT_DEVICE_INSTANCE_ID";           
	public static final int PARENT_DEVICE_INSTANCE_ID_IDX = 3 ;
   
	public static final String VENDOR_HEX_ID =   "VENDOR_HEX_ID";                      
	public static final int VENDOR_HEX_ID_IDX = 4 ;
   
	public static final String PRODUCT_HEX_ID  =  "PRODUCT_HEX_ID"; 
	public static final int PRODUCT_HEX_ID_IDX =  5 ;
	  
	public static final String SERIAL_NUMBER  =  "SERIAL_NUMBER"; 
	public static final int SERIAL_NUMBER_IDX =  6 ;
 	  
	public static final String CUSTOM_DEVICE_NAME   =  "CUSTOM_DEVICE_NAME"; 
	public static final int CUSTOM_DEVICE_NAME_IDX =  7 ;
   
	public static final String CUSTOMER_ID   = "CUSTOMER_ID"; 
	public static final int CUSTOMER_ID_IDX =  8 ;
	
}
