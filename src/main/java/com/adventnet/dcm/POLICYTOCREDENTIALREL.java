/*
 * Names the PolicyToCredentialRel table and four columns, indexed 1 to 4 in declared order.
 * POLICY_FILESHADOW_ID is the same string that PolicyToFileShadowRel uses for its first column, so
 * the two tables share that column name.
 */
package com.adventnet.dcm;

public final class POLICYTOCREDENTIALREL
 {
	private POLICYTOCREDENTIALREL()
	 {
	 }
	public static final String TABLE = "PolicyToCredentialRel";
	public static final String POLICY_TO_CREDENTIAL_ID = "POLICY_TO_CREDENTIAL_ID";
	public static final int POLICY_TO_CREDENTIAL_ID_IDX			= 1;
	public static final String POLICY_FILESHADOW_ID = "POLICY_FILESHADOW_ID";
	public static final int POLICY_FILESHADOW_ID_IDX			= 2;
	public static final String CREDENTIAL_ID = "CREDENTIAL_ID";
	public static final int CREDENTIAL_ID_IDX			= 3;
	public static final String CREDENTIAL_UUID = "CREDENTIAL_UUID";
	public static final int CREDENTIAL_UUID_IDX			= 4;
}
