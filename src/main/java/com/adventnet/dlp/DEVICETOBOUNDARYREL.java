/*
 * Names the DeviceToBoundaryRel table and its two columns, BOUNDARY_ID at index 1 and
 * DEVICE_INSTANCE_ID at index 2.
 */
package com.adventnet.dlp;

public final class DEVICETOBOUNDARYREL {
    
    
	
	private DEVICETOBOUNDARYREL() {
	}

	public static final String TABLE = "DeviceToBoundaryRel";

	public static final String BOUNDARY_ID =  "BOUNDARY_ID";

	public static final int BOUNDARY_ID_IDX =1;
	public static final String DEVICE_INSTANCE_ID =  "DEVICE_INSTANCE_ID";

	public static final int DEVICE_INSTANCE_ID_IDX =2;
}
