/*
 * Names the PolicyToFileShadowRel table and three columns, indexed 1 to 3. Its
 * POLICY_FILESHADOW_ID string is the one PolicyToCredentialRel uses at index 2.
 */
package com.adventnet.dcm;

public final class POLICYTOFILESHADOWREL
 {
	private POLICYTOFILESHADOWREL()
	 {
	 }
	public static final String TABLE = "PolicyToFileShadowRel";
	public static final String POLICY_FILESHADOW_ID = "POLICY_FILESHADOW_ID";
	public static final int POLICY_FILESHADOW_ID_IDX			= 1;
	public static final String POLICY_ID = "POLICY_ID";
	public static final int POLICY_ID_IDX			= 2;
	public static final String FILESHADOW_CONFIG_ID = "FILESHADOW_CONFIG_ID";
	public static final int FILESHADOW_CONFIG_ID_IDX			= 3;
}
