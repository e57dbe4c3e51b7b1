/*
 * Names the ResourceUserToDisabledDeviceBusRel table and four columns, indexed 1 to 4. USER_ID at
 * index 3 moves DEVTOBUS_ID to index 4, one later than in ResourceToDisabledDeviceBusRel.
 */
package com.adventnet.dcm;

public final class RESOURCEUSERTODISABLEDDEVICEBUSREL
 {
	private RESOURCEUSERTODISABLEDDEVICEBUSREL()
	 {
	 }
	public static final String TABLE = "ResourceUserToDisabledDeviceBusRel";
	public static final String USER_BUS_ID = "USER_BUS_ID";
	public static final int USER_BUS_ID_IDX			= 1;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX			= 2;
	public static final String USER_ID = "USER_ID";
	public static final int USER_ID_IDX			= 3;
	public static final String DEVTOBUS_ID = "DEVTOBUS_ID";
	public static final int DEVTOBUS_ID_IDX			= 4;
}
