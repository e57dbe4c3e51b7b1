/*
 * Names the SubDirectory table and six columns, indexed 1 to 6. ROOT_DIRECTORY_ID matches the
 * first column of ResourceRootDir, and FILE_COUNT and FOLDER_COUNT use the same names as there.
 */
package com.adventnet.dcm;

public final class SUBDIRECTORY
 {
	private SUBDIRECTORY()
	 {
	 }
	public static final String TABLE = "SubDirectory";
	public static final String SUB_DIRECTORY_ID = "SUB_DIRECTORY_ID";
	public static final int SUB_DIRECTORY_ID_IDX			= 1;
	public static final String SUB_DIR_NAME = "SUB_DIR_NAME";
	public static final int SUB_DIR_NAME_IDX			= 2;
	public static final String ROOT_DIRECTORY_ID = "ROOT_DIRECTORY_ID";
	public static final int ROOT_DIRECTORY_ID_IDX			= 3;
	public static final String FILE_COUNT = "FILE_COUNT";
	public static final int FILE_COUNT_IDX			= 4;
	public static final String FOLDER_COUNT = "FOLDER_COUNT";
	public static final int FOLDER_COUNT_IDX			= 5;
	/**
	 * PARENT_DIR_ID is a separate column from ROOT_DIRECTORY_ID, so each row carries both, at
	 * indexes 6 and 3.
	 */
	public static final String PARENT_DIR_ID = "PARENT_DIR_ID";
	public static final int PARENT_DIR_ID_IDX			= 6;
}
