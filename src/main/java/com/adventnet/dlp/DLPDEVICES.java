/*
 * Names the DLPDevices table and its two columns, DEVICE_INSTANCE_ID at index 1 and DEVICE_TYPE_ID
 * at index 2.
 */
package com.adventnet.dlp;

public final class DLPDEVICES {
    
    
	
	private DLPDEVICES() {
	}

	public static final String TABLE = "DLPDevices";

	public static final String DEVICE_INSTANCE_ID =  "DEVICE_INSTANCE_ID";

	public static final int DEVICE_INSTANCE_ID_IDX =1;
	public static final String DEVICE_TYPE_ID =  "DEVICE_TYPE_ID";

	public static final int DEVICE_TYPE_ID_IDX =2;
}
