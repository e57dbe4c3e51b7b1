/*
 * Gives the DeviceAuditEvents table name and its ten column names, with positions 1 to 10 in
 * declaration order. The private constructor leaves only the static constants.
 */
package com.adventnet.dcm;

public final class DEVICEAUDITEVENTS {
	
	private DEVICEAUDITEVENTS()
	{}
	
	public static final String TABLE = "DeviceAuditEvents";
	
	public static final String DEVICEAUDIT_ID = "DEVICEAUDIT_ID";
	public static final int DEVICEAUDIT_ID_IDX = 1;
	
	/**
	 * DEVICE_INSTANCE_DETAILS_ID at 2 matches the first column name of DEVICEINSTANCEDETAILS.
	 * DEVICESCANEVENTS carries the same name at 3.
	 */
	public static final String DEVICE_INSTANCE_DETAILS_ID = "DEVICE_INSTANCE_DETAILS_ID";
	public static final int DEVICE_INSTANCE_DETAILS_ID_IDX = 2;
	
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 3;
	
	public static final String EVENT_TYPE = "EVENT_TYPE";
	public static final int EVENT_TYPE_IDX = 4;
	
	public static final String DEVICE_INSERTED_TIME = "DEVICE_INSERTED_TIME";
	public static final int DEVICE_INSERTED_TIME_IDX = 5;
	
	public static final String DEVICE_REMOVED_TIME = "DEVICE_REMOVED_TIME";
	public static final int DEVICE_REMOVED_TIME_IDX = 6;
	
	public static final String TIME_DURATION = "TIME_DURATION";
	public static final int TIME_DURATION_IDX = 7;
	
	public static final String DB_UPDATED_TIME = "DB_UPDATED_TIME";
	public static final int DB_UPDATED_TIME_IDX = 8;
	
	/**
	 * TARGET_DEVICE_NAME and TARGET_MANUFACTURER_NAME come after DB_UPDATED_TIME, at 9 and 10, so
	 * the time columns keep positions 5 to 8.
	 */
	public static final String TARGET_DEVICE_NAME = "TARGET_DEVICE_NAME";
	public static final int TARGET_DEVICE_NAME_IDX = 9;
	
	public static final String TARGET_MANUFACTURER_NAME = "TARGET_MANUFACTURER_NAME";
	public static final int TARGET_MANUFACTURER_NAME_IDX = 10;
	
}
