/*
 * Names the PolicyToWhitelistRel table and three columns, indexed 1 to 3. WHITELIST_ID is the same
 * column string that ResourceTrustedDevice and ResourceUserTD use.
 */
package com.adventnet.dcm;

public final class POLICYTOWHITELISTREL
 {
	private POLICYTOWHITELISTREL()
	 {
	 }
	public static final String TABLE = "PolicyToWhitelistRel";
	public static final String POLICY_TD_ID = "POLICY_TD_ID";
	public static final int POLICY_TD_ID_IDX			= 1;
	public static final String POLICY_ID = "POLICY_ID";
	public static final int POLICY_ID_IDX			= 2;
	public static final String WHITELIST_ID = "WHITELIST_ID";
	public static final int WHITELIST_ID_IDX			= 3;
}
