/*
 * Names the PolicyToFileExtension table and three columns, indexed 1 to 3. Here the policy column
 * is DEVICE_POLICY_ID, while the other PolicyTo tables that carry a policy column call it
 * POLICY_ID.
 */
package com.adventnet.dcm;

public final class POLICYTOFILEEXTENSION
 {
	private POLICYTOFILEEXTENSION()
	 {
	 }
	public static final String TABLE = "PolicyToFileExtension";
	public static final String POLICY_FILEEXTN_ID = "POLICY_FILEEXTN_ID";
	public static final int POLICY_FILEEXTN_ID_IDX			= 1;
	public static final String DEVICE_POLICY_ID = "DEVICE_POLICY_ID";
	public static final int DEVICE_POLICY_ID_IDX			= 2;
	public static final String EXT_ID = "EXT_ID";
	public static final int EXT_ID_IDX			= 3;
}
