/*
 * Names the ResourceUserPolicy table and six columns, indexed 1 to 6. Only the first column name
 * differs from ResourceUserExcludedPolicy; STATUS_ID, REMARKS and APPLIED_TIME keep indexes 4, 5
 * and 6 in both tables, so a change to one class's order should be matched in the other.
 */
package com.adventnet.dcm;

public final class RESOURCEUSERPOLICY
 {
	private RESOURCEUSERPOLICY()
	 {
	 }
	public static final String TABLE = "ResourceUserPolicy";
	public static final String USER_POLICY_ID = "USER_POLICY_ID";
	public static final int USER_POLICY_ID_IDX			= 1;
	public static final String RESOURCE_USER_ID = "RESOURCE_USER_ID";
	public static final int RESOURCE_USER_ID_IDX			= 2;
	public static final String POLICY_ID = "POLICY_ID";
	public static final int POLICY_ID_IDX			= 3;
	public static final String STATUS_ID = "STATUS_ID";
	public static final int STATUS_ID_IDX			= 4;
	public static final String REMARKS = "REMARKS";
	public static final int REMARKS_IDX			= 5;
	public static final String APPLIED_TIME = "APPLIED_TIME";
	public static final int APPLIED_TIME_IDX			= 6;
}
