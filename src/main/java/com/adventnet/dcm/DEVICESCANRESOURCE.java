/*
 * Names the DeviceScanResource table and four columns, with positions 1 to 4. AGENT_TIME at 3 is
 * kept apart from DB_UPDATED_TIME at 4. Nothing can instantiate the class.
 */
package com.adventnet.dcm;

public final class DEVICESCANRESOURCE {

	private DEVICESCANRESOURCE()
	{}
	public static final String TABLE = "DeviceScanResource";
	
	public static final String DEVICESCANRESOURCE_ID ="DEVICESCANRESOURCE_ID";
	public static final int DEVICESCANRESOURCE_ID_IDX = 1;
	
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 2;
	
	public static final String AGENT_TIME = "AGENT_TIME";
	public static final int AGENT_TIME_IDX = 3;
	
	public static final String DB_UPDATED_TIME = "DB_UPDATED_TIME";
	public static final int DB_UPDATED_TIME_IDX = 4;
	
	
}
