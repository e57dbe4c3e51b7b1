/*
 * Names the ResourceToDisabledDeviceBusRel table and three columns, indexed 1 to 3. DEVTOBUS_ID is
 * the same string that PolicyToAllowedBusRel uses, also at index 3.
 */
package com.adventnet.dcm;

public final class RESOURCETODISABLEDDEVICEBUSREL
 {
	private RESOURCETODISABLEDDEVICEBUSREL()
	 {
	 }
	public static final String TABLE = "ResourceToDisabledDeviceBusRel";
	public static final String RESOURCE_BUS_ID = "RESOURCE_BUS_ID";
	public static final int RESOURCE_BUS_ID_IDX			= 1;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX			= 2;
	public static final String DEVTOBUS_ID = "DEVTOBUS_ID";
	public static final int DEVTOBUS_ID_IDX			= 3;
}
