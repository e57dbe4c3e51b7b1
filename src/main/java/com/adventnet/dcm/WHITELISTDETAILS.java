/*
 * Constants for the WhitelistDetails table: thirteen column names, each paired with an index from
 * 1 to 13 in declaration order. The WhitelistToDevice, WhitelistToDevicePattern,
 * WhitelistToDeviceType and WhitelistToVendor tables each also name a WHITELIST_ID column, at
 * index 2 in every one of them.
 */
package com.adventnet.dcm;

public final class WHITELISTDETAILS
{
	private WHITELISTDETAILS()
	{
	}
	public static final String TABLE="WhitelistDetails";
	public static final String WHITELIST_ID="WHITELIST_ID";
	public static final int WHITELIST_ID_IDX=1;
	public static final String WHITELIST_NAME="WHITELIST_NAME";
	public static final int WHITELIST_NAME_IDX=2;
	public static final String DESCRIPTION="DESCRIPTION";
	public static final int DESCRIPTION_IDX=3;
	public static final String WHITELIST_TYPE="WHITELIST_TYPE";
	public static final int WHITELIST_TYPE_IDX=4;
	public static final String ENCRYPT_OPTION="ENCRYPT_OPTION";
	public static final int ENCRYPT_OPTION_IDX=5;
	public static final String WHITELIST_FILE_NAME="WHITELIST_FILE_NAME";
	public static final int WHITELIST_FILE_NAME_IDX=6;
	public static final String WHITELIST_FILE_PATH="WHITELIST_FILE_PATH";
	public static final int WHITELIST_FILE_PATH_IDX=7;
	/**
	 * Creation and modification each get a by column and a time column, at indexes 8 to 11.
	 */
	public static final String CREATED_BY="CREATED_BY";
	public static final int CREATED_BY_IDX=8;
	public static final String CREATED_TIME="CREATED_TIME";
	public static final int CREATED_TIME_IDX=9;
	public static final String MODIFIED_BY="MODIFIED_BY";
	public static final int MODIFIED_BY_IDX=10;
	public static final String MODIFIED_TIME="MODIFIED_TIME";
	public static final int MODIFIED_TIME_IDX=11;
	/**
	 * IS_DELETED sits at index 12 ahead of CUSTOMER_ID at 13; CUSTOMER_ID's index varies from
	 * table to table, for example 8 in TempDeviceInstance and 2 in TempDeviceUser.
	 */
	public static final String IS_DELETED="IS_DELETED";
	public static final int IS_DELETED_IDX=12;
	public static final String CUSTOMER_ID="CUSTOMER_ID";
	public static final int CUSTOMER_ID_IDX=13;
}
