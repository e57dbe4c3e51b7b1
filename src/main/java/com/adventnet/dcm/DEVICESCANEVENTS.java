/*
 * Names the DeviceScanEvents table and six columns, with positions 1 to 6. DEVICESCANRESOURCE_ID
 * at 2 is also the first column name of DEVICESCANRESOURCE.
 */
package com.adventnet.dcm;

public final class DEVICESCANEVENTS {

	private DEVICESCANEVENTS(){
		
	}
	
	public static final String TABLE= "DeviceScanEvents";
	
	public static final String DEVICESCAN_ID = "DEVICESCAN_ID";
	public static final int DEVICESCAN_ID_IDX = 1;
	
	public static final String DEVICESCANRESOURCE_ID = "DEVICESCANRESOURCE_ID";
	public static final int DEVICESCANRESOURCE_ID_IDX = 2;
	
	public static final String DEVICE_INSTANCE_DETAILS_ID = "DEVICE_INSTANCE_DETAILS_ID";
	public static final int DEVICE_INSTANCE_DETAILS_ID_IDX = 3;
	
	public static final String EVENT_TYPE = "EVENT_TYPE";
	public static final int EVENT_TYPE_IDX = 4;
	
	/**
	 * DEVICE_NAME and DEVICE_MANUFACTURER take the last positions, 5 and 6, after EVENT_TYPE at 4.
	 */
	public static final String DEVICE_NAME  =  "DEVICE_NAME"; 
	public static final int DEVICE_NAME_IDX =  5 ;
	
	public static final String DEVICE_MANUFACTURER  =  "DEVICE_MANUFACTURER"; 
	public static final int DEVICE_MANUFACTURER_IDX =  6 ;
	
	
}
