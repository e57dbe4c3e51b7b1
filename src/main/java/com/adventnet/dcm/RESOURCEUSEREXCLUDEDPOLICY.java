/*
 * Names the ResourceUserExcludedPolicy table and six columns, indexed 1 to 6. Each column after
 * the key has the same name and index as in ResourceUserPolicy, so the index constants for
 * RESOURCE_USER_ID through APPLIED_TIME hold the same values, 2 to 6, in both classes.
 */
package com.adventnet.dcm;

public final class RESOURCEUSEREXCLUDEDPOLICY
 {
	private RESOURCEUSEREXCLUDEDPOLICY()
	 {
	 }
	public static final String TABLE = "ResourceUserExcludedPolicy";
	public static final String USER_EXCL_POLICY_ID = "USER_EXCL_POLICY_ID";
	public static final int USER_EXCL_POLICY_ID_IDX			= 1;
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
