/*
 * Names the ResourceUserTDTOFileAccess table and three columns, indexed 1 to 3.
 * RESOURCE_USER_TD_ID matches ResourceUserTD's key string, and FAC_ID matches the other FileAccess
 * tables.
 */
package com.adventnet.dcm;

public final class RESOURCEUSERTDTOFILEACCESS
 {
	private RESOURCEUSERTDTOFILEACCESS()
	 {
	 }
	public static final String TABLE = "ResourceUserTDTOFileAccess";
	public static final String RESOURCE_USER_TD_FAC_ID = "RESOURCE_USER_TD_FAC_ID";
	public static final int RESOURCE_USER_TD_FAC_ID_IDX			= 1;
	public static final String RESOURCE_USER_TD_ID = "RESOURCE_USER_TD_ID";
	public static final int RESOURCE_USER_TD_ID_IDX			= 2;
	public static final String FAC_ID = "FAC_ID";
	public static final int FAC_ID_IDX			= 3;
}
