/*
 * Names the ResourceUserTD table and three columns, indexed 1 to 3. It has the same shape as
 * ResourceTrustedDevice, with RESOURCE_USER_ID in place of RESOURCE_ID.
 */
package com.adventnet.dcm;

public final class RESOURCEUSERTD
 {
	private RESOURCEUSERTD()
	 {
	 }
	public static final String TABLE = "ResourceUserTD";
	public static final String RESOURCE_USER_TD_ID = "RESOURCE_USER_TD_ID";
	public static final int RESOURCE_USER_TD_ID_IDX			= 1;
	public static final String RESOURCE_USER_ID = "RESOURCE_USER_ID";
	public static final int RESOURCE_USER_ID_IDX			= 2;
	public static final String WHITELIST_ID = "WHITELIST_ID";
	public static final int WHITELIST_ID_IDX			= 3;
}
