/*
 * Names the ResourceRootDir table and its ten columns, indexed 1 to 10 in declared order.
 * ROOT_DIRECTORY_ID is the same string that SubDirectory uses at index 3, and FILE_COUNT and
 * FOLDER_COUNT reappear there under the same names.
 */
package com.adventnet.dcm;

public final class RESOURCEROOTDIR
 {
	private RESOURCEROOTDIR()
	 {
	 }
	public static final String TABLE = "ResourceRootDir";
	public static final String ROOT_DIRECTORY_ID = "ROOT_DIRECTORY_ID";
	public static final int ROOT_DIRECTORY_ID_IDX			= 1;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX			= 2;
	public static final String ROOT_DIR_NAME = "ROOT_DIR_NAME";
	public static final int ROOT_DIR_NAME_IDX			= 3;
	public static final String FILE_COUNT = "FILE_COUNT";
	public static final int FILE_COUNT_IDX			= 4;
	public static final String FOLDER_COUNT = "FOLDER_COUNT";
	public static final int FOLDER_COUNT_IDX			= 5;
	public static final String TOTAL_FILE_COUNT = "TOTAL_FILE_COUNT";
	public static final int TOTAL_FILE_COUNT_IDX			= 6;
	public static final String TOTAL_FOLDER_COUNT = "TOTAL_FOLDER_COUNT";
	public static final int TOTAL_FOLDER_COUNT_IDX			= 7;
	public static final String TOTAL_SIZE = "TOTAL_SIZE";
	public static final int TOTAL_SIZE_IDX			= 8;
	/**
	 * TOTAL_SIZE_UNIT is a column of its own, apart from TOTAL_SIZE, so a size read without it
	 * carries no unit.
	 */
	public static final String TOTAL_SIZE_UNIT = "TOTAL_SIZE_UNIT";
	public static final int TOTAL_SIZE_UNIT_IDX			= 9;
	/**
	 * DETECTED_TIME is the last column, so its index 10 equals the column count; a column added
	 * after it would take index 11.
	 */
	public static final String DETECTED_TIME = "DETECTED_TIME";
	public static final int DETECTED_TIME_IDX			= 10;
}
