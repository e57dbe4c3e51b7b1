/*
 * Constants for the TempFileShadowInfo table: fourteen column names, each followed by its index
 * from 1 to 14. The pairs are declared in index order, so a column's index equals its place in the
 * list of names, and inserting a column means shifting every index after it.
 */
package com.adventnet.dcm;

public final class TEMPFILESHADOWINFO
{
	private TEMPFILESHADOWINFO()
	{
	}
	public static final String TABLE="TempFileShadowInfo";
	public static final String FILE_SHADOW_INFO_ID="FILE_SHADOW_INFO_ID";
	public static final int FILE_SHADOW_INFO_ID_IDX=1;
	public static final String FILESHADOW_AUDIT_ID="FILESHADOW_AUDIT_ID";
	public static final int FILESHADOW_AUDIT_ID_IDX=2;
	public static final String EVENT_TYPE="EVENT_TYPE";
	public static final int EVENT_TYPE_IDX=3;
	public static final String FILE_NAME="FILE_NAME";
	public static final int FILE_NAME_IDX=4;
	public static final String SOURCE_FILE_PATH="SOURCE_FILE_PATH";
	public static final int SOURCE_FILE_PATH_IDX=5;
	public static final String FILE_LENGTH="FILE_LENGTH";
	public static final int FILE_LENGTH_IDX=6;
	public static final String EXTENSION_ID="EXTENSION_ID";
	public static final int EXTENSION_ID_IDX=7;
	public static final String LAST_MODIFIED_TIME="LAST_MODIFIED_TIME";
	public static final int LAST_MODIFIED_TIME_IDX=8;
	/**
	 * Local and remote shadow copies each get their own path and status column, together taking
	 * indexes 9 to 12.
	 */
	public static final String LOCAL_SHADOW_PATH="LOCAL_SHADOW_PATH";
	public static final int LOCAL_SHADOW_PATH_IDX=9;
	public static final String LOCAL_SHADOW_STATUS="LOCAL_SHADOW_STATUS";
	public static final int LOCAL_SHADOW_STATUS_IDX=10;
	public static final String REMOTE_SHADOW_PATH="REMOTE_SHADOW_PATH";
	public static final int REMOTE_SHADOW_PATH_IDX=11;
	public static final String REMOTE_SHADOW_STATUS="REMOTE_SHADOW_STATUS";
	public static final int REMOTE_SHADOW_STATUS_IDX=12;
	public static final String REMARKS="REMARKS";
	public static final int REMARKS_IDX=13;
	/**
	 * STATUS, at index 14, is a separate column from the local and remote shadow status columns
	 * above.
	 */
	public static final String STATUS="STATUS";
	public static final int STATUS_IDX=14;
}
