/*
 * Holds the PolicyToAllowedBusRel table name and its three column names, each paired with a
 * one-based index in declared order; the private constructor means no instances.
 */
package com.adventnet.dcm;

public final class POLICYTOALLOWEDBUSREL
 {
	private POLICYTOALLOWEDBUSREL()
	 {
	 }
	public static final String TABLE = "PolicyToAllowedBusRel";
	public static final String POLICY_BUS_ID = "POLICY_BUS_ID";
	public static final int POLICY_BUS_ID_IDX			= 1;
	public static final String POLICY_ID = "POLICY_ID";
	public static final int POLICY_ID_IDX			= 2;
	public static final String DEVTOBUS_ID = "DEVTOBUS_ID";
	public static final int DEVTOBUS_ID_IDX			= 3;
}
